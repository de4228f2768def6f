/*
 * Answer to a purchase request: whether buying may go on, an error code and text when it may not,
 * and the order serial.
 */
package com.nd.commplatform.entry;

/**
 * Result of a purchase request.
 */
public class NdReqPurchaseResultInfo
{
    /**
     * False until set, so an object left unfilled reads as refused.
     */
    private boolean canBuy;
    private int errCode;
    private String errDesc;
    private String orderSerial;

    public boolean isCanBuy()
    {
        return canBuy;
    }

    public void setCanBuy(boolean canBuy)
    {
        this.canBuy = canBuy;
    }

    public int getErrCode()
    {
        return errCode;
    }

    public void setErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public String getErrDesc()
    {
        return errDesc;
    }

    public void setErrDesc(String errDesc)
    {
        this.errDesc = errDesc;
    }

    public String getOrderSerial()
    {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial)
    {
        this.orderSerial = orderSerial;
    }
}
