/*
 * Shows the user's third-party payment platforms in three stacked lists: the platform of the
 * current default account, the platforms with a bound account, and the platforms with none. When
 * the panel becomes visible, onShow takes the platform list and the bound accounts from router
 * parameters 4003, and refreshPlatformViews rebuilds all three lists from those two fields.
 * Tapping a validated, non-default bound row asks for confirmation and calls unbindAccount; its
 * callback removes the account and redraws. Tapping an unbound or unvalidated row opens another
 * panel. Icons load asynchronously through IconLoadListener.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;
import java.util.Vector;

/**
 * 第三方支付平台已绑定帐户列表界面
 *
 */
public class ThirdPartyBindPanel extends NdFrameInnerContent {
    
    /**
     * Filled only by onShow and read on every redraw; stays null until parameters 4003 are found.
     */
    private List<NdThirdPartyPlatform> platformList;   // 所有已有的平台
    /**
     * Updated in place by a successful unbind, so the lists stay in step without reloading.
     */
    private List<NdThirdAccountTypeInfo> boundAccounts; // 已绑定的帐户
    
    public ThirdPartyBindPanel(Context context) {
        super(context);
    }
    
    /**
     * Returns the first account whose integer type, as a decimal string, equals the platform type
     * ignoring case; for example type 3 matches platform type "3". Returns null when there are no
     * accounts or no match.
     */
    private NdThirdAccountTypeInfo findBindInfo(NdThirdPartyPlatform p) {
        String type = p.getType();
        if (boundAccounts != null) {
            for (int i = 0, n = boundAccounts.size(); i < n; i++) {
                if (String.valueOf(boundAccounts.get(i).getAccountType()).equalsIgnoreCase(type)) {
                    return boundAccounts.get(i);
                }
            }
        }
        
        return null;
    }
    
    /**
     * The listener is registered with addCallback before the request starts; the platform checksum
     * is passed along with the type.
     */
    private void loadIcon(ImageView imageView, NdThirdPartyPlatform p) {
        IconLoadListener callback = new IconLoadListener(imageView, p);
        addCallback(callback);
        AccountManager.getInstance().loadPlatformIcon(p.getType(), p.getCheckSum(), getContext(), callback);
    }
    
    /**
     * The callback parses the returned payAccount with Integer.valueOf, so a non-numeric value
     * throws NumberFormatException instead of removing anything.
     */
    private void unbindAccount(String type, String account) {
        NdCallbackListener callback = new NdCallbackListener(){
            public void onResult(final int code, final String payAccount) {
                showLoading(false);
                if (code == 0) {
                    // Removes only the first account whose type matches; the break ends the
                    // for-each right after the removal, so its iterator is not advanced over the
                    // changed list.
                    for (NdThirdAccountTypeInfo p : boundAccounts) {
                        if (p.getAccountType() == Integer.valueOf(payAccount).intValue()) {
                            boundAccounts.remove(p);
                            break;
                        }
                    }
                    
                    refreshPlatformViews(platformList);
                } else {
                    // Any non-zero code goes to ErrorHelper, with this anonymous callback as the
                    // first argument; the list is left unchanged.
                    ErrorHelper.handleError(this, getContext(), code);
                }
            }

            @Override
            public void callback(int code, Object result) {
                onResult(code, (String) result);
            }
        };
        addCallback(callback);
        // The loading indicator is switched on after the request has started, and the callback
        // switches it off.
        showLoading(false);
        
        AccountManager.getInstance().unbindThirdAccount(getContext(), type, account, callback);
        
        showLoading(true);
    }
    
    /**
     * A null list leaves every existing row as it is. Example: platforms of types "1", "2" and
     * "3", a default account of type 2 and a bound account of type 1 give one default row ("2"),
     * one bound row ("1") and one unbound row ("3").
     */
    private void refreshPlatformViews(List<NdThirdPartyPlatform> platformList) {
        if (platformList == null) {
            return;
        }
        
        PlatformClickListener onClickListener = new PlatformClickListener();
        
        LayoutInflater inflater = LayoutInflater.from(getContext());
        
        NdThirdPartyPlatform defPlatform = null;
        List<NdThirdPartyPlatform> inactivePlatforms = new Vector<NdThirdPartyPlatform>(platformList.size());
        
        // 显示已经绑定的帐户
        ViewGroup ll = (ViewGroup) findViewById(Res.IdRes.boundList);
        ll.removeAllViews();
        boolean first = true;
        for (int i = 0, n = platformList.size(); i < n; i++) {
            NdThirdPartyPlatform p = platformList.get(i);
            // If several platforms match the default account, each one overwrites defPlatform, so
            // the last one is shown.
            if (isBoundPlatform(p)) {
                // 当前默认帐户单独显示
                defPlatform = p;
                continue;
            }
            
            // Platforms already taken as default never reach this lookup, so they do not appear
            // again as bound rows.
            NdThirdAccountTypeInfo bandInfo = findBindInfo(p);
            
            if (bandInfo == null) { // 未绑定的放到后面单独显示
                inactivePlatforms.add(p);
                continue;
            }
            
            View itemView = inflater.inflate(Res.LayoutIds.thirdPartyItem, null);

            // 「格式化」已绑定单位
            final View headIndicatorView = itemView.findViewById(Res.IdRes.itemContainer);
            final View dividerView = itemView.findViewById(Res.IdRes.divider);
            final ImageView iconView = (ImageView) itemView.findViewById(Res.IdRes.icon);
            final TextView nameView = (TextView) itemView.findViewById(Res.IdRes.name);
            final TextView bandInfoView = (TextView) itemView.findViewById(Res.IdRes.status);
            
            // The first flag hides the divider above the first bound row only, so no line appears
            // above the list.
            dividerView.setVisibility(first ? View.GONE : View.VISIBLE);
            
            loadIcon(iconView, p);
            
            nameView.setText(p.getName());
            bandInfoView.setText(getContext().getString(Res.ResString.bound));
            // An account that is not validated shows the notValidated text instead of bound; its
            // click still leads to the bind flow.
            if (!bandInfo.isValidated()) {
                bandInfoView.setText(Res.ResString.notValidated);
            }
            bandInfoView.setVisibility(View.VISIBLE);
            
            // The tag carries the platform to PlatformClickListener, which reads it back with
            // getTag.
            headIndicatorView.setTag(p);
            headIndicatorView.setOnClickListener(onClickListener);
            
            ll.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            first = false;
        }
        // Each container is hidden when it ends up with no rows.
        ll.setVisibility(ll.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        
        // 显示默认帐户
        ll = (ViewGroup) findViewById(Res.IdRes.defaultList);
        ll.removeAllViews();
        if (defPlatform != null) {
            NdThirdPartyPlatform p = defPlatform;
            View itemView = inflater.inflate(Res.LayoutIds.thirdPartyItem, null);

            // 「格式化」默认帐户
            itemView.findViewById(Res.IdRes.itemContent).setVisibility(View.GONE);
            itemView.findViewById(Res.IdRes.defaultContent).setVisibility(View.VISIBLE);
            final View dividerView = itemView.findViewById(Res.IdRes.divider);
            final ImageView iconView = (ImageView) itemView.findViewById(Res.IdRes.icon);
            final TextView nameView = (TextView) itemView.findViewById(Res.IdRes.defaultName);
            
            dividerView.setVisibility(View.GONE);
            
            loadIcon(iconView, p);
            
            nameView.setText(p.getName());
            
            ll.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ll.setVisibility(ll.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        
        // 显示未绑定的帐户
        ll = (ViewGroup) findViewById(Res.IdRes.unboundList);
        ll.removeAllViews();
        for (int i = 0, n = inactivePlatforms.size(); i < n; i++) {
            NdThirdPartyPlatform p = inactivePlatforms.get(i);
            View itemView = inflater.inflate(Res.LayoutIds.thirdPartyItem, null);
            
            final View headIndicatorView = itemView.findViewById(Res.IdRes.itemContainer);
            final View dividerView = itemView.findViewById(Res.IdRes.divider);
            final ImageView iconView = (ImageView) itemView.findViewById(Res.IdRes.icon);
            final TextView nameView = (TextView) itemView.findViewById(Res.IdRes.name);
            final TextView bandInfoView = (TextView) itemView.findViewById(Res.IdRes.status);

            // 「格式化」未绑定单位
            dividerView.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
            
            loadIcon(iconView, p);
            
            nameView.setText(p.getName());
            bandInfoView.setText(getContext().getString(Res.ResString.notBound));
            bandInfoView.setVisibility(View.VISIBLE);
            
            headIndicatorView.setTag(p);
            headIndicatorView.setOnClickListener(onClickListener);

            ll.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ll.setVisibility(ll.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(Res.LayoutIds.thirdPartyBindPanel, null);
    }

    /**
     * The frame has a title bar with a back button, no right button, no bottom bar, and scrollable
     * content.
     */
    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(Res.ResString.thirdPartyAccountTitle);
        rightButtonEnabled = false;
        rightButtonText = null;
        rightButtonListener = null;
        showBottomBar = false;
        scrollable = true;
    }

    @Override
    protected void initViews(View view) {
    }

    /**
     * New data is read only on the transition to visible. If parameters 4003 are absent, the
     * method returns without redrawing; any other show redraws from the current fields.
     */
    @Override
    protected void onShow(boolean invisibleToVisible, int requestCode) {
        if (invisibleToVisible) {
            PropertyBag bag = ActivityRouter.getParams(4003);
            if (bag == null) {
                return;
            }
            
            platformList = (List<NdThirdPartyPlatform>) bag.getValue("list");
            boundAccounts = (List<NdThirdAccountTypeInfo>) bag.getValue("binded");
            // The parameters are removed once they are read, so the next transition finds none and
            // keeps the lists it already has.
            ActivityRouter.removeParams(4003);
        }
        
        refreshPlatformViews(platformList);
    }
    
    /**
     * Keeps the target ImageView so the result can be applied when the load completes.
     */
    class IconLoadListener extends NdCallbackListener {
        
        private ImageView iconView;
        private NdThirdPartyPlatform platform;
        
        public IconLoadListener(ImageView iconView, NdThirdPartyPlatform platform) {
            this.iconView = iconView;
            this.platform = platform;
        }

        /**
         * Sets the bitmap only when the code is 0 and both the icon and its image are non-null;
         * otherwise the view keeps its current image.
         */
        public void onIconLoaded(int code, NdIcon icon) {
            if (code == 0 && icon != null) {
                Bitmap bmp = icon.getImg();
                if (bmp != null) {
                    iconView.setImageBitmap(bmp);
                }
            }
        }

        @Override
        public void callback(int code, Object result) {
            onIconLoaded(code, (NdIcon) result);
        }
    }
    
    class PlatformClickListener implements View.OnClickListener {

        private PlatformClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The tag is the platform stored by refreshPlatformViews when the row was built.
            final NdThirdPartyPlatform p = (NdThirdPartyPlatform) v.getTag();
            NdThirdAccountTypeInfo bindInfo = findBindInfo(p);
            if (bindInfo != null && bindInfo.isValidated()) {
                // 已绑定
                
                // 判断当前已绑定的帐户是否是默认
                NdThirdAccountTypeInfo bandInfo = BalanceStore.getInstance().getDefaultAccount();
                // The default account is read again at click time, so a platform that is default
                // by now is ignored without a dialog.
                if (bandInfo != null && String.valueOf(bandInfo.getAccountType()).equals(p.getType())) {
                    // 已经是默认帐户，无须确认
                    return;
                }
                
                // 确认删除绑定帐户
                AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
                // The confirmation message is formatted with the platform name and an empty second
                // argument.
                dlg.setMessage(getResources().getString(Res.ResString.unbindConfirmMessage, p.getName(), ""));

                final NdThirdAccountTypeInfo fBindInfo = bindInfo;
                dlg.setPositiveButton(Res.ResString.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // The account type is passed as its decimal string, together with the
                        // bound account name.
                        unbindAccount("" + fBindInfo.getAccountType(), fBindInfo.getAccountName());
                        
                        dialog.cancel();
                    }
                });

                dlg.setNegativeButton(Res.ResString.cancel, null);
                
                // The dialog is shown and cannot be dismissed by touching outside it; only confirm
                // or cancel closes it.
                dlg.show().setCanceledOnTouchOutside(false);
                
            } else {    // 未绑定或未验证
                // Parameters 4004 carry the tapped platform and the shared bound-account list.
                // Login type 1 opens panel 1116; any other value opens panel 1118.
                PropertyBag pb = new PropertyBag(4004);
                pb.putValue("platform", v.getTag());
                pb.putValue("binded", boundAccounts);
                
                if (p.getLoginType() == 1) {
                    ActivityRouter.showPanel(1116, pb);
                } else {
                    ActivityRouter.showPanel(1118, pb);
                }
            }
        }
    }
    
    /**
     * Despite its name, this checks only the default account: it is true when a default exists and
     * its type string equals the platform type, ignoring case.
     */
    private boolean isBoundPlatform(NdThirdPartyPlatform p) {
        NdThirdAccountTypeInfo bindInfo = BalanceStore.getInstance().getDefaultAccount();
        if (bindInfo == null) {
            return false;
        }
        return String.valueOf(bindInfo.getAccountType()).equalsIgnoreCase(p.getType());
    }
}
