/*
 * Holds a success flag and a message, set and read through plain accessors, defaulting to false
 * and null.
 */
package com.nd.commplatform.pay.ui;

public class ResultStatus{
	private boolean success;
	private String message;
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setSuccess(boolean success){
		this.success = success;
	}
	
	public boolean isSuccess(){
		return success;
	}
	
	public String getMessage(){
		return message;
	}
}
