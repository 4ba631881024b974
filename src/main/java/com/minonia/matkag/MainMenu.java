/*
 * Home screen shown after login. onCreate sends the user to MainActivity when the saved "mob"
 * preference is "no". Each onResume with a mobile or Wi-Fi connection starts PointThread, which
 * fetches the user's balance through getData and saves it under "point", and it also loads a page
 * into the WebView through getweb. showP later reads that saved balance into a dialog. The other
 * handlers start further activities, confirm exits, or clear "mob" to log out.
 */
package com.minonia.matkag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainMenu extends Activity {

	    /**
	     * Holds "mob", the user id or "no" when logged out, and "point", the last balance fetched.
	     * It is assigned in onCreate, so every handler and PointThread assume onCreate has already
	     * run.
	     */
	    SharedPreferences pref;
	    private String data;
	    /**
	     * Kept as a field so CancelPointListener and AddMoneyListener can dismiss the dialog that
	     * showP opened; each showP call replaces it.
	     */
	    Dialog dialog;
	    ProgressDialog pDialog;
	    /**
	     * Configures the WebView and then loads url into it. Any exception is swallowed, so a
	     * layout without R.id.webview (a null from findViewById) only leaves the page unloaded.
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
									// The user agent embeds Build.VERSION.RELEASE and Build.MODEL,
									// so the server can tell the OS version and device apart.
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mainmenu);
				pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
				// A missing key defaults to "no", so a fresh install is treated the same as a
				// logged-out user.
				if(pref.getString("mob","no").equals("no")){
						startActivity(new Intent(MainMenu.this,MainActivity.class));
						// finish() does not end this method, so the window styling below still
						// runs after the redirect.
						finish();
				}
				Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.trr));
	 }
	/**
	 * Blocks while the HTTP request runs, so it must be called off the main thread, as PointThread
	 * does. It returns the trimmed body, or "error" when any exception occurs.
	 */
	public String getData(String id){
        String result = "";
		String responseBody;
       try {
				HttpClient httpclient = new DefaultHttpClient();
				// URL-encoding keeps an id with spaces or '&' from splitting the query string.
				HttpGet httpget = new HttpGet(BuildConfig.BASE_URL + "getpoint.php?user="+URLEncoder.encode(id, "UTF-8"));
                // BasicResponseHandler throws for status codes of 300 and above, so those
                // responses also come back as "error".
                responseBody = httpclient.execute(httpget, new BasicResponseHandler());
                result=responseBody.trim();
            }
        catch(Exception e){
			System.out.println("ERROR : "+e.getMessage());
			result="error";
        }
        return result;
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	public void ItemAbout(MenuItem item){
		startActivity(new Intent(MainMenu.this, About.class));
	}
	public void ItemExit(MenuItem item){
		// Not cancelable, so a back press or an outside tap cannot close the prompt; only Yes or
		// No does.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new ExitYesListener())
				.setNegativeButton("No", new ExitNoListener());
				AlertDialog alert = builder.create();
				alert.show();
	}
	
	class ExitYesListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface di, int arg) {
				// Finishing this activity does not affect activities that are still on the back
				// stack.
				MainMenu.this.finish();
		}
	}

	class ExitNoListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface di, int arg) {
				// Closes only the prompt, and the activity stays open.
				di.cancel();
		}
	}
	/**
	 * Shows whatever balance was last saved. A refresh started in onResume may still be running,
	 * so the value can be stale, and it is "0" before the first successful fetch.
	 */
	public void showP(MenuItem item){
		String point = pref.getString("point","0");
				String mob = pref.getString("mob","no");
				dialog = new Dialog(MainMenu.this,R.style.FullHeightDialog);
				dialog.setContentView(R.layout.point);
				dialog.setCancelable(false);
					TextView un = (TextView)dialog.findViewById(R.id.usern);
						un.setText("User Id: "+mob);
					TextView ppp = (TextView)dialog.findViewById(R.id.pointshow);
						ppp.setText(point);
						ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancelPoint);
		  	   	 		cancel.setOnClickListener(new CancelPointListener());
						Button am = (Button)dialog.findViewById(R.id.addMoney2);
							am.setOnClickListener(new AddMoneyListener());
						dialog.show();
	}
	public void cPass(View view) {
				startActivity(new Intent(MainMenu.this,ChangePass.class));
	}
	public void contactUs(View view) {
				startActivity(new Intent(MainMenu.this,Contact.class));
	}
	public void singleP(View view) {
				startActivity(new Intent(MainMenu.this,Single.class));
	}
	public void logOut(View view) {
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("mob","no");
					// commit() writes synchronously, so "no" is stored before finish() runs and
					// the next launch redirects to MainActivity.
					edit.commit();
			finish();
	}
	/**
	 * Runs getData off the UI thread and writes the result straight into the shared preferences,
	 * with no UI update; showP picks the value up on its next call.
	 */
	class PointThread extends Thread{
		String poin = new String();
		public void run(){
				// If "mob" is missing, the literal "no" is sent as the user id.
				String idd = pref.getString("mob", "no");
				String ss = getData(idd);
				// a failed request keeps the balance saved before
				if (ss.equals("error")) return;
				SharedPreferences.Editor edi = pref.edit();
				edi.putString("point", ss);
				edi.commit();
		}
	}
	public void historyV(View view) {
		startActivity(new Intent(MainMenu.this,History.class));
	}
	public void jodiV(View view) {
		
					startActivity(new Intent(MainMenu.this,Jodi.class));
	}
	public void withV(View view) {
		startActivity(new Intent(MainMenu.this,Withdraw.class));
	}
	public void resV(View view) {
		startActivity(new Intent(MainMenu.this,Result.class));
	}
	class CancelPointListener implements View.OnClickListener{
            public void onClick(View v){
                    dialog.dismiss();
            }
	}
	class AddMoneyListener implements View.OnClickListener{
            public void onClick(View v){
                    dialog.dismiss();
					startActivity(new Intent(MainMenu.this,AddMoney.class));
            }
	}
	/**
	 * Reports true only when the mobile network or the Wi-Fi network is CONNECTED; other network
	 * types are not checked. Any exception logs and yields false.
	 */
	public boolean isNetworkOnline() {
		boolean status=false;
		try{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				netInfo= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status= true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
			return status;
	}
	/**
	 * Runs on every return to this screen, including coming back from the activities it starts, so
	 * the balance and the page are refreshed each time. Offline, both are skipped and the old
	 * "point" value is kept.
	 */
	protected void onResume(){
		super.onResume();
		if(isNetworkOnline()){
			Thread thread = new PointThread();
			thread.start();
			getweb(BuildConfig.BASE_URL + "ad.php");
		}
	}
	@Override
	public void onBackPressed(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new BackExitYesListener())
				.setNegativeButton("No", new BackExitNoListener());
				AlertDialog alert = builder.create();
				alert.show();
	}
	class BackExitYesListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface di, int arg) {
				MainMenu.this.finish();
		}
	}

	class BackExitNoListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface di, int arg) {
				di.cancel();
		}
	}
}
