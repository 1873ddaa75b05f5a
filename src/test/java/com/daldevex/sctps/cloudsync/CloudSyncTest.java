/*
 * Drives the app from its main screen under Robolectric and checks what cloud sync leaves on disk,
 * in its preferences and on screen. JUnit runs CloudRule's before() ahead of device(), so the
 * server, the copied data folder and the system properties are in place before the Host resets the
 * app's static state. Tests change the served files, or their Last-Modified, between syncs.
 * Clearing nextUpdateTime and dropping and restoring the mobile network then forces the next sync.
 * The synced helper waits on the service's start count, so each test passes the running total of
 * syncs.
 */
package com.daldevex.sctps.cloudsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.daldevex.sctps.R;
import com.daldevex.sctps.SctpsInitializer;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.ui.AccessoriesActivity;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.video.VideoSynchManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import standin.instrument.Instrument;

/**
 * Cloud sync from the app's start: the device comes onto a network that is not the
 * instrument's, the internet probe answers, and the sync service the app starts runs against the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

	@Rule
	public CloudRule cloud = new CloudRule();

	private Host host;
	private File mDocuments;

	@Before
	public void device() {
		// Each test gets a new Host, which drops the static state an earlier test left, as a new
		// process would.
		host = new Host();
		// Synced plists and content land under Documents in the app's files folder, as every path
		// checked below shows.
		mDocuments = new File(host.app.getFilesDir(), "Documents");
	}

	/** Runs until the app's n-th cloud sync has ended, its video sync (thumbnails) included. */
	private void synced(int n) {
		// The start count must equal n exactly: a missed or extra service start means the
		// condition never holds, and the assert fails after 20 seconds.
		assertTrue(host.runUntil(() -> host.starts(CloudSyncManager.class) == n && CloudSyncManager.sState == 3
				&& VideoSynchManager.getState() == VideoSynchManager.VIDEO_SYNCH_STATE_IDLE, 20000));
	}

	private void startOnMobile() {
		// Mobile is not the instrument's Wi-Fi, so this connectivity broadcast is what leads the
		// app to start its first sync.
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		host.start(MainScreenActivity.class);
		synced(1);
	}

	/** The time of the next sync has come, and the device loses and regains its network. */
	private void syncAgain(int n) {
		// An empty nextUpdateTime lets the next network change sync at once instead of waiting for
		// the stored time.
		CloudSyncuUtils.storeValueInPreference(host.app, "Sync_Cloud_Pref", "nextUpdateTime", "");
		// A disconnect followed by a connect sends two broadcasts, and only the connected one
		// should start a sync.
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		synced(n);
	}

	private String pref(String key) {
		return CloudSyncuUtils.getValueFromSharedPreference(host.app, "Sync_Cloud_Pref", key);
	}

	/** The publisher edits a file of the stand-in (its Last-Modified stays as set). */
	private void publish(String path, String from, String to) throws Exception {
		File file = new File(cloud.mData, path);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// If the text to replace were absent, replace would leave the file unchanged and a test
		// could pass for the wrong reason.
		assertTrue(text.contains(from));
		Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	private static String key(File plist, String key) throws Exception {
		// The plist's root must be a dictionary. A missing key makes toString throw
		// NullPointerException.
		return ((NSDictionary) PropertyListParser.parse(plist)).objectForKey(key).toString();
	}

	/** Every file under dir, by its path there, with its bytes. */
	private static Map<String, String> contents(File dir) throws Exception {
		// A TreeMap keeps the paths sorted, so a failed comparison of two snapshots prints in path
		// order.
		Map<String, String> contents = new TreeMap<String, String>();
		File[] files = dir.listFiles();
		// listFiles returns null for a missing folder, which yields an empty map.
		for (File file : files == null ? new File[0] : files) {
			if (file.isDirectory()) {
				for (Map.Entry<String, String> inner : contents(file).entrySet()) {
					// Nested names are joined with "/", which gives keys such as
					// accessories/power_meter.png.
					contents.put(file.getName() + "/" + inner.getKey(), inner.getValue());
				}
			} else {
				// ISO-8859-1 maps each byte to one char, so binary files compare byte for byte.
				contents.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
			}
		}
		return contents;
	}

	@Test
	public void theChannelPlanIsFetchedAndReplacedOnlyWhenItsLastModifiedChanges() throws Exception {
		startOnMobile();
		File channel = new File(mDocuments, "Channel.plist");
		assertEquals(cloud.mCloud.baseUrl() + "autoupdate/accessories.plist", key(channel, "accessoriesURL"));
		// The first sync puts the next one about two hours ahead. For example, a stored time of
		// now plus 7,200,000 ms falls in the accepted range of more than 115 and at most 120
		// minutes.
		long toNext = Long.parseLong(pref("nextUpdateTime")) - System.currentTimeMillis();
		assertTrue(toNext > 115 * 60000 && toNext <= 120 * 60000);

		// The served channel changes but keeps its Last-Modified.
		publish("channel.plist", "1000000000001", "2000000000002");
		syncAgain(2);
		// The old playlist ID is kept, and the next sync moves out to between 23 and 24 hours.
		assertEquals("1000000000001", key(channel, "videoPlaylistID"));
		toNext = Long.parseLong(pref("nextUpdateTime")) - System.currentTimeMillis();
		assertTrue(toNext > 23 * 3600000 && toNext <= 24 * 3600000);

		// A Last-Modified one minute later is the only change here, and it is enough for the third
		// sync to replace the local channel plan.
		cloud.mCloud.setLastModified("/channel.plist", CloudRule.SERVED_TIME + 60000);
		syncAgain(3);
		assertEquals("2000000000002", key(channel, "videoPlaylistID"));
	}

	@Test
	public void anAttemptIsReportedAndRemovedAndTheLicenceStaysRefused() throws Exception {
		// the instrument's Wi-Fi: the instrument, no internet
		cloud.internet(false);
		host.giveWifi();
		// Ports of 0 let the instrument take any free ports. No option level is set, so the unit
		// is refused.
		Instrument instrument = new Instrument();
		instrument.setPorts(0, 0, 0);
		instrument.setIdentity("SN4711", "Model 7", "4.2", "2020-01-31");
		instrument.start();
		// level is declared outside the try so the assertions after finally can compare it.
		int level;
		try {
			host.start(MainScreenActivity.class);
			File attempts = new File(host.app.getFilesDir(), "sctpsreport/attempts.obj");
			// Without internet, the refused attempt is kept in attempts.obj, and the refusal
			// dialog shows.
			assertTrue(host.runUntil(() -> attempts.exists() && host.screen().contains("Unit Not Optioned"), 30000));
			// The option level the app holds for the serial before any sync is compared again at
			// the end.
			level = new SctpsInitializer(host.app).optionLevelForSerial("SN4711");

			cloud.internet(true);
			host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
			synced(1);
			// The sync must both remove the stored attempt and send exactly two SimpleDB posts.
			assertTrue(host.runUntil(() -> !attempts.exists()
					&& cloud.mCloud.requests().stream().filter(r -> r.startsWith("POST /sdb")).count() == 2, 10000));
		} finally {
			// The instrument is stopped even when an assert fails, so its ports are freed.
			instrument.stop();
		}
		// The server's SimpleDB items are looked up by domain, then by item name, which here is
		// the serial.
		Map<String, String> reported = cloud.mCloud.simpleDb().items("sctpsreport").get("SN4711");
		assertEquals("0", reported.get("unitOpt"));
		assertEquals("0", reported.get("dbOpt"));
		assertEquals("true", reported.get(""));
		for (String request : cloud.mCloud.requests()) {
			// No licence file is requested at all.
			assertFalse(request, request.contains("/license/"));
		}
		// the licence version is stored just before the native decompressor would be called
		assertEquals("", pref("currentVersion"));
		// The licence stays refused: the option level matches the one read before the sync.
		assertEquals(level, new SctpsInitializer(host.app).optionLevelForSerial("SN4711"));
	}

	@Test
	public void newContentLandsAndTheOpenAccessoriesScreenShowsTheNewItem() throws Exception {
		// an earlier update left two pictures whose entries the stand-in's index no longer has
		File accessories = new File(mDocuments, "accessories");
		// Two entries and their pictures are seeded, copied from a served image, as an earlier
		// update would have left them.
		accessories.mkdirs();
		NSArray earlier = new NSArray(2);
		for (int i = 0; i < 2; i++) {
			NSDictionary entry = new NSDictionary();
			entry.put("name", "Old probe " + i);
			entry.put("catalog", "PRB-" + i);
			entry.put("desc", "Withdrawn");
			entry.put("filename", "old_probe" + i + ".png");
			earlier.setValue(i, entry);
			Files.copy(new File(cloud.mData, "files/accessories/test_leads.png").toPath(), new File(accessories, "old_probe" + i + ".png").toPath());
		}
		PropertyListParser.saveAsXML(earlier, new File(mDocuments, "accessories.plist"));

		// The network is off at start, so the gallery first shows only the two seeded entries.
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		host.start(MainScreenActivity.class).findViewById(R.id.menu_accessories).performClick();
		assertTrue(host.runUntil(() -> host.front() instanceof AccessoriesActivity, 5000));
		AccessoriesActivity screen = (AccessoriesActivity) host.front();
		LinearLayout gallery = (LinearLayout) screen.findViewById(R.id.linLayGallary);
		assertEquals(2, gallery.getChildCount());

		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		// The sync replaces the accessories list while the screen is open, and the gallery grows
		// to three.
		synced(1);
		assertTrue(host.runUntil(() -> gallery.getChildCount() == 3, 5000));
		// Tapping the third item shows its name in the header and its catalog at the end of the
		// description.
		gallery.getChildAt(2).findViewById(R.id.imgVw).performClick();
		assertEquals("Optical power meter", ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.selected_desc_part)).getText().toString().endsWith("OPM-500"));

		// Only the three served pictures are left. The two seeded ones are gone.
		assertEquals(3, accessories.list().length);
		// In each row, the first word names the tab and its plist, and the rest are the filenames
		// in list order.
		String[][] expected = { { "accessories", "test_leads.png", "carrying_case.png", "power_meter.png" },
				{ "manual", "user_manual.html" }, { "quickcard", "quick_card.html" } };
		for (String[] tab : expected) {
			NSArray list = (NSArray) PropertyListParser.parse(new File(mDocuments, tab[0] + ".plist"));
			assertEquals(tab.length - 1, list.count());
			for (int i = 1; i < tab.length; i++) {
				NSDictionary entry = (NSDictionary) list.objectAtIndex(i - 1);
				assertEquals(tab[i], entry.objectForKey("filename").toString());
				// Local entries carry no url key, and each file's bytes equal the served ones.
				assertNull(entry.objectForKey("url"));
				assertArrayEquals(Files.readAllBytes(new File(cloud.mData, "files/" + tab[0] + "/" + tab[i]).toPath()),
						Files.readAllBytes(new File(mDocuments, tab[0] + "/" + tab[i]).toPath()));
			}
		}
	}

	@Test
	public void aListedFileThatFailedIsFetchedAtTheNextSyncThoughItsIndexIsUnchanged() throws Exception {
		File served = new File(cloud.mData, "files/manual/user_manual.html");
		File aside = new File(cloud.mData, "user_manual.html");
		// Moving the served manual aside makes its download fail during the first sync, while its
		// index still lists it.
		assertTrue(served.renameTo(aside));
		startOnMobile();
		File manual = new File(mDocuments, "manual/user_manual.html");
		assertFalse(manual.exists());

		// The index and its Last-Modified are unchanged, yet the second sync fetches the file that
		// failed.
		assertTrue(aside.renameTo(served));
		syncAgain(2);
		assertTrue(manual.exists());
	}

	@Test
	public void anUnchangedLastModifiedOrTheStandInDownLeavesTheContentAsItWas() throws Exception {
		startOnMobile();
		Map<String, String> before = contents(mDocuments);
		// The snapshot must hold the served picture, or the later comparisons would prove nothing.
		assertTrue(before.containsKey("accessories/power_meter.png"));

		// the publisher drops entries but the indexes keep their Last-Modified
		publish("autoupdate/accessories.plist", "files/accessories/power_meter.png", "files/accessories/gone.png");
		publish("autoupdate/manual.plist", "user_manual.html", "other_manual.html");
		syncAgain(2);
		// An unchanged Last-Modified makes the app ignore the edited indexes, so neither removals
		// nor renames reach the device.
		assertEquals(before, contents(mDocuments));

		// With the server stopped, the third sync fails and leaves the content untouched.
		cloud.mCloud.stop();
		syncAgain(3);
		assertEquals(before, contents(mDocuments));
		// nothing is put off: the next change of network tries again
		assertEquals("", pref("nextUpdateTime"));
	}
}
