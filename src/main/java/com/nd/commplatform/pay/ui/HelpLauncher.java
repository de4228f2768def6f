/*
 * Registration page that, on a forward show, pre-fills the account field with a name fetched
 * through AccountManager. The layout's submit button and the title bar's right button both run
 * submitRegister, which validates the fields, picks a nickname and calls AccountManager.register.
 * Page callbacks are registered under TYPE_SUGGEST or TYPE_REGISTER, and a pending register
 * callback blocks a second submit. The static lastSuggestedName is shared across instances and
 * tells register whether the account is the suggested one. Ticking the agreement box reveals the
 * submit button, and the agreement text opens page 1007.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class HelpLauncher extends NdFrameInnerContent {
    protected EditText accountInput;
    protected EditText passwordInput;
    protected EditText confirmInput;
    protected CheckBox agreeCheckBox;
    protected TextView agreementText;
    protected RadioGroup optionGroup;
    protected View headerView;
    protected View footerView;
    private static final int TYPE_SUGGEST = 1;
    private static final int TYPE_REGISTER = 2;

    /**
     * Static, so it outlives a single view; cleared in initViews and after a successful register,
     * and compared with the lower-cased account name at submit.
     */
    private static String lastSuggestedName;

    private int countdown;
    private Handler handler;

    private static final int COUNTDOWN_LIMIT = 40;

    public HelpLauncher(Context context) {
        super(context);
    }

    /**
     * Shows a long toast for the first failing check and returns false. The account passes only
     * when InputChecker.checkAccount returns 0, and the password is tested with
     * InputValidator.isValidUsername. The nickName argument is not checked here.
     */
    private boolean validateInputs(String username, String password,
                                   String nickName) {
        boolean validated = false;

        int result = InputChecker.checkAccount(username);
        if (result != 0) {
            Toast.makeText(getContext(), Res.ResString.invalidAccount, Toast.LENGTH_LONG)
                    .show();
        } else if (!InputValidator.isValidUsername(password)) {
            Toast.makeText(getContext(), Res.ResString.invalidPassword, Toast.LENGTH_LONG)
                    .show();
        } else
            validated = true;

        return validated;
    }

    /**
     * Static entry point that asks ActivityRouter to show page 1006 with no properties.
     */
    public static void launch() {
        ActivityRouter.reshowPage(1006, null);
    }

    private void setCountdown(int time) {
    }

    /**
     * Asks AccountManager.getUserToken for a string. On response code 0 it stores that string as
     * lastSuggestedName and writes it into the account field only when the field is still empty,
     * so text the user typed is never overwritten.
     */
    private void loadSuggestedName() {
        NdCallbackListener<String> listener = new NdCallbackListener<String>() {
            @Override
            public void callback(int responseCode, String t) {
                HelpLauncher.this.showLoading(false);

                if (responseCode == 0) {
                    lastSuggestedName = t;

                    if (accountInput.getText().toString().length() == 0)
                        accountInput.setText(lastSuggestedName);

                }
            }
        };

        // Loading is reset before the callback is registered and the request sent; the callback
        // hides it again on any response.
        showLoading(false);
        addCallback(TYPE_SUGGEST, listener, true);
        showLoading(true);
        AccountManager.getInstance().getUserToken(getContext(), listener);
    }

    private void startCountdown() {
        setCountdown(COUNTDOWN_LIMIT);
    }

    class DelayHandler extends Handler {
        public static final int MSG_COUNTDOWN = 31314341;

        private DelayHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN: {
                    // The count is decremented before it is passed on, so with countdown at 40 the
                    // first message passes 39.
                    setCountdown(--countdown);
                }
                break;
            }
        }
    }

    /**
     * Returns at once while a TYPE_REGISTER callback is still registered, so repeated taps cannot
     * start a second registration before the first reply.
     */
    private void submitRegister() {
        if (getCallback(TYPE_REGISTER) != null)
            return;

        NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
            @Override
            public void callback(int responseCode, Object t) {
                // Removing the callback first re-allows submitting after both success and failure.
                HelpLauncher.this.removeCallback(TYPE_REGISTER);
                HelpLauncher.this.showLoading(false);
                if (responseCode == 0) {
                    // Clearing the suggestion keeps a later registration from this page from being
                    // flagged as using the suggested name.
                    lastSuggestedName = null;

                    StatisticsReporter.report(
                            1,
                            responseCode);
                    StatisticsReporter.report(
                            3,
                            responseCode);

                    // After a successful register the phone-binding flow runs from this page; the
                    // control centre is refreshed only once that flow reports it has finished.
                    PhoneBindManager
                            .bindPhoneFrom(
                                    HelpLauncher.this,
                                    new PhoneBindManager.ActionCallback() {

                                        @Override
                                        public void onFinished() {
                                            ActivityRouter.refreshControlCenter();
                                        }
                                    });
                } else {
                    ErrorHelper.handleError(this, getContext(), responseCode);
                    // The submit button was disabled when the request was sent, so it is enabled
                    // again here to allow a retry.
                    findViewById(Res.IdRes.submitButton).setEnabled(true);
                }
            }
        };

        // The password is read from confirmInput and the nickname from passwordInput; these three
        // strings feed both validation and register.
        String accountName = accountInput.getText().toString();
        String password = confirmInput.getText().toString();
        String nickName = passwordInput.getText().toString();

        if (validateInputs(accountName, password, nickName)) {
            // Lower-casing happens after validation, so checkAccount sees the name as typed, while
            // register and the suggestion comparison use the lower-case form.
            accountName = accountName.toLowerCase();
            // Without an entry, the lower-cased account name (at most 10 characters) is used.
            if (nickName == null || nickName.length() == 0) {
                // For example, "PlayerOne2024x" becomes "playerone2024x" and yields nickname
                // "playerone2", while "abc" stays "abc".
                nickName = accountName.substring(0,
                        accountName.length() > 10 ? 10 : accountName.length());
            }

            showLoading(false);
            addCallback(TYPE_REGISTER, listener, true);
            showLoading(true);
            // The fourth register argument is true only when the account equals the stored
            // suggestion; a suggestion "ab12" matches a typed "AB12" after lower-casing.
            if (lastSuggestedName != null
                    && lastSuggestedName.equals(accountName))
                AccountManager.getInstance().register(accountName, password,
                        nickName, true, true, getContext(), listener);
            else
                AccountManager.getInstance().register(accountName, password,
                        nickName, false, true, getContext(), listener);
            // Disabled right after sending; only a failing reply enables it again.
            findViewById(Res.IdRes.submitButton).setEnabled(false);
        }
    }

    private void clearErrors() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(Res.LayoutIds.help_register, null);
    }

    @Override
    public NdFrameInnerContent recreate(int flags) {
        // The account field is prepared again before the base class recreates the page.
        InputHelper.prepareInput(accountInput);

        return super.recreate(flags);
    }

    @Override
    protected void initFrame() {
        titleBarVisible = false;

        backButtonVisible = true;

        title = getContext().getString(Res.ResString.registerTitle);

        rightButtonEnabled = true;
        rightButtonText = getContext().getString(Res.ResString.registerButton);
        rightButtonListener = new SubmitClickListener();
        showBottomBar = false;
        scrollable = false;
    }

    @Override
    protected void initViews(View view) {
        LinkClickListener linkClickListener = new LinkClickListener();

        view.findViewById(Res.IdRes.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.showPreview(null);
            }
        });

        view.findViewById(Res.IdRes.submitButton).setOnClickListener(
                new SubmitClickListener());
        accountInput = (EditText) view.findViewById(Res.IdRes.accountInput);
        InputHelper.prepareInput(accountInput);
        passwordInput = (EditText) view.findViewById(Res.IdRes.passwordInput);
        confirmInput = (EditText) view.findViewById(Res.IdRes.confirmInput);
        agreeCheckBox = (CheckBox) view.findViewById(Res.IdRes.agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener());
        agreementText = (TextView) view.findViewById(Res.IdRes.agreementLink);
        String linkLabel = getContext().getString(Res.ResString.agreementLabel);
        String matchedName = getContext().getString(Res.ResString.agreementLinkName);
        if (linkLabel.indexOf(matchedName) >= 0) {
            SpannableString msp = new SpannableString(linkLabel);
            int nameStart = linkLabel.indexOf(matchedName);
            int nameLength = matchedName.length();
            msp.setSpan(new AgreementSpan(), nameStart,
                    nameStart + nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setText(msp);
            // Without LinkMovementMethod the span is drawn but does not receive taps.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            agreementText.setText(linkLabel);
            agreementText.setOnClickListener(linkClickListener);
        }

        // Reset on every view creation so a suggestion left by an earlier instance is not reused.
        lastSuggestedName = null;
        addListener(new OnInvisibleListener() {
            @Override
            public void onInvisible(int what) {
                if (what == TYPE_SUGGEST && handler != null)
                {
                    handler.removeMessages(DelayHandler.MSG_COUNTDOWN);
                    handler = null;
                }
            }
        });
    }

    /**
     * Only forward navigation refills the account field, with the stored suggestion or empty text
     * when it is null. A new suggestion is fetched only when none is stored and isFlagN() is
     * false. Returning to the page keeps what was typed.
     */
    @Override
    protected void onShow(boolean isForward, int who) {
        if (isForward) {
            accountInput.setText(lastSuggestedName);
            if (isForward && lastSuggestedName == null
                    && !AccountManager.getInstance().isFlagN())
                loadSuggestedName();
        }
    }

    class LinkClickListener implements View.OnClickListener {

        private LinkClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (v == agreementText) {
                ActivityRouter.reshowPage(1007,
                        null);
            }
        }

    }

    /**
     * Keeps the title-bar right button and the layout's submit button in step with the check box;
     * INVISIBLE rather than GONE keeps the layout from shifting.
     */
    class AgreeCheckListener implements CheckBox.OnCheckedChangeListener {

        private AgreeCheckListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            rightButtonEnabled = isChecked;
            refreshTitleBar();
            findViewById(Res.IdRes.submitButton).setVisibility(
                    isChecked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

        private RadioCheckListener() {
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }

    }

    class SubmitClickListener implements View.OnClickListener {

        private SubmitClickListener() {
        }

        @Override
        public void onClick(View v) {
            submitRegister();
        }
    }

    /**
     * Clickable part of the agreement label that opens page 1007, as LinkClickListener does.
     * updateDrawState only sets the colour to blue and does not call super, so the default link
     * underline is not drawn.
     */
    class AgreementSpan extends ClickableSpan {

        private AgreementSpan() {
        }

        @Override
        public void onClick(View widget) {
            System.out.println("AgreementSpan");
            ActivityRouter.reshowPage(
                    1007, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
        }
    }
}
