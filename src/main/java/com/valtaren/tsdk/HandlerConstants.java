package com.valtaren.tsdk;

/** SDK内部消息处理常量
 *
 */
public class HandlerConstants {
	/**
	 * 登陆成功
	 */
	public static final int LOGIN_SUCCESS = 0x0000;
	/**
	 * 登陆失败
	 */
	public static final int LOGIN_FAIL = 0x0001;
}
