/*
 * Wraps a VideoMinaClient built from a type and encrypt byte, and registers itself as that
 * client's callback handler. Outgoing data goes through send, which checks the connection first.
 * Session callbacks come back from the client: sent messages are reported to the IServerHandle,
 * received messages are passed to it, and a closed session closes the client.
 */
package com.welmenia.service;

import org.apache.mina.core.session.IdleStatus;

public class VideoTcpService implements VideoMinaIConnect
{

	private VideoMinaClient mMinaClient;
	private IServerHandle mMyBusiness;

	public VideoTcpService(IServerHandle myBusiness, byte type, byte encrypt){
		mMinaClient = new VideoMinaClient(type, encrypt);
		// Registering here, in the constructor, means callbacks can reach this object as soon as
		// connect2Server is called.
		mMinaClient.setConnectHandle(this);
		mMyBusiness = myBusiness;
	}
	/**
	 * 启动连接
	 * @param host
	 * @param port
	 * @return
	 */
	public boolean connect2Server(String host, int port){
		return mMinaClient.connect(host, port);
	}

	/**
	 * 发送信息
	 * @param msg
	 */
	public void send(byte[] msg){
		// When not connected the message is dropped silently, with no queueing and no error
		// returned.
		if(mMinaClient.isConnected())
			mMinaClient.write(msg);
	}

	/**
	 * 发送信息
	 * @param objectMsg
	 */
	public void send(Object objectMsg){
		if(mMinaClient.isConnected())
			mMinaClient.write(objectMsg);
	}

	/**
	 * 关闭
	 */
	public void close(boolean bFlag){
		mMinaClient.close(bFlag);
	}

	/**
	 * 返回连接状态
	 * @return
	 */
	public boolean isConnected(){
		return mMinaClient.isConnected();
	}


	@Override
	public void sessionOpened(VideoMinaClient connect) {


	}

	@Override
	public void sessionIdle(VideoMinaClient connect, IdleStatus status) {


	}
	@Override
	public void sessionClosed(VideoMinaClient connect) {

		close(false);
	}
	@Override
	public void messageSent(VideoMinaClient connect, Object message) {
		// Exceptions from the handler are printed and swallowed so they do not reach the client's
		// callback; messageReceived has no such guard.
		try {
			mMyBusiness.sendDataSuccess(message);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void messageReceived(VideoMinaClient connect, Object msg) {
		mMyBusiness.backData(msg);
	}


}
