/*
 * Sends a password change to the payment server and reports the result through the inherited
 * deliverResult. changePassword stores its arguments, installs listeners on a new RequestHandler,
 * and calls sendRequest. sendRequest hands the packed parameters to the shared RequestManager and
 * keeps the ResponseHolder under the returned id. When the finish event for that id arrives,
 * checkCallerStack unbinds the handler, decodes the stored bytes and passes the server code to the
 * caller. Only on code 0 does it also drop the current user from account history and clear the
 * stored auto-login settings.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ChangePasswordRequest extends BaseRequest {

	@SuppressWarnings("unchecked")
	private String oldPassword;

	@SuppressWarnings("unchecked")
	private String newPassword;

	/**
	 * Id returned by RequestManager.sendRequest; every listener compares the event's what against
	 * it, so events for other requests are ignored.
	 */
	private int requestId;

	/**
	 * Holds the ResponseHolder given to the manager for each id, so checkCallerStack can read the
	 * bytes the manager left in it.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap();

	/**
	 * Null until a non-empty reply is decoded, so start and error events before that hand null to
	 * deliverResult.
	 */
	private EncryptedJsonPacket response;

	private RequestHandler requestManager;

	/**
	 * Builds a fresh handler on each call, so a second changePassword on the same object replaces
	 * the earlier listeners.
	 */
	private void registerListeners() {
		this.requestManager = new RequestHandler();

		this.requestManager
				.setFinishListener(new RequestHandler.OnFinishListener() {
					@Override
					public void onFinish(int what, int arg1) {
						if (what == ChangePasswordRequest.this.requestId)
							checkCallerStack(what);
					}
				});
		this.requestManager
				.setStartListener(new RequestHandler.OnStartListener() {
					@Override
					public void onStart(int what, int arg1) {
						// A start event for this request with a non-zero arg1 is reported to the
						// caller as -2.
						if ((arg1 != 0)
								&& (what == ChangePasswordRequest.this.requestId))
							deliverResult(
									ChangePasswordRequest.this.response,
									-2, null);
					}
				});
		this.requestManager
				.setErrorListener(new RequestHandler.OnErrorListener() {
					@Override
					public void onError(int what, int arg1, Exception arg2) {
						// Errors are reported as -2 only when arg1 is non-zero; an error event
						// with arg1 of 0 produces no callback.
						if ((what == ChangePasswordRequest.this.requestId)
								&& (arg1 != 0))
							deliverResult(
									ChangePasswordRequest.this.response,
									-2, null);
					}
				});
	}

	/**
	 * Turns off auto-login and the remembered password and nulls the auto-login sign, then commits
	 * all three through one commit call.
	 */
	private void clearLoginState() {
		AccountStore3.setAutoLoginSign(this.context, null);

		AccountStore3.setAutoLogin(this.context, false);

		AccountStore3.setRememberPassword(this.context, false);

		AccountStore3.commit(this.context);
	}

	@SuppressWarnings("unchecked")
	private void checkCallerStack(int what) {
		// The holder must be read before removePending, which deletes this map entry.
		ResponseHolder callerStack = this.pendingRequests
				.get(Integer.valueOf(what));

		// Exceptions inside removePending are only printed, so parsing continues even if unbinding
		// fails.
		removePending();

		byte[] rawResponse = callerStack.getData();
		// A missing or zero-length reply is reported as -3, the same code used for an invalid
		// packet.
		if ((rawResponse != null) && (rawResponse.length != 0)) {
			this.response = new EncryptedJsonPacket(rawResponse);
			if (!this.response.isValid()) {
				Logger.error(this.logTag, "Invalid data!", this.context);
				deliverResult(this.response, -3, null);
				return;
			}
			int code = this.response.getId();
			switch (code) {
			// The caller is notified before clearLoginState runs, so the callback still sees the
			// stored login settings.
			case 0:
				AccountHistoryStore.remove(this.context,
						SessionState.userName, false);
				Logger.info(this.logTag, "success request data!", this.context);

				deliverResult(this.response, code, null);

				clearLoginState();
				break;
			case 2:{
				Logger.error(this.logTag, "this error code is " + code,
						this.context);
				// Code 2 also clears SessionState.paymentFlag before the code is passed on.
				SessionState.paymentFlag=false;
				deliverResult(this.response, code, null);
				break;
			}
			default:
				Logger.error(this.logTag, "this error code is " + code,
						this.context);
				deliverResult(this.response, code, null);
			}
		} else
			deliverResult(this.response, -3, null);
	}

	private void removePending() {
		try {
			RequestManager.getInstance().bindHandler(this.requestId,
					null);
			this.pendingRequests.remove(Integer.valueOf(this.requestId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private int sendRequest() {
		ResponseHolder callerStack = new ResponseHolder();
		RequestManager manager = RequestManager.getInstance();
		ResourceCache rc = ResourceCache.getInstance();
		// ResourceCache key 5, with NetConfig.payUrl as the second argument, supplies the URL; the
		// same 5 is the command in buildRequestBody.
		String requestUrl = rc.getString(5, NetConfig.payUrl);

		this.requestId = manager.sendRequest(requestUrl,
				buildRequestBody(), callerStack, null, this.requestManager,
				this.context);

		// Keyed by the returned id, which is the value the finish listener later passes to
		// checkCallerStack.
		this.pendingRequests.put(this.requestId, callerStack);

		return this.requestId;
	}

	private byte[] buildRequestBody() {
		// Header values 2 and 5 are fixed; the 5 matches the ResourceCache key used for the URL.
		RequestPacket packet = new RequestPacket((byte) 2, (short) 5,
				this.context);
		HashMap parameters = buildParams();

		return packet.pack(parameters);
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", this.context);

		ParamMap params = new ParamMap();
		// OldPassword is left out when null, while NewPassword is added unconditionally.
		if (this.oldPassword != null) {
			params.putParam("OldPassword", this.oldPassword);
		}

		params.putParam("NewPassword", this.newPassword);
		return params;
	}

	/**
	 * Returns the request id at once; the outcome arrives later through callback, and callers need
	 * not wait for it.
	 */
	@SuppressWarnings("unchecked")
	public int changePassword(String oldPassword, String newPassword,
			Context context, NdCallbackListener callback) {
		// The fields are assigned before registerListeners and sendRequest because buildParams and
		// the send call read them.
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.context = context;
		this.callback = callback;

		registerListeners();

		Logger.info(this.logTag, "begin request data!", context);

		return sendRequest();
	}
}
