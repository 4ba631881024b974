/*
 * Shows the app's name from its string resources as the screen's only view, with no layout file.
 */
package com.minonia.matkag;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		setContentView(name);
	}
}
