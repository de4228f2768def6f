/*
 * Converts between bytes and standard Base64 text without line breaks; decode throws
 * IllegalArgumentException on text that is not valid Base64.
 */
package com.nd.commplatform.pay.ui;

import java.util.Base64;

/**
 * Base64 text of image data sent to and read from the server.
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text);
	}
}
