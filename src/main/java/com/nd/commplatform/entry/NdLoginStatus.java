/*
 * Which kind of login the user currently holds: none, account or guest.
 */
package com.nd.commplatform.entry;

/**
 * 登录状态
 */
public enum NdLoginStatus
{
    NotLogin, AccountLogin, GuestLogin;
}
