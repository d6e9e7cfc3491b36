/*
 * getLineNumber takes frame 1 of a new stack trace, the method that called it, to supply LogV's
 * line suffix.
 */
package com.valtaren.utils;

import android.util.Log;

/** 带行号的日志 */
public class MyLog {

	public static void LogV(String tag, String name, String value, int line) {
		Log.v(tag, name + ": " + value + " (line " + line + ")");
	}

	/** 调用者所在的行号 */
	public static int getLineNumber() {
		return new Throwable().getStackTrace()[1].getLineNumber();
	}
}
