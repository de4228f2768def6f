/*
 * Fetches the account balance over the network and hands it to the caller's callback as a Double.
 * requestBalance stores the context and callback, builds a new RequestHandler whose listeners act
 * only on the current requestId, then sends a packet with no parameters and keeps the
 * ResponseHolder under the id RequestManager returns. When the finish event arrives,
 * handleResponse unbinds the handler and decodes the reply; on server code 0 it copies the
 * password flags and the balance into SessionState before delivering the value. Start and error
 * failures report -2, empty or undecodable replies report -3, and other server codes are passed on
 * with no data.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class BalanceRequest extends BaseRequest<Double> {
    private RequestHandler netTask;
    private int requestId;
    /**
     * Maps each id returned by RequestManager to the holder that receives its reply bytes;
     * sendRequest adds the entry and cancelRequest removes it.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    /**
     * The last decoded reply; it stays null until handleResponse parses one, so failure callbacks
     * before that pass null.
     */
    private EncryptedJsonPacket response;

    /**
     * Must run before sendRequest, which passes netTask to RequestManager.
     */
    private void initListeners() {
        netTask = new RequestHandler();

        netTask.setFinishListener(new RequestHandler.OnFinishListener() {

            @Override
            public void onFinish(int requestId, int resultCode) {
                // Events for any other id are ignored, so only the request most recently sent by
                // this object is processed.
                if (requestId == BalanceRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });

        netTask.setStartListener(new RequestHandler.OnStartListener() {

            @Override
            public void onStart(int requestId, int resultCode) {
                // A nonzero code at start means the request did not begin; the caller gets -2 and
                // no balance.
                if (resultCode != 0 && requestId == BalanceRequest.this.requestId) {
                    deliverResult(response, -2, null);
                }
            }

        });

        netTask.setErrorListener(new RequestHandler.OnErrorListener() {

            @Override
            public void onError(int requestId, int resultCode, Exception ex) {
                if (requestId == BalanceRequest.this.requestId && resultCode != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    /**
     * Any exception here is printed and swallowed, so handleResponse continues to decode the
     * reply.
     */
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
        // The holder must be read before cancelRequest, which removes it from pendingRequests.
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

        // The packet id is the server's result code, and it becomes the code passed to the
        // callback.
        int resultCode = response.getId();
        switch (resultCode) {
        case 0:
            Logger.info(logTag, "success request data!", context);
            parseBalance(resultCode);

            break;
        case 2:
            Logger.warn(logTag, "this error code is " + resultCode, context);
            SessionState.paymentFlag = false;

            deliverResult(response, resultCode, null);
            break;
        default:
            Logger.warn(logTag, "this error code is " + resultCode, context);

            deliverResult(response, resultCode, null);
            break;
        }

    }

    private int sendRequest() {
        final ResponseHolder responseHolder = new ResponseHolder();
        RequestManager requestManager = RequestManager.getInstance();
        requestId = requestManager.sendRequest(
                ResourceCache.getInstance().getString(
                        103, NetConfig.payTestUrl),
                buildRequestBody(), responseHolder, null, netTask,
                context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }

    private void parseBalance(int resultCode) {
        String needCheckPwd = response.getJsonString("NeedCheckPayPassword");
        SessionState.needCheckPayPassword = needCheckPwd;

        String hasPassword = response.getJsonString("HasPassword");
        // A missing HasPassword counts as true; otherwise only "1", ignoring surrounding spaces,
        // counts, so " 1 " gives true and "0" gives false.
        SessionState.hasPassword = hasPassword ==null ? true : hasPassword.trim().equals("1");

        String balanceString = response.getJsonString("Balance");
        SessionState.balance = balanceString;
        if (balanceString != null && balanceString.length() > 0) {
            // For example "25.5" is delivered as 25.5 with code 0; a null or empty Balance turns
            // the success into -3.
            deliverResult(response, resultCode, Double.parseDouble(balanceString));
        } else {
            deliverResult(response, -3, null);
        }
    }

    private byte[] buildRequestBody() {
        final RequestPacket requestPacket = new RequestPacket(
                (byte) 0, (short) 103,
                context);
        return requestPacket.pack();

    }

    public int requestBalance(Context context, NdCallbackListener<Double> callback) {
        this.context = context;
        this.callback = callback;
        initListeners();
        Logger.info(logTag, "begin request data!", context);
        return sendRequest();
    }

}
