/*
 * Drives the Videos tab end to end under Robolectric. Each test starts the main screen on a mobile
 * network through a Host and opens the tab from the menu. It then reads and clicks the catalog
 * list through helpers that lay out, find and tap its rows. The cloud rule's server supplies the
 * playlist and video bytes, and the tests compare downloads in the documents folder with the files
 * under stubs/cloud/data/videos. Asynchronous work is awaited with host.runUntil and its timeouts,
 * or with fixed host.run pauses, before asserting.
 */
package com.daldevex.sctps.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.cloudsync.CloudRule;
import com.daldevex.sctps.database.VideoData;
import com.daldevex.sctps.database.VideoDataDbAdaptor;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Videos tab from the app's start on a mobile network; the video service is the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCatalogTest {

	/**
	 * The rule's server answers the app's cloud requests; tests use its base URL and request log,
	 * and can add routes to it.
	 */
	@Rule
	public CloudRule cloud = new CloudRule();

	private Host host;
	private String docs;

	@Before
	public void device() {
		host = new Host();
		// Paths below are built by appending "videos/..." or "thumbnail/..." straight onto this
		// string.
		docs = FileUtils.getDocumentsDirPath(host.app);
	}

	/** Starts the app on a mobile network (its cloud sync due or not) and opens the Videos tab. */
	private VideoCatalogActivity videos(boolean cloudSyncDue) {
		if (!cloudSyncDue) {
			// A next update time of Long.MAX_VALUE is never reached, so the start skips the sync
			// and the list stays as the database left it; with true the preference is left
			// untouched.
			host.app.getSharedPreferences("Sync_Cloud_Pref", 0).edit().putString("nextUpdateTime", "" + Long.MAX_VALUE).commit();
		}
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		host.start(MainScreenActivity.class);
		// The menu is only clicked once the network state manager reports IP connectivity,
		// allowing up to 20 s.
		assertTrue(host.runUntil(() -> InternalSettings.getNetworkStateManager().isIPConnected(), 20000));
		host.front().findViewById(R.id.menu_videos).performClick();
		assertTrue(host.runUntil(() -> host.front() instanceof VideoCatalogActivity, 5000));
		VideoCatalogActivity screen = (VideoCatalogActivity) host.front();
		if (cloudSyncDue) {
			// With a sync due, the start itself fills the list, so every caller passing true
			// begins with the three playlist rows.
			assertTrue(host.runUntil(() -> list(screen).getCount() == 3, 30000));
		}
		return screen;
	}

	private static ListView list(VideoCatalogActivity screen) {
		return (ListView) screen.findViewById(R.id.listviewVideoCatalog);
	}

	private static View row(VideoCatalogActivity screen, int pos) {
		ListView list = list(screen);
		// The shadow lays out the row views so that getChildAt can return them.
		shadowOf(list).populateItems();
		// getChildAt counts from the first visible row, so an adapter position becomes a child
		// index: with row 0 visible first, pos 2 is child 2.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static void tap(VideoCatalogActivity screen, int... rows) {
		for (int pos : rows) {
			// The adapter position is passed as both position and id.
			list(screen).performItemClick(row(screen, pos), pos, pos);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	private byte[] served(String name) throws Exception {
		// This is relative to the working folder.
		return Files.readAllBytes(Paths.get("stubs/cloud/data/videos", name));
	}

	@Test
	public void theRefreshButtonFillsTheListFromThePlaylist() {
		VideoCatalogActivity screen = videos(false);
		// The empty list shows that the start did not sync.
		assertEquals(0, list(screen).getCount());
		screen.findViewById(R.id.btn_img_refresh).performClick();
		// The refresh is done only when all three rows are present and the progress spinner is
		// gone.
		assertTrue(host.runUntil(() -> list(screen).getCount() == 3 && shown(screen.getWindow().getDecorView(), R.id.proRefresh) == View.GONE, 20000));

		View first = row(screen, 0);
		assertEquals("Getting started with the instrument", text(first, R.id.tvVedioTitle));
		assertEquals("02 : 05", text(first, R.id.tvVideoDuration));
		// Row 2's duration carries an hours field, while row 0's has only minutes and seconds.
		assertEquals("01 : 02 : 05", text(row(screen, 2), R.id.tvVideoDuration));
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.imgVideoThumbnail)).getDrawable()).getBitmap();
		// The centre pixel checks that a real bitmap with this exact colour was set on the
		// thumbnail view.
		assertEquals(0xff1565c0, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
		for (int i = 0; i < 3; i++) {
			// Each row listed by the refresh shows its watched marker until it is tapped.
			assertEquals(View.VISIBLE, shown(row(screen, i), R.id.cvWatched));
		}
	}

	@Test
	public void aTappedRowPlaysTheDownloadedFileElseTheServicesUrlAndLosesItsDot() throws Exception {
		VideoCatalogActivity screen = videos(true);
		File downloaded = new File(docs + "videos/3002.mp4");
		downloaded.getParentFile().mkdirs();
		// Only 3002 gets a local copy, so row 1 has a file and row 0 does not.
		Files.write(downloaded.toPath(), served("3002.mp4"));

		tap(screen, 0);
		assertTrue(host.runUntil(() -> host.front() instanceof BCVidioActivity, 10000));
		// Row 0 has no local file, so the player is given the server's URL.
		assertEquals(cloud.mCloud.baseUrl() + "videos/3001.mp4", host.front().getIntent().getStringExtra("videoURL"));
		host.front().finish();
		assertTrue(host.runUntil(() -> host.front() == screen, 5000));
		// After playback the marker becomes INVISIBLE, not GONE, so the row keeps its layout.
		assertEquals(View.INVISIBLE, shown(row(screen, 0), R.id.cvWatched));

		tap(screen, 1);
		assertTrue(host.runUntil(() -> host.front() instanceof BCVidioActivity, 5000));
		// Row 1 plays its local path instead of a URL.
		assertEquals(downloaded.getPath(), host.front().getIntent().getStringExtra("videoURL"));
	}

	@Test
	public void theTickedVideosDownloadWithAWheelOnEachRow() throws Exception {
		VideoCatalogActivity screen = videos(true);
		screen.findViewById(R.id.btn_downloads_selection).performClick();
		host.run(200);
		// Entering selection mode leaves row 1 ticked.
		assertTrue(((CheckBox) row(screen, 1).findViewById(R.id.checkboxDownload)).isChecked());
		tap(screen, 0, 1, 2);
		screen.findViewById(R.id.btn_download).performClick();
		host.run(200);
		// After taps on all three rows, Download reports that nothing is selected, so a tap
		// unticks a ticked row.
		assertTrue(host.screen(), host.screen().endsWith("dialog: No Video Selected - Select at least one video to download."));

		screen.findViewById(R.id.btn_downloads_selection).performClick();
		tap(screen, 0, 2);
		screen.findViewById(R.id.btn_download).performClick();
		File first = new File(docs + "videos/3001.mp4");
		File third = new File(docs + "videos/3003.mp4");
		// Selection mode has ended once its button is visible again; the test waits for that and
		// both files.
		assertTrue(host.runUntil(() -> third.exists() && first.exists() && shown(screen.getWindow().getDecorView(), R.id.btn_downloads_selection) == View.VISIBLE, 20000));
		assertArrayEquals(served("3001.mp4"), Files.readAllBytes(first.toPath()));
		assertArrayEquals(served("3003.mp4"), Files.readAllBytes(third.toPath()));
		// The untapped 3002 was not fetched.
		assertFalse(new File(docs + "videos/3002.mp4").exists());
		// A finished row's wheel reads "100%".
		assertEquals("100%", text(row(screen, 0), R.id.progressWheel));
		assertEquals("100%", text(row(screen, 2), R.id.progressWheel));
	}

	@Test
	public void cancelStopsTheDownloads() throws Exception {
		VideoCatalogActivity screen = videos(true);
		CountDownLatch slow = new CountDownLatch(1);
		byte[] video = served("3001.mp4");
		// Every GET under /videos/ now waits on the latch for up to 10 s before sending 3001's
		// bytes, keeping a download in flight while cancel is pressed.
		cloud.mCloud.route("GET", "/videos/", ex -> {
			try {
				slow.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the server thread still sees it.
				Thread.currentThread().interrupt();
			}
			ex.reply(200, "video/mp4", video);
		});
		screen.findViewById(R.id.btn_downloads_selection).performClick();
		tap(screen, 1, 2);
		screen.findViewById(R.id.btn_download).performClick();
		// Cancel must land while 3001's request is already waiting on the server.
		assertTrue(host.runUntil(() -> cloud.mCloud.requests().contains("GET /videos/3001.mp4"), 10000));
		host.run(200);
		assertEquals(View.VISIBLE, shown(row(screen, 0), R.id.progressWheel));

		screen.findViewById(R.id.btn_cancel_download).performClick();
		// The reply is released only after cancel, so the late bytes must not leave a final or
		// temp_3001.mp4 file.
		slow.countDown();
		// The two seconds let that late reply arrive and be dropped.
		host.run(2000);
		assertFalse(new File(docs + "videos/3001.mp4").exists());
		assertFalse(new File(docs + "videos/temp_3001.mp4").exists());
		assertEquals(View.GONE, shown(row(screen, 0), R.id.progressWheel));
		assertEquals(View.GONE, shown(screen.getWindow().getDecorView(), R.id.btn_cancel_download));
		assertEquals(View.VISIBLE, shown(screen.getWindow().getDecorView(), R.id.btn_downloads_selection));
	}

	@Test
	public void aSyncRemovesTheFilesOfVideosNoLongerListed() throws Exception {
		// an earlier sync listed video 3999, since dropped from the playlist; it and 3001 were downloaded
		VideoDataDbAdaptor table = new VideoDataDbAdaptor(host.app);
		table.open();
		VideoData dropped = new VideoData();
		dropped.mVideoId = "3999";
		dropped.mTitle = "A video since withdrawn";
		// This row exists before the app starts, as if an earlier sync had listed 3999.
		table.insert(dropped);
		table.close();
		File[] files = { new File(docs + "videos/3999.mp4"), new File(docs + "thumbnail/3999.png"), new File(docs + "videos/3001.mp4") };
		for (File file : files) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[] { 1 });
		}

		VideoCatalogActivity screen = videos(false);
		// With no sync due, only the seeded row is listed.
		assertEquals(1, list(screen).getCount());
		screen.findViewById(R.id.btn_img_refresh).performClick();
		// The refresh deletes both of 3999's files, but keeps 3001.mp4 because 3001 is still in
		// the playlist.
		assertTrue(host.runUntil(() -> !files[0].exists(), 20000));
		assertFalse(files[1].exists());
		assertTrue(files[2].exists());
		assertEquals(3, list(screen).getCount());
		assertEquals("Getting started with the instrument", text(row(screen, 0), R.id.tvVedioTitle));
	}

	@Test
	public void withoutANetworkTheDownloadControlsHide() {
		VideoCatalogActivity screen = videos(false);
		View root = screen.getWindow().getDecorView();
		assertEquals(View.VISIBLE, shown(root, R.id.btn_downloads_selection));
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		assertTrue(host.runUntil(() -> shown(root, R.id.btn_downloads_selection) == View.GONE, 5000));
		// Losing the network also hides the refresh container.
		assertEquals(View.GONE, shown(root, R.id.linRefresh));

		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		// Reconnecting shows the selection button again, allowing up to 10 s.
		assertTrue(host.runUntil(() -> shown(root, R.id.btn_downloads_selection) == View.VISIBLE, 10000));
	}
}
