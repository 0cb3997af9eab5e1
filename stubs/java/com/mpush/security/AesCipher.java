package com.mpush.security;

import com.mpush.api.connection.Cipher;

import java.security.GeneralSecurityException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the com.mpush push client's session cipher: AES/CBC/PKCS5Padding with the session key and iv.
 * toString gives "key,iv" in lowercase hex, which toArray reads back (PersistentSession stores it so).
 */
public final class AesCipher implements Cipher {
	private final byte[] key;
	private final byte[] iv;

	public AesCipher(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	@Override
	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return run(javax.crypto.Cipher.ENCRYPT_MODE, data);
	}

	@Override
	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return run(javax.crypto.Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	/**
	 * Hex text to bytes; null when the text is null, empty or not hex.
	 */
	public static byte[] toArray(String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) (high << 4 | low);
		}
		return bytes;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	@Override
	public String toString() {
		return toHex(key) + "," + toHex(iv);
	}
}
