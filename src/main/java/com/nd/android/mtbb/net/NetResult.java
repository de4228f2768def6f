/*
 * Pairs a status code with a text description for network calls, and converts only the status to
 * and from JSON under the key "status".
 */
package com.nd.android.mtbb.net;

import org.json.JSONException;
import org.json.JSONObject;

public class NetResult {

	private int status;
	private String des;

	public NetResult(int status, String des) {
		this.status = status;
		this.des = des;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDescription(String des) {
		this.des = des;
	}

	public String getDescription() {
		return des;
	}

	public int getStatus() {
		return status;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("status", status);

		return jo;
	}

	/**
	 * Parses str and overwrites status on this object, leaving des unchanged, then returns this
	 * for chaining; a missing key throws JSONException.
	 */
	public NetResult toNetResult(String str) throws JSONException {
		JSONObject jo = new JSONObject(str);

		this.status = jo.getInt("status");

		return this;
	}
}
