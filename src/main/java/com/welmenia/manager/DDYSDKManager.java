/*
 * Lazily created singleton that sends node and message requests and relays their results. Of the
 * CmdHandleListeners kept in a static list, only the newest one still registered, held in
 * cmdHandleListener, gets callbacks. NodeRequest replies pass through iCmdListener, which turns
 * GET_MEDIASERVER replies into onCameraInfoRet calls, while message replies go straight to the
 * caller's ICmdListener. userLogout tears down heartbeat, TCP and global state and drops the
 * singleton.
 */
package com.welmenia.manager;

import android.util.Log;

import com.welmenia.Request.HeartRequest;
import com.welmenia.Request.MessageControl;
import com.welmenia.Request.NodeRequest;
import com.welmenia.Request.TcpServerRequest;
import com.welmenia.listener.CmdHandleListener;
import com.welmenia.listener.ICmdListener;
import com.welmenia.utility.ConstantValue;
import com.welmenia.utility.GlobalValue;
import com.welmenia.utility.Utility;

import java.util.LinkedList;

/**
 * DDYSDK入口类，该类为单例类.
 */

public class DDYSDKManager {
	protected static final String TAG = "DDYSDKManager";
	private static DDYSDKManager instance = null;
	/**
	 * Static, so registrations survive userLogout discarding the instance.
	 */
	private static LinkedList<CmdHandleListener> listeners = new LinkedList<CmdHandleListener>();
	private NodeRequest nodeControl = null;// 点播
	private MessageControl messageControl = null;//获取消息内容

	private DDYSDKManager() {
		nodeControl = new NodeRequest();

		messageControl = new MessageControl();

	}

	/**
	 * The outer check skips locking once the instance is built, and the inner check stops two
	 * threads that both saw null from each creating one.
	 */
	public static DDYSDKManager getInstance() {
		// 只允许一条线程访问instance
		if (DDYSDKManager.instance == null) {
			synchronized (DDYSDKManager.class) {
				if (DDYSDKManager.instance == null) {
					DDYSDKManager.instance = new DDYSDKManager();
				}
			}
		}
		return DDYSDKManager.instance;
	}

	/**
	 * 注册句柄
	 * 
	 * @param handle
	 *            句柄
	 */
	public void registHandleListener(CmdHandleListener handle) {
		// Registering the same handle twice adds it twice, so one unregister still leaves one copy
		// in the list.
		cmdHandleListener = handle;
		DDYSDKManager.listeners.addLast(handle);
	}

	public void unRegistHandleListener(CmdHandleListener handle) {
		// Callbacks go on to the last handle still registered (none when the list is empty).
		DDYSDKManager.listeners.remove(handle);
		cmdHandleListener = DDYSDKManager.listeners.peekLast();
	}

	// A new instance (after userLogout) starts with the last handle still registered.
	private CmdHandleListener cmdHandleListener = DDYSDKManager.listeners.peekLast();
	private ICmdListener iCmdListener = new ICmdListener() {
		@Override
		public void onRespResult(int nType, int nCmdID, int nRet,
				Object object, String sError) {

			Log.i(TAG, sError);
			Log.i(TAG, object.toString());
			// With nothing registered, the reply is dropped.
			if (listeners.size() == 0) {
				return;
			}
			switch (nType) {
			case ConstantValue.GET_MEDIASERVER:// 获取视频的通道和大小信息,里面包含所有节点通道
				if (cmdHandleListener != null) {
					// Only nRet 1 counts as success; any other value, e.g. 0, yields a null
					// CameraInfo and the text from Utility.getErrorTips(nRet).
					if (nRet == 1) {
						cmdHandleListener.onCameraInfoRet(nRet,
								(CameraInfo) object, "");
					} else {
						cmdHandleListener.onCameraInfoRet(nRet, null,
								Utility.getErrorTips(nRet));
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取消息体正文
	 * 
	 * @param messageID
	 * @param handle
	 */
	public void getMessageContent(String messageID, ICmdListener handle) {
		// The caller's handle gets these results from messageControl, not through iCmdListener.
		messageControl.setHandle(handle);
		messageControl.getMessageContent(messageID, handle);
	}

	/**
	 * 获取媒体服务器地址
	 * 
	 * @param nodeId
	 */
	public void getMediaServer(String nodeId) {// 通过nodeId找到媒体服务器的ip地址和端口号
		// Set before the request so the reply comes back to iCmdListener.
		nodeControl.setHandle(iCmdListener);
		nodeControl.getMediaServer(nodeId);
	}

	/**
	 * 用户注销登陆
	 * 
	 */
	public void userLogout() {
		HeartRequest.getInstance().stopHeart();
		TcpServerRequest.getInstance().close(true);
		GlobalValue.getInstance().clear();
		DDYSDKManager.instance = null;
	}

}
