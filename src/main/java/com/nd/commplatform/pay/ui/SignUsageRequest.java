/*
 * Sends a use sign to the server with command 609 and reports only the outcome code to the
 * caller's listener; every delivery, success included, passes null data even though the listener
 * is typed for NdProductOwnershipInfo. The flow matches the other request classes: a fresh
 * RequestHandler whose listeners act only on the current requestId, a response holder parked in
 * pendingRequests, and on finish a decoded EncryptedJsonPacket whose id becomes the result code.
 * Empty or invalid data gives -3, and start or error events with a nonzero index give -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdProductOwnershipInfo;

import java.util.HashMap;

public class SignUsageRequest extends BaseRequest {
	
	/**
	 * Set per call and sent as the UseSign parameter.
	 */
	private String useSign;
	
	private RequestHandler connector;
	
	private EncryptedJsonPacket response;
	
	/**
	 * Overwritten by each send; events with older ids are ignored.
	 */
	private int requestId;
	
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private final short commandId = 609;
	
	
	public int requestUseSign(String useSign, Context context, NdCallbackListener<NdProductOwnershipInfo> callbackListener) {
		this.context = context;
		this.useSign = useSign;
		this.callback = callbackListener;
		registerListeners();
		
		Logger.info(logTag, "begin request data!", this.context);
		return sendRequest();
	}
	
	private void registerListeners() {
		connector = new RequestHandler();

		connector.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int identifier_, int index) {
				if (identifier_ == requestId) {
					checkCallerStack(identifier_);
				}
			}
		});

		connector.setStartListener(new RequestHandler.OnStartListener() {
			@Override
			public void onStart(int identifier_, int index) {
				if (index != 0 && identifier_ == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});

		connector.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int identifier_, int index, Exception ex) {
				// An error event with a nonzero index is reported as -2, with response still null
				// if nothing has been decoded yet.
				if (identifier_ == requestId && index != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}
	
	private void cancelRequest() {
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkCallerStack(int requestId) {
		// Read before cancelRequest removes the entry.
		final ResponseHolder responseHolder = pendingRequests.get(requestId);
		cancelRequest();
		
		if (responseHolder.getData() == null || responseHolder.getData().length == 0) {
			deliverResult(this.response, -3, null);
			return;
		}
		
		this.response = new EncryptedJsonPacket(responseHolder.getData());
		if (!response.isValid()) {
			Logger.error(logTag, "Invalid data!", this.context);
			deliverResult(this.response, -3, null);
			return;
		}
		int errorCode = this.response.getId();
		switch (errorCode) {
			// Success logs and delivers code 0 to the caller's listener.
			case 0:
				Logger.info(logTag, "success request data!", this.context);
				deliverResult(this.response, errorCode, null);
				break;
			case 2:
				Logger.error(logTag, "this error code is " + errorCode, this.context);
				// Code 2 additionally clears SessionState.paymentFlag.
				SessionState.paymentFlag = false;
				deliverResult(this.response, errorCode, null);
				break;
			default:
				Logger.error(logTag, "this error code is " + errorCode, this.context);
				deliverResult(this.response, errorCode, null);
				break;
		}
	}
	
	private int sendRequest() {
		ResponseHolder responseHolder = new ResponseHolder();
		requestId = RequestManager.getInstance()
				.sendRequest(
						ResourceCache.getInstance().getString(commandId,
								NetConfig.gpUrl), buildRequestBody(),
						responseHolder, null, connector, context);
		pendingRequests.put(requestId, responseHolder);
		return requestId;
	}
	
	private byte[] buildRequestBody() {
		// The same commandId is used for the ResourceCache lookup in sendRequest and for the
		// packet built here.
		return new RequestPacket((byte) 0, commandId,
				context).pack(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", this.context);
		HashMap<String, String>  params = new HashMap<String, String>();
		params.put("UseSign", useSign);
		return params;
	}
}
