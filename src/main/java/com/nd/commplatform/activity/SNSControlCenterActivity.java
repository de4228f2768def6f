/*
 * Hosts the platform's panel UI in an Android activity. onCreate sets the requested orientation
 * and checks the app id. It then builds an NdPlatformPanelHelper for the layout and a
 * PanelNavigator over it, registers the navigator with ActivityRouter and opens the category and
 * view named in the launching intent. Activity results, configuration changes and key presses go
 * to the navigator or its current content. onDestroy releases the helper, unregisters the
 * navigator, delivers any pending login or pay result and tells the platform listener, while
 * AccountManager state is saved and restored across recreation.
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

public class SNSControlCenterActivity extends Activity
{

	/**
	 * Stays null when onCreate stops on an invalid app id, so the callbacks that use it check for
	 * null first.
	 */
	protected PanelNavigator panelController;
    protected NdPlatformPanelHelper panelHelper;

	/**
	 * Delivers any login or pay result left in StatisticsReporter, clearing each flag
	 * before notifying so a result is delivered at most once per set flag. A login result also clears
	 * flag 3.
	 */
	private static void flushPendingCallbacks()
	{
		StatisticsReporter.reload();
		if (StatisticsReporter.hasFlag(1))
		{
			int result = StatisticsReporter.getFlagValue(1);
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
		// Initialises the platform with this activity as its context; onRestoreInstanceState calls
		// it after restoring account state and before the superclass restores view state.
		NdCommplatform.getInstance().initial(0, info);
	}

	/**
	 * onCreate calls this before super.onCreate, so the requested orientation is in place before
	 * the panel layout is set.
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
			// Results of activities started from a panel go to the content shown now; with no
			// navigator or no content they are dropped.
			NdFrameInnerContent view = panelController
					.getCurrentContent();
			if (view != null) {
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
		// An app id of zero or less ends onCreate after initialising the platform and showing a
		// toast, with no content view, helper or navigator.
		long appId = NdCommplatform.getInstance().getAppId();
		if (appId <= 0)
		{
			NdAppInfo info = new NdAppInfo();
			info.setCtx(this);
			NdCommplatform.getInstance().initial(0, info);
			Toast.makeText(this, ResourceIds.ResString.app_id_invalid, Toast.LENGTH_LONG).show();
			return;
		}

        panelHelper = new NdPlatformPanelHelper();

		panelHelper.attach(this);
		setContentView(panelHelper.getContentView());
		panelController = new PanelNavigator(this, panelHelper);
		ActivityRouter.setNavigator(panelController);
		// Missing extras give -1 for both category and view, and both values go unchanged to the
		// helper and to ActivityRouter.showView.
		int category = this.getIntent().getIntExtra(
				"intent_category", -1);
		int view = this.getIntent().getIntExtra(
				"intent_view", -1);
		panelHelper.setCategory(category);
		ActivityRouter.showView(category, view, null);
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
		panelController = null;
		// Unregisters the navigator after the local references are cleared, then pending login and
		// pay results are delivered.
		ActivityRouter.setNavigator((PanelNavigator) null);

		flushPendingCallbacks();
		if (UrlConstants.platformListener != null)
		{
			UrlConstants.platformListener.onPlatformBackground();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (panelController != null)
		{
			NdFrameInnerContent view = panelController
					.getCurrentContent();
			// The current content sees the key first; a true return means it handled the key and
			// nothing else runs.
			if (view != null && view.onKeyDown(keyCode, keyEvent))
			{
				return true;
			}

			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// Back is consumed and handed to ActivityRouter.goBack, so the default
					// handling, which would finish the activity, does not run while a navigator
					// exists.
					ActivityRouter.goBack(null);
					return true;

				default:
					break;
			}
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Account state comes back from the bundle before the platform is initialised and views
		// are restored; with no user info afterwards the activity finishes.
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
	protected void onResume()
	{
		super.onResume();

		// Registers this navigator again, since another activity's onCreate or onDestroy may have
		// replaced or cleared ActivityRouter's navigator meanwhile; it is null here if onCreate
		// stopped early.
		ActivityRouter.setNavigator(panelController);

		boolean isLogined = AccountManager.getInstance().isLoggedIn();
		if (isLogined)
		{
			ActivityRouter.setLoginState(isLogined);
		}
		else
		{
			ActivityRouter.setLoginState(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		AccountManager mgr = AccountManager.getInstance();
		mgr.saveState(outState);
		super.onSaveInstanceState(outState);
	}

}
