/*
 * A single int result; ValtarenTest sees the engine told code 0 after init.
 */
package com.valtaren.callbackinterface;

/** SDK初始化结果回调，0为成功 */
public interface RkInitCallback {
	public void onSuccess(int pResult);
}
