package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AboutContent extends NdFrameInnerContent {
	private ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView companyView;
	private TextView statusView;
	private TextView copyrightView;
	private TextView teamView;
	private TextView emailView;
	
	public AboutContent(Context context) {
		super(context);
	}
	
	/**
	 * Fills text that does not depend on the installed package. The team view receives the SDK
	 * version formatted through version_format, the same template later used for the app version.
	 */
	private void fillStaticInfo() {
		this.copyrightView.setText(ResString.copyright);
		
		String exSdkVer = AccountManager.getInstance().getSdkVersion();
		String sdkVerTxt = getContext().getResources()
				.getString(ResString.version_format, exSdkVer);
		this.teamView.setText(sdkVerTxt);
		
		this.emailView.setText(ResString.email);
	}
	
	/**
	 * Shows the user name, then the version name and icon of the app's own package from
	 * PackageManager, then starts the asynchronous merchant lookup.
	 */
	private void loadAppInfo() {
		AccountManager accountMgr = AccountManager.getInstance();
		this.nameView.setText(accountMgr.getUserName());
		
		try {
			 PackageManager pm = getContext().getPackageManager();
			 // The catch below only logs, so a lookup failure leaves the version and icon views as
			 // inflated while the merchant request still goes ahead.
			 PackageInfo pInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
			 
			String versionTxt = getContext().getResources()
					.getString(ResString.version_format, pInfo.versionName);
			this.versionView.setText(versionTxt);
			
			Drawable drawable = pInfo.applicationInfo.loadIcon(pm);
			// Keeps the layout's image when no drawable comes back.
			if (drawable != null) {
				this.iconView.setImageDrawable(drawable);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only a zero code with a non-null result changes the company line. Any other code, or a
		// null result, is passed to ErrorHelper together with this listener, and the spinner is
		// hidden in every case.
		NdCallbackListener<NdAppServProInfo> listener = new NdCallbackListener<NdAppServProInfo>() {
			@Override
			public void callback(int code, NdAppServProInfo result) {
				showLoading(false);
				if (code == 0 && result != null) {
					companyView.setText(result.getMerchant());
				} else {
					ErrorHelper.handleError(this,
							getContext(), code);
				}
			}
		};
		// The spinner goes on before the request and the listener is registered with the frame;
		// the response turns the spinner off.
		showLoading(true);
		addCallback(listener);
		accountMgr.getAppServProInfo(getContext(), listener);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.about, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResString.about_title);
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = true;
		scrollable = true;
	}

	@Override
	protected void initViews(View contentView) {
		iconView = (ImageView)findViewById(IdRes.app_icon);
		nameView = (TextView)findViewById(IdRes.app_name);
		versionView = (TextView)findViewById(IdRes.app_version);
		companyView = (TextView)findViewById(IdRes.company);
		statusView = (TextView)findViewById(IdRes.status);
		copyrightView = (TextView)findViewById(IdRes.copyright);
		teamView = (TextView)findViewById(IdRes.team);
		emailView = (TextView)findViewById(IdRes.email);
	}

	@Override
	protected void onShow(boolean isFirstTime, int index) {
		// Shown as laid out when initialized, shown with the update-debug notice when only the
		// debug flag is set, and hidden otherwise.
		if (AccountManager.getInstance().isInitialized()) {
			this.statusView.setVisibility(View.VISIBLE);
			
		} else if (AccountManager.getInstance().isVersionUpdateDebug()) {

			this.statusView.setText(ResString.update_debug_notice);
			this.statusView.setVisibility(View.VISIBLE);
			
		} else {
			this.statusView.setVisibility(View.GONE);
		}
		
		// Lookups run only on the first show, so returning to the page keeps the text filled
		// earlier.
		if (isFirstTime) {
			fillStaticInfo();
            loadAppInfo();
		}
	}
}
