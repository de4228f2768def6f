/*
 * Base for the buttons of a system message: keeps the owning item and the tag the action came
 * from, uses the tag's display text as the button label by default, and leaves click behaviour to
 * subclasses.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

public abstract class SysMsgAction {
	protected SysMsgItem owner;
	protected NdTag tag;

	public SysMsgAction(SysMsgItem owner, NdTag tag) {
		this.owner = owner;
		this.tag = tag;
	}

	public String getText() {
		return tag.getDisplayText();
	}

	public abstract void onClick(NdFrameInnerContent content);
}
