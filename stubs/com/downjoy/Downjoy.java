package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

/**
 * Stand-in for the Downjoy sign-in and payment platform, which is not available here. Sign-in
 * shows a small dialog where the user gives a name and signs in or cancels. Payment is a billing
 * stand-in: it answers unpaid unless a test's own call to answerNextPayment has set the answer.
 * The other calls only log what they are given.
 */
public class Downjoy {
	public static final String TAG = "Downjoy";
	/** Answer for answerNextPayment: the payment succeeds. Any other value is an error code. */
	public static final int PAID = 0;
	/** Error code of an unpaid payment. */
	public static final int UNPAID = 1;
	/** Error code of a cancelled sign-in. */
	public static final int LOGIN_CANCELLED = 100;

	private static Downjoy instance;
	private static int nextPayment = UNPAID;

	public static Downjoy getInstance(Context context, String merchantId, String appId,
			String serverSeqNum, String appKey) {
		if (instance == null) {
			instance = new Downjoy();
		}
		Log.i(TAG, "getInstance merchantId=" + merchantId + " appId=" + appId + " serverSeqNum="
				+ serverSeqNum + " appKey=" + appKey);
		return instance;
	}

	/** Sets the answer of the next payment only: PAID or an error code. For tests alone. */
	public static void answerNextPayment(int answer) {
		nextPayment = answer;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
		Log.i(TAG, "showDownjoyIconAfterLogined " + show);
	}

	public void setInitLocation(int location) {
		Log.i(TAG, "setInitLocation " + location);
	}

	public void openLoginDialog(Activity activity, final CallbackListener listener) {
		final EditText name = new EditText(activity);
		name.setId(android.R.id.edit);
		name.setHint("name");
		new AlertDialog.Builder(activity).setTitle("Downjoy").setView(name).setCancelable(false)
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String entry = name.getText().toString().trim();
						Bundle loginInfo = new Bundle();
						loginInfo.putString("dj_mid", entry);
						loginInfo.putString("dj_username", entry);
						loginInfo.putString("dj_nickname", entry);
						loginInfo.putString("dj_token", UUID.randomUUID().toString());
						listener.onLoginSuccess(loginInfo);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onLoginError(new DownjoyError(LOGIN_CANCELLED, "cancelled"));
					}
				}).show();
	}

	public void openPaymentDialog(Activity activity, float money, String productName,
			String orderId, CallbackListener listener) {
		Log.i(TAG, "openPaymentDialog " + money + " " + productName + " " + orderId);
		int answer = nextPayment;
		nextPayment = UNPAID;
		if (answer == PAID) {
			listener.onPaymentSuccess(orderId);
		} else {
			listener.onPaymentError(new DownjoyError(answer, "unpaid"), orderId);
		}
	}

	public void logout(Context context, CallbackListener listener) {
		Log.i(TAG, "logout");
		listener.onLogoutSuccess();
	}

	public void resume(Context context) {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
		instance = null;
	}
}
