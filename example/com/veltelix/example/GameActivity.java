/*
 * Puts the values the channel reads into DataArea before constructing Valtaren and calling
 * initSDK, so they exist when init runs: the BI host from the intent, the app id and channel from
 * manifest meta-data, and fixed device fields. Each lifecycle call and activity result is then
 * forwarded to the channel, and a confirmed quit arrives through QuitHandle.
 */
package com.veltelix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.valtaren.utils.Utils;
import com.veltelix.lib.Valtaren;
import com.veltelix.util.DataArea;
import com.veltelix.util.QuitHandle;

/**
 * Plays the game's part: creates the channel, gives it what the engine would and hands it each
 * lifecycle callback. The BI address comes in the intent extra "bihost".
 */
public class GameActivity extends Activity implements QuitHandle {
	/**
	 * Public so tests can drive the channel directly; null until onCreate runs.
	 */
	public Valtaren channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataArea data = DataArea.getInstance();
		data.setValue("bihost", getIntent().getStringExtra("bihost"));
		data.setValue("appid", String.valueOf(Utils.getIntMetaData(this, "RK_APPID")));
		// ValtarenTest's BI event test expects these exact uuid and MAC values.
		data.setValue("uuid", "8c2f0d6e-game-device");
		data.setValue("MACAddress", "02:00:00:00:00:00");
		data.setValue("PhoneModel", Build.MODEL);
		data.setValue("VersionRelease", Build.VERSION.RELEASE);
		data.setValue("CHANNEL", Utils.getStrMetaData(this, "CHANNEL"));
		channel = new Valtaren(this);
		channel.initSDK();
	}

	@Override
	protected void onResume() {
		super.onResume();
		channel.onResume();
	}

	@Override
	protected void onPause() {
		// The channel is paused, stopped and destroyed before super and is resumed and restarted
		// after it.
		channel.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		channel.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		channel.onRestart();
	}

	@Override
	protected void onDestroy() {
		channel.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		channel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void notifyQuit() {
		finish();
	}
}
