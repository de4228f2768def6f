/*
 * Immutable description of a login platform: its type key, display name, checksum and login type,
 * all fixed at construction with no setters.
 */
package com.nd.commplatform.entry;

/**
 * Third-party platform one can log in with; loginType 1 logs in through the platform's client.
 */
public class NdThirdPartyPlatform
{
    private final String type;
    private final String name;
    private final String checkSum;
    /**
     * This class gives no meaning to any value other than 1.
     */
    private final int loginType;

    public NdThirdPartyPlatform(String type, String name, String checkSum, int loginType)
    {
        this.type = type;
        this.name = name;
        this.checkSum = checkSum;
        this.loginType = loginType;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    public int getLoginType()
    {
        return loginType;
    }
}
