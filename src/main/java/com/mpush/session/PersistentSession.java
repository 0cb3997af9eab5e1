/*
 * Holds one session's id, cipher and expiry time, and converts it to and from a single
 * comma-separated string. decode rebuilds the cipher as an AesCipher from a key field and an iv
 * field. It returns null instead of a partial session when the string does not fit.
 */
package com.mpush.session;

import com.mpush.api.connection.Cipher;
import com.mpush.security.AesCipher;
import com.mpush.util.Strings;

public final class PersistentSession {
	public String sessionId;
	public Cipher cipher;//会话密钥
	public long expireTime;//当前session过期时间

	/**
	 * expireTime is in epoch milliseconds. The strict less-than keeps a session live during the
	 * exact millisecond it expires.
	 */
	public boolean isExpired() {
		return expireTime < System.currentTimeMillis();
	}

	/**
	 * 序列化为 "sessionId,expireTime,cipher" 形式的字符串
	 */
	public static String encode(PersistentSession session) {
		return new StringBuilder()
				.append(session.sessionId)
				.append(",")
				.append(session.expireTime)
				.append(",")
				.append(session.cipher.toString())//其中又和aesCiper的toString方法有关系
				.toString();
	}

	public static PersistentSession decode(String str) {
		//将值转成session
		String[] array = str.split(",");
		// decode needs exactly four fields: id, expire time, key and iv. A comma inside sessionId
		// changes the count and yields null. String.split also drops trailing empty fields, so an
		// empty iv field gives three parts.
		if (array.length != 4) return null;

		PersistentSession session = new PersistentSession();
		session.sessionId = array[0];
		session.expireTime = Strings.toLong(array[1], 0L);
		byte[] key = AesCipher.toArray(array[2]);
		byte[] iv = AesCipher.toArray(array[3]);
		// A null from either conversion rejects the whole string rather than building a cipher
		// with a missing part.
		if (key == null || iv == null) return null;
		session.cipher = new AesCipher(key, iv);
		return session;
	}

	@Override
	public String toString() {
		return "PersistentSession{" +
				"sessionId='" + sessionId + '\'' +
				", expireTime=" + expireTime +
				", cipher=" + cipher +
				'}';
	}
}
