/*
 * Verifies a third-party platform token with the pay service and turns a successful reply into
 * session state and an NdThirdAccountTypeInfo. verifyThirdPlatform stores the account type, token,
 * context and callback and registers listeners tied to the current request id; sendRequest then
 * posts AccountType and Token and files the ResponseHolder under the returned id. checkCallerStack
 * unbinds the request and wraps the reply; for packet id 0, parseThirdAccountResult updates
 * SessionState and may write the login through AccountStore3. A successful reply is delivered from
 * inside parseThirdAccountResult and every other outcome from checkCallerStack, so the two never
 * both deliver for one reply.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPlatformRequest extends BaseRequest<NdThirdAccountTypeInfo> {
    /**
     * Service code used for both the URL lookup and the packet header.
     */
    private short serviceCode = 33;
    /**
     * Holders keyed by id; added on send and removed by cancelRequest.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private String accountType;
    private int requestId;
    private RequestHandler dispatcher;
    /**
     * Last wrapped reply, passed by the -2 start and error reports; it is null before any response
     * has been wrapped.
     */
    private EncryptedJsonPacket response;
    private String token;
    private boolean isOwner = false;

    private void registerListeners() {
        // A new dispatcher is built for each call; only the current id is handled, and start or
        // error callbacks with serial number 0 are dropped.
        this.dispatcher = new RequestHandler();
        this.dispatcher.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int serialNo) {
                if (requestId == ThirdPlatformRequest.this.requestId) {
                    checkCallerStack(requestId);
                }
            }
        });
        this.dispatcher.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int serialNo) {
                if (serialNo != 0 && requestId == ThirdPlatformRequest.this.requestId) {
                    deliverResult(response, -2, null);
                }
            }
        });
        this.dispatcher.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int serialNo, Exception ex) {
                if (requestId == ThirdPlatformRequest.this.requestId && serialNo != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    // / <summary>
    // / response results
    // / </summary>
    // / <returns>error code</returns>
    private int parseThirdAccountResult() {
        // A missing ResultCode is success; unparseable text gives 2001, which is not delivered
        // here, leaving checkCallerStack to report it.
        String resultCode = this.response.getJsonString("ResultCode");
        int j;
        if (resultCode != null) {
            try {
                j = Integer.parseInt(resultCode);
            } catch (Exception e) {
                j = 2001;
            }
        } else {
            j = 0;
        }
        if (j == 0) {
            // Captured before Uin may change: if no uin existed before, autoLoginSign becomes ""
            // below; otherwise the old sign stays.
            boolean uinWasEmpty = TextUtils.isEmpty(SessionState.uin);
            JSONObject json = this.response.parseJson();
            String uin = json.optString("Uin", null);
            // Only a non-blank Uin clears uinPending and sets paymentFlag, which is then true; a
            // missing or blank Uin leaves paymentFlag as an earlier call set it, and that value
            // still decides saveLoginState below.
            if (uin != null && !uin.trim().equals("".trim())) {
                // "string not empty"
                SessionState.uinPending = false;
                SessionState.paymentFlag = uin != null && uin.length() > 0;
            }
            Log.d("VerifyThirdPlatform", String.valueOf(SessionState.paymentFlag));
            // A missing Uin keeps the old one, but a present blank value such as "" replaces it.
            SessionState.uin = (uin == null) ? SessionState.uin : uin;
            // username
            SessionState.userName = json.optString(
                    "UserName", SessionState.userName);
            SessionState.nickName = json.optString(
                    "NickName", SessionState.nickName);
            SessionState.payUserName = json.optString(
                    "PayUserName", SessionState.payUserName);
            // phone number
            SessionState.phoneNum = json.optString(
                    "PhoneNum", SessionState.phoneNum);
            SessionState.lastUploadContactTime = json
                    .optString("LastUploadContactTime",
                            SessionState.lastUploadContactTime);
            SessionState.autoLoginSign = ((uinWasEmpty) ? ""
                    : SessionState.autoLoginSign);
            // A blank or missing MaxUserCount keeps the stored limit.
            String maxUserCountText = json.optString(
                    "MaxUserCount", "");
            if ((maxUserCountText != null)
                    && (!(maxUserCountText.trim().equals("".trim())))) {
                SessionState.maxUserCount = Integer.valueOf(maxUserCountText);
            }
            SessionState.cachePath = json.optString(
                    "CheckSum", SessionState.cachePath);
            // Anything but a trimmed "1", a missing key included, sets hasBind91 to false; unlike
            // the login reply, it does not feed paymentFlag.
            SessionState.hasBind91 = json.optString(
                    "HasBind91", "0").trim().equals("1");
            // With "0" as the fallback, a missing key yields false here, whereas the login reply
            // treats a missing HasSetPassword as true.
            String hasSetPasswordText = json.optString(
                    "HasSetPassword", "0");
            SessionState.hasSetPassword = ((hasSetPasswordText == null) ? true : hasSetPasswordText
                    .trim().equals("1"));

            // save history
            AccountHistoryStore.save(this.context,
                    SessionState.userName, SessionState.autoLoginSign);
            // if bound with 91, save the login state
            if (SessionState.paymentFlag) {
                saveLoginState();
            }
            String isOwnerText = json.optString("IsOwner",
                    "");
            if ((isOwnerText != null) && (isOwnerText.equals("1"))) {
                isOwner = true;
            }
            // The info's account type and name come from the reply, not from the accountType field
            // that was sent, and the info is delivered from here with code 0.
            String tempUid = json.optString(
                    "AccountType", "");
            String tempUName = json.optString(
                    "AccountName", "");
            int accountType = Integer.parseInt(tempUid);
            NdThirdAccountTypeInfo info = new NdThirdAccountTypeInfo(
                    accountType, tempUName, true);
            this.deliverResult(response, j, info);
        }
        return j;
    }

    // / <summary>
    // / Check what caller stack needs to be execute
    // / </summary>
    // / <param name="requestId">Serial number of the finished request</param>
    private void checkCallerStack(int requestId) {
        // 1: get the response results
        ResponseHolder holder = this.pendingRequests
                .get(Integer.valueOf(requestId));
        // 2: Unbind the response event
        this.cancelRequest();
        // The holder was read before its removal; empty or missing data reports -3.
        byte[] data = holder.getData();
        if ((data == null) || (data.length == 0)) {
            this.deliverResult(response, -3, null);
            return;
        }

        this.response = new EncryptedJsonPacket(data);
        if (this.response.isValid()) {
            int i = this.response.getId();
            switch (i) {
                case 0: // // normal return: 0
                    Logger.info(this.logTag, "success request data!", this.context);
                    int j = parseThirdAccountResult();
                    // A non-zero ResultCode is reported with a null payload instead of the info;
                    // for example, id 0 with ResultCode 5 delivers 5. A zero ResultCode was
                    // already delivered inside the parse.
                    if (j != 0) {
                        this.deliverResult(response, j, null);
                        break;
                    }

                    break;
                case 2:
                    Logger.error(this.logTag, "this error code is " + i,
                            this.context);
                    // Id 2 clears both paymentFlag and the session deviceId before reporting 2.
                    SessionState.paymentFlag = false;
                    SessionState.deviceId = null;
                    this.deliverResult(response, i, null);
                    break;
                default: // other error codes
                    Logger.error(this.logTag, "this error code is " + i,
                            this.context);
                    this.deliverResult(response, i, null);
                    break;
            }
        } else {
            Logger.error(this.logTag, "Invalid data!", this.context);
            this.deliverResult(response, -3, null);
        }
    }

    // / <summary>
    // / Save the login status
    // / </summary>
    private void saveLoginState() {
        // Without an auto-login sign, auto-login and password saving are switched off first; the
        // name, sign and device id follow, and AccountStore3.save runs last.
        if (TextUtils.isEmpty(SessionState.autoLoginSign)) {
            AccountStore3.setAutoLogin(this.context, false);
            AccountStore3.setPasswordSaved(this.context, false);
        }
        AccountStore3.saveUserName(this.context, SessionState.userName);
        AccountStore3
                .setAutoLoginSign(this.context, SessionState.autoLoginSign);
        AccountStore3.saveDeviceInfo(this.context,
                DeviceInfo.getDeviceId(this.context));
        AccountStore3.save(this.context);
    }

    // / <summary>
    // / Unbind request response
    // / </summary>
    private void cancelRequest() {
        try {
            // Unbinds the current id and drops its holder; exceptions are printed and swallowed.
            RequestManager.getInstance().bindHandler(this.requestId,
                    null);
            this.pendingRequests.remove(Integer.valueOf(this.requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // / <summary>
    // / Send a request
    // / </summary>
    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        RequestManager requestManager = RequestManager.getInstance();
        // The URL is resolved by service code, with NetConfig.payUrl as the second argument.
        String url = ResourceCache.getInstance().getString(this.serviceCode,
                NetConfig.payUrl);
        this.requestId = requestManager.sendRequest(url,
                buildRequestBody(), holder, null, this.dispatcher,
                this.context);
        this.pendingRequests.put(Integer.valueOf(this.requestId),
                holder);
        return this.requestId;
    }

    // /// <summary>
    // /// To build request data
    // /// </summary>
    private byte[] buildRequestBody() {
        // Type byte 0 with the service code.
        RequestPacket packet = new RequestPacket((byte) 0,
                this.serviceCode, this.context);
        HashMap<String, String> hashMap = buildTokenParams();
        return packet.pack(hashMap);
    }

    // // / <summary>
    // /// To create request parameters
    // /// </summary>
    private HashMap<String, String> buildTokenParams() {
        Logger.info("TAG", "Set request parameters!", this.context);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Both values go into the map as given, null included.
        hashMap.put("AccountType", this.accountType);
        hashMap.put("Token", this.token);
        return hashMap;
    }

    public int verifyThirdPlatform(String accountType, String token,
                                   Context context, NdCallbackListener<NdThirdAccountTypeInfo> ndCallbackListener) {
        this.accountType = accountType;
        this.token = token;
        this.context = context;
        this.callback = ndCallbackListener;

        // Listeners are registered first, because sendRequest passes this.dispatcher to
        // RequestManager.
        registerListeners();
        Logger.info(this.logTag, "begin request data!", context);

        return sendRequest();
    }

}
