/*
 * Plain data record with public fields; the four-argument constructor fills id, name, thumbnail
 * and category, leaving overlay and filter null for direct assignment.
 */
package com.nd.android.mtbb.model;

public class Texiao {
	
	public int id;
	public String name;      
	public String overlay;  
	public String thumbnail;
	public String category;
	public String filter;
	
	public Texiao() {}
	public Texiao(int id, String name, String thumb, String category) {
		this.id = id;
		this.name = name;
		this.thumbnail = thumb;
		this.category = category;
	}
}
