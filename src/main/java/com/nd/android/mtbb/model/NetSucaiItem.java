package com.nd.android.mtbb.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * item对应.
 *
 */
public class NetSucaiItem {

	/** 名称. */
	public String name;

	/** 图标地址. */
	public String img;

	/** 描述性信息. */
	public String des;

	/** 影音文件地址. */
	public String res;

	/** 是否下载过. */
	public boolean hasDown = false;

	/** 类型. */
	public String category;

	/**
	 * 转换成jsonobject.
	 *
	 * @return the json object
	 * @throws JSONException the jSON exception
	 */
	public JSONObject toJsonObject() throws JSONException {
		// category and hasDown are not written, so they are lost on a round trip through JSON.
		JSONObject jo = new JSONObject();
		jo.put("name", name);
		jo.put("img", img);
		jo.put("des", des);
		jo.put("res", res);
		return jo;
	}

	/**
	 * 把jsonobject,转换成NetSucaiItem.
	 *
	 * @param jo the jo
	 * @param category the category
	 * @return the net sucai item
	 * @throws JSONException the jSON exception
	 */
	public NetSucaiItem toNetSucaiItem(JSONObject jo, String category)
			throws JSONException {

		// getString throws JSONException when any of the four keys is missing, so one incomplete
		// item stops the whole parse.
		this.name = jo.getString("name");
		this.img = jo.getString("img");
		this.des = jo.getString("des");
		this.res = jo.getString("res");
		this.category = category;

		// Returns this same instance, so the call can be chained straight after construction.
		return this;

	}
}
