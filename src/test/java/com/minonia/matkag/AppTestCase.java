package com.minonia.matkag;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

// Starts the backend stand-in once, at the port that matkag.base names, and empties it before each test
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static Backend backend;
	static HttpServer broken;

	@Before
	public void freshBackend() throws Exception {
		if (broken != null) {
			broken.stop(0);
			broken = null;
		}
		if (backend == null) {
			backend = new Backend();
			backend.start(Integer.parseInt(System.getProperty("stub.port")));
		}
		backend.accounts.clear();
		backend.markets.clear();
		backend.messages.clear();
		backend.clock = LocalDateTime.of(2026, 12, 16, 12, 0);
	}

	// A failing server in the backend's place: every page answers with this body, such as an error page
	static void backendAnswers(String body) throws IOException {
		backend.stop();
		backend = null;
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("stub.port"))), 0);
		broken.createContext("/", ex -> {
			byte[] out = body.getBytes();
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		broken.start();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	// The saved login that MainActivity leaves behind
	static void loggedIn(String mobile, int points) {
		backend.addAccount(mobile, "secret", "Ravi", mobile + "@mail.example", "active", points);
		app().getSharedPreferences("MyPref", 0).edit().putString("mob", mobile).putString("point", "" + points).commit();
	}

	static String saved(String key) {
		return app().getSharedPreferences("MyPref", 0).getString(key, "no");
	}

	// A mobile and a Wi-Fi network as a phone has them, connected or not
	static void online(boolean connected) {
		NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
		}
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	// Runs the main looper until the condition holds, while the app's threads talk to the backend
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static String alertAfter(Runnable action) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// Clicks the shown button with that label, as the layouts' android:onClick buttons have no id
	static void click(Activity activity, String label) {
		for (View v : activity.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
				v.performClick();
				return;
			}
		}
		fail("no button " + label);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean shown(View screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// The user leaves the screen, or turns the phone, while its request runs: the reply that comes
	// after shows nothing on the screen that is gone
	static void leaveWhileSending(ActivityController<?> screen, int button) throws InterruptedException {
		screen.get().findViewById(button).performClick();
		screen.pause().stop().destroy();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("no reply", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	// A finger's tap, which a disabled view ignores
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
