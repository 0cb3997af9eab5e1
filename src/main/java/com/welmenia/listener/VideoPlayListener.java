package com.welmenia.listener;

/**
 * The int constants below are the nError codes for OnPlayFailed. NO_AUTHORITY is the only negative
 * one.
 */
public interface VideoPlayListener {
	/**
	 * 播放成功
	 * @param rtspAddress：rtsp播放地址
	 */
	void onSuccess(String rtspAddress);
	/**
	 * 操作完成
	 */
	void onComplete();
	/** 参数有误 */
	int PARAMAS_ERROR = 3;
	/** 视频转换服务器超时 */
	int VIDEO_TIME_OUT = 1;
	/** 接受服务器返回信息超时 */
	int RECEVE_TIME_OUT = 2;
	/** 登陆超时 */
	int LOGIN_TIMEOUT = 4;
	/** 摄像头资源不足 */
	int CAMERA_NOT_FOUND =4;
	/** 没有访问相机的权限 */
	int NO_AUTHORITY =-200;
	/** 连接服务器超时 */
	int CONNECT_TIME_OUT =5;
	/** 不在开放时间段内 */
	int NOT_OPEN_TIME =6;
	/** 最大连接数量限制 */
	int MAX_NUM = 5;
	
	/**
	 * 操作失败
	 * @param nError: 错误码
	 */
	void OnPlayFailed(int nError, String sTips);
}
