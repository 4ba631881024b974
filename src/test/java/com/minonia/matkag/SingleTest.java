package com.minonia.matkag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SingleTest extends AppTestCase {
	static final int[] BOXES = {R.id.single0, R.id.single1, R.id.single2, R.id.single3, R.id.single4, R.id.single5,
			R.id.single6, R.id.single7, R.id.single8, R.id.single9, R.id.single10, R.id.single11, R.id.single12,
			R.id.single13, R.id.single14, R.id.single15, R.id.single16, R.id.single17, R.id.single18, R.id.single19};

	Single single;

	@Before
	public void openWithMarkets() throws Exception {
		loggedIn("9876543210", 1000);
		// the backend's clock says 12:00
		backend.addMarket("7", "Milan", "14:00", "20:00", null);
		backend.addMarket("8", "Kalyan", "10:00", "18:00", null);
		backend.addMarket("9", "Morning", "08:00", "09:00", null);
		online(true);
		single = open(Single.class);
		waitFor(() -> single.findViewById(R.id.mtime).getVisibility() == View.VISIBLE);
	}

	static int background(View screen, int id) {
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	static String rows(Dialog dialog, int table) {
		TableLayout tl = dialog.findViewById(table);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tl.getChildCount(); i++) {
			TableRow row = (TableRow) tl.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) sb.append(((TextView) row.getChildAt(j)).getText()).append(j < 2 ? " " : "; ");
		}
		return sb.toString();
	}

	@Test
	public void playSendsTheBetsAndOffersHistoryOrHome() throws Exception {
		View screen = single.getWindow().getDecorView();
		assertEquals("14:00", text(screen, R.id.opentime));
		assertEquals("20:00", text(screen, R.id.closetime));
		assertEquals(Color.parseColor("#3EE41D"), background(screen, R.id.opentime));
		assertTrue(shown(screen, R.id.stbl1) && shown(screen, R.id.stbl2) && !shown(screen, R.id.stbl4));
		type(single, BOXES[3], "20");
		type(single, BOXES[15], "30");
		assertEquals("Grand Total : 50.0", text(screen, R.id.gr1));
		single.findViewById(R.id.playGame).performClick();
		Dialog bets = ShadowDialog.getLatestDialog();
		assertEquals("Market : Milan", text(bets.getWindow().getDecorView(), R.id.market3));
		assertEquals("GAME - SINGLE 1:9", text(bets.getWindow().getDecorView(), R.id.game));
		assertEquals("Grand Total : 50.0", text(bets.getWindow().getDecorView(), R.id.gr2));
		assertEquals("Open 3 20; Close 5 30; ", rows(bets, R.id.playtbl2));
		bets.findViewById(R.id.playBt).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != bets);
		assertEquals(950, backend.accounts.get("9876543210").points);
		assertEquals(2, backend.accounts.get("9876543210").history.size());
		assertEquals("", text(screen, BOXES[3]) + text(screen, BOXES[15]));
		Dialog played = ShadowDialog.getLatestDialog();
		played.findViewById(R.id.historybt1).performClick();
		assertEquals(History.class.getName(), started(single).getComponent().getClassName());
		played.findViewById(R.id.gohome1).performClick();
		assertTrue(single.isFinishing());
	}

	@Test
	public void resetClearsTheBoxesAndTheTotal() {
		type(single, BOXES[0], "10");
		type(single, BOXES[19], "15");
		single.findViewById(R.id.resetGame).performClick();
		for (int box : BOXES) assertEquals("", ((EditText) single.findViewById(box)).getText().toString());
		assertEquals("Grand Total : 0.0", text(single.getWindow().getDecorView(), R.id.gr1));
	}

	@Test
	public void playRefusals() {
		type(single, BOXES[1], "5");
		single.findViewById(R.id.playGame).performClick();
		assertEquals("Enter Minimum Rs. 10 in Box.", ShadowToast.getTextOfLatestToast());
		type(single, BOXES[2], "996");
		single.findViewById(R.id.playGame).performClick();
		assertEquals("Insufficient Balance to Play the Game.", ShadowToast.getTextOfLatestToast());
		type(single, BOXES[2], "50");
		online(false);
		single.findViewById(R.id.playGame).performClick();
		assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	// Opened when the backend has no market, and opened offline: Play is refused either way
	static void playWithoutMarketsIsRefused(Class<? extends Activity> game, Consumer<Activity> bet) throws Exception {
		backend.markets.clear();
		Activity none = open(game);
		waitFor(() -> ((Spinner) none.findViewById(R.id.market)).getAdapter() != null);
		online(false);
		Activity offline = open(game);
		online(true);
		for (Activity screen : new Activity[] {none, offline}) {
			bet.accept(screen);
			screen.findViewById(R.id.playGame).performClick();
			assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	// The backend is gone when the shown bets are submitted: the dialog stays to submit them again
	static void aFailedSubmitKeepsTheDialog(Activity game, int progress) throws Exception {
		game.findViewById(R.id.playGame).performClick();
		Dialog bets = ShadowDialog.getLatestDialog();
		backend.stop();
		backend = null;
		bets.findViewById(R.id.playBt).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != bets);
		assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
		assertTrue(bets.isShowing() && !shown(bets.getWindow().getDecorView(), progress));
	}

	@Test
	public void withoutMarketsPlayIsRefused() throws Exception {
		playWithoutMarketsIsRefused(Single.class, screen -> type(screen, BOXES[0], "20"));
	}

	@Test
	public void aFailedSubmitKeepsTheBets() throws Exception {
		type(single, BOXES[3], "20");
		aFailedSubmitKeepsTheDialog(single, R.id.playpb);
		assertEquals("20", text(single.getWindow().getDecorView(), BOXES[3]));
	}

	@Test
	public void closedSessionsLockTheirBoxes() {
		View screen = single.getWindow().getDecorView();
		type(single, BOXES[4], "40");
		((Spinner) single.findViewById(R.id.market)).setSelection(1);
		idle();
		assertEquals("10:00", text(screen, R.id.opentime));
		assertEquals(Color.RED, background(screen, R.id.opentime));
		assertEquals(Color.parseColor("#3EE41D"), background(screen, R.id.closetime));
		assertTrue(shown(screen, R.id.stbl1) && !shown(screen, R.id.stbl3));
		EditText open = single.findViewById(BOXES[4]);
		assertEquals("", open.getText().toString());
		open.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(open.isFocusable());
		((Spinner) single.findViewById(R.id.market)).setSelection(2);
		idle();
		assertEquals(Color.RED, background(screen, R.id.closetime));
		assertTrue(shown(screen, R.id.stbl3) && !shown(screen, R.id.stbl1) && !shown(screen, R.id.stbl2));
	}
}
