package com.welmenia.Request;

import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.listener.ICmdListener;
import com.welmenia.pojo.ServerInfo;
import com.welmenia.utility.GlobalValue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MessageControl extends BaseRequest {

	// 获取消息内容
	public void getMessageContent (final String tipId, ICmdListener iCmdListener) {
		TcpServerRequest.getInstance().setHandel(61, this);
		mMapSemaphore.put(61, new Semaphore(0));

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
						if (!mMapSemaphore
								.get(61)
								.tryAcquire(10L,
										TimeUnit.SECONDS)) {
							doNotification(
									61,
									0,
									-202,
									null);
						}
					} else {
						doNotification(61, 0,
								-201,
								null);
					}
				} catch (Exception e) {
					doNotification(61, 0,
							-200, null);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	

}
