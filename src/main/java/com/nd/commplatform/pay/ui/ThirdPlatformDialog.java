/*
 * Shows an AlertDialog of third-platform choices. Its content is a vertical LinearLayout holding a
 * spacer 20 pixels high, followed by the inflated thirdPlatformDialog layout centred horizontally.
 * The four option views route their clicks to the dialog, which forwards each click to the
 * optional listener and then cancels itself, so any choice closes the dialog.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

class ThirdPlatformDialog extends AlertDialog implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private LinearLayout contentView;
	private View.OnClickListener clickListener;

	public ThirdPlatformDialog(Context context) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout space = new LinearLayout(this.context);
		// LayoutParams heights are in pixels, so this spacer is 20 px whatever the screen density.
		contentView.addView(space, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 20));
		
		LinearLayout layout = (LinearLayout) inflater.inflate(
				ResourceIds.LayoutIds.thirdPlatformDialog, null);
		layout.findViewById(ResourceIds.IdRes.firstOption).setOnClickListener(this);
		layout.findViewById(ResourceIds.IdRes.secondOption).setOnClickListener(this);
		layout.findViewById(ResourceIds.IdRes.thirdOption).setOnClickListener(this);
		View extraOption = layout.findViewById(ResourceIds.IdRes.extraOption);
		// Forces the extra option to show, whatever visibility the layout resource gives it.
		extraOption.setVisibility(View.VISIBLE);
		extraOption.setOnClickListener(this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		contentView.addView(layout, params);
		setView(contentView);
	}

	public void setClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		// Cancel runs after the listener, so the listener still sees the dialog open. The dialog
		// closes even when no listener is set.
		cancel();
	}

}
