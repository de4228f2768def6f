/*
 * Action for command id 2: its button text is the tag's display text inserted into the
 * labelActionFormat string resource. Unlike the hint action, its first tag parameter is read once
 * in the constructor.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class LocalizedLabelAction extends SysMsgAction {
	private String param;

	public LocalizedLabelAction(SysMsgItem owner, NdTag tag) {
		super(owner, tag);
		// The parameter is loaded here, so onClick sees it without reading the tag again.
		loadParam();
	}

	private void loadParam() {
		List<String> args = tag.getParams();
		if (args == null || args.size() < 1) {
			return;
		}
		param = args.get(0);
	}

	@Override
	public String getText() {
		String value = super.getText();
		value = owner.getContext().getString(ResourceIds.ResString.labelActionFormat, value);
		return value;
	}

	@Override
	public void onClick(NdFrameInnerContent content) {
		if (param == null) {
			return;
		}
	}
}
