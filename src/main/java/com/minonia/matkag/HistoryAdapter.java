/*
 * Binds the string maps built by History into site_list_item rows, one per entry, with alternating
 * background colours and the credit/debit label coloured by its value. The adapter keeps the list
 * it was given, so rows appended to that list raise getCount. getItem and getItemId both return
 * the position. DownloadImageTask fetches a bitmap from a URL and places it in an ImageView.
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

public class HistoryAdapter extends BaseAdapter {
    
    private Activity activity;
    /**
     * The same list object History passes in; nothing here copies it.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    public HistoryAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

   /**
    * Two view types, 0 for even and 1 for odd positions, so the list hands even rows only views
    * recycled from even rows, and odd rows only views from odd rows.
    */
   @Override
    // Alternating row type, used for the striped background
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        int type = getItemViewType(position);
        // A new row is inflated only when no recycled view is given; the background and all texts
        // are still set on every call.
        if(convertView==null)
            vi = inflater.inflate(R.layout.site_list_item, null);
          
        switch (type) {
            case 0:
                ((GridLayout) vi.findViewById(R.id.gri1))
                        .setBackgroundColor(Color
                                .parseColor("#E8F1F4"));
                break;
            case 1:
                ((GridLayout) vi.findViewById(R.id.gri1))
                        .setBackgroundColor(Color
                                .parseColor("#FFFFFF"));
              
                break;
        }
        
        
        TextView TID = (TextView) vi.findViewById(R.id.id1); // id
        TextView TPR = (TextView) vi.findViewById(R.id.pr1); // particular
        TextView TCR = (TextView) vi.findViewById(R.id.crdr1); // credit / debit
        TextView TPO = (TextView) vi.findViewById(R.id.point1); // points
        TextView TDA = (TextView) vi.findViewById(R.id.date1); // date and time
        TextView TBA = (TextView) vi.findViewById(R.id.bal1); // balance
		TextView TDI = (TextView) vi.findViewById(R.id.digit1); // digit
		TextView TMA = (TextView) vi.findViewById(R.id.market1); // market
        
        HashMap<String, String> entry = data.get(position);
        
        // Setting all values in listview
        String did = entry.get("id");
        TID.setText(did);
        String dpr = entry.get("particular");
        TPR.setText(dpr);
		String dma = entry.get("market");
		TMA.setText(dma);
		String dig = entry.get("digit");
		TDI.setText(dig);
		String dcr = entry.get("crdr");
		
		// Only the exact strings "Credit" and "Debit" set a colour; any other value keeps whatever
		// colour the reused row already had.
		if (dcr.equals("Credit")) TCR.setTextColor(Color.parseColor("#37B919"));
		else if (dcr.equals("Debit")) TCR.setTextColor(Color.parseColor("#DE3126"));
		
		TCR.setText(entry.get("crdr"));
		
        TPO.setText(entry.get("point"));
        TBA.setText(entry.get("balance"));
        TDA.setText(entry.get("datetime"));
        
        return vi;
    }
    
    /**
     * Downloads the bitmap at the first URL off the main thread and sets it on the given
     * ImageView. On any failure the result is null, and setting it clears the image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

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
            bmImage.setImageBitmap(result);
        }
    }
}
