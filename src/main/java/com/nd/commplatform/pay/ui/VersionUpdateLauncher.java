/*
 * Builds an intent for ND2VersionUpdateService and starts it. The intent carries the download URL,
 * app name, size, the current process id as notification id, and a target path on external
 * storage.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.nd.commplatform.versionupdate.ND2VersionUpdateService;

public class VersionUpdateLauncher {

	public static void startDownload(String url, String appName, String version, long appSize, Context activ) {	
		String spath = "".trim();
		if (appName == null || appName.trim().equals("".trim()))
			spath = "".trim();
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		if (sdPath == null || sdPath.equals(spath))
			 sdPath = "/sdcard/ndcommplatform/downapp/";
		String suf = "/ndcommplatform/downapp/";
		Intent intent = new Intent(activ, ND2VersionUpdateService.class);
		intent.putExtra("url", url);
		intent.putExtra("name", appName);
		intent.putExtra("size", appSize);
        intent.putExtra("notifyId", Process.myPid());
        // A blank name gives just the download directory. Otherwise the file is name_version.apk,
        // so Game and 1.2 give .../ndcommplatform/downapp/Game_1.2.apk.
        if(appName == null || appName.trim().equals(spath))
            intent.putExtra("sdCardPath", sdPath+suf);
        else
		    intent.putExtra("sdCardPath", sdPath+suf+appName+"_"+version+".apk");
		activ.startService(intent);
		
	}

}
