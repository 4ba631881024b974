/*
 * Shows a table of results fetched from the server. onCreate applies the same login guard as the
 * home screen, then starts GetContacts. Its background step reads result.php through getData and
 * parses each element of the JSON "result" array into a map that it adds to contactList.
 * onPostExecute then hides the mlis5 layout, shows the tbl1 table and adds one striped two-column
 * row per map. The back button in homeV only closes the screen.
 */
package com.minonia.matkag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result extends Activity{
			private TextView dateView;
	private Calendar calendar;
private DatePicker datePicker;
    private int year, month, day;
	private Intent intent;
    TableRow tr;
	TextView label;
    int current_page;
    private static String url = "http://www.media-host.example/androapp/filelist.php";
	String data="";
	
	JSONArray users = null;
	private ProgressDialog pDialog;
	HistoryAdapter adapter;
	TableLayout tl;	  
		private ShareActionProvider mShareActionProvider;
		  private ListView lv;
			/**
			 * Uses the same "MyPref" store as the home screen, where "mob" is "no" after logout.
			 */
			SharedPreferences pref;
			@Override
	public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.result);
			pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			// finish() does not return, so the window styling and the fetch below still start
			// after the redirect.
			if(pref.getString("mob","no").equals("no")){
					startActivity(new Intent(Result.this,MainActivity.class));
					finish();
			}
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.trr));
			
			// Must be created before execute(), because the background step appends to it straight
			// away.
			contactList = new ArrayList<HashMap<String, String>>();
			   
				new GetContacts().execute();
	 }
	 static final String KEY_NAME = "name";
    static final String KEY_ANK1 = "ank1";
    static final String KEY_TOTAL = "total";
	static final String KEY_TOTAL2 = "total2";
	static final String KEY_ANK2 = "ank2";
		/**
		 * Filled only in doInBackground and read only in onPostExecute. AsyncTask runs the second
		 * step after the first finishes, so the two never touch the list at the same time.
		 */
		ArrayList<HashMap<String, String>> contactList;
		/**
		 * Both lifecycle methods shown run on the UI thread, and doInBackground runs on a worker
		 * thread.
		 */
		private class GetContacts extends AsyncTask<Void, Void, Void> {
			@Override
                protected void onPreExecute() {
                	super.onPreExecute();
                	
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    // getData never returns null; on failure it returns "error", which reaches the
                    // JSON parser below.
                    String jsonStr = getData();

                    Log.d("Response: ", "> " + jsonStr);

                    if (jsonStr != null) {
                        try {
                            // A body of "error", or any other non-object text, throws a
                            // JSONException here. It is only printed, the list stays empty, and
                            // the table is shown with no rows.
                            JSONObject jsonObj = new JSONObject(jsonStr);

                            // Getting JSON Array node
                            JSONArray contacts = jsonObj.getJSONArray("result");

                            // Every element must have all five keys. A missing key throws and ends
                            // the loop, so only the elements parsed before it appear in the table.
                            for (int i = 0; i < contacts.length(); i++) {
                                JSONObject c = contacts.getJSONObject(i);
                           		String name = c.getString(KEY_NAME);
                            	String ank1 = c.getString(KEY_ANK1);
                            	String total = c.getString(KEY_TOTAL);
								String total2 = c.getString(KEY_TOTAL2);
								String ank2 = c.getString(KEY_ANK2);
                            
                                HashMap<String, String> contact = new HashMap<String, String>();
               					contact.put(KEY_NAME, name);
            					contact.put(KEY_ANK1, ank1);
            					contact.put(KEY_TOTAL, total);
								contact.put(KEY_TOTAL2, total2);
								contact.put(KEY_ANK2, ank2);
                               
                                contactList.add(contact);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }

                    return null;
                }
				/**
				 * Builds the rows on the UI thread once parsing has finished. It runs even when
				 * parsing failed, so the table is always shown.
				 */
				@Override
                protected void onPostExecute(Void result) {

                    super.onPostExecute(result);

                    tl = (TableLayout) findViewById(R.id.tbl1);
                	LinearLayout mlis5style = (LinearLayout)findViewById(R.id.mlis5);
                	mlis5style.setVisibility(View.GONE);
                    	tl.setVisibility(View.VISIBLE);
				   for (int i = 0; i < contactList.size(); i++) {
                	 TableRow tr = new TableRow(Result.this);
                	TextView label_id = new TextView(Result.this);
                	TextView lblName = new TextView(Result.this);
                	tr.setGravity(Gravity.CENTER);
					// Rows alternate in colour: index 0 gets #E8F1F4, index 1 white, index 2
					// #E8F1F4 again.
					if(i%2==1)
						tr.setBackgroundColor(Color.parseColor("#FFFFFF"));
					else
					tr.setBackgroundColor(Color.parseColor("#E8F1F4"));
					lblName.setGravity(Gravity.RIGHT);
						tr.setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.WRAP_CONTENT,
                                                TableRow.LayoutParams.MATCH_PARENT));
                			// Both labels use weight 1f, so each row's width is split equally
                			// between the name and the value.
                			label_id.setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.WRAP_CONTENT,
                                                TableRow.LayoutParams.MATCH_PARENT,1f));
						lblName.setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.WRAP_CONTENT,
                                                TableRow.LayoutParams.MATCH_PARENT,1f));
							

                	label_id.setText(contactList.get(i).get(KEY_NAME));
					// Joins total and total2 with no separator, so "12" and "5" display as "125".
					lblName.setText(contactList.get(i).get(KEY_TOTAL)+""+contactList.get(i).get(KEY_TOTAL2));
                	label_id.setPadding(13, 20, 13, 20);
				    // The right label gets 60 of right padding instead of 13, keeping
				    // right-aligned values away from the edge.
				    lblName.setPadding(13, 20, 60, 20);
                	label_id.setTextSize(16);
				    lblName.setTextSize(16);
                	tr.addView(label_id);
                	tr.addView(lblName);
                	tl.addView(tr, new TableLayout.LayoutParams(
                           TableLayout.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.MATCH_PARENT));

	}
	}
	}
	/**
	 * Sets up the WebView the same way as the home screen's getweb and loads url, ignoring any
	 * exception, such as a missing view.
	 */
	public void getweb(String url) {
					try {
									WebView wvCtoS = (WebView) findViewById(R.id.webview);
									wvCtoS.getSettings().setJavaScriptEnabled(true);
									wvCtoS.getSettings().setSavePassword(true);
									wvCtoS.getSettings().setSaveFormData(true);
									wvCtoS.getSettings().setAllowFileAccess(true);
									wvCtoS.getSettings().setAllowContentAccess(true);
									wvCtoS.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
									wvCtoS.getSettings().setUseWideViewPort(true);
									wvCtoS.getSettings().setLoadWithOverviewMode(true);
									wvCtoS.setInitialScale(50);
									String deviceName = android.os.Build.MODEL;
									String osver = android.os.Build.VERSION.RELEASE;
									String ua = "MediaHost.example App V1.0.1 Beta (Android "+osver+"; en-us; "+deviceName+") MediaApp Android Browser";
									wvCtoS.getSettings().setUserAgentString(ua);
									wvCtoS.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
									wvCtoS.getSettings().setDomStorageEnabled(true);
									wvCtoS.requestFocus();
									wvCtoS.requestFocusFromTouch();
									wvCtoS.loadUrl(url);
					} catch (Exception o) {
									// failures while setting up the ad view are ignored
					}
	}
	 /**
	  * The screen is simply finished, returning to the activity below it on the stack.
	  */
	 public void homeV(View view) {
				finish();
    }
	/**
	 * Blocking GET of result.php under the build-configured base URL, which is why it is called
	 * from doInBackground. It returns the trimmed body, or "error" on any exception, including the
	 * status-300-and-above responses that BasicResponseHandler rejects.
	 */
	public String getData(){
		String ank = "";
        String responseBody;
       try 
           {
				HttpClient httpclient = new DefaultHttpClient();
				String real_url = BuildConfig.BASE_URL + "result.php";
				HttpGet httpget = new HttpGet(real_url);
                responseBody = httpclient.execute(httpget, new BasicResponseHandler());
                ank=responseBody.trim();
            }
        catch(Exception e){
			System.out.println("ERROR : "+e.getMessage());
			ank="error";
        }
			return ank;
	}
}
