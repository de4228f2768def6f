/*
 * One row of the recharge history: serial, recharge type as text, the bean amount added and the
 * time, each set from outside.
 */
package com.nd.commplatform.entry;

/**
 * Recharge record.
 */
public class NdReChargingRecord
{
    private String serial;
    private String type;
    /**
     * A double, so fractional bean amounts are kept as given.
     */
    private double beanAmount;
    private String time;

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public double getBeanAmount()
    {
        return beanAmount;
    }

    public void setBeanAmount(double beanAmount)
    {
        this.beanAmount = beanAmount;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }
}
