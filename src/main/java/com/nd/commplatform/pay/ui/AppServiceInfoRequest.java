/*
 * Sends command 462 to the address ResourceCache holds under NetConfig.mpUrl and reports the
 * server's return code to the caller's listener. requestData stores its arguments and callback,
 * builds new listeners, then calls sendRequest. sendRequest packs a parameter map made from those
 * fields and device details, and stores the ResponseHolder under the returned request id. When the
 * finish listener fires for that id, checkCallerStack takes the holder, unbinds it, decodes the
 * reply and delivers the packet's id, or -3 for an empty or invalid reply. A nonzero start or
 * error status delivers -2. Every delivery here passes null as the data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class AppServiceInfoRequest extends
		BaseRequest<com.nd.commplatform.entry.NdAppServProInfo> {
	/**
	 * Command number used both in the request packet and as the key for the URL lookup in
	 * sendRequest.
	 */
	private final short commandId = 462;
	private RequestHandler callbacks;

	/**
	 * Maps a request id to the holder that receives that request's raw reply. An entry exists from
	 * sendRequest until checkCallerStack removes it.
	 */
	private HashMap<Integer, ResponseHolder> responseHolders = new HashMap<Integer, ResponseHolder>();
	private EncryptedJsonPacket packet;
	/**
	 * Id of the most recent send. All three listeners ignore callbacks for any other id, so only
	 * the latest request from this instance is handled.
	 */
	private int requestId;
	private int type;
	private String content;
	private String phoneNum;

	/**
	 * 初始化监听器
	 * */
	private void initListeners() {
		// A new handler is made on each requestData call, and its listeners compare against this
		// instance's current requestId.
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
				// Only a nonzero start status counts as a failure. A zero status lets the request
				// go on to onFinish.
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
			// The callbacks are unbound from the request id before the holder entry is
			// removed, and any exception here is only printed so the response is still handled.
			RequestManager.getInstance().bindHandler(requestId, null);
			responseHolders.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AppServiceInfoRequest() {
	}

	/**
	 * 处理响应数据
	 * */
	private void checkCallerStack(int reqId) {
		// The holder is read before removeRequest because that call deletes its map entry.
		ResponseHolder respHolder = responseHolders.get(reqId);
		removeRequest();
		// A missing or zero-length body is delivered as -3, the same code as a packet that fails
		// isValid.
		if (respHolder.getData() == null || respHolder.getData().length == 0) {
			deliverResult(packet, -3, null);
		} else {
			packet = new EncryptedJsonPacket(respHolder.getData());
			if (packet.isValid()) {
				// The packet id is the server's return code. Code 0 is logged as success, 2 also
				// clears paymentFlag, and any other code is only logged. All of them are then
				// delivered unchanged.
				int retCode = packet.getId();
				switch (retCode) {
				case 0: {
					Logger.debug(logTag, "success request data!", context);
					break;
				}
				case 2: {
					Logger.warn(logTag, "this error code is " + retCode,
							context);
					SessionState.paymentFlag = false;
					break;
				}
				default: {
					Logger.warn(logTag, "this error code is " + retCode,
							context);
				}
				}
				deliverResult(packet, retCode, null);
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
		// The URL is looked up by commandId with NetConfig.mpUrl as the second argument. The
		// holder receives the raw body that checkCallerStack reads later.
		requestId = RequestManager.getInstance().sendRequest(
				ResourceCache.getInstance()
						.getString(commandId, NetConfig.mpUrl),
				buildRequestBody(), holder, null, callbacks, context);
		// Stored under the id that sendRequest returned; checkCallerStack looks the holder up by
		// this same id.
		responseHolders.put(Integer.valueOf(requestId), holder);
		return requestId;
	}

	/**
	 * 构造请求体
	 * */
	private byte[] buildRequestBody() {
		// Builds the packet with type byte 1 and commandId, then packs the parameter map into
		// bytes.
		RequestPacket packet = new RequestPacket((byte) 1, commandId, context);
		byte[] data = packet.pack(buildParams());
		return data;
	}

	/**
	 * 构造请求参数
	 * */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.putParam("Type", String.valueOf(type));
		params.putParam("Content", content);
		params.putParam("Platform", "8");
		params.putParam("PhoneType", DeviceInfo.getPhoneType());
		params.putParam("PlatformVersion",
				String.valueOf(DeviceInfo.getPlatformVersion()));
		params.putParam("OsVersion", DeviceInfo.getOsVersion());
		params.putParam("AppIdentifier", context.getPackageName());
		// If the package lookup fails, versionCode stays 0, so AppVersion is sent as "0" and the
		// request still goes out.
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.putParam("AppVersion",String.valueOf(versionCode));
		params.putParam("PhoneNum", phoneNum);
		return params;
	}

	/**
	 * 请求数据
	 * */
	public int requestData(int type, String content, String phoneNum,
			Context context,
			NdCallbackListener<com.nd.commplatform.entry.NdAppServProInfo> callback) {
		// Arguments are kept in fields because buildParams reads them later, during sendRequest.
		this.type = type;
		this.content = content;
		this.phoneNum = phoneNum;
		this.context = context;
		this.callback = callback;
		initListeners();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}

}
