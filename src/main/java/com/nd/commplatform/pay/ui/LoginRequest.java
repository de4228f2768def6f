/*
 * Performs the initial session handshake. It sends device, app and key details with command 1,
 * stores the session fields from the reply, and reports through deliverResult. start reads the app
 * key first and reports 7 without any network call when the key is null. When a reply arrives,
 * checkCallerStack saves the session for codes 0 and 1005. For 1002 it stores the public key sent
 * in the reply and resends once, and firstAttempt blocks a second resend. Some parameter values
 * are encrypted with the device public key before packing.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginRequest extends BaseRequest {

	/**
	 * Overwritten on each send, including the 1002 resend, so listener events for the earlier id
	 * stop matching.
	 */
	private int requestId;

	private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap();

	private RequestHandler requestManager;

	private EncryptedJsonPacket response;

	/**
	 * Created in start only to read the app key.
	 */
	private AppInfo appInfo;

	/**
	 * True until the first 1002 resend; a second 1002 is then passed to the caller instead of
	 * retried.
	 */
	private boolean firstAttempt = true;

	/**
	 * Returns null for null or blank text, and also when encryption throws; every exception is
	 * printed and swallowed, so the caller just receives null.
	 */
	private String encryptText(String text) {
		String result = null;
		// The key is read from DeviceInfo on every call rather than kept in a field.
		Cipher cipher = new Cipher(DeviceInfo.getPublicKey());

		// Because "".trim() is empty, this rejects any text made only of whitespace.
		if ((text != null) && (!text.trim().equals("".trim())))
			try {
				byte[] enText = cipher.encrypt(text);
				result = StringCodec.encode(enText);
			} catch (InvalidKeyException invalidKeyException) {
				invalidKeyException.printStackTrace();
			} catch (NoSuchPaddingException noSuchPaddingException) {
				noSuchPaddingException.printStackTrace();
			} catch (NoSuchAlgorithmException noSuchAlgorithmException) {
				noSuchAlgorithmException.printStackTrace();
			} catch (BadPaddingException badPaddingException) {
				badPaddingException.printStackTrace();
			} catch (IllegalBlockSizeException illegalBlockSizeException) {
				illegalBlockSizeException.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return result;
	}

	/**
	 * Filled in start from AppInfo; when it is null, start reports 7 and sends nothing.
	 */
	private String appKey = null;

	private String encodeBody(byte[] body) {
		if (body == null)
			return null;
		byte[] enBody = Encryptor.encrypt(
				DeviceInfo.getEncryptionKey(this.context), body);

		return StringCodec.encode(enBody);
	}

	/**
	 * Listeners capture the outer requestId and response fields, so they always test the latest
	 * values rather than those at registration time.
	 */
	private void registerListeners() {
		requestManager = new RequestHandler();

		requestManager.setFinishListener(new RequestHandler.OnFinishListener() {
			@Override
			public void onFinish(int what, int arg1) {
				if (what == requestId)
					checkCallerStack(what);
			}
		});
		requestManager.setStartListener(new RequestHandler.OnStartListener() {
			@Override
			public void onStart(int what, int arg1) {
				if ((arg1 != 0) && (what == requestId))
					deliverResult(response, -2, null);
			}
		});
		requestManager.setErrorListener(new RequestHandler.OnErrorListener() {
			@Override
			public void onError(int what, int arg1, Exception arg2) {
				if ((what == requestId) && (arg1 != 0))
					deliverResult(response, -2, null);
			}
		});
	}

	/**
	 * Takes PubKey from the current reply, saves it through DeviceInfo, and starts a new request
	 * with a new id and holder.
	 */
	private void refreshPublicKey() {
		Logger.error("Login", "Public key is invalid!", this.context);
		String pubKey = this.response.getJsonString("PubKey");
		DeviceInfo.savePublicKey(this.context, pubKey);

		sendRequest();
	}

	/**
	 * Each reply ends in a callback unless it triggers the single 1002 resend.
	 */
	private void checkCallerStack(int what) {
		ResponseHolder callerStack = this.pendingRequests
				.get(Integer.valueOf(what));

		removePending();

		// The holder is read before removePending deletes its map entry; empty or null data is
		// reported as -3.
		byte[] rawResponse = callerStack.getData();
		if ((rawResponse != null) && (rawResponse.length != 0)) {
			this.response = new EncryptedJsonPacket(rawResponse);
			if (!this.response.isValid()) {
				Logger.error(this.logTag, "Invalid data!", this.context);
				deliverResult(this.response, -3, null);
				return;
			}
			int code = this.response.getId();
			// Writes the raw code to the Android debug log in addition to Logger.
			Log.d("accountlist code is", String.valueOf(code));
			switch (code) {
			// saveSession calls deliverResult itself with 0, so this branch needs no separate
			// call.
			case 0:
				Logger.info(this.logTag, "success request data!", this.context);
				saveSession();
				break;
			case 2:{
				Logger.error(this.logTag, "this error code is " + code,
						this.context);
				SessionState.paymentFlag=false;
				deliverResult(this.response, code, null);
				break;
			}
			// On the resend path nothing reaches the caller now; the reply to the new request
			// produces the callback.
			case 1002:
				// retry once with the public key sent by the server
				if (this.firstAttempt) {
					refreshPublicKey();
					// Cleared only after the resend is started, while this reply is still being
					// handled.
					this.firstAttempt = false;
				} else {
					deliverResult(this.response, code, null);
				}
				break;
			// Code 1005 is treated like success: the session fields are stored and the caller
			// receives 0, not 1005.
			case 1005:
				saveSession();
				break;
			default:
				Logger.error(this.logTag, "this error code is " + code,
						this.context);
				deliverResult(this.response, code, null);
			}
		} else {
			deliverResult(this.response, -3, null);
		}
	}

	/**
	 * Copies four reply fields into SessionState (SessionId goes into deviceId) and reports 0
	 * whatever the packet id was.
	 */
	private void saveSession() {
		SessionState.deviceId = this.response.getJsonString("SessionId");
		SessionState.serverTime = this.response.getJsonString("ServerTime");
		SessionState.servicePhone = this.response
				.getJsonString("ServicePhone");
		SessionState.appName = this.response.getJsonString("AppName");
		deliverResult(this.response, 0, null);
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
		// URL key 1 with NetConfig.payUrl as the second argument, matching the command value in
		// buildRequestBody.
		String requestUrl = rc.getString(1, NetConfig.payUrl);

		this.requestId = manager.sendRequest(requestUrl,
				buildRequestBody(), callerStack, null, this.requestManager,
				this.context);

		this.pendingRequests.put(this.requestId, callerStack);

		return this.requestId;
	}

	private byte[] buildRequestBody() {
		// Header values 0 and 1.
		RequestPacket packet = new RequestPacket((byte) 0, (short) 1,
				this.context);
		HashMap parameters = buildParams();
		return packet.pack(parameters);
	}

	/**
	 * Parameter names come from DeviceInfo.resolveName applied to fixed strings, and the values
	 * come from device and app lookups. The public key and SessionState.cacheDir are passed
	 * through encryptText, so either can be null if encryption fails.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", this.context);
		ParamMap parameters = new ParamMap();
		parameters.putParam(DeviceInfo.resolveName("AF8A9DB49A86"),
				DeviceInfo.getDeviceSerial(this.context));
		parameters.putParam(DeviceInfo.resolveName("AC969891"),
				encryptText(DeviceInfo.getPublicKey()));
		parameters.putParam(DeviceInfo.resolveName("B6B2ACB6"),
				AppInfo.getAppId(this.context));
		parameters.putParam(DeviceInfo.resolveName("B6B2BAB6"), this.appKey);

		// This entry and the last one carry fixed literal values rather than lookups.
		parameters.putParam(DeviceInfo.resolveName("AF939E8B99908D92"), "8");

		parameters.putParam(DeviceInfo.resolveName("AC9C8D9A9A91A8969B8B97"),
				String.valueOf(DeviceInfo.getVersionCode(this.context)));
		parameters.putParam(DeviceInfo.resolveName("AC9C8D9A9A91B79A9698978B"),
				String.valueOf(DeviceInfo.getNetworkType(this.context)));
		parameters.putParam(DeviceInfo.resolveName("AF9790919AAB868F9A"),
				DeviceInfo.getSystemInfo());
		parameters.putParam(DeviceInfo.resolveName("AC969891BE8F8FB49A86"),
				encryptText(SessionState.cacheDir));
		parameters.putParam(DeviceInfo.resolveName("AF939E8B99908D92A99A8D8C969091"),
				"1.8.1.1");

		return parameters;
	}

	/**
	 * Unlike the other request classes, this returns no request id; results arrive only through
	 * callback.
	 */
	public void start(Context context, NdCallbackListener callback) {

		this.appInfo = new AppInfo();
		this.appKey = this.appInfo.getAppKey(context);
		this.context = context;
		this.callback = callback;
		// The 7 is delivered with response still null, since no request has been made.
		if (this.appKey == null) {
			deliverResult(this.response, 7, null);
		} else {
			registerListeners();
			Logger.info(this.logTag, "begin request data!", context);
			sendRequest();
		}
	}
}
