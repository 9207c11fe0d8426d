/*
 * Robolectric tests of MainActivity. A normal launch shows a splash for at least 3 s before it
 * fills the six-album gallery, while the "restarted" extra skips the splash. Colour buttons,
 * arrows and taps are driven through the views, and the activities they start are read from the
 * shadow. The last test points REGISTER_USER_URL at a local RegistrationServer and checks that the
 * account e-mail and the stored push token arrive there.
 */
package com.pelveria.signshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pelveria.signshine.constants.GeneralConstants;
import com.pelveria.signshine.pushservice.GcmPreferences;
import com.pelveria.signshine.server.RegistrationServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Year;
import java.util.List;

public class MainActivityTest extends AppTest {

	/**
	 * The gallery gets its adapter only when the albums are ready, so the adapter's presence marks
	 * the end of startup.
	 */
	static MainActivity startRestarted() throws InterruptedException {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("restarted", true));
		idleUntil(() -> main.main_gallery.getAdapter() != null);
		return main;
	}

	/**
	 * Also used by AlbumScreensTest to read a view's background resource.
	 */
	static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchShowsTheSplashForThreeSecondsThenTheSixAlbums() throws Exception {
		long started = System.currentTimeMillis();
		MainActivity main = start(MainActivity.class, new Intent());

		assertEquals(View.VISIBLE, main.findViewById(R.id.img_splash).getVisibility());
		assertTrue(main.findViewById(R.id.title_lay).getAnimation() instanceof TranslateAnimation);
		assertEquals("Copyright 2004-" + Year.now() + " SignShine®", ((TextView) main.findViewById(R.id.copy_right_text)).getText().toString());

		idleUntil(() -> main.main_gallery.getAdapter() != null);
		// The splash holds the gallery back for at least 3 s, measured from before the start.
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertEquals(View.GONE, main.findViewById(R.id.img_splash).getVisibility());
		assertEquals(6, main.main_gallery.getAdapter().getCount());
	}

	@Test
	public void restartedSkipsTheSplash() throws Exception {
		long started = System.currentTimeMillis();
		MainActivity main = startRestarted();

		assertEquals(View.GONE, main.findViewById(R.id.img_splash).getVisibility());
		assertTrue(System.currentTimeMillis() - started < 3000);
	}

	@Test
	public void colourButtonsRecolourBackgroundAndTitleBar() throws Exception {
		MainActivity main = startRestarted();
		// Each row holds a button, the page background it should set and the title bar background
		// it should set.
		int[][] cases = {
				{ R.id.btn_blue, R.drawable.img_main_bg_blue, R.drawable.title_bg_shade_blue },
				{ R.id.btn_green, R.drawable.img_main_bg_green, R.drawable.title_bg_shade_green },
				{ R.id.btn_pink, R.drawable.img_main_bg_red, R.drawable.title_bg_shade_red } };
		for (int[] c : cases) {
			main.findViewById(c[0]).performClick();
			assertEquals(c[1], backgroundOf(main.findViewById(R.id.main_bg)));
			assertEquals(c[2], backgroundOf(main.findViewById(R.id.title_lay)));
		}
	}

	@Test
	public void arrowsStepTheSelectionAndWrapOverSixAlbums() throws Exception {
		MainActivity main = startRestarted();
		// From position 4, next goes to 5 and then wraps to 0; previous goes from 0 back to 5 and
		// then to 4.
		main.main_gallery.setSelection(4);

		main.findViewById(R.id.btn_next).performClick();
		assertEquals(5, main.main_gallery.getSelectedItemPosition());
		main.findViewById(R.id.btn_next).performClick();
		assertEquals(0, main.main_gallery.getSelectedItemPosition());
		main.findViewById(R.id.btn_privious).performClick();
		assertEquals(5, main.main_gallery.getSelectedItemPosition());
		main.findViewById(R.id.btn_privious).performClick();
		assertEquals(4, main.main_gallery.getSelectedItemPosition());
	}

	@Test
	public void tapMakesAnAlbumCurrentAndASecondTapOpensItsScreen() throws Exception {
		MainActivity main = startRestarted();
		// Album 5 is the info cell: it opens InfoActivity, and only albums 0 to 4 are checked for
		// an index extra.
		Object[][] cases = { { 1, VideosActivity.class }, { 3, SignsActivity.class }, { 5, InfoActivity.class } };
		for (Object[] c : cases) {
			int album = (Integer) c[0];
			View cell = main.main_gallery.getAdapter().getView(album, null, main.main_gallery);

			// The first tap only makes the album current, so no activity starts until the second
			// tap on the same cell.
			main.main_gallery.performItemClick(cell, album, album);
			assertNull(shadowOf(main).getNextStartedActivity());

			main.main_gallery.performItemClick(cell, album, album);
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
			if (album < 5) {
				assertEquals(album, opened.getIntExtra("index", -1));
			}
		}
	}

	@Test
	public void backClosesTheApp() throws Exception {
		MainActivity main = startRestarted();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void launchRegistersTheAccountEmailAndPushTokenWithTheServer() throws Exception {
		// Port 0 lets the server take any free port, and the URL is rewritten to point at it.
		RegistrationServer server = new RegistrationServer(0);
		GeneralConstants.REGISTER_USER_URL = "http://localhost:" + server.getPort() + "/register";
		try {
			AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
			// A non-Google account is listed first, yet the e-mail sent is the com.google
			// account's name.
			shadowOf(accounts).addAccount(new Account("Kid Phone", "com.example"));
			shadowOf(accounts).addAccount(new Account("kid@family.example", "com.google"));

			startRestarted();
			idleUntil(() -> server.registrations().size() == 1);
			// The server must receive the token that push registration stored in the preferences.
			String token = GcmPreferences.getRegistrationId(RuntimeEnvironment.getApplication());
			assertFalse(token.isEmpty());
			assertEquals("kid@family.example", server.registrations().get(0)[0]);
			assertEquals(token, server.registrations().get(0)[1]);

			// A second start sends the stored token again; without an e-mail account the e-mail is empty.
			shadowOf(accounts).removeAllAccounts();
			// Only the new start's registration is awaited: the count goes from 1 to 2.
			startRestarted();
			idleUntil(() -> server.registrations().size() == 2);
			List<String[]> held = server.registrations();
			assertEquals("", held.get(1)[0]);
			assertEquals(token, held.get(1)[1]);
		} finally {
			// Stopping the server in finally frees its port even when an assertion fails.
			server.stop();
		}
	}
}
