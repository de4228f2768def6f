/*
 * Requests promotion text from the server with command 602, sending the app id, and hands the text
 * to the caller's listener as a String. The lifecycle matches the other request classes here:
 * listeners filtered by requestId, a response holder kept in pendingRequests until finish, and the
 * finished response decoded as an EncryptedJsonPacket and dispatched on its id. Id 0 delivers the
 * Promotion value; empty or invalid data gives -3, start or error events with a nonzero index give
 * -2, and any other id is passed through with null data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PromotionRequest extends BaseRequest {
	private int appId;
	
	private RequestHandler connector;
	
	private EncryptedJsonPacket response;
	
	/**
	 * Only events carrying this id, set by the latest send, are acted on.
	 */
	private int requestId;
	
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
	
	private final short commandId = 602;
	
	
	public int requestPromotion(int appId, Context context, NdCallbackListener<String> callbackListener) {
		this.context = context;
		this.callback = callbackListener;
		this.appId = appId;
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
				// A start event with a nonzero index for this request is reported as failure -2.
				if (index != 0 && identifier_ == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});

		connector.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int identifier_, int index, Exception ex) {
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
		// The holder must be read before cancelRequest drops it from the map.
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
		case 0:
			Logger.info(logTag, "success request data!", this.context);
			handlePromotion(errorCode);
			break;
		case 2:
			Logger.error(logTag, "this error code is " + errorCode, this.context);
			// Code 2 also clears SessionState.paymentFlag before reporting.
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
	
	private void handlePromotion(int errorCode) {
		String promotionString = response.getJsonString("Promotion");
		// A missing Promotion value is delivered as an empty string, never null.
		promotionString = promotionString == null ? "" : promotionString;
		deliverResult(response, errorCode, promotionString);
	}
	
	private byte[] buildRequestBody() {
		return new RequestPacket((byte) 0, (short) 602, context)
				.pack(buildParams());
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", this.context);
		HashMap<String, String>  params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		return params;
	}
}
