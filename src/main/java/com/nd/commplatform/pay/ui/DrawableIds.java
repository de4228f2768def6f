/*
 * Keeps looked-up resource ids in static fields.
 */
package com.nd.commplatform.pay.ui;

/**
 * Resource ids of the SDK screens, filled by name by {@link ResourceIds#initResources}.
 */
public final class DrawableIds {
	/**
	 * 0, which is no resource, until filled.
	 */
	public static int platform_default;
}
