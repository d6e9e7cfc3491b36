/*
 * Holds one process-wide user: getLoginInfo gives null until setLoginInfo runs, and each set
 * replaces the last.
 */
package com.valtaren.factory;

import com.valtaren.tsdk.entity.LoginUserInfo;

/** 保存验证通过的登陆用户，供支付和获取登陆信息使用 */
public class ExtraData {
	private static ExtraData instance = new ExtraData();
	private LoginUserInfo loginInfo;

	public static ExtraData getinstance() {
		return instance;
	}

	public void setLoginInfo(LoginUserInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public LoginUserInfo getLoginInfo() {
		return loginInfo;
	}
}
