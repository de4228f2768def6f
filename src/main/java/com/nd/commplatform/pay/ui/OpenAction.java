/*
 * Action for command id 4: on click it reads the tag's first parameter and passes it to
 * PayWebView.sendOrderSerial; with no parameter the click does nothing.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class OpenAction extends SysMsgAction {
	private String target;

	public OpenAction(SysMsgItem owner, NdTag tag) {
		super(owner, tag);
	}

	private void loadTarget() {
		List<String> args = tag.getParams();
		if (args == null || args.size() < 1) {
			return;
		}
		target = args.get(0);
	}

	@Override
	public void onClick(NdFrameInnerContent content) {
		// The target is read again on every click.
		loadTarget();
		if (target == null) {
			return;
		}

		PayWebView.sendOrderSerial(target);
	}
}
