/*
 * Receives each row's checked state while rows are bound and, when a selection is collected, the
 * selected items paired with their list positions.
 */
package com.nd.commplatform.pay.ui;

import android.view.View;

public interface ItemSelectionCallback<T> {
	
	public static final class ChoiceEntry<T> {
		public T item;
		public int position;
	}

	void onItemChecked(View view, boolean checked);

	void onItemsSelected(ChoiceEntry<T>[] choiceArray);
}
