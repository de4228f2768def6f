/*
 * Builds the content of a personal-center screen: a fixed set of menu items, each opening a page
 * through ActivityRouter or running an action, plus optional extra rows supplied by the host.
 * initFrame sets the frame flags, createContentView inflates the layout, and initViews finds each
 * item and attaches one shared ItemClickListener. On forward navigation, onShow reads property bag
 * 6001 once and then clears it. The bag holds either a visibility list of NdConfigItemEnum values,
 * or a flag plus a PersonalCenterItem list. Switching account goes through a confirm dialog, or
 * through a restart dialog when the platform asks to restart on switch.
 */
package com.nd.commplatform.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdCommplatform.PersonalCenterItem;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdConfigItemEnum;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class PersonalCenterContent extends NdFrameInnerContent {
    
    protected View personalInfoItem;
    
    protected View permitManageItem;
    
    protected View permissionSetItem;
    
    protected View bean91ChargeItem;
    protected View systemMessageItem;
    protected View rechargeRecordItem;
    /**
     * Read from the bag in onShow. A value of 0 hides the record item. Values 1 and 2 change the
     * item's title and the page it opens (1112 or 1107). Any other value keeps page 1113.
     */
    protected int customFlag;
    /**
     * Extra rows supplied by the host; onShow adds each one as a clickable view in item_container.
     */
    protected List<PersonalCenterItem> personalCenterItems;
    
    private View feedbackItem;
    private View aboutItem;
    
    private TextView titleText;
    
    private View checkUpdateItem;
    private View switchAccountItem;
    
    public PersonalCenterContent(Context context_) {
        super(context_);
    }
    
    public static void start(Context context) {
        ActivityRouter.open(context, 4, 5, null);
    }
    
    /**
     * Each item is shown only when its enum value is in items and hidden otherwise. The dividers
     * looked up here are hidden whatever the list holds. Views are found on this content, so
     * initViews must already have run.
     */
    private void updateItemVisibility(List<NdConfigItemEnum> items) {
        ImageView line = (ImageView) findViewById(Res.id.personal_info_divider);
        line.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.PersionInfo)) {
            personalInfoItem.setVisibility(View.VISIBLE);
        } else {
            personalInfoItem.setVisibility(View.GONE);
        }
        line = (ImageView) findViewById(Res.id.permit_manage_divider);
        line.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.PermitManage)) {
            permitManageItem.setVisibility(View.VISIBLE);
        } else {
            permitManageItem.setVisibility(View.GONE);
        }
        line = (ImageView) findViewById(Res.id.permission_set_divider);
        line.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.PermissionSet)) {
            permissionSetItem.setVisibility(View.VISIBLE);
        } else {
            permissionSetItem.setVisibility(View.GONE);
        }
        line = (ImageView) findViewById(Res.id.bean_charge_divider);
        line.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.Bean91Charge)) {
            bean91ChargeItem.setVisibility(View.VISIBLE);
        } else {
            bean91ChargeItem.setVisibility(View.GONE);
        }
        line = (ImageView) findViewById(Res.id.system_message_divider);
        line.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.SystemMessage)) {
            systemMessageItem.setVisibility(View.VISIBLE);
        } else {
            systemMessageItem.setVisibility(View.GONE);
        }
        line = (ImageView) findViewById(Res.id.recharge_record_divider);
        line.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.RechargeConsum_Recode)) {
            rechargeRecordItem.setVisibility(View.VISIBLE);
        } else {
            rechargeRecordItem.setVisibility(View.GONE);
        }
        // Switch account has no divider handled here, unlike the items above.
        if (items.contains(NdConfigItemEnum.SwitchAccount)) {
            switchAccountItem.setVisibility(View.VISIBLE);
        } else {
            switchAccountItem.setVisibility(View.GONE);
        }
        line = (ImageView) findViewById(Res.id.check_update_divider);
        line.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.CheckUpdate)) {
            checkUpdateItem.setVisibility(View.VISIBLE);
        } else {
            checkUpdateItem.setVisibility(View.GONE);
        }
        // The feedback divider is always hidden as well. About follows with no divider of its own.
        ImageView lineTop = (ImageView) findViewById(Res.id.feedback_divider);
        lineTop.setVisibility(View.GONE);
        if (items.contains(NdConfigItemEnum.Feedback)) {
            feedbackItem.setVisibility(View.VISIBLE);
        } else {
            feedbackItem.setVisibility(View.GONE);
        }
        if (items.contains(NdConfigItemEnum.About)) {
            aboutItem.setVisibility(View.VISIBLE);
        } else {
            aboutItem.setVisibility(View.GONE);
        }
    }
    
    private void switchAccount() {
        AccountManager.getInstance().logout(getContext());
        AccountLoginHelper.getInstance().login(getContext(), true, " ",
                new NdMiscCallbackListener.OnLoginProcessListener() {
                    
                    @Override
                    public void finishLoginProcess(int resultCode) {
                        NdMiscCallbackListener.notifySwitchAccount(resultCode);
                        
                    }
                });
    }
    
    /**
     * When the platform is set to restart on account switch, restartApp's dialog is shown instead.
     * Otherwise, confirming notifies listeners with -50, resets AccountLoginHelper, clears the
     * login state with removeLoginState(..., false) and closes this page. Cancel only closes the
     * dialog.
     */
    private void confirmSwitchAccount() {
        
        if (NdCommplatform.getInstance().isRestartWhenSwitchAccount()) {
            restartApp();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getContext().getResources().getString(Res.string.switch_account_title));
            builder.setMessage(getContext().getResources().getString(Res.string.switch_account_message));
            builder.setPositiveButton(getContext().getResources().getString(Res.string.switch_account_confirm),
                    new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int whichButton) {
                            NdMiscCallbackListener.notifySwitchAccount(-50);
                            AccountLoginHelper.getInstance().reset();
                            AccountManager.getInstance().removeLoginState(PersonalCenterContent.this.getContext(),
                                    false);
                            ActivityRouter.finishPage(PersonalCenterContent.this);
                        }
                    });
            builder.setNegativeButton(getContext().getResources().getString(Res.string.cancel),
                    new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            // setCanceledOnTouchOutside(false) is applied to the shown dialog, so a touch outside
            // it does not dismiss it and the user has to choose a button.
            builder.show().setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * Asks before restarting. Confirming notifies listeners with -51, clears the login state, and
     * builds this package's launch intent with FLAG_ACTIVITY_CLEAR_TOP. It starts that intent from
     * ActivityRouter's current activity and then kills its own process, so the app comes back up
     * as a fresh process.
     */
    private void restartApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(Res.string.switch_account_title));
        builder.setMessage(getContext().getResources().getString(Res.string.restart_app_message));
        builder.setPositiveButton(getContext().getResources().getString(Res.string.restart_app_confirm),
                new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int whichButton) {
                        NdMiscCallbackListener.notifySwitchAccount(-51);
                        AccountManager.getInstance().removeLoginState(PersonalCenterContent.this.getContext(), false);
                        // Relaunch the host app, then kill this process
                        Intent intent = new Intent();
                        PackageManager manager = getContext().getPackageManager();
                        intent = manager.getLaunchIntentForPackage(getContext().getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Activity activity = ActivityRouter.getActivity();
                        
                        activity.startActivity(intent);
                        // startActivity has to come first, because nothing after killProcess runs
                        // in this process.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        builder.setNegativeButton(getContext().getResources().getString(Res.string.cancel),
                new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = null;
        view = inflater.inflate(Res.layout.personal_center, null);
        return view;
    }
    
    /**
     * These frame flags give a title bar with a back button and a title, no right button, a bottom
     * bar and scrollable content.
     */
    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(Res.string.personal_center_title);
        rightButtonEnabled = false;
        rightButtonText = null;
        rightButtonListener = null;
        showBottomBar = true;
        scrollable = true;
    }
    
    /**
     * Each menu item is found by id and given one shared listener, which tells items apart by
     * object identity. These fields must be set before onShow or updateItemVisibility touch them.
     */
    @Override
    protected void initViews(View view) {
        ItemClickListener itemListener = new ItemClickListener();
        personalInfoItem = view.findViewById(Res.id.personal_info);
        personalInfoItem.setOnClickListener(itemListener);
        permitManageItem = view.findViewById(Res.id.permit_manage);
        permitManageItem.setOnClickListener(itemListener);
        permissionSetItem = view.findViewById(Res.id.permission_set);
        permissionSetItem.setOnClickListener(itemListener);
        bean91ChargeItem = view.findViewById(Res.id.bean_charge);
        bean91ChargeItem.setOnClickListener(itemListener);
        systemMessageItem = view.findViewById(Res.id.system_message);
        systemMessageItem.setOnClickListener(itemListener);
        rechargeRecordItem = view.findViewById(Res.id.recharge_record);
        rechargeRecordItem.setOnClickListener(itemListener);
        feedbackItem = view.findViewById(Res.id.feedback);
        feedbackItem.setOnClickListener(itemListener);
        aboutItem = view.findViewById(Res.id.about);
        aboutItem.setOnClickListener(itemListener);
        titleText = (TextView) view.findViewById(Res.id.personal_center_title_text);
        
        checkUpdateItem = view.findViewById(Res.id.check_update);
        checkUpdateItem.setOnClickListener(itemListener);
        switchAccountItem = view.findViewById(Res.id.switch_account);
        switchAccountItem.setOnClickListener(itemListener);
    }
    
    /**
     * Acts only on forward navigation, so returning from a child page never reapplies the
     * settings. Bag 6001 is cleared in both branches, so a later forward show with no new bag
     * changes nothing.
     */
    @Override
    protected void onShow(boolean isForward, int source) {
        if (isForward) {
            PropertyBag bag = ActivityRouter.getPropertyBag(6001);
            // The bag is null-checked before getValue is called. The custom_type string selects
            // the enum-list form of the bag.
            if (null != bag && null != bag.getValue("custom_type")
                    && bag.getValue("custom_type").equals("NdConfigItemEnum")) {
                List<NdConfigItemEnum> items = (List<NdConfigItemEnum>) bag.getValue("custom_list");
                updateItemVisibility(items);
                ActivityRouter.clearPropertyBag(6001);
            } else if (null != bag) {
                // A flag of 0 hides the record item. A flag of 1 or 2 keeps the item visible and
                // retitles it. Any other value leaves the item as laid out.
                customFlag = (Integer) bag.getValue("custom_flag");
                if (0 == customFlag) {
                    rechargeRecordItem.setVisibility(View.GONE);
                } else if (1 == customFlag) {
                    ((TextView) findViewById(Res.id.recharge_record_title)).setText(Res.string.recharge_record_entry);
                } else if (2 == customFlag) {
                    ((TextView) findViewById(Res.id.recharge_record_title)).setText(Res.string.consume_record_entry);
                }
                
                personalCenterItems = (List<PersonalCenterItem>) bag.getValue("custom_list");
                ViewGroup viewGroup = (ViewGroup) findViewById(Res.id.item_container);
                // Hide the divider belonging to the hidden record item
                if (rechargeRecordItem.getVisibility() == View.GONE) {
                    // The record item's divider is taken to be the fourth child from the end of
                    // item_container; for example, with 12 children it is index 8. This count
                    // holds here because the custom rows are inserted only after this step.
                    viewGroup.getChildAt(viewGroup.getChildCount() - 4).setVisibility(View.GONE);
                }
                
                if (personalCenterItems != null && personalCenterItems.size() > 0) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                    
                    for (PersonalCenterItem temp : personalCenterItems) {
                        View itemView = layoutInflater.inflate(Res.layout.personal_center_custom_item, null);
                        itemView.setFocusable(false);
                        ImageView icon = (ImageView) itemView.findViewById(Res.id.custom_item_icon);
                        TextView title = (TextView) itemView.findViewById(Res.id.custom_item_title);
                        
                        // setBackgroundDrawable draws the host's icon as the image view's
                        // background.
                        icon.setBackgroundDrawable(temp.mIcon);
                        title.setText(temp.mTitle);
                        // The item is stored as the view's tag so the shared click code below can
                        // read it back from the clicked view.
                        itemView.setTag(temp);
                        // Inserting at getChildCount()-2 keeps the container's last two children
                        // at the end, and each new row lands after the previous one. For example,
                        // with 10 children the first row goes to index 8 and the second to index
                        // 9, and the original last two children move to 10 and 11.
                        viewGroup.addView(itemView, viewGroup.getChildCount() - 2);
                        
                        itemView.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // The item's own listener takes precedence over its intent. When
                                // both are null, the click does nothing.
                                PersonalCenterItem item = (PersonalCenterItem) v.getTag();
                                if (null != item.mListener) {
                                    item.mListener.onClick(item);
                                } else if (null != item.mIntent) {
                                    getContext().startActivity(item.mIntent);
                                }
                                
                            }
                        });
                    }
                }
                ActivityRouter.clearPropertyBag(6001);
            }
        }
    }
    
    /**
     * Compares the clicked view with each stored item field by identity and opens that item's page
     * or runs its action. The private constructor limits creation to the enclosing class.
     */
    class ItemClickListener implements View.OnClickListener {
        private ItemClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (v == personalInfoItem) {
                ActivityRouter.startPage(1108, null);
            } else if (v == permitManageItem) {
                ActivityRouter.startPage(1102, null);
            } else if (v == permissionSetItem) {
                ActivityRouter.startPage(1110, null);
            } else if (v == bean91ChargeItem) {
                ActivityRouter.startPage(1114, null);
            } else if (v == systemMessageItem) {
                ActivityRouter.startPage(3, null);
            } else if (v == rechargeRecordItem) {
                // Page 1113 is the default, used when customFlag is 0 or any value other than 1 or
                // 2.
                int pageId = 1113;
                if (0 == customFlag) {
                    
                } else if (1 == customFlag) {
                    pageId = 1112;
                } else if (2 == customFlag) {
                    pageId = 1107;
                }
                ActivityRouter.startPage(pageId, null);
            } else if (v == feedbackItem) {
                ActivityRouter.startPage(602, null);
            } else if (v == aboutItem) {
                ActivityRouter.startPage(1119, null);
            } else if (v == checkUpdateItem) {
                // Check update opens the update center instead of a routed page.
                AppUpdateView.launchUpdateCenter();
            } else if (v == switchAccountItem) {
                confirmSwitchAccount();
            }
        }
    }
}
