/*
 * Immutable pair of account name and saved secret that converts to and from a JSON object with
 * "name" and "password" keys.
 */
package com.nd.commplatform.pay.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One remembered login account of AccountStore: its name and the password (or auto-login sign)
 * saved with it.
 */
public class AccountInfo {
	private final String name;
	private final String password;

	public AccountInfo(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public AccountInfo(JSONObject json) {
		// Missing keys become empty strings, so a partial JSON object still yields a non-null name
		// for lookup.
		this(json.optString("name", ""), json.optString("password", ""));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("password", password);
		return json;
	}

	/** This account if it goes by the name, else null. */
	public AccountInfo lookup(String name) {
		// Exact, case-sensitive match; a null argument gives null, not a match.
		return this.name.equals(name) ? this : null;
	}

	public String getName() {
		return name;
	}

	/**
	 * getName, getAccount and getUserName all return the same name.
	 */
	public String getAccount() {
		return name;
	}

	public String getUserName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
