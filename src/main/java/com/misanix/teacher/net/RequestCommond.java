/*
 * Builds request payloads as JSON serialised to bytes, one static method per request kind, each
 * tagged by a type or msgType field. User id, stream index and version values come from SPUtils
 * preferences read through the static contexts field. request_member, request_flock, login and
 * heartbeat overwrite that field, while chat only reads it, so chat needs one of them to have run
 * first. Every builder catches its own exceptions, prints them and returns null.
 */
package com.misanix.teacher.net;

import android.content.Context;
import android.util.Log;

import com.misanix.teacher.bean.SendData;
import com.misanix.teacher.utils.SPUtils;
import com.welmenia.utility.GlobalValue;

import org.json.JSONObject;

public class RequestCommond {
	private static final String TAG = "RequestCommond";
	/**
	 * groupId and sessionId both carry the school value.
	 */
	public static byte[] request_member(Context context, long school) {
		contexts = context;
		try {
			JSONObject childJson = new JSONObject();
			childJson.put("groupId", school);
			childJson.put("type", 1001);
			childJson.put("sessionId", school);
			Log.e(TAG, childJson.toString());
			return  childJson.toString().getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the other builders, this one encodes with GB2312 and takes msgType and realm from the
	 * caller; the id comes from GlobalValue's command id.
	 */
	public static byte[] heart(int id,int realm){
		byte[] result = null;
		try{
			JSONObject parentJson = new JSONObject();
			parentJson.put("msgType", id);
			parentJson.put("id", GlobalValue.getInstance().getCmdID());
			parentJson.put("realm",realm);
			Log.d("sdk_xxx", "heart cmd=" + parentJson.toString());
			result = parentJson.toString().getBytes("GB2312");
		} catch(Exception except){
			except.printStackTrace();
		}
		return result;
	}

	public static byte[] request_ignore(long school,String uid,int ignore) {
		try {
			JSONObject childJson = new JSONObject();
			childJson.put("groupId", school);
			// A uid that is not a decimal number makes parseLong throw, so the method returns
			// null.
			childJson.put("uid", Long.parseLong(uid));
			childJson.put("ignore", ignore);
			childJson.put("type", 1002);
			childJson.put("sessionId", school);
			Log.i("RequestCommond", childJson.toString());
			return  childJson.toString().getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Optional content fields are added only when non-null, and voiceDuration only together with
	 * voice. msgId fills both sessionId and clientId, and maxStreamIndex is sent as the stored
	 * string, which is empty if none was saved.
	 */
	public static byte[] chat(SendData cmdData) {
		try {
			String maxStreamIndex =(String)SPUtils.get(contexts,"maxStreamIndex","");
			JSONObject childJson = new JSONObject();
			childJson.put("chatType",cmdData.getType());
			childJson.put("type", 2);
			childJson.put("sessionId",cmdData.getMsgId());
			childJson.put("maxStreamIndex", maxStreamIndex);
			childJson.put("uid",cmdData.getUid());
			childJson.put("thirdId",cmdData.getThirdId());
			childJson.put("clientId",cmdData.getMsgId());
			if (cmdData.getWord()!=null){
				childJson.put("word",cmdData.getWord());
			}
			if (cmdData.getVoice()!= null){
				childJson.put("voice",cmdData.getVoice());
				childJson.put("voiceDuration",cmdData.getVoiceDuration());
			}
			if (cmdData.getPicture()!=null){
				childJson.put("picture",cmdData.getPicture());
			}
			if (cmdData.getVideo()!=null){
				childJson.put("video",cmdData.getVideo());
			}
			if (cmdData.getEmotion()!=null){
				childJson.put("emotion",cmdData.getEmotion());
			}
			Log.e("RequestCommond", childJson.toString());
			return  childJson.toString().getBytes("UTF-8");//发送数据
		} catch (Exception ex) {
			Log.i("RequestCommond",ex.toString());
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Last Context passed to request_member, request_flock, login or heartbeat; chat relies on it
	 * for its SPUtils lookup.
	 */
	private static Context contexts;
	public static byte[] request_flock(Context context, long school) {
		contexts = context;
		try {
			JSONObject childJson = new JSONObject();
			String ChatUserId = (String)SPUtils.get(contexts,"ChatUserId","");
			// The version key joins school and user id, so school 12 and user "34" give "12:34";
			// when nothing is stored, version 0 is sent.
			String version =(String)SPUtils.get(contexts,school+":"+ChatUserId,"");
			if ("".equals(version)){
				childJson.put("version", 0);
			}else {
				childJson.put("version", Long.parseLong(version));
			}
			childJson.put("sessionId", school);
			// An empty or non-numeric ChatUserId makes parseInt throw, so no payload is built and
			// null is returned.
			childJson.put("uid", Integer.parseInt(ChatUserId));
			childJson.put("schoolId", school);
			childJson.put("type", 1000);
			Log.e("RequestCommond", childJson.toString());
			return  childJson.toString().getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static byte[] login(Context context) {
		contexts = context;
		try {
			JSONObject childJson = new JSONObject();
			childJson.put("type",1);
			String ChatUserId = (String)SPUtils.get(contexts,"ChatUserId","");
			String maxStreamIndex = (String)SPUtils.get(contexts,"maxStreamIndex","");
			childJson.put("uid",Integer.parseInt(ChatUserId));
			childJson.put("sessionId","0");
			// lastIndex goes out as the stored string when one exists, and otherwise as the number
			// 0.
			if(!"".equals(maxStreamIndex)){
				childJson.put("lastIndex", maxStreamIndex);
			}else {
				childJson.put("lastIndex", 0);
			}
			Log.e("RequestCommond", childJson.toString());
			return  childJson.toString().getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Same shape as login, except that sessionId comes from the stored msgId when present instead
	 * of always being "0".
	 */
	public static byte[] heartbeat(Context context) {
		contexts=context;
		try {
			JSONObject childJson = new JSONObject();
			childJson.put("type",1);
			String ChatUserId = (String)SPUtils.get(contexts,"ChatUserId","");
			String msgid=(String)SPUtils.get(context,"msgId","");
			String maxStreamIndex = (String)SPUtils.get(contexts,"maxStreamIndex","");
			childJson.put("uid",Integer.parseInt(ChatUserId));
			if(!"".equals(msgid)){
				childJson.put("sessionId",msgid);
			}else {
				childJson.put("sessionId","0");
			}

			if(!"".equals(maxStreamIndex)){
				childJson.put("lastIndex", maxStreamIndex);
			}else {
				childJson.put("lastIndex", 0);
			}
			Log.e("RequestCommond", childJson.toString());
			return  childJson.toString().getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
