/*
 * Checks the login screen against the backend. A right password saves the mobile and points in the
 * shared preferences and starts the menu. A refused or unreachable login ends in an alert with
 * nothing saved, and a failed field check refuses with a toast before any request. Back asks
 * before exiting.
 */
package com.minonia.matkag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	MainActivity fill(String mobile, String password) {
		MainActivity login = open(MainActivity.class);
		type(login, R.id.mobile, mobile);
		type(login, R.id.password, password);
		return login;
	}

	@Test
	public void rightPasswordSavesTheLoginAndOpensTheMenu() throws Exception {
		// The balance must reach the preferences as the text "750".
		backend.addAccount("9876543210", "secret", "Ravi", "ravi@mail.example", "active", 750);
		MainActivity login = fill("9876543210", "secret");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals("9876543210", saved("mob"));
		assertEquals("750", saved("point"));
		assertEquals(MainMenu.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void refusedLoginsShowTheirAlerts() throws Exception {
		backend.addAccount("9876543210", "secret", "Ravi", "ravi@mail.example", "active", 0);
		backend.addAccount("9876543211", "secret", "Asha", "asha@mail.example", "inactive", 0);
		backend.addAccount("9876543212", "secret", "Mohan", "mohan@mail.example", "blocked", 0);
		// Each status has its own account, and a wrong password and each non-active status lead to
		// their own alert.
		String[][] cases = {
				{"9876543210", "wrong", "Invalid Mobile Number and Password."},
				{"9876543211", "secret", "Your Id Is Not Activated."},
				{"9876543212", "secret", "Your Id Is Blocked by Admin."}};
		for (String[] c : cases) {
			MainActivity login = fill(c[0], c[1]);
			assertEquals(c[2], alertAfter(() -> login.findViewById(R.id.login).performClick()));
			// saved returns "no" for a missing key, so this shows that no login was stored.
			assertEquals("no", saved("mob"));
		}
	}

	@Test
	public void noServerShowsTheNoConnectionAlert() throws Exception {
		// With the backend stopped nothing answers on its port; backend is then set to null so
		// that the next test's setup starts a new one.
		backend.stop();
		try {
			MainActivity login = fill("9876543210", "secret");
			assertEquals("No Internet Connection, Please Try Again Later",
					alertAfter(() -> login.findViewById(R.id.login).performClick()));
		} finally {
			backend = null;
		}
	}

	@Test
	public void fieldChecksSendNothing() {
		// A five-digit mobile is refused as invalid, while the ten-digit one passes to the
		// password check.
		String[][] cases = {{"", "secret", "Enter Your Mobile No."}, {"98765", "secret", "Please Enter Valid Mobile No."},
				{"9876543210", "", "Enter Your Password."}};
		for (String[] c : cases) {
			MainActivity login = fill(c[0], c[1]);
			login.findViewById(R.id.login).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void backAsksBeforeExitAndSignUpOpensItsScreen() {
		MainActivity login = open(MainActivity.class);
		click(login, "Sign Up");
		assertEquals(SignUp.class.getName(), started(login).getComponent().getClassName());
		login.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage());
		// The positive button confirms the exit and finishes the screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isFinishing());
	}
}
