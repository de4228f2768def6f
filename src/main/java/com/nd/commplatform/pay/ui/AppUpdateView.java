/*
 * Shows an update-check screen: on an animated show it fills the icon, label and version code of
 * the running package, then starts two requests through AccountManager, one for the latest app
 * version and one for service-provider info. The version callback stores the result in versionInfo
 * and latestVersion. When isUpdateAvailable finds the remote version higher, the callback fills
 * the name, version and size views and enables the title-bar right button. Pressing that button
 * opens a confirmation dialog whose OK starts the download through VersionUpdateLauncher. onShow
 * sets currentVersionCode before calling requestAppInfo, so the comparison always sees the
 * installed code.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * 应用更新界面。
 * 
 */
public class AppUpdateView extends NdFrameInnerContent
{
    private TextView checkingText;
    private TextView appNameView;
    private TextView versionView;
    private TextView sizeView;
    private TextView updateHint;
    private ImageView iconView;
    private TextView merchantView;
    
    private String latestVersion;
    private NdNewAppVersionInfo versionInfo;
    
    /**
     * 启动更新中心
     */
    public static void launchUpdateCenter()
    {
        // Static, so callers can open the screen without an instance; only message id 1120 is
        // sent, with no payload.
        ActivityRouter.sendMessage(1120, null);
    }
    
    /**
     * Invoked from the right button, which starts disabled in initFrame and is enabled only after
     * a successful version result has set versionInfo.
     */
    private void showUpdateDialog(final NdNewAppVersionInfo info)
    {
        // A null info does nothing, so no dialog appears.
        if (null != info)
        {
            // 这里也可以做成自定义的dialog
            final Context context = getContext();
            // Captured as a final so the OK listener can pass it on to the download.
            final String version = info.getNewVersion();
            final String softSize = InputValidator.formatSize(info.getSoftSize());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ResFactory.string.checkUpdateTitle);
            builder.setMessage(context.getString(ResFactory.string.confirmDownloadNdGameCenter));
            builder.setPositiveButton(ResFactory.string.ok,
                    new android.content.DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            VersionUpdateLauncher.startDownload(info.getNewVersionUrl(), info.getAppName(), version, info.getSoftSize(),  context);
                            // 提示下载中
                            postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(context, context.getString(ResFactory.string.downLoading), Toast.LENGTH_LONG).show();
                                    updateHint.setVisibility(View.VISIBLE);
                                }
                            }, 1000);
                        }
                    });
            builder.setNegativeButton(ResFactory.string.cancel,
                    new android.content.DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 仅关闭对话框
                        }
                    });
            // Touching outside does not dismiss the dialog, so the user has to pick one of the two
            // buttons or press back.
            builder.show().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 请求应用信息
     */
    private void requestAppInfo()
    {
        // callback() casts data to NdNewAppVersionInfo and forwards to onVersionResult, which does
        // the work.
        NdCallbackListener versionListener = new NdCallbackListener()
        {
            public void onVersionResult(int error, NdNewAppVersionInfo appInfo)
            {
                // Whichever of the two requests returns first turns the shared loading indicator
                // off; the checking text is revealed on both the success and the error path.
                showLoading(false);
                checkingText.setVisibility(View.VISIBLE);
                if (0 == error && null != appInfo)
                {
                    versionInfo = appInfo;
                    // A null new version keeps the earlier latestVersion, so it never clears a
                    // previous result.
                    if (appInfo.getNewVersion() != null)
                    {
                        latestVersion = appInfo.getNewVersion();
                    }
                    // When no update is found, the views keep what onShow put there and the right
                    // button stays disabled.
                    if (isUpdateAvailable())
                    {
                        appNameView.setText(appInfo.getAppName());
                        checkingText.setText(
                                getContext().getString(ResFactory.string.checkUpdateFind));
                        versionView.setText(getContext().getString(ResFactory.string.payNdTile,
                                appInfo.getNewVersion()));
                        String fileSize = InputValidator.formatSize(appInfo.getSoftSize());
                        sizeView.setText(getContext().getString(ResFactory.string.fpNdUserInfoDetail,
                                fileSize));
                        sizeView.setVisibility(View.VISIBLE);
                        // 如果为非WIFI网络，则提示连接到WIFI会加快下载速度
                        if (!InputValidator.isWifi(getContext())
                                && InputValidator.isLargeFile(appInfo.getSoftSize()))
                        {
                            updateHint.setText(ResFactory.string.downloadSoftInWifi);
                            updateHint.setVisibility(View.VISIBLE);
                        }
                        // The flag changes first, and refreshTitleBar is called after it so the
                        // bar reflects the enabled button.
                        rightButtonEnabled = true;
                        refreshTitleBar();
                    }
                }
                else
                {
                    // 各种错误处理
                    ErrorHelper.handleError(this, getContext(), error);
                }
            }
            
            @Override
            public void callback(int error, Object data)
            {
                onVersionResult(error, (NdNewAppVersionInfo) data);
            }
        };
        showLoading(true);
        addCallback(versionListener);
        AccountManager.getInstance().getNewAppVersion(getContext(), versionListener);
        
        // This request runs alongside the version request; its only visible effect is the merchant
        // line.
        NdCallbackListener servProListener = new NdCallbackListener()
        {
            public void onServProResult(int error, NdAppServProInfo servProInfo)
            {
                showLoading(false);
                if (0 == error && null != servProInfo)
                {
                     merchantView.setText(getContext().getString(
                             ResFactory.string.contactMerchant,
                                     servProInfo.getMerchant()));
                }
                else
                {
                    // 错误处理
                    ErrorHelper.handleError(this, getContext(), error);
                }
            }
            
            @Override
            public void callback(int error, Object data)
            {
                onServProResult(error, (NdAppServProInfo) data);
            }
        };
        showLoading(true);
        addCallback(servProListener);
        AccountManager.getInstance().getAppServProInfo(getContext(), servProListener);
    }
    
    private boolean isUpdateAvailable()
    {
        // Parses latestVersion as a double and compares it with the installed integer code: "12"
        // parses to 12.0, which beats a code of 11, so the method returns true. A non-numeric
        // string makes parseDouble throw NumberFormatException.
        return (null != latestVersion)&&(Double.parseDouble(latestVersion) > currentVersionCode);
    }
    
    public AppUpdateView(Context context)
    {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater)
    {
        return inflater.inflate(ResFactory.layout.paySnsAppUpdate, null);
    }

    @Override
    protected void initFrame()
    {
        // Fills the frame fields the base class reads: a titled bar with a back button, and a
        // right button that stays disabled until an update is found.
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(ResFactory.string.checkUpdateDownload);
        rightButtonEnabled = false;
        rightButtonText = getContext().getString(ResFactory.string.goStreamDown);
        rightButtonListener = new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showUpdateDialog(versionInfo);
            }
        };
        showBottomBar = false;
        scrollable = true;
    }

    @Override
    protected void initViews(View view)
    {
        checkingText = (TextView) findViewById(ResFactory.id.checkUpdateResult);
        // Hidden until the version callback makes it visible.
        checkingText.setVisibility(View.INVISIBLE);
        appNameView = (TextView) findViewById(ResFactory.id.appName);
        versionView = (TextView) findViewById(ResFactory.id.currVersion);
        sizeView = (TextView) findViewById(ResFactory.id.sizeInfo);
        updateHint = (TextView) findViewById(ResFactory.id.hintForUpdate);
        iconView = (ImageView) findViewById(ResFactory.id.appIcon);
        merchantView = (TextView) findViewById(ResFactory.id.providerName);
    }

    /**
     * Set in onShow from the package's versionCode; it stays 0 if that lookup fails.
     */
    private int currentVersionCode;
    
    @Override
    protected void onShow(boolean animate, int toId)
    {
        // The package lookup and both network requests run only on an animated show.
        if (animate)
        {
            try
            {
                // Looks up this app's own package with flags 0, which is enough for versionCode,
                // the application icon and the label.
                PackageInfo info = getContext().getPackageManager().getPackageInfo(
                        getContext().getPackageName(), 0);
                currentVersionCode = info.versionCode;
                String currentVersion = String.valueOf(currentVersionCode);
                Drawable drawable = info.applicationInfo.loadIcon(getContext().getPackageManager());
                if (null != drawable)
                {
                    iconView.setImageDrawable(drawable);
                }
                appNameView.setText(info.applicationInfo.loadLabel(getContext().getPackageManager()));
                versionView.setText(getContext().getString(ResFactory.string.payNdTile,
                        currentVersion));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // On failure the views keep their layout defaults and currentVersionCode stays 0,
                // yet requestAppInfo still runs.
                e.printStackTrace();
            }
            requestAppInfo();
        }
    }
}
