/*
 * Shows a paged list of withdrawal history records, fetched as JSON from withhistory.php under
 * BuildConfig.BASE_URL for the user value stored under "mob" in the "MyPref" preferences. onCreate
 * starts GetContacts for page 1 with no date filter. Picking a date runs GetContactsOfDate, and
 * showAll runs GetContacts again. Both reset current_page to 1, clear and refill the shared
 * contactList, and rebuild WithdrawAdapter over it. Scrolling to the bottom starts
 * GetMoreContacts, which requests current_page + 1 and adds those rows, with loadingMore keeping
 * more than one such request from starting at once. The layouts mlis2, mlis3 and mlis4 are toggled
 * so that one shows while loading, one when rows exist and one when none came back.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawH extends Activity implements AbsListView.OnScrollListener  {
 
    // Hashmap for ListView
    ArrayList<HashMap<String, String>> contactList;
 
    // Keys used in Hashmap
    static final String KEY_ID = "id";
    /**
     * Row map keys read by WithdrawAdapter; the JSON field "method" is stored under "pmethod", and
     * the other JSON names match their keys.
     */
    static final String KEY_POINT = "amount";
    static final String KEY_METHOD = "pmethod";
    static final String KEY_STATUS = "status";
    static final String KEY_STATUS2 = "status2";
    static final String KEY_DATE = "date";
    static final String KEY_PDATE = "pdate";
    // URL to get contacts JSON
    private static String url = "http://files.example/androapp/filelist.php";
 
	SharedPreferences pref;
	/**
	 * Last page requested: full loads set it to 1 and GetMoreContacts raises it by one before each
	 * request, so after the first load the next bottom scroll asks for page 2.
	 */
	int current_page;
	View footerView;
    // contacts JSONArray
    JSONArray users = null;
	private Intent i;
 
    // List view
    private ListView lv;
	WithdrawAdapter adapter;
	
	/**
	 * Scroll snapshot written by onScroll and onScrollStateChanged and read by isScrollCompleted.
	 */
	int currentFirstVisibleItem , currentVisibleItemCount, totalItemCount, currentScrollState;
	/**
	 * True from the start of a GetMoreContacts run until its onPostExecute, so further bottom
	 * scrolls in that window start nothing.
	 */
	boolean loadingMore = false;
	Long startIndex = new Long(0);
	Long offset = new Long(10);
	private Button showal;
	private DatePicker datePicker;
	private Calendar calendar;
	private TextView dateView;
	/**
	 * Today's date, taken once in onCreate, with month zero-based as Calendar gives it; it is the
	 * first selection of the date dialog.
	 */
	private int year, month, day;
	private ShareActionProvider mShareActionProvider;
	private ProgressDialog pDialog;


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records the position; the load decision waits for a scroll state change, so it is
		// made once scrolling stops rather than on every scroll frame.
		this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
	}

	

    private void isScrollCompleted() {
        // The last visible row is the last list row when first + visible equals total, e.g. first
        // 14, visible 6, total 20 gives 20 == 20 and a load starts once the list is idle.
        if (this.currentVisibleItemCount > 0
                && this.currentScrollState == SCROLL_STATE_IDLE
                && this.totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount)) {
            /*** In this way I detect if there's been a scroll which has completed ***/
            /*** do the work for load more date! ***/
        	
        	if (!loadingMore) {
            	// Set here on the UI thread before execute, so a second idle event arriving before
            	// the task's constructor or callbacks run finds it already true.
            	loadingMore = true;
                new GetMoreContacts(this).execute();
                
            }
        
        }
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawh);
		// The stored "mob" value is the user parameter sent with every history request.
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // With the "no" default this sends the user to MainActivity; finish() does not end
        // onCreate, so the setup below still runs.
        if(pref.getString("mob", "no")=="no"){
            i = new Intent(this, MainActivity.class);
    	startActivity(i);
    	finish();
        }
		 Window window = getWindow();

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.trr));
		// showal stays hidden until a date is picked and is hidden again by showAll.
		showal = (Button) findViewById(R.id.showall2);
		dateView = (TextView) findViewById(R.id.showdate);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
        contactList = new ArrayList<HashMap<String, String>>();
		// Calling async task to get json, once the list it fills is there
		new GetContacts().execute();
        // lv is assigned after GetContacts.execute(), but onPostExecute is posted to the UI thread
        // and runs only after onCreate returns, so lv is set by the time it is used.
        lv = (ListView) findViewById(R.id.historylist91);
		lv.setOnItemClickListener(
		    new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        }
		    }
		);    
		// Sends scroll events to onScroll and onScrollStateChanged, which drive paging.
		lv.setOnScrollListener(this);
		LayoutInflater inflater= (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    footerView  =  inflater.inflate(R.layout.base_list, null, false);
	}
  
	/**
	 * showDialog with 999 creates the dialog through onCreateDialog the first time and reuses it
	 * afterwards.
	 */
	public void datePick(View v){
		showDialog(999);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 999 yields a dialog; it opens on the year, month and day captured in onCreate.
		if (id == 999) {
			return new DatePickerDialog(this, myDateListener, year, month, day);
		}
		return null;
	}
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
			// the picker's month is zero-based
			showDate(selectedYear, selectedMonth+1, selectedDay);
		}
	};
	private void showDate(int year, int month, int day) {
		
		// Pads to two digits so the label reads year/MM/dd; month index 0 from the picker becomes
		// 1 and prints as 01.
		String monthd = checkDigit(month);
		String dayd = checkDigit(day);
		dateView.setText(new StringBuilder().append(year).append("/")
				.append(monthd).append("/").append(dayd).toString());
		showal.setVisibility(View.VISIBLE);
		// The label text set above is what GetContactsOfDate reads as its date filter, so it has
		// to be set before the task starts.
		new GetContactsOfDate().execute();
	}
	/**
	 * Numbers up to 9 get a leading zero (7 gives "07"); 10 and above are unchanged (12 gives
	 * "12").
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}
	/**
	 * Configures the WebView with id webview and loads the given URL into it; any exception from
	 * lookup or setup is swallowed, so a failure leaves the screen unchanged.
	 */
	public void getweb(String url){
	  
	    try{
	    	WebView myWebView = (WebView) this.findViewById(R.id.webview);
	    	WebSettings webSettings = myWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			myWebView.getSettings().setSavePassword(true);
			myWebView.getSettings().setSaveFormData(true);
			myWebView.getSettings().setAllowFileAccess(true);
			myWebView.getSettings().setAllowContentAccess(true);
			myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			myWebView.getSettings().setUseWideViewPort(true);
			myWebView.getSettings().setLoadWithOverviewMode(true);
			// Starts the page at 50 percent scale, together with wide viewport and overview mode.
			myWebView.setInitialScale(50);
			String model = Build.MODEL;
			String v = Build.VERSION.RELEASE;
			// The user agent reports the device's Android release and model taken from Build.
			myWebView.getSettings().setUserAgentString("Sample.example App V1.0.1 Beta (Android "+v+"; en-us; "+model+") SampleApp Android Browser"); 
			myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			myWebView.getSettings().setDomStorageEnabled(true);
			myWebView.requestFocus(); myWebView.requestFocusFromTouch();
			myWebView.loadUrl(url);
			
		}catch(Exception e){}
  }
	
	/**
	 * Closes this screen and returns to whatever activity started it.
	 */
	public void homeV(View v){
		finish();
	}
	public void showAll(View v){
		// The label text "Showing All" is what GetMoreContacts checks to send an empty date filter
		// for later pages.
		dateView.setText("Showing All");
		showal.setVisibility(View.GONE);
		new GetContacts().execute();
	}
	/**
	 * Makes a blocking GET, so it must run off the UI thread; every caller here is a
	 * doInBackground.
	 */
	public String getData(String search, String user, int page) {
        String str = "";
        try {
            HttpClient client = new DefaultHttpClient();
            // The parameters are joined into the query as given, e.g. search "" and page 1 give
            // "...withhistory.php?user=<mob>&date=&page=1".
            HttpGet httpGet = new HttpGet(BuildConfig.BASE_URL + "withhistory.php?user="+user+"&date="+search+"&page="+page);
 
            ResponseHandler<String> handler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // above, which ends up in the catch below.
            str = client.execute(httpGet, handler);
            str = str.trim();
        } catch (Exception e) {
            System.out.println("ERROR : " + e.getMessage());
            // Any failure yields the literal "error", which JSONObject rejects, so callers end up
            // with no rows instead of a crash.
            str = "error";
        }
 
        return str;
 
    }

	
    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
    	
        /**
         * Shows the loading layout and hides the row and empty layouts before the request starts.
         */
        @Override
        protected void onPreExecute() {
        	 
            super.onPreExecute();
           LinearLayout mlis2 = (LinearLayout) findViewById(R.id.mlis2);
           LinearLayout mlis3 = (LinearLayout) findViewById(R.id.mlis3);
           LinearLayout mlis4 = (LinearLayout) findViewById(R.id.mlis4);
           mlis2.setVisibility(View.VISIBLE);
           mlis3.setVisibility(View.GONE);
           mlis4.setVisibility(View.GONE);
 
        }

            @Override
            protected Void doInBackground(Void... params) {
            	pref = getSharedPreferences("MyPref", MODE_PRIVATE);
    			String user = pref.getString("mob", "no");
                // Making a request to url and getting response
            	current_page = 1;
                 // Page 1 with an empty date asks for the whole history from its first page.
                 String jsonStr = getData("",user,current_page);
 
                Log.d("Response: ", "> " + jsonStr);
 
                if (jsonStr != null) {
                    try {
                        // The list is cleared before parsing, so an unparseable body such as
                        // "error" leaves it empty and onPostExecute shows the empty layout.
                        contactList.clear();
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Getting JSON Array node
                        JSONArray contacts = jsonObj.getJSONArray("history");

                        // looping through All Contacts
                        for (int i = 0; i < contacts.length(); i++) {
                            // getString throws JSONException when any of the seven fields is
                            // missing; the loop stops there and keeps only the rows added before
                            // it.
                            JSONObject c = contacts.getJSONObject(i);
 
                            String id = c.getString("id");
                            String amount = c.getString("amount");
                            String pmethod = c.getString("method");
                            String status = c.getString("status");
                            String status2 = c.getString("status2");
                            String date = c.getString("date");
                            String pdate = c.getString("pdate");
 
                            // tmp hashmap for single contact
                            HashMap<String, String> contact = new HashMap<String, String>();
 
                            // adding each child node to HashMap key => value
                            contact.put(KEY_ID, id);
                            contact.put(KEY_METHOD, pmethod);
                            contact.put(KEY_STATUS, status);
                            contact.put(KEY_POINT, amount);
                            contact.put(KEY_DATE, date);
                            contact.put(KEY_STATUS2, status2);
                            contact.put(KEY_PDATE, pdate);
 
                            // adding contact to contact list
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
 
  
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

	           // Picks the empty layout for zero rows and the list layout otherwise, hiding the
	           // loading layout in both cases.
	           int count = contactList.size();
	          LinearLayout  mlis2 = (LinearLayout) findViewById(R.id.mlis2);
	           LinearLayout mlis3 = (LinearLayout) findViewById(R.id.mlis3);
	           LinearLayout mlis4 = (LinearLayout) findViewById(R.id.mlis4);
	           if (count==0)
	           {
	
	            mlis2.setVisibility(View.GONE);
	           mlis3.setVisibility(View.GONE);
	           mlis4.setVisibility(View.VISIBLE);
	           }else{
	        	   
	        	   mlis2.setVisibility(View.GONE);
	 	          mlis3.setVisibility(View.VISIBLE);
	 	          mlis4.setVisibility(View.GONE);
	        	      }  
            /**
            * Updating parsed JSON data into ListView
            * */
            adapter = new WithdrawAdapter(WithdrawH.this, contactList);
            // A new adapter is built on each full load, so the ListView shows the refreshed
            // contactList.
            lv.setAdapter(adapter);
  
        }
  
    }
    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetMoreContacts extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Used only to inflate the footer in the constructor.
    	 */
    	private Activity activity;
    	/**
    	 * Footer inflated per task, added to the list while the page loads and removed when it
    	 * ends.
    	 */
    	private View footer;
    	// a page's entries, joined to the shown list on the UI thread
    	private ArrayList<HashMap<String, String>> more = new ArrayList<HashMap<String, String>>();
    	/**
    	 * Sets loadingMore as well, so the guard is in place even if the task is created outside
    	 * isScrollCompleted.
    	 */
    	GetMoreContacts(Activity activity){
    		this.activity = activity;
    		loadingMore = true;
    		 footer = activity.getLayoutInflater().inflate(R.layout.base_list, null);
    	}
        @Override
        protected void onPreExecute() {
            
            super.onPreExecute();
            // Shows the footer at the end of the list while the next page loads.
            lv.addFooterView(footer);
			footer.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
					}
				});
			
			// Captures the scroll position before the adapter is replaced, because setAdapter
			// returns the list to the top.
			final int position = lv.getFirstVisiblePosition();
			
			// Rebuilding over contactList makes rows added by the previous page load part of the
			// list shown.
			adapter = new WithdrawAdapter (WithdrawH.this, contactList);
            lv.setAdapter(adapter);
			// Moves back to the saved position, one row further down.
			lv.setSelectionFromTop(position+1, 0);

        }
        @Override
        protected Void doInBackground(Void... params) {
        	// "Showing All" maps to an empty date filter; any other label text is sent as the
        	// date, so later pages keep the filter of the first page.
        	String search = (dateView.getText().toString().equals("Showing All") ? "" : dateView.getText().toString());
 
        	pref = getSharedPreferences("MyPref", MODE_PRIVATE);
			String user = pref.getString("mob", "no");
                // Making a request to url and getting response
            	 current_page += 1;
                 // current_page is raised before the request, so the page after the one last
                 // loaded is fetched.
                 String jsonStr = getData(search,user,current_page);
 
                Log.d("Response: ", "> " + jsonStr);
 
                if (jsonStr != null) {
                    try {
                        // Rows go into the task's own list rather than contactList, which is only
                        // changed in onPostExecute on the UI thread.
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        
                        // Getting JSON Array node
                        JSONArray contacts = jsonObj.getJSONArray("history");

                        // looping through All Contacts
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
 
                            String id = c.getString("id");
                            String amount = c.getString("amount");
                            String pmethod = c.getString("method");
                            String status = c.getString("status");
                            String status2 = c.getString("status2");
                            String date = c.getString("date");
                            String pdate = c.getString("pdate");
 
                            // tmp hashmap for single contact
                            HashMap<String, String> contact = new HashMap<String, String>();
 
                            // adding each child node to HashMap key => value
                            contact.put(KEY_ID, id);
                            contact.put(KEY_METHOD, pmethod);
                            contact.put(KEY_STATUS, status);
                            contact.put(KEY_POINT, amount);
                            contact.put(KEY_DATE, date);
                            contact.put(KEY_STATUS2, status2);
                            contact.put(KEY_PDATE, pdate);
 
                            // adding contact to this page's entries
                            more.add(contact);
                        }
                    } catch (JSONException e) {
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
		LinearLayout mlis2 = (LinearLayout) findViewById(R.id.mlis2);

           // Hides the loading layout; the row and empty layouts keep whatever state the last full
           // load set.
           mlis2.setVisibility(View.GONE);
			// Adds this page's rows, none if the request or parse failed, after the rows already
			// loaded.
			contactList.addAll(more);
			if (footer != null) {
				// Removes the footer added in onPreExecute.
				lv.removeFooterView(footer);
			}
            // Cleared even when nothing came back, so a later bottom scroll asks for the following
            // page.
            loadingMore = false;
  
        }
    }
    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetContactsOfDate extends AsyncTask<Void, Void, Void> {
    	
        @Override
        protected void onPreExecute() {
        	 
            super.onPreExecute();
           


           LinearLayout mlis2 = (LinearLayout) findViewById(R.id.mlis2);
           LinearLayout mlis3 = (LinearLayout) findViewById(R.id.mlis3);
           LinearLayout mlis4 = (LinearLayout) findViewById(R.id.mlis4);
           // Same loading state as GetContacts before a date-filtered request.
           mlis2.setVisibility(View.VISIBLE);
           mlis3.setVisibility(View.GONE);
           mlis4.setVisibility(View.GONE);
 
        }

            @Override
            protected Void doInBackground(Void... params) {
            	// The filter comes from the label text that showDate wrote as year/MM/dd.
            	String search = null;
                if (dateView.getText().toString() != ""){
                	search = dateView.getText().toString();
                }
                pref = getSharedPreferences("MyPref", MODE_PRIVATE);
    			String user = pref.getString("mob", "no");
                // Making a request to url and getting response
            	current_page = 1;
                 // Page 1 of the chosen date; later pages of it come from GetMoreContacts, which
                 // reads the same label.
                 String jsonStr = getData(search,user,current_page);
 
                Log.d("Response: ", "> " + jsonStr);
 
                if (jsonStr != null) {
                    try {
                        // Cleared before parsing, so a failed request for a date shows the empty
                        // layout instead of the previous rows.
                        contactList.clear();
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Getting JSON Array node
                        JSONArray contacts = jsonObj.getJSONArray("history");

                        // looping through All Contacts
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
 
                            String id = c.getString("id");
                            String amount = c.getString("amount");
                            String pmethod = c.getString("method");
                            String status = c.getString("status");
                            String status2 = c.getString("status2");
                            String date = c.getString("date");
                            String pdate = c.getString("pdate");
 
                            // tmp hashmap for single contact
                            HashMap<String, String> contact = new HashMap<String, String>();
 
                            // adding each child node to HashMap key => value
                            contact.put(KEY_ID, id);
                            contact.put(KEY_METHOD, pmethod);
                            contact.put(KEY_STATUS, status);
                            contact.put(KEY_POINT, amount);
                            contact.put(KEY_DATE, date);
                            contact.put(KEY_STATUS2, status2);
                            contact.put(KEY_PDATE, pdate);
 
                            // adding contact to contact list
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
 
  
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

	           // Same empty or rows choice as GetContacts, based on how many rows the date filter
	           // returned.
	           int count = contactList.size();
	          LinearLayout  mlis2 = (LinearLayout) findViewById(R.id.mlis2);
	           LinearLayout mlis3 = (LinearLayout) findViewById(R.id.mlis3);
	           LinearLayout mlis4 = (LinearLayout) findViewById(R.id.mlis4);
	           if (count==0)
	           {
	
	            mlis2.setVisibility(View.GONE);
	           mlis3.setVisibility(View.GONE);
	           mlis4.setVisibility(View.VISIBLE);
	           }else{
	        	   
	        	   mlis2.setVisibility(View.GONE);
	 	          mlis3.setVisibility(View.VISIBLE);
	 	          mlis4.setVisibility(View.GONE);
	        	      }  
            /**
            * Updating parsed JSON data into ListView
            * */
            adapter = new WithdrawAdapter(WithdrawH.this, contactList);
            // A new adapter is built over the refilled contactList, replacing the one from the
            // earlier load.
            lv.setAdapter(adapter);
  
        }
  
    }
}
