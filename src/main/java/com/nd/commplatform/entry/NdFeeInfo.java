/*
 * Groups the fee type code with a device-only flag, the consumable and subscription settings and a
 * virtual currency type. Nothing here ties feeType to which nested object is filled, and either
 * may be null.
 */
package com.nd.commplatform.entry;

/**
 * Fee settings of a product.
 */
public class NdFeeInfo
{
    private int feeType;
    /**
     * False until set.
     */
    private boolean usableOnlyOnPurchasedDevice;
    /**
     * Stored and returned by reference, so changes made through the getter show up in this object
     * too.
     */
    private NdFeeInfoConsumer feeInfoConsumer;
    private NdFeeInfoSubscribe feeInfoSubscribe;
    /**
     * Null until set.
     */
    private NdVirtualCurrency.NdVirtualCurrencyType virtualCurrencyType;

    public int getFeeType()
    {
        return feeType;
    }

    public void setFeeType(int feeType)
    {
        this.feeType = feeType;
    }

    public boolean isUsableOnlyOnPurchasedDevice()
    {
        return usableOnlyOnPurchasedDevice;
    }

    public void setUsableOnlyOnPurchasedDevice(boolean usableOnlyOnPurchasedDevice)
    {
        this.usableOnlyOnPurchasedDevice = usableOnlyOnPurchasedDevice;
    }

    public NdFeeInfoConsumer getFeeInfoConsumer()
    {
        return feeInfoConsumer;
    }

    public void setFeeInfoConsumer(NdFeeInfoConsumer feeInfoConsumer)
    {
        this.feeInfoConsumer = feeInfoConsumer;
    }

    public NdFeeInfoSubscribe getFeeInfoSubscribe()
    {
        return feeInfoSubscribe;
    }

    public void setFeeInfoSubscribe(NdFeeInfoSubscribe feeInfoSubscribe)
    {
        this.feeInfoSubscribe = feeInfoSubscribe;
    }

    public NdVirtualCurrency.NdVirtualCurrencyType getVirtualCurrencyType()
    {
        return virtualCurrencyType;
    }

    public void setVirtualCurrencyType(NdVirtualCurrency.NdVirtualCurrencyType virtualCurrencyType)
    {
        this.virtualCurrencyType = virtualCurrencyType;
    }
}
