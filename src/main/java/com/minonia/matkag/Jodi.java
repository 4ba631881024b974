/*
 * Runs a jodi betting screen. The user picks a market from a spinner, enters up to ten jodi
 * numbers with a point amount for each, and submits them to the server. onCreate starts
 * DownloadJSON when a mobile or Wi-Fi network is connected, and its onPostExecute fills the
 * spinner from the parallel lists world and worldlist; the spinner listener, setBgc and the play
 * button then index world by the selected position. The play button compares the total from
 * addNumbers with the point value saved in preferences, then builds a confirmation dialog whose
 * button runs PlayTask. On success showPlayed clears the form; on failure the dialog stays open
 * for another try. The ten jodi and ten point fields are paired by index everywhere they are read.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Jodi extends Activity {

	/**
	 * Confirmation dialog, built anew on each accepted play tap; PlayTask's onPreExecute and
	 * onPostExecute and showPlayed all reach into it, so a PlayTask may only run after this dialog
	 * has been shown.
	 */
	Dialog dialog;
	/**
	 * Success dialog made by showPlayed after the bets are posted.
	 */
	Dialog dl;
	Spinner mySpinner;
	ProgressDialog mProgressDialog;

	private ProgressDialog pDialog;
	JSONArray jsonarray;
	/**
	 * Rows for the confirmation table, rebuilt from the form on each accepted play tap and read
	 * back when the table rows are made.
	 */
	ArrayList<HashMap<String, String>> contactList;
	JSONObject jsonobject;
	/**
	 * Markets in the order the server sent them, kept parallel to worldlist so that one spinner
	 * position indexes both; stays null until DownloadJSON runs and is replaced on each run.
	 */
	ArrayList<Spin> world;
	/**
	 * Market names only; this is the spinner adapter's data, so its order must match world's.
	 */
	ArrayList<String> worldlist;

	/**
	 * Table inside the current confirmation dialog that the bet rows are added to.
	 */
	TableLayout tl;
	// Bet table keys
	static final String KEY_GAME = "game99";
	static final String KEY_NUM = "num99";
	static final String KEY_TXT = "txt99";

	/**
	 * Returned by sendHttpRequest when nothing could be read, so a failed request and an empty
	 * reply look the same to the caller.
	 */
	private static final String NET_FAILED = "0";
	private static final String INVALID_LOGIN = "1";
	/**
	 * Read once in onCreate; the values taken from it then are captured by the click listeners, so
	 * a value changed later is not seen until the activity is created again.
	 */
	SharedPreferences pref;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.jodi);
		
		// "mob" defaults to "no" and "point" to "0" when absent; mb is sent as the user with each
		// bet and point is the limit the grand total is checked against.
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		String mb = pref.getString("mob", "no");
		String point = pref.getString("point", "0");
		
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.trr));
		
		// Without a network the download never starts, so world stays null and the spinner stays
		// empty; the play button then finds INVALID_POSITION and shows the no-connection toast
		// even if the network returns later.
		if (isNetworkOnline() == true)

		{
			new DownloadJSON().execute();

		}

		// Update grand total on every input change
		final TextView gtotal = (TextView) findViewById(R.id.gr1);
		// All twenty fields get the same watcher, because addNumbers counts a point only when its
		// jodi is filled, so a change to either half of a pair can change the total.
		final EditText[] points = { (EditText) findViewById(R.id.point1),
				(EditText) findViewById(R.id.point2),
				(EditText) findViewById(R.id.point3),
				(EditText) findViewById(R.id.point4),
				(EditText) findViewById(R.id.point5),
				(EditText) findViewById(R.id.point6),
				(EditText) findViewById(R.id.point7),
				(EditText) findViewById(R.id.point8),
				(EditText) findViewById(R.id.point9),
				(EditText) findViewById(R.id.point10),
				(EditText) findViewById(R.id.jodi1),
				(EditText) findViewById(R.id.jodi2),
				(EditText) findViewById(R.id.jodi3),
				(EditText) findViewById(R.id.jodi4),
				(EditText) findViewById(R.id.jodi5),
				(EditText) findViewById(R.id.jodi6),
				(EditText) findViewById(R.id.jodi7),
				(EditText) findViewById(R.id.jodi8),
				(EditText) findViewById(R.id.jodi9),
				(EditText) findViewById(R.id.jodi10) };

		for (EditText p : points) {
			p.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Example: jodi1 "45" with point1 "100", and jodi2 empty with point2 "50",
					// shows "Grand Total : 100.0", because the second row's point is ignored.
					gtotal.setText("Grand Total : " + addNumbers());

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});
		}

		// Market Spinner
		mySpinner = (Spinner) findViewById(R.id.market);
		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

				// Get Open Time
				String op = world.get(mySpinner.getSelectedItemPosition())
						.getTime();
				TextView mpen = (TextView) findViewById(R.id.opentime);
				mpen.setText(op);

				setBgc();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		// Play Button
		Button b2 = (Button) findViewById(R.id.playGame);
		b2.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// bal is the form's grand total and amnt the saved point value; both are parsed
				// here, at tap time, from strings.
				double bal = Double.parseDouble(addNumbers());
				double amnt = Double.parseDouble(point);

				// no market is selected when the market list could not be loaded
				if (isNetworkOnline() == false || mySpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
					Toast t = Toast.makeText(getApplicationContext(),
							"No Internet Connection.", Toast.LENGTH_LONG);
					t.show();
				}

				else if (amnt < bal) {
					Toast.makeText(getApplicationContext(),
							"Insufficient Balance to Play the Game.",
							Toast.LENGTH_LONG).show();

				}

				else if (bal < 10) {

					Toast.makeText(getApplicationContext(),
							"Enter Minimum Rs. 10 in Box.", Toast.LENGTH_LONG)
							.show();

				} else {

					// custom dialog
					dialog = new Dialog(Jodi.this, R.style.FullHeightDialog);
					dialog.setContentView(R.layout.play2dialog);
					dialog.setCancelable(false);

					// Declare Variables
					final EditText jodi1 = (EditText) findViewById(R.id.jodi1);
					final EditText jodi2 = (EditText) findViewById(R.id.jodi2);
					final EditText jodi3 = (EditText) findViewById(R.id.jodi3);
					final EditText jodi4 = (EditText) findViewById(R.id.jodi4);
					final EditText jodi5 = (EditText) findViewById(R.id.jodi5);
					final EditText jodi6 = (EditText) findViewById(R.id.jodi6);
					final EditText jodi7 = (EditText) findViewById(R.id.jodi7);
					final EditText jodi8 = (EditText) findViewById(R.id.jodi8);
					final EditText jodi9 = (EditText) findViewById(R.id.jodi9);
					final EditText jodi10 = (EditText) findViewById(R.id.jodi10);

					final EditText point1 = (EditText) findViewById(R.id.point1);
					final EditText point2 = (EditText) findViewById(R.id.point2);
					final EditText point3 = (EditText) findViewById(R.id.point3);
					final EditText point4 = (EditText) findViewById(R.id.point4);
					final EditText point5 = (EditText) findViewById(R.id.point5);
					final EditText point6 = (EditText) findViewById(R.id.point6);
					final EditText point7 = (EditText) findViewById(R.id.point7);
					final EditText point8 = (EditText) findViewById(R.id.point8);
					final EditText point9 = (EditText) findViewById(R.id.point9);
					final EditText point10 = (EditText) findViewById(R.id.point10);
					// Sent as the "rate" form field and matches the game label shown in the
					// dialog.
					final String rate = "1:90";

					contactList = new ArrayList<HashMap<String, String>>();
					String mkt = world.get(mySpinner.getSelectedItemPosition())
							.getName();
					// Display Market
					TextView market = (TextView) dialog
							.findViewById(R.id.market3);
					market.setText("Market : " + mkt);
					// Display Game
					TextView game = (TextView) dialog.findViewById(R.id.game);
					game.setText("GAME - JODI 1:90");
					// Market id sent with the bet
					String mid = world.get(mySpinner.getSelectedItemPosition())
							.getId();
					// Display GrandTotal
					TextView gt1 = (TextView) dialog.findViewById(R.id.gr2);
					gt1.setText("Grand Total : " + addNumbers());

					EditText points[] = { (EditText) findViewById(R.id.point1),
							(EditText) findViewById(R.id.point2),
							(EditText) findViewById(R.id.point3),
							(EditText) findViewById(R.id.point4),
							(EditText) findViewById(R.id.point5),
							(EditText) findViewById(R.id.point6),
							(EditText) findViewById(R.id.point7),
							(EditText) findViewById(R.id.point8),
							(EditText) findViewById(R.id.point9),
							(EditText) findViewById(R.id.point10) };

					EditText jodis[] = { (EditText) findViewById(R.id.jodi1),
							(EditText) findViewById(R.id.jodi2),
							(EditText) findViewById(R.id.jodi3),
							(EditText) findViewById(R.id.jodi4),
							(EditText) findViewById(R.id.jodi5),
							(EditText) findViewById(R.id.jodi6),
							(EditText) findViewById(R.id.jodi7),
							(EditText) findViewById(R.id.jodi8),
							(EditText) findViewById(R.id.jodi9),
							(EditText) findViewById(R.id.jodi10) };
					// Walks the jodi and point fields together by index; a row with an empty jodi
					// is skipped, but a filled jodi is kept even when its point is empty.
					int i = 0;
					for (EditText jd : jodis) {

						EditText pt = points[i];
						String jdd = jd.getText().toString();

						String nt = jdd;
						// Pads a single digit for display only: "7" becomes "07" in the table,
						// while PlayTask still receives the raw "7".
						if (jdd.length() == 1)

						{

							nt = "0" + jdd;
						}

						if (!jdd.equals("")) {
							HashMap<String, String> map = new HashMap<String, String>();
							String adddata = "Jodi";
							map.put(KEY_GAME, adddata);
							map.put(KEY_NUM, nt);

							map.put(KEY_TXT, pt.getText().toString());

							contactList.add(map);
						}
						i++;
					}

					tl = (TableLayout) dialog.findViewById(R.id.playtbl1);
					for (int j = 0; j < contactList.size(); j++) {
						TableRow tr = new TableRow(Jodi.this);
						tr.setGravity(Gravity.CENTER);
						// Rows alternate between two background colors by index parity, so the
						// first row (j = 0) takes the else branch.
						if (j % 2 == 1)

						{
							tr.setBackgroundColor(Color.parseColor("#FFFFFF"));
						}

						else

						{

							tr.setBackgroundColor(Color.parseColor("#E8F1F4"));
						}

						// Declare Variable
						TextView col1 = new TextView(Jodi.this);

						TextView col2 = new TextView(Jodi.this);

						TextView col5 = new TextView(Jodi.this);

						col1.setGravity(Gravity.CENTER);

						col2.setGravity(Gravity.CENTER);

						col5.setGravity(Gravity.CENTER);

						tr.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT));
						col1.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT, 1.0f));

						col2.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT, 1.0f));

						col5.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT, 1.0f));

						col1.setText(contactList.get(j).get(KEY_GAME));
						col2.setText(contactList.get(j).get(KEY_NUM));
						col5.setText(contactList.get(j).get(KEY_TXT));
						col1.setPadding(13, 23, 13, 23);

						col2.setPadding(13, 23, 13, 23);

						col5.setPadding(13, 23, 13, 23);

						col1.setTextSize(14);
						col2.setTextSize(14);
						col5.setTextSize(14);
						col1.setTextColor(Color.parseColor("#E22619"));
						col2.setTextColor(Color.parseColor("#33C91A"));
						col5.setTextColor(Color.parseColor("#105AEE"));
						tr.addView(col1);
						tr.addView(col2);

						tr.addView(col5);
						tl.addView(tr, new TableLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT));
					}

					// game playC Button

					Button play = (Button) dialog.findViewById(R.id.playBt);
					// The captured fields are read when play is tapped, not when the dialog was
					// built, so the posted values are whatever the fields hold at that moment.
					play.setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {

							// A second tap while the bets are sent would place them twice
							arg0.setEnabled(false);

							// New Asynctask UI

							PlayTask playdata = new PlayTask();

							// The order must match PlayTask's indexes: 0 user, 1 market id, 2
							// rate, 3 to 12 the ten jodis, 13 to 22 the ten points; a shorter list
							// would make doInBackground index past the end.
							playdata.execute(mb, mid, rate,
									jodi1.getText().toString(),
									jodi2.getText().toString(),
									jodi3.getText().toString(),
									jodi4.getText().toString(),
									jodi5.getText().toString(),
									jodi6.getText().toString(),
									jodi7.getText().toString(),
									jodi8.getText().toString(),
									jodi9.getText().toString(),
									jodi10.getText().toString(),
									point1.getText().toString(),
									point2.getText().toString(),
									point3.getText().toString(),
									point4.getText().toString(),
									point5.getText().toString(),
									point6.getText().toString(),
									point7.getText().toString(),
									point8.getText().toString(),
									point9.getText().toString(),
									point10.getText().toString());

						}

					});

					// Cancel Button
					Button cancel = (Button) dialog.findViewById(R.id.cancelBt);
					cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							// Dismisses the dialog only; the form keeps its entries, so the user
							// can edit them and tap play again.
							dialog.dismiss();

						}
					});

					dialog.show();

				}

			}
		});

		// Reset Button
		Button b3 = (Button) findViewById(R.id.resetGame);
		// Clearing each field fires its watcher, so the grand total label drops to 0.0 without
		// being set here.
		b3.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				EditText points[] = { (EditText) findViewById(R.id.point1),
						(EditText) findViewById(R.id.point2),
						(EditText) findViewById(R.id.point3),
						(EditText) findViewById(R.id.point4),
						(EditText) findViewById(R.id.point5),
						(EditText) findViewById(R.id.point6),
						(EditText) findViewById(R.id.point7),
						(EditText) findViewById(R.id.point8),
						(EditText) findViewById(R.id.point9),
						(EditText) findViewById(R.id.point10) };

				EditText jodis[] = { (EditText) findViewById(R.id.jodi1),
						(EditText) findViewById(R.id.jodi2),
						(EditText) findViewById(R.id.jodi3),
						(EditText) findViewById(R.id.jodi4),
						(EditText) findViewById(R.id.jodi5),
						(EditText) findViewById(R.id.jodi6),
						(EditText) findViewById(R.id.jodi7),
						(EditText) findViewById(R.id.jodi8),
						(EditText) findViewById(R.id.jodi9),
						(EditText) findViewById(R.id.jodi10) };
				int i = 0;
				for (EditText x : points) {
					x.setText("");

					EditText j = jodis[i];
					j.setText("");
					i++;
				}

			}
		});

	}

	// Sums the points of every row that has a jodi number entered
	private String addNumbers() {
		// Each total stays 0 unless its row's jodi field is non-empty.
		double no1 = 0;
		double no2 = 0;
		double no3 = 0;
		double no4 = 0;
		double no5 = 0;
		double no6 = 0;
		double no7 = 0;
		double no8 = 0;
		double no9 = 0;
		double no10 = 0;

		EditText jodi1 = (EditText) findViewById(R.id.jodi1);
		EditText jodi2 = (EditText) findViewById(R.id.jodi2);
		EditText jodi3 = (EditText) findViewById(R.id.jodi3);
		EditText jodi4 = (EditText) findViewById(R.id.jodi4);
		EditText jodi5 = (EditText) findViewById(R.id.jodi5);
		EditText jodi6 = (EditText) findViewById(R.id.jodi6);
		EditText jodi7 = (EditText) findViewById(R.id.jodi7);
		EditText jodi8 = (EditText) findViewById(R.id.jodi8);
		EditText jodi9 = (EditText) findViewById(R.id.jodi9);
		EditText jodi10 = (EditText) findViewById(R.id.jodi10);

		String jodis[] = { jodi1.getText().toString(),
				jodi2.getText().toString(), jodi3.getText().toString(),
				jodi4.getText().toString(), jodi5.getText().toString(),
				jodi6.getText().toString(), jodi7.getText().toString(),
				jodi8.getText().toString(), jodi9.getText().toString(),
				jodi10.getText().toString() };

		
		if (!jodis[0].equals("")) {
			EditText p1 = (EditText) findViewById(R.id.point1);
			// The leading "0" makes an empty field parse as zero: "" becomes "0" giving 0.0, and
			// "25" becomes "025" giving 25.0.
			String p = "0" + p1.getText().toString();
			no1 = Double.parseDouble(p);
		}
		if (!jodis[1].equals("")) {
			EditText p2 = (EditText) findViewById(R.id.point2);
			String p = "0" + p2.getText().toString();
			no2 = Double.parseDouble(p);
		}
		if (!jodis[2].equals("")) {
			EditText p3 = (EditText) findViewById(R.id.point3);
			String p = "0" + p3.getText().toString();
			no3 = Double.parseDouble(p);
		}
		if (!jodis[3].equals("")) {
			EditText p4 = (EditText) findViewById(R.id.point4);
			String p = "0" + p4.getText().toString();
			no4 = Double.parseDouble(p);
		}
		if (!jodis[4].equals("")) {
			EditText p5 = (EditText) findViewById(R.id.point5);
			String p = "0" + p5.getText().toString();
			no5 = Double.parseDouble(p);
		}
		
		if (!jodis[5].equals("")) {
			EditText p6 = (EditText) findViewById(R.id.point6);
			String p = "0" + p6.getText().toString();
			no6 = Double.parseDouble(p);
		}
		if (!jodis[6].equals("")) {
			EditText p7 = (EditText) findViewById(R.id.point7);
			String p = "0" + p7.getText().toString();
			no7 = Double.parseDouble(p);
		}
		if (!jodis[7].equals("")) {
			EditText p8 = (EditText) findViewById(R.id.point8);
			String p = "0" + p8.getText().toString();
			no8 = Double.parseDouble(p);
		}
		if (!jodis[8].equals("")) {
			EditText p9 = (EditText) findViewById(R.id.point9);
			String p = "0" + p9.getText().toString();
			no9 = Double.parseDouble(p);
		}
		if (!jodis[9].equals("")) {
			EditText p10 = (EditText) findViewById(R.id.point10);
			String p = "0" + p10.getText().toString();
			no10 = Double.parseDouble(p);
		}

		// Double.toString gives text such as "125.0", which both the label and the play button's
		// parseDouble accept.
		String total = Double.toString(no1 + no2 + no3 + no4 + no5 + no6 + no7
				+ no8 + no9 + no10);

		return total;
	}

	// Send Change Password

	public String changePass(String user, String pass) {
		// Builds a form-encoded body with each value escaped by Uri.encode and a trailing "&",
		// then sends it through sendHttpRequest, whose result it returns as is.
		String data1 = "user=" + Uri.encode(user) + "&pwd=" + Uri.encode(pass) + "&";
		return sendHttpRequest(data1);

	}

	// Internet connection function

	public boolean isNetworkOnline() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return status;

	}

	/**
	 * Posts the given body to the contact endpoint and returns the whole reply with its lines
	 * joined without separators; a malformed URL or I/O error leaves result empty, which becomes
	 * NET_FAILED.
	 */
	public String sendHttpRequest(String data1) {
		String result = new String("");
		try {

			URL serverUrl = new URL(BuildConfig.BASE_URL + "contact.php");
			HttpURLConnection conn = (HttpURLConnection) serverUrl
					.openConnection();
			conn.setDoOutput(true);

			// println sends the body followed by a line terminator, and closing the writer
			// finishes the request body before the reply is read.
			PrintWriter wr = new PrintWriter(conn.getOutputStream());
			wr.println(data1);
			wr.close();

			InputStream is = conn.getInputStream();

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);

			String hm;
			while ((hm = reader.readLine()) != null) {
				// Line breaks are dropped, so a two-line reply "a" and "b" is returned as "ab".
				result = result.concat(hm);
			}

			reader.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A reply whose text is exactly "0" cannot be told apart from a failure.
		if (result.length() == 0)
			return NET_FAILED;
		else
			return result;
	}

	// home Open
	public void homeP(View v) {
		// Closes this screen and returns to whatever started it.
		finish();
	}

	// Set Background Colour according to Open or Closed

	public void setBgc()

	{
		// Get Colour
		TextView mpen = (TextView) findViewById(R.id.opentime);
		LinearLayout lall = (LinearLayout) findViewById(R.id.lii1);
		LinearLayout lall1 = (LinearLayout) findViewById(R.id.lii2);
		LinearLayout lall2 = (LinearLayout) findViewById(R.id.lii3);
		LinearLayout lall3 = (LinearLayout) findViewById(R.id.lii4);

		// The selected market's closed flag picks the layout: "closed" gives a red label and shows
		// only lii3, "" gives a green label and shows lii1 and lii2, and any other value leaves
		// the label and sections as they were.
		String cl = world.get(mySpinner.getSelectedItemPosition()).getClosed();

		if (cl.equals("closed"))

		{
			mpen.setBackgroundColor(Color.RED);
			mpen.setTextColor(Color.WHITE);
			lall3.setVisibility(View.GONE);
			lall.setVisibility(View.GONE);
			lall1.setVisibility(View.GONE);
			lall2.setVisibility(View.VISIBLE);

		}

		else if (cl.equals(""))

		{
			mpen.setBackgroundColor(Color.parseColor("#3EE41D"));
			mpen.setTextColor(Color.WHITE);
			lall3.setVisibility(View.GONE);
			lall.setVisibility(View.VISIBLE);
			lall1.setVisibility(View.VISIBLE);
			lall2.setVisibility(View.GONE);

		}

	}

	// Get HTML webview Clor Game Data

	public void getweb(String result)

	{

		try {

			// Loads the given string as a URL into the page view with JavaScript and DOM storage
			// on; any exception is caught and ignored, so a missing view or bad input leaves the
			// view unchanged.
			WebView myweb = (WebView) findViewById(R.id.webview);
			myweb.getSettings().setJavaScriptEnabled(true);

			myweb.getSettings().setSavePassword(true);

			myweb.getSettings().setSaveFormData(true);

			myweb.getSettings().setAllowFileAccess(true);

			myweb.getSettings().setAllowContentAccess(true);
			myweb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			myweb.getSettings().setUseWideViewPort(true);
			myweb.getSettings().setLoadWithOverviewMode(true);
			// Starts the page at 50 percent zoom, together with the wide viewport and overview
			// mode set above.
			myweb.setInitialScale(50);

			// User Agent
			String manufacturer = Build.MODEL;
			// The user agent string carries the Android release and the device model from Build.
			String model = Build.VERSION.RELEASE;

			String userAgent = "tunes-site.example App V1.0.1 Beta (Android " + model
					+ "; en-us; " + manufacturer + ") SiteApp Android Browser";

			myweb.getSettings().setUserAgentString(userAgent);

			myweb.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

			myweb.getSettings().setDomStorageEnabled(true);

			myweb.requestFocus();
			myweb.requestFocusFromTouch();
			myweb.loadUrl(result);

		}

		catch (Exception c) {

		}

	}

	/**
	 * Called by PlayTask.onPostExecute only after the post succeeded. It empties the form, which
	 * through the watchers resets the grand total to 0.0, closes the confirmation dialog, and
	 * shows a success dialog with close, history and home choices.
	 */
	public void showPlayed() {

		// Clear game numbers and points
		EditText points[] = { (EditText) findViewById(R.id.point1),
				(EditText) findViewById(R.id.point2),
				(EditText) findViewById(R.id.point3),
				(EditText) findViewById(R.id.point4),
				(EditText) findViewById(R.id.point5),
				(EditText) findViewById(R.id.point6),
				(EditText) findViewById(R.id.point7),
				(EditText) findViewById(R.id.point8),
				(EditText) findViewById(R.id.point9),
				(EditText) findViewById(R.id.point10) };

		EditText jodis[] = { (EditText) findViewById(R.id.jodi1),
				(EditText) findViewById(R.id.jodi2),
				(EditText) findViewById(R.id.jodi3),
				(EditText) findViewById(R.id.jodi4),
				(EditText) findViewById(R.id.jodi5),
				(EditText) findViewById(R.id.jodi6),
				(EditText) findViewById(R.id.jodi7),
				(EditText) findViewById(R.id.jodi8),
				(EditText) findViewById(R.id.jodi9),
				(EditText) findViewById(R.id.jodi10) };
		int i = 0;
		for (EditText x : points) {
			x.setText("");

			EditText j = jodis[i];
			j.setText("");
			i++;
		}

		// Requires dialog to be showing or created; it is, because only the play button inside it
		// starts PlayTask.
		dialog.dismiss();
		// Played
		dl = new Dialog(Jodi.this, R.style.FullHeightDialog);
		dl.setContentView(R.layout.played);
		dl.setCancelable(false);
		Button closed = (Button) dl.findViewById(R.id.cancelPlay);
		closed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		Button bid = (Button) dl.findViewById(R.id.historybt1);
		bid.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dl.dismiss();
				// Opens the history screen on top of this one; this activity is not finished.
				Intent a = new Intent(Jodi.this, History.class);
				startActivity(a);
			}
		});

		Button cancel1 = (Button) dl.findViewById(R.id.gohome1);
		cancel1.setOnClickListener(new OnClickListener() {

			public void onClick(View arg1) {
				// Finishes this activity, which leaves the screen that opened it.
				finish();

			}
		});

		dl.show();

	}

	// Async Task Download JSON
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread after doInBackground; the adapter is set even when the list is
			// empty, so the spinner always reflects the last download.
			mySpinner.setAdapter(new ArrayAdapter<String>(Jodi.this,
					android.R.layout.simple_spinner_dropdown_item, worldlist));
			if (world.isEmpty()) {
				// No market could be loaded, so none is selected
				return;
			}
			// The open-time row is shown only once at least one market exists.
			LinearLayout mtime = (LinearLayout) findViewById(R.id.mtime);
			mtime.setVisibility(View.VISIBLE);
			// Get Open Time
			String op = world.get(mySpinner.getSelectedItemPosition())
					.getTime();
			TextView mpen = (TextView) findViewById(R.id.opentime);
			mpen.setText(op);
			setBgc();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Create an array to populate the spinner
			world = new ArrayList<Spin>();
			worldlist = new ArrayList<String>();

			// JSON file URL address
			jsonobject = JSONfunctions
					.getJSONfromURL(BuildConfig.BASE_URL + "market2.php");

			// Any exception stops parsing at that point; markets added before it stay in both
			// lists, so the lists are still parallel.
			try {
				// Locate the NodeList name
				jsonarray = jsonobject.getJSONArray("market");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);

					Spin worldpop = new Spin();

					// optString returns "" for a missing key, so a market without "closed" is
					// treated as open by setBgc.
					worldpop.setId(jsonobject.optString("id"));
					worldpop.setMid(jsonobject.optString("mid"));
					worldpop.setName(jsonobject.optString("name"));
					worldpop.setTime(jsonobject.optString("time"));
					worldpop.setOpen(jsonobject.optString("open"));
					worldpop.setClosed(jsonobject.optString("closed"));
					world.add(worldpop);
					// Added right after world.add so both lists grow together and keep the same
					// index per market.
					worldlist.add(jsonobject.optString("name"));

				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * The Double result is always null; success is carried by failed, which postData sets on the
	 * background thread and onPostExecute reads afterward on the UI thread.
	 */
	private class PlayTask extends AsyncTask<String, Integer, Double> {
		/**
		 * Stays false unless the post throws, so any 2xx reply counts as placed whatever its body
		 * says.
		 */
		boolean failed;

		@Override
		protected Double doInBackground(String... params) {
			// Forwards the 23 strings by position; the order here must match the execute call and
			// the postData parameter list.
			postData(params[0], params[1], params[2], params[3], params[4],
					params[5], params[6], params[7], params[8], params[9],
					params[10], params[11], params[12], params[13], params[14],
					params[15], params[16], params[17], params[18], params[19],
					params[20], params[21], params[22]);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress section inside the confirmation dialog before the request starts,
			// so dialog must already be shown.
			LinearLayout lpb = (LinearLayout) dialog.findViewById(R.id.playpb2);
			lpb.setVisibility(View.VISIBLE);
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Double result) {

			if (isFinishing() || isDestroyed()) {
				// The screen is gone, and its dialogs with it
				return;
			}
			if (failed) {
				// The bets were not placed: they stay in the dialog to submit again
				dialog.findViewById(R.id.playpb2).setVisibility(View.GONE);
				// Turns the play button back on after it was disabled at tap time, so the same
				// bets can be sent again.
				dialog.findViewById(R.id.playBt).setEnabled(true);
				Toast.makeText(getApplicationContext(),
						"No Internet Connection.", Toast.LENGTH_LONG).show();
			} else {
				showPlayed();
			}

		}

		/**
		 * Builds one form post with the user, market id, rate and all twenty jodi and point
		 * strings, empty ones included, and sends it to the play endpoint.
		 */
		public void postData(String urRser, String market, String rate,
				String jodi1, String jodi2, String jodi3, String jodi4,
				String jodi5, String jodi6, String jodi7, String jodi8,
				String jodi9, String jodi10, String point1, String point2,
				String point3, String point4, String point5, String point6,
				String point7, String point8, String point9, String point10) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					BuildConfig.BASE_URL + "play2.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// The form field names here are the ones the server reads; jodiN and pointN share
				// their index N.
				nameValuePairs.add(new BasicNameValuePair("user", urRser));

				nameValuePairs.add(new BasicNameValuePair("market", market));
				nameValuePairs.add(new BasicNameValuePair("rate", rate));

				nameValuePairs.add(new BasicNameValuePair("jodi1", jodi1));

				nameValuePairs.add(new BasicNameValuePair("jodi2", jodi2));

				nameValuePairs.add(new BasicNameValuePair("jodi3", jodi3));

				nameValuePairs.add(new BasicNameValuePair("jodi4", jodi4));

				nameValuePairs.add(new BasicNameValuePair("jodi5", jodi5));

				nameValuePairs.add(new BasicNameValuePair("jodi6", jodi6));

				nameValuePairs.add(new BasicNameValuePair("jodi7", jodi7));

				nameValuePairs.add(new BasicNameValuePair("jodi8", jodi8));

				nameValuePairs.add(new BasicNameValuePair("jodi9", jodi9));

				nameValuePairs.add(new BasicNameValuePair("jodi10", jodi10));

				nameValuePairs.add(new BasicNameValuePair("point1", point1));
				nameValuePairs.add(new BasicNameValuePair("point2", point2));
				nameValuePairs.add(new BasicNameValuePair("point3", point3));
				nameValuePairs.add(new BasicNameValuePair("point4", point4));
				nameValuePairs.add(new BasicNameValuePair("point5", point5));
				nameValuePairs.add(new BasicNameValuePair("point6", point6));
				nameValuePairs.add(new BasicNameValuePair("point7", point7));
				nameValuePairs.add(new BasicNameValuePair("point8", point8));
				nameValuePairs.add(new BasicNameValuePair("point9", point9));
				nameValuePairs.add(new BasicNameValuePair("point10", point10));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request; an error status throws, and the reply is read so the connection is freed
				httpclient.execute(httppost, new BasicResponseHandler());

			} catch (ClientProtocolException e) {
				// HttpResponseException, thrown by BasicResponseHandler for an error status, is a
				// ClientProtocolException, so a rejected status also marks the task failed.
				failed = true;
			} catch (IOException e) {
				failed = true;
			} finally {
				// Runs on success and on failure alike, releasing the client's connections since a
				// new client is made for each post.
				httpclient.getConnectionManager().shutdown();
			}
		}

	}

}
