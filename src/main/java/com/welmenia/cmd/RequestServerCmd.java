/*
 * Builds outgoing request messages for the server as GB2312-encoded bytes. Most methods build a
 * JSON object with "msgType", a command id from GlobalValue, a "realm" number and sometimes a
 * nested "params" object, then serialise it. On any exception they print the trace and return
 * null. getGreeting instead builds a text line carrying an RSA public number and stores the paired
 * private number in GlobalValue.
 */
package com.welmenia.cmd;

import android.text.TextUtils;

import com.welmenia.utility.CRsaUtil;
import com.welmenia.utility.ConstantValue;
import com.welmenia.utility.GlobalValue;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class RequestServerCmd {

	/**
	 * Both msgType and realm come from the caller, and no params object is added.
	 */
	public static byte[] heart(int msgType, int realm) {
		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", msgType);
			// The id is fetched from the GlobalValue singleton each time a message is built.
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			jParentObject.put("realm", realm);

			// An unsupported encoding makes getBytes throw; the catch then leaves result null.
			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] getMediaServer(String sCameraId) {
		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.GET_MEDIASERVER);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			// Realm 9 is fixed here and in the other server requests, while the media-login and
			// key-frame messages use realm 2.
			jParentObject.put("realm", 9);

			JSONObject jChild = new JSONObject();
			jChild.put("cameraId", sCameraId);

			jParentObject.put("params", jChild);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取服务器消息方案
	 * 
	 * @param tipId
	 *            消息id，为空时不传
	 */
	public static byte[] getMessageContent(String tipId) {
		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.GET_MESSAGE_CONTENT);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			jParentObject.put("realm", 9);

			JSONObject jChild = new JSONObject();
			// TextUtils.isEmpty is true for null and "", so with tipId null the params become
			// {"oemId":"1"}.
			if (!TextUtils.isEmpty(tipId))
				jChild.put("tipId", tipId);
			jChild.put("oemId", "1");

			jParentObject.put("params", jChild);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] increasePlayCount(String cameraId) {
		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.INCREASE_PLAY_COUNT);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());

			// With an empty or null cameraId the message carries no "params" key at all.
			if (!TextUtils.isEmpty(cameraId)) {
				JSONObject jChild = new JSONObject();
				jChild.put("cameraId", cameraId);
				jParentObject.put("params", jChild);
			}

			jParentObject.put("realm", 9);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取当前的消息配置
	 */
	public static byte[] getMessageConfig() {

		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.GET_MESSAGE_CONFIG);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			jParentObject.put("realm", 9);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 修改当前的消息配置
	 */
	public static byte[] changeMessageConfig(String tipGroupId, int type) {

		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.CHANGE_MESSAGE_CONFIG);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			jParentObject.put("realm", 9);

			JSONObject jChild = new JSONObject();
			jChild.put("tipGroupId", tipGroupId);
			// The type goes out as a string, e.g. 3 is sent as "3".
			jChild.put("type", type + "");

			jParentObject.put("params", jChild);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] loginMediaServer(String sCameraId) {
		byte[] result = null;

		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.LOGINMEDIA);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			jParentObject.put("realm", 2);

			JSONObject jChild = new JSONObject();
			jChild.put("pwd", "clz");
			jChild.put("sxtId", sCameraId);

			// The "major" and "minor" fields are added only when GlobalValue.isNewVideo() returns
			// true.
			if (GlobalValue.isNewVideo()) {
				jChild.put("major", "1");
				jChild.put("minor", "0");
			}
			jParentObject.put("params", jChild);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] getKeyword(byte secure, byte symmSecure) {
		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.GET_KEYWORD);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			jParentObject.put("realm", 9);

			JSONObject jChild = new JSONObject();
			// The byte arguments widen to int, so they appear in the JSON as plain numbers.
			jChild.put("secure", secure);
			jChild.put("symmSecure", symmSecure);
			jParentObject.put("params", jChild);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] sendKeyword(String keyword) {
		byte[] result = null;
		try {
			JSONObject jParentObject = new JSONObject();
			jParentObject.put("msgType", ConstantValue.SENDKEYWORD);
			jParentObject.put("id", GlobalValue.getInstance().getCmdID());
			jParentObject.put("realm", 9);

			JSONObject jChild = new JSONObject();
			jChild.put("keyword", keyword);
			jParentObject.put("params", jChild);

			result = jParentObject.toString().getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] getGreeting() {
		byte[] result = null;
		try {
			CRsaUtil crsa = new CRsaUtil();
			CRsaUtil.RsaNum rsaNum = crsa.rsaInitialize();
			long privateNumber = rsaNum.getPrivate();
			long publicNumber = rsaNum.getPublic();
			// The private number is stored as a decimal string, so later code can read from
			// GlobalValue the key paired with the public number sent below.
			GlobalValue.getInstance().setPrivateKey(String.valueOf(privateNumber));

			// For a public number of 12345 the line reads "GREETING:12345\r\n".
			String sArgh = "GREETING:" + publicNumber + "\r\n";
			result = sArgh.getBytes("GB2312");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] keyFrame() {

		byte[] result = null;

		JSONObject jObject = new JSONObject();
		try {
			// The message type is the literal 1007 with realm 2, and no params object is added.
			jObject.put("msgType", 1007);

			jObject.put("id", GlobalValue.getInstance().getCmdID());
			jObject.put("realm", 2);

			String strMsg = jObject.toString();

			result = strMsg.getBytes("GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
