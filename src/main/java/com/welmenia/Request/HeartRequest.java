package com.welmenia.Request;

import android.text.TextUtils;

import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.listener.ICmdListener;
import com.welmenia.pojo.SecurityInfo;
import com.welmenia.pojo.ServerInfo;
import com.welmenia.utility.GlobalValue;
import com.welmenia.utility.Utility;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class HeartRequest extends BaseRequest {

	private static HeartRequest heartBusiness;
	
	// 用户 登录用的密码
	private String password;
	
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
		timeOut(this, 3000, bufCmd);
	}
	
	@Override
	public void onRespResult(int nType, int nCmdId, int nRet, Object object, String TAG) {
		switch (nType) {
		case 1:
			lHeartTime = System.currentTimeMillis();
			break;
		case 2:
		case 30104:
			switch (nRet) {
			case 1:
			case 2:
			case 3:
				if (!TextUtils.isEmpty(password)) {
					mMapSemaphore.get(2).release();
				} else {
					mMapSemaphore.get(30104).release();
				}
				break;
			default:
				break;
			}
			break;
			
		case 3000:
			if (nRet == 1) {
				SecurityInfo securityInfo = (SecurityInfo)object;
				GlobalValue.getInstance().setSecurityInfo(securityInfo);
				mMapSemaphore.get(3000).release();
			}
			break;
		case 3001:
			if (nRet == 1) {
				SecurityInfo security = (SecurityInfo)object;
				SecurityInfo securityInfo = GlobalValue.getInstance().getSecurityInfo();
				securityInfo.setSecure(security.getSecure());
				mMapSemaphore.get(3001).release();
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
						if (bReconnect && GlobalValue.getInstance().isEncode()) {
							TcpServerRequest.getInstance().setHandel(3000, HeartRequest.this);
							mMapSemaphore.put(3000, new Semaphore(0));
							TcpServerRequest.getInstance().sendCommand(RequestServerCmd.getKeyword((byte)4, (byte)5));
							if (mMapSemaphore.get(3000).tryAcquire(
									5L, TimeUnit.SECONDS)) {
								String keyword = Utility.generateKeyword();
								GlobalValue.getInstance().getSecurityInfo().setBlowFishKeyword(keyword);
								TcpServerRequest.getInstance().setHandel(3001, HeartRequest.this);
								mMapSemaphore.put(3001, new Semaphore(0));
								TcpServerRequest.getInstance().sendCommand(RequestServerCmd.sendKeyword(keyword));
								
								if (!mMapSemaphore.get(3001).tryAcquire(
										5L, TimeUnit.SECONDS)) {
									continue;
								}
								bReconnect = false;
							} else {
								continue;
							}
						}
						

						if ((System.currentTimeMillis() -lTime)>=15000L){
							TcpServerRequest.getInstance().setHandel(1, HeartRequest.this);
							lTime = System.currentTimeMillis();
							TcpServerRequest.getInstance().sendCommand(RequestServerCmd.heart(1,9));
						}
						
						if ((System.currentTimeMillis() -lHeartTime) > 120000L){
							lHeartTime = System.currentTimeMillis();
							TcpServerRequest.getInstance().close(false);
						}
					} else {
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
