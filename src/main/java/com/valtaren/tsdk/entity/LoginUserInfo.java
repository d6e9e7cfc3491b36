/*
 * Plain holder for a verified user's uid, token, name and adult flag, each null or false until
 * set; ValtarenTest shows the token being sent as sid.
 */
package com.valtaren.tsdk.entity;

/** 登陆验证通过的用户信息 */
public class LoginUserInfo {
	private String uid;
	private String token;
	private String user_name;
	private boolean adult;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public boolean isAdult() {
		return adult;
	}

	public void setAdult(boolean adult) {
		this.adult = adult;
	}
}
