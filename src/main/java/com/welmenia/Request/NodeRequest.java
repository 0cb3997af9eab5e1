/*
 * Requests the media server for a camera id. It logs the command text, then sends it through the
 * base class's timeOut.
 */
package com.welmenia.Request;

import android.util.Log;

import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.utility.ConstantValue;

//节点获取	
public class NodeRequest extends BaseRequest {
	
	private static final String TAG = "NodeRequest";
	
	// 获取业务站点
	public void getMediaServer(String cameraId) {
		byte[] bufCmd = RequestServerCmd.getMediaServer(cameraId);
		// The command bytes are logged as text with the platform default charset.
		Log.i(TAG, new String(bufCmd));
		timeOut(this, ConstantValue.GET_MEDIASERVER, bufCmd);
	}
	
}
