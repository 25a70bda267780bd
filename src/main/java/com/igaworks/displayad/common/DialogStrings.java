package com.igaworks.displayad.common;

import android.content.Context;

/**
 * Words of the ending ad's buttons and exit dialog, in the device's language (Korean or English).
 */
public class DialogStrings {
	private final Context context;
	public String message;
	public String positiveLabel;
	public String negativeLabel;

	private DialogStrings(Context context) {
		this.context = context;
	}

	/**
	 * Every call builds a new instance from the current language.
	 */
	public static DialogStrings getInstance(Context context) {
		DialogStrings strings = new DialogStrings(context);
		strings.load();
		return strings;
	}

	/** Reads the language again, since it may change while the app runs. */
	public void load() {
		// Only the language "ko" gets the Korean words; every other language gets English.
		boolean ko = "ko".equals(context.getResources().getConfiguration().locale.getLanguage());
		message = ko ? "종료하시겠습니까?" : "Do you want to exit?";
		positiveLabel = ko ? "종료" : "Exit";
		negativeLabel = ko ? "취소" : "Cancel";
	}
}
