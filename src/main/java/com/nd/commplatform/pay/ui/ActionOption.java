/*
 * Holds the display settings of one action entry: a title, a URL, and flags for whether it is
 * shown and whether it reacts to clicks, all false or null until set.
 */
package com.nd.commplatform.pay.ui;

public class ActionOption {
	private boolean clickable;
	private boolean visible;
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isClickable() {
		return clickable;
	}

	public String getUrl() {
		return url;
	}
}
