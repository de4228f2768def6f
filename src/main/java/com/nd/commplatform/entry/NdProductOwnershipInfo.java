/*
 * Answer to an ownership check for one product: the ownership flag, its fee type, the
 * authorisation when present, and an error code and text for a failed check.
 */
package com.nd.commplatform.entry;

/**
 * Whether the user owns a product, with its authorisation or the error.
 */
public class NdProductOwnershipInfo
{
    private String productId;
    private boolean ownership;
    private int feeType;
    /**
     * Null until set.
     */
    private NdProductAuthInfo authInfo;
    private int errorCode;
    private String errorDesc;

    /**
     * Uses neither a get nor an is prefix, so tools that find bean properties by those prefixes
     * will not see this flag.
     */
    public boolean hasOwnership()
    {
        return ownership;
    }

    public void setOwnership(boolean ownership)
    {
        this.ownership = ownership;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public int getFeeType()
    {
        return feeType;
    }

    public void setFeeType(int feeType)
    {
        this.feeType = feeType;
    }

    public NdProductAuthInfo getAuthInfo()
    {
        return authInfo;
    }

    public void setAuthInfo(NdProductAuthInfo authInfo)
    {
        this.authInfo = authInfo;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorDesc()
    {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc)
    {
        this.errorDesc = errorDesc;
    }
}
