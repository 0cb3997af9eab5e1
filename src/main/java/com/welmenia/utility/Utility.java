/*
 * Assorted helpers: unsigned byte-to-long decoding, building and creating a per-user picture
 * folder on external storage, date formatting, mapping numeric error codes to message text, and
 * random ten-character strings. getPicSavePath names the folder with the MD5 of GlobalValue's user
 * id. createFolder then searches for that same hash in the path, so both must derive it the same
 * way.
 */
package com.welmenia.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.mpush.util.crypto.MD5Utils;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Utility {
	/**
	 * Reads intSize bytes starting at intBegin as an unsigned integer. With bReverse true the byte
	 * at intBegin is least significant; otherwise the mirrored index makes it most significant.
	 * Example: bytes 0x01,0x02 with intBegin 0 and intSize 2 give 0x0201 = 513 when true and
	 * 0x0102 = 258 when false. A null or too-short array returns -1.
	 */
	public static long bytesToLong(byte[] byteNum, int intBegin, int intSize, Boolean bReverse)
	{
		if(byteNum == null || byteNum.length < intSize+intBegin)
			return -1;
		long num = 0;
		for(int ix = intBegin+intSize-1; ix>=intBegin; --ix) 
		{
			long longTemp = 0;
			int offset = (ix-intBegin)*8; 
			if(bReverse)
			{
				// Adding 256 turns a negative signed byte into its unsigned value, 0 to 255,
				// before shifting.
				if(byteNum[ix] < 0)
					longTemp = byteNum[ix] + 256;
				else
					longTemp = byteNum[ix];
			}
			else
			{
				if(byteNum[intSize-1+intBegin*2-ix] < 0)
					longTemp = byteNum[intSize-1+intBegin*2-ix] + 256;
				else
					longTemp = byteNum[intSize-1+intBegin*2-ix];
			}
			longTemp <<= offset;
			num += longTemp;
		}
		return num;	
	}
	/**
	 * Returns the external storage root plus "/ddys/", then the user id hash and a trailing slash,
	 * after creating that directory. Returns null when storage is not mounted, creation fails or
	 * anything throws.
	 */
	public static String getPicSavePath(Context context)
	{
		String strResult = null;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				strResult = Environment.getExternalStorageDirectory().toString() + "/" + "ddys"  + "/"
						+ MD5Utils.encrypt(GlobalValue.getInstance().getnUserID() + "") + "/" ;						
				boolean bCreateFolder = Utility.createFolder(strResult, context);
				if (!bCreateFolder) 
					strResult = null;		
			}
		} catch (Exception e) {
			strResult = null;	
			e.printStackTrace();
		}
		return strResult;
	}
	/**
	 * One formatter instance is shared by every getDate call.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	//将日期格式化为yyyy-MM-dd
	public static String getDate(Date date)
	{
		return format.format(date);
	}
	/**
	 * Cuts the path just before the user id hash, then appends the remaining suffix and calls
	 * mkdirs. For a path from getPicSavePath the suffix is the hash plus one slash, so one
	 * directory is made and the loop ends at the length check. If the hash is absent, indexOf
	 * gives -1, substring throws, and the method returns false.
	 */
	public static boolean createFolder(String folderPath, Context context) {
		boolean bRet = true;
		try {
			
			String prefixPath = folderPath.substring(0,
					folderPath.indexOf(MD5Utils.encrypt(GlobalValue.getInstance().getnUserID() + ""))-1);
			String suffixPath = folderPath.substring(folderPath
					.indexOf(MD5Utils.encrypt(GlobalValue.getInstance().getnUserID() + "")));

			int nIndex = suffixPath.indexOf("/");

			while (nIndex > 0) {
				String strTemp = suffixPath;
				prefixPath = prefixPath + "/" + strTemp;
				File dir = new File(prefixPath);
				if (!dir.exists()) {
					boolean bPath = dir.mkdirs();
					if (bPath == false) {
						bRet = false;
					}
				}

				if (suffixPath.length() > nIndex + 1) {
					suffixPath = suffixPath.substring(nIndex + 1);
				} else {
					break;
				}

				nIndex = suffixPath.indexOf("/");
			}
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}

		return bRet;
	}
	
	/**
	 * Looks the code up in a JSON object built from a fixed code-to-message table. An unlisted
	 * code makes getString throw, which is caught, so the unknown-error text is returned.
	 */
	public static String getErrorTips(int res)
	{
		String strMsg = "未知错误";
		try{
			String errStr = "{"
					+ "\"-306\":\""+"没有代理服务器"
					+ "\",\"-305\":\""+"采集端不在线"
					+ "\",\"-304\":\""+"录像回放无镜像"
					+ "\",\"-303\":\""+"没有空闲服务器进行录像回放"
					+ "\",\"-302\":\""+"无录像数据"
					+ "\",\"-301\":\""+"录像回放错误"
					+ "\",\"-202\":\""+"服务器响应超时"
					+ "\",\"-201\":\""+"连接服务器失败"
					+ "\",\"-101\":\""+"服务器忙,稍后再试"
					+ "\",\"-102\":\""+"无可用代理服务器"
					+ "\",\"-103\":\""+"所有代理服务器连接均达到最大值"
					+ "\",\"-104\":\""+"服务器内部错误"
					+ "\",\"-600\":\""+"用户名或密码错误"
					+ "\",\"-601\":\""+"无法获取节点列表信息"
					+ "\",\"-700\":\""+"无观看权限"
					+ "\"}";
			JSONObject jObject = new JSONObject(errStr); 
			strMsg = jObject.getString("" + res);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strMsg;	
	}
	
	/**
	 * Same lookup as getErrorTips, with extra small negative codes for playback search; -4 is not
	 * listed.
	 */
	public static String getSearchPlaybackErrorTips(int res)
	{
		String strMsg = "未知错误";
		try{
			String errStr = "{"
					+ "\"-1\":\""+"错误"
					+ "\",\"-2\":\""+"无数据"
					+ "\",\"-3\":\""+"无转发或连接不上转发"
					+ "\",\"-5\":\""+"采集端未启动"
					+ "\",\"-6\":\""+"超时"
					+ "\",\"-306\":\""+"没有代理服务器"
					+ "\",\"-305\":\""+"采集端不在线"
					+ "\",\"-304\":\""+"录像回放无镜像"
					+ "\",\"-303\":\""+"没有空闲服务器进行录像回放"
					+ "\",\"-302\":\""+"无录像数据"
					+ "\",\"-301\":\""+"录像回放错误"
					+ "\",\"-202\":\""+"服务器响应超时"
					+ "\",\"-201\":\""+"连接服务器失败"
					+ "\",\"-101\":\""+"服务器忙,稍后再试"
					+ "\",\"-102\":\""+"无可用代理服务器"
					+ "\",\"-103\":\""+"所有代理服务器连接均达到最大值"
					+ "\",\"-104\":\""+"服务器内部错误"
					+ "\",\"-600\":\""+"用户名或密码错误"
					+ "\",\"-601\":\""+"无法获取节点列表信息"
					+ "\",\"-700\":\""+"无观看权限"
					+ "\"}";
			JSONObject jObject = new JSONObject(errStr); 
			strMsg = jObject.getString("" + res);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strMsg;	
	}
	/**
	 * Picks 10 characters uniformly from the letter, digit and punctuation set, creating a new
	 * Random for each pick.
	 */
	public static String generateKeyword() 
	{
		String baseKeyword = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890`!@$%^&*()_+-=/[]'|,.";
		char[] chs = baseKeyword.toCharArray();
		int length=10;
		StringBuilder sb = new StringBuilder();
		for(int i=0;i < length;i++)
		{
			int index = new Random().nextInt(chs.length);
			char ch = chs[index];
			sb.append(ch);
		}
		return sb.toString();
	}
}
