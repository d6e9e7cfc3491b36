/*
 * Connects the game to the RkCommplatform SDK and reports analytics events over HTTP. initSDK
 * first fires a "RegistDevice" event, then runs SDK initialisation on the UI thread. Only after a
 * successful init does it record "InitSDK" in DataArea and install MUserListener, which handles
 * login results. Login, logout and exit are likewise posted to the UI thread, and Activity
 * lifecycle calls are forwarded to the SDK. Each event gets its own worker thread that sends a GET
 * request through one lazily built HttpClient shared by all those threads.
 */
package com.veltelix.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.veltelix.util.DataArea;
import com.veltelix.util.QuitHandle;
import com.veltelix.util.Role;
import com.veltelix.util.Server;
import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.tsdk.entity.LoginUserInfo;
import com.valtaren.tsdk.platform.RkCommplatform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * @desc Valtaren access
 */

public class Valtaren extends Channel {

	private final String TAG = "Valtaren Channel";
	private HttpClient httpClient;
	/**
	 * Socket read timeout of 10,000 ms; CONNECTION_TIMEOUT below allows 15,000 ms to open a
	 * connection.
	 */
	private final int SO_TIMEOUT = 10 * 1000;
	private final int CONNECTION_TIMEOUT = 15 * 1000;
	/**
	 * Static so that the static MUserListener can clear it; true while an rkLogin screen is
	 * assumed to be open.
	 */
	private static boolean isShowLoginView = false;

	public Valtaren(Activity activity) {
		super(activity);
		// A new instance resets the flag, so a flag left set by a previous instance cannot block
		// login.
		isShowLoginView = false;
	}

	@Override
	public void initSDK() {

		// onEvent sends the event on its own thread, so SDK init below does not wait for the
		// analytics request.
		onEvent("RegistDevice", null);

		_gameActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				RkCommplatform.getInstance().rkInit(_gameActivity, new RkInitCallback() {  

				    public void onSuccess(int pResult) {  
				    	// Only result 0 counts as success; 1 and any other value take the same
				    	// failure path, with InitSDK "false" and native code 1.
				    	switch (pResult) {   
				    		case 0:   
				    			// init callback finished, allow the user to call Pay , LoginOut action
				    			DataArea.getInstance().setValue("InitSDK", "true");
								NativeCallback.nativeInitSDKCallback(0, "初始化成功。");
								
								//set Valtaren global user listener after RKSDK init successfully
								RkCommplatform.getInstance().setUserListener(_gameActivity, new MUserListener(_gameActivity));
				    			break;

				    		case 1:   
				    			// init callback failed, donot allow the user to call Pay , LoginOut action
				    			DataArea.getInstance().setValue("InitSDK", "false");
								NativeCallback.nativeInitSDKCallback(1, "初始化失败。");
				    			break;
				    		default:  
				    			// init callback failed, donot allow the user to call Pay , LoginOut action
				    			DataArea.getInstance().setValue("InitSDK", "false");
								NativeCallback.nativeInitSDKCallback(1, "初始化失败。");
				    			break;   
				    	}   	
				    }   
				});  
			}
			
		});
	}

	@Override
	public void onRegister(String orderId) {
	}

	@Override
	public void onLogin(boolean changeLogin) {
		_gameActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Repeated onLogin calls while the flag is set are ignored rather than opening a
				// second login screen. Every MUserListener callback clears the flag: success,
				// failure, cancel and logout.
				if(!isShowLoginView){
					isShowLoginView = true;
					RkCommplatform.getInstance().rkLogin(_gameActivity, "login");
				}
			}
			
		});
	}

	@Override
	public void onLogout() {
		_gameActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				RkCommplatform.getInstance().rkLogout(_gameActivity, "logout");
			}
			
		});

	}

	@Override
	public void onLoginInfo(Server server, Role role) {
		
	}

	@Override
	public void onPay(final float needPay, Server server, Role role) {
	}
	
	/**
	 * Receives SDK login events and passes them on to native code with a status code: 0 on
	 * success, 1 on failure, 3 on cancel.
	 */
	private static class MUserListener implements RkUserListener{
		private Activity activity;
		
		public MUserListener(Activity act){
			activity = act;
		}

		@Override
		public void onLoginSuccess(LoginUserInfo pLoginUserInfo, Object obj_data) {
			isShowLoginView = false;
			String uid = pLoginUserInfo.getUid();
			String token = pLoginUserInfo.getToken();
			String channel = DataArea.getInstance().getValue("CHANNEL");
			// The login data goes into DataArea under "loginResult" and is not passed to the
			// callback. For example, uid 42, token abc and channel x give
			// {uid:"42",token:"abc",channel:"x"}.
			StringBuffer loginResult = new StringBuffer();
			loginResult.append("{uid:\"").append(uid).append("\",");
			loginResult.append("token:\"").append(token).append("\",");
			loginResult.append("channel:\"").append(channel).append("\"}");
			DataArea.getInstance().setValue("loginResult", loginResult.toString());
			NativeCallback.nativeLoginCallback(0, "登陆成功。");
			Toast.makeText(activity, "登陆成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoginFailed(String message, Object obj_data) {
			isShowLoginView = false;
			NativeCallback.nativeLoginCallback(1, "登陆失败:" + message);
			Toast.makeText(activity, "登陆失败:" + message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoginCancel() {
			isShowLoginView = false;
			NativeCallback.nativeLoginCallback(3, "取消登陆。");
		}

		@Override
		public void onLogout(Object obj_data) {
			isShowLoginView = false;
		}
		
	}

	@Override
	public void setFloatButton(boolean show) {
		// no such interface for valtaren
	}

	@Override
	public boolean quit() {
		_gameActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				RkCommplatform.getInstance().rkExit(_gameActivity,new QuitCallback() {
					
					@Override
					public void onExit() {
						if(_gameActivity instanceof QuitHandle){
							((QuitHandle) _gameActivity).notifyQuit();
						}
					}
					
					@Override
					public void onThirdExiterProvide() {
						if(_gameActivity instanceof QuitHandle){
							((QuitHandle) _gameActivity).notifyQuit();
						}
					}
				});
			}
		});
		
		return true;
	}

	@Override
	public void onEvent(final String event, String parameter) {
		// Each call starts a new thread. Any exception in building or sending the request is
		// printed and the event is dropped.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					biaction(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	@Override
	public void onResume() {
		// This and the following lifecycle methods only forward the call to the SDK with the game
		// Activity.
		RkCommplatform.getInstance().rkOnResume(_gameActivity);
	}

	@Override
	public void onStop() {
		RkCommplatform.getInstance().rkOnStop(_gameActivity);
	}

	@Override
	public void onPause() {
		RkCommplatform.getInstance().rkOnPause(_gameActivity);
	}

	@Override
	public void onDestroy() {
		RkCommplatform.getInstance().rkOnDestory(_gameActivity);
	}

	@Override
	public void onRestart() {
		RkCommplatform.getInstance().rkOnReStart(_gameActivity);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		RkCommplatform.getInstance().onActivityResult(_gameActivity, requestCode, resultCode, data);
	}

	/**
	 * Builds host?action=..&uuid=..&mac=..&model=..&osversion=..&appID=.. from DataArea values,
	 * each URL-encoded as UTF-8. A null value makes encode or startsWith throw, and onEvent's
	 * catch then drops the event.
	 */
	private void biaction(String action) throws UnsupportedEncodingException {
		Log.i(TAG, "bi action:" + action);
		String host = DataArea.getInstance().getValue("bihost");
		String appid = DataArea.getInstance().getValue("appid");
		String uuid = DataArea.getInstance().getValue("uuid");
		String mac = DataArea.getInstance().getValue("MACAddress");
		String model = DataArea.getInstance().getValue("PhoneModel");
		String osversion = DataArea.getInstance().getValue("VersionRelease");
		StringBuffer sb = new StringBuffer(host);
		sb.append("?action=").append(URLEncoder.encode(action, "utf-8"));
		sb.append("&uuid=").append(URLEncoder.encode(uuid, "utf-8"));
		sb.append("&mac=").append(URLEncoder.encode(mac, "utf-8"));
		sb.append("&model=").append(URLEncoder.encode(model, "utf-8"));
		// Ensures an "android" prefix. "9" becomes "android9", while "Android 9" is sent unchanged
		// apart from encoding.
		if (osversion.startsWith("android") || osversion.startsWith("Android")) {
			sb.append("&osversion=").append(URLEncoder.encode(osversion, "utf-8"));
		} else {
			sb.append("&osversion=").append("android").append(URLEncoder.encode(osversion, "utf-8"));
		}
		sb.append("&appID=").append(URLEncoder.encode(appid, "utf-8"));
		request(sb.toString());
	}

	/**
	 * Failures do not reach the caller. A non-200 status is only logged, and exceptions are
	 * printed.
	 */
	private void request(String url) {
		HttpClient hClient = getHttpClient();
		HttpGet hGet = new HttpGet(url);
		try {
			HttpResponse response = hClient.execute(hGet);
			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code != 200) {
					Log.w(TAG, "request error, code:" + code + "|host:" + url);
				}
				// Reading out the body hands the connection back to the pool so later requests can
				// reuse it.
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent onEvent threads build only one client. The thread-safe
	 * connection manager then lets them share it.
	 */
	private synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			// Waits at most 1,000 ms for a free pooled connection before the request fails.
			ConnManagerParams.setTimeout(params, 1000L);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);
		}
		return httpClient;
	}
}
