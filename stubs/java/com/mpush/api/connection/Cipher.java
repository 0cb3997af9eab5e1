package com.mpush.api.connection;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the com.mpush push client's session cipher (see com.mpush.security.AesCipher).
 */
public interface Cipher {

	byte[] encrypt(byte[] data) throws GeneralSecurityException;

	byte[] decrypt(byte[] data) throws GeneralSecurityException;
}
