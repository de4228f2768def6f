/*
 * Sends command 34 with an empty parameter map to the NetConfig.payUrl address. On success it
 * turns the reply into a logged-in session plus the bound third-party account. requestData sets
 * the context and callback, initListeners installs handlers filtered by requestId, and sendRequest
 * stores a ResponseHolder under that id. When the finish listener fires, checkCallerStack decodes
 * the reply. For return code 0, parseLoginResult copies the user fields into SessionState, saves
 * them through AccountHistoryStore and AccountStore3, and delivers an NdThirdAccountTypeInfo. Code
 * 2 clears paymentFlag and deviceId. Other codes, empty or invalid replies (-3) and failed
 * transport (-2) deliver null data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

public class BindThirdAccountRequest extends
		BaseRequest<NdThirdAccountTypeInfo> {
	/**
	 * Command number used both in the packet and as the key for the URL lookup.
	 */
	private short commandId = 34;
	private RequestHandler callbacks;

	private HashMap<Integer, ResponseHolder> responseHolders = new HashMap<Integer, ResponseHolder>();
	private EncryptedJsonPacket packet;
	private int requestId;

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
	 * 解析登录结果
	 */
	private int parseLoginResult() {
		// If ResultCode is missing, n stays 0 and the reply counts as success. A value that cannot
		// be parsed, such as "ok", becomes 2001.
		String crs = packet.getJsonString("ResultCode");
		int n = 0;
		if (crs != null) {
			try {
				n = Integer.parseInt(crs);
			} catch (Exception e) {
				n = 2001;
			}
		}
		// Any nonzero n skips all session updates and is returned so checkCallerStack can deliver
		// it.
		if (n == 0) {
			SessionState.uin = packet.getJsonString("Uin");
			SessionState.userName = packet.getJsonString("UserName");
			SessionState.nickName = packet.getJsonString("NickName");
			SessionState.payUserName = packet.getJsonString("PayUserName");
			SessionState.lastUploadContactTime = packet
					.getJsonString("LastUploadContactTime");
			SessionState.autoLoginSign = packet.getJsonString("AutoLoginSign");

			String maxUserCount = packet.getJsonString("MaxUserCount");
			// An empty or blank MaxUserCount leaves the previous SessionState.maxUserCount in
			// place.
			if (maxUserCount != null && !maxUserCount.trim().equals("".trim())) {
				SessionState.maxUserCount = Integer.valueOf(maxUserCount);
			}
			SessionState.cachePath = packet.getJsonString("CheckSum");
			String hasBind91 = packet.getJsonString("HasBind91");
			// A missing HasBind91 is treated as "0", which gives false. Only "1", after trimming,
			// gives true.
			SessionState.hasBind91 = (hasBind91 == null ? "0" : hasBind91)
					.trim().equals("1");
			String hasPwd = packet.getJsonString("HasSetPassword");
			// A missing HasSetPassword defaults to true, the opposite of HasBind91's default.
			SessionState.hasSetPassword = hasPwd == null ? true : hasPwd
					.trim().equals("1");
			SessionState.paymentFlag = true;
			SessionState.accountChanged = false;
			// Both saves run after the SessionState fields above are set, because they read those
			// fields.
			AccountHistoryStore.save(context, SessionState.userName,
					SessionState.autoLoginSign);
			saveLoginState();
			String IsBindWithPlatform = packet.getJsonString("IsOwner");
			// isOwner becomes true only for an exact "1" and is never set back to false in this
			// instance.
			if (IsBindWithPlatform != null && IsBindWithPlatform.equals("1")) {
				isOwner = true;
			}
			String accountType = packet.getJsonString("AccountType");
			String accountName = packet.getJsonString("AccountName");
			// AccountType has to parse as an integer here. The third constructor argument, true,
			// marks the delivered account as validated.
			int accountTypeInt = Integer.parseInt(accountType);
			NdThirdAccountTypeInfo thirdAccountInfo = new NdThirdAccountTypeInfo(
					accountTypeInt, accountName, true);
			// Success is delivered here together with the account info. checkCallerStack therefore
			// delivers nothing more when 0 comes back.
			deliverResult(packet, n, thirdAccountInfo);
			n = 0;

		}
		return n;
	}

	/**
	 * 处理响应数据
	 */
	private void checkCallerStack(int reqId) {
		// The holder is read before removeRequest deletes its entry.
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
					// On success, parseLoginResult delivers the result itself. Only a nonzero
					// result is delivered here, with null data.
					int n = parseLoginResult();
					if (n != 0) {
						deliverResult(packet, n, null);
					}
					break;
				}
				case 2: {
					Log.d("BindDefault91AccountAct", "true");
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
	 * 保存登录信息
	 * */
	private void saveLoginState() {
		// Turns off auto-login and the saved password, stores the user name, sign and current
		// device id, then commits them together.
		AccountStore3.setAutoLogin(context, false);
		AccountStore3.setPasswordSaved(context, false);
		AccountStore3.setUserName(context, SessionState.userName);
		AccountStore3.setAutoLoginSign(context, SessionState.autoLoginSign);
		AccountStore3.setDeviceId(context, DeviceInfo.getDeviceId(context));
		AccountStore3.commit(context);
	}

	public BindThirdAccountRequest() {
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
	 * Set from the IsOwner field in parseLoginResult.
	 */
	private boolean isOwner = false;

	/**
	 * 构造请求体
	 * */
	private byte[] buildRequestBody() {
		// Builds the packet with type byte 0 and commandId.
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		byte[] data = packet.pack(buildParams());
		return data;
	}

	/**
	 * 构造请求参数
	 * */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		// No parameters are added, so the map is packed empty.
		HashMap<String, String> params = new HashMap<String, String>();
		return params;
	}

	/**
	 * 发送请求
	 * */
	public int requestData(Context context,
			NdCallbackListener<NdThirdAccountTypeInfo> callback) {
		// The context is stored before initListeners and sendRequest, which both use it.
		this.context = context;
		this.callback = callback;
		initListeners();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
