package org.zhy.fhz;

import android.content.Context;

/**
 * Plain stand-in for an outside hook that MenuActivity calls from attachBaseContext. The library
 * is not to be had and its (obfuscated) name tells nothing of its job, so it does nothing.
 */
public class Yyr {

    public static void Mwf(Context context) {
    }
}
