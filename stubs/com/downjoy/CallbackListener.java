package com.downjoy;

import android.os.Bundle;

/**
 * Stand-in for the Downjoy SDK's listener, which is not available here. Callers override the
 * callbacks they need; the others do nothing.
 */
public class CallbackListener {

	public void onLoginSuccess(Bundle loginInfo) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onError(Error error) {
	}

	public void onPaymentSuccess(String orderNo) {
	}

	public void onPaymentError(DownjoyError error, String orderNo) {
	}

	public void onLogoutSuccess() {
	}

	public void onLogoutError(DownjoyError error) {
	}
}
