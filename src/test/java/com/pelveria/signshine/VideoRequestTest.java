/*
 * Tests of how the album screens answer a request to watch a video. Free or owned videos get a
 * "Play Options" dialog, other videos a "Buy Now" dialog tied to the album's product id, and an
 * already saved file plays at once. Downloads come from a JDK HttpServer, reached as an HTTP proxy
 * through system properties that @After clears. Files land under SignShine/ on external storage as
 * album_position_video.mp4, or _dict.mp4 for the dictionary panel. Ownership is set with
 * IabHelper.setOwnedForTest, which AppTest calls with no products before each test.
 */
package com.pelveria.signshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.widget.ListView;
import android.widget.VideoView;

import com.pelveria.signshine.billingutils.IabHelper;
import com.pelveria.signshine.bo.CustomProgressBar;
import com.pelveria.signshine.bo.VideoInfo;
import com.pelveria.signshine.constants.GeneralConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VideoRequestTest extends AppTest {

	/**
	 * 25000 zero bytes; only their count is checked.
	 */
	static final byte[] VIDEO = new byte[25000];

	@After
	public void noProxy() {
		// Clearing the proxy keeps later tests from sending their connections to a host that has
		// been stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Chooses the video in the left list, then taps its picture (or, for a dictionary video, the panel). */
	static AlertDialog ask(Activity screen, int position, boolean dictionary) {
		((ListView) screen.findViewById(R.id.left_gallery)).performItemClick(null, position, position);
		// The dictionary panel asks about the chosen video's dictionary version, and the picture
		// asks about the video itself.
		screen.findViewById(dictionary ? R.id.dict_lay : R.id.img_video).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static String titleOf(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static VideoInfo video(Activity screen, int position) {
		return (VideoInfo) ((ListView) screen.findViewById(R.id.left_gallery)).getAdapter().getItem(position);
	}

	/**
	 * Serves the video to every download once released, or drops the connection halfway through: the
	 * catalogue's host is reached through a proxy on this machine.
	 */
	static HttpServer videoHost(CountDownLatch released, boolean dropped) throws Exception {
		// Port 0 lets the server take any free port.
		HttpServer host = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		host.createContext("/", exchange -> {
			try {
				// Every response waits for the latch, so the first download stays in progress
				// while the test makes a second request.
				released.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// When dropped, a length of 0 means chunked transfer. Throwing after 12500 bytes then
			// aborts the exchange before the body ends, so the client sees a broken download
			// instead of a short file.
			exchange.sendResponseHeaders(200, dropped ? 0 : VIDEO.length);
			exchange.getResponseBody().write(VIDEO, 0, dropped ? VIDEO.length / 2 : VIDEO.length);
			if (dropped) {
				exchange.getResponseBody().flush();
				throw new IOException("connection dropped");
			}
			exchange.close();
		});
		host.start();
		// Every plain-HTTP connection in this JVM now goes to this server, whatever its host, so
		// the catalogue's URLs need no change.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + host.getAddress().getPort());
		return host;
	}

	@Test
	public void theFirstFiveChildrensActivityVideosAreFreeTheRestAreSold() {
		Activity children = AlbumScreensTest.open(0);
		// Positions 0 to 4 of Children's Activity are free. Position 5 is not, nor is position 0
		// of First Classics when nothing is owned.
		for (int position = 0; position < 5; position++) {
			assertEquals("Play Options", titleOf(ask(children, position, false)));
		}
		assertEquals("Buy Now", titleOf(ask(children, 5, false)));
		assertEquals("Buy Now", titleOf(ask(AlbumScreensTest.open(1), 0, false)));
	}

	@Test
	public void purchaseStateDecidesBetweenMessageBuyNowAndPlayOptions() {
		// The screen is only created, not set up or idled, so billing is not ready: the tap gives
		// a toast and no dialog.
		Activity unreachable = Robolectric.buildActivity(VideosActivity.class, new Intent().putExtra("index", 1)).create().get();
		ShadowAlertDialog.reset();
		((ListView) unreachable.findViewById(R.id.left_gallery)).performItemClick(null, 0, 0);
		unreachable.findViewById(R.id.img_video).performClick();
		assertEquals("Could not connect to In-app billing server.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Owning First Classics and Alphabet Signs opens albums 1 and 4 but not 2 and 3, since
		// each product covers only its own album.
		IabHelper.setOwnedForTest(GeneralConstants.KSU_FIRSTCLASSIC_ACTIVITY, GeneralConstants.KSU_ALPHABETSIGNS_ACTIVITY);
		assertEquals("Play Options", titleOf(ask(AlbumScreensTest.open(1), 0, false)));
		assertEquals("Play Options", titleOf(ask(AlbumScreensTest.open(4), 0, false)));
		assertEquals("Buy Now", titleOf(ask(AlbumScreensTest.open(2), 0, false)));
		assertEquals("Buy Now", titleOf(ask(AlbumScreensTest.open(3), 0, false)));
	}

	@Test
	public void buyNowStartsThePurchaseOfTheAlbumsOwnProductAndUnpaidNothingPlays() {
		String[] products = { GeneralConstants.KSU_CHILDREN_ACTIVITY, GeneralConstants.KSU_FIRSTCLASSIC_ACTIVITY,
				GeneralConstants.KSU_HOLIDAYFAVORITE_ACTIVITY, GeneralConstants.KSU_COLORSIGNS_ACTIVITY,
				GeneralConstants.KSU_ALPHABETSIGNS_ACTIVITY };
		for (int album = 0; album < 5; album++) {
			Activity screen = AlbumScreensTest.open(album);
			// Position 5 is album 0's first paid video, and position 0 is paid in every other
			// album.
			AlertDialog buyNow = ask(screen, album == 0 ? 5 : 0, false);

			press(buyNow, AlertDialog.BUTTON_POSITIVE);
			String started = "Purchase flow for " + products[album] + " ends unpaid.";
			// The helper logs that the album's own product ended unpaid. Buy Now stays the latest
			// dialog, and no player starts.
			assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(log -> log.msg.equals(started)));
			assertEquals(buyNow, ShadowAlertDialog.getLatestAlertDialog());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
		AlertDialog buyNow = ask(AlbumScreensTest.open(1), 0, false);
		// The negative button only dismisses the dialog.
		press(buyNow, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(buyNow.isShowing());
	}

	@Test
	public void liveStreamPlaysTheCataloguesUrl() {
		Activity screen = AlbumScreensTest.open(0);

		// The positive button for the dictionary panel streams vidDictUrl, and isOnSDCard "0"
		// marks it as remote.
		press(ask(screen, 2, true), AlertDialog.BUTTON_POSITIVE);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(video(screen, 2).getVidDictUrl(), player.getStringExtra("videoURL"));
		assertEquals("0", player.getStringExtra("isOnSDCard"));
	}

	@Test
	public void downloadSavesTheVideoWithProgressThenPlaysItAndRefusesASecondMeanwhile() throws Exception {
		CountDownLatch released = new CountDownLatch(1);
		HttpServer host = videoHost(released, false);
		try {
			Activity screen = AlbumScreensTest.open(0);
			// The negative button in Play Options starts a download, whose dialog carries a
			// CustomProgressBar with id 9999.
			press(ask(screen, 1, false), AlertDialog.BUTTON_NEGATIVE);
			assertTrue(ShadowDialog.getLatestDialog().findViewById(9999) instanceof CustomProgressBar);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());

			// While the first download is held by the latch, a second one is refused with a toast
			// and no file is written.
			press(ask(screen, 2, false), AlertDialog.BUTTON_NEGATIVE);
			assertEquals("Previous downloading is not complete yet. Please wait while it finishes.", ShadowToast.getTextOfLatestToast());

			released.countDown();
			// finishTasks waits for the download task, then runs its result on the UI thread,
			// which opens the player on the saved file with isOnSDCard "1".
			finishTasks();
			File saved = new File(Environment.getExternalStorageDirectory(), "SignShine/0_1_video.mp4");
			Intent player = shadowOf(screen).getNextStartedActivity();
			assertEquals(saved.getAbsolutePath(), player.getStringExtra("videoURL"));
			assertEquals("1", player.getStringExtra("isOnSDCard"));
			assertEquals(VIDEO.length, Files.readAllBytes(saved.toPath()).length);
			assertFalse(new File(Environment.getExternalStorageDirectory(), "SignShine/0_2_video.mp4").exists());

			// Once Color Signs is owned, a SignsActivity album downloads the same way, under the
			// name 3_2_video.mp4.
			IabHelper.setOwnedForTest(GeneralConstants.KSU_COLORSIGNS_ACTIVITY);
			Activity signs = AlbumScreensTest.open(3);
			press(ask(signs, 2, false), AlertDialog.BUTTON_NEGATIVE);
			finishTasks();
			assertEquals(new File(Environment.getExternalStorageDirectory(), "SignShine/3_2_video.mp4").getAbsolutePath(),
					shadowOf(signs).getNextStartedActivity().getStringExtra("videoURL"));
		} finally {
			host.stop(0);
		}
	}

	@Test
	public void aDroppedDownloadKeepsNoPartialFileSoTheVideoIsOfferedAgain() throws Exception {
		// A latch counted to 0 releases at once, and every download breaks halfway.
		HttpServer host = videoHost(new CountDownLatch(0), true);
		try {
			IabHelper.setOwnedForTest(GeneralConstants.KSU_COLORSIGNS_ACTIVITY);
			for (int album : new int[] { 0, 3 }) {
				Activity screen = AlbumScreensTest.open(album);
				press(ask(screen, 1, false), AlertDialog.BUTTON_NEGATIVE);
				// After a broken download no player starts, no partial file remains, and the same
				// video is offered again.
				finishTasks();
				assertNull(shadowOf(screen).getNextStartedActivity());
				assertFalse(new File(Environment.getExternalStorageDirectory(), "SignShine/" + album + "_1_video.mp4").exists());
				assertEquals("Play Options", titleOf(ask(screen, 1, false)));
			}
		} finally {
			host.stop(0);
		}
	}

	@Test
	public void aDownloadedVideoPlaysFromStorageAtOnce() throws Exception {
		// Album 1 is not owned here, yet a file under the expected name plays at once with no
		// dialog.
		File saved = new File(Environment.getExternalStorageDirectory(), "SignShine/1_0_dict.mp4");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), VIDEO);
		Activity screen = AlbumScreensTest.open(1);
		ShadowAlertDialog.reset();

		ask(screen, 0, true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(saved.getAbsolutePath(), player.getStringExtra("videoURL"));
		assertEquals("1", player.getStringExtra("isOnSDCard"));
	}

	@Test
	public void playerStreamsOrPlaysAFileAndClosesWithoutIsOnSDCard() {
		// A remote URL is set as a URI and announced with a "Buffering..." toast, while a local
		// one is set as a path.
		VideoPlayerActivity stream = start(VideoPlayerActivity.class, new Intent().putExtra("videoURL", "http://videos.kidsapp.example/a.mp4").putExtra("isOnSDCard", "0"));
		assertEquals("http://videos.kidsapp.example/a.mp4", shadowOf((VideoView) stream.findViewById(R.id.videoview)).getVideoURIString());
		assertEquals("Buffering...", ShadowToast.getTextOfLatestToast());

		VideoPlayerActivity file = start(VideoPlayerActivity.class, new Intent().putExtra("videoURL", "/sdcard/SignShine/0_0_video.mp4").putExtra("isOnSDCard", "1"));
		assertEquals("/sdcard/SignShine/0_0_video.mp4", shadowOf((VideoView) file.findViewById(R.id.videoview)).getVideoPath());

		// Without isOnSDCard the player finishes at once.
		assertTrue(start(VideoPlayerActivity.class, new Intent().putExtra("videoURL", "/sdcard/x.mp4")).isFinishing());
	}

	/** The texts that the progress view draws for this progress. */
	static List<String> drawn(CustomProgressBar bar, float percent, long secondsLeft) {
		// A bare Canvas is enough because its shadow records each drawText string in order.
		Canvas canvas = new Canvas();
		bar.publishProgress(percent, secondsLeft);
		// draw is called directly, so the postInvalidate in publishProgress need not run first.
		bar.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void progressShowsThePercentAndTheTimeLeftOnlyOnceKnown() {
		CustomProgressBar bar = new CustomProgressBar(RuntimeEnvironment.getApplication());
		// A 200×200 layout gives onDraw a size of 200.
		bar.layout(0, 0, 200, 200);

		assertEquals(List.of("42%", "7 s left"), drawn(bar, 42, 7L));
		// A secondsLeft of -1 means not yet known, so only the percent is drawn. The percent is
		// cut to an int, so 42.9 would show as "42%".
		assertEquals(List.of("43%"), drawn(bar, 43, -1L));
	}
}
