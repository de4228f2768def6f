/*
 * Limits on a consumable product: a per-user buy limit, a set of time periods and a stock count;
 * the ints read 0 until set.
 */
package com.nd.commplatform.entry;

/**
 * Fee settings of a consumable product.
 */
public class NdFeeInfoConsumer
{
    private int buyLimitPerUser;
    /**
     * The array is kept and handed out by reference, not copied, so the setter's caller and every
     * getter caller share it.
     */
    private String[] limitTimePeriod;
    private int stockCount;

    public int getBuyLimitPerUser()
    {
        return buyLimitPerUser;
    }

    public void setBuyLimitPerUser(int buyLimitPerUser)
    {
        this.buyLimitPerUser = buyLimitPerUser;
    }

    public String[] getLimitTimePeriod()
    {
        return limitTimePeriod;
    }

    public void setLimitTimePeriod(String[] limitTimePeriod)
    {
        this.limitTimePeriod = limitTimePeriod;
    }

    public int getStockCount()
    {
        return stockCount;
    }

    public void setStockCount(int stockCount)
    {
        this.stockCount = stockCount;
    }
}
