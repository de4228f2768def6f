/*
 * A String-to-String HashMap whose putParam and add both call put, so a repeated name keeps its
 * last value.
 */
package com.nd.commplatform.pay.ui;

import java.util.HashMap;

/**
 * Parameters of a request, sent as the JSON body of its RequestPacket.
 */
public class ParamMap<K, V> extends HashMap<String, String> {

	public void putParam(String name, String value) {
		put(name, value);
	}

	public void add(String name, String value) {
		put(name, value);
	}
}
