/*
 * Registers a new account with the pay service and, on success, stores the returned identity as
 * the current session. registerAccount saves the user name, password, context and callback, wires
 * a fresh RequestHandler whose listeners only react to the current request id, and sendRequest
 * posts a packet holding just UserName and Password, filing the ResponseHolder under that id.
 * checkCallerStack then unbinds the request and wraps the reply; for packet id 0,
 * parseRegisterResult overwrites SessionState and writes the login through AccountStore3. One
 * deliverResult call then reports the packet id, a ResultCode, or -3.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class RegisterRequest2 extends BaseRequest<Object> {
    private String userName;
    private String password;
    /**
     * Service code used for both the URL lookup and the RequestPacket header.
     */
    private short serviceCode = 36;
    /**
     * Holders keyed by request id; sendRequest fills it and cancelRequest empties it.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private int requestId;
    private RequestHandler dispatcher;
    /**
     * Last wrapped reply, passed as-is by the -2 start and error reports, so it is null until a
     * response has been wrapped.
     */
    private EncryptedJsonPacket response;
    /**
     * Set from IsOwner and never reset; when true, checkCallerStack posts to the handler instead
     * of calling onRegisterDone.
     */
    private boolean isOwner = false;
    /**
     * Built without a Looper argument, so it runs messages on the thread that created this object;
     * every message goes to onHandlerMessage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterRequest2.this.onHandlerMessage();
        }
    };

    // / <summary>
    // / Message processing
    // / </summary>
    private void onHandlerMessage() {

    }

    private void onRegisterDone() {

    }

    // / <summary>
    // / Register callback event handler：
    // / </summary>
    private void registerListeners() {
        // Each registerAccount call replaces the dispatcher, and the listeners read requestId when
        // the callback fires, so they match only the latest send.
        this.dispatcher = new RequestHandler();
        this.dispatcher.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int serialNo) {
                if (requestId == RegisterRequest2.this.requestId)
                    checkCallerStack(requestId);
            }
        });
        this.dispatcher.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int serialNo) {
                // Start and error callbacks report -2 only for the current id with a non-zero
                // serial number; a serial number of 0 is ignored.
                if ((serialNo != 0) && (requestId == RegisterRequest2.this.requestId))
                    deliverResult(response, -2, null);
            }
        });
        this.dispatcher.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int serialNo, Exception ex) {
                if ((requestId == RegisterRequest2.this.requestId) && (serialNo != 0))
                    deliverResult(response, -2, null);

            }
        });
    }

    // / <summary>
    // /  request
    // / </summary>
    // / <param name="userName">account</param>
    // / <param name="password">Account password</param>
    // / <param name="context">The context using this method</param>
    // / <param name="callback">Callback receiving the result</param>
    // / <returns>The unique serial number assigned to the request</returns>
    public int registerAccount(String userName, String password,
                               Context context, NdCallbackListener<Object> callback) {
        this.userName = userName;
        this.password = password;
        this.context = context;
        this.callback = callback;
        // Listeners are registered first, because sendRequest hands this.dispatcher to
        // RequestManager.
        registerListeners();
        Logger.info(this.logTag, "begin request data!", context);
        return sendRequest();
    }

    // / <summary>
    // / response
    // / </summary>
    // / <returns>error code</returns>
    private int parseRegisterResult() {
        String resultCode = this.response
                .getJsonString("ResultCode");
        int i;
        // A missing ResultCode means success, and unparseable text means 2001; for example "7"
        // returns 7 and leaves the session untouched.
        if (resultCode != null) {
            try {
                i = Integer.parseInt(resultCode);
            } catch (Exception e) {
                i = 2001;
            }
        } else {
            i = 0;
        }
        // On success each field is assigned straight from getJsonString, so, unlike the login
        // reply, a missing key does not keep the previous session value; here AutoLoginSign is
        // taken from the reply.
        if (i == 0) {
            // account uin
            SessionState.uin = this.response.getJsonString("Uin");
            // username
            SessionState.userName = this.response
                    .getJsonString("UserName");
            SessionState.nickName = this.response
                    .getJsonString("NickName");
            SessionState.payUserName = this.response.getJsonString("PayUserName");
            SessionState.lastUploadContactTime = this.response
                    .getJsonString("LastUploadContactTime");
            // auto login sign
            SessionState.autoLoginSign = this.response
                    .getJsonString("AutoLoginSign");
            String maxUserCountText = this.response
                    .getJsonString("MaxUserCount");
            // Only a non-blank MaxUserCount replaces the stored limit.
            if ((maxUserCountText != null)
                    && (!(maxUserCountText.trim().equals("".trim())))) {
                SessionState.maxUserCount = Integer.valueOf(maxUserCountText);
            }
            // checksum
            SessionState.cachePath = this.response.getJsonString("CheckSum");
            String hasSetPasswordText = this.response
                    .getJsonString("HasSetPassword");
            // An absent HasSetPassword means true; otherwise only a trimmed "1" is true.
            SessionState.hasSetPassword = ((hasSetPasswordText == null) ? true
                    : hasSetPasswordText.trim().equals("1"));
            // A registered account is always marked as bound and payable, and saveLoginState below
            // runs unconditionally.
            SessionState.paymentFlag = true;
            SessionState.hasBind91 = true;
            // save history
            AccountHistoryStore.save(this.context,
                    SessionState.userName, SessionState.autoLoginSign);
            // save the login state
            saveLoginState();
            String isOwnerText = this.response.getJsonString("IsOwner");
            if ((isOwnerText != null) && (isOwnerText.equals("1"))) {
                isOwner = true;
            }
            i = 0;
        }

        return i;
    }

    // / <summary>
    // / Check what caller stack needs to be execute
    // / </summary>
    // / <param name="requestId">Serial number of the finished request</param>
    private void checkCallerStack(int requestId) {
        // 1: get response results
        ResponseHolder holder = this.pendingRequests
                .get(Integer.valueOf(requestId));
        // 2: unbind listener events
        cancelRequest();
        // The holder was read before cancelRequest removed it; an empty or missing body reports -3
        // and keeps the previous response.
        byte[] data = holder.getData();
        if ((data == null) || (data.length == 0)) {
            deliverResult(this.response, -3, null);
            return;
        }

        this.response = new EncryptedJsonPacket(data);
        if (this.response.isValid()) {
            int i = this.response.getId();
            switch (i) {
                case 0: // // normal return：0)
                    Logger.info(this.logTag, "success request data!", this.context);
                    int j = parseRegisterResult();
                    // A non-zero ResultCode is reported instead of the packet id; for example, id
                    // 0 with ResultCode 7 reports 7 and skips both the handler and onRegisterDone.
                    if (j != 0) {
                        i = j;
                        break;
                    }

                    if (this.isOwner)
                        this.handler.sendEmptyMessage(0);
                    else
                        onRegisterDone();
                    break;
                case 2:
                    Logger.error(this.logTag, "this error code is " + i,
                            this.context);
                    // Id 2 clears paymentFlag, other ids are only logged, and no error here clears
                    // the stored auto-login.
                    SessionState.paymentFlag = false;

                    break;
                default: // other error codes
                    Logger.error(this.logTag, "this error code is " + i, this.context);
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
        // After registration, auto-login and password saving are always switched off; then the
        // name, sign and device id are written, and AccountStore3.save runs last.
        AccountStore3.setAutoLogin(this.context, false);
        AccountStore3.setPasswordSaved(this.context, false);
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
            // Unbinds the current id and drops its holder; exceptions are printed and swallowed,
            // so the reply is still processed.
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
        // The URL comes from ResourceCache by service code, with NetConfig.payUrl as the second
        // argument.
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
        // Type byte 2 with the service code, as in the login request.
        RequestPacket packet = new RequestPacket((byte) 2,
                this.serviceCode, this.context);
        HashMap<String, String> hashMap = buildRegisterParams();
        return packet.pack(hashMap);
    }

    // // / <summary>
    // /// To create request packet parameters
    // /// </summary>
    private HashMap<String, String> buildRegisterParams() {
        Logger.info("TAG", "Set request parameters!", this.context);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Only the user name and password are sent; null values go into the map as they are.
        hashMap.put("UserName", this.userName);
        hashMap.put("Password", this.password);
        return hashMap;
    }
}
