/*
 * Sends a card payment with fee, card number, card password and card id, and reports the outcome
 * through the callback held by the base request. payByCard stores the inputs, builds a fresh
 * handler whose listeners react only to the id of the last request sent, and sends a type 2 packet
 * to the credit-pay URL. When the finish event arrives, handleResponse unbinds the handler,
 * decodes the reply and passes its id on as the result code with a null payload. Empty or invalid
 * replies give -3 instead.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class CardPayRequest extends BaseRequest {
	/**
	 * The code 0x00CF serves both as the key for looking up the URL in ResourceCache and as the
	 * command code written into the request packet.
	 */
	private final short requestCode = 0x00CF;
	private String fee;
	private String cardNo;
	private String cardPass;
	private String cardId;
	/**
	 * Holds the reply holder of each sent request by id; sendRequest adds the entry and
	 * cancelRequest removes it.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap();

	private int requestId;

	private RequestHandler callbackHub;

	private EncryptedJsonPacket response;

	private void setupCallbacks() {
		callbackHub = new RequestHandler();

		callbackHub.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int id, int totalSize) {
				if (id == requestId)
					handleResponse(id);
			}
		});
		callbackHub.setStartListener(new RequestHandler.OnStartListener() {
			@Override
			public void onStart(int id, int totalSize) {
				// A start event that reports a non-zero size is passed to the caller as -2, the
				// same code the error listener uses.
				if ((totalSize != 0) && (id == requestId))
					deliverResult(response, -2, null);
			}
		});
		callbackHub.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int id, int errorCode, Exception exception) {
				if (id != requestId)
					return;
				if (errorCode != 0)
					deliverResult(response, -2, null);
			}
		});
	}

	private void cancelRequest() {
		try {
			RequestManager.getInstance().bindHandler(requestId, null);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int requestId) {
		ResponseHolder responseHolder = (ResponseHolder) pendingRequests
				.get(Integer.valueOf(requestId));

		// The holder has to be read before cancelRequest removes it from the map, or the lookup
		// would return null.
		cancelRequest();
		byte[] data = responseHolder.getData();
		if ((data == null) || (data.length == 0)) {
			deliverResult(response, -3, null);
			return;
		}
		response = new EncryptedJsonPacket(data);
		if (!response.isValid()) {
			Logger.error(logTag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}

		int resultCode = response.getId();
		switch (resultCode) {
		case 0:
			Logger.debug(logTag, "success request data!", context);
			break;
		case 2:
			Logger.error(logTag, "this error code is " + resultCode, context);

			SessionState.paymentFlag = false;
			break;
		default:
			Logger.error(logTag, "this error code is " + resultCode, context);
		}

		deliverResult(response, resultCode, null);
	}

	private int sendRequest() {
		ResponseHolder responseHolder = new ResponseHolder();
		RequestManager requestManager = RequestManager.getInstance();
		requestId = requestManager.sendRequest(
				ResourceCache.getInstance().getString(requestCode,
						NetConfig.creditPayUrl), buildRequestBody(),
				responseHolder, null, callbackHub, context);

		pendingRequests.put(Integer.valueOf(requestId), responseHolder);
		return requestId;
	}

	private byte[] buildRequestBody() {
		RequestPacket requestPacket = new RequestPacket((byte) 2, requestCode,
				context);

		return requestPacket.pack(buildParams());
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);

		ParamMap params = new ParamMap();
		params.add("Fee", fee);

		params.add("CardNo", cardNo);

		params.add("CardPass", cardPass);

		params.add("CardId", cardId);

		return params;
	}

	public int payByCard(String fee, String cardNo, String cardPass,
			String cardId, Context context, NdCallbackListener callback) {
		this.fee = fee;
		this.cardNo = cardNo;
		this.cardPass = cardPass;
		this.cardId = cardId;
		this.context = context;
		this.callback = callback;

		setupCallbacks();
		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
