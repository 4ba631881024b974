package com.minonia.matkag;

import static backend.Backend.row;
import static com.minonia.matkag.HistoryTest.list;
import static com.minonia.matkag.HistoryTest.pickDay;
import static com.minonia.matkag.HistoryTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Withdraw, withdraw history and bank details
public class WithdrawTest extends AppTestCase {

	static void bankDetails() {
		backend.accounts.get("9876543210").bank = row("acname", "Ravi Kumar", "acno", "001234", "bankname", "State Bank", "ifsc", "SBIN0001");
	}

	@Test
	public void aGoodRequestLowersTheBalance() throws Exception {
		loggedIn("9876543210", 1000);
		bankDetails();
		Withdraw withdraw = open(Withdraw.class);
		View screen = withdraw.getWindow().getDecorView();
		assertEquals("Available Balance : 1000", text(screen, R.id.vh9));
		type(withdraw, R.id.points, "600");
		withdraw.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.withhis) != null);
		assertEquals("Available Balance : 400", text(screen, R.id.vh9));
		assertEquals("400", saved("point"));
		assertEquals(400, backend.accounts.get("9876543210").points);
		assertEquals("pending", backend.accounts.get("9876543210").withdrawals.get(0).get("status"));
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.withhis).performClick();
		assertEquals(WithdrawH.class.getName(), started(withdraw).getComponent().getClassName());
		withdraw.findViewById(R.id.wbt1).performClick();
		assertEquals(WithdrawH.class.getName(), started(withdraw).getComponent().getClassName());
		withdraw.findViewById(R.id.cbt1).performClick();
		assertEquals(Bank.class.getName(), started(withdraw).getComponent().getClassName());
	}

	@Test
	public void amountChecksAndTheMissingBankRefusal() throws Exception {
		loggedIn("9876543210", 1000);
		Withdraw withdraw = open(Withdraw.class);
		String[][] cases = {{"", "Enter Amount to Withdraw."}, {"400", "Minimum Withdraw Amount is 500."},
				{"1001", "You Don't Have Balance to Withdraw."}};
		for (String[] c : cases) {
			type(withdraw, R.id.points, c[0]);
			withdraw.findViewById(R.id.submit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowAlertDialog.getLatestDialog());
		type(withdraw, R.id.points, "500");
		assertEquals("First Add Your Bank Account Details, After You Can Request For Withdraw Amount.",
				alertAfter(() -> withdraw.findViewById(R.id.submit).performClick()));
		assertEquals(1000, backend.accounts.get("9876543210").points);
	}

	@Test
	public void leavingWhileSendingShowsNothing() throws Exception {
		loggedIn("9876543210", 1000);
		bankDetails();
		ActivityController<Withdraw> withdraw = Robolectric.buildActivity(Withdraw.class).setup();
		type(withdraw.get(), R.id.points, "600");
		leaveWhileSending(withdraw, R.id.submit);
	}

	@Test
	public void bankDetailsShowAndSave() throws Exception {
		loggedIn("9876543210", 1000);
		bankDetails();
		Bank bank = open(Bank.class);
		View screen = bank.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.ifsc).equals("SBIN0001"));
		assertEquals("Ravi Kumar 001234 State Bank", text(screen, R.id.acname) + " " + text(screen, R.id.acno) + " " + text(screen, R.id.bankname));
		type(bank, R.id.acno, "");
		bank.findViewById(R.id.addbank).performClick();
		assertEquals("Enter Your Account Number.", ShadowToast.getTextOfLatestToast());
		type(bank, R.id.acno, "99887766");
		type(bank, R.id.bankname, "Union & Co Bank");
		assertEquals("Bank Details Successfully Updated.", alertAfter(() -> bank.findViewById(R.id.addbank).performClick()));
		assertEquals("{acname=Ravi Kumar, acno=99887766, bankname=Union & Co Bank, ifsc=SBIN0001}",
				backend.accounts.get("9876543210").bank.toString());
	}

	static void requests(int count, String day) {
		List<Map<String, String>> requests = backend.accounts.get("9876543210").withdrawals;
		for (int i = 0; i < count; i++) {
			requests.add(0, row("id", "" + requests.size(), "amount", "" + (500 + i), "method", "Bank Transfer", "status", "pending",
					"status2", "Pending", "date", day + " 09:00:0" + i % 10, "pdate", ""));
		}
	}

	@Test
	public void withdrawHistoryShowsRequestsColouredByStatus() throws Exception {
		loggedIn("9876543210", 1000);
		requests(12, "2026/12/16");
		backend.setWithdrawStatus("9876543210", "11", "paid");
		WithdrawH history = open(WithdrawH.class);
		View screen = history.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.mlis3));
		ListView lv = list(history, R.id.historylist91);
		assertEquals(10, lv.getAdapter().getCount());
		View paid = lv.getAdapter().getView(0, null, lv);
		assertEquals("511 Bank Transfer 2026/12/16 09:00:01 Paid", text(paid, R.id.amount1) + " " + text(paid, R.id.pmethod) + " "
				+ text(paid, R.id.date1) + " " + text(paid, R.id.status1));
		assertEquals(Color.parseColor("#37B919"), ((TextView) paid.findViewById(R.id.status1)).getCurrentTextColor());
		View pending = lv.getAdapter().getView(1, null, lv);
		assertEquals("Pending", text(pending, R.id.status1));
		assertEquals(Color.parseColor("#DE3126"), ((TextView) pending.findViewById(R.id.status1)).getCurrentTextColor());
		scrollToEnd(history, lv);
		waitFor(() -> !history.loadingMore);
		assertEquals(12, history.contactList.size());
	}

	@Test
	public void withdrawHistoryByDayNothingFoundAndShowAll() throws Exception {
		loggedIn("9876543210", 1000);
		requests(1, "2026/12/10");
		requests(2, "2026/12/16");
		WithdrawH history = open(WithdrawH.class);
		View screen = history.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.mlis3));
		click(history, "Date");
		pickDay(history, 2026, 12, 11);
		assertTrue(shown(screen, R.id.showall2));
		waitFor(() -> shown(screen, R.id.mlis4));
		click(history, "Date");
		pickDay(history, 2026, 12, 10);
		waitFor(() -> shown(screen, R.id.mlis3) && list(history, R.id.historylist91).getAdapter().getCount() == 1);
		click(history, "Show All");
		assertEquals("Showing All", text(screen, R.id.showdate));
		assertFalse(shown(screen, R.id.showall2));
		waitFor(() -> shown(screen, R.id.mlis3) && list(history, R.id.historylist91).getAdapter().getCount() == 3);
	}
}
