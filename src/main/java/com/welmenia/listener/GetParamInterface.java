/*
 * Single-method callback that hands a CameraParam value to its implementer.
 */
package com.welmenia.listener;

import com.welmenia.vo.CameraParam;

/**
 * 获取状态之后的回调函数.
 */
public interface GetParamInterface {
	void onParam(CameraParam cameraParam);
}
