/*
 * Shows a bare pay tip frame, with no title bar, back button, right button, bottom bar or
 * scrolling, holding a title, a partly colored hint and close and service controls. The close
 * button and the back key both resume a buy that BuyInfoHolder holds as pending, or close the
 * frame when none is pending, while the close link always just closes it. The service button is
 * wired and then hidden, so service is reached only through the service link, which shows frame
 * 1107.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class PayTipContent extends NdFrameInnerContent {
	
	protected View closeButton;
	protected View serviceButton;
	
	
	public PayTipContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater layoutInflater) {
		return (ViewGroup) layoutInflater.inflate(Res.LayoutIds.payTipContent, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = false;
		backButtonVisible = false;
		title = null;
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = false;
	}
	
	/**
	 * Resuming takes precedence over closing, so a pending buy is continued rather than dropped
	 * when the tip is dismissed.
	 */
	class CloseClickListener implements View.OnClickListener {

		private CloseClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (BuyInfoHolder.hasPending()) {
				// finish frame and continue process pending buy info
				BuyInfoHolder.resumePending();
			} else {
				ActivityRouter.closeFrame();
			}
		}
	}
	
	class ServiceClickListener implements View.OnClickListener {

		private ServiceClickListener() {
		}

		@Override
		public void onClick(View v) {
			ActivityRouter.showFrame(1107, null);
		}
	}
	
	@Override
	protected void initViews(View contentLayout) {
		TextView titleView = (TextView) contentLayout.findViewById(Res.IdRes.titleText);
		titleView.setText(getContext().getString(Res.ResString.payTipTitle));

		closeButton = contentLayout.findViewById(Res.IdRes.closeButton);
		closeButton.setBackgroundResource(Res.DrawableRes.closeButtonBackground);
		((Button) closeButton).setText(Res.ResString.close);
		closeButton.setOnClickListener(new CloseClickListener());
		
		serviceButton = contentLayout.findViewById(Res.IdRes.serviceButton);
		((Button) serviceButton).setText(Res.ResString.service);
		serviceButton.setOnClickListener(new ServiceClickListener());
		
		// Hides the service button wired just above; its listener stays attached but cannot be
		// clicked while the view is gone.
		contentLayout.findViewById(Res.IdRes.serviceButton).setVisibility(View.GONE);
		((TextView) contentLayout.findViewById(Res.IdRes.serviceLink)).setOnClickListener(
				new ServiceClickListener()); 
		
		TextView payHint = (TextView) contentLayout.findViewById(Res.IdRes.payHintText); 
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				getContext().getString(Res.ResString.payTipHint));
		// Colors characters 10 through 13 of the hint, so the hint string needs at least 14
		// characters or setSpan throws. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at index 14
		// take the color too.
		spannableStringBuilder.setSpan(new ForegroundColorSpan(
				getContext().getResources().getColor(Res.ColorRes.payTipHighlight)), 10, 14, 
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		payHint.setText(spannableStringBuilder);
		
		((TextView) contentLayout.findViewById(Res.IdRes.closeLink)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityRouter.closeFrame();
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same choice as CloseClickListener; the key is reported as handled because result
			// stays true.
			if (BuyInfoHolder.hasPending()) {
				BuyInfoHolder.resumePending();
			} else {
				ActivityRouter.closeFrame();
			}
			break;

		default:
			// Every other key gets the base frame's handling and its result.
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}

	/**
	 * Nothing to refresh on show, since all views are set up once in initViews.
	 */
	@Override
	protected void onShow(boolean justRestarted, int fromChildId) {
	}
}
