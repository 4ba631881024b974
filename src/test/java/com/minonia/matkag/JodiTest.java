/*
 * Drives the Jodi screen, where two-digit bets typed into ten number-and-points rows are totalled,
 * confirmed in a dialog and placed against the backend balance. Before each test two markets are
 * added: one that opens after the backend's 12:00 clock and one whose opening has passed. The
 * screen is then opened online, and the market time view becoming visible shows that the market
 * list has loaded. Shared checks from SingleTest cover refusal without markets and a failed
 * submit.
 */
package com.minonia.matkag;

import static com.minonia.matkag.SingleTest.aFailedSubmitKeepsTheDialog;
import static com.minonia.matkag.SingleTest.background;
import static com.minonia.matkag.SingleTest.playWithoutMarketsIsRefused;
import static com.minonia.matkag.SingleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Spinner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JodiTest extends AppTestCase {
	/**
	 * Row i's number and points fields sit at the same index in these two arrays.
	 */
	static final int[] JODIS = {R.id.jodi1, R.id.jodi2, R.id.jodi3, R.id.jodi4, R.id.jodi5, R.id.jodi6, R.id.jodi7,
			R.id.jodi8, R.id.jodi9, R.id.jodi10};
	static final int[] POINTS = {R.id.point1, R.id.point2, R.id.point3, R.id.point4, R.id.point5, R.id.point6,
			R.id.point7, R.id.point8, R.id.point9, R.id.point10};

	Jodi jodi;
	View screen;

	@Before
	public void openWithMarkets() throws Exception {
		loggedIn("9876543210", 500);
		// the backend's clock says 12:00
		backend.addMarket("7", "Milan", "14:00", "20:00", null);
		// Kalyan opened at 10:00, before the clock's 12:00, so selecting it shows the closed view.
		backend.addMarket("8", "Kalyan", "10:00", "18:00", null);
		online(true);
		jodi = open(Jodi.class);
		screen = jodi.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.mtime));
	}

	void bet(int row, String number, String points) {
		type(jodi, JODIS[row], number);
		type(jodi, POINTS[row], points);
	}

	@Test
	public void playSendsTheJodiBets() throws Exception {
		assertEquals("14:00", text(screen, R.id.opentime));
		assertEquals(Color.parseColor("#3EE41D"), background(screen, R.id.opentime));
		// An open market shows the first two groups and hides the two closed ones.
		assertTrue(shown(screen, R.id.lii1) && shown(screen, R.id.lii2) && !shown(screen, R.id.lii3) && !shown(screen, R.id.lii4));
		// A single digit is padded to "05", and a row with points but no number is left out, so
		// the total is 20 + 15 = 35 without the 40.
		bet(0, "5", "20");
		bet(1, "", "40");
		bet(2, "47", "15");
		assertEquals("Grand Total : 35.0", text(screen, R.id.gr1));
		jodi.findViewById(R.id.playGame).performClick();
		Dialog bets = ShadowDialog.getLatestDialog();
		assertEquals("Market : Milan", text(bets.getWindow().getDecorView(), R.id.market3));
		assertEquals("GAME - JODI 1:90", text(bets.getWindow().getDecorView(), R.id.game));
		assertEquals("Grand Total : 35.0", text(bets.getWindow().getDecorView(), R.id.gr2));
		assertEquals("Jodi 05 20; Jodi 47 15; ", rows(bets, R.id.playtbl1));
		bets.findViewById(R.id.playBt).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != bets);
		// 500 minus the 35 placed leaves 465, and the later bet, 47, is the newest history row.
		assertEquals(465, backend.accounts.get("9876543210").points);
		assertEquals("47", backend.accounts.get("9876543210").history.get(0).get("digit"));
		assertEquals("05", backend.accounts.get("9876543210").history.get(1).get("digit"));
		assertEquals("", text(screen, JODIS[0]) + text(screen, POINTS[2]));
		ShadowDialog.getLatestDialog().findViewById(R.id.gohome1).performClick();
		assertTrue(jodi.isFinishing());
	}

	@Test
	public void resetAndRefusals() {
		bet(0, "12", "5");
		jodi.findViewById(R.id.playGame).performClick();
		assertEquals("Enter Minimum Rs. 10 in Box.", ShadowToast.getTextOfLatestToast());
		// Row 0 still holds 5, yet the balance message wins, so the total of 605 against the 500
		// balance is checked before the per-row minimum.
		bet(1, "34", "600");
		jodi.findViewById(R.id.playGame).performClick();
		assertEquals("Insufficient Balance to Play the Game.", ShadowToast.getTextOfLatestToast());
		jodi.findViewById(R.id.resetGame).performClick();
		assertEquals("", text(screen, JODIS[0]) + text(screen, POINTS[0]) + text(screen, JODIS[1]) + text(screen, POINTS[1]));
		assertEquals("Grand Total : 0.0", text(screen, R.id.gr1));
		// Neither refusal opened the confirm dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutMarketsPlayIsRefused() throws Exception {
		playWithoutMarketsIsRefused(Jodi.class, screen -> {
			type(screen, JODIS[0], "12");
			type(screen, POINTS[0], "20");
		});
	}

	@Test
	public void aFailedSubmitKeepsTheBets() throws Exception {
		bet(0, "12", "20");
		aFailedSubmitKeepsTheDialog(jodi, R.id.playpb2);
		// After the failed send, the typed number and points are still there.
		assertEquals("1220", text(screen, JODIS[0]) + text(screen, POINTS[0]));
	}

	@Test
	public void aSecondTapWhileSendingPlacesNoSecondBet() throws Exception {
		bet(0, "12", "20");
		jodi.findViewById(R.id.playGame).performClick();
		Dialog bets = ShadowDialog.getLatestDialog();
		// the backend takes no bet until both taps are done
		synchronized (backend) {
			tap(bets.findViewById(R.id.playBt));
			tap(bets.findViewById(R.id.playBt));
		}
		// the bets go out one after another: this runs when every one of them has been sent
		CountDownLatch sent = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
		assertTrue(sent.await(10, TimeUnit.SECONDS));
		// One 20-point bet taken from 500 leaves 480, so the second tap placed nothing.
		assertEquals(480, backend.accounts.get("9876543210").points);
	}

	@Test
	public void closedMarketShowsTheClosedView() {
		((Spinner) jodi.findViewById(R.id.market)).setSelection(1);
		idle();
		// Position 1 is Kalyan, whose 10:00 opening has passed at 12:00, so the time shows on red
		// and only the closed group is visible.
		assertEquals("10:00", text(screen, R.id.opentime));
		assertEquals(Color.RED, background(screen, R.id.opentime));
		assertTrue(shown(screen, R.id.lii3) && !shown(screen, R.id.lii1) && !shown(screen, R.id.lii2));
	}
}
