/*
 * Holds the shared connect and read timeouts, each starting at 30000; RequestManager's timeout
 * setters overwrite them.
 */
package com.nd.commplatform.pay.ui;

public class NetworkConfig{
	protected static int connectTimeout = 30000;

	protected static int readTimeout = 30000;
}
