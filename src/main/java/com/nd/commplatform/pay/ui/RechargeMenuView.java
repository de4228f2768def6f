/*
 * Presents a scrollable recharge menu with two buttons that share one listener, which tells them
 * apart by identity. The primary button reshows page 1112, the page code MoreRechargesView.launch
 * opens. The secondary button reshows page 1107.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class RechargeMenuView extends NdFrameInnerContent {
    protected View primaryButton;
    protected View secondaryButton;

    public RechargeMenuView(Context context) {
        super(context);
    }

    public static void launch(Context context) {
        ActivityRouter.openControlCenter(context, 4, 1113, null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(Res.LayoutIds.recharge_menu, null);
    }

    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(Res.ResString.recharge_menu_title);
        rightButtonEnabled = false;
        rightButtonText = null;
        rightButtonListener = null;
        showBottomBar = false;
        scrollable = true;
    }

    @Override
    protected void initViews(View view) {
        // The button references kept here are what the listener compares against, so they must be
        // assigned before any click arrives.
        ButtonClickListener listener = new ButtonClickListener();
        primaryButton = view.findViewById(Res.IdRes.menu_primary);
        primaryButton.setOnClickListener(listener);
        secondaryButton = view.findViewById(Res.IdRes.menu_secondary);
        secondaryButton.setOnClickListener(listener);
    }

    @Override
    protected void onShow(boolean isFromCache, int errorCode) {
    }

    class ButtonClickListener implements View.OnClickListener {
        private ButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            // A click from any view other than the two stored buttons does nothing.
            if (v == primaryButton) {
                ActivityRouter.reshowPage(1112, null);
            } else if (v == secondaryButton) {
                ActivityRouter.reshowPage(1107, null);
            }
        }
    }
}
