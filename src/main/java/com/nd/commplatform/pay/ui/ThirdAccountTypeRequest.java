/*
 * Runs one query for the third-party account bound to a platform type and reports the outcome to a
 * callback. request stores the inputs, builds a fresh RequestHandler, then sendRequest packs the
 * parameters under command 42 and records the ResponseHolder under the id it gets back. When that
 * id finishes, checkCallerStack unbinds the request, decodes the reply and delivers a result code,
 * with an NdThirdAccountTypeInfo only on code 0. The start and error listeners report -2 for any
 * nonzero status of the current id.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取第三方绑定的账号
 * 
 */

public class ThirdAccountTypeRequest extends BaseRequest<NdThirdAccountTypeInfo> {
	/**
	 * Holds the last decoded reply. Before any reply has been parsed it is null, and the -2 and -3
	 * paths pass it to deliverResult as it is.
	 */
	private EncryptedJsonPacket response;

	/**
	 * Holds the id of the latest send. Every listener compares against it, so events for any other
	 * id are ignored.
	 */
	private int requestId;

	private RequestHandler responseHandler;

	private String platformId;
	private String oauthParams;
	private String oauthVersion;

	/**
	 * Selects both the URL looked up in ResourceCache and the command written into the
	 * RequestPacket.
	 */
	private short command = 42;

	/**
	 * Maps a request id to the holder that receives its raw reply bytes. An entry is added in
	 * sendRequest and dropped in removeRequest.
	 */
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
				// A zero status is ignored. Any other status for the current id ends the request
				// with -2 before a reply exists.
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

	/**
	 * A missing ThirdPlatformId becomes "", and that value is saved under platformId before it is
	 * returned. Integer.parseInt throws NumberFormatException if platformId is not numeric text.
	 */
	private NdThirdAccountTypeInfo buildThirdAccountTypeInfo() {
		JSONObject json = response.parseJson();
		String thirdPf = json.optString("ThirdPlatformId", "");
		ThirdPlatformPrefs.savePlatformId(context, platformId + "", thirdPf);
		NdThirdAccountTypeInfo ndThirdAccountTypeInfo = new NdThirdAccountTypeInfo(
				Integer.parseInt(platformId), thirdPf, true);
		return ndThirdAccountTypeInfo;
	}

	private void checkCallerStack(int iReqid) {
		ResponseHolder findObj = pendingRequests.get(iReqid);

		// Unbinds the request before the payload is checked, so every path below, including both
		// -3 exits, leaves no pending entry.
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

		// The packet id is the server result code. Code 0 builds the info object, code 2 clears
		// paymentFlag and deviceId, and any other code is only logged. Every code then reaches the
		// single deliverResult below.
		int result = response.getId();

		NdThirdAccountTypeInfo info = null;
		switch (result) {
		case 0:
			Logger.debug(logTag, "success request data!", context);
			info = buildThirdAccountTypeInfo();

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

		deliverResult(response, result, info);
	}

	/**
	 * If bindHandler throws, the exception is printed and the map entry is left in place.
	 */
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
		// buildRequestBody runs while the arguments are evaluated, so the parameters are packed
		// before the send starts. The id is stored before the holder is keyed by it.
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
		// request always sets the version to "2", so this key is normally present.
		if (oauthVersion != null)
			map.put("OAuthVersion", oauthVersion);

		return map;
	}

	/**
	 * Each call replaces the handler and requestId, so only the latest request's events are acted
	 * on. ptId must be numeric text for the success path to parse it.
	 */
	public int request(String ptId, String pptId, Context context,
			NdCallbackListener<NdThirdAccountTypeInfo> callback) {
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
