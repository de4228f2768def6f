/*
 * Subclasses supply callback; the rest only stores the result text and a one-way destroyed flag
 * that nothing here resets.
 */
package com.nd.commplatform;

/**
 * Receives the result of an asynchronous SDK call. Requests set the server's "Result" text before
 * callback(code, data); a destroyed listener gets no more results.
 */
public abstract class NdCallbackListener<T> {

    private String result;
    private boolean destroyed;

    public abstract void callback(int code, T data);

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroy() {
        return destroyed;
    }
}
