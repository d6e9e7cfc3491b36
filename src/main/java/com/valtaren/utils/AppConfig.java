/*
 * Mutable global configuration values; AppName has a default, the others start null.
 */
package com.valtaren.utils;

public class AppConfig {

    
    public static String AppName = "AppName";
    
    public static String APPID;
    
    public static String RK_CHANNEL;
    
    public static String MERCHANT_ID;
    public static String SERVER_SEQ_NUM;
    
    public static String APPKEY;
    
}
