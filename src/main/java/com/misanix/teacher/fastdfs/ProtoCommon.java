package com.misanix.teacher.fastdfs;

import com.misanix.teacher.utils.DDWXUrl;

import java.security.MessageDigest;

/**
 * 文件服务器的防盗链 token
 */
public class ProtoCommon {

	/**
	 * Lowercase hex MD5 of the file id, DDWXUrl.secret_key and ts (seconds), all as UTF-8 text.
	 */
	public static String getToken(String fileId, int ts) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest((fileId + DDWXUrl.secret_key + ts).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
