/*
 * Fetches the list of supported third-party platforms with command 39 and delivers it as a List of
 * NdThirdPartyPlatform. requestData stores the context and callback and installs listeners
 * filtered by requestId. sendRequest posts an empty parameter map to the NetConfig.payUrl address
 * and keeps the ResponseHolder under the returned id. On finish, checkCallerStack decodes the
 * reply. Code 0 goes to parsePlatformList, which also sets SessionState.hasAttention, and code 2
 * clears paymentFlag. Other codes, empty or invalid replies (-3) and failed transport (-2) deliver
 * null.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdPartyPlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformListRequest extends
		BaseRequest<List<NdThirdPartyPlatform>> {
	/**
	 * Command number used both in the packet and as the key for the URL lookup.
	 */
	private short commandId = 39;
	private RequestHandler callbacks;

	private HashMap<Integer, ResponseHolder> responseHolders = new HashMap<Integer, ResponseHolder>();
	private EncryptedJsonPacket packet;
	private int requestId;

	public ThirdPlatformListRequest() {
	}

	/**
	 * 初始化监听器
	 * */
	private void initListeners() {
		callbacks = new RequestHandler();
		callbacks.setFinishListener(new RequestHandler.OnFinishListener() {

			@Override
			public void onFinish(int reqId, int statusCode) {
				if (reqId == requestId) {
					checkCallerStack(reqId);
				}

			}
		});

		callbacks.setStartListener(new RequestHandler.OnStartListener() {

			@Override
			public void onStart(int reqId, int statusCode) {
				if (statusCode != 0 && reqId == requestId) {
					deliverResult(packet, -2, null);
				}

			}
		});

		callbacks.setErrorListener(new RequestHandler.OnErrorListener() {

			@Override
			public void onError(int reqId, int statusCode, Exception e) {
				if (reqId == requestId && statusCode != 0) {
					deliverResult(packet, -2, null);
				}

			}
		});
	}

	/**
	 * 移除请求
	 * */
	private void removeRequest() {
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			responseHolders.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理响应数据
	 * */
	private void checkCallerStack(int reqId) {
		// The holder is read before removeRequest deletes its map entry.
		ResponseHolder respHolder = responseHolders.get(reqId);
		removeRequest();
		if (respHolder.getData() == null || respHolder.getData().length == 0) {
			deliverResult(packet, -3, null);
		} else {
			packet = new EncryptedJsonPacket(respHolder.getData());
			if (packet.isValid()) {
				int retCode = packet.getId();
				switch (retCode) {
				case 0: {
					Logger.debug(logTag, "success request data!", context);

					// parsePlatformList delivers the result itself, so this branch makes no
					// deliverResult call of its own.
					parsePlatformList(retCode);

					break;
				}
				case 2: {
					Logger.warn(logTag, "this error code is " + retCode,
							context);
					SessionState.paymentFlag = false;
					deliverResult(packet, retCode, null);
					break;
				}
				default: {
					Logger.warn(logTag, "this error code is " + retCode,
							context);
					deliverResult(packet, retCode, null);
				}

				}
			} else {
				Logger.warn(logTag, "Invalid data!", context);
				deliverResult(packet, -3, null);
			}
		}
	}

	/**
	 * 发送请求
	 * */
	private int sendRequest() {
		ResponseHolder holder = new ResponseHolder();
		requestId = RequestManager.getInstance()
				.sendRequest(
						ResourceCache.getInstance().getString(commandId,
								NetConfig.payUrl), buildRequestBody(), holder,
						null, callbacks, context);
		responseHolders.put(Integer.valueOf(requestId), holder);
		return requestId;
	}

	/**
	 * 解析平台列表
	 * */
	private void parsePlatformList(int retCode) {
		JSONArray array = packet.getJsonArray("ThirdPlatformList");
		// Created up front, so an empty list rather than null is delivered when ThirdPlatformList
		// is missing.
		Vector<NdThirdPartyPlatform> list = new Vector<NdThirdPartyPlatform>();
		// One try covers the whole loop, so a JSONException on any entry stops parsing and keeps
		// the entries already added. For example, if the second of four entries lacks
		// PlatformName, only the first is delivered.
		if (array != null)
			try {
				int n = array.length();

				for (int i = 0; i < n; i++) {
					JSONObject o = array.getJSONObject(i);
					String platformType = o.getString("PlatformType");
					String platformName = o.getString("PlatformName");
					String CheckSum = o.getString("CheckSum");
					// ClientLogin defaults to 1 when absent, while PlatformType, PlatformName and
					// CheckSum must be present.
					int clientLogin = o.optInt("ClientLogin", 1);
					NdThirdPartyPlatform platform = new NdThirdPartyPlatform(
							platformType, platformName, CheckSum, clientLogin);
					list.add(platform);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		String hasAttentionStr = packet.getJsonString("HasAttention");
		// A missing or blank HasAttention is parsed as "0", which gives false. Any nonzero
		// integer, such as "2", gives true.
		int hasAttention = Integer.parseInt(hasAttentionStr == null
				|| hasAttentionStr.trim().equals("".trim()) ? "0"
				: hasAttentionStr);
		SessionState.hasAttention = (hasAttention != 0);
		// retCode is always 0 here, because only the success branch calls this method.
		deliverResult(packet, retCode, list);
	}

	/**
	 * 构造请求体
	 * */
	private byte[] buildRequestBody() {
		// Builds the packet with type byte 0 and commandId, then packs the parameter map.
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		byte[] data = packet.pack(buildParams());
		return data;
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		// No parameters are added, so the map is packed empty.
		HashMap<String, String> params = new HashMap<String, String>();

		return params;
	}

	/**
	 * Stores the context and callback, then builds new listeners before sending. The returned
	 * value is the request id that the listeners filter on.
	 */
	public int requestData(Context context,
			NdCallbackListener<List<NdThirdPartyPlatform>> callback) {
		this.context = context;
		this.callback = callback;
		initListeners();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}

}
