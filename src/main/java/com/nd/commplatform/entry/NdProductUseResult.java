/*
 * Renames NdProductUseInfo's canUse flag as success; both accessors pass straight through, so the
 * two names always agree.
 */
package com.nd.commplatform.entry;

/**
 * Result of using a product: NdProductUseInfo, whose canUse tells the success.
 */
public class NdProductUseResult extends NdProductUseInfo
{
    public boolean isSuccess()
    {
        return isCanUse();
    }

    public void setSuccess(boolean success)
    {
        setCanUse(success);
    }
}
