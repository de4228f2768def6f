/*
 * Immutable web-login settings of one platform; getUrl picks which page to open and getRedirectUrl
 * tells the caller where the login ends.
 */
package com.nd.commplatform.entry;

/**
 * Web login settings of a third-party platform: login page, backup page and the redirect URL that
 * ends the login.
 */
public class NdThirdPlatformConfig
{
    private final String loginUrl;
    private final String backupUrl;
    private final String redirectUrl;

    public NdThirdPlatformConfig(String loginUrl, String backupUrl, String redirectUrl)
    {
        this.loginUrl = loginUrl;
        this.backupUrl = backupUrl;
        this.redirectUrl = redirectUrl;
    }

    /** The login page, or the backup page when the server gave no login page. */
    public String getUrl(String platformType, String platformName)
    {
        // Only loginUrl's length decides: for an empty loginUrl the result is backupUrl, and for
        // any other loginUrl it is loginUrl itself.
        return loginUrl.length() > 0 ? loginUrl : backupUrl;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }
}
