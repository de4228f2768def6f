/*
 * Logs in with a user name and password using command 2, fills SessionState from the reply, and
 * persists the login choices. login saves its arguments, installs listeners and sends.
 * checkCallerStack first resets the session, then for packet id 0 applyLoginResult reads a second
 * code, ResultCode, from the JSON. When that code is 0, session fields, account history,
 * AccountStore3 and AccountStore2 are written; otherwise it becomes the reported code and
 * AccountStore3 state is cleared. Codes 2002, 2003 and 2006 also remove the user from account
 * history, with the last argument true only for 2002.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PasswordLoginRequest extends BaseRequest {

	@SuppressWarnings("unchecked")
	private String userName;

	@SuppressWarnings("unchecked")
	private String password;

	@SuppressWarnings("unchecked")
	private boolean autoLogin;

	@SuppressWarnings("unchecked")
	private boolean rememberPassword;

	private int requestId;

	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap();

	private EncryptedJsonPacket response;

	private RequestHandler requestManager;

	/**
	 * Set from the IsOwner reply field; nothing here sets it back to false, so once true it stays
	 * true for later logins on the same object.
	 */
	private boolean isOwner = false;

	/**
	 * Each login call builds a new handler whose listeners match only the current requestId.
	 */
	private void registerListeners() {
		this.requestManager = new RequestHandler();

		this.requestManager
				.setFinishListener(new RequestHandler.OnFinishListener() {
					@Override
					public void onFinish(int what, int arg1) {
						if (what == PasswordLoginRequest.this.requestId)
							checkCallerStack(what);
					}
				});
		this.requestManager
				.setStartListener(new RequestHandler.OnStartListener() {
					@Override
					public void onStart(int what, int arg1) {
						if ((arg1 != 0)
								&& (what == PasswordLoginRequest.this.requestId))
							deliverResult(
									PasswordLoginRequest.this.response,
									-2, null);
					}
				});
		this.requestManager
				.setErrorListener(new RequestHandler.OnErrorListener() {
					@Override
					public void onError(int what, int arg1, Exception arg2) {
						if ((what == PasswordLoginRequest.this.requestId)
								&& (arg1 != 0))
							deliverResult(
									PasswordLoginRequest.this.response,
									-2, null);
					}
				});
	}

	/**
	 * Returns the effective login code from the JSON ResultCode. When the field is absent it
	 * counts as 0. When it is present but not an integer it becomes 2001: "abc" gives 2001, "2003"
	 * gives 2003, and a missing field gives 0.
	 */
	private int applyLoginResult() {
		String code = this.response.getJsonString("ResultCode");
		int resultCode = 0;
		if (code != null) {
			resultCode = 2001;
			try {
				resultCode = Integer.parseInt(code);
			} catch (Exception ex) {
			}
		}
		// Session fields are written only when the code is 0; any other code is returned with
		// SessionState untouched here.
		if (resultCode == 0) {
			// Each reply key is produced by DeviceInfo.resolveName from a fixed string.
			SessionState.uin = this.response.getJsonString(DeviceInfo.resolveName("AA9691"));

			SessionState.userName = this.response
					.getJsonString(DeviceInfo.resolveName("AA8C9A8DB19E929A"));

			SessionState.nickName = this.response
					.getJsonString(DeviceInfo.resolveName("B1969C94B19E929A"));

			SessionState.payUserName = this.response
					.getJsonString(DeviceInfo.resolveName("AF9E86AA8C9A8DB19E929A"));

			SessionState.phoneNum = this.response
					.getJsonString(DeviceInfo.resolveName("AF9790919AB18A92"));

			SessionState.lastUploadContactTime = this.response
					.getJsonString(DeviceInfo.resolveName("B39E8C8BAA8F93909E9BBC90918B9E9C8BAB96929A"));

			SessionState.autoLoginSign = this.response
					.getJsonString(DeviceInfo.resolveName("BE8A8B90B390989691AC969891"));

			String maxUserCount = this.response
					.getJsonString(DeviceInfo.resolveName("B29E87AA8C9A8DBC908A918B"));
			// A blank or missing value leaves maxUserCount as it was; a non-numeric value makes
			// Integer.valueOf throw NumberFormatException out of this method.
			if ((maxUserCount != null)
					&& (!maxUserCount.trim().equals("".trim()))) {
				SessionState.maxUserCount = Integer.valueOf(maxUserCount);
			}
			SessionState.deviceId = this.response
					.getJsonString(DeviceInfo.resolveName("AC9A8C8C969091B69B"));

			// The CheckSum field is stored in SessionState.cachePath.
			SessionState.cachePath = this.response
					.getJsonString("CheckSum");

			// A password login sets hasBind91 and paymentFlag to true unconditionally.
			SessionState.hasBind91 = true;

			SessionState.paymentFlag=true;

			// Only a trimmed value of exactly "1" turns debug on; absent or any other value turns
			// it off.
			String isDebug =this.response.getJsonString("IsDebug");
			if( (isDebug!=null) && (isDebug.trim().equals("1")) ){
				SessionState.isDebug=true;
			}
			else{
				SessionState.isDebug=false;
			}
			// History is saved with the user name and sign just copied into SessionState, so this
			// must follow those assignments.
			AccountHistoryStore.save(this.context,
					SessionState.userName, SessionState.autoLoginSign);
			saveLoginState();

			String isOwnerResponse =
					response.getJsonString("IsOwner");
			if ((isOwnerResponse != null) && (isOwnerResponse.equals("1")) ){
				this.isOwner = true;
			}
			// The pending-owner flag is cleared for every successful login, owner or not, before
			// AccountStore2 saves.
			SessionState.ownerPending = false;
			AccountStore2.save(this.context);
			return 0;
		} else {
			return resultCode;
		}
	}

	/**
	 * Handles the reply for the current request id and reports either the packet id or the code
	 * from applyLoginResult.
	 */
	@SuppressWarnings("unchecked")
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
			int code = this.response.getId();
			// resetSession runs for every valid packet before the id is checked, so error replies
			// also reset the session.
			SessionState.resetSession();
			switch (code) {
			case 0:
				Logger.info(this.logTag, "success request data!", this.context);

				// A non-zero result here replaces code, so the caller sees values such as 2002
				// instead of 0.
				int loginResult = applyLoginResult();
				if (loginResult != 0) {
					if ((loginResult == 2002)
							|| (loginResult == 2003)
							|| (loginResult == 2006)) {
						AccountHistoryStore.remove(
								this.context,
								this.userName,
								loginResult == 2002);
					}

					AccountStore3.clearState(this.context);
					code = loginResult;
				} else {
					// An owner login posts message 0 to resultHandler; otherwise onLoginDone runs
					// directly. Either way deliverResult below still reports the code.
					if (isOwner) {
						this.resultHandler.sendEmptyMessage(0);
					}
					else {
						onLoginDone();
					}
				}
				break;
			// Code 2 clears paymentFlag but, unlike the default branch, leaves AccountStore3 state
			// in place.
			case 2:{
				Logger.error(this.logTag, "this error code is " + code,
						this.context);
				SessionState.paymentFlag=false;
				break;
			}
			default:
				Logger.error(this.logTag, "this error code is " + code,
						this.context);

				AccountStore3.clearState(this.context);
			}
			// This check sees both server packet ids and codes translated from ResultCode, since
			// code may have been reassigned in case 0.
			if ((code == 2002)
					|| (code == 2003)
					|| (code == 2006)) {
				AccountHistoryStore
						.remove(
								this.context,
								this.userName,
								code == 2002);
			}
			deliverResult(this.response, code, null);
		} else {
			deliverResult(this.response, -3, null);
		}
	}

	/**
	 * Writes the remember and auto-login flags from the login arguments, plus the user name and
	 * sign from SessionState, and then commits.
	 */
	private void saveLoginState() {
		AccountStore3.setRememberPassword(this.context, this.rememberPassword);

		AccountStore3.setAutoLogin(this.context, this.autoLogin);

		AccountStore3.setUserName(this.context, SessionState.userName);

		AccountStore3.setAutoLoginSign(this.context,
				SessionState.autoLoginSign);

		AccountStore3.setDeviceId(this.context,
				DeviceInfo.getDeviceId(this.context));

		AccountStore3.commit(this.context);
	}

	private void notifyCallback() {
		new NdCallbackListener() {
			@Override
			public void callback(int code, Object data) {
				PasswordLoginRequest.this.onLoginDone();
			}
		};
	}

	private void onLoginDone() {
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
		// URL key 2 with NetConfig.payUrl as the second argument, matching the command value in
		// buildRequestBody.
		String requestUrl = rc.getString(2, NetConfig.payUrl);

		this.requestId = manager.sendRequest(requestUrl,
				buildRequestBody(), callerStack, null, this.requestManager,
				this.context);

		this.pendingRequests.put(this.requestId, callerStack);

		return this.requestId;
	}

	private byte[] buildRequestBody() {
		// Header values 2 and 2.
		RequestPacket packet = new RequestPacket((byte) 2, (short) 2,
				this.context);
		HashMap parameters = buildParams();
		return packet.pack(parameters);
	}

	/**
	 * Uses a plain HashMap, so null values such as a null user name are stored as they are.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", this.context);
		HashMap parameters = new HashMap();
		parameters.put("UserName", this.userName);
		String savedPassword = AccountStore3.getSavedPassword(this.context);
		// AutoLogin is "1" when the saved password equals the given one or autoLogin is set; for
		// example, autoLogin false with a matching saved password still sends "1".
		if ((savedPassword != null) && (savedPassword.equals(this.password))) {
			parameters.put("Password", this.password);
			parameters.put("AutoLogin", "1");
		} else {
			if (this.autoLogin) {
				parameters.put("Password", this.password);
				parameters.put("AutoLogin", "1");
			} else {
				parameters.put("Password", this.password);
				parameters.put("AutoLogin", "0");
			}
		}

		parameters.put("ChannelId", ChannelUtil.getChannelId(this.context));
		// Sends the debug flag as it stands at send time, which an earlier successful login may
		// have set.
		parameters.put("IsDebug", SessionState.isDebug ? "1" : "0");
		return parameters;
	}

	/**
	 * Returns the request id immediately; the login result arrives later through callback.
	 */
	public int login(String userName, String password, boolean autoLogin,
			boolean rememberPassword, Context context,
			@SuppressWarnings("unchecked") NdCallbackListener callback) {
		this.userName = userName;
		this.password = password;
		this.autoLogin = autoLogin;
		this.rememberPassword = rememberPassword;
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.info(this.logTag, "begin request data!", context);
		return sendRequest();
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this object; any message it receives triggers notifyCallback.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyCallback();
		}
	};
}
