/*
 * Appends chat entries to a named SharedPreferences file, storing each under its sequence number
 * as a string key, with the latest number kept under "chatLength". createSP opens the file, writes
 * a count of 0 when none exists, and loads the count into the static chatID. addChatData then
 * increments that count before writing.
 */
package com.soldabex.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ChattingRecords {

	public Context contex;

	public static ChattingRecords chattingRecords;


	public static String chatLength = "chatLength";

	/**
	 * Static and shared across all files, so it holds the count of whichever file createSP opened
	 * last.
	 */
	public static int chatID = 0;

	public static SharedPreferences createSP(String filename, Context contex) {

		SharedPreferences sharedPreferences = contex.getSharedPreferences(
				filename, Context.MODE_PRIVATE);
		int ii = sharedPreferences.getInt(chatLength, -1);
		if (ii == -1) {
			SharedPreferences.Editor Editor = sharedPreferences.edit();
			chatID = 0;
			Editor.putInt(chatLength, 0);
			Editor.commit();

		} else {
			chatID = sharedPreferences.getInt(chatLength, -1);
		}
		return sharedPreferences;
	}

	public static void addChatData(String filename, Context contex,
			String dataValue) {

		SharedPreferences sharedPreferences = createSP(filename, contex);

		SharedPreferences.Editor Editor = sharedPreferences.edit();

		// With a stored count of 2, the value goes under key "3" and chatLength becomes 3; the
		// first entry in a new file lands under "1".
		chatID++;

		Editor.putInt(chatLength, chatID);
		Editor.putString(chatID + "", dataValue);
		Editor.commit();
		int iii = sharedPreferences.getInt(chatLength, -1);
		String str = sharedPreferences.getString(chatID + "", "null");

	}

}
