/*
 * Binds an account on a third-party platform. onShow takes the platform and the list of already
 * bound accounts from property bag 4004, shows a hint and a title naming the platform, then drops
 * the bag. The Submit button in the title bar sends a bind request when the platform has no entry
 * in that list, and a verify request when it has one. On success the list entry is added or
 * updated in place and a dialog reports the result; cancelling that dialog calls
 * ActivityRouter.showPreview. Failures go to ErrorHelper.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class ThirdAccountBindView extends NdFrameInnerContent {
    /**
     * Key under which both the bind and the verify callbacks are registered with addCallback.
     */
    private static final int REQUEST_TYPE = 1;

    /**
     * Set only by onShow, which both submit paths rely on.
     */
    private NdThirdPartyPlatform platform;
    /**
     * Mutated in place when a bind or verify reply succeeds.
     */
    private List<NdThirdAccountTypeInfo> boundAccounts;

    protected EditText accountInput;
    protected EditText secretInput;
    private TextView titleView;

    class SubmitClickListener implements View.OnClickListener {
        private SubmitClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The path is chosen afresh on each tap, so after a new binding adds an entry, the
            // next submit takes the verify path.
            if (findBoundAccount(platform) == null) {
                submitNewBinding();
            } else {
                submitBindingUpdate();
            }
        }
    }

    public ThirdAccountBindView(Context context) {
        super(context);
    }

    /**
     * Does nothing for null; otherwise it rebuilds the title text around the platform name and
     * redraws the title bar.
     */
    private void showPlatformTitle(NdThirdPartyPlatform plat) {
        if (plat != null) {
            title = getContext().getString(Res.ResString.bind_platform_title, plat.getName());
            refreshTitleBar();
        }
    }

    /**
     * Turns each entry's numeric account type into a string and compares it with the platform
     * type, ignoring case; for example, account type 3 matches platform type "3". Returns the
     * first match, or null when none matches or the list is null.
     */
    private NdThirdAccountTypeInfo findBoundAccount(NdThirdPartyPlatform plat) {
        String type = plat.getType();
        if (boundAccounts != null) {
            int len = boundAccounts.size();
            for (int i = 0; i < len; ++i) {
                if (String.valueOf(boundAccounts.get(i).getAccountType())
                        .equalsIgnoreCase(type)) {
                    return boundAccounts.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Checks the account first and then the secret, showing one message for the first empty field
     * and sending nothing.
     */
    private void submitNewBinding() {
        String account = accountInput.getText().toString();
        String secret = secretInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            ErrorHelper.showMessage(getContext(), Res.ResString.account_empty);
        } else if (TextUtils.isEmpty(secret)) {
            ErrorHelper.showMessage(getContext(), Res.ResString.secret_empty);
        } else {
            NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
                @Override
                public void callback(int retCode, Object data) {
                    // The loading indicator is hidden first, on both success and failure.
                    showLoading(false);

                    if (retCode == 0) {
                        NdThirdAccountTypeInfo accountType = new NdThirdAccountTypeInfo();
                        // The platform type must be a decimal integer string here, or
                        // Integer.parseInt throws NumberFormatException.
                        accountType.setAccountType(Integer.parseInt(platform
                                .getType()));
                        // The name is read from the input again when the reply arrives, not taken
                        // from the value that was sent.
                        accountType.setAccountName(accountInput.getText()
                                .toString());
                        boundAccounts.add(accountType);
                        // The message is built from the platform name, the entered account and the
                        // current token from AccountManager.
                        String prompt = getContext().getString(
                                Res.ResString.bind_success_message,
                                platform.getName(), accountInput.getText()
                                        .toString(),
                                AccountManager.getInstance().getToken());
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getContext());
                        builder.setMessage(prompt);
                        builder.setPositiveButton(Res.ResString.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        // The OK button calls cancel, so this listener runs for OK as well as for
                        // back, and both lead to showPreview.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ActivityRouter.showPreview((PropertyBag) null);
                            }
                        });

                        builder.show().setCanceledOnTouchOutside(false);
                    } else {
                        // 处理错误
                        ErrorHelper.handleError(this, getContext(), retCode);
                    }
                }
            };

            // Order: reset the indicator, register the listener under REQUEST_TYPE, show the
            // indicator, then send the request.
            showLoading(false);
            addCallback(REQUEST_TYPE, listener, true);
            showLoading(true);
            // 提交数据
            AccountManager.getInstance().bindThirdAccount(platform.getType(), account, secret,
                    getContext(), listener);
        }
    }

    /**
     * Sends the entered account and secret to verifyThirdAccount without the empty-field checks
     * that submitNewBinding makes.
     */
    private void submitBindingUpdate() {
        String account = accountInput.getText().toString();
        String secret = secretInput.getText().toString();

        NdCallbackListener<Integer> listener = new NdCallbackListener<Integer>() {
            @Override
            public void callback(int retCode, Integer data) {
                showLoading(false);

                if (retCode == 0) {
                    // Success needs both retCode 0 and data 1; any other data value shows
                    // bind_check_failed instead.
                    if (data == 1) {
                        // Looks the entry up again at reply time; it adds one if missing, and
                        // otherwise stores the trimmed name and marks the entry validated.
                        NdThirdAccountTypeInfo bound = findBoundAccount(platform);
                        if (bound == null) {
                            NdThirdAccountTypeInfo accountType = new NdThirdAccountTypeInfo();
                            accountType.setAccountType(Integer
                                    .parseInt(platform.getType()));
                            accountType.setAccountName(accountInput.getText()
                                    .toString());
                            boundAccounts.add(accountType);
                        } else {
                            bound.setAccountName(accountInput.getText()
                                    .toString().trim());
                            bound.setAccountType(Integer.parseInt(platform
                                    .getType()));
                            bound.setValidated(true);
                        }
                        String prompt = getContext().getString(
                                Res.ResString.bind_success_message,
                                platform.getName(), accountInput.getText()
                                        .toString(),
                                AccountManager.getInstance().getToken());
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getContext());
                        builder.setMessage(prompt);
                        builder.setPositiveButton(Res.ResString.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ActivityRouter.showPreview((PropertyBag) null);
                            }
                        });

                        builder.show().setCanceledOnTouchOutside(false);
                    } else {
                        ErrorHelper.showMessage(getContext(), Res.ResString.bind_check_failed);
                    }
                } else {
                    // 处理错误
                    ErrorHelper.handleError(this, getContext(), retCode);
                }
            }
        };

        showLoading(false);
        addCallback(REQUEST_TYPE, listener, true);
        showLoading(true);

        AccountManager.getInstance().verifyThirdAccount(this.getContext(), platform.getType(),
                null, account, secret, false, listener);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(Res.LayoutIds.third_account_bind, null);
    }

    /**
     * Hides the soft keyboard before the frame recreates the page.
     */
    @Override
    public NdFrameInnerContent recreate(int pageCode) {
        InputHelper.hideSoftInput(accountInput);
        return super.recreate(pageCode);
    }

    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(Res.ResString.bind_third_account_title);
        rightButtonEnabled = true;
        rightButtonText = getContext().getString(Res.ResString.submit);
        rightButtonListener = new SubmitClickListener();
        showBottomBar = false;
        scrollable = true;
    }

    @Override
    protected void initViews(View view) {
        accountInput = (EditText) view.findViewById(Res.IdRes.account_input);
        // The keyboard is kept hidden when the view is built, and the platform hint stays hidden
        // until onShow fills it.
        InputHelper.hideSoftInput(accountInput);
        secretInput = (EditText) view.findViewById(Res.IdRes.secret_input);
        titleView = (TextView) view.findViewById(Res.IdRes.platform_hint);
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected void onShow(boolean isFromCache, int errorCode) {
        // Setup runs only when isFromCache is true and bag 4004 exists.
        if (!isFromCache)
            return;

        PropertyBag props = ActivityRouter.getPage(4004);
        if (props == null)
            return;

        platform = (NdThirdPartyPlatform) props.getValue("platform");
        // Unchecked cast of the value stored under "binded"; a null list is treated by
        // findBoundAccount as having no bindings.
        boundAccounts = (List<NdThirdAccountTypeInfo>) props.getValue("binded");
        titleView.setText(getContext().getString(Res.ResString.bind_platform_hint, platform.getName()));
        titleView.setVisibility(View.VISIBLE);

        showPlatformTitle(platform);
        // The bag is dropped after reading, so a later onShow without a new bag returns early and
        // keeps the current platform.
        ActivityRouter.removePage(4004);
    }
}
