/*
 * Fetches a message's content over the TCP channel and reports the outcome through the inherited
 * doNotification. A worker thread connects if needed, sends the command, and waits up to 10 s on
 * the semaphore. That semaphore is released when the reply passes through onRespResult.
 */
package com.welmenia.Request;

import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.listener.ICmdListener;
import com.welmenia.pojo.ServerInfo;
import com.welmenia.utility.ConstantValue;
import com.welmenia.utility.GlobalValue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MessageControl extends BaseRequest {

	// 获取消息内容
	public void getMessageContent (final String tipId, ICmdListener iCmdListener) {
		TcpServerRequest.getInstance().setHandel(ConstantValue.GET_MESSAGE_CONTENT, this);
		// The handler and the semaphore are set before the thread starts, so an early reply is not
		// lost.
		mMapSemaphore.put(ConstantValue.GET_MESSAGE_CONTENT, new Semaphore(0));

		// --------------------------------------------------
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					byte[] bufCmd = RequestServerCmd
							.getMessageContent(tipId);
					ServerInfo serverInfo = GlobalValue.getInstance()
							.getServerInfo();
					if (TcpServerRequest.getInstance().connect(
							serverInfo.getStrIP(),
							serverInfo.getnPort())) {
						TcpServerRequest.getInstance().sendCommand(
								bufCmd);
						// A reply already notified the listener and released the semaphore. Only a
						// 10-second timeout adds a RESPONSE_TIMEOUT notice.
						if (!mMapSemaphore
								.get(ConstantValue.GET_MESSAGE_CONTENT)
								.tryAcquire(10L,
										TimeUnit.SECONDS)) {
							doNotification(
									ConstantValue.GET_MESSAGE_CONTENT,
									0,
									ConstantValue.RESPONSE_TIMEOUT,
									null);
						}
					} else {
						// CONNECT_TIMEOUT is reported when connect still fails after its retries.
						doNotification(ConstantValue.GET_MESSAGE_CONTENT, 0,
								ConstantValue.CONNECT_TIMEOUT,
								null);
					}
				} catch (Exception e) {
					doNotification(ConstantValue.GET_MESSAGE_CONTENT, 0,
							ConstantValue.COMMAND_ERROR, null);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	

}
