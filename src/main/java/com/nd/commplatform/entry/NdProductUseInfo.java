/*
 * Describes whether a product can be used: an authorisation record, a fee-type bit set, a usable
 * flag and an error text meant for the user when it cannot be used.
 */
package com.nd.commplatform.entry;

/**
 * 产品使用信息
 */
public class NdProductUseInfo
{
    private NdProductAuthInfo productAuthInfo;
    /**
     * Zero until setFeeType runs, meaning no fee bit is set.
     */
    private int feeType = 0;
    private boolean canUse;
    private String errDesc;

    /**
     * 获取错误描述。当不可用的时候算是用户提示。
     * 
     * @return 返回错误描述。
     */
    public String getErrDesc()
    {
        return errDesc;
    }

    /**
     * 当前收费类型。
     * 
     * @return 返回收费类型的位组合。
     */
    public int getFeeType()
    {
        return feeType;
    }

    /**
     * 获取授权信息。
     */
    public NdProductAuthInfo getProductAuthInfo()
    {
        return productAuthInfo;
    }

    /**
     * 判断是否可用。
     */
    public boolean isCanUse()
    {
        return canUse;
    }

    public void setCanUse(boolean canUse)
    {
        this.canUse = canUse;
    }

    public void setErrDesc(String errDesc)
    {
        this.errDesc = errDesc;
    }

    // keeps only the bits 1, 2 and 4
    public void setFeeType(int feeType)
    {
        // Other bits are dropped: 13 (8+4+1) is stored as 5, and 8 alone is stored as 0.
        int type = 0;
        if ((feeType & 1) != 0)
        {
            type |= 1;
        }
        if ((feeType & 2) != 0)
        {
            type |= 2;
        }
        if ((feeType & 4) != 0)
        {
            type |= 4;
        }
        this.feeType = type;
    }

    public void setProductAuthInfo(NdProductAuthInfo productAuthInfo)
    {
        this.productAuthInfo = productAuthInfo;
    }

}
