/*
 * Adapts MinaClients to an IServerHandle. Outgoing messages are written only while the client
 * reports a connection, received messages go to backData, and sent messages are confirmed through
 * sendDataSuccess.
 */
package com.misanix.teacher.net;

import android.content.Context;

import com.welmenia.service.IServerHandle;

import org.apache.mina.core.session.IdleStatus;

public class TcpServices implements MinaIConnects {

	private MinaClients mMinaClient;
	private IServerHandle mMyBusiness;
	
	public TcpServices(IServerHandle myBusiness) {
		mMinaClient = new MinaClients();
		mMinaClient.setConnectHandle(this);
		mMyBusiness = myBusiness;
	}

	public boolean connect2Server(String host, int port) {
		return mMinaClient.connect(host, port);
	}

	public void send(byte[] msg) {
		// When not connected, the message is dropped without notice.
		if (mMinaClient.isConnected())
			mMinaClient.write(msg);
	}
	public void send(Object objectMsg){
		if (mMinaClient.isConnected())
			mMinaClient.write(objectMsg);
	}
	
	public void close(boolean bFlag){
		mMinaClient.close(bFlag);
	}

	public void context(Context context){mMinaClient.SetContext(context);}

	/** 返回当前网络链接状态* @return true为连接状态*/
	public boolean isConnected(){
		return mMinaClient.isConnected();
	}

	/**设置连接状态*/
	public void setConnected(boolean connect){
		mMinaClient.SetConnected(connect);
	}
	
	@Override
	public void messageSent(MinaClients connect, Object message) {
		// Exceptions from sendDataSuccess are caught and printed here, while those from backData
		// propagate into MinaClients.
		try {
			mMyBusiness.sendDataSuccess(message);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	@Override
	public void messageReceived(MinaClients connect, final Object msg) {
		mMyBusiness.backData(msg);
	}
	@Override
	public void sessionOpened(MinaClients connect) {

	}
	@Override
	public void sessionIdle(MinaClients connect, IdleStatus status) {

	}
	@Override
	public void sessionClosed(MinaClients connect) {
		// close(false) drops the session but keeps the connector, so connect2Server can be called
		// again.
		close(false);
	}
}
