/*
 * Fetches the login configuration for one third-party platform with command 32 and delivers it as
 * NdThirdPlatformConfig. requestData stores the platform type, context and callback, and installs
 * listeners filtered by requestId. sendRequest packs ThirdplatformType with OAuthVersion "2" and
 * sends it to the NetConfig.payUrl address. When the finish listener fires, checkCallerStack
 * decodes the reply. Code 0 goes to parseConfig, which reads three URLs from the JSON and delivers
 * them, and code 2 also clears paymentFlag and deviceId. Other codes, empty or invalid replies
 * (-3) and failed transport (-2) deliver null data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdPlatformConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPlatformConfigRequest extends
		BaseRequest<NdThirdPlatformConfig> {
	/**
	 * Command number used both in the packet and as the key for the URL lookup.
	 */
	private short commandId = 32;
	private RequestHandler callbacks;
	
	private HashMap<Integer, ResponseHolder> responseHolders = new HashMap<Integer, ResponseHolder>();
	private EncryptedJsonPacket packet;
	private int requestId;
	private String platformType;

	public ThirdPlatformConfigRequest() {
	}

	/**
	 * 监听初始化
	 */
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
	 */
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

					// parseConfig delivers the result itself, so this branch makes no
					// deliverResult call of its own.
					parseConfig();
					break;
				}
				case 2: {
					Logger.warn(logTag, "this error code is " + retCode,
							context);
					SessionState.paymentFlag = false;
					// Code 2 also clears SessionState.deviceId, not just paymentFlag.
					SessionState.deviceId = null;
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
	 * 构造请求体
	 * */
	private byte[] buildRequestBody() {
		// Builds the packet with type byte 0 and commandId, then packs the parameter map.
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		byte[] data = packet.pack(buildParams());
		return data;
	}

	/**
	 * 构造请求参数
	 * */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> params = new ParamMap<String, String>();
		// platformType comes from requestData, which stores it before sendRequest builds this map.
		params.putParam("ThirdplatformType", platformType);
		params.putParam("OAuthVersion", "2");
		return params;
	}

	/**
	 * Called only from the success branch, so it delivers code 0 and returns 0.
	 */
	private int parseConfig() {
		// Reads the whole reply body as one JSONObject, from which the three URLs are taken with
		// defaults.
		JSONObject jb = packet.parseJson();
		// The key is "loginUrl" in lower camel case, while the other keys start with a capital
		// letter. Missing page URLs default to an empty string, a missing callback URL to the
		// built-in one that the login pages watch for.
		String loginUrl = jb.optString("loginUrl", "");
		String backupUrl = jb.optString("BackupUrl", "");
		String callBackUrl = jb.optString("CallBackUrl", "http://callback.example");
		// Code 0 is passed directly, because this method runs only from the success branch.
		deliverResult(packet, 0, new NdThirdPlatformConfig(loginUrl, backupUrl,
				callBackUrl));
		return 0;
	}

	/**
	 * 发送请求
	 * */
	public int requestData(String platformType, Context context,
			NdCallbackListener<NdThirdPlatformConfig> callback) {
		// The platform type is stored before sendRequest because buildParams reads it from this
		// field.
		this.platformType = platformType;
		this.context = context;
		this.callback = callback;
		initListeners();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}

}
