/*
 * Runs the login screen of an Android app. On start it checks shared preferences for a saved
 * mobile number and, if one is there, jumps straight to MainMenu. Otherwise a valid login tap
 * shows a blocking progress dialog and starts LoginThread, which form-encodes the credentials and
 * POSTs them to login.php. The status string that comes back is turned into an alert dialog
 * through handler. On success a second thread fetches the user's point balance from getpoint.php,
 * then saves both values in preferences and opens MainMenu. The shared pDialog must already be
 * showing before either thread starts, because every result runnable dismisses it.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {
	
	/**
	 * Status codes that login.php's response body is compared against; any other body counts as a
	 * successful login.
	 */
	private static String ID_BLOCK = "3";
	private static String ID_DEACT = "2";
	private static String INVALID_LOGIN = "1";
	/**
	 * Also what sendHttpRequest returns when the request fails or the body is empty.
	 */
	private static String NET_FAILED = "0";
	
	private ProgressDialog pDialog;	
    SharedPreferences pref;
	  
	private Handler handler = new ScreenHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		// "mob" is written only after a successful login, so anything other than the default "no"
		// means a returning user; finish() does not stop the rest of onCreate from running.
		if(!pref.getString("mob", "no").equals("no"))
		{
			startActivity(new Intent(MainActivity.this,MainMenu.class));
			finish();
		}
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.trr));
		final EditText mobile = (EditText) findViewById(R.id.mobile);
		final EditText pwd = (EditText) findViewById(R.id.password);
		final Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new LoginClickListener(mobile,pwd));		
		    mobile.setOnTouchListener(new MobileTouchListener());
		    pwd.setOnTouchListener(new PasswordTouchListener());
	}
	
	@Override
	public void onBackPressed() {
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	    dialogBuilder.setMessage("Are you sure you want to exit?")
	        .setCancelable(false)
	        .setPositiveButton("Yes", new YesListener())
	        .setNegativeButton("No", new NoListener());
	    final AlertDialog dialog = dialogBuilder.create();
	    dialog.show();
	}
		
	public void SignUp(View v)
	{
		startActivity(new Intent(MainActivity.this,SignUp.class));
	}
	class LoginThread extends Thread{
		private final EditText mobile;
		private final EditText pwd;

		@Override
		public void run() {
			// loginUser blocks on the network, which is why it runs on this worker thread rather
			// than in the click handler.
			String login = loginUser(mobile.getText().toString(),pwd.getText().toString());
			// sendHttpRequest returns "0" rather than null, so both checks route a failed request
			// to the no-internet dialog.
			if(login == null || login.equals(NET_FAILED))
			{
				handler.post(new NoInternetRunnable());
			}else{
			if(login.equals(INVALID_LOGIN))
			{
				handler.post(new InvalidLoginRunnable());
			}
			else if(login.equals(ID_DEACT))
			{
				handler.post(new NotActivatedRunnable());
			}
			else if(login.equals(ID_BLOCK))
			{
				handler.post(new BlockedRunnable());
			}
			else
			{
				// The progress dialog stays up here; it is dismissed later by PointPostRunnable or
				// NoInternetRunnable.
				new PointThread(mobile).start();
			}
		}
		}
		private class PointThread extends Thread {
			private final EditText mobile;


			@Override
			public void run() {
				String point = getPoint(mobile.getText().toString());
				// without the balance the login is not complete
				if (point.equals("error"))
					handler.post(new NoInternetRunnable());
				else
					handler.post(new PointPostRunnable(mobile,point));

			}

			PointThread(EditText mobile) {
				this.mobile = mobile;
			}
			class PointPostRunnable implements Runnable
			{
				private final EditText mobile;
				private final String point;


				@Override
				public void run() {
					// commit() writes synchronously, so "mob" is already stored when MainMenu
					// starts, and the next launch of this screen skips the login.
					SharedPreferences.Editor save = pref.edit();
					save.putString("mob", mobile.getText().toString());
					save.putString("point", point);
					save.commit();
					if(pDialog.isShowing()) {
						pDialog.dismiss();
					}
					startActivity(new Intent(MainActivity.this,MainMenu.class));
					finish();
				}

				PointPostRunnable(EditText mobile, String point) {
					this.mobile = mobile;
					this.point = point;
				}

			}
		}

		LoginThread(EditText mobile, EditText pwd) {
			this.mobile = mobile;
			this.pwd = pwd;
		}
		class NoInternetRunnable implements Runnable
		{
			@Override
			public void run() {
				// Removes the "Logging in" dialog first so the alert is not hidden behind it.
				if(pDialog.isShowing()) {
					pDialog.dismiss();
				}
				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
				b.setMessage("No Internet Connection, Please Try Again Later");

				b.setPositiveButton("OK",null);
				b.show();
			}
		}

	
	  class InvalidLoginRunnable implements  Runnable
	   {
		
			@Override
			public void run() {
				if(pDialog.isShowing())
					pDialog.dismiss();
				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);		
				b.setMessage("Invalid Mobile Number and Password.");
				
				b.setPositiveButton("OK", null);
				b.show();
			}
	    }
	      class NotActivatedRunnable implements  Runnable
	        {
		
			@Override
			public void run() {
				if(pDialog.isShowing())
					pDialog.dismiss();
				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);		
				b.setMessage("Your Id Is Not Activated.");
				
				b.setPositiveButton("OK", null);
				b.show();
			}
	     }
	       class BlockedRunnable implements Runnable
	        {
			@Override
			public void run() {
			if(pDialog.isShowing())
					pDialog.dismiss();
				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);		
				b.setMessage("Your Id Is Blocked by Admin.");
				
				b.setPositiveButton("OK", null);
				b.show();
			}
	    }
	 }

	
	class LoginClickListener implements View.OnClickListener{
		private final EditText mobile;
		private final EditText pwd;

		LoginClickListener(EditText mobile, EditText pwd) {
			this.mobile = mobile;
			this.pwd = pwd;
		}
		
		public void onClick(View v) {
			// The checks run in order: empty number, then fewer than 10 characters (a 9-digit
			// entry gets "Please Enter Valid"), then empty password; only length is tested.
			if(mobile.length()<=0)
			{
			   Toast.makeText(getApplicationContext(), "Enter Your Mobile No.", Toast.LENGTH_LONG).show();	
			}
			else if(mobile.length()<10)
			{
			   Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();	
			}
			else if(pwd.length()<=0)
			{
				Toast.makeText(getApplicationContext(), "Enter Your Password.", Toast.LENGTH_LONG).show();
			}
			else
			{
				// A new non-cancelable dialog is made on each accepted tap, so the Back key cannot
				// dismiss it while the login runs.
				pDialog = new ProgressDialog(MainActivity.this);
		        pDialog.setMessage("Please Wait, Logging in...");
		        pDialog.setCancelable(false);
		        pDialog.show();
		        (new LoginThread(mobile,pwd)).start();
	    	}
		}	
	}

  // Form-encodes a value so characters like '&' or '=' cannot add request parameters
  private static String encodeParam(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always available in Java, so in practice this fallback is not reached.
      return value;
    }
  }

  public String loginUser(String mobile,String password){
	    // Example: mobile "9876543210" and password "a&b" build "user=9876543210&pwd=a%26b&",
	    // including the trailing '&'.
	    String request = "";
	    request += "user="+encodeParam(mobile)+"&";
	    request += "pwd="+encodeParam(password)+"&";
	    return sendHttpRequest(request);
  }

  public String sendHttpRequest(String ApiRequest) {
    String response = new String();

    try {
      URL url = new URL(BuildConfig.BASE_URL + "login.php");
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Enabling output makes HttpURLConnection send a POST with the request as its body.
      connection.setDoOutput(true);

      OutputStream outputStream = connection.getOutputStream();
      PrintWriter printer = new PrintWriter(outputStream);
      // println adds a line separator after the form data.
      printer.println(ApiRequest);
      printer.close();

      InputStream inputStream = connection.getInputStream();
      BufferedReader streamReader = new BufferedReader
          (new InputStreamReader(inputStream));
      String inputStr;
      // Response lines are joined without separators, so a multi-line body becomes one string.
      while ((inputStr = streamReader.readLine()) != null)
        response =  response.concat(inputStr);
      streamReader.close();
    } catch (MalformedURLException e1) {
      e1.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // An empty result maps to NET_FAILED, so the caller cannot tell a network error from an empty
    // reply.
    return response.length() == 0 ? "0":response;
  }//End sendHttpRequest(String)
	private class PasswordTouchListener implements View.OnTouchListener {
		
		public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the normal touch handling continue after focus is enabled, so the
		// tap still reaches the field.
		v.setFocusable(true); 
        v.setFocusableInTouchMode(true);
        return false;
		}
  }

	private class MobileTouchListener implements View.OnTouchListener {
		
		public boolean onTouch(View v, MotionEvent event) {
		v.setFocusable(true); 
        v.setFocusableInTouchMode(true);
        return false;
		}
	}
	class YesListener implements DialogInterface.OnClickListener{

		public void onClick(DialogInterface dialog, int which)
		{
			// Closes only this activity when the user confirms the exit prompt.
			finish();
		}
	}
  class NoListener implements DialogInterface.OnClickListener{

	  public void onClick(DialogInterface dialog, int which)
	  {
		  dialog.cancel();
	  }
  }
  /**
   * Fetches the user's balance with a GET request and returns the trimmed body, or "error" on any
   * failure.
   */
  public String getPoint(String mobile) {


    // The mobile number is encoded so it cannot add or change query parameters.
    String url=BuildConfig.BASE_URL + "getpoint.php?user="+encodeParam(mobile);


    String data = "";

    try {
      HttpClient httpClient = new DefaultHttpClient();
      HttpGet httpGet = new HttpGet(url);

      // BasicResponseHandler returns the body and throws for non-2xx statuses, which the catch
      // below turns into "error".
      ResponseHandler<String> responseHandler = new BasicResponseHandler();

      data = httpClient.execute(httpGet, responseHandler);
      data = data.trim();


    } catch (Exception e) {
      System.out.println("ERROR : "+e.getMessage());
      // PointThread treats "error" as a lost connection and shows the no-internet dialog instead
      // of completing the login.
      data = "error";

    }  return data;
  }

}
