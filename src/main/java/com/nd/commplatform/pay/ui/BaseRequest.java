/*
 * Holds the context and callback shared by every request class and routes each outcome through
 * deliverResult. deliverResult pulls the server's "Result" text, maps the raw code with
 * ResultCodeMapper, and then calls back. checkAccess adds a gate based on the call stack, and its
 * denial persists for the life of the object.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;

import org.json.JSONObject;

public class BaseRequest<T> {
    protected Context context;
    protected NdCallbackListener<T> callback;
    /**
     * Starts true and is only ever cleared, so after one failed check checkAccess returns false
     * for the life of this object.
     */
    private boolean accessGranted = true;
    protected final String logTag = getClass().getSimpleName();

    // Clears accessGranted when one of the first depth frames has another 19-character class-name prefix than the top frame.
    private void checkCallerStack(int depth) {
        StackTraceElement[] elementArray = new Throwable().getStackTrace();
        // With fewer than depth frames the comparison is skipped and access is left unchanged.
        // Frame 0 is this method itself, so the reference prefix is taken from this class's own
        // name.
        if (elementArray.length >= depth) {
            String className = elementArray[0].getClassName().
                    substring(0, 19);
            for (int index = 0; index < depth; ++index) {
                String tclassName = elementArray[index].getClassName().
                        substring(0, 19);
                if (!tclassName.equals(className)) {
                    accessGranted = false;
                    return;
                }
            }
        }
    }

    protected void deliverResult(EncryptedJsonPacket jsonPacket, int resultCode, T data) {
        String resultMessage = "";
        if (jsonPacket != null) {
            JSONObject json = jsonPacket.parseJson();
            if (json != null) {
                resultMessage = json.optString("Result", "");
            }
        }
        // Nothing is delivered when the callback is null or reports isDestroy. The result text is
        // set before the code and data are passed.
        if (callback != null && !callback.isDestroy()) {
            callback.setResult(resultMessage);

            // Mapping happens only here, so subclasses pass raw codes such as -2, -3 or the packet
            // id.
            resultCode = ResultCodeMapper.mapResultCode(resultCode);

            callback.callback(resultCode, data);
        }
    }

    protected boolean checkAccess(int depth) {
        checkCallerStack(depth);
        if (!accessGranted) {
            Log.d(logTag, "Access Denied");
        }
        return accessGranted;
    }
}
