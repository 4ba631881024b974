/*
 * Shows the splash layout while a background thread waits two seconds, then opens MainActivity and
 * finishes the splash screen.
 */
package com.minonia.matkag;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
		SplashDelayThread threadDelay=new SplashDelayThread();
		threadDelay.start();
		
	}
	
	class SplashDelayThread extends Thread
	{
		@Override
		public void run() {
			try{
				super.run();
				sleep(2000);
			}
			catch(Exception e)
			{
				
			}
			finally
			{
				// Placed in finally, so MainActivity opens even if the sleep is interrupted.
				Intent main=new Intent(Splash.this, MainActivity.class);
				startActivity(main);
				finish();
			}
		
		}
		
	}

}
