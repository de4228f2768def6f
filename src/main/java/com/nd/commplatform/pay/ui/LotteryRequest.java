/*
 * Sends a lottery request with no parameters and reports the prize to the listener as a NameValue.
 * requestLottery stores the context and listener, makes a new RequestHandler and calls
 * sendRequest. sendRequest registers the reply holder in pendingRequests under the returned id.
 * When that id finishes, checkCallerStack parses the reply. On packet id 0, handleLotteryResult
 * builds the result; other ids are delivered as error codes with no payload. A start callback with
 * a nonzero size, or a nonzero error, for the same id delivers -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class LotteryRequest extends BaseRequest {

	private final short command = 0x3f;//63
	
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private RequestHandler callbacks;
	/**
	 * Written by sendRequest. Every listener check compares against it, so only the latest
	 * request's callbacks are acted on.
	 */
	private int requestId;
	private EncryptedJsonPacket response;
	
	/**
	 * 注册回调函数
	 */
	private void registerCallbacks() {
		callbacks = new RequestHandler();
		callbacks.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int reqId, int success) {
				if (reqId == requestId) {
					checkCallerStack(reqId);
				}
			}
		});
		
		callbacks.setStartListener(new RequestHandler.OnStartListener() {		
			@Override
			public void onStart(int reqId, int totalSize) {
				if (totalSize != 0) {
					if (reqId == requestId) {
						// 以-2作为错误代码
						deliverResult(response, -2, null);
					}
				}
			}
		});
		
		callbacks.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int reqId, int errorCode, Exception e) {
				if (reqId == requestId && errorCode != 0) {
					// 以-2作为错误代码
					deliverResult(response, -2, null);
				}
			}
		});
	}
	/**
	 * Delivers ResultCode rather than the packet id. A reply with id 0 and ResultCode "3" reaches
	 * the listener as code 3, with Prize as the key and Result as the value. A missing or blank
	 * ResultCode becomes 0. Prize and Result pass through unchanged, null included.
	 */
	private void handleLotteryResult() {
		int id = 0;
		
		NameValue ret = new NameValue();
		String idStr = response.getJsonString("ResultCode");
		if (idStr == null || idStr.trim().equals("".trim())) {
			idStr = "0";
		}
		String resultStr = response.getJsonString("Result");
		ret.setKey(response.getJsonString("Prize"));
		ret.setValue(resultStr);
		// Parsing happens after both strings are read. A non-numeric ResultCode throws
		// NumberFormatException, and nothing is delivered.
		id = Integer.parseInt(idStr);
		deliverResult(response, id, ret);
	}
	
	/**
	 * 检查请求被接收
	 * @param reqId
	 */
    private void checkCallerStack(int reqId) {
		ResponseHolder holder = pendingRequests.get(reqId);
		// The holder is fetched before unbinding because cancelPending removes its map entry by
		// the requestId field.
		cancelPending();
		if (holder.getData() == null || holder.getData().length == 0) {
			// 以-3作为错误代码
			deliverResult(response, -3, null);
			return;
		}
		
		response = new EncryptedJsonPacket(holder.getData());
		if (!response.isValid()) {
			// 返回的数据格式不对
			Logger.error(logTag, "Invalid data!", context);
			
			// 以-3作为错误代码
			deliverResult(response, -3, null);
			return;
		}
		int errorCode = response.getId();
		switch (errorCode) {
			// 服务器返回的错误代码为0时，为正确的处理被执行
			case 0:
				// 成功请求数据，可以取出服务器返回的数据内容，一对一存入返回的回参structure
				Logger.debug(logTag, "success request data!", context);
				handleLotteryResult();
				break;
			
			case 2:
				Logger.error(logTag, "this error code is " + errorCode, context);
				SessionState.paymentFlag = false;
				// 清除 deviceId。
				SessionState.deviceId = null;
				// 服务器返回的错误代码
				deliverResult(response, errorCode, null);
				break;
				
			default:
				Logger.error(logTag, "this error code is " + errorCode, context);

				// 服务器返回的错误代码
				deliverResult(response, errorCode, null);
				break;
		}
	}
	
	private void cancelPending() {
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int sendRequest() {
		ResponseHolder holder = new ResponseHolder();
		
		RequestManager requestMgr = RequestManager.getInstance();
		
		ResourceCache.getInstance();
		String url = ResourceCache.getString(command, NetConfig.payUrl);
		byte[] pdata = buildPayload();
		
		requestId = requestMgr.sendRequest(url, pdata, holder, null, callbacks, context);
		
		// 将请求加入到 pending queue里面
		pendingRequests.put(requestId, holder);
		
		return requestId;
	}
	
	private byte[] buildPayload() {
		RequestPacket pkt = new RequestPacket((byte) 0, command, context);
		return pkt.pack();
	}
	
	public LotteryRequest() {
		super();
	}
	
    public int requestLottery(Context context, NdCallbackListener<NameValue> listener) {
		this.context = context;
		this.callback = listener;
		registerCallbacks();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
    }

}
