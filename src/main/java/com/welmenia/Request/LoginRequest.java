/*
 * Client calls for login: a server lookup over HTTP and the two key-exchange commands sent over
 * TCP through the base class. The HTTP result comes back into the inherited onRespResult and is
 * passed on to the listener.
 */
package com.welmenia.Request;

import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.utility.ConstantValue;

public class LoginRequest extends BaseRequest {

	public void doLoginMaster() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on its own thread because the HTTP call blocks. No semaphore exists for
				// GET_SERVER, so only the listener is notified.
				HttpServerRequest.getServerInfo(LoginRequest.this);
			}
		}).start();
	}
	
	
	// 获取 服务器 交换密钥的 关键字
	public void getKeyword (byte secure ,byte symmSecure) {
		byte[] bufCmd = RequestServerCmd.getKeyword(secure, symmSecure);
		timeOut(this, ConstantValue.GET_KEYWORD, bufCmd);
	}
	
	
	// 发送 密钥的 关键字
	public void sendKeyword(String keyword) {
		byte[] bufCmd = RequestServerCmd.sendKeyword(keyword);
		timeOut(this, ConstantValue.SENDKEYWORD, bufCmd);
	}
	
	
	
}
