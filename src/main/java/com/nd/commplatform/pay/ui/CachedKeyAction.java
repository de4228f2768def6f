/*
 * Base for message actions that carry a cache key built lazily from their tag, plus a loaded flag
 * that starts false and is changed only through setLoaded.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdTag;

import java.util.List;

public abstract class CachedKeyAction extends SysMsgAction {
	protected String cacheKey;
	protected boolean loaded;

	public CachedKeyAction(SysMsgItem owner, NdTag tag) {
		super(owner, tag);
		loaded = false;
	}

	protected boolean isLoaded() {
		return loaded;
	}

	// key is the command id followed by the tag's parameters, separated by "|"
	protected void buildCacheKey() {
		// The key is built once and then kept, even if the tag's parameters change later; command
		// 5 with parameters a and b gives "5|a|b", and no parameters gives just "5".
		if (cacheKey == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(String.valueOf(tag.getCmdId()));
			List<String> args = tag.getParams();
			for (String item : args) {
				builder.append("|");
				builder.append(item);
			}
			cacheKey = builder.toString();
		}
	}

	protected void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
