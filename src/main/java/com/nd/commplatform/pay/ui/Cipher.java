/*
 * Encrypts and decrypts protocol bodies with AES: each call builds a fresh javax.crypto.Cipher,
 * derives the key from the stored key bytes and runs the whole input in one doFinal, so one
 * instance serves both directions.
 */
package com.nd.commplatform.pay.ui;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the platform protocol: AES/ECB/PKCS5Padding keyed with the MD5 of the key
 * bytes (a key text is taken as its UTF-8 bytes).
 */
public class Cipher {
	private final byte[] key;

	public Cipher(String key) {
		this(key.getBytes(StandardCharsets.UTF_8));
	}

	public Cipher(byte[] key) {
		// The array is kept, not copied; changing it later changes the key.
		this.key = key;
	}

	public byte[] encrypt(String text) throws GeneralSecurityException {
		return encrypt(text.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return run(javax.crypto.Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return run(javax.crypto.Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		// MD5 gives 16 bytes, so the AES key is 128 bits whatever the length of the given key.
		cipher.init(mode, new SecretKeySpec(md5(key), "AES"));
		return cipher.doFinal(data);
	}

	private static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(data);
	}
}
