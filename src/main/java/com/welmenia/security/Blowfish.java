package com.welmenia.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish of the control link (ECB, no IV is exchanged). MinaEncoder appends one 0 byte before
 * doEncrypt and MinaDecoder strips one after doDecrypt; PKCS5 padding hands back exactly what was
 * encrypted.
 */
public class Blowfish {
	private SecretKeySpec key;

	public void gBlowFishInit(byte[] keyword) {
		key = new SecretKeySpec(keyword, "Blowfish");
	}

	public byte[] doEncrypt(byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	public byte[] doDecrypt(byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}
}
