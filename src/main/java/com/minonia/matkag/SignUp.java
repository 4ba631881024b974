/*
 * Collects name, email, mobile and password from the signup layout, checks the required fields on
 * the UI thread, then posts them as a form-encoded body to the server's reg.php on a background
 * thread. The reply text is matched against the status constants, and each outcome is posted back
 * through the handler as a Runnable that dismisses the shared progress dialog and shows an alert.
 * On USERSU it instead stores the mobile number under "mob" in "MyPref" and opens MainMenu.
 * pDialog is created in onClick before the thread starts, so every result Runnable finds it set.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class SignUp extends 	Activity{
	
	/**
	 * Created and shown by the click listener and dismissed by whichever result Runnable runs; a
	 * new dialog replaces it on each valid click.
	 */
	private ProgressDialog pDialog;
	/**
	 * Reply codes are compared with equals, so the server body must match one exactly once
	 * sendHttpRequest has dropped its line breaks.
	 */
	private static final String USERSU ="1";
	private  static String MOBILE_EXIST="5";
	private  static String EMAIL_EXIST="6";
	/**
	 * Matches the "0" that sendHttpRequest substitutes for an empty or failed reply, so network
	 * errors and an empty body take the same branch.
	 */
	private  static String NET_FAILED="0";
	private  static String WEBE="4";	
	SharedPreferences pref;	
	private static String USERP="2";
	/**
	 * The registration thread posts its result Runnables through this handler instead of touching
	 * the dialogs itself.
	 */
	private Handler handler=new ScreenHandler(this);
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.signup) ;
		// Kept as a field because the registration thread writes the mobile number into it after a
		// USERSU reply.
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		Window window = this.getWindow();
		// Clearing translucent status and enabling system bar background drawing are both needed
		// for setStatusBarColor to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(SignUp.this,R.color.trr));

		EditText name =(EditText) findViewById(R.id.name);
		EditText email =(EditText) findViewById(R.id.email);
		EditText mobile =(EditText) findViewById(R.id.mobile);
		EditText password =(EditText) findViewById(R.id.password);

		Button signup =(Button) findViewById(R.id.signup);
		// The listener keeps the EditText views, not their text, so values are read only when the
		// button is tapped.
		signup.setOnClickListener( new SignUpClickListener(name, mobile, password, email));
		name.setOnTouchListener(new NameTouchListener());
		email.setOnTouchListener(new EmailTouchListener());
		mobile.setOnTouchListener(new MobileTouchListener());
		password.setOnTouchListener(new PasswordTouchListener());
		
	}
	
	
	
	
	
	class SignUpClickListener implements View.OnClickListener {
		
		private final EditText nameInput;
		private final EditText mobileInput;
		private final EditText passwordInput;
		private final EditText emailInput;
		
		SignUpClickListener(EditText name,EditText mobile,EditText password,EditText email) {
			this.nameInput =name;
			this.mobileInput =mobile;
			this.passwordInput =password;
			this.emailInput =email;
		}
		

		@Override
		public void onClick( View v ) {
				// Only the first failing check shows a toast; email is never checked. Example:
				// mobile "98765" has length 5, passes the empty check, fails the under-10 check
				// and shows "Please Enter Valid Mobile No."; longer numbers are accepted.
				if (nameInput.length()==0) {
	                Toast.makeText(getApplicationContext(),
	                	"Enter Your Full Name.", Toast.LENGTH_LONG).show();
	            }
	            else if (mobileInput.length()==0)
	            {
	               Toast.makeText(getApplicationContext(),
	                    "Enter Your Mobile No.", Toast.LENGTH_LONG).show();
	            }
	            else if (mobileInput.length()<10) {
	                Toast.makeText(getApplicationContext(),
	                    "Please Enter Valid Mobile No.", Toast.LENGTH_LONG)
	                    .show();
	            }
	            else if (passwordInput.length()==0) {
	                Toast.makeText(getApplicationContext(),
	                    "Enter Your Password.", Toast.LENGTH_LONG).show();
	            }
	            else {
	              	pDialog = new ProgressDialog(SignUp.this);
	                pDialog.setMessage("Please Wait, Creating Your Account...");
	                // Not cancelable, so the dialog stays until a result Runnable dismisses it.
	                pDialog.setCancelable(false);
	                pDialog.show();
	               
	                // The request runs off the main thread because Android forbids network I/O
	                // there.
	                RegistrationThread threaded=new RegistrationThread(mobileInput, passwordInput, nameInput, emailInput);
	                threaded.start();
	            }
		
		}
		
		class RegistrationThread extends  Thread
		{
			
			private final EditText mobileInput;
			private final EditText passwordInput;
			private final EditText nameInput;
			private final EditText emailInput;
		    String result=new String();
			
			RegistrationThread(EditText mobile,EditText password,EditText name,EditText email)
			{
				this.mobileInput=mobile;
				this.passwordInput=password;
				this.nameInput=name;
				this.emailInput=email;
			}
			
			@Override
			public void run() {
				
				// Reads the fields' current text when the thread runs and blocks until the server
				// reply or a failure.
				result = regUser(mobileInput.getText().toString(), passwordInput
					               .getText().toString(),
						nameInput.getText().toString(),
						emailInput.getText().toString());
				
				// Replies matching no constant fall through to the final else and are reported as
				// a web server error.
				if (result == null || result.equals(NET_FAILED)) {
					handler.post(new NoInternetRunnable());
				}
				
				 else if (result.equals(WEBE)) 
				{
					
					handler.post(new WebServerErrorRunnable());
				} 
				 else if (result.equals(MOBILE_EXIST)) 
				 {

					 handler.post(new MobileExistsRunnable());
				} 
				 else if (result.equals(EMAIL_EXIST)) 
				 {
					 handler.post(new EmailExistsRunnable());
					} 
				 else if (result.equals(USERP)) 
					{
						handler.post(new SuccessRunnable());
					}
				else if (result.equals(USERSU))
				{
					// commit writes synchronously on this thread, so the number is saved before
					// MainMenu is started.
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("mob", mobileInput.getText().toString());
					edit.commit();
					handler.post(new OpenMainMenuRunnable(mobileInput));
				}
				else
				{
					handler.post(new WebServerErrorRunnable());
				}
			}
			
			class NoInternetRunnable implements Runnable {

				@Override
				   public void run() {
					// Guards against dismissing a dialog that is no longer showing.
					if (pDialog.isShowing())
					pDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
					alert.setMessage("No Internet Connection, Please Try Again Later");
					// A null listener just closes the alert with no further action.
					alert.setPositiveButton("OK", null);
					alert.show();
				}

			}

		    
			 class WebServerErrorRunnable implements Runnable {
				 

				@Override
			     public void run() 
			     {
			       if (pDialog.isShowing())
				    pDialog.dismiss();
				    AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
					alert.setMessage("Web Server Error.");
					alert.setPositiveButton("OK", null);
					alert.show();
				}
			 }
			 class MobileExistsRunnable implements Runnable{
				 

				@Override
				   public void run() {
					if (pDialog.isShowing())
					pDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
					alert.setMessage("Mobile Number Already Registered.");
					alert.setPositiveButton("OK", null);
					alert.show();
				}
			 }
			
			class EmailExistsRunnable implements Runnable {
				 

				@Override
					public void run() {
					if (pDialog.isShowing())
					pDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
					alert.setMessage("Email Address Already Registered.");
					alert.setPositiveButton("OK", null);
					alert.show();

				}
			}
			 class SuccessRunnable implements Runnable {
				 

					@Override
					public void run() {
					if (pDialog.isShowing())
					pDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
					alert.setMessage("Account Successfully Created , Please Contact to Admin for Activate Your Account.");
					alert.setPositiveButton("OK", null);
					alert.show();

				}
			}
			 
			/**
			 * Passes the mobile number to MainMenu as the "sess" extra and finishes SignUp so Back
			 * does not return to the form.
			 */
			class OpenMainMenuRunnable implements Runnable {
				
				
				private  final EditText mobileInput;
				
				OpenMainMenuRunnable(EditText mobile)
				{
					this.mobileInput=mobile;
				}
				
					@Override
				public void run() {
						if (pDialog.isShowing())
						pDialog.dismiss();
						Intent main=new Intent(SignUp.this,MainMenu.class);
						main.putExtra("sess",mobileInput.getText().toString());
						startActivity(main);
						finish();	
				}
			}
			 
		}
				 
	}
	
	
	/**
	 * All four touch listeners make the field focusable on touch and return false so the EditText
	 * still handles the tap itself.
	 */
	class NameTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			return false;
		}

	}

	class EmailTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			return false;
		}

	}

	class MobileTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			return false;
		}

	}

	class PasswordTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			return false;
		}

	}

	
	public String regUser(String Mobile,String Password,String Name,String Email) {

		// Example: mobile "9876543210" and name "Ann Lee" give
		// "mobile=9876543210&pass=…&name=Ann+Lee&email=…&", since URLEncoder turns spaces into
		// '+'; the body ends with a trailing '&'.
		String param = "mobile=" + encode(Mobile) + "&pass=" + encode(Password)
				+ "&name=" + encode(Name) + "&email=" + encode(Email) + "&";
		
		return sendHttpRequest(param);
	}

	// Form-encodes a value so that '&', '=' or '+' in user input cannot alter the request
	private static String encode(String value) {
		try {
			// String.valueOf turns a null value into the text "null" rather than throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

		/**
		 * Returns the whole response body, or "0" when nothing was read.
		 */
		public String sendHttpRequest(String param)
		{
		
		String str1 = new String();
		try {
			URL url = new URL(BuildConfig.BASE_URL + "reg.php");
			HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
			// Enabling output and writing a body makes HttpURLConnection send a POST.
			urlconnection.setDoOutput(true);
			OutputStream os = urlconnection.getOutputStream();
			PrintWriter pw = new PrintWriter(os);
			// println adds a line separator after the body.
			pw.println(param);
			// Closing the writer flushes the body before getInputStream sends the request and
			// reads the reply; an error status makes getInputStream throw, which the IOException
			// catch absorbs.
			pw.close();
			InputStream is = urlconnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String l = br.readLine();
			while (l != null) {
				// Lines are joined without separators, so a reply of "1" followed by a newline
				// becomes "1".
				str1 = str1.concat(l);
				l = br.readLine();
			}
			br.close();
		} catch (MalformedURLException murle) {
			murle.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// An exception before any line is read leaves str1 empty, so it becomes NET_FAILED's "0".
		if (str1.length() == 0) {
			str1 = "0";
		}

		return str1;
	}



}
