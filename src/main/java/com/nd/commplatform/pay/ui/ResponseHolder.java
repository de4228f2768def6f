/*
 * Holds the reply bytes and a message for one request; the request classes read getData after the
 * finish event.
 */
package com.nd.commplatform.pay.ui;

public class ResponseHolder{
	private byte[] data;
	private String message;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public byte[] getData() {
		return data;
	}
}
