/*
 * Holds one purchase: serial, product id and name, current and original price, count and
 * description. It is Parcelable through paired write and read methods.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购买信息
 */
public class NdBuyInfo implements Parcelable
{
    private String serial;
    private String productId;
    private String productName;
    private double productPrice;
    private double productOrginalPrice;
    private int count;
    private String desription;

    public int getCount()
    {
        return count;
    }

    /**
     * Returns the desription field that setDesription fills, which is also the last string written
     * to and read from a Parcel.
     */
    public String getDescription()
    {
        return desription;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getProductName()
    {
        return productName;
    }

    public double getProductOrginalPrice()
    {
        return productOrginalPrice;
    }

    public double getProductPrice()
    {
        return productPrice;
    }

    public String getSerial()
    {
        return serial;
    }

    public boolean isValid()
    {
        return true;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setDesription(String desription)
    {
        this.desription = desription;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public void setProductOrginalPrice(double productOrginalPrice)
    {
        this.productOrginalPrice = productOrginalPrice;
    }

    public void setProductPrice(double productPrice)
    {
        this.productPrice = productPrice;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes through the getters in a fixed order: three strings, two doubles, an int, then the
     * description. createFromParcel reads back through the setters in exactly this order, so a new
     * field has to be added at the same position on both sides.
     */
    public void writeToParcel(Parcel out, int arg1)
    {
        out.writeString(getSerial());
        out.writeString(getProductId());
        out.writeString(getProductName());
        out.writeDouble(getProductPrice());
        out.writeDouble(getProductOrginalPrice());
        out.writeInt(getCount());
        out.writeString(getDescription());
    }

    public static final Parcelable.Creator<NdBuyInfo> CREATOR = new Parcelable.Creator<NdBuyInfo>()
    {
        public NdBuyInfo createFromParcel(Parcel in)
        {
            // A Parcel whose values were written in another order would read mismatched data, such
            // as a price taken from the wrong bytes.
            NdBuyInfo result = new NdBuyInfo();
            result.setSerial(in.readString());
            result.setProductId(in.readString());
            result.setProductName(in.readString());
            result.setProductPrice(in.readDouble());
            result.setProductOrginalPrice(in.readDouble());
            result.setCount(in.readInt());
            result.setDesription(in.readString());
            return result;
        }

        public NdBuyInfo[] newArray(int size)
        {
            return null;
        }
    };

}
