/*
 * Two int settings of a subscription, each 0 until set; nothing here fixes the unit of timeLong.
 */
package com.nd.commplatform.entry;

/**
 * Fee settings of a subscription.
 */
public class NdFeeInfoSubscribe
{
    private int authCntPerGoods;
    private int timeLong;

    public int getAuthCntPerGoods()
    {
        return authCntPerGoods;
    }

    public void setAuthCntPerGoods(int authCntPerGoods)
    {
        this.authCntPerGoods = authCntPerGoods;
    }

    public int getTimeLong()
    {
        return timeLong;
    }

    public void setTimeLong(int timeLong)
    {
        this.timeLong = timeLong;
    }
}
