/*
 * Lists third-party login platforms handed over by the previous page. A forward show takes the
 * list stored under page 4001 with key "list", removes that entry, and inflates one clickable row
 * per platform. Each row shows a localized title, an icon loaded asynchronously through
 * AccountManager.loadPlatformIcon, and a divider that is hidden on the first row. Tapping a row
 * wraps the platform in a PropertyBag numbered 4002 and opens page 1008 or 1012 depending on its
 * login type.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class PlatformListContent extends NdFrameInnerContent {

	private List<NdThirdPartyPlatform> platforms;

	public PlatformListContent(Context context) {
		super(context);
	}

	/**
	 * Ties one asynchronous icon reply to the ImageView it was created for. The bitmap is set only
	 * for error code 0 and a non-null image, so a failure leaves the ImageView unchanged.
	 */
	class IconCallback extends NdCallbackListener<NdIcon> {

		private ImageView iconView;
		private NdThirdPartyPlatform platform;

		public IconCallback(ImageView imageView, NdThirdPartyPlatform platform) {
			this.iconView = imageView;
			this.platform = platform;
		}

		public void onIconLoaded(int error_code, final NdIcon icon) {
			if (error_code == 0 && icon != null && icon.getImg() != null) {
				iconView.setImageBitmap(icon.getImg());
			}
		}

		@Override
		public void callback(int error_code, NdIcon icon) {
			onIconLoaded(error_code, icon);
		}
	}

	class PlatformClickListener implements View.OnClickListener {

		private PlatformClickListener() {
		}

		@Override
		public void onClick(View v) {
			PropertyBag bag = new PropertyBag(4002);
			// Stored under "platform", which WebLoginContent reads back from page 4002.
			bag.putValue("platform", v.getTag());
			final NdThirdPartyPlatform platform = (NdThirdPartyPlatform) v
					.getTag();
			// Login type 1 goes to page 1008; every other value goes to page 1012.
			if (platform.getLoginType() == 1) {
				ActivityRouter.reshowPage(1008, bag);
			} else {
				ActivityRouter.reshowPage(1012, bag);

			}
		}
	}

	private void loadIcon(ImageView iconView, NdThirdPartyPlatform platform) {
		IconCallback iconCallback = new IconCallback(iconView, platform);
		addCallback(iconCallback);
		AccountManager.getInstance().loadPlatformIcon(platform.getType(),
				platform.getCheckSum(), getContext(), iconCallback);
	}

	private void showPlatforms(List<NdThirdPartyPlatform> platforms) {
		// A null list is ignored. Rows are appended rather than replaced, so each call adds to
		// whatever the container already holds.
		if (platforms == null) {
			return;
		}

		PlatformClickListener platformClickListener = new PlatformClickListener();
		ViewGroup layout = (ViewGroup) findViewById(Res.IdRes.platformContainer);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0, size = platforms.size(); i < size; i++) {
			NdThirdPartyPlatform platform = platforms.get(i);
			// Inflated with a null parent, so the row's own root layout params are dropped;
			// explicit FILL_PARENT/WRAP_CONTENT params are supplied when it is added.
			View platformView = inflater.inflate(Res.LayoutIds.platformItem, null);
			View platformItem = platformView.findViewById(Res.IdRes.platformItem);
			View divider = platformView.findViewById(Res.IdRes.divider);
			ImageView iconImage = (ImageView) platformView
					.findViewById(Res.IdRes.platformIcon);
			TextView titleText = (TextView) platformView
					.findViewById(Res.IdRes.platformTitle);
			titleText.setText(getContext().getString(Res.ResString.loginWithPlatform,platform.getName()));
			loadIcon(iconImage, platform);
			// Only the first row hides its divider, so dividers appear between rows, not above the
			// list.
			divider.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
			// The tag carries the platform to PlatformClickListener, which casts it back.
			platformItem.setTag(platform);
			platformItem.setOnClickListener(platformClickListener);
			layout.addView(platformView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutIds.platformList, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(Res.ResString.platformListTitle);
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(View view) {
		
	}

	@Override
	protected void onShow(boolean isForward, int who) {
		if (isForward) {
			PropertyBag bag = ActivityRouter
					.getPage(4001);
			// The bag is removed after use, so a later forward show with no new bag adds no rows
			// and keeps the earlier ones.
			if (bag != null) {
				platforms = (List<NdThirdPartyPlatform>) bag.getValue("list");
				showPlatforms(platforms);
				ActivityRouter
						.removePage(4001);
			}
		}
	}
}
