/*
 * Sends a command to raise the play count for a camera id, through the base class's timeOut, with
 * no wait on the reply.
 */
package com.welmenia.Request;

import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.utility.ConstantValue;

public class PlayCountControl extends BaseRequest {

	// 增加点播率
	public void increasePlayCount(String cameraId) {

		byte[] bufCmd = RequestServerCmd.increasePlayCount(cameraId);
		timeOut(this, ConstantValue.INCREASE_PLAY_COUNT, bufCmd);

	}
}
