/*
 * Base for list-item models wrapping one data item; the item may be null. The final ...OrNull and
 * IfPresent methods check isUnset first, so they return null or do nothing while no item is set,
 * and subclass accessors run only when an item is present.
 */
package com.nd.commplatform.pay.ui;

public abstract class ListItemData2<T> {
	
	protected T item;

	public T getData() {
		return item;
	}
	
	public void setData(T item) {
		this.item = item;
	}
	
	public abstract String getTitle();
	
	public final String getTitleOrNull() {
		return this.isUnset() ? null : this.getTitle();
	}
	
	public abstract String getName();
	
	public final String getNameOrNull() {
		return this.isUnset() ? null : this.getName();
	}
	
	public abstract String getSubtitle();
	
	public final CharSequence getSubtitleOrNull() {
		return this.isUnset() ? null : this.getSubtitle();
	}
	
	public abstract CharSequence getDescription();
	
	public final CharSequence getDescriptionOrNull() {
		return this.isUnset() ? null : this.getDescription();
	}
	
	public abstract void setName(String name);

	public abstract String getExtra();

	public abstract String getIconUrl();

	public abstract String getIconCheckSum();

	public abstract void setIconCheckSum(String checkSum);
	
	public final void setNameIfPresent(String name) {
		if (!this.isUnset()) {
			this.setName(name);
		}
	}
	
	/**
	 * The only unset condition here is a null item; subclasses may override it, and every guarded
	 * accessor follows the override.
	 */
	protected boolean isUnset() {
		return this.item == null;
	}
}
