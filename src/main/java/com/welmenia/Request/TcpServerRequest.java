/*
 * Process-wide TCP channel built on a TcpService. It retries connects up to three times and sends
 * command bytes. It also keeps a map from message type to the ICmdListener waiting for that reply.
 * Incoming frames arrive in backData, are decoded as GB2312 JSON, and are routed by msgType.
 * close(true) also drops the map and the singleton, so the next getInstance builds a new service.
 */
package com.welmenia.Request;

import android.annotation.SuppressLint;
import android.util.Log;

import com.welmenia.cmd.ParseBackInfoCmd;
import com.welmenia.listener.ICmdListener;
import com.welmenia.pojo.ProtocolData;
import com.welmenia.service.IServerHandle;
import com.welmenia.service.TcpService;
import com.welmenia.utility.ConstantValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 数据交互通道
 */
@SuppressLint("UseSparseArrays")
public class TcpServerRequest implements IServerHandle {

	private static TcpServerRequest requestServer;
	private TcpService mTcpService = new TcpService(this,(byte)1, (byte)1);

	private Map<Integer, ICmdListener> mHandelMap = new HashMap<Integer, ICmdListener>();
	
	public static TcpServerRequest getInstance() {
		if (requestServer == null) {
			requestServer = new TcpServerRequest();
		}
		return requestServer;
	}

	
	// 清空这个类
	public void clearInstance() {
		if (mHandelMap != null) {
			mHandelMap.clear();
			mHandelMap = null;
		}
		requestServer = null;
	}

	
	// 连接到服务器
	public boolean connect(String strIP, int nPort) {
		// When already connected, the call returns true without reconnecting. Otherwise it makes
		// up to 3 attempts and returns on the first success.
		if (!mTcpService.isConnected()) {
			for (int i = 0; i < 3; i++) {
				if (mTcpService.connect2Server(strIP, nPort)) {
					return true;
				}
			}
		}
		return mTcpService.isConnected();
	}

	// 是否连接上服务器
	public boolean isConnected() {
		return mTcpService.isConnected();
	}

	// 关闭连接
	public void close(boolean bFlag) {
		mTcpService.close(bFlag);
		if (bFlag) {
			clearInstance();
		}
	}

	// 设置接口处理类
	public void setHandel(int nType, ICmdListener responseHandel) {
		// A type holds at most one listener, so a newer request for the same type replaces the
		// earlier one.
		synchronized (mHandelMap) {
			mHandelMap.remove(nType);
			mHandelMap.put(nType, responseHandel);
		}
	}

	// 清除处理类
	public void clearHandel(int nType) {
		synchronized (mHandelMap) {
			mHandelMap.remove(nType);
		}
	}

	// 清除处理类
	public void clearHandel() {
		synchronized (mHandelMap) {
			mHandelMap.clear();
		}
	}

	// 发送指令
	public void sendCommand(byte[] bufCmd) {
		mTcpService.send(bufCmd);
	}

	
	
	@Override
	public void backData(Object objData) {
		try {
			String strMsg = new String(((ProtocolData)objData).getBuf(), "GB2312");
			JSONObject jsonObject = new JSONObject(strMsg);
			int nType = jsonObject.getInt("msgType");
			int nCmdId = 0;
			try {// 有些没有id
				// When the id is missing, the exception is printed and nCmdId stays 0.
				nCmdId = jsonObject.getInt("id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only these two types are sent on. Any other msgType is ignored here. The result code
			// passed on is params.status from the reply.
			switch (nType) {
			
				// 媒体服务器信息
			case ConstantValue.GET_MEDIASERVER:
				mHandelMap.get(nType).onRespResult(nType, nCmdId, jsonObject.getJSONObject("params").getInt("status"), ParseBackInfoCmd.parseMediaInfo(jsonObject), "TcpServerRequest");
				break;
				
				// 消息内容
			case ConstantValue.GET_MESSAGE_CONTENT:
				mHandelMap.get(nType).onRespResult(nType, nCmdId, jsonObject.getJSONObject("params").getInt("status"), jsonObject, "TcpServerRequest");
				break;
				
				
			
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override//发送命令回调结果
	public void sendDataSuccess(Object objData) {
		try {
			// The sent bytes are decoded as UTF-8 only so their length can be logged.
			String strMsg = new String((byte[])objData, "UTF-8");
			
			// 只记录长度，发送内容可能包含密钥
			Log.d("9527","send:"+strMsg.length());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
