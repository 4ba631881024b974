/*
 * Checks that the bet history screen lists the account's entries a page at a time, shows a
 * nothing-found view for an empty history, and filters by a picked day. Entries are put straight
 * into the backend's history list, newest first. The screen is then opened, and the test waits for
 * its list or its empty view to become visible, since loading runs on another thread.
 */
package com.minonia.matkag;

import static backend.Backend.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// Bet history (History) and withdraw history (WithdrawH) list pages the same way
public class HistoryTest extends AppTestCase {

	/**
	 * Adds count debit rows at the front, so the last one added comes first. With count 12 that is
	 * i = 11, giving digit 1, points 21, seconds 01 and balance 889.
	 */
	static void bets(int count, String day) {
		List<Map<String, String>> history = backend.accounts.get("9876543210").history;
		for (int i = 0; i < count; i++) {
			history.add(0, row("market", "Milan", "id", "" + history.size(), "digit", "" + i % 10, "particular", "Single Open (1:9)",
					"crdr", "Debit", "point", "" + (10 + i), "datetime", day + " 10:00:0" + i % 10, "balance", "" + (900 - i)));
		}
	}

	static ListView list(Activity screen, int id) {
		return screen.findViewById(id);
	}

	// Scrolls to the end, then lays the list out as a phone's frames do while the next page loads
	static void scrollToEnd(AbsListView.OnScrollListener screen, ListView lv) throws InterruptedException {
		int count = lv.getAdapter().getCount();
		// Reports every row as visible, the state in which the screen asks for its next page once
		// scrolling goes idle.
		screen.onScroll(lv, 0, count, count);
		screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		int height = lv.getHeight();
		// The height alternates by one pixel each pass, so the list lays out again every time, for
		// about a second in all, while the loaded rows reach the adapter.
		for (int i = 0; i < 50; i++) {
			lv.layout(0, 0, lv.getWidth(), height + i % 2);
			Thread.sleep(20);
		}
	}

	// Picks a day in the date dialog, as its OK button does
	static void pickDay(Activity screen, int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog counts months from zero, so month 12 is passed as 11.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void entriesShowAndMoreLoadOnScroll() throws Exception {
		loggedIn("9876543210", 500);
		bets(12, "2026/12/16");
		History history = open(History.class);
		View screen = history.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.mlis3));
		ListView lv = list(history, R.id.historylist99);
		// The first page holds 10 of the 12 entries; the other 2 arrive after the scroll.
		assertEquals(10, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Milan 1 Single Open (1:9) 21 2026/12/16 10:00:01 889", text(first, R.id.market1) + " " + text(first, R.id.digit1)
				+ " " + text(first, R.id.pr1) + " " + text(first, R.id.point1) + " " + text(first, R.id.date1) + " " + text(first, R.id.bal1));
		assertEquals("Debit", text(first, R.id.crdr1));
		// A debit's label is shown in this red.
		assertEquals(Color.parseColor("#DE3126"), ((TextView) first.findViewById(R.id.crdr1)).getCurrentTextColor());
		scrollToEnd(history, lv);
		waitFor(() -> !history.loadingMore);
		assertEquals(12, history.contactList.size());
	}

	@Test
	public void noEntriesShowsNothingFound() throws Exception {
		loggedIn("9876543210", 500);
		History history = open(History.class);
		View screen = history.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.mlis4));
		assertFalse(shown(screen, R.id.mlis3));
	}

	@Test
	public void aPickedDayShowsThatDayAndShowAllListsAllAgain() throws Exception {
		loggedIn("9876543210", 500);
		bets(2, "2026/12/15");
		bets(3, "2026/12/16");
		History history = open(History.class);
		View screen = history.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.mlis3));
		// Two entries are on the earlier day and three on the later one, so the picked day shows 2
		// rows and Show All brings back all 5.
		click(history, "Date");
		pickDay(history, 2026, 12, 15);
		assertEquals("2026/12/15", text(screen, R.id.showdate));
		assertTrue(shown(screen, R.id.showall));
		waitFor(() -> shown(screen, R.id.mlis3) && list(history, R.id.historylist99).getAdapter().getCount() == 2);
		click(history, "Show All");
		assertEquals("Showing All", text(screen, R.id.showdate));
		assertFalse(shown(screen, R.id.showall));
		waitFor(() -> shown(screen, R.id.mlis3) && list(history, R.id.historylist99).getAdapter().getCount() == 5);
	}
}
