/*
 * Answer to an order query: whether the order succeeded, its serial, the goods id, name and count,
 * and a description of the payment; every field stays at its default until a setter runs.
 */
package com.nd.commplatform.entry;

/**
 * Result of an order query.
 */
public class NdPayResultInfo
{
    /**
     * Starts false, so an object that was never filled reads as a failed order.
     */
    private boolean success;
    private String orderSerial;
    private String goodsId;
    private String goodsName;
    /**
     * A double, unlike the int counts elsewhere in this package, so fractional amounts pass
     * through.
     */
    private double goodsCount;
    private String payDescription;

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getOrderSerial()
    {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial)
    {
        this.orderSerial = orderSerial;
    }

    public String getGoodsId()
    {
        return goodsId;
    }

    public void setGoodsId(String goodsId)
    {
        this.goodsId = goodsId;
    }

    public String getGoodsName()
    {
        return goodsName;
    }

    public void setGoodsName(String goodsName)
    {
        this.goodsName = goodsName;
    }

    public double getGoodsCount()
    {
        return goodsCount;
    }

    public void setGoodsCount(double goodsCount)
    {
        this.goodsCount = goodsCount;
    }

    public String getPayDescription()
    {
        return payDescription;
    }

    public void setPayDescription(String payDescription)
    {
        this.payDescription = payDescription;
    }
}
