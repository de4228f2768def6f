/*
 * Frames a host activity around swappable pages. attach(activity) must run first: it builds the
 * whole tree, with a vertical frame of title bar, weighted page container and bottom bar, under a
 * root FrameLayout that also holds a centred, hidden progress bar, and getContentView returns that
 * root. showContent moves a NdFrameInnerContent page into the container, links the page back to
 * this helper, and then has applyTitleBar copy the page's title-bar fields into the shared bar.
 * Only the page recorded as current may change the bar. release empties the container and drops
 * the activity and page references; getCounts hands out one shared array.
 */
package com.nd.commplatform.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.commplatform.pay.ui.ActivityRouter;
import com.nd.commplatform.pay.ui.ResourceIds;

/**
 * The frame of the platform's host activities: a title bar (back, title, right button), the
 * current page, a bottom bar with a close button, and a loading indicator over them.
 */
public class NdPlatformPanelHelper {
	private Activity activity;
	private FrameLayout root;
	private LinearLayout titleBar;
	private Button backButton;
	private TextView titleView;
	private Button rightButton;
	private FrameLayout container;
	private LinearLayout bottomBar;
	private ProgressBar loadingView;
	private NdFrameInnerContent current;
	private int category = -1;
	/**
	 * Two slots; getCounts returns this same array, so every reader sees and changes the same
	 * values.
	 */
	private final int[] counts = new int[2];

	public void attach(Activity activity) {
		this.activity = activity;
		LinearLayout frame = new LinearLayout(activity);
		frame.setOrientation(LinearLayout.VERTICAL);

		titleBar = new LinearLayout(activity);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		backButton = new Button(activity);
		backButton.setText(ResourceIds.ResString.frameBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button does what the back key does, so the page gets its say first.
				NdPlatformPanelHelper.this.activity.onKeyDown(KeyEvent.KEYCODE_BACK,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER);
		rightButton = new Button(activity);
		titleBar.addView(backButton);
		// Zero width and weight 1 let the title fill the space between the two side buttons, where
		// its centre gravity places the text.
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		titleBar.addView(rightButton);
		frame.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		container = new FrameLayout(activity);
		// Zero height and weight 1 give the page all the height left over by the title bar and
		// bottom bar.
		frame.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		bottomBar = new LinearLayout(activity);
		bottomBar.setGravity(Gravity.CENTER);
		Button closeButton = new Button(activity);
		closeButton.setText(ResourceIds.ResString.frameClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityRouter.refreshControlCenter();
			}
		});
		bottomBar.addView(closeButton);
		frame.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The progress bar is added after the frame, so it is drawn on top, centred over
		// everything.
		root = new FrameLayout(activity);
		root.addView(frame);
		loadingView = new ProgressBar(activity);
		loadingView.setVisibility(View.GONE);
		root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public View getContentView() {
		return root;
	}

	public View getContainer() {
		return container;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/** Index 1 is the count of unread system messages; SysMsgPanel reads and clears it. */
	public int[] getCounts() {
		return counts;
	}

	/**
	 * Puts the page in the container, building it on its first show, applies its title bar and
	 * runs its onShow. animated is true when the page is shown going forward.
	 */
	public void showContent(NdFrameInnerContent content, boolean animated, int previousPanelId) {
		// current must be set before applyTitleBar below, which ignores any page that is not
		// current.
		current = content;
		// Both links are set before create() runs.
		content.panelHelper = this;
		content.readPanelHelper(this);
		// create() is on the left of the ||, so it is called on every show. fresh is true when it
		// reports a build, or on any forward show.
		boolean fresh = content.create() || animated;

		container.removeAllViews();
		// A page shown before may still sit inside an old ScrollView wrapper. addView throws for a
		// child that already has a parent, so the page is detached first.
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		// Each show wraps a scrollable page in a new ScrollView; the previous wrapper went out
		// with removeAllViews.
		if (content.scrollable) {
			ScrollView scroll = new ScrollView(activity);
			scroll.addView(content);
			container.addView(scroll);
		} else {
			container.addView(content);
		}
		// Any loading indicator left from the last page is hidden before the new page's onShow
		// runs.
		showLoading(false);
		applyTitleBar(content);
		content.onShow(fresh, previousPanelId);
	}

	void applyTitleBar(NdFrameInnerContent content) {
		// Calls for a page that has been replaced are ignored, so it cannot overwrite the bar of
		// the page now shown.
		if (content != current) {
			return;
		}
		titleBar.setVisibility(content.titleBarVisible ? View.VISIBLE : View.GONE);
		// The side buttons are hidden with INVISIBLE, not GONE, so they keep their space and the
		// title does not shift off centre.
		backButton.setVisibility(content.backButtonVisible ? View.VISIBLE : View.INVISIBLE);
		titleView.setText(content.title);
		rightButton.setVisibility(content.rightButtonEnabled ? View.VISIBLE : View.INVISIBLE);
		rightButton.setText(content.rightButtonText);
		rightButton.setOnClickListener(content.rightButtonListener);
		bottomBar.setVisibility(content.showBottomBar ? View.VISIBLE : View.GONE);
	}

	void showLoading(boolean loading) {
		loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void release() {
		// container is null if attach never ran.
		if (container != null) {
			container.removeAllViews();
		}
		current = null;
		activity = null;
	}
}
