/*
 * Host screen for the system message list. It builds the SysMsgListPanel on the first reset
 * showing and adds it to a container that it fills. Index 1 of the panel helper's counts serves as
 * the list's read boundary: it is handed to the list and then zeroed, so it applies only once. The
 * confirm button loads the next page with the current boundary, and the close button navigates
 * with a null bag.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

public class SysMsgPanel extends NdFrameInnerContent {
	private SysMsgListPanel messageList;
	private RelativeLayout container;
	private RelativeLayout.LayoutParams listParams;

	private Button closeButton;
	private Button confirmButton;
	/**
	 * Filled from helper.getCounts(); only index 1 is used, and it is zeroed after being handed to
	 * the list.
	 */
	private int[] panelSize;

	public SysMsgPanel(Context context) {
		super(context);
		listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
	}

	@Override
	protected void readPanelHelper(NdPlatformPanelHelper helper) {
		panelSize = helper.getCounts();
	}

	@Override
	protected void initFrame() {
		titleBarVisible = false;
		backButtonVisible = false;
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = true;
		scrollable = false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.sysMsgPanel, null);
	}

	@Override
	protected void initViews(View root) {
		container = (RelativeLayout) root.findViewById(ResourceIds.IdRes.listContainer);
		confirmButton = (Button) root.findViewById(ResourceIds.IdRes.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshList();
			}
		});

		closeButton = (Button) root.findViewById(ResourceIds.IdRes.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityRouter.navigate((PropertyBag) null);
			}
		});
	}

	@Override
	protected void onShow(boolean reset, int initState) {
		// A reset showing builds and attaches the list; any other showing only asks it to reload.
		if (reset)
			showList();
		else
			messageList.reload();
	}

	private void showList() {
		if (messageList == null) {
			messageList = new SysMsgListPanel(super.getContext());
			messageList.setContent(this);
			// The boundary is set before bindSource so it is already in place when the controller
			// starts.
			if (panelSize != null)
				messageList.setReadBoundary(panelSize[1]);
			messageList.bindSource(messageList);
			if (panelSize != null) {
				// Zeroed so that later showList or refreshList calls pass 0 unless the count is
				// filled again.
				panelSize[1] = 0;
			}
		}
		container.addView(messageList, listParams);
	}

	private void refreshList() {
		if (messageList != null) {
			if (panelSize != null)
				messageList.setReadBoundary(panelSize[1]);
			// Confirm asks for the next page rather than a full reload.
			messageList.loadMore();
			if (panelSize != null) {
				panelSize[1] = 0;
			}
		}
	}
}
