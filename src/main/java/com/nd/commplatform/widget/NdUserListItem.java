/*
 * Builds one user row in code: a square avatar, a weighted column with the name and extra lines,
 * and a mark image at the right end. Callers fill the public views directly.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of a user list: avatar, name and extra line, and a mark.
 */
public class NdUserListItem extends LinearLayout {
	public ImageView avatarView;
	public TextView nameView;
	public TextView extraView;
	public ImageView markView;

	public NdUserListItem(Context context) {
		super(context);
		// 48 dp is turned into pixels, and the cast truncates. At density 2.0 the avatar is 96 by
		// 96; at density 1.5 it is 72 by 72.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		avatarView = new ImageView(context);
		addView(avatarView, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		nameView = new TextView(context);
		extraView = new TextView(context);
		texts.addView(nameView);
		texts.addView(extraView);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		markView = new ImageView(context);
		addView(markView);
	}
}
