/*
 * Describes one third-party account linked to the user; the no-arg constructor leaves type 0 and
 * name null but validated true, while the three-arg constructor sets all three.
 */
package com.nd.commplatform.entry;

/**
 * Third-party account bound to the user: platform type, account name and whether it is validated.
 */
public class NdThirdAccountTypeInfo
{
    private int accountType;
    private String accountName;
    /** A new binding has just been checked with the account's secret, so it starts validated. */
    private boolean validated = true;

    public NdThirdAccountTypeInfo()
    {
    }

    /**
     * Lets a caller record a binding that is not validated, overriding the true default.
     */
    public NdThirdAccountTypeInfo(int accountType, String accountName, boolean validated)
    {
        this.accountType = accountType;
        this.accountName = accountName;
        this.validated = validated;
    }

    public int getAccountType()
    {
        return accountType;
    }

    public void setAccountType(int accountType)
    {
        this.accountType = accountType;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public boolean isValidated()
    {
        return validated;
    }

    /**
     * The only way to change the flag after construction.
     */
    public void setValidated(boolean validated)
    {
        this.validated = validated;
    }
}
