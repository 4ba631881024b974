package com.minonia.matkag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	@Test
	public void splashShowsTheLoginScreenAfterTwoSeconds() throws Exception {
		Splash splash = open(Splash.class);
		long shown = System.currentTimeMillis();
		waitFor(splash::isFinishing);
		assertTrue(System.currentTimeMillis() - shown >= 1900);
		Intent next = started(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.mobile));
		assertTrue(!login.isFinishing());
		System.out.println("On screen: " + login.getClass().getSimpleName() + " (the login screen)");
	}

	@Test
	public void savedLoginGoesStraightToTheMenu() {
		loggedIn("9876543210", 100);
		MainActivity login = open(MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(MainMenu.class.getName(), started(login).getComponent().getClassName());
	}
}
