/*
 * Fetches update info from NetConfig.updateUrl and hands it to the callback as a map. fetch stores
 * the context and callback and registers a RequestHandler whose listeners react only to events
 * carrying the current requestId. sendRequest then starts the request and keeps its ResponseHolder
 * in taskHolder under that id. On finish, handleResponse releases the id, parses the holder's
 * bytes as UTF-8 JSON and delivers code 0 with "ver" and "data", or -3 when the body is empty or
 * not JSON.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceInfoRequest extends BaseRequest {

    /**
     * Id of the latest request, set by sendRequest; after a second fetch, events of the first
     * request no longer match.
     */
    private int requestId;
    private Context appContext;

    private RequestHandler handler;
    /**
     * Holders by request id; an entry lives from sendRequest until releaseRequest removes it.
     */
    private HashMap<Integer, ResponseHolder> taskHolder = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket resultResponse;

    private void addRequestHandler() {
        handler = new RequestHandler();
        handler.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int requestType) {
                if (requestId == ResourceInfoRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                // Events of request type 0 are skipped; any other type delivers -2 with no map.
                if (requestType != 0
                        && requestId == ResourceInfoRequest.this.requestId) {
                    deliverResult(resultResponse,
                                  -2, null);
                }
            }
        });
        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == ResourceInfoRequest.this.requestId
                        && requestType != 0) {
                    deliverResult(resultResponse,
                                  -2, null);
                }
            }
        });
    }

    private void releaseRequest() {
        try {
            // Binds null as this id's handler, then drops its holder; an exception is only
            // printed.
            RequestManager.getInstance().bindHandler(requestId, null);
            taskHolder.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(int requestId) {
        // The holder is read before releaseRequest removes it from taskHolder; in the other order
        // it would be null.
        ResponseHolder holder = taskHolder.get(requestId);
        releaseRequest();

        if (null == holder.getData() || 0 == holder.getData().length) {

            deliverResult(resultResponse, -3, null);
            return;
        }
        byte[] src = holder.getData();
        try {
            String str = new String(src, "utf-8");
            JSONObject json = new JSONObject(str);
            // readJsonString gives null for a missing or JSON-null key, so a body of {"Ver":"2"}
            // delivers ver "2" and data null.
            String ver = readJsonString(json, "Ver");
            String path = readJsonString(json, "Data");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ver", ver);
            map.put("data", path);
            deliverResult(resultResponse, 0, map);

        } catch (JSONException e) {
            e.printStackTrace();
            deliverResult(resultResponse, -3, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private String readJsonString(JSONObject json, String key) {
        if (json != null && !json.isNull(key) ) {
        	try {
				return json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return null;
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        requestId = RequestManager.getInstance().sendRequest(
                        NetConfig.updateUrl, holder, null, handler, appContext);
        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    /***
     * 开始请求数据
     */
    public int fetch(Context appContext, NdCallbackListener<HashMap<String, String>> callback) {
        this.appContext = appContext;
        this.callback = callback;
        // The handler must exist before sendRequest passes it to the manager.
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", appContext);

        return sendRequest();
    }
}
