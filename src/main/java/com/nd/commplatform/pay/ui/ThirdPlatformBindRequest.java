/*
 * Sends a third-party binding request under command 43 and reports only a result code to the
 * callback, never a payload object. request stores the platform type, OAuth parameters and version
 * "2", builds a new RequestHandler, and sends. The finish listener then hands the current id to
 * checkCallerStack, which unbinds it, decodes the EncryptedJsonPacket and delivers the code. The
 * start and error listeners deliver -2 for a nonzero status.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

/**
 * 第三方绑定
 * 
 */

public class ThirdPlatformBindRequest extends BaseRequest<Object> {
	private EncryptedJsonPacket response;

	private int requestId;

	private RequestHandler responseHandler;

	private String platformId;
	private String oauthParams;
	private String oauthVersion;

	/**
	 * Chooses the URL from ResourceCache and is also the command placed in the packet header.
	 */
	private short command = 43;

	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();

	private void registerCallbacks() {
		responseHandler = new RequestHandler();
		responseHandler.setFinishListener(new RequestHandler.OnFinishListener() {

			@Override
			public void onFinish(int iReqid, int status) {
				if (iReqid == requestId) {
					checkCallerStack(iReqid);
				}
			}
		});
		responseHandler.setStartListener(new RequestHandler.OnStartListener() {

			@Override
			public void onStart(int iReqid, int status) {
				// Status 0 is ignored. Any other status on the current id reports -2, with
				// response still null if no reply has been parsed.
				if (status == 0) {
					return;
				}

				if (iReqid == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		responseHandler.setErrorListener(new RequestHandler.OnErrorListener() {

			@Override
			public void onError(int iReqid, int status, Exception ex) {
				if (iReqid == requestId) {
					if (status == 0) {
						return;
					}

					deliverResult(response, -2, null);
				}
			}
		});
	}

	private void removeRequest() {
		try {
			RequestManager.getInstance()
					.bindHandler(requestId, null);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkCallerStack(int iReqid) {
		ResponseHolder findObj = pendingRequests.get(iReqid);

		// Unbinding happens first, so the empty and invalid payload exits below still leave no
		// pending entry.
		removeRequest();

		byte[] byteArray = findObj.getData();

		// A null or zero-length payload is reported as -3, and so is a packet that fails isValid.
		if (byteArray == null || byteArray.length == 0) {
			deliverResult(response, -3, null);
			return;
		}

		response = new EncryptedJsonPacket(byteArray);

		if (!response.isValid()) {
			Logger.error(logTag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}

		// Code 2 also clears paymentFlag and deviceId. Every valid reply, success or not, reaches
		// the one deliverResult at the end with a null payload.
		int result = response.getId();

		switch (result) {
		case 0:
			Logger.debug(logTag, "success request data!", context);

			break;

		case 2:
			Logger.error(logTag, "this error code is " + result, context);
			SessionState.paymentFlag = false;
			SessionState.deviceId = null;
			break;

		default:
			Logger.error(logTag, "this error code is " + result, context);
			break;
		}
		deliverResult(response, result, null);

	}

	private int sendRequest() {
		ResponseHolder holder = new ResponseHolder();
		requestId = RequestManager.getInstance().sendRequest(
				ResourceCache.getInstance()
						.getString(command, NetConfig.payUrl),
				buildRequestBody(), holder, null, responseHandler, context);
		pendingRequests.put(requestId, holder);
		// Returns the same id that the listeners later compare against requestId.
		return requestId;
	}

	private byte[] buildRequestBody() {
		RequestPacket request = new RequestPacket((byte) 0,
				command, context);
		byte[] data = request.pack(buildParams());

		return data;
	}

	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("ThirdPlatformType", platformId);
		map.put("OAuthParams", oauthParams);
		// request always assigns "2", so this branch only skips the key if the field is changed
		// elsewhere.
		if (oauthVersion != null)
			map.put("OAuthVersion", oauthVersion);

		return map;
	}

	/**
	 * Calling again replaces the handler and requestId, so events from an earlier send no longer
	 * match and are dropped.
	 */
	public int request(String ptId, String pptId, Context context,
			NdCallbackListener<Object> callback) {
		this.platformId = ptId;
		this.oauthParams = pptId;
		this.oauthVersion = "2";
		this.context = context;
		this.callback = callback;

		registerCallbacks();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
