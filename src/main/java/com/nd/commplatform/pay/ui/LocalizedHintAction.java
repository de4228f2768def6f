/*
 * Action for command id 1: its button text is the tag's display text inserted into the
 * hintActionFormat string resource. Its first tag parameter is read only when clicked, and a click
 * without a parameter returns at once.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class LocalizedHintAction extends SysMsgAction {
	private String param;

	public LocalizedHintAction(SysMsgItem owner, NdTag tag) {
		super(owner, tag);
	}

	private void loadParam() {
		List<String> args = tag.getParams();
		// With no parameters, param stays null.
		if (args == null || args.size() < 1) {
			return;
		}
		param = args.get(0);
	}

	@Override
	public String getText() {
		String value = super.getText();
		value = owner.getContext().getString(ResourceIds.ResString.hintActionFormat, value);
		return value;
	}

	@Override
	public void onClick(NdFrameInnerContent content) {
		loadParam();
		if (param == null) {
			return;
		}
	}
}
