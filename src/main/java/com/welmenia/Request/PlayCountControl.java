package com.welmenia.Request;

import com.welmenia.cmd.RequestServerCmd;

public class PlayCountControl extends BaseRequest {

	// 增加点播率
	public void increasePlayCount(String cameraId) {

		byte[] bufCmd = RequestServerCmd.increasePlayCount(cameraId);
		timeOut(this, 30103, bufCmd);

	}
}
