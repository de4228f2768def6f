/*
 * Screen that binds an account. On open it asks AccountManager.getUserToken for an account to
 * prefill. The title-bar action validates the account and code fields and then calls
 * bindAccountWithPassword. The static lastAccount links these steps: a successful query stores the
 * returned account there, and the bind passes true as its fifth argument only when the lowercased
 * typed account equals it. A successful bind clears it again. The remember checkbox switches the
 * bind action on and off.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AccountBindFrame extends NdFrameInnerContent {
    protected EditText accountInput;
    protected EditText passwordInput;
    protected EditText codeInput;
    protected CheckBox rememberCheckBox;
    protected View forgotView;
    protected View thirdPartyView;

    private NdThirdPartyPlatform thirdPartyPlatform;

   
    /**
     * Key passed to addCallback together with the account-query listener; it differs from
     * BIND_ACCOUNT_REQUEST so the two listeners are registered under separate keys.
     */
    private static final int QUERY_ACCOUNT_REQUEST = 1;

    private static final int BIND_ACCOUNT_REQUEST = 2;

    /**
     * Static, so every instance shares it. It holds the account returned by the last successful
     * query. Null means there is none, which makes onShow query again on open and makes the bind
     * pass false.
     */
    private static String lastAccount;

    public AccountBindFrame(Context context) {
        super(context);
    }

    /**
     * Shows at most one toast: the account check runs first, so when both the account and the code
     * are bad, only the account message appears. The result is true only when checkAccount returns
     * 0 and isValidUsername accepts the code.
     */
    private boolean validateInput(String account, String code, String password) {
        boolean isValid = false;
        
        int errorCode = InputChecker.checkAccount(account);
        if (errorCode != 0) {
            Toast.makeText(getContext(), ResourceIds.ResString.accountInvalid, Toast.LENGTH_LONG).show();
        }
        else if (!InputValidator.isValidUsername(code)) {
            Toast.makeText(getContext(), ResourceIds.ResString.codeInvalid, Toast.LENGTH_LONG).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * The query result reaches callback, which forwards it to onAccountResult. That method hides
     * the loader on both success and error.
     */
    private void requestVerification() {
        NdCallbackListener<String> listener = new NdCallbackListener<String>() {

            public void onAccountResult(int errCode, String account) {
                showLoading(false);

                // The returned account fills the field only when the field is empty, so text the
                // user has already typed is kept.
                if (errCode == 0) {
                    lastAccount = account;
                    if (accountInput.getText().toString().length() == 0) {
                        accountInput.setText(account);
                    }
                } else {
                    ErrorHelper.handleError(this, getContext(), errCode);

                }
            }

            public void callback(int errCode, String data) {
                onAccountResult(errCode, data);
            }
        };

        // The loader is hidden first and the listener is registered before the loader is shown and
        // the request starts; the listener hides it again when the result arrives.
        showLoading(false);
        addCallback(QUERY_ACCOUNT_REQUEST, listener, true);
        showLoading(true);
        AccountManager.getInstance().getUserToken(getContext(), listener);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.accountBind, null);
    }

    @Override
    public NdFrameInnerContent recreate(int option) {
        // Hides the soft keyboard tied to the account field before the frame is rebuilt.
        InputHelper.hideKeyboard(accountInput);

        return super.recreate(option);
    }

    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(ResourceIds.ResString.bindTitle);

        rightButtonEnabled = true;
        rightButtonText = getContext().getString(ResourceIds.ResString.bindAction);
        rightButtonListener = new BindClickListener();

        showBottomBar = false;
        scrollable = false;
    }

    @Override
    protected void initViews(View view) {
        accountInput = (EditText) view.findViewById(ResourceIds.IdRes.accountInput);
        InputHelper.hideKeyboard(accountInput);

        passwordInput = (EditText) view.findViewById(ResourceIds.IdRes.passwordInput);
        // Prefills the password field with the stored phone number; onShow repeats this each time
        // the frame opens.
        passwordInput.setText(AccountManager.getInstance().getPhoneNumber());

        codeInput = (EditText) view.findViewById(ResourceIds.IdRes.codeInput);

        rememberCheckBox = (CheckBox) view.findViewById(ResourceIds.IdRes.rememberCheck);
        rememberCheckBox.setOnCheckedChangeListener(new CheckChangeListener());

        forgotView = view.findViewById(ResourceIds.IdRes.forgotView);
        forgotView.setOnClickListener(new ForgotClickListener());

        thirdPartyView = view.findViewById(ResourceIds.IdRes.thirdPartyView);

        // Clearing the shared cache here means the next open finds lastAccount null and queries
        // again.
        lastAccount = null;
    }

    @Override
    protected void onShow(boolean isOpen, int index) {
        if (isOpen) {
            accountInput.setText(lastAccount);
            passwordInput.setText(AccountManager.getInstance().getPhoneNumber());

            // The third-party panel shows only when a SIM subscriber ID is readable and no account
            // is bound yet; otherwise it is GONE, so it takes no layout space.
            boolean needShow =
                ((InputValidator.getSimSubscriberId(getContext()) != null) && !AccountManager
                        .getInstance().hasBoundAccount());
            thirdPartyView.setVisibility(needShow ? View.VISIBLE : View.GONE);
            if (isOpen && (lastAccount == null)) {
                requestVerification();
            }
        }

        if (isOpen) {
            // Reads the platform stored under "platform" for page 4002; when that page data is
            // absent, the platform set on an earlier open is kept.
            PropertyBag pageData = ActivityRouter.getPage(4002);
            if (pageData != null)
                thirdPartyPlatform = (NdThirdPartyPlatform) pageData
                        .getValue("platform");
        }
    }

    class ForgotClickListener implements View.OnClickListener {
        public void onClick(View arg0) {
            ActivityRouter.reshowPage(1007, null);
        }
    }

    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

            // A checked box enables the bind action and an unchecked one disables it;
            // refreshTitleBar makes the change visible.
            rightButtonEnabled = isChecked;
            refreshTitleBar();
        }
    }

    class BindClickListener implements View.OnClickListener {

        public void onClick(final View arg0) {
            final String account = accountInput.getText().toString();
            final String code = codeInput.getText().toString();
            final String password = passwordInput.getText().toString();

            if (!validateInput(account, code, password)) {
                return;
            }

            // The lowercased account is both sent and compared with lastAccount, so "User1" and
            // "user1" bind the same way.
            final String userAccount = account.toLowerCase();

            String password4Bind = password;
            // An empty password field falls back to the stored phone number.
            if (password4Bind == null || password4Bind.length() == 0) {
                password4Bind = AccountManager.getInstance().getPhoneNumber();
            }

            NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
                @Override
                public void callback(int errCode, Object data) {
                    showLoading(false);

                    if (errCode == 0) {
                        // Clearing the cached account after a successful bind makes the next open
                        // query again.
                        lastAccount = null;
                        
                        if (thirdPartyPlatform != null) {
                            // The platform type must be a decimal integer string, because
                            // Integer.parseInt throws on anything else.
                            NdThirdAccountTypeInfo thirdAccountTypeInfo = 
                            	new NdThirdAccountTypeInfo(Integer.parseInt(thirdPartyPlatform.getType()), userAccount, true);
                            BalanceStore.getInstance()
                                    .saveAccountType(thirdAccountTypeInfo);

                            PlatformFilter platformFilter = new PlatformFilter(getContext());
                            platformFilter.recordUsage(getContext(), thirdPartyPlatform.getType());
                        }

                        StatisticsReporter
                                .reportAction(1, errCode);
                        StatisticsReporter
                                .reportAction(3, errCode);
                        ActivityRouter.refreshControlCenter();
                    } else if (-19043 == errCode) {
                        if(thirdPartyPlatform != null){
                            ErrorHelper.showMessage(getContext(), getContext()
                                .getString(ResourceIds.ResString.accountBoundToPlatform, accountInput.getText().toString(), 
                                		thirdPartyPlatform.getName()));
                        }else{
                        	ErrorHelper.handleError(this, getContext(), errCode);
                        }
                    } else {
                        ErrorHelper.handleError(this, getContext(), errCode);
                    }
                }
            };

            showLoading(false);
            addCallback(BIND_ACCOUNT_REQUEST, listener, true);
            showLoading(true);

            // The fifth argument is true only when lastAccount equals the lowercased input
            // exactly. For example, lastAccount "abc" with typed "ABC" gives true, but lastAccount
            // "ABC" with typed "abc" gives false, because equals is case-sensitive.
            if ((lastAccount != null) && lastAccount.equals(userAccount)) {
                AccountManager.getInstance().bindAccountWithPassword(userAccount, code,
                        password4Bind, true, true, getContext(), listener);
            } else {
                AccountManager.getInstance().bindAccountWithPassword(userAccount, code,
                        password4Bind, true, false, getContext(), listener);
            }
        }
    }
}
