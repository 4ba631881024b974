/*
 * Loads the user's saved bank details into four fields and sends edited details back to the
 * server, keyed by the mobile number stored under "mob" in MyPref. On create, GetContacts fetches
 * bankdetails.php in the background and fills the fields through setText2 on the UI thread.
 * Pressing the add button checks that no field is empty, shows pDialog and starts a SaveThread,
 * which posts the form through adddata and sendHttpRequest to updatebank.php and then posts one of
 * three result runnables through handler. Both paths share the one pDialog field, each assigning a
 * new dialog before showing it.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank extends Activity {
    private Handler handler;
    private ProgressDialog pDialog;
    /**
     * Reply codes: sendHttpRequest returns "0" for an empty or failed reply, which SaveThread
     * treats as no connection; a reply of "2" is treated as not updated.
     */
    private static String NET_FAILED = "0";
    private static String WEB_ERR = "2";
    SharedPreferences pref;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank);
        // SaveThread posts its result runnables through this handler rather than touching dialogs
        // from its own thread.
        handler = new ScreenHandler(this);
                    pref = getSharedPreferences("MyPref", MODE_PRIVATE); 
            // Defaults to "no" when no number has been stored, and that text is then sent as the
            // user key.
            String mobile = pref.getString("mob", "no");
		Window window = getWindow();
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.trr));
		
        final EditText acname = (EditText) findViewById(R.id.acname);
        final EditText bankname = (EditText) findViewById(R.id.bankname);
        final EditText acno = (EditText) findViewById(R.id.acno);
        final EditText ifsc = (EditText) findViewById(R.id.ifsc);
        // The dialog it shows is not cancelable, so input is blocked until the fetch finishes.
        new GetContacts().execute();
        
        Button addbank = (Button) findViewById(R.id.addbank);
        // The mobile number is captured once here; a later change to the stored number is not seen
        // by this listener.
        addbank.setOnClickListener(new AddBankClickListener(acname, bankname, acno, ifsc, mobile));
        
        acname.setOnTouchListener(new AcNameTouchListener());
        bankname.setOnTouchListener(new BankNameTouchListener());
        acno.setOnTouchListener(new AcNoTouchListener());
        ifsc.setOnTouchListener(new IfscTouchListener());
    }
    
    /**
     * Makes the field focusable on touch and returns false, so the EditText still receives the
     * event and places the cursor and keyboard as usual; the three listeners below do the same for
     * their fields.
     */
    class AcNameTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        }
    }

    class BankNameTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        }
    }

    class AcNoTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        }
    }

    class IfscTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        }
    }

    /**
     * Called from GetContacts.doInBackground on a worker thread, and view updates must happen on
     * the UI thread, hence runOnUiThread.
     */
    private void setText2(String acname, String acno, String bankname, String ifsc) {
        runOnUiThread(new SetTextRunnable(acname, acno, bankname, ifsc));
    }

    /**
     * Holds the fetched values until the runnable reaches the UI thread; its parameter order is
     * acname, acno, bankname, ifsc, unlike the click listener's.
     */
    class SetTextRunnable implements Runnable {

        private final String acname;
        private final String acno;
        private final String bankname;
        private final String ifsc;

        SetTextRunnable(String acname, String acno, String bankname, String ifsc) {
            this.acname = acname;
            this.acno = acno;
            this.bankname = bankname;
            this.ifsc = ifsc;
        }

        @Override
        public void run() {
            // Views are looked up here because the runnable holds only strings.
            EditText acname = (EditText) findViewById(R.id.acname);
            EditText bankname = (EditText) findViewById(R.id.bankname);
            EditText acno = (EditText) findViewById(R.id.acno);
            EditText ifsc = (EditText) findViewById(R.id.ifsc);

            acname.setText(this.acname);
            acno.setText(this.acno);
            bankname.setText(this.bankname);
            ifsc.setText(this.ifsc);
        }
    }

    class AddBankClickListener implements View.OnClickListener {

        private final EditText acnameEdit;
        private final EditText banknameEdit;
        private final EditText acnoEdit;
        private final EditText ifscEdit;
        private final String mobile;

        AddBankClickListener(EditText acname, EditText bankname, EditText acno, EditText ifsc, String mobile) {
            this.acnameEdit = acname;
            this.banknameEdit = bankname;
            this.acnoEdit = acno;
            this.ifscEdit = ifsc;
            this.mobile = mobile;
        }

        @Override
        public void onClick(View v) {
            // Fields are checked in screen order and only the first empty one is reported; nothing
            // is sent until all four hold text.
            if (acnameEdit.length() <= 0) {
                Toast.makeText(getApplicationContext(), "Enter Your Full Name.", Toast.LENGTH_LONG).show();
            } else if (banknameEdit.length() <= 0) {
                Toast.makeText(getApplicationContext(), "Enter Your Bank Name.", Toast.LENGTH_LONG).show();
            } else if (acnoEdit.length() <= 0) {
                Toast.makeText(getApplicationContext(), "Enter Your Account Number.", Toast.LENGTH_LONG).show();
            } else if (ifscEdit.length() <= 0) {
                Toast.makeText(getApplicationContext(), "Enter Bank Ifsc Code", Toast.LENGTH_LONG).show();
            } else {
                pDialog = new ProgressDialog(Bank.this);
                pDialog.setMessage("Please Wait, Saving Bank Details...");
                // Not cancelable, so a second save cannot start while this one runs; one of the
                // result runnables dismisses it.
                pDialog.setCancelable(false);
                pDialog.show();

                // Network I/O runs off the UI thread; the thread reads the EditText contents when
                // it starts running.
                new SaveThread(mobile, acnameEdit, banknameEdit, acnoEdit, ifscEdit).start();
            }
        }

        class SaveThread extends Thread {

            private final String mobile;
            private final EditText acnameEdit;
            private final EditText banknameEdit;
            private final EditText acnoEdit;
            private final EditText ifscEdit;
            String result;

            SaveThread(String mobile, EditText acname, EditText bankname, EditText acno, EditText ifsc) {
                this.mobile = mobile;
                this.acnameEdit = acname;
                this.banknameEdit = bankname;
                this.acnoEdit = acno;
                this.ifscEdit = ifsc;
                result = new String();
            }

            @Override
            public void run() {
                String result = adddata(
                        mobile,
                        acnameEdit.getText().toString(),
                        banknameEdit.getText().toString(),
                        acnoEdit.getText().toString(),
                        ifscEdit.getText().toString());
                // Worked cases: an empty or failed reply becomes "0" in sendHttpRequest and shows
                // the no-connection message; a reply of exactly "2" shows the not-updated message;
                // any other text, including an error page, counts as success.
                if(result == null || result.equals(NET_FAILED)) {
                    handler.post(new NoInternetRunnable());
                } else {
                    if(result.equals(WEB_ERR)) {
                        handler.post(new NotUpdatedRunnable());
                    } else {
                        handler.post(new SuccessRunnable());
                    }
                }
            }

            /**
             * Each result runnable closes the save dialog if still showing, then shows one message
             * whose OK button just closes it.
             */
            class SuccessRunnable implements Runnable {

                @Override
                public void run() {
                    if(pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(Bank.this);
                    builder.setMessage("Bank Details Successfully Updated.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }

            class NotUpdatedRunnable implements Runnable {

                @Override
                public void run() {
                    if(pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(Bank.this);
                    builder.setMessage("Error: Bank Details Not Updated.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }

            class NoInternetRunnable implements Runnable {

                @Override
                public void run() {
                    if(pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(Bank.this);
                    builder.setMessage("No Internet Connection, Please Try Again Later");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        }
    }
    
    
    /**
     * getData runs off the UI thread, while onPreExecute and onPostExecute run on the UI thread
     * around it.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Bank.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Read again here rather than passed in, with the same "no" default as onCreate.
            String mobile = pref.getString("mob", "no");
            // Making a request to url and getting response
            String data = getData(mobile);
            Log.d("Response: ", "> " + data);
        
            // On any failure getData returns "error", not null, so a failed request reaches the
            // JSON parser and ends in the JSONException branch, leaving the fields empty.
            if (data != null) {
                try {
                    JSONObject jsonObj = new JSONObject(data);

                    // Getting JSON Array node
                    JSONArray dta = jsonObj.getJSONArray("bankdetails");

                    // only the first entry is used
                    for (int i = 0; i < 1; i++) {
                        // An empty bankdetails array makes this throw JSONException, caught below,
                        // so the fields stay blank; a missing key in the entry has the same
                        // effect.
                        JSONObject c = dta.getJSONObject(i);

                        String acname = c.getString("acname");
                        String acno = c.getString("acno");
                        String bankname = c.getString("bankname");
                        String ifsc = c.getString("ifsc");
                        
                        setText2(acname,acno,bankname,ifsc);

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                   
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog, unless it went with the screen
            if (pDialog.isShowing() && !isDestroyed()) {
                pDialog.dismiss();
            }

        }
    }

    // form values are URL-encoded so characters like '&' or '=' can't break the request
    private static String encode(String value) {
        // Null becomes the literal text "null", so the field is still sent.
        if (value == null) {
            return "null";
        }
        try {
            // Example: "A&B Co" becomes "A%26B+Co".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected; if reached it sends the
            // raw value.
            return value;
        }
    }

    /**
     * Builds a form body in the order user, acname, acno, bankname, ifsc, each pair followed by
     * '&', e.g. "user=no&acname=A&acno=1&bankname=B&ifsc=C&".
     */
    public String adddata(String mobile,String acname,String bankname,String acno,String ifsc)
{
    
StringBuffer sb = new StringBuffer();
       sb.append("user=");
       sb.append(encode(mobile));
       sb.append("&");
       sb.append("acname=");
       sb.append(encode(acname));
       sb.append("&");
        sb.append("acno=");
       sb.append(encode(acno));
       sb.append("&");
        sb.append("bankname=");
       sb.append(encode(bankname));
       sb.append("&");
        sb.append("ifsc=");
       sb.append(encode(ifsc));
       sb.append("&");
String outputstring = sb.toString();

        return sendHttpRequest(outputstring);
    }
    
    /**
     * Posts the body to updatebank.php and returns the reply lines joined without separators and
     * without trimming.
     */
    public String sendHttpRequest(String str) {
  //Initialize conn as null object
  HttpURLConnection conn=null;
  //Create backbuffer to store the response
  String backbuffer = new String();

try {
 URL myurl = new URL(BuildConfig.BASE_URL + "updatebank.php");
 // Setting doOutput below makes this connection send the body as a POST.
 conn=(HttpURLConnection)myurl.openConnection();

  //Specify that there will be output to send
 conn.setDoOutput(true);

  //Get outputStream object
  OutputStream o = conn.getOutputStream();

  //Wrap the outputStream in a PrintWriter for text output
 PrintWriter out = new PrintWriter (o);

  // println adds a line separator after the body; closing the writer flushes it and ends the
  // request body before the reply is read.
  out.println(str);
 out.close();

  //Get InputStream
  InputStream i = conn.getInputStream();
  InputStreamReader is = new InputStreamReader(i);
  BufferedReader in = new BufferedReader (is);

  String inputLine;

  // readLine strips line breaks, so a reply of lines "2" and "" is joined into "2".
  while ((inputLine = in.readLine()) != null)
        backbuffer = backbuffer.concat(inputLine);

       in.close();

  } 
  catch (MalformedURLException me) {
      me.printStackTrace();
 } 
  catch (IOException io) {
  io.printStackTrace();
   }
   
   // An empty reply, or an exception before any line was read, leaves backbuffer empty, which maps
   // to "0", the value SaveThread reads as no connection.
   if(backbuffer.length() == 0){
   return "0";
   }
   return backbuffer;
 }
 
 /**
  * Sends a GET to bankdetails.php with the number appended as the user query value and returns the
  * trimmed body; BasicResponseHandler throws for status codes of 300 and above, which lands in the
  * catch and yields "error".
  */
 public String getData(String mobile) {
             String resultdata = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(BuildConfig.BASE_URL + "bankdetails.php?user="+mobile);
                 // Response handler
               ResponseHandler<String> rh = new BasicResponseHandler();
                 // Execute HTTP GET request to get Response body as string   
                 resultdata = httpClient.execute(httpget, rh);
                 resultdata = resultdata.trim(); 
                 return resultdata;
              } catch (Exception e) {
         System.out.println("ERROR : " + e.getMessage());
       return "error";
           }
    
     }
     
     
    /**
     * Takes a View so it can serve as a click handler; closes this screen.
     */
    public void homeP(View view){
		this.finish();
	}

	/**
	 * Loads the given URL into the view with id webview, with JavaScript, DOM storage, form
	 * saving, a 50 percent initial scale and its own user agent; any exception is swallowed, so a
	 * failed setup shows nothing.
	 */
	public void getweb(String url) {
		try {
        WebView web = (WebView)findViewById(R.id.webview);
      WebSettings webSettings = web.getSettings();
      webSettings.setJavaScriptEnabled(true);
      web.getSettings().setSavePassword(true);
      web.getSettings().setSaveFormData(true);
      web.getSettings().setAllowFileAccess(true);
      web.getSettings().setAllowContentAccess(true);
      
      web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
      web.getSettings().setUseWideViewPort(true);
      web.getSettings().setLoadWithOverviewMode(true);
      web.setInitialScale(50);

		String deviceModel = Build.MODEL;
       String osversion  = Build.VERSION.RELEASE;
       
	String personalUserAgent = "other-app.example App V1.0.1 Beta (Android " + osversion + "; en-us; " + deviceModel +")"
			+ " GSOApp Android Browser"
			;
			
			webSettings.setUserAgentString(personalUserAgent);

      web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
      webSettings.setDomStorageEnabled(true);
      web.requestFocus();
      web.requestFocusFromTouch();
	 	   

      web.loadUrl(url);
		} catch (Exception e) {
			}
	}
}
