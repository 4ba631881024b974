/*
 * Checks the sign-up screen. A new mobile is registered as active in the backend, saved as the
 * login, and leads to the menu. A taken mobile or email, or a reply the screen can't read, ends in
 * an alert with no account and no saved login. A failed field check refuses with a toast before
 * sending.
 */
package com.minonia.matkag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestCase {

	SignUp fill(String name, String email, String mobile, String password) {
		SignUp signUp = open(SignUp.class);
		type(signUp, R.id.name, name);
		type(signUp, R.id.email, email);
		type(signUp, R.id.mobile, mobile);
		type(signUp, R.id.password, password);
		return signUp;
	}

	@Test
	public void newMobileRegistersAndOpensTheMenu() throws Exception {
		SignUp signUp = fill("Asha", "asha@mail.example", "9123456780", "pass1");
		signUp.findViewById(R.id.signup).performClick();
		waitFor(signUp::isFinishing);
		assertEquals("pass1", backend.accounts.get("9123456780").password);
		assertEquals("active", backend.accounts.get("9123456780").status);
		assertEquals("9123456780", saved("mob"));
		assertEquals(MainMenu.class.getName(), started(signUp).getComponent().getClassName());
	}

	@Test
	public void takenMobileOrEmailShowsItsAlert() throws Exception {
		backend.addAccount("9876543210", "secret", "Ravi", "ravi@mail.example", "active", 0);
		SignUp signUp = fill("Asha", "asha@mail.example", "9876543210", "pass1");
		// The first alert is for the taken mobile; the second try uses a new mobile with a taken
		// email.
		assertEquals("Mobile Number Already Registered.", alertAfter(() -> signUp.findViewById(R.id.signup).performClick()));
		SignUp again = fill("Asha", "ravi@mail.example", "9123456780", "pass1");
		assertEquals("Email Address Already Registered.", alertAfter(() -> again.findViewById(R.id.signup).performClick()));
		// Neither refused sign-up created an account for the new mobile.
		assertFalse(backend.accounts.containsKey("9123456780"));
	}

	@Test
	public void anUnknownReplyIsAServerErrorNotAnAccount() throws Exception {
		// Every request now gets a plain HTML page, which is not a reply the screen recognises.
		backendAnswers("<html><body>Service Unavailable</body></html>");
		SignUp signUp = fill("Asha", "asha@mail.example", "9123456780", "pass1");
		assertEquals("Web Server Error.", alertAfter(() -> signUp.findViewById(R.id.signup).performClick()));
		assertEquals("no", saved("mob"));
		// No screen was started.
		assertNull(started(signUp));
	}

	@Test
	public void leavingWhileSendingShowsNothing() throws Exception {
		// The mobile is already taken, so the reply would be an alert, and leaving the screen
		// first must keep it from showing.
		backend.addAccount("9876543210", "secret", "Ravi", "ravi@mail.example", "active", 0);
		ActivityController<SignUp> signUp = Robolectric.buildActivity(SignUp.class).setup();
		type(signUp.get(), R.id.name, "Asha");
		type(signUp.get(), R.id.email, "asha@mail.example");
		type(signUp.get(), R.id.mobile, "9876543210");
		type(signUp.get(), R.id.password, "pass1");
		leaveWhileSending(signUp, R.id.signup);
	}

	@Test
	public void fieldChecksSendNothing() {
		// Checks run in this order: name, empty mobile, mobile validity, then password; no row
		// here is refused for its email.
		String[][] cases = {{"", "a@mail.example", "9123456780", "p", "Enter Your Full Name."},
				{"Asha", "a@mail.example", "", "p", "Enter Your Mobile No."},
				{"Asha", "a@mail.example", "912345", "p", "Please Enter Valid Mobile No."},
				{"Asha", "a@mail.example", "9123456780", "", "Enter Your Password."}};
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3]).findViewById(R.id.signup).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
