/*
 * Account settings page showing the account token, an auto-login switch, an SMS pay-permission
 * row, a third-party platform row and a phone-binding status. On the first show it requests the
 * permission. Unless the platform and bound-account lists are already held, it also chains
 * loadAccountTypes into loadPlatforms, so the platform row is updated only after both lists
 * arrive. Requests register keyed callbacks (TYPE_*) with the frame, and the platform-list and
 * permission listeners remove their own keys when they fire. Every show also starts the
 * phone-binding check, whose completion writes the bind status and tip texts.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;
import java.util.Vector;

public class AccountBindingContent extends NdFrameInnerContent {

    /*
     * 平台账户信息
     */
    protected TextView accountView;

    /*
     * 自动登录开关
     */
    protected CheckBox thirdSwitch;

    /*
     * 权限设置行
     */
    protected View permissionRow;

    /**
     * Shows enabled or disabled according to AccountManager.isSmsEnabled. It is written by the
     * permission callback on the first show and directly in onShow on later shows.
     */
    protected TextView permissionStatus;

    /*
     * 绑定信息-图标
     */
    private ImageView platformIcon;

    /*
     * 绑定信息-提示
     */
    private TextView bindHint;

    /*
     * 帐号绑定OR解绑行
     */
    protected View accountTypeRow;

    /**
     * Phone bound or unbound text, written only when the phone-binding check started in onShow
     * finishes.
     */
    private TextView bindStatusView;

    /**
     * Hint under the phone status, set to one of three texts in onShow's completion callback.
     */
    protected TextView thirdTip;

    /*
     * 记录平台信息
     */
    private List<NdThirdPartyPlatform> platforms;
    /**
     * Both lists stay null until the account-type request answers, and on a load error they become
     * empty Vectors. A non-null pair lets onShow redraw the row instead of refetching. The
     * platform-row click needs both lists non-null and at least one platform.
     */
    private List<NdThirdAccountTypeInfo> boundAccounts;
    /*
     * 绑定平台列表行
     */
    protected View platformRow;

    /**
     * Keys passed to addCallback and removeCallback so that one pending request can be dropped by
     * its key.
     */
    private static final int TYPE_ACCOUNT_TYPES = 1;
    private static final int TYPE_PLATFORM_LIST = 2;
    private static final int TYPE_ICON = 3;
    private static final int TYPE_PERMISSION = 4;

    /**
     * Opens this page through ActivityRouter's control center with fixed identifiers and no extra
     * data.
     */
    public static void launch(Context context) {
        ActivityRouter.openControlCenter(context, 4, 1102, null);
    }

    public AccountBindingContent(Context context) {
        super(context);
    }

    /**
     * Fetches a platform icon by type and checksum. The image is replaced only on success with a
     * non-null bitmap; a failure keeps the current image and reports nothing.
     */
    private void loadIcon(NdThirdPartyPlatform p) {
        NdCallbackListener<NdIcon> listener = new NdCallbackListener<NdIcon>() {
            @Override
            public void callback(int code, NdIcon result) {
                if (code == 0 && result != null && result.getImg() != null) {
                    platformIcon.setImageBitmap(result.getImg());
                }
            }
        };

        addCallback(TYPE_ICON, listener, true);
        AccountManager.getInstance().loadPlatformIcon(p.getType(),
                p.getCheckSum(), getContext(), listener);
    }

    /**
     * Unbinds one third-party account type. On success the first matching entry is removed from
     * boundAccounts and the platform row is redrawn; other codes go to ErrorHelper.
     */
    private void unbindAccount(String accountType, String token) {
        NdCallbackListener<String> listener = new NdCallbackListener<String>() {

            @Override
            public void callback(int code, String accountType) {
                showLoading(false);
                if (code == 0) {
                    for (NdThirdAccountTypeInfo item : boundAccounts) {
                        // The callback's accountType string is parsed with Integer.valueOf for the
                        // comparison, so a non-numeric value throws NumberFormatException. The
                        // break right after remove is what keeps the for-each from iterating again
                        // over the changed list, which would throw
                        // ConcurrentModificationException.
                        if (item.getAccountType() == Integer
                                .valueOf(accountType)) {
                            boundAccounts.remove(item);
                            break;
                        }
                    }

                    updatePlatformRow(platforms);
                } else {
                    ErrorHelper.handleError(this,
                            getContext(), code);
                }
            }
        };

        // The spinner is set on after the request is issued and cleared by the callback.
        addCallback(listener);
        showLoading(false);
        AccountManager.getInstance().unbindThirdAccount(getContext(),
                accountType, token, listener);
        showLoading(true);
    }

    /**
     * Shows the row with the default icon and bind hint when the list has entries, and hides it
     * for null or empty. The list contents themselves are not drawn here, only passed on by the
     * click handler.
     */
    private void updatePlatformRow(List<NdThirdPartyPlatform> platforms) {
        if (platforms != null && platforms.size() != 0) {
            platformRow.setVisibility(View.VISIBLE);
            platformIcon.setImageResource(DrawableIds.platform_default);
            bindHint.setText(ResString.bind_hint);
        } else {
            platformRow.setVisibility(View.GONE);
        }
    }

    /**
     * The permission layout is hidden in initViews and revealed once this request answers,
     * whatever the code. On success the text comes from isSmsEnabled rather than from the returned
     * NdPermission.
     */
    private void loadPermission() {
        NdCallbackListener<NdPermission> listener = new NdCallbackListener<NdPermission>() {
            public void callback(int code, NdPermission result) {
                removeCallback(TYPE_PERMISSION);
                findViewById(IdRes.permission_layout).setVisibility(View.VISIBLE);
                if (code == 0) {
                    if (AccountManager.getInstance().isSmsEnabled()) {
                        permissionStatus.setText(ResString.permission_enabled);
                    } else {
                        permissionStatus.setText(ResString.permission_disabled);
                    }
                } else {
                    ErrorHelper.handleError(this,
                            getContext(), code);
                }
            }
        };
        addCallback(TYPE_PERMISSION, listener, true);
        AccountManager.getInstance().getPayPermission(getContext(), listener);
    }

    /**
     * Second step of the chain started by loadAccountTypes. Success stores the list as returned,
     * which may be null, and redraws the row. Failure stores an empty Vector, so a later tap on
     * the row returns without opening anything.
     */
    private void loadPlatforms() {
        NdCallbackListener<List<NdThirdPartyPlatform>> listener = new NdCallbackListener<List<NdThirdPartyPlatform>>() {
            public void callback(int code, List<NdThirdPartyPlatform> result) {
                showLoading(false);
                removeCallback(TYPE_PLATFORM_LIST);
                if (code == 0) {
                    // 显示绑定平台
                    platforms = result;
                    updatePlatformRow(platforms);
                } else {
                    platforms = new Vector<NdThirdPartyPlatform>();
                    ErrorHelper
                            .handleError(this, getContext(), code);
                }
            }
        };
        showLoading(false);
        addCallback(TYPE_PLATFORM_LIST, listener, true);
        showLoading(true);

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.getThirdPartyPlatforms(getContext(), listener);
    }

    /**
     * First step of the load chain. On success a null list becomes an empty Vector and only then
     * does loadPlatforms run. On failure both lists become empty Vectors, which makes the pair
     * non-null for onShow's checks without calling loadPlatforms.
     */
    private void loadAccountTypes() {
        NdCallbackListener<List<NdThirdAccountTypeInfo>> listener = new NdCallbackListener<List<NdThirdAccountTypeInfo>>() {
            @Override
            public void callback(int code,
                    List<NdThirdAccountTypeInfo> result) {
                showLoading(false);
                if (code == 0) {
                    boundAccounts = (result == null) ? new Vector<NdThirdAccountTypeInfo>()
                            : result;

                    loadPlatforms();
                } else {
                    boundAccounts = new Vector<NdThirdAccountTypeInfo>();
                    platforms = new Vector<NdThirdPartyPlatform>();
                    ErrorHelper
                            .handleError(this, getContext(), code);
                }
            }
        };

        showLoading(false);
        addCallback(TYPE_ACCOUNT_TYPES, listener, true);
        showLoading(true);
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.getThirdAccountTypes(this.getContext(), listener);
    }

    /**
     * One listener shared by four views and told apart by identity. The switch saves its new
     * checked state on each click, and the permission row opens one of two pages depending on SMS
     * status. The platform row passes both lists in a PropertyBag under "list" and "binded", and
     * does nothing until both are loaded and at least one platform exists.
     */
    class BindingClickListener implements OnClickListener {

        private BindingClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (v == thirdSwitch) {
                boolean checked = thirdSwitch.isChecked();
                AccountManager.getInstance().setThirdAccountEnabled(checked,
                        getContext());
            } else if (v == permissionRow) {
                if (AccountManager.getInstance().isSmsEnabled()) {
                    ActivityRouter.reshowPage(1109, null);
                } else {
                    ActivityRouter.reshowPage(1117, null);
                }
            } else if (v == platformRow) {
                if (boundAccounts == null || platforms == null
                        || platforms.size() == 0) {
                    return;
                }
                PropertyBag propertyBag = new PropertyBag(4003);
                propertyBag.putValue("list", platforms);
                propertyBag.putValue("binded", boundAccounts);
                ActivityRouter.reshowPage(1115, propertyBag);
            } else if (v == accountTypeRow) {
                if (BindState.isBound()) {
                    PhoneVerifyContent.dismissPage();
                } else {
                    PhoneDialer.dismiss();
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.account_settings, null);
    }

    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(ResString.account_settings_title);
        rightButtonEnabled = false;
        rightButtonText = null;
        rightButtonListener = null;
        showBottomBar = false;
        scrollable = true;
    }

    /**
     * Binds the views and attaches the shared listener. The permission layout starts hidden until
     * loadPermission answers. The account line is filled from the token only here, so it does not
     * change on later shows.
     */
    @Override
    protected void initViews(View contentView) {
        OnClickListener SwitchSaver = new BindingClickListener();
        accountView = (TextView)(TextView)contentView.findViewById(IdRes.account_text);
        thirdSwitch = (CheckBox)(CheckBox)contentView.findViewById(IdRes.auto_login_switch);
        thirdSwitch.setOnClickListener(SwitchSaver);
        permissionRow = contentView.findViewById(IdRes.permission_row);
        permissionRow.setOnClickListener(SwitchSaver);
        permissionStatus = (TextView)(TextView)contentView
                .findViewById(IdRes.permission_status);
        platformRow = contentView.findViewById(IdRes.platform_row);
        platformRow.setOnClickListener(SwitchSaver);
        platformIcon = (ImageView)(ImageView)contentView
                .findViewById(IdRes.platform_icon);
        bindHint = (TextView)(TextView)contentView.findViewById(IdRes.bind_hint);
        accountTypeRow = contentView.findViewById(IdRes.account_type_row);
        accountTypeRow.setOnClickListener(SwitchSaver);
        thirdTip = (TextView)(TextView)contentView.findViewById(IdRes.third_tip);
        bindStatusView = (TextView)(TextView)contentView
                .findViewById(IdRes.bind_status);
        String padGuestID = getContext().getString(ResString.account_format,
                AccountManager.getInstance().getToken());

        accountView.setText(padGuestID);
        contentView.findViewById(IdRes.permission_layout).setVisibility(View.GONE);
    }

    /**
     * Each show resyncs the switch with the stored auto-login setting. On later shows the
     * permission text is read locally instead of being refetched, and the platform row is redrawn
     * only if both lists exist.
     */
    @Override
    protected void onShow(boolean isFirstTime, int index) {
        thirdSwitch.setChecked(AccountManager.getInstance().isAutoLoginEnabled(
                getContext()));

        if (isFirstTime) {
            loadPermission();
            if (platforms != null && boundAccounts != null) {
                updatePlatformRow(platforms);
            } else {
                loadAccountTypes();
            }
        } else {
            if (AccountManager.getInstance().isSmsEnabled()) {
                permissionStatus.setText(ResString.permission_enabled);
            } else {
                permissionStatus.setText(ResString.permission_disabled);
            }
            if (platforms != null && boundAccounts != null) {
                updatePlatformRow(platforms);
            }
        }

        // The spinner stays on until onFinished, and the in-progress flag is reset just before
        // bindPhoneOnce is called.
        showLoading(true);

        PhoneBindManager.setBindInProgress(false);
        PhoneBindManager.bindPhoneOnce(getContext(),
                new PhoneBindManager.CompleteCallback() {

                    @Override
                    public void onFinished() {
                        showLoading(false);
                        // The phone counts as bound only if binding is not also required;
                        // otherwise it shows unbound, with the tip telling a required bind apart
                        // from an optional one.
                        if (PhoneBindManager.isPhoneBound()
                                && !PhoneBindManager.isBindRequired()) {
                            bindStatusView.setText(ResString.phone_bound);
                            thirdTip.setText(ResString.phone_bound_tip);
                        } else {
                            bindStatusView.setText(ResString.phone_unbound);

                            if (PhoneBindManager.isBindRequired()) {
                                thirdTip.setText(ResString.phone_bind_required_tip);
                            } else {
                                thirdTip.setText(ResString.phone_unbound_tip);
                            }
                        }
                    }
                });
    }
}
