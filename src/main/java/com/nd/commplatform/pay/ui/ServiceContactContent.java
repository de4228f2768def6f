/*
 * Customer service and feedback page. On the first show it fills the merchant line from an empty
 * service-info object, then requests the real data and binds it again, underlining the service
 * phone. Tapping the phone asks for confirmation and places a call only when the app holds
 * CALL_PHONE. The title bar's right button sends the trimmed message with the contact text;
 * success clears the message and shows a toast. The contact input is made visible only for users
 * without a bound account.
 */
package com.nd.commplatform.pay.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class ServiceContactContent extends NdFrameInnerContent {
    private TextView merchantView;
    private TextView phoneView;
    private EditText messageInput;
    private EditText contactInput;

    public ServiceContactContent(Context context) {
        super(context);
    }

    public static void launch(Context context) {
        ActivityRouter.openControlCenter(context, -1, 602, null);
    }

    /**
     * With a non-empty merchant, the merchant format receives the user name and the merchant;
     * otherwise the shorter format receives the user name only. For example, the empty object
     * bound in onShow takes the second path when its merchant is null or empty.
     */
    private void bindServiceInfo(NdAppServProInfo result) {
        if (merchantView != null) {
            if (result.getMerchant() != null && result.getMerchant().length() > 0) {
                String padRes = getContext().getResources()
                        .getString(ResString.service_info_merchant_format);
                merchantView.setText(String.format(padRes, AccountManager
                        .getInstance().getUserName(), result.getMerchant()));
            } else {
                String padRes = getContext().getResources()
                        .getString(ResString.service_info_format);
                merchantView.setText(String.format(padRes, AccountManager
                        .getInstance().getUserName()));
            }
        }
        // A null or blank phone leaves the phone view as it was. Otherwise the underline span
        // covers the whole number, from 0 to its length.
        if (phoneView != null
                && result.getServicePhone() != null
                && !result.getServicePhone().trim()
                        .equals("".trim())) {
            SpannableStringBuilder content = new SpannableStringBuilder(result.getServicePhone());
            content.setSpan(new UnderlineSpan(), 0, result.getServicePhone().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneView.setText(content);
        }
    }

    /**
     * Sends feedback with a fixed first argument of 0. Code 0 runs onFeedbackSent and any other
     * code goes to ErrorHelper, with the spinner cleared either way.
     */
    private void submitFeedback(String feedbackContent, String feedbackPhone) {
        AccountManager accountManager = AccountManager.getInstance();

        NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {

            @Override
            public void callback(int code, Object result) {
                showLoading(false);
                switch (code) {
                case 0:
                    onFeedbackSent();
                    break;
                default:
                    ErrorHelper.handleError(this, getContext(), code);
                    break;
                }
            }
        };
        addCallback(listener);

        showLoading(true);
        accountManager.sendFeedback(0, feedbackContent, feedbackPhone,
                getContext(), listener);
    }

    /**
     * Unlike submitFeedback, errors are not reported here: a nonzero code only hides the spinner
     * and leaves the placeholder text from onShow. callback forwards to onServiceInfo, which does
     * the work.
     */
    private void loadServiceInfo() {
        AccountManager accountManager = AccountManager.getInstance();

        NdCallbackListener<NdAppServProInfo> listener = new NdCallbackListener<NdAppServProInfo>() {
            public void onServiceInfo(int code, NdAppServProInfo result) {
                showLoading(false);
                switch (code) {
                case 0:
                    if (result != null) {
                        bindServiceInfo(result);
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void callback(int code, NdAppServProInfo data) {
                onServiceInfo(code, data);
            }
        };
        addCallback(listener);

        showLoading(true);
        accountManager.getAppServProInfo(getContext(), listener);
    };

    /**
     * A blank or whitespace-only message shows a toast and sends nothing. Otherwise the message is
     * sent trimmed, so "  hi " goes as "hi", while the contact text goes untrimmed and may be
     * empty.
     */
    private void onSubmit() {
        String msg = messageInput.getText().toString();
        String contact = contactInput.getText().toString();
        String msgTrim = msg.trim();
        if (msgTrim.equals("")) {
            Toast.makeText(getContext(), ResString.feedback_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            submitFeedback(msgTrim, contact);
        }
    }

    /**
     * Only the message is cleared; the contact field keeps its value for the next submission.
     */
    private void onFeedbackSent() {
        messageInput.setText("");
        String padToast = getContext().getResources()
                .getString(ResString.feedback_sent);
        Toast.makeText(getContext(), padToast, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.service_contact, null);
    }

    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(ResString.feedback_title);
        // The right title-bar button is the submit action and runs onSubmit.
        rightButtonEnabled = true;
        rightButtonText = getContext().getString(ResString.submit);
        rightButtonListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSubmit();
            }
        };
        showBottomBar = false;
        scrollable = true;
    }

    @Override
    protected void initViews(View content) {
        merchantView = (TextView) findViewById(IdRes.merchant_text);

        phoneView = (TextView) findViewById(IdRes.service_phone);
        // Dialing reads the number back from the view's text, so it uses whatever bindServiceInfo
        // last wrote. The dialog appears only when checkPermission returns 0, which is
        // PERMISSION_GRANTED; otherwise the tap does nothing.
        phoneView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final String phone = phoneView.getText().toString();
                if (phone != null
                        && !phone.trim().equals("".trim())) {
                    if (getContext()
                            .getPackageManager()
                            .checkPermission(
                                    Manifest.permission.CALL_PHONE,
                                    getContext().getPackageName()) == 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                getContext());
                        alertDialog.setTitle(ResString.call_dialog_title);
                        alertDialog.setMessage(ResString.call_dialog_message);
                        alertDialog.setPositiveButton(ResString.call,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // ACTION_CALL with a tel URI places the call directly, and
                                        // it is started from ActivityRouter's current activity.
                                        Intent intent = new Intent(
                                                "android.intent.action.CALL",
                                                Uri.parse("tel://"
                                                        + phone));
                                        ActivityRouter.getCurrentActivity()
                                                .startActivity(
                                                        intent);
                                    }
                                });
                        alertDialog.setNegativeButton(
                                ResString.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = alertDialog.show();
                        // Touches outside the dialog do not close it; the buttons do.
                        dialog.setCanceledOnTouchOutside(false);
                    }
                }
            }
        });

        messageInput = (EditText) findViewById(IdRes.feedback_content);
        contactInput = (EditText) findViewById(IdRes.feedback_contact);

        // The contact field stays as laid out unless the user has no bound account, in which case
        // it is shown.
        if (!AccountManager.getInstance().hasBoundAccount()) {
            contactInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onShow(boolean isFirstTime, int index) {
        // The empty object is bound first so the merchant line shows the user name at once; the
        // requested data overwrites it only when the request succeeds with a non-null result.
        if (isFirstTime) {
            bindServiceInfo(new NdAppServProInfo());
            loadServiceInfo();
        }
    }
}
