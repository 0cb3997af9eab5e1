/*
 * Sends a form-encoded POST for the version check and returns the response text, with "000"
 * standing for every kind of failure.
 */
package com.misanix.teacher.version_update;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 版本检测请求
 */
public class Httputils {

	/**
	 * Form POST on the caller's thread: the body of a 200 answer, else "000".
	 */
	public static String http_post(String url, ArrayList<NameValuePair> params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// Each NameValuePair becomes a URL-encoded form field in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Blocks until the server answers; on Android a call on the main thread throws, which
			// lands in the catch and gives "000".
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for a non-200 status and for any exception, so a 404 and a timeout both give
		// "000".
		return "000";
	}
}
