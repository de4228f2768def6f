/*
 * Maps a JSON material catalogue to objects and back. The catalogue has AppName, Version and a
 * Content object that holds thirteen named arrays of items. toNetSucaiSet parses the text, reads
 * the two strings and hands the Content object to Content.toContent. toContent turns each array it
 * finds into a list of NetSucaiItem and stamps every item with a fixed category tag for that
 * array. toJsonObject goes the other way and writes every list back under its key. Only name, img,
 * des and res are written per item, so the category tags and hasDown are not kept in the output
 * but are restored by the next parse.
 */
package com.nd.android.mtbb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络素材集合.
 *
 */
public class NetSucaiSet {

	/**
	 * The Class Content.
	 */
	public class Content {
		
		/** 背景. */
		public List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
		
		/** 腮红. */
		public List<NetSucaiItem> blush = new ArrayList<NetSucaiItem>();
		
		/** 气泡. */
		public List<NetSucaiItem> qipao = new ArrayList<NetSucaiItem>();
		
		/** 边框. */
		public List<NetSucaiItem> border = new ArrayList<NetSucaiItem>();
		
		/** 花边. */
		public List<NetSucaiItem> motif = new ArrayList<NetSucaiItem>();
		
		/** 视频. */
		public List<NetSucaiItem> shipin = new ArrayList<NetSucaiItem>();
		
		/** 角色. */
		public List<NetSucaiItem> role = new ArrayList<NetSucaiItem>();
		
		/** 表情. */
		public List<NetSucaiItem> joke = new ArrayList<NetSucaiItem>();
		
		/** 文本栏标. */
		public List<NetSucaiItem> textimg = new ArrayList<NetSucaiItem>();
		
		/** 横向相框. */
		public List<NetSucaiItem> frame_hor = new ArrayList<NetSucaiItem>();
		
		/** 竖向相框. */
		public List<NetSucaiItem> frame_ver = new ArrayList<NetSucaiItem>();
		
		/** 梅花. */
		public List<NetSucaiItem> meihua = new ArrayList<NetSucaiItem>();
		
		/** 英文花边. */
		public List<NetSucaiItem> motif_en = new ArrayList<NetSucaiItem>();

		/** 构造. */
		public Content() {
		}

		/**
		 * 到json对象.
		 *
		 * @return the json object
		 * @throws JSONException the jSON exception
		 */
		public JSONObject toJsonObject() throws JSONException {
			// Every list is written even when it is empty, as an empty array, so the output always
			// has all thirteen keys in a fixed order.
			JSONObject jo = new JSONObject();

			// 背景
			JSONArray ja = new JSONArray();
			for (NetSucaiItem b : background) {
				// Each item contributes only name, img, des and res; hasDown and category are not
				// serialized.
				ja.put(b.toJsonObject());
			}
			jo.put("background", ja);
			
			// 腮红
			ja = new JSONArray();
			// ja was replaced with a fresh array just above, so the blush items do not go into the
			// array already stored under background.
			for (NetSucaiItem b : blush) {
				ja.put(b.toJsonObject());
			}
			jo.put("blush", ja);
			
			// 气泡
			ja = new JSONArray();
			for (NetSucaiItem b : qipao) {
				ja.put(b.toJsonObject());
			}
			jo.put("qipao", ja);
			// 边框
			ja = new JSONArray();
			// The same pattern of a new array, a fill and a put under the field's own name repeats
			// for each remaining list.
			for (NetSucaiItem b : border) {
				ja.put(b.toJsonObject());
			}
			jo.put("border", ja);
			// 花边
			ja = new JSONArray();
			for (NetSucaiItem b : motif) {
				ja.put(b.toJsonObject());
			}
			jo.put("motif", ja);
			// 视频
			ja = new JSONArray();
			for (NetSucaiItem b : shipin) {
				ja.put(b.toJsonObject());
			}
			jo.put("shipin", ja);
			// 角色
			
			ja = new JSONArray();
			for (NetSucaiItem b : role) {
				ja.put(b.toJsonObject());
			}
			jo.put("role", ja);
			// 表情
			ja = new JSONArray();
			for (NetSucaiItem b : joke) {
				ja.put(b.toJsonObject());
			}
			jo.put("joke", ja);
			// 文本栏标
			ja = new JSONArray();
			for (NetSucaiItem b : textimg) {
				ja.put(b.toJsonObject());
			}
			jo.put("textimg", ja);
			// 横向相框
			ja = new JSONArray();
			for (NetSucaiItem b : frame_hor) {
				ja.put(b.toJsonObject());
			}
			// The key for this array is the field name frame_hor, the same key that toContent
			// reads back.
			jo.put("frame_hor", ja);
			// 竖向相框
			ja = new JSONArray();
			for (NetSucaiItem b : frame_ver) {
				ja.put(b.toJsonObject());
			}
			jo.put("frame_ver", ja);
			// 梅花
			ja = new JSONArray();
			for (NetSucaiItem b : meihua) {
				ja.put(b.toJsonObject());
			}
			jo.put("meihua", ja);
			// 英文花边
			ja = new JSONArray();
			for (NetSucaiItem b : motif_en) {
				ja.put(b.toJsonObject());
			}
			jo.put("motif_en", ja);

			// Calling toContent on this output restores the same lists, with category tags
			// assigned again by key.
			return jo;
		}

		/**
		 * json字串转成对象.
		 *
		 * @param jo the jo
		 * @return the content
		 * @throws JSONException the jSON exception
		 */
		public Content toContent(JSONObject jo) throws JSONException {
			// A key missing from jo leaves that field's current list as it is, which is an empty
			// list on a new Content; a key that is present replaces the list wholesale.
			JSONArray ja = null;

			// 背景
			if (jo.has("background") || jo.has("backgroud")) {
				// Accepts either spelling of the key and prefers "background" when both are
				// present.
				ja = jo.has("background") ? jo.getJSONArray("background") : jo.getJSONArray("backgroud");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					// getJSONObject throws if an element is not an object, and toNetSucaiItem
					// throws if name, img, des or res is missing, so one bad item aborts the whole
					// parse.
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "beijing"));
				}
				// The list is assigned only after every item has parsed, so a failure partway
				// leaves the old list in place.
				this.background = background;
			}
			//腮红
			if (jo.has("blush")) {
				ja = jo.getJSONArray("blush");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					// Blush items are tagged "saihong", the category string that
					// SucaiManager.getBitmapFromAssert checks for.
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "saihong"));
				}
				this.blush = background;
			}
			//气泡
			if (jo.has("qipao")) {
				ja = jo.getJSONArray("qipao");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "qipao"));
				}
				this.qipao = background;
			}
			
			// 边框
			if (jo.has("border")) {
				ja = jo.getJSONArray("border");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "border"));
				}
				this.border = background;
			}
			// 花边
			if (jo.has("motif")) {
				ja = jo.getJSONArray("motif");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					// The motif array is tagged "overlay", not "motif", so any lookup by category
					// must use that string.
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "overlay"));
				}
				this.motif = background;
			}
			// 视频
			if (jo.has("shipin")) {
				ja = jo.getJSONArray("shipin");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "shipin"));
				}
				this.shipin = background;
			}
			// 角色
			if (jo.has("role")) {
				ja = jo.getJSONArray("role");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					// Role items get the tag "juese" and joke items get "egao", so the tags differ
					// from the JSON keys.
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "juese"));
				}
				this.role = background;
			}
			// 表情
			if (jo.has("joke")) {
				ja = jo.getJSONArray("joke");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "egao"));
				}
				this.joke = background;
			}
			// 文本栏标
			if (jo.has("textimg")) {
				ja = jo.getJSONArray("textimg");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "wenben"));
				}
				this.textimg = background;
			}
			//横向相框
			if (jo.has("frame_hor")) {
				ja = jo.getJSONArray("frame_hor");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					// Horizontal frames are tagged "lxiangkuang" and vertical frames "pxiangkuang"
					// just below.
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "lxiangkuang"));
				}
				this.frame_hor = background;
			}
			//竖向
			if (jo.has("frame_ver")) {
				ja = jo.getJSONArray("frame_ver");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "pxiangkuang"));
				}
				this.frame_ver = background;
			}
			if (jo.has("meihua")) {
				ja = jo.getJSONArray("meihua");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "meihua"));
				}
				this.meihua = background;
			}
			if (jo.has("motif_en")) {
				ja = jo.getJSONArray("motif_en");
				List<NetSucaiItem> background = new ArrayList<NetSucaiItem>();
				for (int i = 0; i < ja.length(); i++) {
					
					// motif_en items get the same "meihua" tag as the meihua list, so the tag
					// alone cannot tell the two lists apart.
					background.add(new NetSucaiItem().toNetSucaiItem(ja
							.getJSONObject(i), "meihua"));
				}
				this.motif_en = background;
			}
			// Returns this so that a parse can be chained onto a new Content().
			return this;
		}

	}

	/** app名. */
	public String AppName;

	/** 版本. */
	public String Version;

	/** 被分类的内容. */
	public Content Content;

	/**
	 * 组装json的字符串.
	 *
	 * @return the json object
	 * @throws JSONException the jSON exception
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("AppName", AppName);
		jo.put("Version", Version);
		// Content must be set before this call, because it is dereferenced here.
		jo.put("Content", Content.toJsonObject());

		return jo;
	}

	/**
	 * 把json字串，转化成该类型对象.
	 *
	 * @param str the json字串
	 * @return the 素材集合
	 * @throws JSONException the jSON exception
	 */
	public NetSucaiSet toNetSucaiSet(String str) throws JSONException {

		// A malformed string throws JSONException, and so does a missing AppName, Version or
		// Content, because getString and getJSONObject require their keys.
		JSONObject jo = new JSONObject(str);
		AppName = jo.getString("AppName");
		Version = jo.getString("Version");
		// Content is an inner class, so the new instance is bound to this set; it replaces any
		// earlier Content instead of merging with it.
		Content = new Content().toContent(jo.getJSONObject("Content"));

		return this;

	}

}
