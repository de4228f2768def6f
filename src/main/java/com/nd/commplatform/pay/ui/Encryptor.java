/*
 * Encrypts bytes with a Cipher built from the given key, turning any GeneralSecurityException into
 * an unchecked IllegalStateException.
 */
package com.nd.commplatform.pay.ui;

import java.security.GeneralSecurityException;

/**
 * Encrypts a body with a key the way type 2 packets are encrypted.
 */
public class Encryptor {

	public static byte[] encrypt(byte[] key, byte[] data) {
		try {
			return new Cipher(key).encrypt(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
