/*
 * Adds a flag to list items; the flag reads as true whenever no data item is set.
 */
package com.nd.commplatform.pay.ui;

public abstract class BooleanItem<T> extends ListItemData2<T> {

	public abstract boolean readFlag();

	public final boolean isFlagSetOrUnset() {
		return isUnset() ? true : readFlag();
	}
}
