package com.minonia.matkag;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

// A screen's handler for the replies its worker threads post: those that come after the screen is
// left are dropped, as their dialogs would have no window
class ScreenHandler extends Handler {
	private final Activity screen;

	ScreenHandler(Activity screen) {
		this.screen = screen;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!screen.isFinishing() && !screen.isDestroyed()) super.dispatchMessage(msg);
	}
}
