/*
 * Describes the app's currency: its type, a display name, the int ratio against 91 beans and a
 * unit text.
 */
package com.nd.commplatform.entry;

/**
 * Virtual currency of the app: 91 beans or the app's own currency, with its ratio to 91 beans.
 */
public class NdVirtualCurrency
{
    public enum NdVirtualCurrencyType
    {
        BEAN91, CUSTOM;
    }

    /**
     * Null until set.
     */
    private NdVirtualCurrencyType type;
    private String name;
    /**
     * An int, so only whole-number ratios can be held; it stays 0 until set.
     */
    private int ratio;
    private String unit;

    public NdVirtualCurrencyType getType()
    {
        return type;
    }

    public void setType(NdVirtualCurrencyType type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getRatio()
    {
        return ratio;
    }

    public void setRatio(int ratio)
    {
        this.ratio = ratio;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }
}
