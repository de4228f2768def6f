/*
 * One product in the user's purchase list: id, name, fee type and the NdProductAuthInfo that says
 * when and how it may be used.
 */
package com.nd.commplatform.entry;

/**
 * Product the user bought.
 */
public class NdPurchasedProductInfo
{
    private String productId;
    private String productName;
    /**
     * Kept as the raw int; this class gives its values no meaning.
     */
    private int feeType;
    /**
     * Null until set; the terms live in this separate object, not in fields here.
     */
    private NdProductAuthInfo productAuthInfo;

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public int getFeeType()
    {
        return feeType;
    }

    public void setFeeType(int feeType)
    {
        this.feeType = feeType;
    }

    public NdProductAuthInfo getProductAuthInfo()
    {
        return productAuthInfo;
    }

    public void setProductAuthInfo(NdProductAuthInfo productAuthInfo)
    {
        this.productAuthInfo = productAuthInfo;
    }
}
