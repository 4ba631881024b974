/*
 * Drives the add-money, change-password and contact screens against the local backend under
 * Robolectric. Each test saves a login, opens a screen, types into its fields and clicks, then
 * reads the alert, toast, web view or backend state that follows. A failed field check must refuse
 * with a toast before any request, so no dialog appears. An accepted send waits through alertAfter
 * for the reply's alert, then checks that the fields were emptied and that the backend changed.
 * Leaving a screen while its request runs must leave its progress dialog as the last dialog shown.
 */
package com.minonia.matkag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// Add money, change password and contact
public class AccountScreensTest extends AppTestCase {

	/**
	 * Reads a field through the screen's window root, so the View-based helper of the base class
	 * also serves activities.
	 */
	static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void addMoneyLoadsThePaymentPageAndTheOfflinePageOnError() {
		loggedIn("9876543210", 100);
		AddMoney addMoney = open(AddMoney.class);
		WebView page = addMoney.findViewById(R.id.addmoney3);
		ShadowWebView shadow = shadowOf(page);
		// The payment page comes from the build's base URL, and the progress dialog stays up until
		// the page reports 100 percent.
		assertEquals(BuildConfig.BASE_URL + "addmoney.php", shadow.getLastLoadedUrl());
		ProgressDialog wait = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wait.isShowing());
		shadow.getWebChromeClient().onProgressChanged(page, 100);
		assertFalse(wait.isShowing());
		// A failed host lookup reported to the web view client makes the screen put its offline
		// page, base64-encoded, into the second web view.
		shadow.getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", BuildConfig.BASE_URL + "addmoney.php");
		ShadowWebView.LoadData offline = shadowOf((WebView) addMoney.findViewById(R.id.webview)).getLastLoadData();
		assertEquals("base64", offline.encoding);
		assertTrue(new String(Base64.decode(offline.data, Base64.DEFAULT)).contains("active internet connection"));
		click(addMoney, "Back");
		assertTrue(addMoney.isFinishing());
	}

	@Test
	public void changePasswordChangesItOnTheBackend() throws Exception {
		loggedIn("9876543210", 100);
		ChangePass screen = open(ChangePass.class);
		type(screen, R.id.oldpass, "secret");
		type(screen, R.id.newpass, "n3w&pass");
		type(screen, R.id.conpass, "n3w&pass");
		// The '&' in the new password checks that the value reaches the backend whole.
		assertEquals("Password Successfully Changed", alertAfter(() -> screen.findViewById(R.id.login).performClick()));
		assertEquals("", text(screen, R.id.oldpass) + text(screen, R.id.newpass) + text(screen, R.id.conpass));
		assertEquals("n3w&pass", backend.accounts.get("9876543210").password);
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		loggedIn("9876543210", 100);
		ChangePass screen = open(ChangePass.class);
		// Each row is the old, new and confirm text plus the expected toast. The first empty field
		// in that order decides the message, and the last row fills all three but the new
		// passwords differ.
		String[][] cases = {{"", "a", "a", "Enter Your Old Password."}, {"secret", "", "a", "Enter Your New Password."},
				{"secret", "a", "", "Re-enter Your New Password."},
				{"secret", "a", "b", "New Password and Confirm Password Does Not Match."}};
		for (String[] c : cases) {
			type(screen, R.id.oldpass, c[0]);
			type(screen, R.id.newpass, c[1]);
			type(screen, R.id.conpass, c[2]);
			screen.findViewById(R.id.login).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No alert or progress dialog may have appeared, which shows that none of the refused
		// cases sent a request.
		assertNull(ShadowAlertDialog.getLatestDialog());
		type(screen, R.id.oldpass, "wrong");
		type(screen, R.id.newpass, "a");
		type(screen, R.id.conpass, "a");
		// A wrong old password is refused by the backend, not the screen: the stored password
		// stays and the typed fields are kept.
		assertEquals("Old Password is Incorrect.", alertAfter(() -> screen.findViewById(R.id.login).performClick()));
		assertEquals("secret", backend.accounts.get("9876543210").password);
		assertEquals("wrong", text(screen, R.id.oldpass));
	}

	@Test
	public void leavingWhileSendingShowsNothing() throws Exception {
		loggedIn("9876543210", 100);
		// Built through a controller rather than open, so the test can pause, stop and destroy the
		// screen while its request runs.
		ActivityController<ChangePass> changePass = Robolectric.buildActivity(ChangePass.class).setup();
		type(changePass.get(), R.id.oldpass, "secret");
		type(changePass.get(), R.id.newpass, "a");
		type(changePass.get(), R.id.conpass, "a");
		leaveWhileSending(changePass, R.id.login);
		ActivityController<Contact> contact = Robolectric.buildActivity(Contact.class).setup();
		type(contact.get(), R.id.mobile, "9000000001");
		type(contact.get(), R.id.email, "ravi@mail.example");
		type(contact.get(), R.id.msg, "Hello");
		leaveWhileSending(contact, R.id.sendMsg);
	}

	@Test
	public void contactSendsTheMessage() throws Exception {
		loggedIn("9876543210", 100);
		Contact screen = open(Contact.class);
		type(screen, R.id.mobile, "9000000001");
		type(screen, R.id.email, "ravi@mail.example");
		type(screen, R.id.msg, "Please call me & soon");
		assertEquals("Message Sent Successfully.", alertAfter(() -> screen.findViewById(R.id.sendMsg).performClick()));
		assertEquals("", text(screen, R.id.mobile) + text(screen, R.id.email) + text(screen, R.id.msg));
		// backend.messages holds each message as mobile, colon, text, and the '&' must survive the
		// send.
		assertEquals("[9000000001: Please call me & soon]", backend.messages.toString());
	}

	@Test
	public void contactFieldChecks() {
		loggedIn("9876543210", 100);
		Contact screen = open(Contact.class);
		// Only emptiness is checked in these rows: a one-digit mobile and an email without '@'
		// both get past their checks to the next field's message.
		String[][] cases = {{"", "e", "m", "Enter Your Mobile Number."}, {"9", "", "m", "Enter Your Email Address."},
				{"9", "e", "", "Enter Your Message."}};
		for (String[] c : cases) {
			type(screen, R.id.mobile, c[0]);
			type(screen, R.id.email, c[1]);
			type(screen, R.id.msg, c[2]);
			screen.findViewById(R.id.sendMsg).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
