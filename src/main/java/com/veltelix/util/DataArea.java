/*
 * Both accessors lock the one instance, so threads see each other's writes; a missing key gives
 * null and a repeated key overwrites the old value.
 */
package com.veltelix.util;

import java.util.HashMap;
import java.util.Map;

/** 游戏与渠道共享的字符串数据 */
public class DataArea {
	private static DataArea instance = new DataArea();
	private final Map<String, String> values = new HashMap<String, String>();

	public static DataArea getInstance() {
		return instance;
	}

	public synchronized void setValue(String key, String value) {
		values.put(key, value);
	}

	public synchronized String getValue(String key) {
		return values.get(key);
	}
}
