package com.misanix.teacher.fastdfs;

import com.mpush.util.crypto.MD5Utils;
import com.misanix.teacher.utils.DDWXUrl;

/**
 * 文件服务器的防盗链 token
 */
public class ProtoCommon {

	/**
	 * Lowercase hex MD5 of the file id, DDWXUrl.secret_key and ts (seconds), all as UTF-8 text.
	 */
	public static String getToken(String fileId, int ts) throws Exception {
		return MD5Utils.encrypt(fileId + DDWXUrl.secret_key + ts);
	}
}
