/*
 * A FrameLayout base for panel pages that builds its content once through three abstract hooks and
 * tracks listeners to destroy when the page leaves. create runs initFrame, createContentView and
 * initViews in that order, and only on its first call; onShow is left for the caller on every
 * show. onExit tells the invisible listeners first and, for mode 1, destroys and forgets every
 * listener added with either addCallback.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of the platform panel. NdPlatformPanelHelper shows it: the first time, initFrame sets
 * the title-bar fields, createContentView builds the view that becomes child 0, initViews finds
 * its views; then onShow runs on every show. Listeners registered with addCallback live as long
 * as the page and are destroyed when it leaves the stack.
 */
public abstract class NdFrameInnerContent extends FrameLayout {

	/** Told when the page is covered (0) or leaves the stack (1). */
	public interface OnInvisibleListener {
		void onInvisible(int what);
	}

	// Title-bar fields, read by NdPlatformPanelHelper when the page is shown.
	protected boolean titleBarVisible;
	protected boolean backButtonVisible;
	protected String title;
	protected boolean rightButtonEnabled;
	protected String rightButtonText;
	protected View.OnClickListener rightButtonListener;
	protected boolean showBottomBar;
	protected boolean scrollable;

	NdPlatformPanelHelper panelHelper;
	/**
	 * Set before the hooks run, so a hook that reaches create again gets false instead of building
	 * twice.
	 */
	private boolean created;
	private boolean landscape;
	private final ArrayList<NdCallbackListener<?>> callbacks = new ArrayList<NdCallbackListener<?>>();
	private final HashMap<Integer, NdCallbackListener<?>> keyedCallbacks = new HashMap<Integer, NdCallbackListener<?>>();
	private final ArrayList<OnInvisibleListener> invisibleListeners = new ArrayList<OnInvisibleListener>();

	public NdFrameInnerContent(Context context) {
		super(context);
	}

	public NdFrameInnerContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract View createContentView(LayoutInflater inflater);

	protected abstract void initFrame();

	protected abstract void initViews(View content);

	/** fresh is true on the first show and when the page is shown going forward. */
	protected abstract void onShow(boolean fresh, int previousPanelId);

	protected void readPanelHelper(NdPlatformPanelHelper helper) {
	}

	/** Runs the creating hooks once; true when it did. */
	boolean create() {
		if (created) {
			return false;
		}
		created = true;
		// initFrame runs first so the title-bar fields are set before any view exists; initViews
		// receives the same view that was just added.
		initFrame();
		View content = createContentView(LayoutInflater.from(getContext()));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initViews(content);
		return true;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	/** The page to show after the orientation changed; pages rebuild their views in an override. */
	public NdFrameInnerContent recreate(int mode) {
		return this;
	}

	public void onExit(int mode) {
		// Iterating over a copy lets a listener register another listener during the call without
		// a ConcurrentModificationException.
		for (OnInvisibleListener listener : new ArrayList<OnInvisibleListener>(invisibleListeners)) {
			listener.onInvisible(mode);
		}
		if (mode == 1) {
			// Only mode 1 destroys listeners; a covered page (0) keeps them for when it shows
			// again.
			for (NdCallbackListener<?> callback : callbacks) {
				callback.destroy();
			}
			for (NdCallbackListener<?> callback : keyedCallbacks.values()) {
				callback.destroy();
			}
			callbacks.clear();
			keyedCallbacks.clear();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Shows the page again as if it were new, e.g. after the account changed. */
	public void refresh(int code) {
		// code is passed as the previous panel id, and fresh is always true.
		onShow(true, code);
	}

	public void showLoading(boolean loading) {
		// Without a panelHelper the call does nothing.
		if (panelHelper != null) {
			panelHelper.showLoading(loading);
		}
	}

	/** Applies the title-bar fields again after a page changed them. */
	public void refreshTitleBar() {
		if (panelHelper != null) {
			panelHelper.applyTitleBar(this);
		}
	}

	public void addCallback(NdCallbackListener<?> listener) {
		callbacks.add(listener);
	}

	/** Keeps one listener per key; destroyOld destroys the one it replaces. */
	public void addCallback(int key, NdCallbackListener<?> listener, boolean destroyOld) {
		NdCallbackListener<?> old = keyedCallbacks.put(key, listener);
		// The identity check avoids destroying a listener registered again under its own key; e.g.
		// with A under key 5, adding B destroys A, while adding A again destroys nothing.
		if (destroyOld && old != null && old != listener) {
			old.destroy();
		}
	}

	public NdCallbackListener<?> getCallback(int key) {
		return keyedCallbacks.get(key);
	}

	public void removeCallback(int key) {
		// Removal does not destroy the listener, and onExit will no longer destroy it either.
		keyedCallbacks.remove(key);
	}

	public void addListener(OnInvisibleListener listener) {
		invisibleListeners.add(listener);
	}
}
