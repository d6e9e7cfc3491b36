/*
 * NetUtils threads report here: the response text on success, nothing on failure.
 */
package com.valtaren.net;

/** 联网结果回调 */
public interface GetResultCallback {
	public void onSuccess(String result);

	public void onFail();
}
