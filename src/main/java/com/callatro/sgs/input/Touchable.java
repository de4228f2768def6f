/*
 * Callbacks for touch down, drag and up at a point, each given a pointer index.
 */
package com.callatro.sgs.input;

public interface Touchable {
	public void touchDown(float x, float y, int pointer);
	public void touchDragged(float x, float y, int pointer);
	public void touchUp(float x, float y, int pointer);
	
}
