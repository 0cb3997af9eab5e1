package com.welmenia.listener;

import com.welmenia.manager.CameraInfo;

/**
 * Receives camera info results. DDYSDKManager calls only the listener that was registered most
 * recently.
 */
public interface CmdHandleListener {
	/**
	 * 获取摄像头信息返回
	 * @param nRet：操作结果
	 * @param cameraInfo：摄像头信息
	 * @param sError：错误描述
	 */
	void onCameraInfoRet(int nRet,CameraInfo cameraInfo,String sError);
}
