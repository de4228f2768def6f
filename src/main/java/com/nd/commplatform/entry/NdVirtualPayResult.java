/*
 * Answer to a purchase paid in the app's currency: whether it may go through, an error code and
 * text, and the order serial.
 */
package com.nd.commplatform.entry;

/**
 * Result of a virtual-currency purchase; errorCode 11 means the balance is too low.
 */
public class NdVirtualPayResult
{
    private boolean canBuy;
    /**
     * Only code 11 is named in the class comment; any other code is stored as given and left to
     * the caller.
     */
    private int errorCode;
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

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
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
