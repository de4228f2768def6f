/*
 * Converts text into a string of uppercase initial letters by looking up each character in two
 * tables that are loaded from a zipped raw resource on first use. getPinyin and getInitials walk
 * the input one character at a time and call getInitial, which runs initTables while either shared
 * static table is null. initTables fills pinyinTable and codeTable and falls back to empty arrays
 * when an entry can't be read. Characters missing from the code table pass through as they are.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PinyinConverter {
	private static final String tag = "GB2Alpha";
	private static char[][] codeTable;
	private static String[] pinyinTable;
	private static final int[] gbBoundaries = new int[] { 45217, 45253,
			45761, 46318, 46826, 47010, 47297, 47614, 48119, 48119, 49062,
			49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218,
			52698, 52698, 52698, 52980, 53689, 54481 };

	/**
	 * Returns one output character for each input character. The source must not be null, since
	 * its length is read first, and an empty string comes back as is.
	 */
	public static String getPinyin(Context context, String source) {
		int length = source.length();
		if (length == 0)
			return source;
		if (length == 1)
			return getInitial(context, source.charAt(0));

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length; i++) {
			result.append(getInitial(context, source.charAt(i)));
		}

		return result.toString();
	}

	/**
	 * Passes each one-character substring through getPinyin and uppercases it, so characters with
	 * no table match are uppercased as well. Null or empty input yields an empty string.
	 */
	public static String getInitials(Context context, String source) {
		if (source == null || "".equals(source)) {
			return "";
		}

		StringBuffer result = new StringBuffer();
		int len = source.length();
		for (int i = 0; i < len; i++) {
			String s = source.substring(i, i + 1);
			String pinyin = getPinyin(context, s);
			result.append(pinyin.toUpperCase());
		}
		return result.toString();
	}

	private static String getInitial(Context context, char c) {
		if (pinyinTable == null || codeTable == null) {
			initTables(context);
		}
		// binary search over the code table, which is sorted by character
		int high = codeTable.length - 1;
		int low = 0;
		int mid = 0;
		// Worked example: with characters A, B, C at indexes 0 to 2 and c equal to C, mid is 1. B
		// is below C, so low becomes 2, then mid is 2 and matches. On an empty table the loop
		// never runs and mid stays 0, which the length check below guards.
		while (low <= high) {
			mid = (low + high) / 2;
			if (codeTable[mid][1] > c) {
				high = mid - 1;
				continue;
			}
			if (codeTable[mid][1] >= c) {
				break;
			}
			low = mid + 1;
		}
		// mid holds the last probed index; on a miss it falls through and the character itself is
		// returned.
		if (mid < codeTable.length && codeTable[mid][1] == c) {
			// Column 0 of the matched row indexes pinyinTable, and only the first letter of that
			// entry is returned.
			return pinyinTable[codeTable[mid][0]].substring(0, 1).toUpperCase();
		}
		return "" + c;
	}

	private static void initTables(Context context) {
		pinyinTable = loadPinyinTable(context);
		// A failed load leaves empty arrays rather than null, so later calls skip reloading and
		// every lookup misses.
		if (pinyinTable == null) {
			pinyinTable = new String[0];
		}
		codeTable = loadCodeTable(context);
		if (codeTable == null) {
			codeTable = new char[0][0];
		}
	}

	/**
	 * Reads one entry of the zipped raw resource as text, or returns null
	 * if the archive has no entry of that name.
	 */
	private static String readEntry(Context context, String entryName, String charsetName) throws IOException {
		InputStream input = context.getResources().openRawResource(ResourceIds.raw.pinyin_data);
		ZipInputStream zipStream = new ZipInputStream(input);
		byte[] buffer;
		while (true) {
			ZipEntry entry = zipStream.getNextEntry();
			if (entry == null) {
				buffer = null;
				break;
			}
			// Entries are scanned in archive order, and the first whose name matches is read from
			// the zip stream positioned at that entry.
			if (entry.getName().equals(entryName)) {
				buffer = readAllBytes(zipStream);
				break;
			}
		}
		zipStream.close();
		input.close();
		return buffer != null ? new String(buffer, charsetName) : null;
	}

	private static String[] loadPinyinTable(Context context) {
		String[] result = null;
		String text;
		try {
			text = readEntry(context, "py.txt", "US-ASCII");
		} catch (IOException e) {
			e.printStackTrace();
			text = null;
		}
		if (text != null) {
			// The position of a pinyin entry in this array is the index stored in the first column
			// of code.txt.
			pinyinTable = text.split(" ");
			result = pinyinTable;
		}
		return result;
	}

	private static byte[] readAllBytes(InputStream is) throws IOException {
		// Copies the stream in 20480-byte chunks until read returns a negative count at end of
		// stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(20480);
		byte[] buffer = new byte[20480];
		int read = 0;
		while (true) {
			read = is.read(buffer);
			if (read < 0)
				break;
			baos.write(buffer, 0, read);
		}
		buffer = baos.toByteArray();
		baos.close();
		return buffer;
	}

	// the file holds space-separated pairs: pinyin index, character
	private static char[][] loadCodeTable(Context context) {
		String text;
		try {
			text = readEntry(context, "code.txt", "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			text = null;
		}
		if (text == null) {
			return null;
		}
		// Tokens alternate between index and character, so the text 3 X 7 Y gives rows {3,'X'} and
		// {7,'Y'}. An odd trailing token is dropped by the division below. getInitial's binary
		// search relies on the file already being sorted by character.
		String[] lines = text.split(" ");
		char[][] table = new char[lines.length / 2][2];
		for (int i = 0; i < table.length; i++) {
			table[i][0] = (char) Integer.parseInt(lines[i * 2 + 0]);
			table[i][1] = lines[i * 2 + 1].charAt(0);
		}
		codeTable = table;
		return codeTable;
	}
}
