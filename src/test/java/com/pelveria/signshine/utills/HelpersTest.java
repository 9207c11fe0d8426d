/*
 * Checks two helper views inside a set-up MainActivity: GalleryLayoutAdapter yields six cells, and
 * the one at position 2 holds a running animation (child id 1) and the holiday cover (child id 2);
 * IphoneCraousel keeps its scroll offset at zero through a drag and a fling.
 */
package com.pelveria.signshine.utills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelveria.signshine.AppTest;
import com.pelveria.signshine.MainActivity;
import com.pelveria.signshine.R;
import com.pelveria.signshine.constants.GeneralConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpersTest extends AppTest {

	@Test
	public void galleryLayoutAdapterBuildsCellsWithARunningAnimationAndACover() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GalleryLayoutAdapter adapter = new GalleryLayoutAdapter(main, GeneralConstants.galleryListMain, (android.widget.Gallery) main.findViewById(R.id.main_gallery_view));

		assertEquals(6, adapter.getCount());
		// No recycled view and no parent are passed, so the adapter must build the cell afresh.
		ViewGroup cell = (ViewGroup) adapter.getView(2, null, null);
		main.setContentView(cell);
		idle();
		assertTrue(((AnimationDrawable) ((ImageView) cell.findViewById(1)).getDrawable()).isRunning());
		assertEquals(R.drawable.cover_holiday_fav, shadowOf(((ImageView) cell.findViewById(2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void carouselNeverScrollsOnADragOrAFling() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IphoneCraousel carousel = new IphoneCraousel(main);
		LinearLayout wide = new LinearLayout(main);
		// A 5000-pixel child gives the carousel room to scroll, so a zero offset can't come from a
		// lack of content.
		wide.addView(new View(main), 5000, 100);
		carousel.addView(wide);
		main.setContentView(carousel);
		idle();

		long now = SystemClock.uptimeMillis();
		// A drag from x 300 to 0 over 20 ms moves 300 pixels left, well past the touch slop.
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 0, 50, 0));
		carousel.fling(8000);
		idle();
		// A second passes so that any fling still running would have moved the offset before the
		// check.
		SystemClock.sleep(1000);
		idle();

		assertEquals(0, carousel.getScrollX());
	}
}
