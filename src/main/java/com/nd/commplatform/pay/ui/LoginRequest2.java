/*
 * Sends an account login to the pay service and turns a successful reply into session state. login
 * stores the credentials, context and callback, builds a fresh RequestHandler whose listeners only
 * react to the id returned by the last send, then sendRequest packs the parameters and files the
 * ResponseHolder under that id. On finish, checkCallerStack takes the holder, unbinds the request
 * and wraps the bytes in an EncryptedJsonPacket; for packet id 0, parseLoginResult copies the
 * reply into the static SessionState and the account stores. Each path through checkCallerStack
 * ends in one deliverResult call carrying the packet id, a ResultCode, or -3 for an empty or
 * invalid body.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRequest2 extends BaseRequest {
    /**
     * Service code used both to look up the request URL and to build the RequestPacket header.
     */
    private short serviceCode = 21;
    /**
     * Holders keyed by request id; sendRequest adds an entry after each send, and cancelRequest
     * removes it once the finish callback has fetched it.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap();
    /**
     * Id returned by the last sendRequest; every listener compares the callback's id against it,
     * so callbacks for other requests are ignored.
     */
    private int requestId;
    private RequestHandler dispatcher;
    /**
     * Last wrapped reply; the start and error listeners pass it to deliverResult, so it is still
     * null before the first finished response.
     */
    private EncryptedJsonPacket response;
    // Account type
    private int accountType;
    // Account name
    private String accountName;
    // Account password
    private String accountPass;
    /**
     * Set from the reply's IsOwner flag and never cleared, so once true it stays true for later
     * replies handled by this instance.
     */
    private boolean isOwner = false;
    /**
     * When true, a non-zero ResultCode or a packet id other than 0 and 2 clears the stored
     * auto-login through AccountStore3.
     */
    private boolean autoLogin;
    /**
     * Built with no Looper argument, so Android binds it to the Looper of the thread that creates
     * this object; every message is forwarded to onHandlerMessage whatever its what value.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginRequest2.this.onHandlerMessage();
        }
    };

    // / <summary>
    // / Message processing
    // / </summary>
    private void onHandlerMessage() {
    }

    private void onLoginDone() {

    }

    // / <summary>
    // / Register callback event handler
    // / </summary>
    private void registerListeners() {
        // A new dispatcher is built on every login call, and the listeners read requestId when the
        // callback fires, so they match only the latest send.
        this.dispatcher = new RequestHandler();
        this.dispatcher.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int serialNo) {
                if (requestId == LoginRequest2.this.requestId)
                    checkCallerStack(requestId);
            }
        });
        this.dispatcher.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int serialNo) {
                // Start callbacks with serial number 0 are ignored; a non-zero one for the current
                // id reports -2 with whatever the response field holds.
                if ((serialNo != 0) && (requestId == LoginRequest2.this.requestId))
                    deliverResult(response, -2, null);
            }
        });
        this.dispatcher.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int serialNo, Exception ex) {
                // Errors are reported like starts: -2 only for the current id with a non-zero
                // serial number, and the exception itself is not passed on.
                if ((requestId == LoginRequest2.this.requestId) && (serialNo != 0))
                    deliverResult(response, -2, null);

            }
        });
    }

    // request
    public int login(int accountType, String accountName, String accountPass,
                     boolean autoLogin, Context context,
                     NdCallbackListener callback) {
        this.accountType = accountType;
        this.accountName = accountName;
        this.accountPass = accountPass;
        this.autoLogin = autoLogin;
        this.context = context;
        this.callback = callback;
        // Listeners must be registered before sendRequest, because sendRequest hands
        // this.dispatcher to the RequestManager.
        registerListeners();
        Logger.info(this.logTag, "begin request data!", context);
        return sendRequest();
    }

    // / <summary>
    // / response
    // / </summary>
    // / <returns>error code</returns>
    private int parseLoginResult() {
        // A missing ResultCode counts as success (0), and unparseable text becomes 2001; for
        // example "105" returns 105 and "abc" returns 2001, both without touching the session.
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
            // Captured before Uin is overwritten: if no uin was set before this reply,
            // autoLoginSign is reset to "" below, otherwise the previous sign is kept; this method
            // does not read a sign from the reply.
            boolean uinWasEmpty = TextUtils.isEmpty(SessionState.uin);
            // optString with the current value as fallback means a key missing from the reply
            // leaves that session field unchanged.
            JSONObject json = this.response.parseJson();
            // account uin
            SessionState.uin = json.optString("Uin",
                    SessionState.uin);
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
            String maxUserCountText = this.response
                    .getJsonString("MaxUserCount");
            // Only a non-blank MaxUserCount replaces the stored limit; an absent or blank value
            // keeps the old one.
            if ((maxUserCountText != null)
                    && (!(maxUserCountText.trim().equals("".trim())))) {
                SessionState.maxUserCount = Integer.valueOf(maxUserCountText);
            }
            // Unlike the optString fields above, cachePath is overwritten unconditionally with the
            // CheckSum value.
            SessionState.cachePath = this.response
                    .getJsonString("CheckSum");
            String hasSetPasswordText = this.response
                    .getJsonString("HasSetPassword");
            // An absent HasSetPassword is treated as true; otherwise only a trimmed "1" counts, so
            // "0" or "yes" give false.
            SessionState.hasSetPassword = ((hasSetPasswordText == null) ? true
                    : hasSetPasswordText.trim().equals("1"));
            String hasBind91Text = this.response
                    .getJsonString("HasBind91");
            // "1" sets true and "0" sets false; any other non-blank text leaves the previous
            // hasBind91, and an absent or blank value forces false.
            if ((hasBind91Text != null)
                    && (!(hasBind91Text.trim().equals("".trim())))) {
                if (hasBind91Text.equals("1")) {
                    SessionState.hasBind91 = true;
                } else if (hasBind91Text.equals("0")) {
                    SessionState.hasBind91 = false;
                }
            } else {
                SessionState.hasBind91 = false;
            }
            // paymentFlag mirrors hasBind91 and decides whether saveLoginState writes the account
            // below.
            SessionState.paymentFlag = SessionState.hasBind91;
            // save history
            AccountHistoryStore.save(this.context,
                    SessionState.userName, SessionState.autoLoginSign);
            // if bound with 91, save the login state
            if (SessionState.paymentFlag) {
                saveLoginState();
            }
            String isOwnerText = this.response.getJsonString("IsOwner");
            if ((isOwnerText != null) && (isOwnerText.equals("1"))) {
                isOwner = true;
            }
            j = 0;
        }

        return j;
    }

    // / <summary>
    // / Check what caller stack needs to be execute
    // / </summary>
    // / <param name="requestId">Serial number of the finished request</param>
    private void checkCallerStack(int requestId) {
        // 1: get response results
        ResponseHolder holder = (ResponseHolder) this.pendingRequests
                .get(Integer.valueOf(requestId));
        // 2: unbind listener events
        cancelRequest();
        // The holder was fetched before cancelRequest removed it from the map, so its data is
        // still readable here.
        byte[] data = holder.getData();
        // An empty or missing body reports -3 and leaves this.response as the previous packet,
        // which is null on first use.
        if ((data == null) || (data.length == 0)) {
            deliverResult(this.response, -3, null);
            return;
        }

        this.response = new EncryptedJsonPacket(data);
        // Only a valid packet is inspected; its id selects the branch, and that id, or the
        // ResultCode substituted for it, is what deliverResult receives.
        if (this.response.isValid()) {
            int i = this.response.getId();
            switch (i) {
                case 0: // // normal return: 0)
                    Logger.info(this.logTag, "success request data!", this.context);
                    int j = parseLoginResult();
                    // A non-zero ResultCode replaces the packet id as the reported code; for
                    // example, id 0 with ResultCode 105 reports 105 and skips both the owner
                    // handler and onLoginDone.
                    if (j != 0) {
                        if (this.autoLogin) {
                            AccountStore3.clearAutoLogin(this.context);
                        }
                        i = j;
                        break;
                    }

                    if (this.isOwner)
                        this.handler.sendEmptyMessage(0);
                    else
                        onLoginDone();
                    break;
                case 2:
                    Logger.error(this.logTag, "this error code is " + i,
                            this.context);
                    // Id 2 only clears paymentFlag; unlike the other error ids, it keeps the
                    // stored auto-login.
                    SessionState.paymentFlag = false;
                    break;
                default: // other error codes
                    Logger.error(this.logTag, "this error code is " + i,
                            this.context);
                    if (this.autoLogin)
                        AccountStore3.clearAutoLogin(this.context);
                    break;
            }
            deliverResult(this.response, i, null);
        } else {
            Logger.error(this.logTag, "Invalid data!", this.context);
            deliverResult(this.response, -3, null);
        }
    }

    // / <summary>
    // / Save the login status
    // / </summary>
    private void saveLoginState() {
        // With no auto-login sign, auto-login and password saving are switched off before the
        // name, sign and device id are written; AccountStore3.save runs last, after all the
        // setters.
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
    // / Unbind a response request
    // / </summary>
    private void cancelRequest() {
        try {
            // Unbinds by passing null as the handler for this.requestId, which equals the id
            // checkCallerStack was given because the finish listener only calls it on a match; any
            // exception is printed and swallowed.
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
        // The URL is resolved from ResourceCache by service code, with NetConfig.payUrl passed as
        // the second argument.
        String url = ResourceCache.getInstance().getString(this.serviceCode,
                NetConfig.payUrl);
        // buildRequestBody runs inside this call, so the credentials must already be stored; the
        // returned id is saved before the holder is filed under it.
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
        // The packet header uses type byte 2 here, as the register request does, whereas the
        // third-party and verify requests use 0.
        RequestPacket packet = new RequestPacket((byte) 2,
                this.serviceCode, this.context);
        HashMap<String, String> hashMap = buildLoginParams();
        return packet.pack(hashMap);
    }

    // // / <summary>
    // /// To create request packet parameters
    // /// </summary>
    private HashMap<String, String> buildLoginParams() {
        Logger.info("TAG", "Set request parameters!", this.context);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("AccountType",
                String.valueOf(this.accountType));
        hashMap.put(
                "AccountName",
                this.accountName);
        hashMap.put("ChannelId",
                ChannelUtil.getChannelId(this.context));
        String savePassword = AccountStore3.getSavedPassword(this.context);
        // AutoLogin is "1" only when a saved password exists and equals the given one exactly; a
        // null saved password or any difference gives "0". AccountPass is sent the same way in
        // both branches.
        if ((savePassword != null) && (savePassword.equals(this.accountPass))) {
            hashMap.put(
                    "AccountPass",
                    this.accountPass);
            hashMap.put("AutoLogin", "1");
        } else {
            hashMap.put(
                    "AccountPass",
                    this.accountPass);
            hashMap.put("AutoLogin", "0");
        }
        return hashMap;
    }
}
