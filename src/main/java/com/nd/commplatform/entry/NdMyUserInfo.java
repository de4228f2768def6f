/*
 * Holds the logged-in user's base info in one settable field, which is null until set.
 */
package com.nd.commplatform.entry;

/**
 * Info of the logged-in user.
 */
public class NdMyUserInfo
{
    private NdMyBaseInfo ndMyBaseInfo;

    public NdMyBaseInfo getNdMyBaseInfo()
    {
        return ndMyBaseInfo;
    }

    public void setNdMyBaseInfo(NdMyBaseInfo ndMyBaseInfo)
    {
        this.ndMyBaseInfo = ndMyBaseInfo;
    }
}
