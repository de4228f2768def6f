/*
 * Hashes bytes with MD5 into a 16-byte digest, and digest turns that digest into text through
 * StringCodec.encode.
 */
package com.nd.commplatform.pay.ui;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest: as bytes (check codes of packets) or as hex text (cache file names).
 */
public class BinaryDecoder {

	public static byte[] decode(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider becomes an unchecked exception, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static String digest(byte[] data) {
		return StringCodec.encode(decode(data));
	}
}
