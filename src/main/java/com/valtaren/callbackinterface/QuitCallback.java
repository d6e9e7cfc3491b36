/*
 * Two exit callbacks, onExit and onThirdExiterProvide, neither taking an argument.
 */
package com.valtaren.callbackinterface;

/** 退出回调 */
public interface QuitCallback {
	public void onExit();

	public void onThirdExiterProvide();
}
