/*
 * Guards the subtitle and selectability, so an entry whose isUnset() is true shows a null subtitle
 * and is never selectable, whatever the subclass returns.
 */
package com.nd.commplatform.pay.ui;

public abstract class ListEntryBase<T> extends ListItemData2<T> {
    public abstract String getSubtitle();

    public final String getDisplaySubtitle() {
        if (isUnset()) {
            return null;
        }
        return getSubtitle();
    }

    public abstract boolean isSelectable();

    public final boolean isDisplaySelectable() {
        if (isUnset()) {
            return false;
        }
        return isSelectable();
    }
}
