/*
 * Sends a third-party id with its account type to the pay service and reports the outcome without
 * reading the reply body. loginThirdParty stores the inputs, context and callback and registers
 * listeners that only react to the current request id; sendRequest then posts the packet and files
 * its ResponseHolder under the returned id. On finish, checkCallerStack unbinds the request, wraps
 * the bytes, and passes the packet id to deliverResult together with the account type that was
 * sent.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class ThirdIdRequest extends BaseRequest<String> {
    private String accountType;
    private String thirdId;
    /**
     * Service code used to pick the URL and to build the RequestPacket header.
     */
    private short serviceCode = 35;
    /**
     * Holders keyed by request id; added on send and removed in cancelRequest.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private int requestId;
    private RequestHandler dispatcher;
    /**
     * Last wrapped reply; the -2 start and error reports pass it, so it is null before any
     * response has been wrapped.
     */
    private EncryptedJsonPacket response;

    // / <summary>
    // / Register callback event handler
    // / </summary>
    private void registerListeners() {
        // A fresh dispatcher is built for each call; callbacks for other ids, and start or error
        // callbacks with serial number 0, are ignored.
        this.dispatcher = new RequestHandler();
        this.dispatcher.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int serialNo) {
                if (requestId == ThirdIdRequest.this.requestId)
                    checkCallerStack(requestId);
            }
        });
        this.dispatcher.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int serialNo) {
                if ((serialNo != 0) && (requestId == ThirdIdRequest.this.requestId))
                    deliverResult(response, -2, null);
            }
        });
        this.dispatcher.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int serialNo, Exception ex) {
                if ((requestId == ThirdIdRequest.this.requestId) && (serialNo != 0))
                    deliverResult(response, -2, null);

            }
        });
    }

    // / <summary>
    // / Unbind request response
    // / </summary>
    private void cancelRequest() {
        // Unbinds the current id and drops its holder; a thrown exception is printed and
        // swallowed.
        try {
            RequestManager.getInstance().bindHandler(this.requestId,
                    null);
            this.pendingRequests.remove(Integer.valueOf(this.requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // / <summary>
    // / Check what caller stack needs to be execute
    // / </summary>
    // / <param name="requestId">Serial number of the finished request</param>
    private void checkCallerStack(int requestId) {
        // 1: get the response results
        ResponseHolder holder = this.pendingRequests.get(Integer
                .valueOf(requestId));
        // 2: unbind listener events
        cancelRequest();
        // The holder was read before its removal; empty or missing data reports -3 with a null
        // payload.
        byte[] data = holder.getData();
        if ((data == null) || (data.length == 0)) {
            deliverResult(this.response, -3, null);
            return;
        }

        this.response = new EncryptedJsonPacket(data);
        if (this.response.isValid()) {
            int i = this.response.getId();
            // Packet id 2 also clears paymentFlag; no id changes the payload that is reported.
            switch (i) {
                case 0: // // normal return：0
                    Logger.info(this.logTag, "success request data!", this.context);
                    break;
                case 2:
                    Logger.error(this.logTag, "this error code is " + i, this.context);
                    SessionState.paymentFlag = false;
                    break;
                default: // other error codes
                    Logger.error(this.logTag, "this error code is " + i, this.context);
                    break;
            }
            // Every valid packet, error ids included, hands back the account type string passed to
            // loginThirdParty, with the packet id as the result code.
            deliverResult(this.response, i, this.accountType);
        } else {
            Logger.error(this.logTag, "Invalid data!", this.context);
            deliverResult(this.response, -3, null);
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
        // Type byte 0 here, unlike the login and register requests, which use 2.
        RequestPacket packet = new RequestPacket((byte) 0,
                this.serviceCode, this.context);
        HashMap<String, String> hashMap = buildThirdIdParams();
        return packet.pack(hashMap);
    }

    // / <summary>
    // / Third-party id request
    // / </summary>
    // / <param name="accountType">Account type</param>
    // / <param name="thirdId">Third-party id</param>
    // / <param name="context">Context using this method</param>
    // / <param name="callback">Callback receiving the account type</param>
    // / <returns>The unique serial number assigned to the request</returns>
    public int loginThirdParty(String accountType, String thirdId,
                               Context context, NdCallbackListener<String> callback) {
        this.accountType = accountType;
        this.thirdId = thirdId;
        this.context = context;
        this.callback = callback;
        // Listeners must exist before sendRequest passes the dispatcher on to RequestManager.
        registerListeners();
        Logger.info(this.logTag, "begin request data!", context);
        return sendRequest();
    }

    // / <summary>
    // / To create a request package parameters
    // / </summary>
    private HashMap<String, String> buildThirdIdParams() {
        Logger.info("TAG", "Set request parameters!", this.context);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Both values go into the map as given, null included.
        hashMap.put("AccountType", this.accountType);
        hashMap.put("ThirdId", this.thirdId);
        return hashMap;
    }
}
