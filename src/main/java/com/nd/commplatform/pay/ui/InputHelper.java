/*
 * Static helpers that show or hide the soft keyboard through the field's InputMethodManager, and
 * switch a shared filter that strips white space on or off for a field.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard of an input field, and the filter of an account-name field, which takes no
 * white space.
 */
public class InputHelper {
	private static final InputFilter NO_SPACE = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (!Character.isWhitespace(source.charAt(i))) {
					kept.append(source.charAt(i));
				}
			}
			// Returning null tells the framework to keep the input as typed; otherwise the kept
			// characters replace it, e.g. pasting "a b" inserts "ab".
			return kept.length() == end - start ? null : kept;
		}
	};

	private static InputMethodManager keyboard(EditText input) {
		return (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** Puts the cursor in the field and shows the keyboard. */
	public static void requestInput(EditText input) {
		input.requestFocus();
		// SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
		keyboard(input).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(EditText input) {
		keyboard(input).hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	public static void hideKeyboard(EditText input) {
		hideSoftInput(input);
	}

	/** A form (re)built: it starts without the keyboard. */
	public static void prepareInput(EditText input) {
		hideSoftInput(input);
	}

	/** The field takes an account name: white space typed into it is dropped. */
	public static void attachInput(EditText input) {
		// setFilters replaces the whole list, so any other filter on the field, such as a length
		// limit, is dropped.
		input.setFilters(new InputFilter[] {NO_SPACE});
	}

	/** The name is about to be set as it is. */
	public static void detachInput(EditText input) {
		// Filters also apply to text set by code, so removing them first lets a stored name with
		// spaces appear whole.
		input.setFilters(new InputFilter[0]);
	}
}
