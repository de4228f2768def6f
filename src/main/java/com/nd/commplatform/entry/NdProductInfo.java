/*
 * Shop item that adds category, name, a checksum, original and sale price, the price unit and fee
 * details to NdBaseProductInfo's fields; every value comes in through a setter.
 */
package com.nd.commplatform.entry;

/**
 * Product of the shop.
 */
public class NdProductInfo extends NdBaseProductInfo
{
    private String cateId;
    private String productName;
    private String checkSum;
    /**
     * Two prices are kept side by side; nothing here derives one from the other or checks how they
     * compare.
     */
    private double orignPrice;
    private double salePrice;
    private String unit;
    /**
     * Null until setFeeInfo runs, so readers must handle a missing fee object.
     */
    private NdFeeInfo feeInfo;

    public String getCateId()
    {
        return cateId;
    }

    public void setCateId(String cateId)
    {
        this.cateId = cateId;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    public void setCheckSum(String checkSum)
    {
        this.checkSum = checkSum;
    }

    public double getOrignPrice()
    {
        return orignPrice;
    }

    public void setOrignPrice(double orignPrice)
    {
        this.orignPrice = orignPrice;
    }

    public double getSalePrice()
    {
        return salePrice;
    }

    public void setSalePrice(double salePrice)
    {
        this.salePrice = salePrice;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public NdFeeInfo getFeeInfo()
    {
        return feeInfo;
    }

    public void setFeeInfo(NdFeeInfo feeInfo)
    {
        this.feeInfo = feeInfo;
    }
}
