/*
 * Sends a contact message. The button handler requires the mobile, email and message fields to be
 * non-empty, shows a blocking progress dialog and starts a worker thread. That thread posts the
 * three values plus the mobile number saved in preferences and maps the reply to one of three
 * outcomes. It then posts the matching Runnable to the handler, which dismisses the shared
 * progress dialog and shows an alert, clearing the fields only when the message was sent. There is
 * no cross-field check, and the email is checked only for being non-empty.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * NET_FAILED doubles as the local result for an empty or failed exchange, and MAIL_ERR is the
 * server's "not sent" reply. Every other reply is taken as sent.
 */
public class Contact extends Activity { private static String NET_FAILED = "0";
	private static String MAIL_ERR = "2";
	SharedPreferences pref;
	/**
	 * The handler belongs to the main thread, so the result Runnables can safely update dialogs
	 * and fields. Those that come after the screen is left are dropped, as their dialogs would have
	 * no window.
	 */
	private Handler handler = new ScreenHandler(this);
	/**
	 * Each accepted send replaces this dialog, and the result Runnable dismisses it.
	 */
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		// When "mob" has never been saved, the literal "no" is sent as the user parameter.
		final String savedMobile = pref.getString("mob", "no");

// Both flag changes are needed before setStatusBarColor, an API 21 call, shows the colour.
Window window = Contact.this.getWindow();
window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
window.setStatusBarColor(ContextCompat.getColor(Contact.this,R.color.trr));

		EditText mobileE = (EditText) findViewById(R.id.mobile);
		EditText emailE = (EditText) findViewById(R.id.email);
		EditText msgE = (EditText) findViewById(R.id.msg);
		Button cMsgBTN = (Button) findViewById(R.id.sendMsg);
		// Both the typed mobile number and the saved one are passed on, and they reach the server
		// as separate parameters.
		cMsgBTN.setOnClickListener( new SendClickListener(mobileE, emailE, msgE , savedMobile));
		mobileE.setOnTouchListener(new MobileTouchListener());
		emailE.setOnTouchListener(new EmailTouchListener());
		msgE.setOnTouchListener(new MsgTouchListener());
	} // onCreate

	class SendClickListener implements View.OnClickListener {
		private final EditText mobileField;
		private final EditText emailField;
		private final EditText msgField;
		private final String savedMobile;

		public void onClick(View v) {
			// The first empty field stops the chain, so at most one toast shows. Text made only of
			// whitespace passes.
			if (mobileField.length() <= 0) {
				Toast.makeText(getApplicationContext(),"Enter Your Mobile Number.", Toast.LENGTH_LONG).show();
			} else if (emailField.length() <= 0)
				Toast.makeText(getApplicationContext(),"Enter Your Email Address.", Toast.LENGTH_LONG).show();
			else if (msgField.length() <= 0)
				Toast.makeText(getApplicationContext(),"Enter Your Message.", Toast.LENGTH_LONG).show();
			else {
				pDialog = new ProgressDialog(Contact.this);
				pDialog.setMessage("Please Wait, Logging in...");
				// The dialog cannot be cancelled, which keeps a second send from starting until a
				// Runnable dismisses it.
				pDialog.setCancelable(false);
				pDialog.show();

				// Network I/O has to leave the main thread, where Android would throw
				// NetworkOnMainThreadException.
				Thread locationThread = new ContactThread(savedMobile,
						mobileField, emailField, msgField);
				locationThread.start();
			}
		} // onClick

		SendClickListener(EditText mobileField, EditText emailField, EditText msgField, String savedMobile) {
			this.mobileField = mobileField;
			this.emailField = emailField;
			this.msgField = msgField;
			this.savedMobile = savedMobile;
		} // SendClickListener

		class ContactThread extends Thread {
			private final EditText mobileField;
			private final EditText emailField;
			private final EditText msgField;
			private final String savedMobile;
			String result;

			public void run() {
				result = contactF(savedMobile,
						mobileField.getText().toString(),emailField.getText().toString(), msgField.getText().toString());
				// A reply of "0", which is also produced locally when nothing came back, gives the
				// no-internet alert; "2" gives the not-sent alert. Anything else counts as success
				// and clears the fields.
				if (result == null ||result.equals(NET_FAILED))
					handler.post(new NoInternetRunnable());
				else if (result.equals(MAIL_ERR))
					handler.post(new MessageNotSentRunnable());
				else handler.post(new MessageSentRunnable(mobileField, emailField, msgField));
			} // run

			ContactThread(String savedMobile, EditText mobileField, EditText emailField, EditText msgField2) {
				// This value is overwritten in run before it is read.
				result = new String();
				this.savedMobile = savedMobile;
				this.mobileField = mobileField;
				this.emailField = emailField;
				this.msgField = msgField2;
			} // ContactThread

			class NoInternetRunnable implements Runnable {
				public void run() {
					// Each result Runnable dismisses the dialog first and then shows its alert,
					// whose null button listener only closes it.
					if (pDialog.isShowing())
						pDialog.dismiss();
			AlertDialog alert = new AlertDialog.Builder(Contact.this).create();
					alert.setMessage("No Internet Connection, Please Try Again Later");
					alert.setButton("OK", (DialogInterface.OnClickListener) null);
					alert.show();
				} // run
			} // NoInternetRunnable

			class MessageSentRunnable implements Runnable {
				private final EditText mobileField;
				private final EditText emailField;
				private final EditText msgField;

				public void run() {
					if (pDialog.isShowing())
						pDialog.dismiss();
					// Only the success path clears the fields. On failure the typed text stays,
					// ready for a retry.
					mobileField.setText("");
					emailField.setText("");
					msgField.setText("");
					
			AlertDialog alert = new AlertDialog.Builder(Contact.this).create();
					alert.setMessage("Message Sent Successfully.");
					alert.setButton("OK", (DialogInterface.OnClickListener) null);
					alert.show();
				} // run

				MessageSentRunnable(EditText mobileField2,
						EditText emailField2, EditText msgField2) {
					this.mobileField = mobileField2;
					this.emailField = emailField2;
					this.msgField = msgField2;
				} // MessageSentRunnable
			} // MessageSentRunnable

			class MessageNotSentRunnable implements Runnable {
				public void run() {
					if (pDialog.isShowing())
						pDialog.dismiss();
		AlertDialog alert = new AlertDialog.Builder(Contact.this).create();
					alert.setMessage("Error: Message Not Sent.");
					alert.setButton("OK", (DialogInterface.OnClickListener) null);
					alert.show();
				} // run
			} // MessageNotSentRunnable
		} // ContactThread
	} // SendClickListener

	public String contactF(String mob, String mobileF, String emailF, String msgF) {
		String body = "mob=" + encode(mobileF) + "&user=" + encode(mob) + "&mail="
				+ encode(emailF) + "&msg=" + encode(msgF) + "&";
		return sendHttpRequest(body);
	} // contactF

	// Form-encodes a parameter value so characters like '&' or '=' cannot break the request body
	private static String encode(String value) {
		// A null value becomes "null". Since every Java platform supports UTF-8, the fallback to
		// the raw text is not expected to run.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	} // encode

	public String sendHttpRequest(String stringParams) {
		String responseString = new String();
		try {
			// This is the same exchange as on the password screen, but it targets contact.php
			// under the build-time base URL.
			URL url = new URL(BuildConfig.BASE_URL + "contact.php");

			HttpURLConnection httpcon = (HttpURLConnection) url
					.openConnection();
			httpcon.setDoOutput(true);
			OutputStream out = httpcon.getOutputStream();
			PrintWriter pw = new PrintWriter(out);
			// setDoOutput above makes this a POST. println appends a line separator to the body,
			// and close ends the request before the reply is read.
			pw.println(stringParams);
			pw.close();
			InputStream is = httpcon.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String temp = null;
			// Lines are joined without separators, so "2\n" yields "2".
			while ((temp = br.readLine()) != null)
				responseString = responseString.concat(temp);
			br.close();
		} catch (MalformedURLException urlm) {
			urlm.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// responseString remains empty after an exception, so failures and empty replies both
		// become NET_FAILED.
		if (responseString.length() == 0)
			return NET_FAILED;
		else
			return responseString;
	} // sendHttpRequest

	class MobileTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			// Restores focusability on touch and returns false so the EditText still handles the
			// touch itself.
			if (v.isFocusable() == false || v.isFocusableInTouchMode() == false) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
			return false;
		} // onTouch
	} // MobileTouchListener

	class EmailTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (v.isFocusable() == false || v.isFocusableInTouchMode() == false) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
			return false;
		} // onTouch
	} // EmailTouchListener

	class MsgTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (v.isFocusable() == false || v.isFocusableInTouchMode() == false) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
			return false;
		} // onTouch
	} // MsgTouchListener

	/**
	 * Ends the activity. The View parameter matches the signature for a layout onClick handler.
	 */
	public void homeP(View e) {
		finish();
	}

	/**
	 * Sets up the WebView with id webview and loads url. A missing view or any other exception is
	 * silently ignored.
	 */
	public void getweb(String url) {
		try {
			WebView web = (WebView) findViewById(R.id.webview);
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setSavePassword(true);
			web.getSettings().setSaveFormData(true);
			web.getSettings().setAllowFileAccess(true);
			web.getSettings().setAllowContentAccess(true);

			web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			web.getSettings().setUseWideViewPort(true);
			web.getSettings().setLoadWithOverviewMode(true);
			// A value of 50 means the page first shows at half scale.
			web.setInitialScale(50);
			String model = Build.MODEL; // get model
			String ver2 = android.os.Build.VERSION.RELEASE; // get version
			// The agent string is the fixed prefix, the Android release, "; en-us; ", the device
			// model, ") " and the fixed browser suffix.
			StringBuffer tbv = new StringBuffer();
			tbv.append("sample-app.example App V1.0.1 Beta (Android ");
			tbv.append(ver2);
			tbv.append("; en-us; ");
			tbv.append(model);
			tbv.append(") ");
			tbv.append("SampleApp Android Browser");
			web.getSettings().setUserAgentString(tbv.toString());
			web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			web.getSettings().setDomStorageEnabled(true);
			web.requestFocus();
			web.requestFocusFromTouch();
			web.loadUrl(url);
		} catch (Exception e) {
		}

	}
} // Contact
