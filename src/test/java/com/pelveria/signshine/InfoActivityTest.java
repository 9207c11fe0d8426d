/*
 * Tests of InfoActivity. With the "flag" extra it loads the About page named by the build's
 * page_type string from the assets. Without the extra it asks, after at least 5 s, which song is
 * the child's favourite, and keeps asking until one is chosen. Answers are read back from the
 * "signshine" preferences, the same file GcmPreferences uses.
 */
package com.pelveria.signshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InfoActivityTest extends AppTest {

	/**
	 * Preferences persist within a test, so the answer stored by one start is seen by the next.
	 */
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("signshine", Context.MODE_PRIVATE);

	Dialog waitForPrompt() throws InterruptedException {
		// Clearing Robolectric's dialog record first keeps an earlier start's prompt from passing
		// as a new one; the wait then runs for at most 10 s.
		ShadowDialog.reset();
		start(InfoActivity.class, new Intent());
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("What is YOUR favorite video?", shadowOf(prompt).getTitle().toString());
		return prompt;
	}

	@Test
	public void showsTheAboutPageAndDoneOrBackCloseIt() throws Exception {
		InfoActivity info = start(InfoActivity.class, new Intent().putExtra("flag", true));
		String page = "About-" + info.getString(R.string.page_type) + ".html";

		assertEquals("file:///android_asset/" + page, shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNotNull(info.getAssets().open(page));
		info.findViewById(R.id.done_button).performClick();
		assertTrue(info.isFinishing());

		InfoActivity again = start(InfoActivity.class, new Intent());
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(again.isFinishing());
	}

	@Test
	public void asksForTheFavouriteUntilASongIsChosen() throws Exception {
		long opened = System.currentTimeMillis();
		Dialog prompt = waitForPrompt();
		// The prompt appears no sooner than 5 s after the screen starts.
		assertTrue(System.currentTimeMillis() - opened >= 5000);

		// "Answer later" only closes the prompt: Answerd stays 0, so the next start asks again.
		prompt.findViewById(R.id.ans_lat).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(0, prefs.getInt("Answerd", 0));

		// Choosing Song2 sets Answerd to 1 and stores its title.
		waitForPrompt().findViewById(R.id.Song2).performClick();
		assertEquals(1, prefs.getInt("Answerd", 0));
		assertEquals("Sister and Brother", prefs.getString("FavoriteSong", null));

		// Once Answerd is 1, a new start whose tasks have all finished shows no dialog.
		ShadowDialog.reset();
		start(InfoActivity.class, new Intent());
		finishTasks();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
