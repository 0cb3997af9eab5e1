package com.welmenia.security;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;

import org.junit.Test;

/** The per-byte RSA of the media link, with a key whose cipher values reach bits 24 to 30. */
public class CRSAsecureTest {
	@Test
	public void everyByteComesBackWithAModulusAbove24Bits() {
		long p = 10007, q = 20011, n = p * q, e = 65537;
		long d = BigInteger.valueOf(e).modInverse(BigInteger.valueOf((p - 1) * (q - 1))).longValue();
		byte[] plain = new byte[256];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) i;
		}
		CRSAsecure rsa = new CRSAsecure();
		byte[] cipher = rsa.encrypt(String.valueOf((e << 32) + n), true, plain);
		assertArrayEquals(plain, rsa.decrypt(String.valueOf((n << 32) + d), false, cipher));
	}
}
