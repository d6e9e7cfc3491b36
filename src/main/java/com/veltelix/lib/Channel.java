/*
 * Each channel subclass gets the game's Activity at construction. The game then calls initSDK
 * first, drives login, logout, pay and events, and forwards each Activity lifecycle call one to
 * one, as GameActivity does.
 */
package com.veltelix.lib;

import android.app.Activity;
import android.content.Intent;

import com.veltelix.util.Role;
import com.veltelix.util.Server;

/**
 * 渠道接入基类：游戏以自己的Activity创建具体渠道并调用它
 */
public abstract class Channel {

	protected Activity _gameActivity;

	public Channel(Activity activity) {
		_gameActivity = activity;
	}

	public abstract void initSDK();

	public abstract void onRegister(String orderId);

	public abstract void onLogin(boolean changeLogin);

	public abstract void onLogout();

	public abstract void onLoginInfo(Server server, Role role);

	public abstract void onPay(float needPay, Server server, Role role);

	public abstract void setFloatButton(boolean show);

	/**
	 * Valtaren returns true at once while its confirm dialog is still open, per ValtarenTest.
	 */
	public abstract boolean quit();

	public abstract void onEvent(String event, String parameter);

	public abstract void onResume();

	public abstract void onStop();

	public abstract void onPause();

	public abstract void onDestroy();

	public abstract void onRestart();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
