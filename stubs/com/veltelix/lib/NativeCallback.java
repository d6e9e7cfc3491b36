package com.veltelix.lib;

import android.util.Log;

/**
 * Stand-in for the game engine's native side, which is not here: it logs each code and message
 * that the engine would get.
 */
public class NativeCallback {
	public static final String TAG = "NativeCallback";

	public static void nativeInitSDKCallback(int code, String message) {
		Log.i(TAG, "nativeInitSDKCallback " + code + " " + message);
	}

	public static void nativeLoginCallback(int code, String message) {
		Log.i(TAG, "nativeLoginCallback " + code + " " + message);
	}
}
