/*
 * Fetches text from the service base URL joined with a caller-given path and hands it to the
 * callback as a string. request stores the context, path and callback, builds a new
 * RequestHandler, then sendRequest gets a request id from RequestManager and files a fresh
 * ResponseHolder under that id in taskHolder. When the handler reports that the current id has
 * finished, handleResponse reads the holder's bytes, unbinds the handler and drops the holder,
 * then delivers code 0 with the decoded text, or -3 if no bytes arrived. Start or error events for
 * the current id with a nonzero type deliver -2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AppNoticeRequest extends BaseRequest {

    /**
     * Id of the latest request; each listener compares incoming ids against it, so events for any
     * other id are ignored.
     */
    private int requestId;
    private Context appContext;
    private String path;

    private RequestHandler handler;
    private HashMap<Integer, ResponseHolder> taskHolder = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket resultResponse;

    private void addRequestHandler() {
        handler = new RequestHandler();
        handler.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int requestType) {
                if (requestId == AppNoticeRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                // A start event with type 0 is ignored; only a nonzero type for the current id
                // ends the request with -2.
                if (requestType != 0
                        && requestId == AppNoticeRequest.this.requestId) {
                    deliverResult(resultResponse,
                                  -2, null);
                }
            }
        });
        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == AppNoticeRequest.this.requestId
                        && requestType != 0) {
                    deliverResult(resultResponse,
                                  -2, null);
                }
            }
        });
    }

    private void releaseRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId, null);
            taskHolder.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(int requestId) {
        // The holder is read before releaseRequest because releaseRequest removes it from
        // taskHolder.
        ResponseHolder holder = taskHolder.get(requestId);
        releaseRequest();

        if (null == holder.getData() || 0 == holder.getData().length) {
            deliverResult(resultResponse, -3, null);
            return;
        }
        byte[] src = holder.getData();
        try {
            // UTF-8 is a charset every Java runtime must support, so this decode does not reach
            // the catch in practice.
            String str = new String(src, "utf-8");
            deliverResult(resultResponse, 0, str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        // Unlike the packet-based requests, no encoded body is built here; the URL is the base
        // address with the path appended as given.
        requestId = RequestManager.getInstance().sendRequest(
                        NetConfig.urlServiceBase + path, holder, null, handler, appContext);
        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    /***
     * 开始请求数据
     */
    public int request(Context appContext, String path,
                       NdCallbackListener<String> callback) {
        this.appContext = appContext;
        this.path = path;
        this.callback = callback;
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", appContext);

        return sendRequest();
    }
}
