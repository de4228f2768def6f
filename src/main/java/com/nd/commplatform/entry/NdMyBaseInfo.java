package com.nd.commplatform.entry;

/**
 * Base info of the logged-in user.
 */
public class NdMyBaseInfo extends NdBaseUserInfo
{
}
