/*
 * Reports a native crash in the background. onStart takes the crash text and identifiers from the
 * starting intent's extras and reads the phone number and model, then starts run on a new thread.
 * run splits the crash text into a reason, a stack and a short three-line summary, and logs a
 * readable report with device and storage details. It then sends everything as one GET request to
 * host and stops the service whatever the outcome. The HttpClient is built once per service
 * instance by getHttpClient.
 */
package com.veltelix.tombstone;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.veltelix.util.DeviceInfo;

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

public class CrashService extends Service implements Runnable {
	/**
	 * Created lazily by getHttpClient and kept for the life of this service instance.
	 */
	private HttpClient httpClient;
	private final int SO_TIMEOUT = 10 * 1000;
	private final int CONNECTION_TIMEOUT = 15 * 1000;
	/** Report address; a setting, so that it can be pointed at another server. */
	public static String host = "http://203.0.113.10/lcz/errinfo.jsp";
	private String uuid = null;
	private String appid = null;
	private String resver = null;
	private String phone = null;
	private String model = null;
	private String classMD5 = null;
	private String areaID = null;
	private String crash = null;
	private String info = null;
	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// All report fields are copied from the intent extras here. The network work runs on a
		// separate thread, since Android does not allow network requests on the main thread.
		// A sticky restart after the process was killed brings no intent and so no report.
		if (intent == null) {
			stopSelf();
			return;
		}
		Bundle bundle = intent.getExtras();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// A missing line number is sent as an empty string rather than null.
		phone = (tm.getLine1Number() == null) ? "" : tm.getLine1Number(); 
		model = (Build.MODEL == null) ? "" : Build.MODEL;
		// Extras are read without checks. The keys "uuid", "appid", "resv", "classMD5", "areaID",
		// "crash" and "info" must match what the starting code puts in the intent.
		uuid = bundle.getString("uuid");
		appid = bundle.getString("appid");
		resver = bundle.getString("resv");
		classMD5 = bundle.getString("classMD5");
		areaID = bundle.getString("areaID");
		crash = bundle.getString("crash");
		info = bundle.getString("info");
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
	        String pkgname = this.getPackageName();
	        PackageManager pm = this.getPackageManager();
	        PackageInfo pinfo = pm.getPackageInfo(pkgname, 0);
	        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	        // Class name of the top Activity in the most recent running task. An empty task list
	        // throws, which skips the report.
	        String currentRunningActivityName = am.getRunningTasks(1).get(0).topActivity.getClassName();
			//split crash info
			String crashInfo = crash;
			// Parsing relies on fixed offsets. Drop 15 characters, take the rest of that line as
			// the reason, then drop 7 characters counted from the newline itself, and add the
			// following line to the reason. Text that is too short throws and no report is sent.
			crashInfo = crashInfo.substring(15, crashInfo.length());
			int pos = crashInfo.indexOf("\n");
			String reason = crashInfo.substring(0, pos);
			// Keeps the leading newline, so the 7 characters dropped next include it.
			crashInfo = crashInfo.substring(pos, crashInfo.length());
			crashInfo = crashInfo.substring(7, crashInfo.length());
			//append the next line to the reason
			pos = crashInfo.indexOf("\n");
			reason = reason + "\n" + crashInfo.substring(0, pos);
			// The remainder still starts with a newline; the loop below skips the empty first line
			// this creates.
			crashInfo = crashInfo.substring(pos, crashInfo.length());
			//get errinfo from the first three non-empty lines
			String stack = crashInfo;
			String tmp = crashInfo;
			StringBuffer errinfo = new StringBuffer();
			int i = 0;
			// Takes up to three non-empty, trimmed lines that end in a newline. A final line
			// without a trailing newline is not read.
			while (i < 3) {
				pos = tmp.indexOf("\n");
				if(pos < 0) break;
				String instr = tmp.substring(0, pos);
				tmp = tmp.substring(pos + 1, tmp.length());
				instr = instr.trim();
				if (!instr.equals("")) {
					// A "|" follows the first and second lines, not the third: "a", "b", "c" give
					// "a|b|c". With only two lines the result is "a|b|".
					if (++i < 3) {
						instr += "|";
					}		
					errinfo.append(instr);		
				}	
			}			
			//get device info
			String vers = Build.VERSION.RELEASE;
			String appver = pinfo.versionName;
			// Byte counts are turned into whole MB by integer division, so 3,221,225,472 bytes
			// gives 3072. A non-numeric value throws and stops the report.
			String totalStorageSpace = (Long.parseLong(DeviceInfo.getDiskTotalSpace()) / 1048576) + "";
			String freeStorageSpace =  (Long.parseLong(DeviceInfo.getDiskFreeSpace()) / 1048576) + "";
			String totalSdCardSpace =  (Long.parseLong(DeviceInfo.getSDcardTotalSpace()) / 1048576) + "";
			String freeSdCardSpace =  (Long.parseLong(DeviceInfo.getSDcardFreeSpace()) / 1048576) + "";
			String memSpace =  (Long.parseLong(DeviceInfo.getMemoryUsage()) / 1048576) + "";
			//client trace
			StringBuffer client = new StringBuffer();
			client.append("A NDK crash caught by VelteLix, pkg=").append(pkgname).append(" \n");
			client.append("----------------------------------------\n");
			client.append("reason: ").append(reason).append(" \n");
			client.append("----------------------------------------\n");
			client.append("stacktrace: \n").append(stack);
			client.append("----------------------------------------\n");
			client.append("deviceinfo: \n\tDevice: ").append(uuid);
			client.append("\n\tOS: ").append(vers);
			client.append("\n\tAppVersion: ").append(appver);
			client.append("\n\tPackageName: ").append(pkgname);
			client.append("\n\tActivity: ").append(currentRunningActivityName);
			client.append("\n\tTotal Disk Space: ").append(totalStorageSpace).append(" MB; ");
			client.append("Free Disk Space: ").append(freeStorageSpace).append(" MB");
			client.append("\n\tTotal SD Space: ").append(totalSdCardSpace).append(" MB; ");
			client.append("Free SD Space: ").append(freeSdCardSpace).append(" MB"); 
			client.append("\n\tMemory Usage: ").append(memSpace).append(" MB\n");
			// The readable report goes to the error log before sending, so it is kept locally even
			// if the request fails.
			Log.e("VelteLix", "****************************************");
			Log.e("VelteLix", client.toString());
			Log.e("VelteLix", "****************************************");
			//server send
			StringBuffer sb = new StringBuffer(host);
			sb.append("?appId=").append(URLEncoder.encode(appid, "utf-8"));
			sb.append("&uuid=").append(URLEncoder.encode(uuid, "utf-8"));
			sb.append("&model=").append(URLEncoder.encode(model, "utf-8"));
			sb.append("&resVersion=").append(URLEncoder.encode(resver, "utf-8"));
			sb.append("&codeMD5=").append(URLEncoder.encode(classMD5, "utf-8"));
			sb.append("&errInfo=").append(URLEncoder.encode(errinfo.toString(), "utf-8"));
			sb.append("&traceback=").append(URLEncoder.encode(client.toString(), "utf-8"));
			sb.append("&phone=").append(URLEncoder.encode(phone, "utf-8"));
			sb.append("&type=").append(URLEncoder.encode("C++", "utf-8"));
			sb.append("&areaID=").append(URLEncoder.encode(areaID, "utf-8"));
			HttpClient hClient = getHttpClient();
			HttpGet hGet = new HttpGet(sb.toString());
			HttpResponse response = hClient.execute(hGet);
			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				// A non-200 status is only logged, and the service still stops. No retry is made.
				if (code != 200) {
					Log.w("VelteLix", "request error, code:" + code + "|host:" + host);
				}
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// In finally, so the service stops after one attempt, whether it sent, failed or
			// threw.
			this.stopSelf();
		}
	}

	/**
	 * Synchronized lazy construction. It waits 1,000 ms for a pooled connection, 15,000 ms to
	 * connect and 10,000 ms per socket read.
	 */
	private synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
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
