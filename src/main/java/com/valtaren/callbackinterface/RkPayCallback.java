/*
 * ExampleSession.pay turns these into "paid <orderNo>", "failed: <message>" or "cancelled".
 */
package com.valtaren.callbackinterface;

/** 支付结果回调 */
public interface RkPayCallback {
	public void onSuccess(String orderNo);

	public void onFail(String message);

	public void onCancel();
}
