/*
 * Uploads a photo with command 12 to NetConfig.payUrl as a Base64 "PhotoData" parameter. On
 * success it caches the decoded image in a "portrait" subdirectory and delivers what
 * IconLoader.cacheIcons returns. uploadPhoto stores the bytes, context and listener, builds a
 * fresh RequestHandler and sends the request. The returned id becomes requestId and keys the
 * ResponseHolder in pendingRequests. The finish listener for that id runs checkCallerStack, which
 * unbinds the request, parses the reply and picks the result code to deliver.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.NdCallbackListener;

import java.util.HashMap;

public class PhotoUploadRequest extends BaseRequest {

    private RequestHandler requestManager = null;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private int requestId = 0;
    private EncryptedJsonPacket response;
    /**
     * Set by uploadPhoto and read twice: once to build the request and again after success to
     * decode the bitmap, so the same bytes must still be here when the reply arrives.
     */
    private byte[] photoData;
    private final short command = 12;

    private String buildPortraitUrl(String checkSum) {
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, and
        // that null is handed to cacheIcons.
        Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        IconLoader iconLoader = IconLoader.getInstance();
        iconLoader.setSubDir("portrait");
        // The cache entry is keyed by SessionState.uin and the server's checksum, so a new
        // checksum gives a new entry for the same user.
        return iconLoader.cacheIcons(SessionState.uin, checkSum, bitmap);
    }
    
    private void registerListeners() {
        requestManager = new RequestHandler();

        requestManager.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int index, int requestType) {
                if (index == requestId) {
                    checkCallerStack(index);
                }
            }
        });

        requestManager.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int index, int requestType) {
                // Start events with a nonzero type for the current id deliver -2 with no data.
                if (requestType != 0) {
                    if (index == requestId) {
                        deliverResult(response, -2, null);
                    }
                }
            }
        });

        requestManager.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int index, int requestType, Exception e) {
                // Errors deliver -2 only for the current id and a nonzero request type.
                if (index == requestId && requestType != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }
    
    private void removeRequest() {
        try {
            // Unbinds by requestId, which equals the finish index because checkCallerStack is
            // called only on a match.
            RequestManager.getInstance().bindHandler(requestId, null);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void checkCallerStack(int index) {
        ResponseHolder holder = this.pendingRequests.get(index);
        removeRequest();

        // Missing or empty reply bytes deliver -3.
        if (holder.getData() != null && holder.getData().length != 0) {
            response = new EncryptedJsonPacket(holder.getData());
            if (!response.isValid()) {
                Logger.error(logTag, "Invalid data!", context);
                deliverResult(response, -3, null);
            } else {
                // Code 0 parses the body, 2 also clears SessionState.paymentFlag, and other codes
                // pass through unchanged.
                int resultCode = response.getId();
                switch (resultCode) {
                    case 0:
                        Logger.debug(logTag, "success request data!", context);
                        onSuccess(resultCode);
                        break;
                    case 2:
                        Logger.error(logTag, "this error code is " + resultCode , context);
                        SessionState.paymentFlag = false;
                        deliverResult(response, resultCode, null);
                        break;
                    default:
                        Logger.error(logTag, "this error code is " + resultCode , context);
                        deliverResult(response, resultCode, null);
                        break;
                }
            }
        } else {
            deliverResult(response, -3, null);
        }
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        RequestManager manager = RequestManager.getInstance();
        ResourceCache.getInstance();
        requestId = manager.sendRequest(ResourceCache.getString(command, NetConfig.payUrl), buildRequestBody(), holder, null, requestManager, context);
        this.pendingRequests.put(requestId, holder);
        return requestId;
    }
    
    private void onSuccess(int resultCode) {
        String cpSum = response.getJsonString("CheckSum");
        // The checksum is stored in SessionState.cachePath before the portrait is cached and
        // delivered.
        SessionState.cachePath = cpSum;
        deliverResult(response, resultCode, buildPortraitUrl(cpSum));
    }

    private byte[] buildRequestBody() {
        return new RequestPacket((byte) 0, command, context).pack(buildParams());
    }

    private HashMap<String, String> buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();
        // With null or empty photo data, the PhotoData key is left out of the request entirely.
        if (photoData != null && photoData.length > 0)  {
            params.putParam("PhotoData", new String(Base64Util.encode(photoData)));
        }
        return params;
    }
    
    public int uploadPhoto(byte[] data, Context context, NdCallbackListener listener) {
        this.photoData = data;
        this.context = context;
        this.callback = listener;
        registerListeners();
        Logger.debug(logTag, "begin request data!", context);
        return sendRequest();
    }
}
