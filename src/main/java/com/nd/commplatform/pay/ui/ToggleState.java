package com.nd.commplatform.pay.ui;

/**
 * Mutable pair of an enabled flag, false by default, and a text, null by default, with plain
 * getters and setters.
 */
public class ToggleState {
	private boolean enabled;
	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getText() {
		return text;
	}
}
