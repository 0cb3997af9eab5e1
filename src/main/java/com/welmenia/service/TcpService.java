/*
 * Adapts MinaClient to an IServerHandle: creates the client, registers itself as the client's
 * event handle, and passes received messages and send confirmations on to the business object.
 * Sends are dropped while the client reports no connection.
 */
package com.welmenia.service;

import org.apache.mina.core.session.IdleStatus;

public class TcpService implements MinaIConnect {
	private MinaClient mMinaClient;
	private IServerHandle mMyBusiness;//回调业务类
	
	public TcpService(IServerHandle myBusiness,byte type, byte encrypt){
		this.mMinaClient = new MinaClient(type, encrypt);
		this.mMinaClient.setConnectHandle(this);
		this.mMyBusiness = myBusiness;
	}
	/**
	 * 连接
	 * @param host
	 * @param port
	 * @return
	 */
	public boolean connect2Server(String host , int port){
		return mMinaClient.connect(host, port);
	}
	/**
	 * 发送数据
	 * @param msg,byte[] 已封装好数据
	 */
	public void send(byte[] msg){
		if(mMinaClient.isConnected()){
			mMinaClient.write(msg);
		}
	}


	/**
	 * 发送数据
	 * @param objectMsg
	 */
	public void send(Object objectMsg){
		if(mMinaClient.isConnected()){
			mMinaClient.write(objectMsg);
		}
	}
	/**
	 * 关闭连接
	 * @param bFlag
	 */
	public void close(boolean bFlag){
		mMinaClient.close(bFlag);
	}
	public boolean isConnected(){
		return mMinaClient.isConnected();
	}

	@Override
	public void sessionOpened(MinaClient minaClient) {
	}

	@Override
	public void sessionIdle(MinaClient minaClient, IdleStatus arg1) {
	}

	@Override
	public void sessionClosed(MinaClient arg0) {
		// Keeps the connector (bFlag false), so connect2Server can reconnect later.
		this.close(false);
	}

	@Override
	public void messageSent(MinaClient minaClient, Object arg1) {

		try {
			// Exceptions from this business callback are caught here.
			mMyBusiness.sendDataSuccess(arg1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void messageReceived(MinaClient minaClient,Object msg) {
		// An exception from backData propagates back into MinaClient.messageReceived.
		mMyBusiness.backData(msg);
	}

}
