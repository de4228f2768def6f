/*
 * A plain holder of two strings, the merchant name and the service phone, both null until set and
 * stored as given.
 */
package com.nd.commplatform.entry;

/**
 * Service provider of the app.
 */
public class NdAppServProInfo
{
    private String merchant;
    private String servicePhone;

    public String getMerchant()
    {
        return merchant;
    }

    public void setMerchant(String merchant)
    {
        this.merchant = merchant;
    }

    public String getServicePhone()
    {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone)
    {
        this.servicePhone = servicePhone;
    }
}
