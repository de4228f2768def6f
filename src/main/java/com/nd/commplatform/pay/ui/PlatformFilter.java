/*
 * Orders third-party payment platforms by recorded use and keeps that order in a JSON file in
 * app-private storage. The constructor loads the saved type and count entries. filter appends
 * types not seen before and returns the input platforms in the stored order. recordUsage moves a
 * used type to the front. Both filter and recordUsage save the whole list after each change, and
 * it is the position in the list, not the count, that decides the output order.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.entry.NdThirdPartyPlatform;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformFilter {
	public static final String CONFIG_FILE_NAME = "3rd_platform_config.json";
	
	class PlatformUsage {
		public String type;
		public int count;
		public PlatformUsage(String type, int count) {
			this.type = type;
			this.count = count;
		}
	}

	
	/**
	 * Kept in display order; the constructor fills it from the file, and filter and recordUsage
	 * rewrite the file from it.
	 */
	private Vector<PlatformUsage> platforms;
	
	public PlatformFilter(Context context) {
		platforms = new Vector<PlatformUsage>(5);
		try {
			// Any load failure is swallowed, leaving the list empty or partly filled.
			loadConfig(context);
		} catch (Exception e) {
		}
	}
	
	private void loadConfig(Context context) throws IOException, JSONException {
		
		File f = context.getFileStreamPath(CONFIG_FILE_NAME);
		if (!f.exists()) {
			return;
		}
		
		// The whole file is read at once into a buffer sized from its length cast to int.
		byte[] buffer = new byte[(int) f.length()];
		FileInputStream fin = new FileInputStream(f);
		DataInputStream din = new DataInputStream(fin);
		din.readFully(buffer);
		
		// Expects {"array":[{"type":...,"count":...}]}, the shape that saveConfig writes.
		JSONObject root = new JSONObject(new String(buffer));
		JSONArray array = root.getJSONArray("array");
		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String type = obj.getString("type");
			int count = obj.getInt("count");
			platforms.add(new PlatformUsage(type, count));
		}
		
		din.close();
		fin.close();
	}
	
	private void saveConfig(Context context) throws IOException, JSONException {
		File f = context.getFileStreamPath(CONFIG_FILE_NAME);
		f.createNewFile();

		JSONObject root = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i=0; i<platforms.size(); i++) {
			PlatformUsage usage = platforms.elementAt(i);
			JSONObject obj = new JSONObject();
			obj.put("type", usage.type);
			obj.put("count", usage.count);
			array.put(obj);
		}
		root.put("array", array);
		
		FileOutputStream fout = new FileOutputStream(f);
		// Encoded with the platform default charset, which is also what loadConfig decodes with.
		byte[] data = root.toString().getBytes();
		fout.write(data);
		fout.close();
	}
	
	/**
	 * 安配置文件排序
	 */
	public List<NdThirdPartyPlatform> filter(Context context, List<NdThirdPartyPlatform> input) {
		boolean found;
		// Types match ignoring case; new types are appended with count 0, so they sort after every
		// known type.
		for (NdThirdPartyPlatform p : input) {
			found = false;
			for (int i=0, size = platforms.size(); i<size; i++) {
				if (platforms.elementAt(i).type.equalsIgnoreCase(p.getType())) {
					found = true;
					break;
				}
			}
			if (!found) {
				platforms.add(new PlatformUsage(p.getType(), 0));
			}
		}
		
		Vector<NdThirdPartyPlatform> output = new Vector<NdThirdPartyPlatform>(input.size());
		for (int i=0; i<platforms.size(); i++) {
			// Each match is moved from input to output, so the caller's list loses its matched
			// entries. The break right after remove stops the for-each before it goes on over the
			// changed list. For example, a stored order [b, a] with input [a, b] returns [b, a].
			for (NdThirdPartyPlatform p : input) {
				if (p.getType().equalsIgnoreCase(platforms.elementAt(i).type)) {
					output.add(p);
					input.remove(p);
					break;
				}
			}
		}
		
		try {
			saveConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}
	
	/**
	 * Increments the matching type's count and moves that entry to index 0. An unknown type
	 * changes nothing, but the file is still rewritten. type must not be null.
	 */
	public void recordUsage(Context context, String type) {
		int index = -1;
		for (int i=0; i<platforms.size(); i++) {
			if (type.equalsIgnoreCase(platforms.elementAt(i).type)) {
				platforms.elementAt(i).count++;
				index = i;
				break;
			}
		}
		if (index >= 0) {
			PlatformUsage usage = platforms.remove(index);
			platforms.insertElementAt(usage, 0);
		}
		
		try {
			saveConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
