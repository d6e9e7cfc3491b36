/*
 * Runs one HTTP GET on its own thread and hands the response body to a callback. The constructor
 * builds the query from positional values, start() runs run(), and sendToCode reports onSuccess
 * with the whole body on status 200, or onFail otherwise. Callbacks fire on the worker thread, so
 * callers must post UI work elsewhere.
 */
package com.valtaren.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/** 获取联网返回的结果
 *
 */
public class NetUtils extends Thread {
	private GetResultCallback callback;
	public static final String TAG = NetUtils.class.getSimpleName();
	private HttpClient httpClient;
	private HttpResponse httpResponse;
	private HttpEntity httpEntity;
	private InputStream inputStream;

	/**
	 * Copied from baseUrl at construction, so a later change to baseUrl does not affect this
	 * instance.
	 */
	private String url = NetConstants.baseUrl;
	
	public NetUtils(){}

	public NetUtils(GetResultCallback call,String ... field) {
		callback = call;
		
		// 依次拼接请求参数
		for (int i=0; i < field.length; i ++) {
				
			// Values pair by position with the names in NetConstants.field, so no more values than
			// names may be passed. Values p, g, u, t give base + "plat=p&gid=g&uid=u&sid=t&", with
			// a trailing ampersand.
			url += NetConstants.field[i] + "=" + field[i] +"&";
		}
		
		Log.i(TAG, "url="+ NetConstants.baseUrl);
	}

	@Override
	public void run() {
		sendToCode(callback);
	}
	
	public void sendToCode(GetResultCallback cb) {
		try {
			
			HttpGet httpGet = new HttpGet(url);
			httpClient = new DefaultHttpClient();

			// Connect and read waits are both capped at ten seconds, so a stalled server ends in
			// onFail through the exception path.
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000);// 设置http的超时时间
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);// 设置socket的超时时间
			HttpClientParams.setRedirecting(httpClient.getParams(), true);

			httpResponse = httpClient.execute(httpGet);

			Log.i(TAG, "codeStatus:" + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String json = "";
				String temp;
				// Lines are joined with no separator, so line breaks in the body are dropped.
				while ((temp = reader.readLine()) != null) {
					json += temp;
				}
				cb.onSuccess(json);
			} else {
				cb.onFail();
			}

		} catch (Exception e) {
			// An exception thrown inside cb.onSuccess also lands here, so a callback can see
			// onFail after onSuccess.
			e.printStackTrace();
			cb.onFail();
		} finally {
			// Releases the entity and shuts down the client whatever the outcome; every call
			// builds its own DefaultHttpClient.
			try {
				if (httpResponse != null)
					httpResponse.getEntity().consumeContent();
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
