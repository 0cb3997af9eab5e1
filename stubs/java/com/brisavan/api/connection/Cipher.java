package com.brisavan.api.connection;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the com.brisavan push client's session cipher (see com.brisavan.security.AesCipher).
 */
public interface Cipher {

	byte[] encrypt(byte[] data) throws GeneralSecurityException;

	byte[] decrypt(byte[] data) throws GeneralSecurityException;
}
