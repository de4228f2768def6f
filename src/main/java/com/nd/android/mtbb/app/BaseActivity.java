/*
 * Keeps BaseApplication's activity list in step with the activity lifecycle: each activity is
 * added in onCreate and removed in onDestroy before super runs, so the list tracks activities from
 * creation until destruction.
 */
package com.nd.android.mtbb.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Base of the app's activities: registers with the application, so that BaseApplication.exit()
 * reaches it, and gives a Handler on the UI thread.
 */
public class BaseActivity extends Activity {

	protected Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
