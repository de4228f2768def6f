/*
 * Logs in with a session id issued by another party, using command 99, and passes the outcome to
 * the caller. loginThirdParty stores the id, optional channel, context and callback, installs
 * listeners and sends. checkCallerStack decodes the reply. For packet id 0, applyLoginResult reads
 * ResultCode from the JSON and, when it is 0, copies the account fields into SessionState and
 * persists the user name, sign and device id. Other ids are reported as they are, and code 2 also
 * clears SessionState.paymentFlag.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ThirdPartyLoginRequest extends BaseRequest {

	/**
	 * Sent as ThirdSessionId; put into the map even when null.
	 */
	@SuppressWarnings("unchecked")
	private String thirdSessionId;

	/**
	 * Optional; sent only when non-null and non-empty.
	 */
	@SuppressWarnings("unchecked")
	private String channelId;

	/**
	 * Matched against each listener event so that only this request's events are handled.
	 */
	private int requestId;

	/**
	 * Keyed by request id; the manager writes the reply bytes into the stored holder.
	 */
	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap();

	/**
	 * Null until a reply is decoded, so early -2 reports carry null.
	 */
	private EncryptedJsonPacket response;

	private RequestHandler requestManager;

	/**
	 * Replaces any handler from an earlier call on this object.
	 */
	private void registerListeners() {
		this.requestManager = new RequestHandler();

		this.requestManager
				.setFinishListener(new RequestHandler.OnFinishListener() {
					@Override
					public void onFinish(int what, int arg1) {
						if (what == ThirdPartyLoginRequest.this.requestId)
							checkCallerStack(what);
					}
				});
		this.requestManager
				.setStartListener(new RequestHandler.OnStartListener() {
					@Override
					public void onStart(int what, int arg1) {
						if ((arg1 != 0)
								&& (what == ThirdPartyLoginRequest.this.requestId))
							deliverResult(
									ThirdPartyLoginRequest.this.response,
									-2, null);
					}
				});
		this.requestManager
				.setErrorListener(new RequestHandler.OnErrorListener() {
					@Override
					public void onError(int what, int arg1, Exception arg2) {
						if ((what == ThirdPartyLoginRequest.this.requestId)
								&& (arg1 != 0))
							deliverResult(
									ThirdPartyLoginRequest.this.response,
									-2, null);
					}
				});
	}

	/**
	 * Returns 0 when ResultCode is absent, its integer value when it parses, and 99002 when it is
	 * present but not an integer. For example, "5" gives 5 and "x" gives 99002.
	 */
	private int applyLoginResult() {
		int resultCode = 0;

		String code = this.response.getJsonString("ResultCode");
		if (code != null) {
			resultCode = 99002;
			try {
				resultCode = Integer.parseInt(code);
			} catch (Exception ex) {
			}
		}
		if (resultCode == 0) {
			// The ThirdSessionId field from the reply becomes SessionState.deviceId.
			SessionState.deviceId = this.response
					.getJsonString("ThirdSessionId");
			SessionState.uin = this.response.getJsonString("Uin");
			SessionState.userName = this.response.getJsonString("UserName");
			SessionState.nickName = this.response.getJsonString("NickName");
			SessionState.payUserName = this.response
					.getJsonString("PayUserName");
			SessionState.phoneNum = this.response.getJsonString("PhoneNum");
			SessionState.lastUploadContactTime = this.response
					.getJsonString("LastUploadContactTime");
			SessionState.autoLoginSign = this.response
					.getJsonString("AutoLoginSign");
			SessionState.cachePath = this.response
					.getJsonString("CheckSum");

			// A blank or missing value is skipped; a non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			String maxUserCount = this.response.getJsonString("MaxUserCount");
			if ((maxUserCount != null)
					&& (!maxUserCount.trim().equals("".trim()))) {
				SessionState.maxUserCount = Integer.valueOf(maxUserCount);
			}
			String hasBind91 = this.response.getJsonString("HasBind91");

			// A missing HasBind91 counts as "0", so only a trimmed "1" gives true.
			SessionState.hasBind91 = ((hasBind91 == null ? "0" : hasBind91)
					.trim().equals("1"));

			String hasSetPwd = this.response.getJsonString("HasSetPassword");

			// The default is the reverse of HasBind91: a missing HasSetPassword gives true, and a
			// present value is true only when it trims to "1".
			SessionState.hasSetPassword = ((hasSetPwd == null ? true : hasSetPwd
					.trim().equals("1")));

			SessionState.paymentFlag=true;

			// Persisted only on success, after the SessionState fields it reads have been set.
			saveLoginState();
		}
		return resultCode;
	}

	/**
	 * Unlike the password login, this neither resets the session first nor clears stored account
	 * state on errors.
	 */
	private void checkCallerStack(int what) {
		ResponseHolder callerStack = this.pendingRequests
				.get(Integer.valueOf(what));

		removePending();

		byte[] rawResponse = callerStack.getData();
		if ((rawResponse != null) && (rawResponse.length != 0)) {
			this.response = new EncryptedJsonPacket(rawResponse);
			if (!this.response.isValid()) {
				Logger.error(this.logTag, "Invalid data!", this.context);
				deliverResult(this.response, -3, null);
				return;
			}
			int resultCode = this.response.getId();
			// The switch chooses only logging and flag changes; resultCode is delivered once after
			// it.
			switch (resultCode) {
			case 0:
				Logger.info(this.logTag, "success request data!", this.context);
				int loginResult = applyLoginResult();
				// Both branches amount to resultCode = loginResult.
				if (loginResult == 0) {
					resultCode = 0;
				} else {
					resultCode = loginResult;
				}
				break;
			case 2:{
				Logger.error(this.logTag, "this error code is " + resultCode,
						this.context);
				// paymentFlag is cleared, and 2 is still reported to the caller.
				SessionState.paymentFlag=false;
				break;
			}
			default:
				Logger.error(this.logTag, "this error code is " + resultCode,
						this.context);
			}
			deliverResult(this.response, resultCode, null);
		} else {
			// Null or empty data is reported as -3.
			deliverResult(this.response, -3, null);
		}
	}

	/**
	 * Stores the user name, auto-login sign and device id, then commits; the auto-login and
	 * remember-password settings are left untouched.
	 */
	private void saveLoginState() {
		AccountStore3.setUserName(this.context, SessionState.userName);

		AccountStore3.setAutoLoginSign(this.context,
				SessionState.autoLoginSign);

		AccountStore3.setDeviceId(this.context,
				DeviceInfo.getDeviceId(this.context));

		AccountStore3.commit(this.context);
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
		// URL key 99 with NetConfig.payUrl as the second argument, matching the command value in
		// buildRequestBody.
		String requestUrl = rc.getString(99, NetConfig.payUrl);

		this.requestId = manager.sendRequest(requestUrl,
				buildRequestBody(), callerStack, null, this.requestManager,
				this.context);

		this.pendingRequests.put(this.requestId, callerStack);

		return this.requestId;
	}

	private byte[] buildRequestBody() {
		// Header values 0 and 99.
		RequestPacket packet = new RequestPacket((byte) 0, (short) 99,
				this.context);
		HashMap parameters = buildParams();
		return packet.pack(parameters);
	}

	/**
	 * Builds at most two entries, and only ThirdSessionId is guaranteed.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", this.context);
		HashMap parameters = new HashMap();
		parameters.put("ThirdSessionId", this.thirdSessionId);
		if ((this.channelId != null) && (this.channelId.length() > 0)) {
			parameters.put("ChannelId", this.channelId);
		}
		return parameters;
	}

	/**
	 * Returns the request id immediately; the login result arrives later through callback.
	 */
	@SuppressWarnings("unchecked")
	public int loginThirdParty(String thirdSessionId, String channelId,
			Context context, NdCallbackListener<Object> callback) {
		this.thirdSessionId = thirdSessionId;
		this.channelId = channelId;
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.info(this.logTag, "begin request data!", context);
		return sendRequest();
	}
}
