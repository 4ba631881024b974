/*
 * Shows a list of history entries fetched from a server as JSON, each with credit/debit, points,
 * balance, market and digit fields, either unfiltered or for one picked date. onCreate checks a
 * stored "mob" preference, starts GetContacts for page 1 and registers this activity as the list's
 * scroll listener. Reaching the bottom of the list while idle starts GetMoreContacts for the next
 * page; picking a date starts GetContactsOfDate, and showAll reloads without a filter. All three
 * tasks call getData on a background thread and parse each "history" entry into a string map keyed
 * by the KEY_ constants. They share contactList, current_page and the mlis2/mlis3/mlis4 panels,
 * which switch between the loading, list and empty states.
 */
package com.minonia.matkag;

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

public class History extends Activity implements AbsListView.OnScrollListener  {

    JSONArray users = null;
	/**
	 * Field names read from each JSON entry, reused as the keys of the row maps; HistoryAdapter
	 * reads them back by the same literal strings.
	 */
	static final String KEY_MARKET = "market";
	static final String KEY_ID = "id";
	static final String KEY_DIGIT = "digit";
	static final String KEY_PR = "particular";
	static final String KEY_CRDR = "crdr";
	static final String KEY_POINT = "point";
	static final String KEY_DATE = "datetime";
	static final String KEY_BAL = "balance";
	/**
	 * Latest values reported by onScroll, kept so isScrollCompleted can test whether the end of
	 * the list is visible once scrolling stops.
	 */
	int currentFirstVisibleItem = 0;
	int currentVisibleItemCount = 0;
	int totalItemCount = 0;
	int currentScrollState = 0;

	/**
	 * Page number of the last request: full loads reset it to 1 and each next-page load adds 1
	 * before fetching, so pages go 1, 2, 3 until the next full load.
	 */
	int current_page ;
	/**
	 * Set while a next-page task is pending and cleared in that task's onPostExecute;
	 * isScrollCompleted starts no new page while it is true.
	 */
	boolean loadingMore = false;
	View footerView;
	private ProgressDialog pDialog;
    /**
     * Rows shown by the list. Full loads clear and refill it on the worker thread, next-page loads
     * append to it on the main thread, and HistoryAdapter holds this same list object.
     */
    ArrayList<HashMap<String, String>> contactList;
	private static String url = "http://sample-site.example/androapp/filelist.php";
	private ShareActionProvider mShareActionProvider;
    private ListView lv;
	HistoryAdapter adapter;
	 SharedPreferences pref; 
	 
	 Long startIndex = new Long(0); 
	 Long offset = new Long(10); 
private Button showal;
private TextView dateView;
private Calendar calendar;
private int year, month, day;
private Intent intent;
private DatePicker datePicker;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.history);


// The stored "mob" value identifies the user in every request; without one, the screen hands over
// to MainActivity.
pref = getSharedPreferences("MyPref", MODE_PRIVATE);
 String mob = pref.getString("mob", "no");
if (mob=="no") {
	Intent i=new Intent(History.this,MainActivity.class); 
 startActivity(i);
 finish();
}


// The status bar colour only takes effect when translucent status is off and the window draws the
// system bar backgrounds, so both flag changes come first.
Window window = this.getWindow();
window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
window.setStatusBarColor(ContextCompat.getColor(this,R.color.trr));

 // showal is hidden by showAll and shown again once a date is picked.
 showal=(Button)findViewById(R.id.showall);
 dateView = (TextView) findViewById(R.id.showdate);
 // Today's date, used as the date the picker dialog opens on.
 calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

        // Hashmap for ListView
        contactList = new ArrayList<HashMap<String, String>>();
		// Calling async task to get json, once the list it fills is there
		new GetContacts().execute();

        // lv is assigned here, after the first load was started. This works because that task's
        // onPostExecute, which sets the adapter on lv, is queued on the main thread and can't run
        // before onCreate returns.
        lv = (ListView) findViewById(R.id.historylist99);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {
	
            }
        });

		// This activity's onScroll and onScrollStateChanged drive next-page loading.
		lv.setOnScrollListener(this);
		LayoutInflater layoutInflater 
		= (LayoutInflater)getApplicationContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		footerView = layoutInflater.inflate(R.layout.base_list, null, false);
	}
	
    @Override    
    public void onScroll(AbsListView view, int firstVisibleItem, 
           int visibleItemCount, int totalItemCount) {
        // Only records the positions; the load decision waits for onScrollStateChanged, so a
        // scroll still in progress starts nothing.
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
    
    
    @Override    public void onScrollStateChanged(AbsListView view, 
               int scrollState) {        
    	        this.currentScrollState = scrollState;        
    	        this.isScrollCompleted();    
    }
    
    /**
     * Starts the next page when scrolling has stopped and the last item is visible. Example: with
     * 10 rows, first visible 4 and 6 visible, 4 + 6 = 10, so a load starts; with first visible 3
     * the sum is 9 and nothing happens. The currentVisibleItemCount > 0 test skips the state
     * before the list has laid out any rows.
     */
    private void isScrollCompleted() {        
    	if (this.currentVisibleItemCount > 0 
    	   && this.currentScrollState == SCROLL_STATE_IDLE) {            
    		if(this.totalItemCount == this.currentFirstVisibleItem + this.currentVisibleItemCount){                
    			
    		    if(this.loadingMore == false){                    
    		    	//Do pagination.. i.e. fetch new data                   
    		    	            loadingMore = true;
    		    	
    		    	            new GetMoreContacts(History.this).execute();
    		    	}            
    		         }     
    		      } 
    	} 

	/**
	 * Opens the date picker by asking for dialog 999, the only id onCreateDialog builds a dialog
	 * for.
	 */
	public void datePick(View v) {
		showDialog(999);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity's managed dialogs call this once per id and reuse the returned dialog
		// afterwards.
		if (id == 999) {
			return new DatePickerDialog(this, myDateListener, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
			// the picker's month is zero-based
			showDate(pickedYear, pickedMonth+1, pickedDay);
		}
	};

	/**
	 * Writes the picked date into dateView as year/MM/DD with a zero-padded month and day. For
	 * example, the fourth month, day 5 arrives as month 3, becomes 4 after the +1, and is shown as
	 * 04 and 05. It then reveals the show-all button and reloads for that date; the fetch reads
	 * dateView, so the text must be set before the task starts.
	 */
	private void showDate(int year, int month, int day) {
		String monthsa=checkDigit(month);
		String daysa=checkDigit(day);
		
		dateView.setText(new StringBuilder().append(year).append("/")
				.append(monthsa).append("/").append(daysa));
		
		showal.setVisibility(View.VISIBLE);
		
		new GetContactsOfDate().execute();
	}

	/**
	 * Pads one-digit values with a leading zero: 4 gives "04", and 12 stays "12".
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}
	
	
	
	/**
	 * Loads url2 into the R.id.webview view with JavaScript and DOM storage on, a wide viewport at
	 * initial scale 50, and a user agent holding the device model and Android release. Any
	 * exception is caught and ignored, leaving the page unloaded.
	 */
	public  void getweb(String url2) {
		try{
			WebView webView=(WebView)findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSavePassword(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setInitialScale(50);

			String udv=Build.MODEL;
			String avv=Build.VERSION.RELEASE;

			String userAgent = "SampleSite.example App V1.0.1 Beta (Android " + avv + "; en-us; " + udv + ") SampleApp Android Browser";
			webView.getSettings().setUserAgentString(userAgent);


			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.getSettings().setDomStorageEnabled(true);
			webView.requestFocus();
			webView.requestFocusFromTouch();
			webView.loadUrl(url2);
			
			
					}
		catch (Exception ex) {

			}	
			}
	
	/**
	 * Full load of page 1 with an empty date, used at start and by showAll. onPreExecute shows
	 * mlis2 alone, the worker replaces contactList with the parsed entries, and onPostExecute
	 * shows mlis3 when rows arrived or mlis4 when none did, then binds a new adapter.
	 */
	private class GetContacts extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			LinearLayout mlis2= (LinearLayout) findViewById(R.id.mlis2);
			LinearLayout mlis3= (LinearLayout) findViewById(R.id.mlis3);
			LinearLayout mlis4= (LinearLayout) findViewById(R.id.mlis4);
			
			mlis2.setVisibility(View.VISIBLE); mlis3.setVisibility(View.GONE); mlis4.setVisibility(View.GONE);

		}

		@Override
		protected Void doInBackground(Void... params) {
			 pref = getSharedPreferences("MyPref", MODE_PRIVATE);
			String mob = pref.getString("mob", "no");

			// Making a request to url and getting response
			current_page = 1;
			String resp = getData("",mob,current_page);

			Log.d("Response: ", "> " + resp);

			if (resp != null) {
				try {
					// Clearing before parsing means a reply that isn't valid JSON, such as the
					// "error" string getData returns on failure, leaves the list empty and the
					// mlis4 panel shown.
					contactList.clear();
					
					JSONObject jsonObj = new JSONObject(resp);
					// A missing "history" array, or a missing field in any entry, throws
					// JSONException and stops the loop; entries parsed before that point stay in
					// the list.
					JSONArray users = jsonObj.getJSONArray("history");

					// looping through All Contacts
					for (int i = 0; i < users.length(); i++) {
						JSONObject c = users.getJSONObject(i);

						String market = c.getString(KEY_MARKET);
						String id = c.getString(KEY_ID);
						String digit = c.getString(KEY_DIGIT);
						String particular = c.getString(KEY_PR);
						String crdr = c.getString(KEY_CRDR);
						String point = c.getString(KEY_POINT);
						String date = c.getString(KEY_DATE);
						String balance = c.getString(KEY_BAL);
						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(KEY_ID, id);
						contact.put(KEY_PR, particular);
						contact.put(KEY_CRDR, crdr);
						contact.put(KEY_POINT, point);
						contact.put(KEY_DATE, date);
						contact.put(KEY_BAL, balance);
						contact.put(KEY_DIGIT, digit);
						contact.put(KEY_MARKET, market);						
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
			
			int g=contactList.size();
			
			LinearLayout mlis2= (LinearLayout) findViewById(R.id.mlis2);
			LinearLayout mlis3= (LinearLayout) findViewById(R.id.mlis3);
			LinearLayout mlis4= (LinearLayout) findViewById(R.id.mlis4);
			
			if (g==0) {
			mlis2.setVisibility(View.GONE); mlis3.setVisibility(View.GONE); mlis4.setVisibility(View.VISIBLE);	
			} else {
			mlis2.setVisibility(View.GONE); mlis3.setVisibility(View.VISIBLE); mlis4.setVisibility(View.GONE);
			}
			/**
			 * Updating parsed JSON data into ListView
			 * */

			adapter = new HistoryAdapter(
					History.this, contactList);

			lv.setAdapter(adapter);
		}

	}
	
	/**
	 * Same flow as GetContacts, but sends the text of dateView, as written by showDate, as the
	 * date parameter.
	 */
	private class GetContactsOfDate extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			LinearLayout mlis2= (LinearLayout) findViewById(R.id.mlis2);
			LinearLayout mlis3= (LinearLayout) findViewById(R.id.mlis3);
			LinearLayout mlis4= (LinearLayout) findViewById(R.id.mlis4);
			
			mlis2.setVisibility(View.VISIBLE); mlis3.setVisibility(View.GONE); mlis4.setVisibility(View.GONE);
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			String dor = null;
			if (dateView.getText().toString()!="") dor = dateView.getText().toString();
			
			
			 pref = getSharedPreferences("MyPref", MODE_PRIVATE);
			String mob = pref.getString("mob", "no");

			// Making a request to url and getting response
			current_page = 1;
			// current_page is reset to 1 first, so later next-page loads continue this date's
			// pages from 2.
			String resp = getData(dor,mob,current_page);

			Log.d("Response: ", "> " + resp);

			if (resp != null) {
				try {
					contactList.clear();
					
					JSONObject jsonObj = new JSONObject(resp);
					JSONArray users = jsonObj.getJSONArray("history");

					// looping through All Contacts
					for (int i = 0; i < users.length(); i++) {
						JSONObject c = users.getJSONObject(i);

						String market = c.getString(KEY_MARKET);
						String id = c.getString(KEY_ID);
						String digit = c.getString(KEY_DIGIT);
						String particular = c.getString(KEY_PR);
						String crdr = c.getString(KEY_CRDR);
						String point = c.getString(KEY_POINT);
						String date = c.getString(KEY_DATE);
						String balance = c.getString(KEY_BAL);
						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(KEY_ID, id);
						contact.put(KEY_PR, particular);
						contact.put(KEY_CRDR, crdr);
						contact.put(KEY_POINT, point);
						contact.put(KEY_DATE, date);
						contact.put(KEY_BAL, balance);
						contact.put(KEY_DIGIT, digit);
						contact.put(KEY_MARKET, market);							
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
			
			int g=contactList.size();
			
			LinearLayout mlis2= (LinearLayout) findViewById(R.id.mlis2);
			LinearLayout mlis3= (LinearLayout) findViewById(R.id.mlis3);
			LinearLayout mlis4= (LinearLayout) findViewById(R.id.mlis4);
			
			if (g==0) {
			mlis2.setVisibility(View.GONE); mlis3.setVisibility(View.GONE); mlis4.setVisibility(View.VISIBLE);	
			} else {
			mlis2.setVisibility(View.GONE); mlis3.setVisibility(View.VISIBLE); mlis4.setVisibility(View.GONE);
			}
			/**
			 * Updating parsed JSON data into ListView
			 * */

			adapter = new HistoryAdapter(
					History.this, contactList);

			lv.setAdapter(adapter);
		}

	}
	
	
	/**
	 * Next-page load: it shows a footer while fetching, parses the page into its own list on the
	 * worker thread, and merges that list into contactList only in onPostExecute on the main
	 * thread.
	 */
	private class GetMoreContacts extends AsyncTask<Void, Void, Void> {
		private Activity activity;
		private View footer;
		// a page's entries, joined to the shown list on the UI thread
		private ArrayList<HashMap<String, String>> more = new ArrayList<HashMap<String, String>>();
		
		GetMoreContacts(Activity activity) {
			this.activity = activity;
			loadingMore=true;
			
			
			
			// Each task inflates its own footer, so removeFooterView removes exactly the view this
			// task added.
			footer = activity.getLayoutInflater().inflate(R.layout.base_list, null);
		}

		@Override
		protected void onPreExecute() {
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
				});
			// The footer is added and the list is then rebound; setSelectionFromTop then places
			// the list one row past the row that was first visible before rebinding.
			lv.addFooterView(footer);
			
			int chip=lv.getFirstVisiblePosition();

			/**
			 * Updating parsed JSON data into ListView
			 * */
			adapter = new HistoryAdapter(
					History.this, contactList);
			lv.setAdapter(adapter);
			lv.setSelectionFromTop(chip + 1, 0);
			
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// no date filter while all entries are shown
			String dor = dateView.getText().toString().equals("Showing All") ? "" : dateView.getText().toString();
			
			
			 pref = getSharedPreferences("MyPref", MODE_PRIVATE);
			String mob = pref.getString("mob", "no");

			// Making a request to url and getting response
			current_page = current_page + 1;
			String resp = getData(dor,mob,current_page);

			Log.d("Response: ", "> " + resp);

			if (resp != null) {
				try {
					JSONObject jsonObj = new JSONObject(resp);
					JSONArray users = jsonObj.getJSONArray("history");

					// looping through All Contacts
					for (int i = 0; i < users.length(); i++) {
						JSONObject c = users.getJSONObject(i);

						String market = c.getString(KEY_MARKET);
						String id = c.getString(KEY_ID);
						String digit = c.getString(KEY_DIGIT);
						String particular = c.getString(KEY_PR);
						String crdr = c.getString(KEY_CRDR);
						String point = c.getString(KEY_POINT);
						String date = c.getString(KEY_DATE);
						String balance = c.getString(KEY_BAL);
						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(KEY_ID, id);
						contact.put(KEY_PR, particular);
						contact.put(KEY_CRDR, crdr);
						contact.put(KEY_POINT, point);
						contact.put(KEY_DATE, date);
						contact.put(KEY_BAL, balance);
						contact.put(KEY_DIGIT, digit);
						contact.put(KEY_MARKET, market);				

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
			LinearLayout mlis2= (LinearLayout) findViewById(R.id.mlis2);
		mlis2.setVisibility(View.GONE);
			
		// Appending here rather than in doInBackground keeps contactList from changing off the
		// main thread while the adapter reads it. The adapter holds this same list, so its count
		// includes the new rows.
		contactList.addAll(more);
		if(footer!=null){
		lv.removeFooterView(footer);
		}			
			// Cleared only after the merge, so a later bottom-of-list check can start the
			// following page.
			loadingMore=false;
		}

	}
	
	
	/**
	 * Closes this screen, returning to the activity below it.
	 */
	public void homeV(View v) {
		finish();
	}
	
	/**
	 * Removes the date filter; GetMoreContacts maps the "Showing All" text back to an empty date.
	 */
	public void showAll(View v) {
		dateView.setText("Showing All");
		
		showal.setVisibility(View.GONE);
		 
		new GetContacts().execute();
	}

/**
 * Fetches one page with a blocking GET to BuildConfig.BASE_URL + "history.php", with user, date
 * and page appended as given, and returns the trimmed body. Any failure returns "error", which the
 * callers' JSON parsing rejects. It must run off the main thread, as it does inside the three
 * tasks' doInBackground.
 */
public  String getData(String strDate, String user, int page) {
		String result="";
		try{
	   HttpClient httpclient = new DefaultHttpClient();
	   HttpGet hpg = new HttpGet(BuildConfig.BASE_URL + "history.php?user="+user+"&date="+strDate+"&page="+page);
	   ResponseHandler<String> responseHandler = new BasicResponseHandler();
	   result= httpclient.execute(hpg, responseHandler).trim();
	   
		}
		catch (Exception ex) {
			result="error";
			System.out.println("ERROR : " + ex.getMessage());
		}
		return result;
		
		}
}
