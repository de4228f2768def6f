/*
 * The fields are public and also have setters; SDKManager fills all three before calling
 * NdCommplatform.initial.
 */
package com.nd.commplatform.entry;

import android.content.Context;

/**
 * App id, app key and context handed to NdCommplatform.initial.
 */
public class NdAppInfo
{
    public Context ctx;
    public int appId;
    public String appKey;

    public void setCtx(Context ctx)
    {
        this.ctx = ctx;
    }

    public void setAppId(int appId)
    {
        this.appId = appId;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }
}
