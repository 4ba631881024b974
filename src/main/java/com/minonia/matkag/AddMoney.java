/*
 * Shows a server page for adding money inside a WebView, with a progress dialog covering the load.
 * onCreate configures the view, attaches ErrorWebViewClient and ProgressChromeClient, and loads
 * addmoney.php from BuildConfig.BASE_URL. The chrome client dismisses the shared pDialog once
 * progress reaches 100, and onDestroy dismisses it if the page never finished. A load error
 * replaces the content with a locally built HTML message. The Back key steps through WebView
 * history before leaving the screen.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class AddMoney extends Activity
{
  ProgressDialog pDialog;

public void onCreate(Bundle savedInstanceState)
  {
    ADRTLogCatReader.onContext(this, "com.aide.ui");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.addmoney);
		Window window = getWindow();
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.trr));
		
    
// Any exception during setup is logged and shown as a toast, so the activity stays open with
// whatever part of the view was already configured.
try
    {
    	pDialog = new ProgressDialog(AddMoney.this);
	  	pDialog.setMessage("Please Wait, Loading...");
	  	// Cancelable, so the user can dismiss the dialog with Back while the page is still
	  	// loading.
	  	pDialog.setCancelable(true);
	  	pDialog.show();
	  	
      WebView web = (WebView)findViewById(R.id.addmoney3);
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
       
	// Example: Android 10 on a device whose model is X gives "(Android 10; en-us; X) CGApp Android
	// Browser" after the app prefix.
	String personalUserAgent = "sample-app.example App V1.0.1 Beta (Android " + osversion + "; en-us; " + deviceModel +")"
			+ " CGApp Android Browser"
			;
			webSettings.setUserAgentString(personalUserAgent);
	
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
      
    
      web.getSettings().setBuiltInZoomControls(false);
      webSettings.setDomStorageEnabled(true);
      web.requestFocus();
      web.requestFocusFromTouch();
	// The client is set before loadUrl, so an error on the very first load already reaches
	// loadError.
	web.setWebViewClient(new ErrorWebViewClient());	   

      web.loadUrl(BuildConfig.BASE_URL + "addmoney.php");

      
      // Attached after loadUrl; progress reported from then on drives setProgress and the
      // dismissal of pDialog.
      web.setWebChromeClient(new ProgressChromeClient(this));

    }
    catch (Exception e)
    {
      String tag = getClass().getSimpleName();
      Log.e(tag, "Browser:" + e.getMessage());
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }
  protected void onDestroy()
  {
    // the page may still be loading: its progress dialog goes with the screen
    if (pDialog.isShowing())
      pDialog.dismiss();
    super.onDestroy();
  }
  /**
   * Back first walks through pages visited inside the WebView and only closes the screen when no
   * history is left; any other key gets the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    WebView webView = (WebView)findViewById(R.id.addmoney3);
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack()))
    {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  class ErrorWebViewClient extends WebViewClient
      {
    /**
     * Lets the base class handle the error first, then replaces the content with the offline
     * message.
     */
    public void onReceivedError(WebView view, int errCode, String description, String failUrl)
    {
      super.onReceivedError(view, errCode, description, failUrl);
				loadError();
    }
  }
  
    private void loadError() {
         
          // build the error html page and show it
          String html = "<html><head><title>Error</title></head><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
        + "<tr>"
        + "<td><div align=\"center\"><font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font></div></td>"
        + "</tr>"
        + "</table><html><body>";
          System.out.println("html "+html);
          // The markup is Base64-encoded and loaded with the base64 flag, so its quotes and
          // symbols pass through loadData without URL-escaping.
          String encoded = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
          WebView myWebView = (WebView) findViewById(R.id.webview);
          myWebView.loadData(encoded, "text/html; charset=utf-8", "base64");
          System.out.println("loaded html");
      }
    
    class ProgressChromeClient extends WebChromeClient
      {
        /**
         * Activity whose window progress bar is updated.
         */
        private final Activity webActivity;
        
        ProgressChromeClient(Activity activity)
        {
          webActivity = activity;
        }
       public void onProgressChanged(WebView view, int newProgress) {
					WebView web = (WebView)findViewById(R.id.addmoney3);
					// WebView reports 0 to 100 while the activity progress scale runs to 10000, so
					// 100 becomes 10000, a full bar.
					webActivity.setProgress(newProgress * 100);
          // Only a complete load closes the dialog; the isShowing check skips a dialog the user
          // already cancelled.
          if(newProgress == 100 && pDialog.isShowing()){
            pDialog.dismiss();
            
          }
        } 
      }
       
      
      
    /**
     * With no active network getActiveNetworkInfo gives null, so the result is false; otherwise it
     * reflects whether that network reports itself connected.
     */
    public boolean isNetworkAvailable()
      {
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
        return (activeNetInfo != null) && (activeNetInfo.isConnected());
      }
    /**
     * Takes a View so it can serve as a click handler; closes this screen.
     */
    public void homeP(View view){
		this.finish();
	}
}
