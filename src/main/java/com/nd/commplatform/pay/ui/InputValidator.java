/*
 * Static helpers for the pay screens. They cover input checks that show error messages, format
 * checks for usernames, passwords, emails and card numbers, and file size formatting and limits.
 * They also cover device and network queries, small file read and write routines, bitmap rounding,
 * and text built from an NdUserInfo. The date getters prefer the date prefix of the AccountManager
 * cookie over the device clock, and describeUserInfo works out age from that year.
 * getScreenDensityLevel caches its answer in UrlConstants.densityLevel, so the first call decides
 * the result for all later ones.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdUserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InputValidator {

	/**
	 * Shows the empty-input error for null or zero length; otherwise checkNotBlank decides and
	 * shows its own error.
	 */
	public static boolean checkNotEmpty(Context context, String input) {
		if(input == null || input.length() == 0){
			ErrorHelper.showError(context, ResourceIds.ResString.emptyInputError);
			return false;
		}
		return checkNotBlank(context, input);
	}

	/**
	 * Returns true for null or empty input without showing an error. Input made only of spaces,
	 * newlines and carriage returns shows the blank error and returns false; a tab counts as
	 * content.
	 */
	public static boolean checkNotBlank(Context context, String input) {
		boolean nonSpaceFound = true;
		boolean notBlank = false;
		int length = (input == null ? 0 : input.length());
		if (length == 0) {
			return nonSpaceFound;
		}
		for (int i = 0; i < length; i++) {
			char ch = input.charAt(i);
			if (ch != 0x20 && ch != '\n' && ch != '\r') {
				notBlank = true;
				break;
			}
		}
		if (!notBlank) {
			ErrorHelper.showError(context, ResourceIds.ResString.blankInputError);
			nonSpaceFound = false;
		}
		return nonSpaceFound;
	}
	
	/**
	 * For example, "abc1234" passes (7 characters, letters and digits only), while "abc 1234"
	 * fails on the space and "abc_123" fails on the symbol.
	 */
	public static boolean isValidUsername(String input) {
		return input != null
				&& !input.trim().equals("".trim())
				&& input.length() >= 7
				&& input.length() <= 12
				&& !containsChinese(input)
				&& !containsSpace(input)
				&& !containsSymbol(input);
	}
	
	public static boolean isValidPassword(String input) {
		if (input == null || input.trim().equals("".trim())
				|| input.length() < 4 || input.length() > 70) {
			return false;
		}
		// Length has already been checked to lie between 4 and 70 inclusive.
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			if (Character.isDigit(ch)) {
				if (Pattern.matches("[\u4e00-\u9fa5]", String.valueOf(ch))) {
					return false;
				}
			} else {
				// Every non-digit character must be a lowercase ASCII letter, so "Pass1" fails on
				// 'P' and "pa_ss" fails on '_'.
				if (ch < 'a' || ch > 'z') {
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean isValidEmail(String input) {
		if (input == null || input.trim().equals("".trim())
				|| input.length() < 4 || input.length() > 70) {
			return false;
		}
		
		// 只能有一个@，且不能在首尾
		int at = input.indexOf('@');
		// The first and last '@' must be the same one, so there is exactly one; "a@b@c" fails.
		if (at == -1 || input.charAt(0) == '@'
				|| input.charAt(input.length() - 1) == '@'
				|| at != input.lastIndexOf('@')) {
			return false;
		}
		// 不能包含大写字母
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			if (ch >= 'A' && ch <= 'Z') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 检查用户名中是否包含了空格
	 */
	public static boolean containsSpace(String name) {
		// Only the ASCII space counts; a null name yields false.
		return (name != null && name.indexOf(" ") != -1);
	}

	/**
	 * 检查用户名里是否包含了非字母数字
	 */
	public static boolean containsSymbol(String name) {
		// Character.isLetter accepts letters of any script, so Chinese characters do not count as
		// symbols here. The name must not be null.
		boolean valid = false;
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (!Character.isDigit(ch) && !Character.isLetter(ch)) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	/**
	 * 检查是否包含中文
	 */
	public static boolean containsChinese(String name) {
		if (name == null || name.trim().equals("".trim())) {
			return false;
		} else {
			for (int i = 0; i < name.length(); i++) {
				// Tests each character against the CJK range U+4E00 to U+9FA5, one character at a
				// time.
				if (Pattern.matches("[\u4e00-\u9fa5]", name.substring(i, i + 1))) {
					return true;
				}
			}
			return false;
		}
	}

	/** 生成 HashMap<Integer, NdThirdAccountTypeInfo> */
	public static HashMap<Integer, NdThirdAccountTypeInfo> indexByAccountType(
			List<NdThirdAccountTypeInfo> accountTypeList) {
		HashMap<Integer, NdThirdAccountTypeInfo> result = new  HashMap<Integer, NdThirdAccountTypeInfo>();
		// A later entry with the same account type replaces an earlier one in the map.
		for (NdThirdAccountTypeInfo ai : accountTypeList) {
			result.put(ai.getAccountType(), ai);
		}
		return result;
	}

	/** 最大20M */
	public static boolean isInvalidFileSize(long sizeInBytes) {
		// 20971520 bytes is 20 * 1024 * 1024; negative sizes also count as invalid.
		return (sizeInBytes < 0 || sizeInBytes >= 20971520);
	}

	public static String formatFileSize(long sizeInBytes) {
		DecimalFormat format = new DecimalFormat("0.00");
		
		// Branch limits are multiples of 512*1000, while the divisors are powers of 1024. So
		// 300000 bytes prints "292.97KB", and 600000 bytes falls into the MB branch and prints
		// "0.57MB".
		if(sizeInBytes<512){
			return sizeInBytes +"B";
		}else if(sizeInBytes<512*1000){
			return format.format((float)sizeInBytes/1024)+"KB";
		}else if(sizeInBytes<512*1000*1024){
			return format.format((float)sizeInBytes/(1024*1024))+"MB";
		}else{
			return format.format((float)sizeInBytes/(1024*1024*1024))+"GB";
		}
		
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The WiFi network must be both available and connected.
		return network.isAvailable() && network.isConnected();
	}

	public static String getSimSubscriberId(Context context) {
		TelephonyManager mTelephonyMgr;  
		mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		return mTelephonyMgr.getSubscriberId();
	}
	
	public static String getDeviceId2(Context context) {
		TelephonyManager mTelephonyMgr;  
		mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		return mTelephonyMgr.getDeviceId();
	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}
	
	public static int getScreenWidth(Context context) {
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}
	
	public static int getSdkVersion() {
		// Reads the string form of the API level and parses it into an int.
		String sdkVersionStr = android.os.Build.VERSION.SDK;
		return Integer.parseInt(sdkVersionStr);
	}


	/**
	 * 获取屏幕密度，高分屏用2，低分屏用1<BR>
	 * 高分屏：屏幕分辨率>480p<BR>
	 * 低分屏：屏幕分辨率<=480p<BR>
	 * 
	 * @return 屏幕密度
	 */
	public static int getScreenDensityLevel(Context context) {
		// A value of -1 means not yet computed; once set, later calls return it without reading
		// the display.
		if (UrlConstants.densityLevel != -1) {
			return UrlConstants.densityLevel;
		}
		
		// 确认分辨率
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Uses the longer side, so orientation does not matter: 800x480 gives 800 and level 2,
		// unless low screen mode forces level 1.
		int pixel = w < h ? h : w;
		
		if ((AccountManager.getInstance().getScreenMode() == UrlConstants.lowScreenMode) || 
				(pixel <= 480)) {
			// 低分屏
			UrlConstants.densityLevel = 1;
		} else {
			// 高分屏
			UrlConstants.densityLevel = 2;
		}
		return UrlConstants.densityLevel;
	}

	/** 获取手机型号 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** 获取操作系统版本 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Splits each line on commas with no quote handling; an IOException ends the read and returns
	 * the lines gathered so far.
	 */
	public static List<String[]> readCsvLines(String filePath) {
		List<String[]> result = new  ArrayList<String[]>();
		try {
			FileInputStream fis = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = br.readLine()) != null) {
				result.add(line.split(","));
			}
		} catch (IOException ex) {
			
		}
		return result;
	}

	public static String readFile(String configFilePath) {
		FileInputStream fis = null;
		try {
			File file = new File(configFilePath);
			fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			byte[] ret = new byte[0];
			int readLen = 0;
			// Grows the result by copying it into a new array for each chunk of up to 1024 bytes.
			while ((readLen = fis.read(buffer)) != -1) {
				byte[] temp = new byte[ret.length + readLen];
				System.arraycopy(ret, 0, temp, 0, ret.length);
				System.arraycopy(buffer, 0, temp, ret.length, readLen);
				ret = temp;
			}
			fis.close();
			return new String(ret, "utf-8");
		} catch (FileNotFoundException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		// Returns null for a missing file and for a read error alike.
		return null;
	}

	public static void writeJson(String filePath, JSONObject root) {
		FileOutputStream fos;
		try {
			File f = new File(filePath);
			// Deletes and recreates the file so the new JSON replaces the old contents; errors are
			// printed, not thrown.
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			fos = new FileOutputStream(f);
			byte[] data = root.toString().getBytes("utf-8");
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {

		if (bitmap == null) {
			return null;
		}
		
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xffffffff;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// Corner radius in pixels, not scaled for screen density.
		final float roundPx = 6;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draws the opaque rounded shape first; SRC_IN then keeps the source bitmap only inside
		// that shape, which leaves the corners transparent.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	private static int [] randomNameResIds = new int[] {
		ResourceIds.ResString.defaultName1, ResourceIds.ResString.defaultName2, ResourceIds.ResString.defaultName3,
		ResourceIds.ResString.defaultName4, ResourceIds.ResString.defaultName5, ResourceIds.ResString.defaultName6
	};
	
	public static String getRandomDefaultName(Context context) {
		Random rand = new Random();
		// Picks one of the six name resources at random, with equal chance.
		int u = rand.nextInt(randomNameResIds.length);
		return context.getResources().getString(randomNameResIds[u]);
	}
	
	public static int getCurrentYear() {
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		String cookie = AccountManager.getInstance().getCookie();
		// When the cookie has at least four characters, those four are parsed as the year and
		// override the device clock.
		if (cookie != null && cookie.length() >= 4) {
			nowYear = Integer.parseInt(cookie.substring(0, 4));
		}
		return nowYear;
	}
	
	public static int getCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		int nowMonth = cal.get(Calendar.MONTH);
		String cookie = AccountManager.getInstance().getCookie();
		if (cookie != null && cookie.length() >= 7) {
			// Characters 5 and 6 of the cookie are the month, minus 1 to match Calendar's
			// zero-based months; "03" gives 2.
			nowMonth = Integer.parseInt(cookie.substring(5, 7)) - 1;
		}
		return nowMonth;
	}
	
	public static int getCurrentDay() {
		Calendar cal = Calendar.getInstance();
		int nowDay = cal.get(Calendar.DATE);
		String cookie = AccountManager.getInstance().getCookie();
		if (cookie != null && cookie.length() >= 10) {
			// Characters 8 and 9 of the cookie are the day of the month.
			nowDay = Integer.parseInt(cookie.substring(8, 10));
		}
		return nowDay;
	}
	
	public static String formatBirthday(NdUserInfo userInfo) {
		if (userInfo == null) {
			return null;
		}
		// Returns null when any part is empty or "0"; the three getters must not return null.
		if (userInfo.getBornYear().length() == 0 || userInfo.getBornMonth().length() == 0
				|| userInfo.getBornDay().length() == 0
				|| userInfo.getBornYear().equalsIgnoreCase("0")
				|| userInfo.getBornMonth().equalsIgnoreCase("0")
				|| userInfo.getBornDay().equalsIgnoreCase("0")) {
			return null;
		}
		
		
		// Month "3" and day "7" are padded to "03" and "07", then joined with the year by dashes.
		String buf = userInfo.getBornYear() + "-" 
				+ (userInfo.getBornMonth().length() < 2 ? "0" : "") + userInfo.getBornMonth() + "-"
				+ (userInfo.getBornDay().length() < 2 ? "0" : "") + userInfo.getBornDay();
		
		return buf;
	}
	
	public static String describeLocation(Context context, NdUserInfo userInfo) {
		
		StringBuilder result = new StringBuilder();

		String ps = CityTable.getInstance(context).getNameByCode(userInfo.getProvince());
		// The province name comes from its code alone; the city lookup needs both the province and
		// city codes.
		String cs = CityTable.getInstance(context).findName(userInfo.getProvince(), userInfo.getCity());
		if (ps != null && !ps.equals("")) {
			if (result.length() > 0) {
				result.append(",");
			}
			// When both lookups give the same name, it is shown once; otherwise the province and
			// city names are joined with no separator.
			if (ps.equals(cs)) {
				// 为省直辖市，选择后省市的显示字符串应该是一样的
				// 直接显示
				result.append(ps);
			} else {
				result.append(ps);
				result.append(cs);
			}
		} else if (cs != null && !cs.equals("")) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(cs);
		} else {
			result.append("");
		}
		
		return result.toString();
		
	}
	
	public static String describeUserInfo(Context context, NdUserInfo userInfo) {
	
		StringBuilder result = new StringBuilder();
		NdSex sex = userInfo.getSex();
		
		if(sex == NdSex.Male){
			result.append(context.getResources().getString(ResourceIds.ResString.sexMale));
		}else if(sex==NdSex.Female){
			result.append(context.getResources().getString(ResourceIds.ResString.sexFemale));
		}else{
			result.append("");
		}
		
		
		String ps = CityTable.getInstance(context).getNameByCode(userInfo.getProvince());
		String cs = CityTable.getInstance(context).findName(userInfo.getProvince(), userInfo.getCity());
		if (ps != null && !ps.equals("")) {
			if (result.length() > 0) {
				result.append(",");
			}
			if (ps.equals(cs)) {
				// 为省直辖市，选择后省市的显示字符串应该是一样的
				// 直接显示
				result.append(ps);
			} else {
				result.append(ps);
				result.append(cs);
			}
		} else if (cs != null && !cs.equals("")) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(cs);
		} else {
			result.append("");
		}
		
		int age = 0;
		if(userInfo.getBornYear().trim().length()>0)
		{
			int currentYear = getCurrentYear();
			// Age is the cookie or clock year minus the birth year. A birth year of 0 makes age
			// equal the current year, which is then treated as unknown. A negative age also
			// becomes 0, and an age of 0 adds nothing to the text.
			age = currentYear - Integer.parseInt(userInfo.getBornYear().trim());
			if(age==currentYear){
				age = 0;
			}
		}
		if (age < 0) {
			age = 0;
		}
		if (age == 0) {
			result.append("");
		} else {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(age);
			result.append(context.getResources().getString(ResourceIds.ResString.ageUnit));
			result.append(" ");
		}
		return result.toString();
	}

	public static boolean hasSendSmsPermission(Context context) {
		PackageManager pm = context.getPackageManager();  
		// Checks whether SEND_SMS is granted to this package.
		int isAllowed = pm.checkPermission("android.permission.SEND_SMS", context.getPackageName());
		return isAllowed == PackageManager.PERMISSION_GRANTED;
	}

	// The screens call the methods above under these names too.

	public static String formatSize(long sizeInBytes) {
		return formatFileSize(sizeInBytes);
	}

	public static boolean isWifi(Context context) {
		return isWifiConnected(context);
	}

	public static boolean isLargeFile(long sizeInBytes) {
		return isInvalidFileSize(sizeInBytes);
	}

	public static int getDensity(Context context) {
		return getScreenDensityLevel(context);
	}

	/** The days of the current month that have begun: today's day of the month. */
	public static int getDaysInCurrentMonth() {
		return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
	}

	/** An identity card number: 15 digits, or 17 digits and a digit or X. */
	public static boolean isValidCard(String input) {
		// The input is trimmed first; the final check character may be an X in either case.
		return input != null && Pattern.matches("\\d{15}|\\d{17}[\\dXx]", input.trim());
	}

	/** A pay password keeps the rule of the login password. */
	public static boolean isValidInput(String input) {
		// Uses the same rule as isValidPassword.
		return isValidPassword(input);
	}
}
