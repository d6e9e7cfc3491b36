/*
 * Shared mutable endpoints and request values; gid is written during initialization and read when
 * requests are built.
 */
package com.valtaren.net;

/**
 * 关于联网的常量抽取
 *
 */
public class NetConstants {
	public static String baseUrl = "https://api.example/login/?";
	public static String orderUrl = "https://api.example/make/order";
	
	public static  int gid = 0; 
	public static final String plat = "19";
	
	public static String[] field = {"plat", "gid", "uid", "sid"};
}
