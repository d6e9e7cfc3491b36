/*
 * Login results, each carrying an extra Object except cancel; per ValtarenTest, a confirmed logout
 * lets the sign-in dialog open again.
 */
package com.valtaren.callbackinterface;

import com.valtaren.tsdk.entity.LoginUserInfo;

/** 用户登陆、注销回调 */
public interface RkUserListener {
	public void onLoginSuccess(LoginUserInfo pLoginUserInfo, Object obj_data);

	public void onLoginFailed(String message, Object obj_data);

	public void onLoginCancel();

	public void onLogout(Object obj_data);
}
