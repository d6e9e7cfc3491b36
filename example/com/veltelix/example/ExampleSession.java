/*
 * Runs the game, its channel and the crash service under Robolectric against a local HTTP server,
 * and holds the static helpers that other test classes import. backend() starts the server once
 * and repoints the static NetConstants and CrashService addresses on every call, and startGame()
 * goes through it. The waiting helpers run the main looper until a condition holds, because
 * dialogs and network callbacks are delivered there. session() walks through sign-in, logout, a
 * second sign-in, a payment, a crash report and quit in that order, and prints the engine calls
 * made between steps.
 */
package com.veltelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.GameBackend;

import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.net.NetConstants;
import com.valtaren.tsdk.entity.RkPayInfos;
import com.valtaren.tsdk.platform.RkCommplatform;
import com.veltelix.lib.NativeCallback;
import com.veltelix.tombstone.CrashService;
import com.veltelix.util.DataArea;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the backend stand-in and the example game under Robolectric and goes through a
 * session as a user would. Run it with: mvn -q test -Dtest=ExampleSession
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {
	/**
	 * CrashServiceTest expects the three #NN frame lines of this text to become errInfo joined by
	 * |, and the signal and cause lines to go into traceback.
	 */
	public static final String CRASH = "native crash - signal 11 (SIGSEGV), fault addr 0x0\n"
			+ "cause: null pointer in Hero::update\n"
			+ "    #00 pc 0004a2f1  libgame.so (Hero::update(float)+33)\n"
			+ "    #01 pc 0003b1c8  libgame.so (World::tick()+120)\n"
			+ "    #02 pc 00021f04  libgame.so (Engine::frame()+68)\n";

	/**
	 * Static, so every test class in one JVM shares this server and its request log, and callers
	 * compare against counts taken before they act.
	 */
	private static GameBackend backend;
	/**
	 * Index into engine() of the first line that show has not printed yet; only show advances it.
	 */
	private int shown;

	/** The backend stand-in, started once, with the game's addresses pointed at it. */
	public static GameBackend backend() throws Exception {
		if (backend == null) {
			backend = GameBackend.start();
		}
		// These run on every call, not just the first, so an address a test pointed elsewhere is
		// restored by the next backend() or startGame().
		NetConstants.baseUrl = backend.url("/login/?");
		NetConstants.orderUrl = backend.url("/make/order");
		CrashService.host = backend.url("/lcz/errinfo.jsp");
		return backend;
	}

	/** An address on this machine where nothing listens. */
	public static String unreachable(String path) throws IOException {
		// Port 0 lets the system pick a free port; the socket closes when the try ends, so
		// connections to that port are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}
	}

	/** Starts the game as Android would. */
	public static ActivityController<GameActivity> startGame() throws Exception {
		Intent intent = new Intent().putExtra("bihost", backend().url("/bi"));
		// setup() creates, starts and resumes the activity, so initSDK and the channel's onResume
		// have both run when this returns.
		return Robolectric.buildActivity(GameActivity.class, intent).setup();
	}

	/** Runs the main thread until done, for at most ten seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle() runs the tasks queued on the main looper, where posts from network threads
			// land; a condition that is already true returns before any idle.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The messages logged under tag so far. */
	public static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
	}

	/** What the engine has been given so far, one line a call. */
	public static List<String> engine() {
		return logs(NativeCallback.TAG);
	}

	/** Presses a button of the dialog on top. */
	public static void press(int button) {
		// Always acts on the most recently created alert dialog; the idle then delivers whatever
		// the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives a name in the sign-in dialog and signs in; gives the engine's login callback. */
	public static String signIn(String name) throws InterruptedException {
		// The size is taken first, so the returned line is the first engine call after this
		// sign-in, not an older one.
		int calls = engine().size();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
		await(() -> engine().size() > calls);
		return engine().get(calls);
	}

	/** Buys 60 gems at the price through rkPay; gives what the pay callback got. */
	public static String pay(GameActivity game, float price) throws InterruptedException {
		RkPayInfos item = new RkPayInfos();
		item.set_proId("gem60");
		item.set_proName("60 gems");
		item.set_proDes("a bag of 60 gems");
		item.set_orderId("cp-" + System.currentTimeMillis());
		item.set_proPrice(price);
		item.set_userServer("s1");
		item.set_cpUserInfo("hero@s1");
		Map<String, String> role = new HashMap<String, String>();
		role.put("Role_Id", "77");
		role.put("Server_Name", "s1");
		item.setGameInfo(role);
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals; await stops at the first callback that sets it.
		final String[] result = new String[1];
		RkCommplatform.getInstance().rkPay(game, item, new RkPayCallback() {
			public void onSuccess(String orderNo) {
				result[0] = "paid " + orderNo;
			}

			public void onFail(String message) {
				result[0] = "failed: " + message;
			}

			public void onCancel() {
				result[0] = "cancelled";
			}
		});
		await(() -> result[0] != null);
		return result[0];
	}

	/** Starts the crash service as the engine would after a native crash, and runs it to its end. */
	public static void reportCrash(GameActivity game, String crash) throws InterruptedException {
		// The host lists the game's task as the one running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = game.getComponentName();
		shadowOf(game.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		// uuid and appid come from DataArea, which GameActivity.onCreate fills, so a game must be
		// started first or both extras are null.
		Intent intent = new Intent().putExtra("uuid", DataArea.getInstance().getValue("uuid"))
				.putExtra("appid", DataArea.getInstance().getValue("appid")).putExtra("resv", "1.0.3")
				.putExtra("classMD5", "5d41402abc4b2a76b9719d911017c592").putExtra("areaID", "7")
				.putExtra("crash", crash).putExtra("info", "");
		// create() and startCommand(0, 1) run onCreate and onStartCommand at once; await then
		// waits for stopSelf, which CrashServiceTest shows also comes when nothing is sent.
		ServiceController<CrashService> service = Robolectric.buildService(CrashService.class, intent).create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void session() throws Exception {
		GameActivity game = startGame().get();
		show("game started");
		// Init sends its first BI request asynchronously; waiting for it keeps that traffic ahead
		// of the sign-in.
		await(() -> backend.lastFields("/bi") != null);

		game.channel.onLogin(false);
		signIn("alice");
		show("signed in as alice; loginResult " + DataArea.getInstance().getValue("loginResult"));

		game.channel.onLogout();
		press(AlertDialog.BUTTON_POSITIVE);
		show("logged out");

		game.channel.onLogin(false);
		signIn("bob");
		show("signed in as bob; loginResult " + DataArea.getInstance().getValue("loginResult"));

		// No payment answer is queued here, so, as in RkPayTest, this prints a failure.
		show("pay result for 60 gems at 6 (the payment stand-in answers unpaid): " + pay(game, 6));

		reportCrash(game, CRASH);
		show("crash reported");

		game.channel.quit();
		press(AlertDialog.BUTTON_POSITIVE);
		show("quit confirmed; game finishing: " + game.isFinishing());

		System.out.println("\nThe backend received:");
		for (String request : backend.received()) {
			System.out.println("  " + URLDecoder.decode(request, "UTF-8"));
		}
	}

	/** Prints a step and what the engine got since the last step. */
	private void show(String step) {
		System.out.println("== " + step);
		List<String> calls = engine();
		for (; shown < calls.size(); shown++) {
			System.out.println("   engine <- " + calls.get(shown));
		}
	}
}
