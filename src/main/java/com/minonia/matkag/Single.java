/*
 * Runs a betting screen with twenty amount boxes: the first ten place bets on digits 0 to 9 in the
 * "Open" session and the last ten on 0 to 9 in the "Close" session, with a grand total kept
 * current as the user types. onCreate reads the stored mobile number and balance and, when online,
 * starts DownloadJSON to fill the market list. Choosing a market calls setBgc, which colours the
 * two session times and hides or locks boxes from that market's closed flags. The Play button
 * checks network, balance and minimum, then shows a confirmation dialog whose submit button runs
 * PlayTask to post all twenty values. On success showPlayed clears the boxes and opens a result
 * dialog.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Single extends Activity {

    /**
     * Market picker; its selected position indexes both world and worldlist, which DownloadJSON
     * fills in the same order.
     */
    Spinner mySpinner;
    /**
     * Result dialog built by showPlayed after a successful submit; the cancel and history
     * listeners dismiss it.
     */
    Dialog dl;
    ProgressDialog mProgressDialog;
    private Handler handler = new Handler();
    /**
     * Market names in the same order as world, used only as the spinner's adapter data.
     */
    ArrayList<String> worldlist;
    /**
     * Parsed markets from the server; stays null until DownloadJSON runs and is rebuilt on each
     * run.
     */
    ArrayList<Spin> world;
    /**
     * Reused by DownloadJSON: it first holds the whole response, then each market object in turn.
     */
    JSONObject jsonobject;
    JSONArray jsonarray;
    private ProgressDialog pDialog;
    /**
     * Rows for the confirmation table, rebuilt on every Play tap from the boxes that are not
     * empty.
     */
    ArrayList<HashMap<String, String>> contactList;
    /**
     * Map keys for one confirmation row: digit, amount and session name.
     */
    static final String KEY_NUM = "num99";
    static final String KEY_TXT = "txt99";
    /**
     * Current confirmation dialog; each Play tap replaces it, and PlayTask and
     * DismissClickListener act on whichever one is current.
     */
    Dialog dialog;


    SharedPreferences pref;
    TableLayout tl;
    /**
     * Reply codes: sendHttpRequest returns NET_FAILED whenever it read no body at all.
     */
    private static final String INVALID_LOGIN = "1";
    private static final String NET_FAILED = "0";
    static final String KEY_GAME = "game99";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);

        // Read once here and handed to PlayButtonListener, so the balance checked on Play is the
        // value stored when the screen opened; a default of "0" makes every nonzero total fail the
        // balance check.
        String mob = pref.getString("mob", "no");
        String point = pref.getString("point", "0");

        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.trr));

        // Without a network the list is never loaded and the spinner keeps no adapter, so its
        // position stays INVALID_POSITION and the Play check below stops before world is read.
        if (isNetworkOnline()) {

            new DownloadJSON().execute();

        }

        // Grand total label shared by all twenty watchers.
        TextView a1 = (TextView) findViewById(R.id.gr1);

        EditText num0 = (EditText) findViewById(R.id.single0);
        EditText num1 = (EditText) findViewById(R.id.single1);
        EditText num2 = (EditText) findViewById(R.id.single2);
        EditText num3 = (EditText) findViewById(R.id.single3);
        EditText num4 = (EditText) findViewById(R.id.single4);
        EditText num5 = (EditText) findViewById(R.id.single5);
        EditText num6 = (EditText) findViewById(R.id.single6);
        EditText num7 = (EditText) findViewById(R.id.single7);
        EditText num8 = (EditText) findViewById(R.id.single8);
        EditText num9 = (EditText) findViewById(R.id.single9);
        EditText num10 = (EditText) findViewById(R.id.single10);
        EditText num11 = (EditText) findViewById(R.id.single11);
        EditText num12 = (EditText) findViewById(R.id.single12);
        EditText num13 = (EditText) findViewById(R.id.single13);
        EditText num14 = (EditText) findViewById(R.id.single14);
        EditText num15 = (EditText) findViewById(R.id.single15);
        EditText num16 = (EditText) findViewById(R.id.single16);
        EditText num17 = (EditText) findViewById(R.id.single17);
        EditText num18 = (EditText) findViewById(R.id.single18);
        EditText num19 = (EditText) findViewById(R.id.single19);

        // Each box gets its own watcher, but every one recomputes the sum over all twenty boxes
        // and writes the same label, so any single edit gives the full total.
        num0.addTextChangedListener(new GrandTotalWatcher(a1));
        num1.addTextChangedListener(new GrandTotalWatcher(a1));
        num2.addTextChangedListener(new GrandTotalWatcher(a1));
        num3.addTextChangedListener(new GrandTotalWatcher(a1));
        num4.addTextChangedListener(new GrandTotalWatcher(a1));
        num5.addTextChangedListener(new GrandTotalWatcher(a1));
        num6.addTextChangedListener(new GrandTotalWatcher(a1));
        num7.addTextChangedListener(new GrandTotalWatcher(a1));
        num8.addTextChangedListener(new GrandTotalWatcher(a1));
        num9.addTextChangedListener(new GrandTotalWatcher(a1));
        num10.addTextChangedListener(new GrandTotalWatcher(a1));
        num11.addTextChangedListener(new GrandTotalWatcher(a1));
        num12.addTextChangedListener(new GrandTotalWatcher(a1));
        num13.addTextChangedListener(new GrandTotalWatcher(a1));
        num14.addTextChangedListener(new GrandTotalWatcher(a1));
        num15.addTextChangedListener(new GrandTotalWatcher(a1));
        num16.addTextChangedListener(new GrandTotalWatcher(a1));
        num17.addTextChangedListener(new GrandTotalWatcher(a1));
        num18.addTextChangedListener(new GrandTotalWatcher(a1));
        num19.addTextChangedListener(new GrandTotalWatcher(a1));

        mySpinner = findViewById(R.id.market);
        mySpinner.setOnItemSelectedListener(new MarketSelectListener());

        Button b1 = findViewById(R.id.playGame);
        // The balance and mobile number are captured now, not read again at tap time.
        b1.setOnClickListener(new PlayButtonListener(point, mob));

        Button rg = findViewById(R.id.resetGame);
        rg.setOnClickListener(new ResetClickListener());

    }

    /**
     * Sums all twenty boxes as doubles. Prefixing "0" to each text makes an empty box parse as "0"
     * and leaves a number unchanged, so "" gives 0.0 and "25" becomes "025", which is 25.0.
     */
    private String addNumbers() {
        EditText num0 = (EditText) findViewById(R.id.single0);
        double val0 = Double.parseDouble(0 + num0.getText().toString());
        EditText num1 = (EditText) findViewById(R.id.single1);
        double val1 = Double.parseDouble(0 + num1.getText().toString());
        EditText num2 = (EditText) findViewById(R.id.single2);
        double val2 = Double.parseDouble(0 + num2.getText().toString());
        EditText num3 = (EditText) findViewById(R.id.single3);
        double val3 = Double.parseDouble(0 + num3.getText().toString());
        EditText num4 = (EditText) findViewById(R.id.single4);
        double val4 = Double.parseDouble(0 + num4.getText().toString());
        EditText num5 = (EditText) findViewById(R.id.single5);
        double val5 = Double.parseDouble(0 + num5.getText().toString());
        EditText num6 = (EditText) findViewById(R.id.single6);
        double val6 = Double.parseDouble(0 + num6.getText().toString());
        EditText num7 = (EditText) findViewById(R.id.single7);
        double val7 = Double.parseDouble(0 + num7.getText().toString());
        EditText num8 = (EditText) findViewById(R.id.single8);
        double val8 = Double.parseDouble(0 + num8.getText().toString());
        EditText num9 = (EditText) findViewById(R.id.single9);
        double val9 = Double.parseDouble(0 + num9.getText().toString());
        EditText num10 = (EditText) findViewById(R.id.single10);
        double val10 = Double.parseDouble(0 + num10.getText().toString());
        EditText num11 = (EditText) findViewById(R.id.single11);
        double val11 = Double.parseDouble(0 + num11.getText().toString());
        EditText num12 = (EditText) findViewById(R.id.single12);
        double val12 = Double.parseDouble(0 + num12.getText().toString());
        EditText num13 = (EditText) findViewById(R.id.single13);
        double val13 = Double.parseDouble(0 + num13.getText().toString());
        EditText num14 = (EditText) findViewById(R.id.single14);
        double val14 = Double.parseDouble(0 + num14.getText().toString());
        EditText num15 = (EditText) findViewById(R.id.single15);
        double val15 = Double.parseDouble(0 + num15.getText().toString());
        EditText num16 = (EditText) findViewById(R.id.single16);
        double val16 = Double.parseDouble(0 + num16.getText().toString());
        EditText num17 = (EditText) findViewById(R.id.single17);
        double val17 = Double.parseDouble(0 + num17.getText().toString());
        EditText num18 = (EditText) findViewById(R.id.single18);
        double val18 = Double.parseDouble(0 + num18.getText().toString());
        EditText num19 = (EditText) findViewById(R.id.single19);
        double val19 = Double.parseDouble(0 + num19.getText().toString());

        double result;
        // Example: boxes holding 10 and 25 with all others empty give 35.0, returned as the string
        // "35.0", which callers either display or parse back.
        result = val0 + val1 + val2 + val3 + val4 + val5 + val6 + val7 + val8 + val9;
        result = result + val10 + val11 + val12 + val13 + val14 + val15 + val16 + val17 + val18 + val19;

        return Double.toString(result);
    }

    /**
     * Reports true only if the mobile or the Wi-Fi network is in the CONNECTED state; mobile is
     * checked first, and any exception while asking, such as a missing permission, yields false.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfoMobile != null && netInfoMobile.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                android.net.NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfoWifi != null && netInfoWifi.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Builds a form-encoded body such as "user=98%2076&pwd=..." by percent-encoding both values
     * with Uri.encode; it ends with a trailing "&" and is then posted by sendHttpRequest, whose
     * reply string it returns.
     */
    public String changePass(String mobile, String pass) {

        String serverRespone = "";
        serverRespone = serverRespone + "user=" + Uri.encode(mobile);
        serverRespone = serverRespone + "&pwd=" + Uri.encode(pass);
        serverRespone = serverRespone + "&";

        return sendHttpRequest(serverRespone);
    }

    /**
     * Posts the given body to contact.php and returns the reply with its lines joined without
     * separators. It blocks on network I/O, so it belongs on a background thread, because Android
     * refuses network access on the main thread.
     */
    public String sendHttpRequest(String request) {
        String serverRespone = "";
        try {

            URL url = new URL(BuildConfig.BASE_URL + "contact.php");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send the request as a POST once the body is
            // written.
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            PrintWriter pr = new PrintWriter(out);
            // println appends a line terminator after the body.
            pr.println(request);
            pr.close();
            InputStream in = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            String temp = "";
            while ((temp = br.readLine()) != null) {
                serverRespone = serverRespone.concat(temp);
            }

            br.close();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        // A failed connection and an empty reply both come out as NET_FAILED, so callers only have
        // to test for that one value.
        if (serverRespone.length() == 0) {
            // Here the server is not reachable. Invalid response
            serverRespone = NET_FAILED;
        }
        return serverRespone;

    }

    /**
     * Closes this screen and returns to the one below it in the stack.
     */
    public void homeP(View v) {
        Single.this.finish();
    }

    /**
     * Reads the selected market's two closed flags: c1 governs the open-session time and the first
     * ten boxes, c2 the close-session time and the last ten. "closed" means shut and "" means
     * open, and any other value leaves those views unchanged. Callers must run it only after world
     * is filled and a market is selected.
     */
    public void setBgc() {
        TextView t1 = (TextView) findViewById(R.id.opentime);
        TextView t2 = (TextView) findViewById(R.id.closetime);
        String c1 = world.get(mySpinner.getSelectedItemPosition()).getClosed();
        String c2 = world.get(mySpinner.getSelectedItemPosition()).getClosed2();

        LinearLayout a1 = (LinearLayout) findViewById(R.id.stbl1);
        LinearLayout a2 = (LinearLayout) findViewById(R.id.stbl2);
        LinearLayout a3 = (LinearLayout) findViewById(R.id.stbl3);
        LinearLayout a4 = (LinearLayout) findViewById(R.id.stbl4);

        // set closed bgc
        if (c1.equals("closed")) {
            // A shut open session clears the first ten boxes (their watchers then lower the total)
            // and makes each one unfocusable on touch, so it cannot be typed into.
            t1.setBackgroundColor(Color.RED);
            t1.setTextColor(Color.WHITE);
            a4.setVisibility(View.GONE);
            a1.setVisibility(View.GONE);
            a2.setVisibility(View.GONE);
            a3.setVisibility(View.VISIBLE);

            int total99[] = new int[]{R.id.single0, R.id.single1, R.id.single2, R.id.single3, R.id.single4
                    , R.id.single5, R.id.single6, R.id.single7, R.id.single8, R.id.single9};

            for (int i = 0; i < total99.length; i++) {
                EditText et99 = findViewById(total99[i]);
                et99.setText("");
                et99.setOnTouchListener(new ClearFocusTouchListener());
            }

        } else
            // open bgc
            if (c1.equals("")) {
                // Open session: the touch listener gives focus back to boxes that an earlier shut
                // market made unfocusable, since switching markets does not reset them otherwise.
                t1.setBackgroundColor(Color.parseColor("#3EE41D"));
                t1.setTextColor(Color.WHITE);
                a4.setVisibility(View.GONE);
                a1.setVisibility(View.VISIBLE);
                a2.setVisibility(View.VISIBLE);
                a3.setVisibility(View.GONE);

                int total100[] = new int[]{R.id.single0, R.id.single1, R.id.single2, R.id.single3, R.id.single4
                        , R.id.single5, R.id.single6, R.id.single7, R.id.single8, R.id.single9};

                for (int i = 0; i < total100.length; i++) {
                    EditText et100 = findViewById(total100[i]);
                    et100.setOnTouchListener(new OpenFocusTouchListener());
                }
            }


        // set closed bgc
        if (c2.equals("closed")) {
            // Unlike the c1 branch, this one changes only colours and layout visibility; it does
            // not clear the last ten boxes or alter their focus.
            t2.setBackgroundColor(Color.RED);
            t2.setTextColor(Color.WHITE);
            a4.setVisibility(View.GONE);
            a1.setVisibility(View.GONE);
            a2.setVisibility(View.GONE);
            a3.setVisibility(View.VISIBLE);
        } else
            // open bgc
            if (c2.equals("")) {
                t2.setBackgroundColor(Color.parseColor("#3EE41D"));
                t2.setTextColor(Color.WHITE);
                a4.setVisibility(View.GONE);
                a1.setVisibility(View.VISIBLE);
                a2.setVisibility(View.VISIBLE);
                a3.setVisibility(View.GONE);

                int total2[] = new int[]{R.id.single10, R.id.single11, R.id.single12, R.id.single13, R.id.single14
                        , R.id.single15, R.id.single16, R.id.single17, R.id.single18, R.id.single19};

                for (int i = 0; i < total2.length; i++) {
                    EditText et2 = findViewById(total2[i]);
                    et2.setOnTouchListener(new CloseFocusTouchListener());
                }
            }

    }

    /**
     * Configures the WebView with id webview (JavaScript and DOM storage on, 50 percent initial
     * zoom, a custom user agent built from the device model and Android release) and loads the
     * URL; any exception, such as from a missing view, is dropped silently.
     */
    public void getweb(String url) {
        try {
            WebView webView = findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSavePassword(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setUseWideViewPort(true); //Enable use of wide viewport
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setInitialScale(50); //If you want 50% scaling, this will do it.
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;
            String userAgent = "Sample.example App V1.0.1 Beta (Android " + version + "; en-us; " + model + ") SampleApp Android Browser";
            webView.getSettings().setUserAgentString(userAgent);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.requestFocus();
            webView.requestFocusFromTouch();
            webView.loadUrl(url);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears all twenty boxes; each setText fires that box's watcher, so the label ends at "Grand
     * Total : 0.0".
     */
    class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            int rest[] = new int[]{R.id.single0, R.id.single1, R.id.single2, R.id.single3, R.id.single4, R.id.single5, R.id.single6, R.id.single7, R.id.single8, R.id.single9
                    , R.id.single10, R.id.single11, R.id.single12, R.id.single13, R.id.single14, R.id.single15, R.id.single16, R.id.single17, R.id.single18, R.id.single19};
            for (int i = 0; i < rest.length; i++) {
                EditText ed = findViewById(rest[i]);
                ed.setText("");
            }
        }
    }

    class PlayButtonListener implements View.OnClickListener {
        private final String point;
        private final String mob;

        /**
         * Balance and mobile number as stored in preferences when the screen opened.
         */
        PlayButtonListener(String pnt, String mbNo) {
            point = pnt;
            mob = mbNo;
        }

        @Override
        public void onClick(View arg0) {
            // Checks run in this order: network and selection first, so world is never read while
            // the market list is empty; then balance; then minimum. Example with balance "50":
            // boxes of 30 and 25 total 55 and fail on balance, while a single 5 fails the 10
            // minimum.
            double total = Double.parseDouble(addNumbers());
            double pnt = Double.parseDouble(point);

            // no market is selected when the market list could not be loaded
            if (!isNetworkOnline() || mySpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                Toast.makeText(getApplicationContext(),
                        "No Internet Connection.", Toast.LENGTH_LONG).show();
            } else if (pnt < total) {
                Toast.makeText(getApplicationContext(),
                        "Insufficient Balance to Play the Game.", Toast.LENGTH_LONG).show();
            } else if (total < 10) {
                Toast.makeText(getApplicationContext(),
                        "Enter Minimum Rs. 10 in Box.", Toast.LENGTH_LONG).show();
            } else {

                // A fresh dialog on each tap; being non-cancelable, it closes only through its
                // cancel button or a successful submit.
                dialog = new Dialog(Single.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.playdialog);
                dialog.setCancelable(false);


                // References to the boxes, passed to SubmitClickListener so their text is read at
                // submit time rather than now.
                EditText num0 = (EditText) findViewById(R.id.single0);
                EditText num1 = (EditText) findViewById(R.id.single1);
                EditText num2 = (EditText) findViewById(R.id.single2);
                EditText num3 = (EditText) findViewById(R.id.single3);
                EditText num4 = (EditText) findViewById(R.id.single4);
                EditText num5 = (EditText) findViewById(R.id.single5);
                EditText num6 = (EditText) findViewById(R.id.single6);
                EditText num7 = (EditText) findViewById(R.id.single7);
                EditText num8 = (EditText) findViewById(R.id.single8);
                EditText num9 = (EditText) findViewById(R.id.single9);
                EditText num10 = (EditText) findViewById(R.id.single10);
                EditText num11 = (EditText) findViewById(R.id.single11);
                EditText num12 = (EditText) findViewById(R.id.single12);
                EditText num13 = (EditText) findViewById(R.id.single13);
                EditText num14 = (EditText) findViewById(R.id.single14);
                EditText num15 = (EditText) findViewById(R.id.single15);
                EditText num16 = (EditText) findViewById(R.id.single16);
                EditText num17 = (EditText) findViewById(R.id.single17);
                EditText num18 = (EditText) findViewById(R.id.single18);
                EditText num19 = (EditText) findViewById(R.id.single19);

                contactList = new ArrayList<>();

                // The market name is only displayed; its id, read below, is what gets sent as
                // "market".
                String name = world.get(mySpinner.getSelectedItemPosition()).getName();
                TextView marketView = dialog.findViewById(R.id.market3);
                marketView.setText("Market : " + name);
                // Label shown in the dialog; the rate posted to the server is the separate string
                // "1:9" passed at submit.
                String gm = "SINGLE 1:9";
                TextView t4 = dialog.findViewById(R.id.game);
                t4.setText("GAME - " + gm);
                String mid = world.get(mySpinner.getSelectedItemPosition()).getId();
                String gr2 = addNumbers();
                TextView t5 = dialog.findViewById(R.id.gr2);
                t5.setText("Grand Total : " + gr2);


                int allIds[] = new int[]{R.id.single0, R.id.single1, R.id.single2, R.id.single3, R.id.single4, R.id.single5, R.id.single6, R.id.single7, R.id.single8, R.id.single9
                        , R.id.single10, R.id.single11, R.id.single12, R.id.single13, R.id.single14, R.id.single15, R.id.single16, R.id.single17, R.id.single18, R.id.single19};
                // ipad walks the boxes in order: 0 to 9 become "Open" with the same digit, and 10
                // to 19 become "Close" with ipad minus 10. For example box single13 gives "Close",
                // "3".
                int ipad = 0;
                for (int i = 0; i < allIds.length; i++) {
                    int res = allIds[i];
                    EditText val = findViewById(res);
                    String editTextString = val.getText().toString();
                    String nval;
                    String session;

                    if (ipad > 9) {
                        nval = "" + (ipad - 10);
                        session = "Close";
                    } else {
                        nval = "" + ipad;
                        session = "Open";
                    }

                    // Empty boxes are left out, so if only boxes 2 and 15 hold amounts the table
                    // gets two rows: Open 2 and Close 5.
                    if (!editTextString.equals("")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(KEY_GAME, session);
                        map.put(KEY_NUM, nval);
                        map.put(KEY_TXT, val.getText().toString());

                        // adding HashList to ArrayList
                        contactList.add(map);

                    }
                    ipad++;

                }

                tl = dialog.findViewById(R.id.playtbl2);

                for (int i = 0; i < contactList.size(); i++) {

                    TableRow tr = new TableRow(Single.this);
                    tr.setGravity(Gravity.CENTER);

                    // Rows alternate colours: even indexes get light blue and odd ones white.
                    if ((i % 2) == 1) {
                        tr.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        tr.setBackgroundColor(Color.parseColor("#E8F1F4"));
                    }

                    TextView t1 = new TextView(Single.this);
                    TextView t2 = new TextView(Single.this);
                    TextView t3 = new TextView(Single.this);

                    t1.setGravity(Gravity.CENTER);
                    t2.setGravity(Gravity.CENTER);
                    t3.setGravity(Gravity.CENTER);

                    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                    t1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    t2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f));
                    t3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f));

                    t1.setText(contactList.get(i).get(KEY_GAME));
                    t2.setText(contactList.get(i).get(KEY_NUM));
                    t3.setText(contactList.get(i).get(KEY_TXT));
                    // Padding is in pixels and text size in sp.
                    t1.setPadding(13, 23, 13, 23);
                    t2.setPadding(13, 23, 13, 23);
                    t3.setPadding(13, 23, 13, 23);

                    t1.setTextSize(14);
                    t2.setTextSize(14);
                    t3.setTextSize(14);

                    t1.setTextColor(Color.parseColor("#E22619"));
                    t2.setTextColor(Color.parseColor("#33C91A"));
                    t3.setTextColor(Color.parseColor("#105AEE"));

                    tr.addView(t1);
                    tr.addView(t2);
                    tr.addView(t3);


                    //Add tr to your TableLayout
                    tl.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT,
                            TableLayout.LayoutParams.MATCH_PARENT));

                }

                Button submit = dialog.findViewById(R.id.playBt);
                // The boxes go in order 0 to 19 after mob, market id and rate; PlayTask reads its
                // parameters by position, so this order must match postData's.
                submit.setOnClickListener(new SubmitClickListener(mob, mid, "1:9", num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, num10, num11, num12, num13, num14, num15, num16, num17, num18, num19));

                Button cancel = dialog.findViewById(R.id.cancelBt);
                // Cancelling only closes the dialog; the boxes keep their amounts.
                cancel.setOnClickListener(new DismissClickListener());
                dialog.show();

            }
        }

        /**
         * Keeps the user, market id, rate and all twenty boxes so one tap can hand them to
         * PlayTask as 23 strings.
         */
        class SubmitClickListener implements View.OnClickListener {
            private final String mob;
            private final String mid;
            private final String gm;
            private final EditText num0;
            private final EditText num1;
            private final EditText num2;
            private final EditText num3;
            private final EditText num4;
            private final EditText num5;
            private final EditText num6;
            private final EditText num7;
            private final EditText num8;
            private final EditText num9;
            private final EditText num10;
            private final EditText num11;
            private final EditText num12;
            private final EditText num13;
            private final EditText num14;
            private final EditText num15;
            private final EditText num16;
            private final EditText num17;
            private final EditText num18;
            private final EditText num19;

            SubmitClickListener(String mob, String mid, String gm,
                                EditText num0, EditText num1, EditText num2, EditText num3, EditText num4, EditText num5, EditText num6,
                                EditText num7, EditText num8, EditText num9, EditText num10, EditText num11, EditText num12, EditText num13, EditText num14, EditText num15, EditText num16, EditText num17, EditText num18, EditText num19
            ) {
                this.mob = mob;
                this.mid = mid;
                this.gm = gm;
                this.num0 = num0;
                this.num1 = num1;
                this.num2 = num2;
                this.num3 = num3;
                this.num4 = num4;
                this.num5 = num5;
                this.num6 = num6;
                this.num7 = num7;
                this.num8 = num8;
                this.num9 = num9;
                this.num10 = num10;
                this.num11 = num11;
                this.num12 = num12;
                this.num13 = num13;
                this.num14 = num14;
                this.num15 = num15;
                this.num16 = num16;
                this.num17 = num17;
                this.num18 = num18;
                this.num19 = num19;

            }

            @Override
            public void onClick(View v) {
                // a second tap while the bets are sent would place them twice
                v.setEnabled(false);
                (new PlayTask()).execute(mob, mid, gm, num0.getText().toString(), num1.getText().toString(), num2.getText().toString(),
                        num3.getText().toString(), num4.getText().toString(), num5.getText().toString(), num6.getText().toString(), num7.getText().toString(), num8.getText().toString(), num9.getText().toString(), num10.getText().toString(), num11.getText().toString(), num12.getText().toString(),
                        num13.getText().toString(), num14.getText().toString(), num15.getText().toString(), num16.getText().toString(), num17.getText().toString(), num18.getText().toString(), num19.getText().toString());
            }
        }

        /**
         * Closes the current confirmation dialog without posting anything.
         */
        class DismissClickListener implements  View.OnClickListener {
            public void onClick(View p1)
            {
dialog.dismiss();
            }
            
            
        }
    }

    /**
     * Posts one set of bets off the main thread. failed is written in the background and read in
     * onPostExecute, and AsyncTask orders those calls so the written value is seen.
     */
    private class PlayTask extends AsyncTask<String, Integer, Double> {
        boolean failed;

        @Override
        protected void onPreExecute() {
            // Shows the progress area inside the current confirmation dialog, so that dialog must
            // already be showing when the task starts.
            super.onPreExecute();
            LinearLayout lo;
            lo = dialog.findViewById(R.id.playpb);
            lo.setVisibility(View.VISIBLE);
        }

        @Override
        protected Double doInBackground(String[] params) {
            // Indexes 0 to 2 are user, market and rate, and 3 to 22 are boxes 0 to 19, matching
            // the order built by SubmitClickListener. The return value is unused, so null is
            // returned.
            postData(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params[13], params[14], params[15],
                    params[16], params[17], params[18], params[19], params[20], params[21], params[22]);
            return null;
        }

        // PostData Method
        public void postData(String user, String market, String rate, String single0, String single1, String single2, String single3, String single4, String single5, String single6, String single7, String single8, String single9, String single10, String single11, String single12, String single13, String single14, String single15, String single16, String single17, String single18, String single19) {


            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            // Builds a form POST to play.php with 23 fields: user, market, rate and single0 to
            // single19.
            HttpPost httppost = new HttpPost(BuildConfig.BASE_URL + "play.php");

            try {
                // POST value
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user", user));
                nameValuePairs.add(new BasicNameValuePair("market", market));
                nameValuePairs.add(new BasicNameValuePair("rate", rate));
                nameValuePairs.add(new BasicNameValuePair("single0", single0));
                nameValuePairs.add(new BasicNameValuePair("single1", single1));
                nameValuePairs.add(new BasicNameValuePair("single2", single2));
                nameValuePairs.add(new BasicNameValuePair("single3", single3));
                nameValuePairs.add(new BasicNameValuePair("single4", single4));
                nameValuePairs.add(new BasicNameValuePair("single5", single5));
                nameValuePairs.add(new BasicNameValuePair("single6", single6));
                nameValuePairs.add(new BasicNameValuePair("single7", single7));
                nameValuePairs.add(new BasicNameValuePair("single8", single8));
                nameValuePairs.add(new BasicNameValuePair("single9", single9));
                nameValuePairs.add(new BasicNameValuePair("single10", single10));
                nameValuePairs.add(new BasicNameValuePair("single11", single11));
                nameValuePairs.add(new BasicNameValuePair("single12", single12));
                nameValuePairs.add(new BasicNameValuePair("single13", single13));
                nameValuePairs.add(new BasicNameValuePair("single14", single14));
                nameValuePairs.add(new BasicNameValuePair("single15", single15));
                nameValuePairs.add(new BasicNameValuePair("single16", single16));
                nameValuePairs.add(new BasicNameValuePair("single17", single17));
                nameValuePairs.add(new BasicNameValuePair("single18", single18));
                nameValuePairs.add(new BasicNameValuePair("single19", single19));
                // The pairs are form-encoded in the order they were added.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request; an error status throws, and the reply is read so the connection is freed
                httpclient.execute(httppost, new BasicResponseHandler());

            } catch (ClientProtocolException e) {
                failed = true;
            } catch (IOException e) {
                failed = true;
            } finally {
                // Releases the client's connections whether the post worked or failed.
                httpclient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Double result) {
            // The activity may have closed while the post ran.
            if (isFinishing() || isDestroyed()) {
                // the screen is gone, and its dialogs with it
                return;
            }
            if (failed) {
                // the bets were not placed: they stay in the dialog to submit again
                dialog.findViewById(R.id.playpb).setVisibility(View.GONE);
                dialog.findViewById(R.id.playBt).setEnabled(true);
                Toast.makeText(getApplicationContext(),
                        "No Internet Connection.", Toast.LENGTH_LONG).show();
            } else {
                // Success clears the boxes and swaps the confirmation dialog for the result
                // dialog.
                showPlayed();
            }
        }

    }

    /**
     * Loads the market list in the background and then fills the spinner on the main thread.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // New lists on each run, so markets from an earlier load cannot remain.
            world = new ArrayList<>();
            worldlist = new ArrayList<>();
            // Retrieve JSON Objects from the given URL address
            jsonobject = JSONfunctions.getJSONfromURL(BuildConfig.BASE_URL + "market.php");

            try {
                // Locate the array name in JSON
                jsonarray = jsonobject.getJSONArray("market");

                // optString returns "" for a missing key, so a market without a "closed" field
                // counts as open in setBgc. Each entry is added to world and worldlist together,
                // so index i means the same market in both.
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    // Retrieve JSON Objects
                    Spin map = new Spin();
                    map.setId(jsonobject.optString("id"));
                    map.setMid(jsonobject.optString("mid"));
                    map.setCmid(jsonobject.optString("cmid"));
                    map.setName(jsonobject.optString("name"));
                    map.setTime(jsonobject.optString("time"));
                    map.setTime2(jsonobject.optString("time2"));
                    map.setOpen(jsonobject.optString("open"));
                    map.setOpen2(jsonobject.optString("open2"));
                    map.setClosed(jsonobject.optString("closed"));
                    map.setClosed2(jsonobject.optString("closed2"));

                    world.add(map);

                    worldlist.add(jsonobject.optString("name"));
                }
            } catch (Exception e) {
                // Any exception while reading, such as a missing "market" array, is logged and
                // leaves world holding the markets parsed before it.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            // The adapter is set even when the list is empty, so the spinner always has one, and
            // position 0 is selected once it has items.
            mySpinner.setAdapter(new ArrayAdapter<>(Single.this,
                    android.R.layout.simple_spinner_dropdown_item, worldlist));
            if (world.isEmpty()) {
                // no market could be loaded, so none is selected
                return;
            }

            // The session times row appears only once there is a market to describe.
            LinearLayout m2 = findViewById(R.id.mtime);
            m2.setVisibility(View.VISIBLE);

            TextView t1 = findViewById(R.id.opentime);
            TextView t2 = findViewById(R.id.closetime);

            // Shows the first market's times and state right away, without waiting for the
            // spinner's selection callback.
            String time = world.get(mySpinner.getSelectedItemPosition()).getTime();
            String time2 = world.get(mySpinner.getSelectedItemPosition()).getTime2();

            t1.setText(time);
            t2.setText(time2);

            Single.this.setBgc();

        }

    }

    /**
     * Refreshes the two session times and calls setBgc whenever the user picks another market.
     */
    class MarketSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0,
                                   View arg1, int arg2, long arg3) {

            String time = world.get(mySpinner.getSelectedItemPosition()).getTime();
            String time2 = world.get(mySpinner.getSelectedItemPosition()).getTime2();

            TextView t1 = findViewById(R.id.opentime);
            TextView t2 = findViewById(R.id.closetime);

            t1.setText(time);
            t2.setText(time2);

            Single.this.setBgc();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Recomputes the total from every box on each change to the box it watches and writes it to
     * the label.
     */
    class GrandTotalWatcher implements TextWatcher {
        private final TextView gtr;

        GrandTotalWatcher(TextView gtr) {
            this.gtr = gtr;
        }

        public void afterTextChanged(final Editable s) {
        }

        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        /**
         * The box already holds its new text here, so addNumbers sees the edited value.
         */
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            String str = Single.this.addNumbers();
            gtr.setText("Grand Total : " + str);
        }

    }

    /**
     * Used for the first ten boxes when the open session is shut: clearing focusability before the
     * view handles the touch keeps the box from taking focus and showing the keyboard.
     */
    class ClearFocusTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //return false so you can still click the edit text too.
            v.setFocusable(false);
            v.setFocusableInTouchMode(false);
            return false;
        }
    }

    /**
     * Used for the first ten boxes when the open session is open; it makes the box focusable again
     * on touch.
     */
    class OpenFocusTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //return false so you can still click the edit text too.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        }
    }

    /**
     * Same behaviour as OpenFocusTouchListener, applied to the last ten boxes when the close
     * session is open.
     */
    class CloseFocusTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //return false so you can still click the edit text too.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        }
    }

    /**
     * Called only after a successful post: it clears all twenty boxes (their watchers bring the
     * total back to 0.0), closes the confirmation dialog, and shows a non-cancelable result dialog
     * with cancel, history and home buttons.
     */
    public void showPlayed() {
        int total[] = new int[]{R.id.single0, R.id.single1, R.id.single2, R.id.single3, R.id.single4, R.id.single5, R.id.single6, R.id.single7, R.id.single8, R.id.single9
                , R.id.single10, R.id.single11, R.id.single12, R.id.single13, R.id.single14, R.id.single15, R.id.single16, R.id.single17, R.id.single18, R.id.single19};

        for (int i = 0; i < total.length; i++) {
            int res = total[i];
            EditText et = findViewById(res);
            et.setText("");
        }

        dialog.dismiss();

        dl = new Dialog(Single.this, R.style.FullHeightDialog);
        dl.setContentView(R.layout.played);
        dl.setCancelable(false);
        Button can = dl.findViewById(R.id.cancelPlay);
        can.setOnClickListener(new CancelPlayListener());

        Button his = dl.findViewById(R.id.historybt1);
        his.setOnClickListener(new HistoryClickListener());

        Button gh = dl.findViewById(R.id.gohome1);
        gh.setOnClickListener(new HomeClickListener());
        dl.show();
    }

    /**
     * Closes the result dialog and leaves the user on this screen with empty boxes.
     */
    class CancelPlayListener implements View.OnClickListener {
        public void onClick(View view) {
            dl.dismiss();
        }
    }

    class HistoryClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The result dialog is closed first, and this screen stays underneath History in the
            // back stack.
            dl.dismiss();
            Intent i1 = new Intent(Single.this, History.class);
            startActivity(i1);
        }
    }

    class HomeClickListener implements View.OnClickListener {
        /**
         * Closes this screen and, with it, the result dialog it owns.
         */
        public void onClick(View view) {Single.this.finish();}
    }
}
