/*
 * Detail screen for one system message. The static show method stores the item in a PropertyBag
 * under id 3020 and starts screen 126. When the panel is later shown with reset, readArguments
 * takes the item out of the bag and clears it. The panel then binds the app header through
 * DetailPresenter, fills in the message text and send time, and adds one button per message
 * action. initViews must have run before onShow, because the binding steps write into the views it
 * looks up.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.message.widget.NdSysMessageAppView;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class SysMsgDetailPanel extends NdFrameInnerContent {
	/**
	 * The same key is used to write the item in show and to read it in readArguments.
	 */
	private static final String BUNDLE_KEY = "Key";

	private NdSysMessageAppView appView;
	private TextView titleView;
	private TextView timeView;
	private LinearLayout actionContainer;
	private DetailPresenter presenter;
	private SysMsgItem msgItem;

	public SysMsgDetailPanel(Context context) {
		super(context);
	}

	public static void show(SysMsgItem item) {
		// The bag id 3020 must match the id used in readArguments.
		PropertyBag pBag = new PropertyBag(3020);
		pBag.putValue(BUNDLE_KEY, item);
		ActivityRouter.startActivity(126, pBag);
	}

	private void bindPresenter() {
		presenter = new DetailPresenter(appView, msgItem);
		presenter.bind();
	}

	private void addActionButtons() {
		// One full-width button per action, stacked vertically with a 5-pixel bottom margin, in
		// the order the tags appear in the message.
		actionContainer.setOrientation(LinearLayout.VERTICAL);
		List<SysMsgAction> actions = msgItem.getActions();
		int size = actions.size();
		for (int i = 0; i < size; ++i) {
			final SysMsgAction action = actions.get(i);
			Button button = new Button(super.getContext());
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(ResourceIds.DrawableRes.actionButtonBackground);
			button.setText(action.getText());
			button.setTextColor(super.getResources().getColor(
					ResourceIds.ColorRes.actionButtonText));
			// The action is stored on the button and read back from the clicked view, and the
			// panel itself is passed so the action can work with the current screen.
			button.setTag(action);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SysMsgAction action = (SysMsgAction) view.getTag();
					action.onClick(SysMsgDetailPanel.this);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 5);
			button.setLayoutParams(params);
			actionContainer.addView(button);
		}
	}

	private void bindText() {
		titleView.setText(msgItem.getText());
		timeView.setText(msgItem.getSendTime());
	}

	private void readArguments() {
		// The bag is cleared even when it is absent, so each stored item is used by one reset
		// showing only; when no bag is found, msgItem keeps whatever it held before.
		PropertyBag pBag = ActivityRouter.getPropertyBag(3020);
		if (pBag != null) {
			msgItem = (SysMsgItem) pBag.getValue(BUNDLE_KEY);
		}
		ActivityRouter.clearPropertyBag(3020);
	}

	@Override
	protected void initFrame() {
		Context context = super.getContext();
		// These inherited frame settings give a title bar with a back button and a localized
		// title, no right button, a bottom bar and no scrolling.
		titleBarVisible = true;
		backButtonVisible = true;
		title = context.getString(ResourceIds.ResString.sysMsgDetailTitle);
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = true;
		scrollable = false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.sysMsgDetail, null);
	}

	@Override
	protected void initViews(View view) {
		appView = (NdSysMessageAppView) findViewById(ResourceIds.IdRes.appView);
		titleView = (TextView) findViewById(ResourceIds.IdRes.messageText);
		titleView
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		timeView = (TextView) findViewById(ResourceIds.IdRes.sendTimeText);
		actionContainer = (LinearLayout) findViewById(ResourceIds.IdRes.actionContainer);
	}

	@Override
	protected void onShow(boolean reset, int initState) {
		// Only a reset showing loads the item and builds the content; a non-reset showing leaves
		// what was built before.
		if (reset) {
			readArguments();
			if (msgItem != null) {
				bindPresenter();
				bindText();
				addActionButtons();
			}
		}
	}
}
