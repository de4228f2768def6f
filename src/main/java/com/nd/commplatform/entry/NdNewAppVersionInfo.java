/*
 * Plain holder of the version check's answer: the update kind, the new version with its download
 * URL, app name, change log, notice text and package size, each filled by a setter.
 */
package com.nd.commplatform.entry;

/**
 * Result of the version check: updateType 0 none, 1 forced, 2 optional.
 */
public class NdNewAppVersionInfo
{
    /**
     * Only 0, 1 and 2 are named by the class comment; any other value is stored unchanged and
     * nothing here checks the range.
     */
    private int updateType;
    private String newVersion;
    private String newVersionUrl;
    private String appName;
    private String updateLog;
    private String notify;
    /**
     * An int with no unit given here; it stays 0 until set.
     */
    private int softSize;

    public int getUpdateType()
    {
        return updateType;
    }

    public void setUpdateType(int updateType)
    {
        this.updateType = updateType;
    }

    public String getNewVersion()
    {
        return newVersion;
    }

    public void setNewVersion(String newVersion)
    {
        this.newVersion = newVersion;
    }

    public String getNewVersionUrl()
    {
        return newVersionUrl;
    }

    public void setNewVersionUrl(String newVersionUrl)
    {
        this.newVersionUrl = newVersionUrl;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getUpdateLog()
    {
        return updateLog;
    }

    public void setUpdateLog(String updateLog)
    {
        this.updateLog = updateLog;
    }

    public String getNotify()
    {
        return notify;
    }

    public void setNotify(String notify)
    {
        this.notify = notify;
    }

    public int getSoftSize()
    {
        return softSize;
    }

    public void setSoftSize(int softSize)
    {
        this.softSize = softSize;
    }
}
