/*
 * Computes lowercase hex digests: MD5 of a file, a string or bytes, SHA-1 of a string, and
 * HMAC-SHA1 of a string under a string key. Each method hashes its input and passes the result to
 * toHex. Most failures are caught and turned into an empty string, which no real digest can equal.
 */
package com.mpush.util.crypto;

import com.mpush.api.Constants;
import com.mpush.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MD5Utils {
	/**
	 * 计算文件的MD5摘要，返回十六进制字符串，失败时返回空串
	 */
	public static String encrypt(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// The file is read in 10 KB chunks, so its size does not bound memory use.
			byte[] buffer = new byte[1024 * 10];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			// A missing or unreadable file ends here with "", as does any other failure.
			return "";
		} finally {
			// Runs on both success and failure, so the stream is closed even after an exception.
			IOUtils.close(in);
		}
	}

	/**
	 * Hashes the UTF-8 bytes. A null str throws inside the try and gives "".
	 */
	public static String encrypt(String str) {
		String rs = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes(Constants.UTF_8));
			rs = toHex(digest.digest());
		} catch (Exception e) {
		}
		return rs;
	}

	/**
	 * 计算MD5摘要，返回十六进制字符串
	 */
	public static String encrypt(byte[] data) {
		String rs = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			rs = toHex(digest.digest());
		} catch (Exception e) {
		}
		return rs;
	}

	/**
	 * Writes each byte as two hex digits, high nibble first. For example, byte 0xA3 (-93): masking
	 * with 0xf0 gives 0xa0, shifting gives 10, written as 'a'; the low nibble 3 gives '3'. Masking
	 * before the shift stops sign extension on negative bytes. Output is twice the input length:
	 * 32 chars for MD5, 40 for SHA-1.
	 */
	private static String toHex(byte[] data) {
		StringBuffer buffer = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			buffer.append(Character.forDigit((data[i] & 0x000000f0) >> 4, 16));
			buffer.append(Character.forDigit(data[i] & 0x0000000f, 16));
		}
		return buffer.toString();
	}

	public static String hmacSha1(String value, String key) {
		// The key spec is built before the try, so a null or empty key throws to the caller
		// instead of returning "".
		SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(Constants.UTF_8), "HmacSHA1");
		String rs = "";
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			mac.update(value.getBytes(Constants.UTF_8));
			rs = toHex(mac.doFinal());
		} catch (Exception e) {
		}
		return rs;
	}

	public static String sha1(String value) {
		String rs = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// SHA-1 of the UTF-8 bytes, 40 hex characters on success.
			rs = toHex(digest.digest(value.getBytes(Constants.UTF_8)));
		} catch (Exception e) {
		}
		return rs;
	}
}
