/*
 * Shows a tip text passed in by showTips, together with a line built from the account id. showTips
 * pushes frame 4007 with the text in a PropertyBag keyed 10003. When the flag is set, onShow reads
 * the text back, removes the bag and fills both views. The title back button and the tips back
 * button both go back without a result.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class TipsFrame extends NdFrameInnerContent {
	
	/**
	 * Keeps its last value when a show finds no bag, so the previous tip is shown again.
	 */
	private String tips;
	private TextView tipsView;
	private TextView messageView;
	
	public TipsFrame(Context context) {
		super(context);
	}
	
	public static void showTips(String tips) {
		PropertyBag propertyBag = new PropertyBag(10003);
		propertyBag.putValue("tips", tips);
		ActivityRouter.pushFrame(4007, false, propertyBag);
	}
	
	private void loadTips() {
	    PropertyBag propertyBag = ActivityRouter.getParam(10003);
	    if (propertyBag != null) {
	    	tips = (String)propertyBag.getValue("tips");
	    	ActivityRouter.removeParam(propertyBag);
	    }
	}
	
	@Override
	protected View createContentView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(ResourceIds.layout.tips, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = false;
		backButtonVisible = false;
		title = null;
		rightButtonEnabled = false;
		showBottomBar = false;
		scrollable = false;
	}

	@Override
	protected void initViews(View view) {
		
		findViewById(ResourceIds.id.title_left_button).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityRouter.goBack((PropertyBag)null);
					}
					
				});
		
		findViewById(ResourceIds.id.tips_back_button).setOnClickListener(
			new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityRouter.goBack((PropertyBag)null);
				}
			});
		
		tipsView = ((TextView)findViewById(ResourceIds.id.tips_text));
		
		// Holds the account line, which onShow fills from tips_account_format and the account id.
		messageView = ((TextView)findViewById(ResourceIds.id.tips_account));
	}

	@Override
	protected void onShow(boolean paramBoolean, int paramInt) {
		// Focus is cleared on every show, but the views are refreshed only when the flag is true.
		clearFocus();
		if (paramBoolean) {

			loadTips();
			
			tipsView.setText(tips);
			messageView.setText(getContext().getString(ResourceIds.string.tips_account_format, AccountManager.getInstance().getAccountId()));
		}

	}

}
