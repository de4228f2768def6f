/*
 * Sends a user name to the server under command 18 and, when the server accepts it, updates
 * AccountHistoryStore. requestUserInfo keeps the name, context and callback, creates listeners
 * tied to the returned request id, and packs the name as the UserName parameter. handleResponse
 * detaches the handler and rejects empty or invalid replies with -3, then branches on the server
 * code: 0 saves the name or clears the store, and 2 clears the payment flag. The callback always
 * gets null data; start and error failures give -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class UserInfoRequest extends BaseRequest {
    private RequestHandler netTask;
    /**
     * Used both as the ResourceCache key for the URL and as the packet command.
     */
    private short commandCode = 18;
    private int requestId;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket response;
    /**
     * Read by buildParams when the packet is built, and again by handleResponse on success.
     */
    private String userName;

    private void initListeners() {
        netTask = new RequestHandler();

        netTask.setFinishListener(new RequestHandler.OnFinishListener() {

            @Override
            public void onFinish(int requestId, int resultCode) {
                if (requestId == UserInfoRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });

        netTask.setStartListener(new RequestHandler.OnStartListener() {

            @Override
            public void onStart(int requestId, int resultCode) {
                if (resultCode != 0 && requestId == UserInfoRequest.this.requestId) {
                    deliverResult(response, -2, null);
                }
            }

        });

        netTask.setErrorListener(new RequestHandler.OnErrorListener() {

            @Override
            public void onError(int requestId, int resultCode, Exception ex) {
                if (requestId == UserInfoRequest.this.requestId && resultCode != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    private void cancelRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId,
                    null);
            pendingRequests.remove(requestId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleResponse(int requestId) {
        // Taken before cancelRequest removes it from the map.
        ResponseHolder responseHolder = pendingRequests.get(requestId);
        cancelRequest();
        if (responseHolder.getData() == null || responseHolder.getData().length == 0) {
            deliverResult(response, -3, null);
            return;
        }

        response = new EncryptedJsonPacket(responseHolder.getData());
        if (!response.isValid()) {
            Logger.warn(logTag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }

        int resultCode = response.getId();
        switch (resultCode) {
            case 0:
                // TextUtils.isEmpty is true for null or "", so a non-empty name is saved with null
                // as the third argument, while an empty or null name makes clearAll run instead.
                if (!TextUtils.isEmpty(userName)) {
                    AccountHistoryStore.save(context, userName, null);
                } else {
                    AccountHistoryStore.clearAll(context);
                }
                Logger.info(logTag, "success request data!", context);
                break;
            case 2:
                Logger.warn(logTag, "this error code is " + resultCode, context);
                SessionState.paymentFlag = false;

                break;
            default:
                Logger.warn(logTag, "this error code is " + resultCode, context);
                break;
        }

        // Each decoded reply goes to the callback with its server code, after any store or
        // SessionState change.
        deliverResult(response, resultCode, null);
    }

    private int sendRequest() {
        final ResponseHolder responseHolder = new ResponseHolder();
        RequestManager requestManager = RequestManager.getInstance();
        requestId = requestManager.sendRequest(
                ResourceCache.getInstance().getString(commandCode,
                        NetConfig.payUrl), buildRequestBody(),
                responseHolder, null, netTask, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }

    private byte[] buildRequestBody() {
        final RequestPacket requestPacket = new RequestPacket(
                (byte) 0, commandCode, context);

        return requestPacket.pack(buildParams());

    }

    private HashMap<String, String> buildParams() {
        Logger.info("TAG", "Set request parameters!", context);

        // A plain HashMap is used here, so a null userName is put into the map as a null value.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("UserName", userName);
        return params;
    }

    /**
     * Returns the id that the listeners use to match the finish event.
     */
    public int requestUserInfo(String userName, Context context,
                               NdCallbackListener callback) {
        this.userName = userName;
        this.context = context;
        this.callback = callback;
        initListeners();
        Logger.info(logTag, "begin request data!", context);
        return sendRequest();
    }

}
