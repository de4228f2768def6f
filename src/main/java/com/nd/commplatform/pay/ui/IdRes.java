/*
 * Static int fields that initResources, reaching this class by its full name, resolves as
 * resources of type id under each field's exact name, so a field reads 0 until that call and stays
 * 0 when the host app has no id of that name.
 */
package com.nd.commplatform.pay.ui;

/**
 * Resource ids of the SDK screens, filled by name by {@link ResourceIds#initResources}.
 */
public final class IdRes {
	public static int account_text;
	public static int account_type_row;
	public static int app_icon;
	public static int app_name;
	public static int app_version;
	public static int auto_login_switch;
	public static int bind_hint;
	public static int bind_status;
	public static int company;
	public static int copyright;
	public static int email;
	public static int feedback_contact;
	public static int feedback_content;
	public static int merchant_text;
	public static int permission_layout;
	public static int permission_row;
	public static int permission_status;
	public static int platform_icon;
	public static int platform_row;
	public static int service_phone;
	public static int status;
	public static int team;
	public static int third_tip;
}
