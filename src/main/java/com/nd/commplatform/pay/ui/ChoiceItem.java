/*
 * List item with selectable options. Its final accessors return null, and selectOption does
 * nothing, while no data item is set. Subclasses supply the options, the default key and how a
 * chosen option is applied.
 */
package com.nd.commplatform.pay.ui;

public abstract class ChoiceItem<T> extends ListItemData2<T> {
	public static final class ChoiceOption {
		
		public static final int TYPE_FIRST = 0;
		
		public static final int TYPE_SECOND = 1;
		
		public String label;

		public String hint;

		public int kind;
		
		public ChoiceOption() {
			// A new option starts as TYPE_FIRST until its kind is changed.
			this.kind = TYPE_FIRST;
		}
	}
	
	public abstract ChoiceOption[] getOptions();

	public final ChoiceOption[] getOptionsOrNull() {
		return this.isUnset() ? null : this.getOptions();
	}
	
	public abstract String getDefaultKey();

	public final String getDefaultKeyOrNull() {
		return this.isUnset() ? null : this.getDefaultKey();
	}
	
	public abstract void applyOption(ChoiceOption option);
	
	public final void selectOption(ChoiceOption option) {
		if (this.isUnset() ) {
			return;
		}
		 applyOption(option);
	}

}
