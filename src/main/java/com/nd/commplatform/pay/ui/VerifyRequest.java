/*
 * Asks the pay service whether an account is verified and reports the HasVerify number through the
 * callback. verifyAccount stores the account type, token, name, password, auto-login choice,
 * context and callback, registers listeners tied to the current request id, and sendRequest posts
 * the credentials and files the ResponseHolder under the returned id. checkCallerStack unbinds the
 * request and wraps the reply. Packet id 0 is delivered from parseVerifyResult with code 0 and the
 * HasVerify value; every other outcome is delivered from checkCallerStack with a null payload.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyRequest extends BaseRequest<Integer> {

    /**
     * Service code used for both the URL lookup and the packet header.
     */
    private short serviceCode = 31;
    /**
     * Holders keyed by id; added on send and removed by cancelRequest.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private String accountType;
    private int requestId;
    private String token;
    private RequestHandler dispatcher;
    /**
     * Last wrapped reply; passed by the -2 start and error reports, so it is null before any
     * response has been wrapped.
     */
    private EncryptedJsonPacket response;

    private String accountName;
    /**
     * Only decides the AutoLogin parameter, and only when both a name and a password are given.
     */
    private boolean autoLogin;
    private String accountPass;

    // / <summary>
    // / Register callback event handler
    // / </summary>
    private void registerListeners() {
        // A new dispatcher is built for each call; other ids, and start or error callbacks with
        // serial number 0, are ignored.
        this.dispatcher = new RequestHandler();
        this.dispatcher
                .setFinishListener(new RequestHandler.OnFinishListener() {
                    @Override
                    public void onFinish(int requestId, int serialNo) {
                        if (requestId == VerifyRequest.this.requestId)
                            checkCallerStack(requestId);
                    }
                });
        this.dispatcher.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int serialNo) {
                if ((serialNo != 0) && (requestId == VerifyRequest.this.requestId))
                    deliverResult(response, -2, null);
            }
        });
        this.dispatcher.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int serialNo, Exception ex) {
                if ((requestId == VerifyRequest.this.requestId) && (serialNo != 0))
                    deliverResult(response, -2, null);

            }
        });
    }

    // / <summary>
    // / Verify account request
    // / </summary>
    // / <param name="accountType">Account category</param>
    // / <param name="token">Automatic login identification</param>
    // / <param name="accountName">Account name</param>
    // / <param name="accountPass">Account password</param>
    // / <param name="autologin">Whether to log in automatically</param>
    // / <param name="context">context</param>
    // / <param name="callback">Callback receiving the result</param>
    // / <returns>The unique serial number assigned to the request</returns>
    public int verifyAccount(String accountType, String token,
                             String accountName, String accountPass, boolean autologin,
                             Context context, NdCallbackListener<Integer> callback) {
        this.accountType = accountType;
        this.token = token;
        this.accountName = accountName;
        this.accountPass = accountPass;
        this.autoLogin = autologin;
        this.context = context;
        this.callback = callback;
        // Listeners are registered first, since sendRequest hands this.dispatcher to
        // RequestManager.
        registerListeners();
        Logger.info(this.logTag, "begin request data!", context);
        return sendRequest();
    }

    // / <summary>
    // / response results
    // / </summary>
    // / <returns>error code</returns>
    private int parseVerifyResult() {
        JSONObject json = this.response.parseJson();
        // A missing HasVerify counts as 0. ResultCode is not read, so any reply with packet id 0
        // is delivered as code 0; for example, {"HasVerify":1} reports code 0 with payload 1.
        int hasVerify = json.optInt("HasVerify", 0);
        deliverResult(response, 0, hasVerify);
        return 0;
    }

    // / <summary>
    // / Check what caller stack needs to be execute
    // / </summary>
    // / <param name="requestId">Serial number of the finished request</param>
    private void checkCallerStack(int requestId) {
        // 1: get the response results
        ResponseHolder holder = this.pendingRequests
                .get(Integer.valueOf(requestId));
        // 2: unbind listener events
        cancelRequest();
        // The holder was read before its removal; empty or missing data reports -3.
        byte[] data = holder.getData();
        if ((data == null) || (data.length == 0)) {
            deliverResult(this.response, -3, null);
            return;
        }

        this.response = new EncryptedJsonPacket(data);
        if (this.response.isValid()) {
            int i = this.response.getId();
            switch (i) {
                case 0: // // normal return:0
                    Logger.info(this.logTag, "success request data!", this.context);
                    parseVerifyResult();
                    break;
                case 2:
                    Logger.error(this.logTag, "this error code is " + i,
                            this.context);
                    // Id 2 clears paymentFlag before reporting 2.
                    SessionState.paymentFlag = false;
                    deliverResult(this.response, i, null);
                    break;
                default: // other error codes
                    Logger.error(this.logTag, "this error code is " + i,
                            this.context);
                    deliverResult(this.response, i, null);
                    break;
            }
        } else {
            Logger.error(this.logTag, "Invalid data!", this.context);
            deliverResult(this.response, -3, null);
        }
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
    // / Send request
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
        HashMap<String, String> hashMap = buildVerifyParams();
        return packet.pack(hashMap);
    }

    // // / <summary>
    // /// To create a request package parameters
    // /// </summary>
    private HashMap<String, String> buildVerifyParams() {
        Logger.info("TAG", "Set request parameters!", this.context);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // AccountType is always put, even when it is null; the other keys are added only when
        // their value is non-null.
        hashMap.put("AccountType", this.accountType);
        if (this.token != null) {
            hashMap.put("Token", this.token);
        }

        if (this.accountName != null) {
            hashMap.put("AccountName",
                    this.accountName);
        }

        if (this.accountPass != null) {
            hashMap.put("AccountPass",
                    this.accountPass);
        }

        // AutoLogin is sent only when both a name and a password are present; for example, a name
        // and password with autologin true add "1", while a token-only call adds no AutoLogin key.
        if (this.accountName != null && this.accountPass != null) {
            hashMap.put("AutoLogin", this.autoLogin ? "1" : "0");
        }

        return hashMap;
    }
}
