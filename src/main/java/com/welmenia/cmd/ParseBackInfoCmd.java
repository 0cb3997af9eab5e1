/*
 * Converts JSON replies from the server into objects by reading fields from their nested "params"
 * object. Each parser makes a new result object and fills it with setters. If a field is missing
 * or has the wrong type, parseCameraParam quietly returns the partly filled object, while the
 * other three print the stack trace and return null. parseMediaInfo reads "keyword" in its own
 * try, so a missing keyword does not void the result.
 */
package com.welmenia.cmd;

import com.welmenia.manager.CameraInfo;
import com.welmenia.pojo.SecurityInfo;
import com.welmenia.vo.CameraParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseBackInfoCmd {

	public static CameraParam parseCameraParam(JSONObject jObject) {
		CameraParam pInfo = new CameraParam();
		try {
			JSONObject jParamObject = jObject.getJSONObject("params");
			pInfo.setWidth(jParamObject.getInt("width"));
			pInfo.setHeight(jParamObject.getInt("height"));
			pInfo.setFr(jParamObject.getInt("fr"));
			pInfo.setQp(jParamObject.getInt("qp"));
			pInfo.setRecoder(jParamObject.getInt("recoder"));
		} catch (Exception e) {
		}

		// Any exception is swallowed, so callers get a CameraParam with only the fields read
		// before the failure.
		return pInfo;
	}

	public static SecurityInfo parseGetKeyword(JSONObject jObject) {
		SecurityInfo pInfo = new SecurityInfo();
		try {
			JSONObject jParamObject = jObject.getJSONObject("params");
			pInfo.setStatus(jParamObject.getInt("status"));
			pInfo.setKeyword(jParamObject.getString("keyword"));
			// The int is cast to byte, keeping only the low 8 bits, e.g. 257 becomes 1.
			pInfo.setSymmSecure((byte) jParamObject.getInt("symmSecure"));
			pInfo.setSecure((byte) jParamObject.getInt("secure"));
		} catch (Exception e) {
			e.printStackTrace();
			pInfo = null;
		}

		return pInfo;
	}

	public static SecurityInfo parseSendKeyword(JSONObject jObject) {
		SecurityInfo pInfo = new SecurityInfo();
		try {
			JSONObject jParamObject = jObject.getJSONObject("params");
			pInfo.setStatus(jParamObject.getInt("status"));
			pInfo.setSecure((byte) jParamObject.getInt("secure"));
		} catch (Exception e) {
			e.printStackTrace();
			pInfo = null;
		}

		return pInfo;
	}

	public static CameraInfo parseMediaInfo(JSONObject jObject) {
		CameraInfo cameraInfo = new CameraInfo();
		try {
			JSONObject jParamObject = jObject.getJSONObject("params");
			cameraInfo.setStatus(jParamObject.getInt("status"));
			cameraInfo.setTranspondIP(jParamObject.getString("transpondIP"));
			cameraInfo.setTranspondPort(jParamObject.getInt("transpondPort"));
			cameraInfo.setTranspondStatus(jParamObject.getString("transpondStatus"));
			// keyword is optional
			try {
				String keyword = jParamObject.getString("keyword");
				cameraInfo.setKeyword(keyword);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
			cameraInfo = null;
		}
		return cameraInfo;
	}

}
