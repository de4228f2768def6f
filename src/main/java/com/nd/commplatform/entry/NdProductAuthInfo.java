/*
 * Terms under which a bought product may be used: start and end times as text, a remaining count,
 * and whether this device may use it.
 */
package com.nd.commplatform.entry;

/**
 * Authorisation of a bought product.
 */
public class NdProductAuthInfo
{
    private String startTime;
    private String endTime;
    /**
     * Stays 0 until set; nothing in this class lowers it when the product is used.
     */
    private int remainCnt;
    /**
     * False until set, so an unfilled object reads as not usable on this device.
     */
    private boolean usableOnCurrentDevice;

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public int getRemainCnt()
    {
        return remainCnt;
    }

    public void setRemainCnt(int remainCnt)
    {
        this.remainCnt = remainCnt;
    }

    public boolean isUsableOnCurrentDevice()
    {
        return usableOnCurrentDevice;
    }

    public void setUsableOnCurrentDevice(boolean usableOnCurrentDevice)
    {
        this.usableOnCurrentDevice = usableOnCurrentDevice;
    }
}
