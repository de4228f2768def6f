/*
 * Logs in with a third-party account. It sends command 37 with the account type and name to the
 * NetConfig.payUrl address and reports only a status code. requestData stores the account fields,
 * context and callback, and installs listeners that react only to the current requestId.
 * sendRequest keeps the ResponseHolder under that id. checkCallerStack decodes the reply and
 * delivers the packet's id with null data. Code 2 also clears paymentFlag, empty or invalid
 * replies give -3, and a nonzero start or error status gives -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ThirdAccountLoginRequest extends BaseRequest<Object> {
	private short commandId = 37;
	private RequestHandler callbacks;

	private HashMap<Integer, ResponseHolder> responseHolders = new HashMap<Integer, ResponseHolder>();
	private EncryptedJsonPacket packet;
	private int requestId;
	private String accountType;
	private String accountName;
	/**
	 * Sent as AccountPass only when it is non-null.
	 */
	private String accountPassword;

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

	public ThirdAccountLoginRequest() {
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
				// Runs for every valid packet after the switch, so codes 0, 2 and all others
				// deliver the server's id with null data.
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
		// A null map passed as the extra sendRequest argument.
		HashMap<String, Object> h = null;
		ResponseHolder holder = new ResponseHolder();
		requestId = RequestManager.getInstance()
				.sendRequest(
						ResourceCache.getInstance().getString(commandId,
								NetConfig.payUrl), buildRequestBody(), holder,
						h, callbacks, context);
		responseHolders.put(Integer.valueOf(requestId), holder);
		return requestId;
	}

	/**
	 * 构建请求字节体
	 * */
	private byte[] buildRequestBody() {
		// Builds the packet with type byte 2 and commandId, then packs the parameter map.
		RequestPacket packet = new RequestPacket((byte) 2, commandId, context);
		byte[] data = packet.pack(buildParams());
		return data;
	}

	/**
	 * 构造请求参数
	 * */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AccountType", accountType);
		params.put("AccountName", accountName);
		// AccountPass is added only when a password is set. On the requestData path it is always
		// left out.
		if (accountPassword != null) {
			params.put("AccountPass", accountPassword);
		}
		return params;
	}

	/**
	 * 请求数据
	 * */
	public int requestData(String accountType, String accountName,
			Context context, NdCallbackListener<Object> callback) {
		this.accountType = accountType;
		this.accountName = accountName;
		// Cleared on each call, so a password from an earlier use of this instance is never sent.
		this.accountPassword = null;
		this.context = context;
		this.callback = callback;
		initListeners();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}

}
