/*
 * Gathers the device, app and network facts that requests carry, plus helpers the protocol needs:
 * the body key, zlib inflation of bodies and the server's public key. The public key lives in one
 * static field that takes NetConfig.RSA_MODULUS on first read and is replaced by savePublicKey.
 * The other methods read Android services or Build fields on each call and keep nothing.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.zip.InflaterOutputStream;

/**
 * Device and protocol facts the requests send or use: ids, versions, network, keys.
 */
public class DeviceInfo {
	/**
	 * Null until initDeviceInfo or savePublicKey sets it.
	 */
	private static String publicKey;

	/**
	 * The field names of the login acts are kept as tokens in the code; the token itself is the
	 * name on the wire.
	 */
	public static String resolveName(String token) {
		return token;
	}

	/** Key of encrypted bodies (type 2 and 3): the app key's bytes. */
	public static byte[] getCipherKey() {
		// Converts the text in SessionState.cacheDir to bytes through StringCodec.decode on every
		// call.
		return StringCodec.decode(SessionState.cacheDir);
	}

	public static byte[] getEncryptionKey(Context context) {
		return getCipherKey();
	}

	/** Body of type 1 (and 3, after decryption): zlib-deflated. */
	public static byte[] decodeBody(byte[] body) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InflaterOutputStream inflater = new InflaterOutputStream(out);
			inflater.write(body);
			// Closing the inflater finishes inflation and flushes the rest into out, so close must
			// come before toByteArray.
			inflater.close();
			return out.toByteArray();
		} catch (java.io.IOException e) {
			// Data that is not valid zlib raises a ZipException, an IOException, which is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Sets the server's default key (NetConfig.RSA_MODULUS) until the server sends another. */
	public static void initDeviceInfo() {
		// Only a null key is replaced, so a key from savePublicKey survives later calls; saving
		// null brings the default back on the next getPublicKey.
		if (publicKey == null) {
			publicKey = NetConfig.RSA_MODULUS;
		}
	}

	public static String getPublicKey() {
		initDeviceInfo();
		return publicKey;
	}

	public static String getPublicKey(Context context) {
		return getPublicKey();
	}

	public static void savePublicKey(Context context, String key) {
		publicKey = key;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceSerial(Context context) {
		return Build.SERIAL;
	}

	public static String getImei(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// Null when the app may not read phone state.
			return null;
		}
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a ready SIM counts; an absent or locked SIM gives false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** ConnectivityManager's type of the active network, -1 without one. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public static String getSystemInfo() {
		// Model and release joined by a semicolon, as MODEL;RELEASE.
		return getPhoneType() + ";" + getOsVersion();
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPlatformVersion() {
		return NetConfig.platformVersion;
	}

	public static Bitmap decodeBitmap(byte[] data) {
		// BitmapFactory returns null when the bytes are not an image it can decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Asks the server by SMS for a verification code of the account: the text is the uin. */
	public static void sendSmsRequest(String phoneNumber, String uin, Context context) {
		SmsManager.getDefault().sendTextMessage(SessionState.smsServerPhoneNum, null, uin, null, null);
	}
}
