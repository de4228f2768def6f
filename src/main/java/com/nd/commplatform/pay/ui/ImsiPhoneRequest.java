/*
 * Binds the device IMSI to a phone number at the pay service. request stores the phone number,
 * context and callback, builds the handler and sends a packet with command 17. The packet carries
 * the IMSI and the phone number, which is encrypted and encoded first. When the current id
 * finishes, handleResponse unbinds the handler, rejects empty or invalid replies with -3, and
 * delivers the packet id as the code with no data. The one exception is code 1002: the first time,
 * refreshPublicKey saves the reply's PubKey and sends the request again, and the callback hears
 * only from that retry.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 绑定IMSI和手机号码请求
 */
public class ImsiPhoneRequest extends BaseRequest {

    private String phoneNumber;
    /**
     * Latest request id; it is replaced when refreshPublicKey resends, so the listeners then
     * follow the retry.
     */
    private int requestId;

    private RequestHandler handler;
    private HashMap<Integer, ResponseHolder> taskHolder = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket resultResponse;

    /* In case of public key expired */
    private boolean firstTry = true;

    private void addRequestHandler() {
        handler = new RequestHandler();
        handler.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int requestType) {
                if (requestId == ImsiPhoneRequest.this.requestId) {
                    handleResponse(requestId);
                }

            }
        });

        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                // Only a nonzero start type for the current id ends the request with -2.
                if (requestType != 0
                        && requestId == ImsiPhoneRequest.this.requestId) {
                    deliverResult(resultResponse, -2,
                                  null);
                }
            }
        });
        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == ImsiPhoneRequest.this.requestId
                        && requestType != 0) {
                    deliverResult(resultResponse, -2,
                                  null);
                }
            }
        });

    }

    /**
     * Reads PubKey from the current reply, saves it through DeviceInfo, and resends. sendRequest
     * assigns a new requestId and holder but reuses the same handler, so the retry's events still
     * pass the id filter.
     */
    private void refreshPublicKey() {
        Logger.error("Login", "Public key is invalid!", context);
        String publicKey = resultResponse.getJsonString("PubKey");
        DeviceInfo.savePublicKey(context, publicKey);
        /* Refresh the public key and try again */
        sendRequest();
    }


    private void handleResponse(int requestId) {
        // Read the holder first; releaseRequest removes it and unbinds the handler from the old
        // id.
        ResponseHolder holder = taskHolder.get(requestId);
        releaseRequest();

        if (null == holder.getData() || 0 == holder.getData().length) {

            deliverResult(resultResponse, -3,
                          null);
            return;
        }

        resultResponse = new EncryptedJsonPacket(holder.getData());
        if (!resultResponse.isValid()) {

            Logger.error(logTag, "Invalid data!", context);
            deliverResult(resultResponse, -3,
                          null);
            return;
        }

        int errorCode = resultResponse.getId();
        switch (errorCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);
            deliverResult(resultResponse, errorCode, null);
            break;
        // Codes 17001 and 17002 are passed to the callback unchanged, without logging.
        case 17001:
        	deliverResult(resultResponse, errorCode, null);
        	break;
        case 17002:
            deliverResult(resultResponse, errorCode, null);
            break;
        // firstTry is only ever cleared, never set back, so one instance retries on 1002 at most
        // once in its lifetime, and a later 1002 is delivered to the callback.
        case 1002:
            if (firstTry) {
                refreshPublicKey();
                firstTry = false;
            } else {
                deliverResult(resultResponse, errorCode, null);
            }
            break;
        case 2:
            Logger.error(logTag, "this error code is " + errorCode, context);
            deliverResult(resultResponse, errorCode, null);
            break;
        default:
            Logger.error(logTag, "this error code is " + errorCode, context);
            deliverResult(resultResponse, errorCode, null);
            break;
        }
    }

    private void releaseRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId, null);
            taskHolder.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        // Code 17 keys the URL lookup and is also the packet command in buildPacket.
        requestId = RequestManager.getInstance().sendRequest(
                        ResourceCache.getInstance().getString(17,
                                NetConfig.payUrl), buildPacket(), holder, null, handler, context);

        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    private byte[] buildPacket() {
        return new RequestPacket((byte) 0,
                                 (short) 17, context)
        .pack(buildParams());
    }

    private HashMap<String, String> buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap<String, String> paras = new ParamMap<String, String>();
        // The IMSI comes from the device through AppInfo; only the phone number is encrypted.
        paras.putParam("IMSI", AppInfo.getImsi(context));
        paras.putParam("PhoneNum", encryptPhoneNumber());

        return paras;
    }

    /**
     * Builds a Cipher from a key that StringCodec decodes from SessionState.cacheDir, encrypts the
     * number, and encodes the bytes back to a string. Any exception is printed and null is
     * returned, so PhoneNum is then put as null.
     */
    private String encryptPhoneNumber() {
        /* Encrypt the phone number */
        byte[] key = StringCodec.decode(SessionState.cacheDir);
        Cipher cipher = new Cipher(key);
        try {
            byte[] encryptedPhoneNumber = cipher.encrypt(phoneNumber);
            String encodedPhoneNumber = StringCodec.encode(encryptedPhoneNumber);
            return encodedPhoneNumber;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /***
     * 开始请求数据
     */
    public void request(String phoneNumber, Context context, NdCallbackListener callback) {
        // Returns void, unlike the other requests here, so callers do not get the request id.
        this.context = context;
        this.callback = callback;
        this.phoneNumber = phoneNumber;
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", context);

        sendRequest();
    }
}
