/*
 * Reads sizes through Environment and Runtime on every call, with nothing cached.
 */
package com.veltelix.util;

import android.os.Environment;

/** 设备存储与内存，单位为字节的十进制字符串 */
public class DeviceInfo {

	public static String getDiskTotalSpace() {
		return String.valueOf(Environment.getDataDirectory().getTotalSpace());
	}

	public static String getDiskFreeSpace() {
		return String.valueOf(Environment.getDataDirectory().getFreeSpace());
	}

	public static String getSDcardTotalSpace() {
		return String.valueOf(Environment.getExternalStorageDirectory().getTotalSpace());
	}

	public static String getSDcardFreeSpace() {
		return String.valueOf(Environment.getExternalStorageDirectory().getFreeSpace());
	}

	public static String getMemoryUsage() {
		Runtime runtime = Runtime.getRuntime();
		// Heap in use is allocated minus free; for example, 64 MiB allocated with 40 MiB free
		// gives 25165824.
		return String.valueOf(runtime.totalMemory() - runtime.freeMemory());
	}
}
