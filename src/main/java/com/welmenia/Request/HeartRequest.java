/*
 * Keeps one process-wide TCP session alive from a background thread. The thread connects when the
 * link is down, redoes the key exchange after every reconnect when encoding is on, sends a
 * PROXY_HEART command every 15 s, and closes the link when no heartbeat reply has arrived for 120
 * s. Replies reach onRespResult, which only updates state and releases the semaphores the thread
 * is waiting on, and never forwards them to a listener. startHeart and stopHeart control the loop
 * through the bStart flag.
 */
package com.welmenia.Request;

import android.text.TextUtils;

import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.listener.ICmdListener;
import com.welmenia.pojo.SecurityInfo;
import com.welmenia.pojo.ServerInfo;
import com.welmenia.utility.ConstantValue;
import com.welmenia.utility.GlobalValue;
import com.welmenia.utility.Utility;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class HeartRequest extends BaseRequest {

	private static HeartRequest heartBusiness;
	
	// 用户 登录用的密码
	private String password;
	
	/**
	 * Time of the last heartbeat reply. The loop compares it against 120 s to detect a dead link.
	 */
	private long lHeartTime;
	
	// 是否开启心跳循环
	private boolean bStart=true;
	
	private HeartThread heartThread = null;
	
	// 是否需要重新连接
	private boolean bReconnect = false;
	
	public static HeartRequest getInstance() {
		if (heartBusiness == null) {
			heartBusiness = new HeartRequest();
		}
		return heartBusiness;
	}

	// 重连
	public void reconnect() {
		bReconnect = true;
	}
	
	
	public void setListener(ICmdListener handle) {
		setHandle(handle);
	}
	
	// -----------------------------------------------------------
	public void startHeart(String username, String password, String appKey){
		this.password = password;
		bStart=true;
		// Only one thread is created. A second call while it runs just updates the password and
		// the flag.
		if (heartThread == null) {
			heartThread = new HeartThread();			
			heartThread.start();			
		}
	}

	// -------------------------------------------------
	public void stopHeart(){
		bStart=false;
		if(heartThread != null){
			heartThread.interrupt();
			heartThread = null;
		}
	}
	
	// 获取服务器 交换密钥的 关键字
	public void getKeyword (byte secure ,byte symmSecure) {
		byte[] bufCmd = RequestServerCmd.getKeyword(secure, symmSecure);
		timeOut(this, ConstantValue.GET_KEYWORD, bufCmd);
	}
	
	@Override
	public void onRespResult(int nType, int nCmdId, int nRet, Object object, String TAG) {
		switch (nType) {
		case ConstantValue.PROXY_HEART:
			lHeartTime = System.currentTimeMillis();
			break;
		case ConstantValue.LOGIN:
		case ConstantValue.RE_LOGIN_THROUGH_PHONE:
			switch (nRet) {
			case 1:
			case 2:
			case 3:
				// Whether a password is set picks the waiting semaphore: LOGIN when there is one,
				// RE_LOGIN_THROUGH_PHONE otherwise. Only results 1 to 3 release it.
				if (!TextUtils.isEmpty(password)) {
					mMapSemaphore.get(ConstantValue.LOGIN).release();
				} else {
					mMapSemaphore.get(ConstantValue.RE_LOGIN_THROUGH_PHONE).release();
				}
				break;
			default:
				break;
			}
			break;
			
		case ConstantValue.GET_KEYWORD:
			if (nRet == 1) {
				SecurityInfo securityInfo = (SecurityInfo)object;
				GlobalValue.getInstance().setSecurityInfo(securityInfo);
				mMapSemaphore.get(ConstantValue.GET_KEYWORD).release();
			}
			break;
		case ConstantValue.SENDKEYWORD:
			if (nRet == 1) {
				SecurityInfo security = (SecurityInfo)object;
				SecurityInfo securityInfo = GlobalValue.getInstance().getSecurityInfo();
				// Only the secure field from the reply is copied into the stored SecurityInfo that
				// the GET_KEYWORD step saved.
				securityInfo.setSecure(security.getSecure());
				mMapSemaphore.get(ConstantValue.SENDKEYWORD).release();
			}
			break;
		
		default:
			break;
		}

	}
	
	
	
	// 心跳检测线程
	private class HeartThread extends Thread {

		@Override
		public void run() {
			long lTime = 0;
			lHeartTime = System.currentTimeMillis();
			while (bStart) {
				try {
					if (TcpServerRequest.getInstance().isConnected()) {
						// This is a two-step exchange, each step waiting at most 5 s for its reply
						// semaphore. A timeout on either step skips the rest of the pass without
						// sleeping and tries again, and bReconnect is cleared only when both steps
						// succeed.
						if (bReconnect && GlobalValue.getInstance().isEncode()) {
							TcpServerRequest.getInstance().setHandel(ConstantValue.GET_KEYWORD, HeartRequest.this);
							mMapSemaphore.put(ConstantValue.GET_KEYWORD, new Semaphore(0));
							TcpServerRequest.getInstance().sendCommand(RequestServerCmd.getKeyword((byte)4, (byte)5));
							if (mMapSemaphore.get(ConstantValue.GET_KEYWORD).tryAcquire(
									5L, TimeUnit.SECONDS)) {
								String keyword = Utility.generateKeyword();
								GlobalValue.getInstance().getSecurityInfo().setBlowFishKeyword(keyword);
								TcpServerRequest.getInstance().setHandel(ConstantValue.SENDKEYWORD, HeartRequest.this);
								mMapSemaphore.put(ConstantValue.SENDKEYWORD, new Semaphore(0));
								TcpServerRequest.getInstance().sendCommand(RequestServerCmd.sendKeyword(keyword));
								
								if (!mMapSemaphore.get(ConstantValue.SENDKEYWORD).tryAcquire(
										5L, TimeUnit.SECONDS)) {
									continue;
								}
								bReconnect = false;
							} else {
								continue;
							}
						}
						

						// lTime starts at 0, so the first heartbeat goes out on the first
						// connected pass and then every 15,000 ms.
						if ((System.currentTimeMillis() -lTime)>=15000L){
							TcpServerRequest.getInstance().setHandel(ConstantValue.PROXY_HEART, HeartRequest.this);
							lTime = System.currentTimeMillis();
							TcpServerRequest.getInstance().sendCommand(RequestServerCmd.heart(ConstantValue.PROXY_HEART,9));
						}
						
						// With no heartbeat reply for more than 120,000 ms the link is closed
						// without dropping the TcpServerRequest instance. The next pass then sees
						// it disconnected and reconnects.
						if ((System.currentTimeMillis() -lHeartTime) > 120000L){
							lHeartTime = System.currentTimeMillis();
							TcpServerRequest.getInstance().close(false);
						}
					} else {
						// The old key material is dropped before reconnecting, because a new key
						// exchange follows once bReconnect is set.
						GlobalValue.getInstance().setSecurityInfo(null);
						ServerInfo sInfo = GlobalValue.getInstance().getServerInfo();
						if (!TcpServerRequest.getInstance().connect(sInfo.getStrIP(), sInfo.getnPort())) {
							Thread.sleep(1000);
						}
						bReconnect = true;
						continue;
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.run();
		}

	};

}
