/*
 * Hosts the platform's panel UI in an Android activity with the same set-up as the control-center
 * activity. That set-up takes the orientation from UrlConstants.screenOrientation and checks the
 * app id. It then registers an NdPlatformPanelHelper and a PanelNavigator with ActivityRouter to
 * show the category and view from the intent. Activity results, configuration changes and keys
 * reach the navigator's current content. The intent_control_center extra decides whether onDestroy
 * unregisters the navigator; afterwards pending login and pay results are delivered and the
 * platform listener is told. There is no onResume, so the navigator is registered only in
 * onCreate.
 */
package com.nd.commplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.pay.ui.AccountManager;
import com.nd.commplatform.pay.ui.ActivityRouter;
import com.nd.commplatform.pay.ui.PanelNavigator;
import com.nd.commplatform.pay.ui.ResourceIds;
import com.nd.commplatform.pay.ui.StatisticsReporter;
import com.nd.commplatform.pay.ui.UrlConstants;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

public class SNSLoginActivity extends Activity
{
    /**
     * True only when launched with the intent_control_center extra set; read in onCreate with a
     * default of false and used only by onDestroy.
     */
    private boolean controlCenter;

    /**
     * Null when onCreate took the invalid app id branch and after onDestroy, which is why the key,
     * result and configuration callbacks check it.
     */
    protected PanelNavigator panelController;

    protected NdPlatformPanelHelper panelHelper;

    /**
     * Delivers a pending login or pay result once: each flag is cleared before its
     * listener runs, and a login result also clears flag 3.
     */
    private void flushPendingCallbacks()
    {
        StatisticsReporter.reload();
        if (StatisticsReporter.hasFlag(1))
        {
            int result = StatisticsReporter
                    .getFlagValue(1);
            StatisticsReporter.clearFlag(1);
            StatisticsReporter.clearFlag(3);
            NdMiscCallbackListener.notifyLoginFinished(result);
        }
        if (StatisticsReporter.hasFlag(2))
        {
            int result = StatisticsReporter
                    .getFlagValue(2);
            StatisticsReporter.clearFlag(2);
            StatisticsReporter.finishPay(result);
        }
    }

    private void initSdk(Bundle savedInstanceState)
    {
        NdAppInfo info = new NdAppInfo();
        info.setCtx(this);
        NdCommplatform.getInstance().initial(0, info);
    }

    /**
     * onCreate calls this before super.onCreate, so the orientation request precedes the layout.
     */
    private void applyOrientation()
    {
        // 0: portrait, 1: landscape, anything else follows the sensor
        switch (UrlConstants.screenOrientation)
        {
            case 0:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case 1:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            default:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (panelController != null)
        {
            // Forwards results of activities started from a panel to the content shown now; with
            // no navigator or content they are dropped.
            NdFrameInnerContent view = panelController
                    .getCurrentContent();
            if (view != null)
            {
                view.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (panelController != null)
        {
            panelController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        applyOrientation();
        super.onCreate(savedInstanceState);
        long appId = NdCommplatform.getInstance().getAppId();
        // An app id of zero or less only initialises the platform and shows a toast; no content
        // view, helper or navigator is made.
        if (appId <= 0)
        {
            NdAppInfo info = new NdAppInfo();
            info.setCtx(this);
            NdCommplatform.getInstance().initial(0, info);
            Toast.makeText(this, ResourceIds.ResString.app_id_invalid, Toast.LENGTH_LONG).show();
        }
        else
        {
            panelHelper = new NdPlatformPanelHelper();
            panelHelper.attach(this);
            setContentView(panelHelper.getContentView());
            panelController = new PanelNavigator(this, panelHelper);
            ActivityRouter.setNavigator(panelController);

            // Read only on the branch that builds the panel. An activity that stopped on an
            // invalid app id therefore keeps false and clears the router's navigator when
            // destroyed.
            controlCenter = this.getIntent().getBooleanExtra(
                    "intent_control_center", false);

            // Absent extras become -1 and are passed unchanged to the helper and to
            // ActivityRouter.showView.
            int category = this.getIntent().getIntExtra(
                    "intent_category", -1);
            int view = this.getIntent().getIntExtra(
                    "intent_view", -1);
            panelHelper.setCategory(category);
            ActivityRouter.showView(category, view, null);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (null != panelHelper)
        {
            panelHelper.release();
            panelHelper = null;
        }
        // Clearing the field makes key and result callbacks that arrive later fall through their
        // null checks.
        panelController = null;
        // when opened from the control center, its navigator stays registered
        if (!this.controlCenter)
        {
            ActivityRouter.setNavigator((PanelNavigator) null);
        }

        // Runs after the panel is released, so any login or pay result left pending reaches its
        // listener as this activity closes.
        flushPendingCallbacks();
        if (UrlConstants.platformListener != null)
        {
            UrlConstants.platformListener.onPlatformBackground();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (panelController != null)
        {
            NdFrameInnerContent view = panelController
                    .getCurrentContent();
            // Content that returns true from onKeyDown has handled the key, and the activity does
            // nothing more.
            if (view != null && view.onKeyDown(keyCode, keyEvent))
            {
                return true;
            }

            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    // Back is consumed and routed through ActivityRouter.goBack instead of the
                    // default handling, which would finish the activity.
                    ActivityRouter.goBack(null);
                    return true;

                default:
                    break;
            }
        }

        // Reached for keys other than Back, or when no navigator exists.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores account state and initialises the platform before the superclass restores
        // views, then finishes if no user info came back.
        AccountManager am = AccountManager.getInstance();
        am.restoreState(savedInstanceState);
        initSdk(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        am = AccountManager.getInstance();

        if (null == am.getUserInfo())
        {
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Account state goes into the bundle before the superclass adds its own.
        AccountManager mgr = AccountManager.getInstance();
        mgr.saveState(outState);
        super.onSaveInstanceState(outState);
    }

}
