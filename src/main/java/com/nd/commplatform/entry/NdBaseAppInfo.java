/*
 * A plain holder for an app's id, name and check sum. The id reads 0 and the strings null until
 * set, and nothing here checks the check sum against anything.
 */
package com.nd.commplatform.entry;

/**
 * Short app info of a system message.
 */
public class NdBaseAppInfo
{
    private int appId;
    private String appName;
    private String checkSum;

    public int getAppId()
    {
        return appId;
    }

    public void setAppId(int appId)
    {
        this.appId = appId;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    public void setCheckSum(String checkSum)
    {
        this.checkSum = checkSum;
    }
}
