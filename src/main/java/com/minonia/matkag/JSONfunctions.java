package com.minonia.matkag;

import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JSONfunctions {

	// The JSON object read from url, or null when it can't be fetched or read
	public static JSONObject getJSONfromURL(String url) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String result = httpclient.execute(new HttpGet(url), new BasicResponseHandler());
			return new JSONObject(result.trim());
		} catch (Exception e) {
			Log.e("JSONfunctions", "Error reading " + url + ": " + e);
			return null;
		}
	}
}
