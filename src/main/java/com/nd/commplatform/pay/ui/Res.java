/*
 * Groups resource ids by type in nested holders, which initResources reaches through
 * Res.class.getDeclaredClasses and types by each holder's simple name. Camel-case holders such as
 * IdRes and lowercase ones such as id map to the same type, so a view id may sit in either. Inside
 * Res, names like IdRes or ResString mean these nested classes, not the top-level classes of the
 * same names.
 */
package com.nd.commplatform.pay.ui;

/**
 * Resource ids of the SDK screens, filled by name by {@link ResourceIds#initResources}.
 */
public final class Res {
	/**
	 * Resolved as type color, so each value is a color resource id to pass to Resources.getColor,
	 * not a color value itself.
	 */
	public static final class ColorRes {
		public static int balanceHighlight;
		public static int blank_text;
		public static int payTipHighlight;
		public static int priceHighlight;
		public static int row_even;
		public static int row_odd;
	}

	/**
	 * Type dimen: ids of dimension resources, which Resources.getDimensionPixelSize or
	 * getDimension turn into sizes; field names must match the dimen names exactly, prefixes
	 * included.
	 */
	public static final class DimenRes {
		public static int dz_thirdparty_btn_img_width;
		public static int dz_thirdparty_btn_padding;
		public static int nd_login_padding;
	}

	/**
	 * Type drawable; each field is looked up under its exact name, so closeButtonBackground needs
	 * a drawable named exactly that, or it stays 0.
	 */
	public static final class DrawableRes {
		public static int closeButtonBackground;
		public static int nd_thirdparty_more;
	}

	/**
	 * Type id. Lookup does not change case or underscores, so accountInput and account_input are
	 * two different view ids, each needing its own resource.
	 */
	public static final class IdRes {
		public static int accountInput;
		public static int accountText;
		public static int account_input;
		public static int agreeCheckBox;
		public static int agreementContent;
		public static int agreementLink;
		public static int backButton;
		public static int balanceText;
		public static int boundList;
		public static int btn_add_account;
		public static int btn_edit;
		public static int buyButton;
		public static int closeButton;
		public static int closeLink;
		public static int confirmInput;
		public static int countText;
		public static int defaultContent;
		public static int defaultList;
		public static int defaultName;
		public static int divider;
		public static int errorText;
		public static int icon;
		public static int inputDialogEdit;
		public static int inputDialogTitle;
		public static int itemContainer;
		public static int itemContent;
		public static int item_current;
		public static int item_delete;
		public static int item_login;
		public static int item_name;
		public static int item_toggle;
		public static int list_accounts;
		public static int menu_primary;
		public static int menu_secondary;
		public static int name;
		public static int nd_account_name;
		public static int nd_bottom_help_bar;
		public static int nd_btn_auto_login;
		public static int nd_btn_login;
		public static int nd_btn_remove_user;
		public static int nd_btn_reset_password;
		public static int nd_button_service;
		public static int nd_close;
		public static int nd_drop_down_check_icon;
		public static int nd_status_bar_div;
		public static int nd_third_party_btn_container;
		public static int nd_third_party_warpper;
		public static int nd_user_dropdown;
		public static int nd_user_name;
		public static int nd_user_pwd;
		public static int passwordInput;
		public static int payHintText;
		public static int platformContainer;
		public static int platformIcon;
		public static int platformItem;
		public static int platformTitle;
		public static int platform_hint;
		public static int priceText;
		public static int productInfoLayout;
		public static int productNameText;
		public static int progressBar;
		public static int record_amount;
		public static int record_time;
		public static int record_type;
		public static int secret_input;
		public static int serviceButton;
		public static int serviceLink;
		public static int status;
		public static int submitButton;
		public static int titleText;
		public static int unboundList;
		public static int webContainer;
	}

	/**
	 * Type layout; nd_login_layout and nd_login_layout_landscape are both resolved as separate
	 * layouts, and nothing here picks one by orientation.
	 */
	public static final class LayoutIds {
		public static int account_list;
		public static int account_list_item;
		public static int agreement;
		public static int help_register;
		public static int inputDialog;
		public static int list_blank;
		public static int list_footer;
		public static int loadError;
		public static int nd_account_dropdown;
		public static int nd_login_frame;
		public static int nd_login_layout;
		public static int nd_login_layout_landscape;
		public static int nd_thirdparty_btn;
		public static int payTipContent;
		public static int platformItem;
		public static int platformList;
		public static int productBuyContent;
		public static int recharge_menu;
		public static int recharge_record_detail;
		public static int recharge_record_list;
		public static int thirdPartyBindPanel;
		public static int thirdPartyItem;
		public static int third_account_bind;
		public static int webLogin;
	}

	/**
	 * Type raw; the id of a raw resource, named after its file without the extension and read as a
	 * stream with Resources.openRawResource.
	 */
	public static final class RawIds {
		public static int agreementZip;
	}

	/**
	 * Type string; cancel and nd_cancel are distinct names. cancel also appears in Res.string,
	 * ResFactory.string and ResourceIds.ResString, and each copy gets the same id.
	 */
	public static final class ResString {
		public static int account_empty;
		public static int agreementLabel;
		public static int agreementLinkName;
		public static int agreementTitle;
		public static int balanceCustomFormat;
		public static int balanceFormat;
		public static int bind_check_failed;
		public static int bind_platform_hint;
		public static int bind_platform_title;
		public static int bind_success_message;
		public static int bind_third_account_title;
		public static int bound;
		public static int buyContentTitle;
		public static int buyFailed;
		public static int buyFailedReason;
		public static int cancel;
		public static int cardInputTitle;
		public static int close;
		public static int confirm;
		public static int done;
		public static int edit;
		public static int inputEmpty;
		public static int invalidAccount;
		public static int invalidCard;
		public static int invalidPassword;
		public static int loginWithPlatform;
		public static int nd_account_list_title;
		public static int nd_cancel;
		public static int nd_clear_accounts;
		public static int nd_password_empty;
		public static int nd_username_empty;
		public static int no_recharge_records;
		public static int notBound;
		public static int notValidated;
		public static int ok;
		public static int payTipHint;
		public static int payTipTitle;
		public static int platformListTitle;
		public static int recharge_menu_title;
		public static int recharge_record_detail_title;
		public static int recharge_records_title;
		public static int registerButton;
		public static int registerTitle;
		public static int secret_empty;
		public static int select_month;
		public static int service;
		public static int submit;
		public static int thirdPartyAccountTitle;
		public static int unbindConfirmMessage;
		public static int webLoginTitle;
		public static int year_month_item;
	}

	/**
	 * Lowercase twin of DrawableRes, also type drawable; a field in either holder resolves the
	 * same way.
	 */
	public static final class drawable {
		public static int default_icon;
		public static int list_item_bg_even;
		public static int list_item_bg_odd;
		public static int user_item_mark;
	}

	/**
	 * Type id, like Res.IdRes; status exists both in Res.IdRes and in the top-level IdRes, and
	 * both get the id of the one resource named status.
	 */
	public static final class id {
		public static int about;
		public static int bean_charge;
		public static int bean_charge_divider;
		public static int check_update;
		public static int check_update_divider;
		public static int custom_item_icon;
		public static int custom_item_title;
		public static int feedback;
		public static int feedback_divider;
		public static int item_container;
		public static int permission_set;
		public static int permission_set_divider;
		public static int permit_manage;
		public static int permit_manage_divider;
		public static int personal_center_title_text;
		public static int personal_info;
		public static int personal_info_divider;
		public static int recharge_record;
		public static int recharge_record_divider;
		public static int recharge_record_title;
		public static int register_account;
		public static int register_agree;
		public static int register_agreement;
		public static int register_cancel;
		public static int register_close;
		public static int register_password;
		public static int register_submit;
		public static int register_tips;
		public static int sheet_extra_item;
		public static int sheet_third_button;
		public static int switch_account;
		public static int system_message;
		public static int system_message_divider;
		public static int third_bind_account;
		public static int third_bind_password;
		public static int third_bind_tip;
	}

	/**
	 * Type layout, like LayoutIds; register and register_land are separate layouts, both resolved.
	 */
	public static final class layout {
		public static int action_sheet_dialog;
		public static int personal_center;
		public static int personal_center_custom_item;
		public static int register;
		public static int register_frame;
		public static int register_land;
		public static int third_bind;
	}

	/**
	 * Type string; invalid_account here and invalidAccount in ResString are two resource names,
	 * each looked up on its own.
	 */
	public static final class string {
		public static int cancel;
		public static int consume_record_entry;
		public static int empty_item_title;
		public static int invalid_account;
		public static int invalid_password;
		public static int pay_record_amount_format;
		public static int pay_record_label;
		public static int personal_center_title;
		public static int recharge_amount_unit;
		public static int recharge_record_entry;
		public static int recharge_record_label;
		public static int register_agreement_link;
		public static int register_agreement_text;
		public static int restart_app_confirm;
		public static int restart_app_message;
		public static int switch_account_confirm;
		public static int switch_account_message;
		public static int switch_account_title;
		public static int third_bind_submit;
		public static int third_bind_title;
		public static int third_bind_title_format;
	}
}
