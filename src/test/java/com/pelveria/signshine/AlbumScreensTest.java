/*
 * Robolectric checks of the two album screens, opened with the album number as the "index" extra.
 * Each test reads the VideoInfo items of the left list and compares the screen against them:
 * title, background, running cover animation, tutor pictures and the vocabulary grid. They then
 * drive the list, gallery, help, suggestion, info, albums and back controls.
 */
package com.pelveria.signshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelveria.signshine.bo.VideoInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class AlbumScreensTest extends AppTest {

	/**
	 * Albums 0 to 2 open VideosActivity and 3 to 4 open SignsActivity; for example, album 3 opens
	 * SignsActivity with index 3.
	 */
	static Activity open(int album) {
		Class<? extends Activity> screen = album < 3 ? VideosActivity.class : SignsActivity.class;
		return start(screen, new Intent().putExtra("index", album));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int pictureOf(Activity screen, int id) {
		// Gives the resource id that the image's drawable was created from, read through the
		// Robolectric shadow.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static List<Integer> tutorPictures(Activity screen, String name) {
		// A tutor named "Name" maps to the drawables name1 and name2. getIdentifier gives 0 for a
		// missing name, so the contains check then fails.
		return Arrays.asList(screen.getResources().getIdentifier(name.toLowerCase() + 1, "drawable", screen.getPackageName()),
				screen.getResources().getIdentifier(name.toLowerCase() + 2, "drawable", screen.getPackageName()));
	}

	@Test
	public void eachAlbumOpensInItsColoursWithItsMiddleVideoAndItsList() {
		String[] titles = { "Children's Activity", "First Classics", "Holiday Favorites", "Color Signs", "Alphabets Signs" };
		int[] backgrounds = { R.drawable.img_main_bg_red, R.drawable.img_main_bg_blue, R.drawable.img_main_bg_green,
				R.drawable.img_main_bg_red, R.drawable.img_main_bg_blue };
		// Videos per album. counts[album] / 2 is the item expected on screen at first: 6 / 2 = 3
		// for album 0, and 3 / 2 = 1 for the others.
		int[] counts = { 6, 3, 3, 3, 3 };
		for (int album = 0; album < 5; album++) {
			Activity screen = open(album);
			ListView list = (ListView) screen.findViewById(R.id.left_gallery);
			VideoInfo middle = (VideoInfo) list.getAdapter().getItem(counts[album] / 2);
			// The tutor field is comma-separated and needs two entries: the first is matched to
			// the signs picture, the second to the video picture.
			String[] tutors = middle.getVidTutor().split(",");

			assertEquals(titles[album], text(screen, R.id.main_title_text));
			assertEquals(backgrounds[album], MainActivityTest.backgroundOf(screen.findViewById(R.id.main_bg)));
			assertTrue(((AnimationDrawable) ((ImageView) screen.findViewById(R.id.album_cover)).getDrawable()).isRunning());
			assertEquals(counts[album], list.getAdapter().getCount());
			assertEquals(middle.getVidName(), text(screen, R.id.video_title));
			assertTrue(tutorPictures(screen, tutors[1]).contains(pictureOf(screen, R.id.img_video)));
			// Only the video albums show a theme, a signs picture and a vocabulary grid, with one
			// cell per comma-separated vocabulary word.
			if (album < 3) {
				assertEquals(middle.getVidTheme(), text(screen, R.id.song_theme));
				assertTrue(tutorPictures(screen, tutors[0]).contains(pictureOf(screen, R.id.img_signs)));
				assertEquals(middle.getVidVocabulary().split(",").length, ((GridView) screen.findViewById(R.id.vid_vocab)).getAdapter().getCount());
			}

			// A choice in the left list and a choice in the gallery both change the shown title,
			// here to items 0 and 1.
			list.performItemClick(null, 0, 0);
			assertEquals(((VideoInfo) list.getAdapter().getItem(0)).getVidName(), text(screen, R.id.video_title));
			Gallery gallery = (Gallery) screen.findViewById(R.id.myGallery);
			gallery.performItemClick(null, 1, 1);
			assertEquals(((VideoInfo) list.getAdapter().getItem(1)).getVidName(), text(screen, R.id.video_title));
		}
	}

	@Test
	public void helpShowsTheGuideAndATapHidesIt() {
		Activity screen = open(0);
		View guide = screen.findViewById(R.id.img_guide);

		screen.findViewById(R.id.btn_help).performClick();
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
	}

	@Test
	public void suggestionAboutAlbumsAndBackOnBothScreens() {
		// One album for each of the two screen classes.
		for (int album : new int[] { 0, 3 }) {
			Activity screen = open(album);

			screen.findViewById(R.id.btn_suggestion).performClick();
			// The suggestion button wraps an ACTION_SEND intent in a chooser.
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

			screen.findViewById(R.id.btn_signshine).performClick();
			assertEquals(InfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

			screen.findViewById(R.id.btn_albums).performClick();
			assertTrue(screen.isFinishing());

			// A fresh screen is needed for the back key, because the albums button has already
			// finished the first one.
			Activity again = open(album);
			again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(again.isFinishing());
		}
	}
}
