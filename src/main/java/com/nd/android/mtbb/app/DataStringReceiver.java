/*
 * Passes the data URI string of each received broadcast, along with the receiving context,
 * straight to DataHandler.handleData.
 */
package com.nd.android.mtbb.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.vendor.core.DataHandler;

public class DataStringReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DataHandler.handleData(context, intent.getDataString());
    }

}
