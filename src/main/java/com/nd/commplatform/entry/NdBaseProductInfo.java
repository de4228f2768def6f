/*
 * A plain holder pairing a product id with its description, both null until set and stored as
 * given.
 */
package com.nd.commplatform.entry;

/**
 * Product id and description.
 */
public class NdBaseProductInfo
{
    private String productId;
    private String desc;

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }
}
