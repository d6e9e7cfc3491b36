/*
 * Drives the Valtaren channel through a started GameActivity, whose onCreate has already run
 * initSDK. Tests check what reaches the engine (NativeCallback log lines), the backend (recorded
 * requests and fields) and the Downjoy.TAG log. @Before counts the shared backend's requests
 * first, so init traffic can be found in what follows. Dialogs are answered through
 * ExampleSession's signIn and press, which run the main looper.
 */
package com.veltelix.lib;

import static com.veltelix.example.ExampleSession.await;
import static com.veltelix.example.ExampleSession.engine;
import static com.veltelix.example.ExampleSession.logs;
import static com.veltelix.example.ExampleSession.press;
import static com.veltelix.example.ExampleSession.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import backend.GameBackend;

import com.downjoy.Downjoy;
import com.valtaren.net.GetResultCallback;
import com.valtaren.net.NetConstants;
import com.valtaren.net.NetUtils;
import com.valtaren.tsdk.entity.LoginUserInfo;
import com.valtaren.tsdk.platform.RkCommplatform;
import com.valtaren.utils.AppConfig;
import com.veltelix.example.ExampleSession;
import com.veltelix.example.GameActivity;
import com.veltelix.util.DataArea;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ValtarenTest {
	private GameBackend backend;
	private int requestsBefore;
	private ActivityController<GameActivity> controller;
	private GameActivity game;

	@Before
	public void startGame() throws Exception {
		backend = ExampleSession.backend();
		requestsBefore = backend.received().size();
		controller = ExampleSession.startGame();
		game = controller.get();
	}

	/** Sends a BI event and gives its fields as the backend got them. */
	private Map<String, String> event(String action) throws InterruptedException {
		// Only the latest /bi request is checked for this action, since init's RegistDevice and
		// earlier events also go to /bi.
		game.channel.onEvent(action, null);
		await(() -> backend.lastFields("/bi") != null && action.equals(backend.lastFields("/bi").get("action")));
		return backend.lastFields("/bi");
	}

	@Test
	public void initSetsUpDownjoyFromTheManifestAndTellsTheEngine() throws Exception {
		// Exactly one engine line so far: the init callback and nothing else.
		assertEquals(List.of("nativeInitSDKCallback 0 初始化成功。"), engine());
		assertEquals("true", DataArea.getInstance().getValue("InitSDK"));
		assertEquals(1024, NetConstants.gid);
		assertEquals("downjoy", AppConfig.RK_CHANNEL);
		assertTrue(logs(Downjoy.TAG).contains("getInstance merchantId=3301 appId=5120 serverSeqNum=1 appKey=kQ7vX2mB"));
		// RegistDevice is sent asynchronously, so this waits for it and looks only past
		// requestsBefore.
		await(() -> backend.received().subList(requestsBefore, backend.received().size()).stream()
				.anyMatch(request -> request.startsWith("GET /bi?action=RegistDevice&")));
	}

	@Test
	public void verifiedLoginReachesTheEngineAndTheLoginInfo() throws Exception {
		game.channel.onLogin(false);
		assertEquals("nativeLoginCallback 0 登陆成功。", signIn("alice"));
		LoginUserInfo user = RkCommplatform.getInstance().rkGeLoginInfo();
		assertEquals("alice", user.getUid());
		// The user's token is sent as sid, alongside plat 19, gid 1024 and the uid.
		Map<String, String> check = backend.lastFields("/login/");
		assertEquals(List.of("19", "1024", "alice", user.getToken()),
				List.of(check.get("plat"), check.get("gid"), check.get("uid"), check.get("sid")));
		// Keys in loginResult are unquoted, so this string is not strict JSON.
		assertEquals("{uid:\"alice\",token:\"" + user.getToken() + "\",channel:\"downjoy\"}",
				DataArea.getInstance().getValue("loginResult"));
	}

	@Test
	public void refusedCancelledAndRepeatedLogins() throws Exception {
		game.channel.onLogin(false);
		game.channel.onLogin(false);
		// A second onLogin while the dialog is up opens no new dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// no name: the backend refuses a check without uid
		assertEquals("nativeLoginCallback 1 登陆失败:loginFail", signIn(""));
		game.channel.onLogin(false);
		// The negative button cancels, and code 3 is the last engine line.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("nativeLoginCallback 3 取消登陆。", engine().get(engine().size() - 1));
	}

	@Test
	public void loginChecksWithNoAnswerOrABadOneFail() throws Exception {
		// Nothing listens at that address, so the check fails with code 1.
		NetConstants.baseUrl = ExampleSession.unreachable("/login/?");
		game.channel.onLogin(false);
		assertEquals("nativeLoginCallback 1 登陆失败:loginFail", signIn("ann"));
		// an empty answer is not JSON
		NetConstants.baseUrl = backend.url("/bi?");
		game.channel.onLogin(false);
		assertEquals("nativeLoginCallback 1 登陆失败:loginFail", signIn("ann"));
	}

	@Test
	public void loginChecksMadeTogetherEachSendTheirOwnFields() throws Exception {
		GetResultCallback none = new GetResultCallback() {
			public void onSuccess(String result) {
			}

			public void onFail() {
			}
		};
		// Each NetUtils is a Thread taking plat, gid, uid and sid; run one after the other, the
		// two checks arrive in order as the last two /login/ requests.
		Thread ann = new NetUtils(none, "19", "1024", "ann", "t1");
		Thread ben = new NetUtils(none, "19", "1024", "ben", "t2");
		ann.start();
		ann.join();
		ben.start();
		ben.join();
		List<String> checks = backend.received().stream().filter(request -> request.startsWith("GET /login/")).toList();
		// Each pair ends with &, including the last.
		assertEquals(List.of("GET /login/?plat=19&gid=1024&uid=ann&sid=t1&", "GET /login/?plat=19&gid=1024&uid=ben&sid=t2&"),
				checks.subList(checks.size() - 2, checks.size()));
	}

	@Test
	public void logoutConfirmedLogsOutOfDownjoyAndTheListener() throws Exception {
		game.channel.onLogin(false);
		game.channel.onLogout();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(logs(Downjoy.TAG).contains("logout"));
		// the listener's onLogout lets the sign-in open again
		game.channel.onLogin(false);
		// Three dialogs: the first sign-in, the logout confirm and the second sign-in.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exitNotifiesTheGameOnlyWhenConfirmed() {
		// true comes back before any button is pressed.
		assertTrue(game.channel.quit());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.channel.quit();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void eventSendsTheDeviceFields() throws Exception {
		DataArea.getInstance().setValue("VersionRelease", "9");
		Map<String, String> fields = event("EnterGame");
		// VersionRelease 9 becomes android9, robolectric is Build.MODEL under Robolectric, and
		// 5120 is the appId the Downjoy.TAG log shows.
		assertEquals(List.of("8c2f0d6e-game-device", "02:00:00:00:00:00", "robolectric", "android9", "5120"),
				List.of(fields.get("uuid"), fields.get("mac"), fields.get("model"), fields.get("osversion"), fields.get("appID")));
	}

	@Test
	public void eventKeepsAGivenAndroidPrefix() throws Exception {
		DataArea.getInstance().setValue("VersionRelease", "Android 9");
		// The value is already prefixed, so it is sent unchanged rather than as androidAndroid 9.
		assertEquals("Android 9", event("Prefixed").get("osversion"));
	}

	@Test
	public void lifecycleReachesDownjoy() {
		// setup() already resumed the activity, so resume is logged; pause, stop and destroy each
		// reach the channel.
		controller.pause().stop().destroy();
		assertTrue(logs(Downjoy.TAG).containsAll(List.of("resume", "pause", "destroy")));
	}
}
