/*
 * Account settings for login: a name, a password and two flags that both start false.
 */
package com.nd.commplatform.entry;

/**
 * Account to log in with, and whether its password is kept and used for auto login.
 */
public class NdLoginConfig
{
    private String userName;
    private String password;
    private boolean autoLogin;
    private boolean savePassword;

    public boolean isValid()
    {
        // Only the user name counts: a non-empty name makes the config valid even with a null or
        // empty password.
        return userName != null && userName.length() > 0;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean isAutoLogin()
    {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin)
    {
        this.autoLogin = autoLogin;
    }

    public boolean isSavePassword()
    {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword)
    {
        this.savePassword = savePassword;
    }
}
