/*
 * Wraps one raw system message for display. It joins the display text of all the message's tags
 * into one string and creates an action object for each action tag it recognises, both at
 * construction and again when the content is replaced. Most getters read straight through to the
 * wrapped info. setCheckSum2 and markRead write into that info, so anyone holding the same info
 * sees the change.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.entry.NdTag;

import java.util.ArrayList;
import java.util.List;

public class SysMsgItem {
	private NdSysMsgInfo info;
	private List<SysMsgAction> actions;
	private Context context;
	private String text;

	public SysMsgItem(NdSysMsgInfo raw, Context context) {
		this.info = raw;
		this.context = context;
		rebuildText();
	}

	/**
	 * Non-action tags give null, and only command ids 1, 2 and 4 produce an action, so only those
	 * tags get a button.
	 */
	private static SysMsgAction createAction(SysMsgItem owner, NdTag tag) {
		if (!tag.isAction())
			return null;
		SysMsgAction msgAction = null;
		switch (tag.getCmdId()) {
		case 1: {
			msgAction = new LocalizedHintAction(owner, tag);
			break;
		}
		case 2: {
			msgAction = new LocalizedLabelAction(owner, tag);
			break;
		}
		case 4: {
			msgAction = new OpenAction(owner, tag);
			break;
		}
		case 101: {
			List<String> args = tag.getParams();
			if (args.size() <= 0)
				break;
			int action = Integer.parseInt(args.get(0));
			if (action == 1) {
				break;
			} else if (action == 2) {
				break;
			} else {
				break;
			}
		}
		case 102: {
			break;
		}
		default:
			break;
		}
		return msgAction;
	}

	public String getAppIdText() {
		return String.valueOf(info.getAppInfo().getAppId());
	}

	public String getAppName2() {
		return info.getAppInfo().getAppName();
	}

	public Context getContext() {
		return context;
	}

	public String getCheckSum2() {
		return info.getAppInfo().getCheckSum();
	}

	public void setCheckSum2(String checksum) {
		info.getAppInfo().setCheckSum(checksum);
	}

	public void setContent2(String content) {
		// text is cleared first because rebuildText returns early while text is non-null.
		text = null;
		info.getMsgContent().setContent(content);
		rebuildText();
	}

	public void markRead() {
		info.setStatus(true);
	}

	public String getSendTime() {
		return info.getSendTime();
	}

	public boolean isStatus() {
		return info.isStatus();
	}

	public void rebuildText() {
		// actions is emptied on every call but refilled only when text is null, so callers must
		// clear text first, as setContent2 does.
		if (actions != null)
			actions.clear();
		if (text != null)
			return;
		List<NdTag> tags = info.getMsgContent().getTagList();
		StringBuilder builder = new StringBuilder();
		int count = tags.size();
		for (int i = 0; i < count; ++i) {
			NdTag tag = tags.get(i);
			builder.append(tag.getDisplayText());
			SysMsgAction action = createAction(this, tag);
			if (action == null)
				continue;
			if (actions == null) {
				actions = new ArrayList<SysMsgAction>();
			}
			actions.add(action);
		}
		// Tags showing "Pay " and "now" give "Pay now"; no tags, or only empty texts, give ""
		// rather than null.
		if (builder.length() > 0)
			text = builder.toString();
		if (text == null) {
			text = "";
		}
	}

	public String getText() {
		return text;
	}

	public List<NdTag> getTags() {
		return info.getMsgContent().getTagList();
	}

	/**
	 * Null until the first action tag is found.
	 */
	public List<SysMsgAction> getActions() {
		return actions;
	}

	public boolean hasActions() {
		if (actions == null || actions.size() <= 0) {
			return false;
		}
		return true;
	}
}
