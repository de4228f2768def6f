/*
 * Per-row state kept in an item view's tag: the row's list position, and whether the row currently
 * shows a loaded item.
 */
package com.nd.commplatform.pay.ui;

public class ItemViewHolder {
	
	private boolean checked = false;
	private int pos_index = 0;
	
	public void setPosition(int pos) {
		pos_index = pos;
	}
	
	public void setChecked(boolean flag) {
		checked = flag;
	}
	
	public int getPosition() {
		return pos_index;
	}
	
	public boolean isChecked() {
		return checked;
	}

}
