/*
 * Feeds a list of withdrawal records to a list view. Each record is a map of string fields, and
 * each row is inflated from withdraw_list. Rows alternate between two view types, so backgrounds
 * shade on even and odd positions. The status text is coloured by its "status" value but shows
 * "status2". DownloadImageTask fetches a bitmap in the background and sets it on an ImageView.
 */
package com.minonia.matkag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
    
	public WithdrawAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	/**
	 * Returns the position, not the record map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType (int position) {
		// Even positions are type 0 and odd ones are type 1. Row 3 gives 1 and gets the white
		// background.
		return position % 2;
	}

	@Override
	public int getViewTypeCount () {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused. Its background is reset below for every position.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.withdraw_list, null);
		}

		switch (getItemViewType(position)) {
			case 0:
				((GridLayout) vi.findViewById(R.id.gri1)).setBackgroundColor(Color.parseColor("#E8F1F4"));
				break;
			case 1:
				((GridLayout) vi.findViewById(R.id.gri1)).setBackgroundColor(Color.parseColor("#FFFFFF"));
				break;
		}
		
		TextView id = (TextView) vi.findViewById(R.id.pid1);
		TextView pmethod = (TextView) vi.findViewById(R.id.pmethod);
		TextView status = (TextView) vi.findViewById(R.id.status1);
		TextView date = (TextView) vi.findViewById(R.id.date1);
		TextView amt = (TextView) vi.findViewById(R.id.amount1);
		
		HashMap<String, String> entry = data.get(position);
		
		id.setText(entry.get("id"));
		pmethod.setText(entry.get("pmethod"));
		date.setText(entry.get("date"));
		amt.setText(entry.get("amount"));
		
		String s = entry.get("status");
		
		// Pending and cancelled share one colour, and paid gets another. Any other value leaves
		// the colour unchanged.
		if (s.equals("pending")) {
			status.setTextColor(Color.parseColor("#DE3126"));
		} else if (s.equals("cancelled")) {
			status.setTextColor(Color.parseColor("#DE3126"));
		} else if (s.equals("paid")) {
			status.setTextColor(Color.parseColor("#37B919"));	
		}
		
		// The shown text comes from "status2", while "status" only picks the colour.
		status.setText(entry.get("status2"));
		return vi;
}
    
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		
		public DownloadImageTask (ImageView image) {
			bmImage = image;
		}

		/**
		 * Decodes the first URL into a bitmap. On any failure it logs and returns null, so
		 * onPostExecute sets a null image.
		 */
		protected Bitmap doInBackground(String... urls) {
         String urldisplay = urls[0];
         Bitmap mIcon11 = null;
         try {
        	 	InputStream in = new URL(urldisplay).openStream();
        	 	mIcon11 = BitmapFactory.decodeStream(in);
         } catch (Exception e) {
        	 	Log.e("Error", e.getMessage());
        	 	e.printStackTrace();
         }
         
         return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread after doInBackground completes.
			bmImage.setImageBitmap(result);
		}
	}
}
