/*
 * Top-level holder of string resource ids that initResources fills by its full name, typing each
 * field as a string through the simple name ResString; inside Res and ResourceIds that simple name
 * means their nested ResString, so code there reaches this class only by its full name.
 */
package com.nd.commplatform.pay.ui;

/**
 * Resource ids of the SDK screens, filled by name by {@link ResourceIds#initResources}.
 */
public final class ResString {
	public static int about_title;
	public static int account_format;
	public static int account_settings_title;
	public static int bind_hint;
	public static int call;
	public static int call_dialog_message;
	public static int call_dialog_title;
	public static int cancel;
	public static int copyright;
	public static int email;
	public static int feedback_empty;
	public static int feedback_sent;
	public static int feedback_title;
	public static int permission_disabled;
	public static int permission_enabled;
	public static int phone_bind_required_tip;
	public static int phone_bound;
	public static int phone_bound_tip;
	public static int phone_unbound;
	public static int phone_unbound_tip;
	public static int service_info_format;
	public static int service_info_merchant_format;
	public static int submit;
	public static int update_debug_notice;
	public static int version_format;
}
