/*
 * Converts bytes to two lower-case hex digits each and back.
 */
package com.nd.commplatform.pay.ui;

/**
 * Bytes to lower-case hex text and back.
 */
public class StringCodec {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encode(byte[] data) {
		char[] text = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift undoes sign extension: byte 0xA5 is -91, -91 >> 4 is -6, and
			// -6 & 0xf is 10, giving "a5".
			text[i * 2] = DIGITS[(data[i] >> 4) & 0xf];
			text[i * 2 + 1] = DIGITS[data[i] & 0xf];
		}
		return new String(text);
	}

	public static byte[] decode(String text) {
		// An odd-length text drops its last character.
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
