/*
 * Holds two flags, usable and limited, plus a name and an error description, each set and read
 * through plain accessors with no checks and Java's defaults of false and null until set.
 */
package com.nd.commplatform.pay.ui;

public class ProductUseStatus{
	private boolean usable;
	private boolean limited;
	private String name;
	private String errorDesc;
	
	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public void setUsable(boolean usable){
		this.usable = usable;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setLimited(boolean limited){
		this.limited = limited;
	}
	
	public boolean isUsable(){
		return usable;
	}
	
	public boolean isLimited(){
		return limited;
	}
	
	public String getName(){
		return name;
	}
}
