/*
 * Checks the main menu. With a saved login it refreshes the balance from the backend, loads the ad
 * page, and each of its buttons starts one screen. Its options menu offers points, about and exit,
 * and without a login it finishes and sends the user to the login screen. Exit from Back or from
 * the menu asks first, and Log Out forgets the saved mobile.
 */
package com.minonia.matkag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends AppTestCase {

	/**
	 * Builds a menu through a PopupMenu, lets the screen fill it, then runs the item with that id,
	 * as a user picking it would.
	 */
	static void menuItem(MainMenu menu, int id) {
		assertNotNull(menu.getActionBar());
		Menu options = new PopupMenu(menu, menu.findViewById(R.id.webview)).getMenu();
		assertTrue(menu.onCreateOptionsMenu(options));
		options.performIdentifierAction(id, 0);
	}

	@Test
	public void resumeRefreshesTheBalanceAndTheAd() throws Exception {
		loggedIn("9876543210", 100);
		// The backend balance differs from the saved 100, so the saved value changing to 640 shows
		// that the screen fetched it.
		backend.accounts.get("9876543210").points = 640;
		online(true);
		MainMenu menu = open(MainMenu.class);
		waitFor(() -> saved("point").equals("640"));
		assertEquals(BuildConfig.BASE_URL + "ad.php", shadowOf((WebView) menu.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		loggedIn("9876543210", 100);
		MainMenu menu = open(MainMenu.class);
		// Labels and screens pair by index. started consumes each intent, so every check sees the
		// intent from its own click.
		String[] labels = {"Single", "Jodi", "Results", "Bet History", "Withdraw", "Change Password", "Contact Us"};
		Class<?>[] screens = {Single.class, Jodi.class, Result.class, History.class, Withdraw.class, ChangePass.class, Contact.class};
		for (int i = 0; i < labels.length; i++) {
			click(menu, labels[i]);
			assertEquals(screens[i].getName(), started(menu).getComponent().getClassName());
		}
	}

	@Test
	public void withoutASavedLoginItSendsToTheLoginScreen() {
		MainMenu menu = open(MainMenu.class);
		assertTrue(menu.isFinishing());
		assertEquals(MainActivity.class.getName(), started(menu).getComponent().getClassName());
	}

	@Test
	public void backAndExitAskBeforeClosing() {
		loggedIn("9876543210", 100);
		MainMenu menu = open(MainMenu.class);
		menu.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage());
		// The negative answer keeps the menu open; the exit item then asks the same question.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(menu.isFinishing());
		menuItem(menu, R.id.itemExit);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void pointsDialogShowsTheAccountAndOpensAddMoney() {
		loggedIn("9876543210", 250);
		MainMenu menu = open(MainMenu.class);
		menuItem(menu, R.id.itemPoints);
		Dialog points = ShadowDialog.getLatestDialog();
		assertEquals("User Id: 9876543210", ((TextView) points.findViewById(R.id.usern)).getText().toString());
		// The user id is the saved mobile with a prefix. Cancel dismisses the dialog, and opening
		// it again leads to add money.
		assertEquals("250", ((TextView) points.findViewById(R.id.pointshow)).getText().toString());
		points.findViewById(R.id.cancelPoint).performClick();
		assertFalse(points.isShowing());
		menuItem(menu, R.id.itemPoints);
		ShadowDialog.getLatestDialog().findViewById(R.id.addMoney2).performClick();
		assertEquals(AddMoney.class.getName(), started(menu).getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheAppsName() {
		loggedIn("9876543210", 250);
		MainMenu menu = open(MainMenu.class);
		menuItem(menu, R.id.itemAbout);
		// About is started from the intent the menu sent, so the screen checked is the one the
		// menu asked for.
		About about = Robolectric.buildActivity(About.class, started(menu)).setup().get();
		TextView name = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.app_name), name.getText().toString());
	}

	@Test
	public void logOutForgetsTheLogin() {
		loggedIn("9876543210", 250);
		MainMenu menu = open(MainMenu.class);
		click(menu, "Log Out");
		assertEquals("no", saved("mob"));
		assertTrue(menu.isFinishing());
		// The login screen opens and stays open after logging out.
		assertFalse(open(MainActivity.class).isFinishing());
	}
}
