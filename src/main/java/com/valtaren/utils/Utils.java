/*
 * Reads typed values from the application's manifest meta-data bundle. Each getter looks up its
 * own package's ApplicationInfo with GET_META_DATA, fetches one key, and logs the name and value.
 * The value starts at a fallback that is returned if the package lookup throws.
 */
package com.valtaren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
    public static final String TAG = Utils.class.getSimpleName();

    /**
     * 获取整数类型Meta-data
     * 
     * @return 若没读取到返回-1
     */
    public static int getIntMetaData(Context context, String metaName) {
        // A key absent from the bundle makes Bundle.getInt return 0. The -1 therefore remains only
        // when NameNotFoundException is thrown.
        int num = -1;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            
            // Bundle.getInt reads only int entries. A value stored under another type yields 0.
            num = info.metaData.getInt(metaName);
            MyLog.LogV(TAG, "meta-data", metaName + "=" + num, MyLog.getLineNumber());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 获取字串类型Meta-data
     * 
     * @param context
     * @return 若没读取到返回null
     */
    public static String getStrMetaData(Context context, String metaName) {
        // A missing key or a non-string entry makes Bundle.getString return null. In those cases
        // the result matches the exception path.
        String Value = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Value = info.metaData.getString(metaName);
            MyLog.LogV(TAG, "meta-data", metaName + "=" + Value, MyLog.getLineNumber());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Value;
    }

    /**
     * 获取Boolean类型Meta-data
     * 
     * @return 若没读取到返回false
     */
    public static boolean getBooleanMetaData(Context context, String metaName) {
        boolean bool = false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key gives false. The caller cannot tell an explicit false from an absent
            // entry.
            bool = info.metaData.getBoolean(metaName);
            MyLog.LogV(TAG, "meta-data", metaName + "=" + bool, MyLog.getLineNumber());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bool;
    }
}
