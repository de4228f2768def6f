/*
 * Reads a big-endian short or int from the first two or four bytes of an array; a shorter array
 * throws BufferUnderflowException.
 */
package com.nd.commplatform.pay.ui;

import java.nio.ByteBuffer;

/**
 * Big-endian numbers of the packet header.
 */
public class ByteConverter {

	public static short toShort(byte[] data) {
		return ByteBuffer.wrap(data).getShort();
	}

	public static int toInt(byte[] data) {
		return ByteBuffer.wrap(data).getInt();
	}
}
