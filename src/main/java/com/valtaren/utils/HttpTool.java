/*
 * Sends one URL-encoded UTF-8 form per call with a fresh client and returns the body only for
 * status 200; any other status, or any exception, ends in null.
 */
package com.valtaren.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/** 表单提交 */
public class HttpTool {
	public static final String TAG = HttpTool.class.getSimpleName();

	/**
	 * POST表单
	 * 
	 * @return 返回的内容，失败返回null
	 */
	public static String post(String url, List<NameValuePair> params) {
		HttpClient httpClient = new DefaultHttpClient();
		// Allows 10 s to connect and 10 s of read silence before failing.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			Log.i(TAG, "codeStatus:" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			// Printed and swallowed, so callers only ever see null.
			e.printStackTrace();
		} finally {
			// Runs on every exit, closing this call's connections after a return or a failure.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
