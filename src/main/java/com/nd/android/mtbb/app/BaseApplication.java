/*
 * Tracks live activities in a shared list that BaseActivity fills and empties, that
 * IMGPBaseActivity reads to find the first activity, and that exit walks to close every screen.
 */
package com.nd.android.mtbb.app;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Application that keeps the open activities, so that the whole program can be closed at once.
 */
public class BaseApplication extends Application {

	/** Open activities, in the order they were created. */
	List<Activity> activities = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 退出整个程序: finishes every open activity.
	 */
	public void exit() {
		// Iterating a copy keeps the loop clear of changes to the list; clear then empties it at
		// once, so later removeActivity calls from onDestroy find nothing to remove.
		for (Activity activity : new LinkedList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
