/*
 * One row of the consume history: order serial, product and app name, quantity, the 91-bean amount
 * paid and the time, each filled by a setter.
 */
package com.nd.commplatform.entry;

/**
 * Consume record.
 */
public class NdPayRecord
{
    private String serial;
    private String productName;
    private String appName;
    private int count;
    /**
     * Held as a double, so an amount may carry fractions of a bean.
     */
    private double pay91Bean;
    /**
     * Kept as the text it came in; nothing here parses or formats it.
     */
    private String time;

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public double getPay91Bean()
    {
        return pay91Bean;
    }

    public void setPay91Bean(double pay91Bean)
    {
        this.pay91Bean = pay91Bean;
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
