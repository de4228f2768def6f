/*
 * Layout resource ids, resolved by exact field name under type layout, reading 0 until
 * initResources runs.
 */
package com.nd.commplatform.pay.ui;

/**
 * Resource ids of the SDK screens, filled by name by {@link ResourceIds#initResources}.
 */
public final class LayoutIds {
	public static int about;
	public static int account_settings;
	public static int service_contact;
}
