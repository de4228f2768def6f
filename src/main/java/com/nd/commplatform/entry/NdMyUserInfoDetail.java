/*
 * Wraps the detailed NdUserInfo of the logged-in user in one settable field, which is null until
 * set.
 */
package com.nd.commplatform.entry;

/**
 * Detailed info of the logged-in user.
 */
public class NdMyUserInfoDetail
{
    private NdUserInfo userInfo;

    public NdUserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(NdUserInfo userInfo)
    {
        this.userInfo = userInfo;
    }
}
