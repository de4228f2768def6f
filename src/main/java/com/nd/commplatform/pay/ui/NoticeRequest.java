/*
 * NoticeRequest asks the pay server for a list of account names and hands it to the caller's
 * callback. requestNotices stores the context and callback, builds the three listeners, then sends
 * the packed command and keeps its response holder under the returned request id. Each listener
 * ignores any id other than the latest requestId. The finish path reads the holder, drops the
 * request, parses the reply into packet and reports the list or an error code. Start and error
 * failures report -2, and an empty or invalid reply reports -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Command 24 against NetConfig.payUrl: the names of the accounts that signed in on this device
 * (reply field AccountList, an array of strings), for the login screen's account list.
 */
public class NoticeRequest extends BaseRequest<ArrayList<String>> {
	/**
	 * The same command number picks the server URL from ResourceCache and goes into the request
	 * packet.
	 */
	private final short commandId = 24;
	private RequestHandler callbacks;

	private EncryptedJsonPacket packet;
	private int requestId;

	/**
	 * An entry is added by sendRequest and removed by removeRequest once the reply has been read.
	 */
	private HashMap<Integer, ResponseHolder> responseHolders = new HashMap<Integer, ResponseHolder>();
	public NoticeRequest() {
	}

	/**
	 * 初始化监听器
	 * */
	private void initListeners() {
		callbacks = new RequestHandler();
		callbacks.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int reqId, int statusCode) {
				// requestId is overwritten on each send, so only the latest request reaches the
				// response handling.
				if (reqId == requestId) {
					checkCallerStack(reqId);
				}
			}
		});

		callbacks.setStartListener(new RequestHandler.OnStartListener() {
			@Override
			public void onStart(int reqId, int statusCode) {
				// A nonzero start status means the send failed, so the caller gets -2 and no list.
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
		// The holder is taken before removeRequest deletes its map entry.
		ResponseHolder respHolder = responseHolders.get(reqId);
		removeRequest();

		if (respHolder.getData() == null || respHolder.getData().length == 0) {
			deliverResult(packet, -3, null);
		} else {
			// The field is replaced so that every later deliverResult for this reply carries the
			// parsed packet.
			packet = new EncryptedJsonPacket(respHolder.getData());
			if (packet.isValid()) {
				int retCode = packet.getId();
				switch (retCode) {
				case 0: {
					Logger.debug(logTag, "success request data!", context);
					parseAccountList(retCode);
					break;
				}
				case 2: {
					Logger.warn(logTag, "this error code is " + retCode,
							context);
					// Code 2 also clears the shared paymentFlag before it is reported.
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
		// The finish listener looks this holder up by the same id.
		responseHolders.put(Integer.valueOf(requestId), holder);
		return requestId;
	}

	/**
	 * 解析账户列表
	 * */
	private void parseAccountList(int retCode) {
		ArrayList<String> names = new ArrayList<String>();
		JSONArray accountList = packet.getJsonArray("AccountList");
		// A reply without AccountList still succeeds, with an empty list.
		if (accountList != null) {
			for (int i = 0; i < accountList.length(); i++) {
				names.add(accountList.optString(i));
			}
		}
		deliverResult(packet, retCode, names);
	}

	/**
	 * 构造请求体
	 * */
	private byte[] buildRequestBody() {
		RequestPacket packet = new RequestPacket((byte) 0, commandId, context);
		// Packed with no parameter map, because this command sends no parameters.
		byte[] data = packet.pack();
		return data;
	}

	/**
	 * 发送请求
	 * */
	public int requestNotices(Context context,
			NdCallbackListener<ArrayList<String>> callback) {
		this.context = context;
		this.callback = callback;
		// The listeners must exist before sendRequest, which passes callbacks to the request
		// manager.
		initListeners();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}

}
