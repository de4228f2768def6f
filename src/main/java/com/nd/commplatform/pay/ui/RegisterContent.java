/*
 * A registration page shown inside the NdFrameInnerContent frame. It inflates a portrait or
 * landscape form with account and password fields, an agreement checkbox and link text, and
 * submit, cancel and close controls. Submitting validates both fields, disables the submit button
 * and calls AccountManager.register; the callback leaves the page, or reports the error and
 * re-enables submit. openTips passes a tips string and the fromControlCenter flag through
 * PropertyBag key 11006, which onShow reads back when the screen changed. fromControlCenter sets
 * the frame layout, hides the close control, and picks where success and cancel go.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class RegisterContent extends NdFrameInnerContent {

    // view
    private Button             submitButton;
    private Button             closeButton;
    private TextView           tipsView;
    /**
     * One listener serves the submit button, the cancel button and the plain agreement text;
     * onClick tells them apart by view identity.
     */
    private RegisterClickListener clickListener;

    public RegisterContent(Context context) {
        super(context);
    }

    public RegisterContent(Context context, boolean fromControlCenter) {
        super(context);
        this.fromControlCenter = fromControlCenter;
    }

    // 注册提示后面可变文字
    private String tipsText;

    protected RadioGroup   radioGroup;
    protected View contentView;
    protected View bodyView;
    protected EditText     usernameInput;
    protected EditText     extraInput;
    protected EditText     passwordInput;
    protected CheckBox     agreeCheck;
    protected TextView     agreementText;

    /**
     * Set by the two-argument constructor, and overwritten by the arguments bag when that bag
     * holds the key.
     */
    private boolean        fromControlCenter;

    /**
     * Opens page 1014 with the tips and flag stored under key 11006, the same key loadArguments
     * reads.
     */
    public static void openTips(Context context, String tips,
            boolean fromControlCenter) {
        PropertyBag propertyBag = new PropertyBag(11006);
        propertyBag.putValue("tips", tips);
        propertyBag.putValue("fromControlCenter", fromControlCenter);
        ContentNavigator.startPage(context, -1,
                1014, propertyBag, null);
    }

    /**
     * The account is checked first, so at most one toast appears; passwords go through
     * TextValidator, not StrictInputChecker.checkPasswordStrict.
     */
    private boolean validateInput(String username, String password) {
        if (StrictInputChecker.checkAccountStrict(username) != StrictInputChecker.RESULT_OK) {
            Toast.makeText(getContext(), Res.string.invalid_account,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        else if (!TextValidator.isValidPassword(password)) {
            Toast.makeText(getContext(), Res.string.invalid_password,
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void submitRegister() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (validateInput(username, password)) {
            showLoading(true);

            NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {
                public void callback(int code, Object arg) {
                    showLoading(false);
                    // Runs on every outcome, success or failure, together with hiding the loading
                    // view.
                    PhoneBindManager.setBindInProgress(false);
                    if (code == 0) {
                        StatReporter.report(1, -31);
                        StatReporter.report(3, -31);
                        // On success, content opened from the control center is finished;
                        // otherwise the page steps back once.
                        if (fromControlCenter) {
                            ContentNavigator.finishContent(true);
                        } 
                        else {
                            ContentNavigator.goBack(null);
                        }
                    }
                    else {
                        ErrorHelper.handleError(this, getContext(),code);
                        submitButton.setEnabled(true);
                    }
                }
            };
            // Disabled before the request starts so repeated taps cannot send a second
            // registration; only the failure branch re-enables it.
            submitButton.setEnabled(false);
            addCallback(listener);
            AccountManager.getInstance().register(username, password,
                    getContext(), listener);
        }

    }

    /**
     * Rebuilds the form for the current orientation and copies the tip text, account and password
     * from the views still attached to this content into the new view. It then puts the new view
     * in place as the only child of the first child. The copies must happen before removeAllViews,
     * because the old views are their source.
     */
    private void initViews() {
        View view = ContentNavigator.isLandscape() 
                ? inflate(getContext(), Res.layout.register_land, null)
                : inflate(getContext(), Res.layout.register, null);
        view.findViewById(Res.id.register_close).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ContentNavigator.goBack(null);
            }
        });
        if(fromControlCenter){
        	view.findViewById(Res.id.register_close).setVisibility(View.GONE);
        }
        tipsView = (TextView) view.findViewById(Res.id.register_tips);
        TextView tips = (TextView) findViewById(Res.id.register_tips);
        tipsView.setText(tips.getText().toString());

        usernameInput = (EditText) view.findViewById(Res.id.register_account);
        InputHelper.requestInput(usernameInput);
        EditText username = (EditText) findViewById(Res.id.register_account);
        usernameInput.setText(username.getText());

        passwordInput = (EditText) view.findViewById(Res.id.register_password);
        EditText password = (EditText) findViewById(Res.id.register_password);
        passwordInput.setText(password.getText());

        submitButton = (Button) view.findViewById(Res.id.register_submit);
        submitButton.setOnClickListener(clickListener);

        agreeCheck = (CheckBox) view.findViewById(Res.id.register_agree);
        agreeCheck.setOnCheckedChangeListener(new AgreementCheckListener());

        agreementText = (TextView) view.findViewById(Res.id.register_agreement);
        String s1 = getContext().getString(Res.string.register_agreement_text);
        String s2 = getContext().getString(Res.string.register_agreement_link);
        if (s1.indexOf(s2) >= 0) {
            SpannableString spannableString = new SpannableString(s1);
            int start = s1.indexOf(s2);
            // end holds the link length, so the span covers start to start + end; for s1 "Read the
            // terms" and s2 "terms", start is 9 and the span covers 9 to 14.
            int end = s2.length();

            spannableString.setSpan(new AgreementSpan(), start, start + end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            agreementText.setText(spannableString);
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            // When the link text is not inside s1, the whole text becomes clickable through
            // clickListener and opens the same page 1007.
            agreementText.setText(s1);
            agreementText.setOnClickListener(clickListener);
        }

        closeButton = (Button) view.findViewById(Res.id.register_cancel);
        closeButton.setOnClickListener(clickListener);

        ViewGroup v = (ViewGroup) getChildAt(0);
        v.removeAllViews();
        v.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Reads and then releases bag 11006; onShow calls it only when screenChanged is true.
     */
    private void loadArguments() {
        PropertyBag propertyBag = ContentNavigator.getArgs(11006);
        if (propertyBag != null) {
            tipsText = (String) propertyBag.getValue("tips");
            if (propertyBag.getValue("fromControlCenter") != null) {
                // The cast needs a Boolean under this key, which is what openTips stores.
                fromControlCenter = (Boolean) propertyBag
                        .getValue("fromControlCenter");
            }
            ContentNavigator.releaseArgs(propertyBag);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(Res.layout.register_frame, null);
    }

    @Override
	public NdFrameInnerContent recreate(int w) {
    	initViews();//为了保证找到上个界面输入的用户名和密码
        InputHelper.requestInput(usernameInput);
		return super.recreate(w);
	}

	@Override
    protected void initFrame() {
        titleBarVisible = false;
        backButtonVisible = true;
        title = null;
        rightButtonEnabled = false;
        rightButtonText = null;
        rightButtonListener = null;

        // The bottom bar and scrolling are turned on only for the control-center entry.
        if(fromControlCenter){
            showBottomBar = true;
            scrollable = true;
        }
        else{
            showBottomBar = false;
            scrollable = false;
        }
    }

    @Override
    protected void initViews(View innerView) {
        // Has to exist before the listeners below are assigned, or the buttons would get a null
        // listener.
        clickListener = new RegisterClickListener();
        
        View resView;
        if(ContentNavigator.isLandscape()){
            resView = inflate(getContext(), Res.layout.register_land, null);
        }
        else{
            resView = inflate(getContext(), Res.layout.register, null);
        }
        ((ViewGroup)innerView).addView(resView, 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        innerView.findViewById(Res.id.register_close).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ContentNavigator.goBack(null);
            }
        });
        
        if(fromControlCenter){
            innerView.findViewById(Res.id.register_close).setVisibility(View.GONE);
        }
        
        // Unlike the private initViews, this first build copies no earlier input.
        tipsView = (TextView) innerView.findViewById(Res.id.register_tips);

        usernameInput = (EditText) innerView.findViewById(Res.id.register_account);
        InputHelper.requestInput(usernameInput);

        passwordInput = (EditText) innerView.findViewById(Res.id.register_password);

        submitButton = (Button) innerView.findViewById(Res.id.register_submit);
        submitButton.setOnClickListener(clickListener);

        agreeCheck = (CheckBox) innerView.findViewById(Res.id.register_agree);
        agreeCheck.setOnCheckedChangeListener(new AgreementCheckListener());

        agreementText = (TextView) innerView.findViewById(Res.id.register_agreement);
        String s1 = getContext().getString(Res.string.register_agreement_text);
        String s2 = getContext().getString(Res.string.register_agreement_link);
        if (s1.indexOf(s2) >= 0) {
            SpannableString spannableString = new SpannableString(s1);
            int start = s1.indexOf(s2);
            int end = s2.length();

            spannableString.setSpan(new AgreementSpan(), start, start + end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            agreementText.setText(spannableString);
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            agreementText.setText(s1);
            agreementText.setOnClickListener(clickListener);
        }

        closeButton = (Button) innerView.findViewById(Res.id.register_cancel);
        closeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onShow(boolean screenChanged, int layoutConfig) {
        clearFocus();
        if (screenChanged) {
            loadArguments();
            // "".trim() is the empty string, so a null, empty or whitespace-only tip keeps the
            // default text.
            if (tipsText != null
                    && !tipsText.trim().equals("".trim())) {
                // 改字提示
                tipsView.setText(tipsText);
            }
        }
    }

    /**
     * Submit is enabled and shown only while the agreement box is checked, and hidden otherwise.
     */
    private class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            submitButton.setEnabled(isChecked);
            refreshTitleBar();

            if (isChecked) // 如果选中
                submitButton.setVisibility(VISIBLE);

            else
                submitButton.setVisibility(GONE);

            // 设置按钮可见性
        }
    }

    class AgreementSpan extends ClickableSpan {

        public void onClick(View widget) {
            System.out.println("AgreementSpan");
            ContentNavigator.showPage(
                    1007, null);
        }

        /**
         * Leaves out the super call, so the link is drawn blue without ClickableSpan's default
         * underline.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
        }
    }

    private class RegisterClickListener implements OnClickListener {

        public void onClick(View v) {
            ContentNavigator.hideKeyboard();
            if (v == agreementText) {
                ContentNavigator.showPage(
                        1007, null);
            }
            else if (v == submitButton) {
                submitRegister();
            }
            else if (v == closeButton) {
                // Cancel returns to the control center when opened from there, otherwise it shows
                // the account page of LoginPanel.
                if (fromControlCenter) {
                    ContentNavigator.backTo(fromControlCenter);
                }
                else {
                    LoginPanel.openAccountPage();
                }
            }
        }

    }
}
