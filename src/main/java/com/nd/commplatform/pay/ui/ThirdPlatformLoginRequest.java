/*
 * Logs a user in through a third-party platform using command 41, with OAuth parameters and
 * version "2". The path runs request, then sendRequest, then the finish listener, then
 * checkCallerStack, and on code 0 handleLoginResult. Every valid reply first clears SessionState
 * through resetSession. On success the reply's session fields are copied into SessionState, the
 * account is saved to AccountStore3 and AccountHistoryStore, and the third-platform id is stored.
 * For each valid reply the callback gets exactly one deliverResult, from handleLoginResult on
 * success or from the end of checkCallerStack otherwise.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPlatformLoginRequest extends
		BaseRequest<NdThirdAccountTypeInfo> {
	private EncryptedJsonPacket response;

	private int requestId;

	private RequestHandler responseHandler;

	private String platformId;

	private String oauthParams;

	private short command = 41;

	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();

	/**
	 * Set from the reply's IsOwner field and read in checkCallerStack to decide whether uiHandler
	 * is messaged.
	 */
	private boolean isOwner = false;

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

	private void onOwnerChecked() {
	}

	/**
	 * Returns 0 only after it has already delivered success. A missing ResultCode counts as 0, so
	 * "0" or no field logs in, while "5" returns 5 to the caller without delivering anything.
	 */
	private int handleLoginResult() {
		String s = response.getJsonString("ResultCode");
		int result;
		if (s != null) {
			// a result code that cannot be parsed is reported as 2001
			result = 2001;
			try {
				result = Integer.parseInt(s);
			} catch (Exception e) {
			}
		} else {
			result = 0;
		}

		if (result == 0) {
			// Read before Uin is overwritten below. When uin was empty, contactSync is set to ""
			// further down.
			boolean firstLogin = TextUtils.isEmpty(SessionState.uin);

			JSONObject json = response.parseJson();

			// Each optString falls back to the current SessionState value, so a key absent from
			// the reply keeps what resetSession left.
			SessionState.deviceId = json.optString("SessionId",
					SessionState.deviceId);
			SessionState.uin = json.optString("Uin", SessionState.uin);
			SessionState.userName = json.optString("UserName",
					SessionState.userName);
			SessionState.nickName = json.optString("NickName",
					SessionState.nickName);
			SessionState.payUserName = json.optString("PayUserName",
					SessionState.payUserName);
			SessionState.phoneNum = json.optString("PhoneNum",
					SessionState.phoneNum);
			SessionState.lastUploadContactTime = json.optString(
					"LastUploadContactTime", SessionState.lastUploadContactTime);
			SessionState.contactSync = firstLogin ? ""
					: SessionState.contactSync;

			String maxUserCount = response.getJsonString("MaxUserCount");
			// Only non-blank text is applied. Integer.valueOf throws NumberFormatException on
			// non-numeric text.
			if (maxUserCount != null && !maxUserCount.trim().equals(""))
				SessionState.maxUserCount = Integer.valueOf(maxUserCount);

			SessionState.cachePath = response.getJsonString("CheckSum");

			String flag = response.getJsonString("HasSetPassword");
			// A missing HasSetPassword means true. Otherwise only "1", after trimming, means true.
			SessionState.hasSetPassword = flag == null ? true : flag.trim().equals("1");

			SessionState.loggedIn = true;
			// paymentFlag copies loggedIn, which was just set to true, so the saveSession check
			// below passes.
			SessionState.paymentFlag = SessionState.loggedIn;

			AccountHistoryStore.save(context, SessionState.userName, "");

			if (SessionState.paymentFlag)
				saveSession();

			String thirdPf = json.optString("ThirdPlatformId", "");
			// Stores the returned id under the platform type, with "" when the reply has no
			// ThirdPlatformId.
			ThirdPlatformPrefs.savePlatformId(context, platformId + "", thirdPf);

			String isOwner = response.getJsonString("IsOwner");
			if (isOwner != null && isOwner.equals("1")) {
				this.isOwner = true;
			}

			deliverResult(
					response,
					result,
					new NdThirdAccountTypeInfo(Integer.parseInt(platformId),
							thirdPf, true));
			// Returning 0 tells checkCallerStack that the callback has already been served, so it
			// sends no second result.
			result = 0;
		}

		return result;
	}

	private void checkCallerStack(int iReqid) {
		ResponseHolder findObj = pendingRequests.get(iReqid);

		removeRequest();

		byte[] byteArray = findObj.getData();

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

		int result = response.getId();

		// Clears session state for every valid reply before its code is inspected, including
		// failures.
		SessionState.resetSession();

		switch (result) {
		case 0:
			Logger.debug(logTag, "success request data!", context);
			result = handleLoginResult();
			if (result == 0) {
				// For an owner, posts message 0 so that onSessionReady runs on the looper thread
				// of uiHandler.
				if (isOwner)
					uiHandler.sendEmptyMessage(0);
				else
					onOwnerChecked();
			}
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

		// Reports a nonzero server code, or a nonzero ResultCode returned by handleLoginResult,
		// with a null payload.
		if (result != 0)
			deliverResult(response, result, null);
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, and its
	 * constructor throws if that thread has none. So this object must be created on a looper
	 * thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onSessionReady();
		}
	};

	private void onSessionReady() {
	}

	/**
	 * Turns off auto-login and password saving, stores the user name with an empty password and
	 * the device id, then persists through AccountStore3.save.
	 */
	private void saveSession() {
		AccountStore3.setAutoLogin(context, false);
		AccountStore3.setSavePassword(context, false);
		AccountStore3.setUserName(context, SessionState.userName);
		AccountStore3.setPassword(context, "");
		AccountStore3.setDeviceInfo(context, DeviceInfo.getDeviceId(context));
		AccountStore3.save(context);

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

	private int sendRequest() {
		ResponseHolder holder = new ResponseHolder();
		requestId = RequestManager.getInstance().sendRequest(
				ResourceCache.getInstance()
						.getString(command, NetConfig.payUrl),
				buildRequestBody(), holder, null, responseHandler, context);
		pendingRequests.put(requestId, holder);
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
		// Always sends version "2", since this class has no version field.
		map.put("OAuthVersion", "2");

		return map;
	}

	/**
	 * Each call replaces the handler and requestId, so only the latest login's events are handled.
	 */
	public int request(String ptId, String pptId, Context context,
			NdCallbackListener<NdThirdAccountTypeInfo> callback) {
		this.platformId = ptId;
		this.oauthParams = pptId;
		this.context = context;
		this.callback = callback;

		registerCallbacks();

		Logger.debug(logTag, "begin request data!", context);
		return sendRequest();
	}
}
