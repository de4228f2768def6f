/*
 * Requests one icon image by id and delivers it as an NdIcon. requestIcon saves the icon id, icon
 * type, checksum and photo type, which buildParams later sends as string parameters in a command
 * 52 packet. The reply is routed by request id to handleResponse, which releases the binding,
 * checks the packet, clears the payment flag on code 2 and then always calls parseIcon. parseIcon
 * builds an icon that carries the requested id and photo type for every server code, and fills in
 * the checksum and decoded bitmap only on success.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

public class IconRequest2 extends BaseRequest {
    private RequestHandler netTask;
    private final short commandId = 52;
    private int requestId;
    /**
     * One holder per request id; sendRequest fills it and cancelRequest empties it.
     */
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket response;
    private int iconType;
    private String iconId;
    private String checkSum;
    private int photoType;

    private void initListeners() {
        netTask = new RequestHandler();

        netTask.setFinishListener(new RequestHandler.OnFinishListener() {

            @Override
            public void onFinish(int requestId, int resultCode) {
                if (requestId == IconRequest2.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });

        netTask.setStartListener(new RequestHandler.OnStartListener() {

            @Override
            public void onStart(int requestId, int resultCode) {
                if (resultCode != 0 && requestId == IconRequest2.this.requestId) {
                    // Start failures give -2 and a null icon, unlike server errors, which still
                    // receive an NdIcon from parseIcon.
                    deliverResult(response, -2, null);
                }
            }

        });

        netTask.setErrorListener(new RequestHandler.OnErrorListener() {

            @Override
            public void onError(int requestId, int resultCode, Exception ex) {
                if (requestId == IconRequest2.this.requestId && resultCode != 0) {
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
        // Must be fetched before cancelRequest removes it.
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
        // Runs for every server code, so callers get a non-null icon even on server errors; empty
        // or invalid replies have already returned with null.
        parseIcon(resultCode);
    }

    private int sendRequest() {
        final ResponseHolder responseHolder = new ResponseHolder();
        RequestManager requestManager = RequestManager.getInstance();
        requestId = requestManager.sendRequest(ResourceCache.getInstance().getString(commandId, NetConfig.payUrl),
                                               buildRequestBody(), responseHolder, null, netTask, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }

    private void parseIcon(int resultCode) {
        final NdIcon icon = new NdIcon();
        // The photo type becomes the icon's dimension, and the icon is marked as not cached.
        icon.setDimension(photoType);
        icon.setCached(false);
        icon.setId(iconId);
        if (resultCode == 0) {
            final String iconData = response.getJsonString("IconData");
            String fileCheckSum = response.getJsonString("CheckSum");
            // A null checksum, or one equal to this all-f string, leaves the icon with no checksum
            // and no image, even when IconData is present.
            if (fileCheckSum != null && !fileCheckSum.equals("ffffffffffffffffffffffffffffffff")) {
                icon.setCheckSum(fileCheckSum);
                if (!(iconData == null || iconData.trim().equals("".trim()))) {
                    // IconData is Base64 text that is decoded to bytes and then to a bitmap; blank
                    // data leaves the image unset but keeps the checksum.
                    icon.setImg(DeviceInfo.decodeBitmap(Base64Util.decode(iconData)));
                }
            }
        }
        deliverResult(response, resultCode, icon);
    }

    private byte[] buildRequestBody() {
        final RequestPacket requestPacket = new RequestPacket(
                (byte) 0, commandId, context);

        // Unlike a bare pack(), this request carries the parameter map from buildParams.
        return requestPacket.pack(buildParams());

    }

    private HashMap<String, String> buildParams() {
        Logger.info("TAG", "Set request parameters!", context);

        final ParamMap<String, String> params = new ParamMap<String, String>();
        params.putParam("Id", iconId);

        // Ints are sent as decimal strings, so iconType 3 becomes "3".
        params.putParam("IconType", String.valueOf(iconType));

        params.putParam("PhotoType", String.valueOf(photoType));

        params.putParam("CheckSum", checkSum);

        return params;
    }

    /**
     * Returns the request id that the listeners later match.
     */
    public int requestIcon(int iconType, String iconId, String checkSum,
                           int photoType, Context context,
                           NdCallbackListener<NdIcon> callback) {
        this.iconId = iconId;
        this.iconType = iconType;
        this.checkSum = checkSum;
        this.photoType = photoType;
        this.context = context;
        this.callback = callback;
        initListeners();
        Logger.info(logTag, "begin request data!", context);
        return sendRequest();
    }

}
