/*
 * Builds a notice screen with its own title row. The left title button and the hardware Back key
 * both resume a pending purchase held by BuyInfoHolder when there is one, and otherwise exit
 * through ActivityRouter. The right title button is wired to help but then hidden, so frame 1107
 * opens only from the help link. The close link always exits. The notice text gets a colored span
 * over a fixed character range.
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

public class NoticeFrame extends NdFrameInnerContent {
	
	protected View confirmButton;
	protected View cancelButton;
	
	public NoticeFrame(Context context) {
		super(context);
	}
	
	@Override
	protected View createContentView(LayoutInflater paramLayoutInflater) {
		return (ViewGroup) paramLayoutInflater.inflate(
				ResourceIds.layout.notice,
				null);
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

	@Override
	protected void initViews(View view) {
		((TextView) view.findViewById(ResourceIds.id.title_text))
			.setText(getContext().getString(ResourceIds.string.notice_title));
		
		confirmButton = view.findViewById(ResourceIds.id.title_left_button);
		confirmButton.setBackgroundResource(ResourceIds.drawable.title_button_background);
		((Button)confirmButton).setText(ResourceIds.string.notice_back);
		// Shares its logic with onKeyDown, so the on-screen button and the hardware Back key act
		// the same.
		confirmButton.setOnClickListener(new BackClickListener());
		
		cancelButton = view.findViewById(ResourceIds.id.title_right_button);
		((Button)cancelButton).setText(ResourceIds.string.notice_help);
		cancelButton.setOnClickListener(new HelpClickListener());
		// Hidden right after its listener is set, so help is reachable only through the help_link
		// view below.
		view.findViewById(ResourceIds.id.title_right_button).setVisibility(View.GONE);

		((TextView)view.findViewById(ResourceIds.id.help_link)).setOnClickListener(
				new HelpClickListener());		

		TextView message = (TextView) view.findViewById(ResourceIds.id.notice_message);
		SpannableStringBuilder sb = new SpannableStringBuilder(
			getContext().getString(ResourceIds.string.notice_content));
		// The span covers indices 10 to 13, and setSpan throws if the notice_content string is
		// shorter than 14 characters. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of
		// the range take the color.
		sb.setSpan(new ForegroundColorSpan(getContext().getResources()
				.getColor(ResourceIds.color.notice_highlight)), 10, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  
		message.setText(sb);
		
		view.findViewById(ResourceIds.id.close_link).setOnClickListener(
			new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityRouter.exit();
				}
			});

	}

	@Override
	protected void onShow(boolean paramBoolean, int paramInt) {
	}

	class BackClickListener implements OnClickListener{

		private BackClickListener() {}

		@Override
		public void onClick(View v) {
			
			if (BuyInfoHolder.hasPending()) {
				BuyInfoHolder.resumePending();
			} else {
				ActivityRouter.exit();
			}
		}
	}
	
	class HelpClickListener implements OnClickListener{

		private HelpClickListener() {}

		@Override
		public void onClick(View v) {
			ActivityRouter.openFrame(1107, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is always consumed by returning true, so the superclass never handles it here;
		// every other key goes to the superclass.
		case KeyEvent.KEYCODE_BACK:
			if (BuyInfoHolder.hasPending()) {
				BuyInfoHolder.resumePending();
			} else {
				ActivityRouter.exit();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}
