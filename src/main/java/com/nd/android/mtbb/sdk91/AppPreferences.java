package com.nd.android.mtbb.sdk91;

/**
 * The platform session as MenuActivity stores it: the same fields as net.AppPreferences, which
 * the materials requests read.
 */
public class AppPreferences extends com.nd.android.mtbb.net.AppPreferences {
}
