/*
 * Lets the user change the account password. The button handler checks that all three fields are
 * filled and that the new and confirm entries match, then shows a blocking progress dialog and
 * starts a worker thread. That thread posts the mobile number saved in preferences, with the old
 * and confirm passwords, to the server and maps the joined reply text to an outcome. It then posts
 * a Runnable for that outcome to the handler, which dismisses the shared progress dialog and shows
 * an alert, emptying the fields only on success.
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

public class ChangePass extends Activity {
	/**
	 * These are reply codes compared against the joined response text. NET_FAILED is also what
	 * sendHttpRequest returns locally when it ends with no text, and any reply matching none of
	 * the three counts as success.
	 */
	private static String INVALID_PASS = "1";
	private static String NET_FAILED = "0";
	private static String WEB_ERR = "3";

	SharedPreferences pref;
	/**
	 * The Handler is created with the activity on the main thread and bound to its looper.
	 * Runnables posted from the worker thread therefore touch dialogs and views on the UI thread.
	 * Those that come after the screen is left are dropped, as their dialogs would have no window.
	 */
	private Handler handler = new ScreenHandler(this);
	/**
	 * Each accepted submit replaces this dialog, and the result Runnable dismisses whichever
	 * dialog is stored here at that moment.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		// This is the mobile number saved under "mob". When the key is absent, the literal "no" is
		// sent as the user parameter.
		final String savedMobile = pref.getString("mob", "no");

// Both flag changes are needed for setStatusBarColor to take effect, and setStatusBarColor is only
// available from API 21.
Window window = ChangePass.this.getWindow();
window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
window.setStatusBarColor(ContextCompat.getColor(ChangePass.this,R.color.trr));

		EditText oldPassE = (EditText) findViewById(R.id.oldpass);
		EditText newPassE = (EditText) findViewById(R.id.newpass);
		EditText conPassE = (EditText) findViewById(R.id.conpass);
		Button cPBTN = (Button) findViewById(R.id.login);
		cPBTN.setOnClickListener(
   new SubmitClickListener(oldPassE, newPassE, conPassE, savedMobile));
		// Each of these listeners only restores focusability and then passes the touch on.
		oldPassE.setOnTouchListener(new OldPassTouchListener());
		newPassE.setOnTouchListener(new NewPassTouchListener());
		conPassE.setOnTouchListener(new ConfirmPassTouchListener());
	} // onCreate

	/**
	 * Keeps the three fields and the saved mobile number so that the worker thread it starts can
	 * read them.
	 */
	class SubmitClickListener implements View.OnClickListener {
		private final EditText oldPassField;
		private final EditText newPassField;
		private final EditText confirmPassField;
		private final String savedMobile;

		public void onClick(View v) {
			// The checks run in order and stop at the first failure, so at most one toast appears.
			// A field holding only spaces has a nonzero length and passes. The match test is exact
			// and case-sensitive, so "Abc" against "abc" is rejected.
			if (oldPassField.length() <= 0) {
				Toast.makeText(getApplicationContext(),"Enter Your Old Password.", Toast.LENGTH_LONG).show();
			} else if (newPassField.length() <= 0)
				Toast.makeText(getApplicationContext(),"Enter Your New Password.", Toast.LENGTH_LONG).show();
			else if (confirmPassField.length() <= 0)
				Toast.makeText(getApplicationContext(),"Re-enter Your New Password.", Toast.LENGTH_LONG).show();
			else if (!(newPassField.getText().toString()).equals(confirmPassField.getText().toString()))
				Toast.makeText(getApplicationContext(),
						"New Password and Confirm Password Does Not Match.",Toast.LENGTH_LONG).show();
			else { pDialog = new ProgressDialog(ChangePass.this);
				pDialog.setMessage("Please Wait, Logging in...");
				// The dialog cannot be cancelled, so the user cannot close it and submit again
				// while the request runs. It stays up until a result Runnable dismisses it.
				pDialog.setCancelable(false);
				pDialog.show();

			// The request runs off the main thread because Android throws
			// NetworkOnMainThreadException for network I/O there. The constructor takes the
			// confirm field before the new field, and the arguments here follow that order.
			Thread locationThread = new ChangePassThread(savedMobile, oldPassField, confirmPassField, newPassField);
				locationThread.start();
			}
		} // onClick

		SubmitClickListener(EditText oldPassField, EditText newPassField,
				EditText confirmPassField, String savedMobile) {
			this.oldPassField = oldPassField;
			this.newPassField = newPassField;
			this.confirmPassField = confirmPassField;
			this.savedMobile = savedMobile;
		} // SubmitClickListener

		class ChangePassThread extends Thread {
			private final EditText oldPassField;
			private final EditText newPassField;
			private final EditText confirmPassField;
			private final String savedMobile;
			String result;

			public void run() {
				result = changePass(savedMobile,
						oldPassField.getText().toString(), confirmPassField
								.getText().toString());
				// A reply of "0", which also covers an empty or failed exchange, gives the
				// no-internet alert; "1" means the old password was wrong; "3" is a server error.
				// Anything else, for example "OK", is treated as success.
				if (result == null || result.equals(NET_FAILED))
					handler.post(new NoInternetRunnable());
				else if (result.equals(INVALID_PASS)) {
					handler.post(new WrongOldPassRunnable());
				} else if (result.equals(WEB_ERR)) {
					handler.post(new ServerErrorRunnable());
				} else
					handler.post(new SuccessRunnable(oldPassField,newPassField, confirmPassField));
			} // run

			ChangePassThread(String savedMobile, EditText oldPassE,
					EditText confirmPassE, EditText newPassE) {
				// This is a placeholder; run replaces it with the reply before any branch reads
				// it.
				result = new String();
				this.savedMobile = savedMobile;
				this.oldPassField = oldPassE;
				this.confirmPassField = confirmPassE;
				this.newPassField = newPassE;
			} // ChangePassThread

			class NoInternetRunnable implements Runnable {
				public void run() {
					// The dialog is dismissed only if it is still showing. Every result Runnable
					// dismisses first and then builds its alert.
					if (pDialog.isShowing())
						pDialog.dismiss();

				AlertDialog alert = new AlertDialog.Builder(ChangePass.this).create();
					alert.setMessage(
							"No Internet Connection, Please Try Again Later");
					// A null listener makes OK simply close the alert.
					alert.setButton("OK", (DialogInterface.OnClickListener) null);
					alert.show();
				} // run
			} // NoInternetRunnable

			class WrongOldPassRunnable implements Runnable {
				public void run() {
					if (pDialog.isShowing())
						pDialog.dismiss();
			AlertDialog alert = new AlertDialog.Builder(ChangePass.this).create();
					alert.setMessage("Old Password is Incorrect.");
					alert.setButton("OK", (DialogInterface.OnClickListener) null);
					alert.show();
				} // run
			} // WrongOldPassRunnable

			class SuccessRunnable implements Runnable {
				private final EditText oldPassField;
				private final EditText newPassField;
				private final EditText confirmPassField;

				public void run() {
					if (pDialog.isShowing())
						pDialog.dismiss();

					// Clears all three fields after a successful change, so the next attempt
					// starts empty.
					oldPassField.setText("");
					newPassField.setText("");
					confirmPassField.setText("");
			AlertDialog alert = new AlertDialog.Builder(ChangePass.this).create();
					alert.setMessage("Password Successfully Changed");
					alert.setButton("OK", (DialogInterface.OnClickListener) null);
					alert.show();
				} // run

				SuccessRunnable(EditText oldPassField2, EditText newPassField2,
						EditText confirmPassField2) {
					this.oldPassField = oldPassField2;
					this.newPassField = newPassField2;
					this.confirmPassField = confirmPassField2;
				} // SuccessRunnable
			} // SuccessRunnable

			class ServerErrorRunnable implements Runnable {

				public void run() {
					if (pDialog.isShowing())
						pDialog.dismiss();

			AlertDialog alert = new AlertDialog.Builder(ChangePass.this).create();
					alert.setMessage("Error : Web Server.");
					alert.setButton("OK", (DialogInterface.OnClickListener) null);
					alert.show();
				} // run
			} // ServerErrorRunnable
		} // ChangePassThread
	} // SubmitClickListener

	public String changePass(String mobile, String oldPass, String confirmPass) {
		// The confirm field is sent as pwd2, and onClick has already required it to equal the new
		// password. For example, mobile "98 76", old "a&b" and confirm "x=y" give the body
		// "user=98+76&pwd=a%26b&pwd2=x%3Dy&".
		String body = "user=" + encode(mobile) + "&pwd=" + encode(oldPass)
				+ "&pwd2=" + encode(confirmPass) + "&";
		return sendHttpRequest(body);
	} // changePass

	// Form-encodes a parameter value so characters like '&' or '=' cannot break the request body
	private static String encode(String value) {
		// String.valueOf turns a null argument into the text "null" instead of throwing. Every
		// Java platform must support UTF-8, so the catch that returns the raw text is not expected
		// to run.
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
			// The endpoint is the build-time BASE_URL with changepass.php appended.
			URL url = new URL(BuildConfig.BASE_URL + "changepass.php");

			HttpURLConnection httpcon = (HttpURLConnection) url
					.openConnection();
			// setDoOutput(true) makes HttpURLConnection send a request body, which it does as a
			// POST.
			httpcon.setDoOutput(true);
			OutputStream out = httpcon.getOutputStream();
			PrintWriter pw = new PrintWriter(out);
			// println adds a line separator after the body. Closing the writer finishes the
			// request before the reply is read.
			pw.println(stringParams);
			pw.close();
			InputStream is = httpcon.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String temp = null;
			// readLine drops line terminators and the lines are joined with nothing between them,
			// so "1\n" becomes "1" and "1\n2" becomes "12".
			while ((temp = br.readLine()) != null)
				responseString = responseString.concat(temp);
			br.close();
		} catch (MalformedURLException urlm) {
			urlm.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// responseString stays empty after any exception above, so an empty reply and a failed
		// exchange both map to NET_FAILED.
		if (responseString.length() == 0)
			return NET_FAILED;
		else
			return responseString;
	} // sendHttpRequest

	class OldPassTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			// Makes the field focusable again if that had been cleared. Returning false leaves the
			// touch unconsumed, so the EditText still places the cursor and opens the keyboard.
			if (v.isFocusable() == false || v.isFocusableInTouchMode() == false) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
			return false;
		} // onTouch
	} // OldPassTouchListener

	class NewPassTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (v.isFocusable() == false || v.isFocusableInTouchMode() == false) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
			return false;
		} // onTouch
	} // NewPassTouchListener

	class ConfirmPassTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (v.isFocusable() == false || v.isFocusableInTouchMode() == false) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
			return false;
		} // onTouch
	} // ConfirmPassTouchListener

	/**
	 * Closes the screen. The View parameter fits the signature Android requires for a layout
	 * onClick handler.
	 */
	public void homeP(View e) {
		finish();
	}

	/**
	 * Configures the WebView with id webview and loads the given URL. Any exception, including a
	 * missing view, is swallowed, and the call then does nothing.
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
			// The initial scale is a percentage, so 50 shows the page at half size.
			web.setInitialScale(50);
			String model = Build.MODEL; // get model
			String ver2 = android.os.Build.VERSION.RELEASE; // get version
			// The user agent is built as a fixed prefix, then the Android release, "; en-us; ",
			// the device model, ") " and a fixed suffix.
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

} // ChangePass
