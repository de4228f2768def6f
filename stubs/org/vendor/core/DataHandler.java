package org.vendor.core;

import android.content.Context;

/**
 * Plain stand-in for an outside library that DataStringReceiver hands each broadcast's data
 * string to. The library is not to be had, so the data string is taken and dropped.
 */
public class DataHandler {

    public static void handleData(Context context, String dataString) {
    }
}
