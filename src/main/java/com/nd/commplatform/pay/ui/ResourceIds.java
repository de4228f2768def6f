/*
 * Resolves every holder of resource ids at run time. initResources gathers the nested classes of
 * ResourceIds, Res and ResFactory plus four top-level holders. For each holder, fill maps its
 * simple name through TYPES to a resource type, then asks Resources.getIdentifier for each public
 * field by its exact name in the app's package. The nested classes below are such holders
 * themselves, and every field reads 0 until initResources has run once.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * Resource ids of the SDK screens. The SDK's resources are packaged with the host app, so
 * {@link #initResources(Context)} looks every holder field up by its name at run time.
 */
public final class ResourceIds {
	/** Holder class name -> resource type. */
	private static final String[][] TYPES = {
		{"IdRes", "id"}, {"id", "id"}, {"LayoutIds", "layout"}, {"layout", "layout"},
		{"ResString", "string"}, {"string", "string"}, {"DrawableRes", "drawable"},
		{"drawable", "drawable"}, {"DrawableIds", "drawable"}, {"ColorRes", "color"},
		{"color", "color"}, {"DimenRes", "dimen"}, {"RawIds", "raw"}, {"raw", "raw"}};

	/**
	 * Must run with a Context of the host app before any screen reads these fields; running it
	 * again writes the same ids again.
	 */
	public static void initResources(Context ctx) {
		// getDeclaredClasses returns member classes only, so each outer class's own fields are not
		// filled here; ResourceIds, Res and ResFactory declare no public fields.
		for (Class<?> holder : new Class<?>[] {ResourceIds.class, Res.class, ResFactory.class}) {
			for (Class<?> c : holder.getDeclaredClasses())
				fill(ctx, c);
		}
		// the top-level holders (nested ones of the same names shadow them here)
		for (Class<?> c : new Class<?>[] {com.nd.commplatform.pay.ui.IdRes.class,
				com.nd.commplatform.pay.ui.LayoutIds.class, com.nd.commplatform.pay.ui.ResString.class,
				DrawableIds.class})
			fill(ctx, c);
	}

	private static void fill(Context ctx, Class<?> holder) {
		String type = null;
		// The holder's simple name picks the type, and it is the same for a nested and a top-level
		// class of one name. A name missing from TYPES leaves type null, so a new holder needs its
		// own row there.
		for (String[] t : TYPES) {
			if (t[0].equals(holder.getSimpleName()))
				type = t[1];
		}
		Resources res = ctx.getResources();
		// getFields returns public fields only, and setInt(null, ...) needs each one to be a
		// static, non-final int. A final field throws IllegalAccessException, and a field that
		// cannot take an int throws IllegalArgumentException.
		for (Field f : holder.getFields()) {
			try {
				// getIdentifier returns 0 when the name is absent, so a typo or a renamed resource
				// silently leaves 0. For example, ResourceIds.string.cancel becomes the id of the
				// string named cancel in ctx.getPackageName().
				f.setInt(null, res.getIdentifier(f.getName(), type, ctx.getPackageName()));
			} catch (IllegalAccessException e) {
				// Rethrown unchecked, so the failure stops initResources with the cause attached;
				// holders filled before it keep their ids.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Resolved as type color; values are color resource ids, which Resources.getColor turns into
	 * colors.
	 */
	public static final class ColorRes {
		public static int actionButtonText;
		public static int blankText;
		public static int blankViewColor;
		public static int listItemEven;
		public static int listItemOdd;
	}

	/**
	 * Type drawable; each field needs a drawable with exactly its camel-case name, e.g.
	 * defaultAppIcon.
	 */
	public static final class DrawableRes {
		public static int actionButtonBackground;
		public static int defaultAppIcon;
		public static int defaultImageType1;
		public static int defaultImageType2;
		public static int defaultPortraitLarge;
		public static int defaultPortraitSmall;
	}

	/**
	 * Type id, with both naming styles side by side; lookup takes each name as written, so
	 * webContainer and web_container are two different view ids.
	 */
	public static final class IdRes {
		public static int accountInput;
		public static int actionContainer;
		public static int allowAllCheck;
		public static int allowAllRow;
		public static int allowFriendsCheck;
		public static int allowFriendsRow;
		public static int allowNoneCheck;
		public static int allowNoneRow;
		public static int appView;
		public static int area;
		public static int authCount;
		public static int avatarArea;
		public static int avatarChangeHint;
		public static int avatarHint;
		public static int avatarImage;
		public static int bindCloseButton;
		public static int bindCodeInput;
		public static int bindCountdownText;
		public static int bindHintText;
		public static int bindPhoneInput;
		public static int bindSendCodeButton;
		public static int bindSubmitButton;
		public static int birthDate;
		public static int buyButton;
		public static int buyCountDecrease;
		public static int buyCountIncrease;
		public static int buyCountInput;
		public static int buyCountLayout;
		public static int buyLimit;
		public static int buyProgress;
		public static int changePasswordSubmit;
		public static int changePhoneCodeInput;
		public static int changePhoneCountdownText;
		public static int changePhoneInput;
		public static int changePhoneSendCodeButton;
		public static int changePhoneSubmitButton;
		public static int closeButton;
		public static int codeInput;
		public static int confirmButton;
		public static int confirmPasswordInput;
		public static int currentPhoneText;
		public static int dialogInput;
		public static int dialogTip;
		public static int downloadCancel;
		public static int downloadProgress;
		public static int downloadSize;
		public static int downloadTitle;
		public static int errorText;
		public static int extraOption;
		public static int fg;
		public static int firstOption;
		public static int fl;
		public static int fn;
		public static int forgotView;
		public static int limitPeriod;
		public static int listContainer;
		public static int load_error_text;
		public static int messageText;
		public static int newPasswordInput;
		public static int nickName;
		public static int notificationProgressBar;
		public static int notificationProgressText;
		public static int notificationTime;
		public static int notificationTitle;
		public static int password;
		public static int passwordConfirm;
		public static int passwordInput;
		public static int payPasswordSwitch;
		public static int pickCamera;
		public static int pickGallery;
		public static int productDesc;
		public static int productIcon;
		public static int productName;
		public static int productOriginalPrice;
		public static int productSalePrice;
		public static int progressBar;
		public static int recordAppName;
		public static int recordCount;
		public static int recordPay;
		public static int recordProductName;
		public static int recordSerial;
		public static int recordTime;
		public static int rememberCheck;
		public static int resetAccountInput;
		public static int resetCodeInput;
		public static int resetCountdownText;
		public static int resetPhoneInput;
		public static int resetSendCodeButton;
		public static int resetSubmitButton;
		public static int secondOption;
		public static int sendTimeText;
		public static int sex;
		public static int subscribeTime;
		public static int thirdOption;
		public static int thirdPartyView;
		public static int trueName;
		public static int webContainer;
		public static int webProgress;
		public static int web_container;
		public static int web_progress;
	}

	/**
	 * Type layout; loadError and load_error are likewise separate layouts, each filled on its own.
	 */
	public static final class LayoutIds {
		public static int accountBind;
		public static int accountRegister;
		public static int av;
		public static int downloadProgressDialog;
		public static int errorHint;
		public static int listBlank;
		public static int listBlankView;
		public static int listFooter;
		public static int listView;
		public static int loadError;
		public static int load_error;
		public static int messageListItem;
		public static int passwordChange;
		public static int passwordDialog;
		public static int passwordEdit;
		public static int passwordReset;
		public static int payRecordDetail;
		public static int payRecordList;
		public static int payWebView;
		public static int phoneBind;
		public static int phoneChange;
		public static int privacySettings;
		public static int productBuy;
		public static int profileEdit;
		public static int sysMsgDetail;
		public static int sysMsgPanel;
		public static int thirdPartyBind;
		public static int thirdPlatformDialog;
		public static int versionUpdateNotification;
		public static int web_content;
	}

	/**
	 * Type string; smsSendFailed and sms_send_failed are two names, each resolved on its own.
	 */
	public static final class ResString {
		public static int accountBoundToPlatform;
		public static int accountInvalid;
		public static int ageUnit;
		public static int app_id_invalid;
		public static int authCountFormat;
		public static int authCountUnlimited;
		public static int avatarUploadSuccess;
		public static int balanceNotEnough;
		public static int bindAction;
		public static int bindCodeEmpty;
		public static int bindCountdown;
		public static int bindFailedTitle;
		public static int bindPhoneEmpty;
		public static int bindPhoneHint;
		public static int bindPhoneInvalid;
		public static int bindPlatformTitle;
		public static int bindResultTitle;
		public static int bindSuccessMessage;
		public static int bindTitle;
		public static int blankInputError;
		public static int buyCountLimitTip;
		public static int buyCountMax;
		public static int buyCountMin;
		public static int buyCountZero;
		public static int buyFailed;
		public static int buyLimitPerUser;
		public static int buyMoneyLimitTip;
		public static int buySuccess;
		public static int cancel;
		public static int cancelButton;
		public static int changePasswordTitle;
		public static int changePhoneCodeEmpty;
		public static int changePhoneEmpty;
		public static int changePhoneInvalid;
		public static int changePhoneTitle;
		public static int codeInvalid;
		public static int codeSent;
		public static int confirm;
		public static int currentPhoneFormat;
		public static int dayDialogTitle;
		public static int defaultName1;
		public static int defaultName2;
		public static int defaultName3;
		public static int defaultName4;
		public static int defaultName5;
		public static int defaultName6;
		public static int dialogConfirm;
		public static int downloadFailed;
		public static int downloadFinishedTitle;
		public static int downloadSizeKbKb;
		public static int downloadSizeKbMb;
		public static int downloadSizeMbMb;
		public static int downloadTitle;
		public static int downloadedOfTotal;
		public static int downloadedSize;
		public static int downloadingTitle;
		public static int emptyAccount;
		public static int emptyInputError;
		public static int emptyMessageList;
		public static int emptyPassword;
		public static int emptyPayPassword;
		public static int emptyVerifyPassword;
		public static int forceUpdate;
		public static int forceUpdateNoSize;
		public static int forceUpdateNoWifi;
		public static int forceUpdateNoWifiNoSize;
		public static int frameBack;
		public static int frameClose;
		public static int hintActionFormat;
		public static int installButton;
		public static int installPromptFormat;
		public static int installPromptTitle;
		public static int invalidPassword;
		public static int invalidPayPassword;
		public static int labelActionFormat;
		public static int listFooterLoading;
		public static int listFooterMore;
		public static int lk;
		public static int monthDialogTitle;
		public static int newPasswordInvalid;
		public static int nickNameEmpty;
		public static int noticeTitle;
		public static int optionalUpdate;
		public static int optionalUpdateNoSize;
		public static int optionalUpdateNoWifi;
		public static int optionalUpdateNoWifiNoSize;
		public static int orderFailed;
		public static int passwordChanged;
		public static int passwordEditTitle;
		public static int passwordInvalid;
		public static int passwordMismatch;
		public static int passwordSave;
		public static int passwordSetSuccess;
		public static int payRecordDetailTitle;
		public static int payRecordListEmpty;
		public static int payRecordListTitle;
		public static int phoneChanged;
		public static int phoneCodeCountdown;
		public static int priceFormat;
		public static int privacySettingsTitle;
		public static int productBuyTitle;
		public static int profileEditTitle;
		public static int profileSave;
		public static int profileSaveSuccess;
		public static int registerSubmit;
		public static int registerSuccess;
		public static int registerTitle;
		public static int resetAccountEmpty;
		public static int resetCodeEmpty;
		public static int resetPasswordTitle;
		public static int resetPhoneEmpty;
		public static int resetPhoneInvalid;
		public static int resetRequestDenied;
		public static int saveAction;
		public static int saveSuccess;
		public static int setPayPasswordTip;
		public static int sexFemale;
		public static int sexMale;
		public static int sexUnset;
		public static int smsSendFailed;
		public static int sms_send_failed;
		public static int subscribeTimeFormat;
		public static int sysMsgDetailTitle;
		public static int updateNow;
		public static int updateTitle;
		public static int verifyPayPasswordTip;
		public static int yearDialogTitle;
	}

	/**
	 * Lowercase twin of ColorRes, also type color, for resources named in snake case.
	 */
	public static final class color {
		public static int balance_highlight;
		public static int notice_highlight;
		public static int total_price_highlight;
	}

	/**
	 * Type drawable, like DrawableRes; title_button_background must exist under that exact
	 * snake-case name.
	 */
	public static final class drawable {
		public static int title_button_background;
	}

	/**
	 * Type id, like IdRes; a name listed in several holders resolves to the same id in each of
	 * them.
	 */
	public static final class id {
		public static int account;
		public static int balance;
		public static int bound_phone;
		public static int cancel_button;
		public static int change_button;
		public static int close_link;
		public static int dialog_input;
		public static int dialog_tips;
		public static int help_link;
		public static int notice_message;
		public static int pay_button;
		public static int product_count;
		public static int product_name;
		public static int send_button;
		public static int send_hint;
		public static int tips_account;
		public static int tips_back_button;
		public static int tips_text;
		public static int title_left_button;
		public static int title_right_button;
		public static int title_text;
		public static int total_price;
		public static int verify_button;
	}

	/**
	 * Type layout, like LayoutIds, with the same exact-name lookup.
	 */
	public static final class layout {
		public static int bind_phone;
		public static int change_phone;
		public static int input_dialog;
		public static int notice;
		public static int phone_input;
		public static int purchase;
		public static int tips;
	}

	/**
	 * Type raw; ids for Resources.openRawResource, each field named after its file without the
	 * extension.
	 */
	public static final class raw {
		public static int city_data;
		public static int pinyin_data;
	}

	/**
	 * Type string; cancel and confirm also appear in other holders and resolve to the same
	 * resource ids there.
	 */
	public static final class string {
		public static int balance_format;
		public static int cancel;
		public static int confirm;
		public static int input_empty;
		public static int input_invalid;
		public static int notice_back;
		public static int notice_content;
		public static int notice_help;
		public static int notice_title;
		public static int pay_error_23002;
		public static int pay_error_4003;
		public static int pay_failed;
		public static int pay_password_tip;
		public static int purchase_title;
		public static int send_hint_format;
		public static int tips_account_format;
		public static int total_price_format;
	}
}
