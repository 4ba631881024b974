/*
 * Runs the withdrawal screen: it shows the stored balance, checks an entered amount against it,
 * and sends the request to the server on a worker thread. SubmitListener validates the amount,
 * shows a progress dialog and starts RequestThread. That thread posts one runnable to the handler
 * for each possible reply, and every runnable dismisses that dialog before showing its result. On
 * success, the stored "point" preference and the balance label are lowered by the amount, and a
 * dialog offers a way home or to the withdrawal history. The other buttons open the bank-details
 * and history screens.
 */
package com.minonia.matkag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Withdraw extends Activity {
	// Reply codes of the withdraw request
	private static String NET_FAILED = "0", WEB_ERR = "2", BANK_ERR = "5", POINT_ERR = "4";
	/**
	 * RequestThread posts every outcome through this handler, so dialogs and views are touched
	 * from the handler's thread, not the worker thread.
	 */
	private Handler handler = new ScreenHandler(this);
	Dialog dl;
	/**
	 * Shared by SubmitListener, which creates it, and by each outcome runnable, which dismisses
	 * it.
	 */
	private ProgressDialog pDialog;
SharedPreferences pref;
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		// Mobile and balance are kept as strings under "mob" and "point". A missing balance reads
		// as "0".
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		final String mobile = pref.getString("mob", "no");
		// Read once here. SubmitListener keeps this value for its balance check, while
		// SuccessRunnable rereads and rewrites the stored one.
		final String points = pref.getString("point", "0");
		final Button submit = (Button) findViewById(R.id.submit);
		final TextView tv =(TextView) findViewById(R.id.vh9);
		tv.setText("Available Balance : " + points);	
	Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        w.setStatusBarColor(ContextCompat.getColor(this,R.color.trr));
		
		final EditText points2 = (EditText) findViewById(R.id.points);
		
	submit.setOnClickListener(new SubmitListener(points2, points,mobile));
			final Button cbt1 = (Button) findViewById(R.id.cbt1);
	 	
	 	cbt1.setOnClickListener(new BankListener());
	 	
	 	final Button wbt1 = (Button) findViewById(R.id.wbt1);
	 	
	 	wbt1.setOnClickListener(new WithdrawHistoryListener());
	 // The amount field becomes focusable on first touch.
	 points2.setOnTouchListener(new TouchListener());
	}
		class TouchListener implements OnTouchListener {

   @Override
   public boolean onTouch(View v, MotionEvent event) {

      v.setFocusable(true);
      v.setFocusableInTouchMode(true);
      // Returning false lets the EditText still handle the touch itself.
      return false;
   }      
}
	
	class WithdrawHistoryListener implements OnClickListener {
		public void onClick (View v) {
			startActivity(new Intent(Withdraw.this, WithdrawH.class));
		}
	}
	
	class BankListener implements OnClickListener {
		public void onClick (View v) {
			startActivity(new Intent(Withdraw.this, Bank.class));
		}
	}
	
	/**
	 * Checks run in order: empty field, below the 500 minimum, then above the balance. Only an
	 * amount passing all three is sent.
	 */
	class SubmitListener implements OnClickListener {
		private final EditText points;
		private final String balance, mobile;
		
		public SubmitListener (EditText o, String s, String m) {
			points = o;
			balance = s;
			mobile = m;	
		}
		
		public void onClick (View v) {
			// An empty field gives 0, so parseDouble is never called on "".
			double BPoints = points.length() > 0 ? Double.parseDouble(points.getText().toString()) : 0;
 	 		double Points = Double.parseDouble(balance);
 	 		// With a balance of 1200, entering 300 shows the minimum message, 1500 shows the
 	 		// no-balance message, and 800 is sent.
 	 		if (points.length() <= 0) {
 	 			Toast.makeText(getApplicationContext(), "Enter Amount to Withdraw.", Toast.LENGTH_LONG).show();
 	 		} else if (BPoints < 500) {
 	 			Toast.makeText(getApplicationContext(), "Minimum Withdraw Amount is 500.", Toast.LENGTH_LONG).show();
 	 		} else if (BPoints > Points) {
 	 			Toast.makeText(getApplicationContext(), "You Don't Have Balance to Withdraw.", Toast.LENGTH_LONG).show();
 	 		} else {
 	 			pDialog = new ProgressDialog (Withdraw.this);
	 			pDialog.setMessage("Please Wait, Sending Request");
	 			// Not cancelable, so it stays until one of the outcome runnables dismisses it.
	 			pDialog.setCancelable(false);
	 			pDialog.show();
 	 			// The network call runs off the main thread. The mobile number and the field
 	 			// itself are passed, and the text is read in run.
 	 			new RequestThread(mobile, points).start();
 	 		}
		}
		
		class RequestThread extends Thread {
			private final String mobile;
			private final EditText points;
			String result;

			public RequestThread (String m, EditText o) {
				mobile = m;
				points = o;
				result = new String ();
			}
			
			public void run () {
				result = adddata(mobile, points.getText().toString());
				
				// Replies are compared as exact strings. Any reply that is not null and matches
				// none of the four codes is treated as success.
				if (result == null || result.equals(NET_FAILED)) {
					handler.post(new NoInternetRunnable());
				} else if (result.equals(BANK_ERR)) {
					handler.post(new NoBankRunnable());
				} else if (result.equals(WEB_ERR)) {
					handler.post(new SendErrorRunnable());
				} else if (result.equals(POINT_ERR)) {
					handler.post(new InsufficientRunnable());
				} else {
					handler.post(new SuccessRunnable(points));
				}
  			}
  			
	  		class NoInternetRunnable implements Runnable {
  				public void run () {
  					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
  						
  					AlertDialog.Builder alert = new AlertDialog.Builder(
  							Withdraw.this);
  					
  					alert.setMessage("No Internet Connection, Please Try Again Later");

   					alert.setPositiveButton("OK", null);
   					alert.show();
  				}
  			}

  			class NoBankRunnable implements Runnable {
  				public void run () {
  					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
  						
  					AlertDialog.Builder alert = new AlertDialog.Builder(
  							Withdraw.this);
  					
  					alert.setMessage("First Add Your Bank Account Details, After You Can Request For Withdraw Amount.");

   					alert.setPositiveButton("OK", null);
   					alert.show();
  				}
  			}

  			class SendErrorRunnable implements Runnable {
  				public void run () {
  					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
  						
  					AlertDialog.Builder alert = new AlertDialog.Builder(
  							Withdraw.this);
  					
  					alert.setMessage("Error: Sending Request.");

   					alert.setPositiveButton("OK", null);
   					alert.show();
  				}
  			}

  			class InsufficientRunnable implements Runnable {
  				public void run () {
  					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
  					AlertDialog.Builder alert = new AlertDialog.Builder(
  							Withdraw.this);
  					
  					alert.setMessage("Insufficient Amount to Withdraw.");

   					alert.setPositiveButton("OK", null);
   					alert.show();
  				}
  			}

  			class SuccessRunnable implements Runnable {
  				private final EditText points;
  				
  				public SuccessRunnable (EditText o) {
  					points = o;
  				}

  				public void run () {
  					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
  					
  					// The new balance is the stored one minus the entered amount, cut to an int.
  					// 1200.5 minus 500 gives 700.5, which is stored as "700".
  					double myPoint = Double.parseDouble(points.getText().toString());
					double currentPoint = Double.parseDouble(pref.getString("point", "0"));
					double remainPoint = currentPoint - myPoint;
					int newpoint = (int)remainPoint;
					
					String remainPoints = newpoint + "";
  					
  					SharedPreferences.Editor editor = pref.edit();
					editor.putString("point", remainPoints);
					// commit writes synchronously, so the new balance is saved before the dialog
					// appears.
					editor.commit(); 
  					
  					// Not cancelable. It closes only through one of its two buttons.
  					dl = new Dialog(Withdraw.this, R.style.FullHeightDialog);
   					dl.setContentView(R.layout.withdrawed);
   					dl.setCancelable(false);
   					final Button gohome2 = (Button) dl.findViewById(R.id.gohome2);
   					gohome2.setOnClickListener(new GoHomeListener());
   					final Button withhis = (Button) dl.findViewById(R.id.withhis);
   
  		 			withhis.setOnClickListener(new HistoryListener());
			 		dl.show();
  							
   					// Clearing the field stops the same amount from being sent again by accident.
   					points.setText("");
   					
   					final TextView tv =(TextView) findViewById(R.id.vh9);
					tv.setText("Available Balance : " + remainPoints );
  				}
  				
  				class GoHomeListener implements OnClickListener {
					public void onClick(View v) {
  						dl.dismiss();
  					}
  				}
  				
  				class HistoryListener implements OnClickListener {
					public void onClick(View v) {
						dl.dismiss();
						Withdraw.this.startActivity(new Intent(Withdraw.this, WithdrawH.class));

  					}
  				}
			 }
		}
	}
	
	/**
	 * Builds an unencoded form body with a trailing "&". User "abc" and points "500" give
	 * "user=abc&points=500&".
	 */
	public String adddata (String user, String points) {
		String postData = "user=";
  		postData += user;
  		postData += "&points=";
  		postData += points;
  		postData += "&";
  		String result = sendHttpRequest(postData);
  		return result;
  	}

    /**
     * Setting doOutput and writing the body makes HttpURLConnection send a POST. Reply lines are
     * joined with no separator, and an empty result becomes "0".
     */
    public String sendHttpRequest (String postData) {
    	String url = BuildConfig.BASE_URL + "withdraw.php";
    	String result = new String ();
       	
       	try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			
			OutputStream out = con.getOutputStream();
	        PrintWriter output = new PrintWriter(out);
	        // println adds a line separator after the body. Closing the writer flushes it before
	        // the reply is read.
	        output.println(postData);
	        output.close();
	      
	        InputStream in = con.getInputStream();        
	        InputStreamReader isr = new InputStreamReader(in);
	        BufferedReader br  = new BufferedReader(isr); 
	        String line;
	        while ((line = br.readLine()) != null) {
	        	result = result.concat(line);
	        }
	        br.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
       	
       	return result.length() == 0 ? "0" : result;
    }
    
    /**
     * Sends a GET to getpoint.php and returns the trimmed body, or "error" if any exception
     * occurs.
     */
    public String getPoint (String user) {
		String responseStr;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(BuildConfig.BASE_URL + "getpoint.php?user="	+ user);
			BasicResponseHandler handler = new BasicResponseHandler();
			responseStr = client.execute(getRequest, handler);
			responseStr = responseStr.trim();
		} catch (Exception ex) {
			System.out.println("ERROR : " + ex.getMessage());
			responseStr = "error";
		}

		return responseStr;
	}
    
 

 /**
  * Ends this activity.
  */
 public void homeP(View v) {
 finish();
 
 }
    /**
     * Sets up the layout's WebView and loads the URL. Any exception is swallowed, so a missing
     * view does nothing.
     */
    public void getweb(String url) {
    	
    	try{
   WebView browser = (WebView)findViewById(R.id.webview);
       browser.getSettings().setJavaScriptEnabled(true);
       browser.getSettings().setSavePassword(true);
       browser.getSettings().setSaveFormData(true);
       browser.getSettings().setAllowFileAccess(true);
       browser.getSettings().setAllowContentAccess(true);
       
       browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
   
   browser.getSettings().setUseWideViewPort(true);
   
   browser.getSettings().setLoadWithOverviewMode(true);
   
   // Starts the page at 50 percent scale, used together with the wide viewport and overview mode.
   browser.setInitialScale(50);
   
   String version = Build.MODEL;
String appVersion = Build.VERSION.RELEASE;
// The user agent includes the Android release and the device model.
browser.getSettings().setUserAgentString("GSOMp3.in App V1.0.1 Beta (" + "Android " + appVersion + "; " + "en-us; " + version + ") " + "GSOApp Android Browser");
   browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
   browser.getSettings().setDomStorageEnabled(true);
   
   browser.requestFocus();
   browser.requestFocusFromTouch();
    
   browser.loadUrl(url);
   
   
    	} catch (Exception e){
    		
    	}
    }
}
