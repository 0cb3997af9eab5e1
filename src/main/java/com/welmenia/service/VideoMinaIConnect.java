package com.welmenia.service;

import org.apache.mina.core.session.IdleStatus;

public interface VideoMinaIConnect {

	/**
	 * 连接成功
	 * @param connect
	 */ 
	public void sessionOpened(VideoMinaClient connect) ;

	/**
	 * 收到消息
	 * @param connect
	 * @param message
	 */
	public void messageReceived(VideoMinaClient connect, final Object message) ;

	/**
	 * 连接休眠
	 * @param connect
	 */
	public void sessionIdle(VideoMinaClient connect, final IdleStatus status);

	/**
	 * 连接断开
	 * @param connect
	 */
	public void sessionClosed(VideoMinaClient connect);


	/**
	 * 发送消息成功
	 * @param connect
	 * @param message
	 */
	public void messageSent(VideoMinaClient connect, Object message);



}
