package com.daldevex.sctps.smartid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.instrument.Instrument;
import standin.instrument.SmartIdNetwork;

/**
 * The SmartID jobs on a tablet, each from the app's start, against the stand-in instrument (one
 * for the class) and its SmartID network: the default file, or a test's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SmartIdJobsTest {

	private static Instrument instrument;
	private Host host;
	private final List<Integer> updates = new ArrayList<Integer>();
	/** Commands the instrument received before this test. */
	private int mSentBefore;

	@BeforeClass
	public static void startInstrument() throws Exception {
		instrument = new Instrument();
		instrument.setOptionLevel(1);
		Host.start(instrument);
		// goodbyes of an instrument another run just stopped would make the app drop this one
		Thread.sleep(6000);
	}

	@AfterClass
	public static void stopInstrument() {
		instrument.stop();
	}

	@Before
	public void freeInstrument() {
		// Any lock, network or delay a previous test left is reset here.
		instrument.smartIds.dropLock();
		instrument.smartIds.setNetwork(SmartIdNetwork.standard());
		instrument.smartIds.setPollDelay(0);
		// Counted now, so sent() shows only this test's commands.
		mSentBefore = instrument.mcs().received().size();
	}

	/** Commands the instrument received in this test, in order. */
	private List<String> sent() {
		List<String> all = instrument.mcs().received();
		return all.subList(mSentBefore, all.size());
	}

	/** Starts the app, waits for the instrument, then taps SmartID. */
	private void tapSmartId() throws Exception {
		host = new Host();
		host.giveWifi();
		host.start(MainScreenActivity.class);
		// (an instrument of another run on this machine, announced meanwhile, can take the app)
		assertTrue("connected to this instrument", host.runUntil(() -> InternalSettings.getConnectionStateOnMainUi() == 1
				&& InternalSettings.getMcsPort() == instrument.getMcsPort(), 40000));
		// Registered after connecting and before the tap, so updates from the start of SmartID are
		// caught. Code 9 is left out, so the sequences asserted below never contain it.
		LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getIntExtra("smartiderrorcode", 0);
				if (code != 9) {
					updates.add(code);
				}
			}
		}, new IntentFilter("smartidupdate"));
		host.front().findViewById(R.id.smart_id_btn).performClick();
	}

	/** Job 1 to Locate: the lock taken and the registered list shown. */
	private SmartIdsActivity enter() throws Exception {
		tapSmartId();
		until(() -> host.front() instanceof SmartIdsActivity
				&& rows(host.front(), R.id.registeredsmartlist, R.id.registeredsmarttext).size() == 4);
		return (SmartIdsActivity) host.front();
	}

	/** Runs the app until the condition holds (10 s at most); fails with what the screen shows. */
	private void until(java.util.function.BooleanSupplier condition) {
		// On failure the message shows the screen, this test's commands and the updates received.
		assertTrue(host.screen() + " after " + sent() + ", updates " + updates, host.runUntil(condition, 10000));
	}

	private void click(int id) {
		host.front().findViewById(id).performClick();
		// 200 ms of run time lets the click's effects show before the next check.
		host.run(200);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** The text of one view of each row of a list. */
	static List<String> rows(Activity a, int listId, int textId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row's view is built fresh from the adapter, so off-screen rows count too.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString().trim());
		}
		return rows;
	}

	private void tapRow(int listId, int position) {
		ListView list = (ListView) host.front().findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		host.run(200);
	}

	private static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	private static String dialogText() {
		AlertDialog d = dialog();
		// Empty when no dialog is showing, so "" means none is open.
		return d == null ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage());
	}

	private int received(String command) {
		int n = 0;
		for (String c : sent()) {
			n += c.equals(command) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void enterSmartIdTakesTheLockOrSaysTheInstrumentIsBusy() throws Exception {
		// The lock is held, so the tap gets the not-ready dialog and the app stays on the main
		// screen.
		instrument.smartIds.holdLock();
		tapSmartId();
		until(() -> dialog() != null);
		assertTrue(host.screen(), host.screen().contains(GuiConstants.TITLE_SMART_CLASS_TPS_NOT_READY));
		assertTrue(host.front() instanceof MainScreenActivity);

		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The lock is dropped only after dismissing, so the second tap can take it.
		instrument.smartIds.dropLock();
		click(R.id.smart_id_btn);
		until(() -> host.front() instanceof SmartIdsActivity
				&& rows(host.front(), R.id.registeredsmartlist, R.id.registeredsmarttext).size() == 4);
		assertEquals(instrument.smartIds.sid(),
				PreferenceManager.getDefaultSharedPreferences(host.app).getString("sid", null));
		assertEquals(Arrays.asList("A", "B", "C", "D"), rows(host.front(), R.id.registeredsmartlist, R.id.registeredsmarttext));
		assertEquals("A", text(host.front(), R.id.smartIdLetterText));
		List<String> sent = sent();
		// smartIDStatus must come before the last startSmartID.
		assertTrue(sent.toString(), sent.subList(0, sent.lastIndexOf("startSmartID")).contains("smartIDStatus"));
	}

	@Test
	public void locateScansOnceOrContinuouslyAndEditsLocations() throws Exception {
		SmartIdsActivity locate = enter();
		click(R.id.button_start_scan);
		until(() -> updates.contains(5) && text(locate, R.id.startScanText).equals("3 SmartIDs located"));
		// A single scan sends runSmartIDTest; a continuous one sends runSmartIDScan.
		assertEquals(1, received("runSmartIDTest"));
		assertEquals(Arrays.asList("A", "B", "C"), rows(locate, R.id.locatedsmartlist, R.id.locatedsmarttext));
		// the registered list keeps the SmartID not on the network
		assertEquals(Arrays.asList("D"), rows(locate, R.id.registeredsmartlist, R.id.registeredsmarttext));
		assertTrue(updates.toString(), updates.containsAll(Arrays.asList(3, 4)));

		// the detail panel: A first, then B (low battery) and C (outdated firmware)
		assertEquals("A", text(locate, R.id.smartIdLetterText));
		assertEquals("OK", text(locate, R.id.smartBatteryText));
		assertEquals("12.5 dB", text(locate, R.id.smartIdIngressText));
		tapRow(R.id.locatedsmartlist, 1);
		assertEquals("B", text(locate, R.id.smartIdLetterText));
		assertEquals("Low", text(locate, R.id.smartBatteryText));
		assertEquals("8.25 dB", text(locate, R.id.smartIdIngressText));
		assertEquals("", text(locate, R.id.tvOutdatedFirmware));
		tapRow(R.id.locatedsmartlist, 2);
		assertEquals("Outdated Firmware", text(locate, R.id.tvOutdatedFirmware));

		// location and equipment of C, then of A; Clear takes C's back, Clear All A's
		Spinner location = (Spinner) locate.findViewById(R.id.smart_id_location_spinner);
		Spinner equipment = (Spinner) locate.findViewById(R.id.smart_id_equipment_spinner);
		// Location 2 with equipment 1 shows as "Living Room/RG" on row C.
		location.setSelection(2);
		host.run(200);
		equipment.setSelection(1);
		host.run(200);
		assertEquals("Living Room/RG", rows(locate, R.id.locatedsmartlist, R.id.locationequp).get(2));
		tapRow(R.id.locatedsmartlist, 0);
		location.setSelection(8);
		host.run(200);
		assertEquals(Arrays.asList("Kitchen", "", "Living Room/RG"), rows(locate, R.id.locatedsmartlist, R.id.locationequp));
		tapRow(R.id.locatedsmartlist, 2);
		click(R.id.buttclear);
		assertEquals(Arrays.asList("Kitchen", "", ""), rows(locate, R.id.locatedsmartlist, R.id.locationequp));
		// Clear also puts the location spinner back at 0.
		assertEquals(0, location.getSelectedItemPosition());
		click(R.id.buttclearall);
		assertEquals(Arrays.asList("", "", ""), rows(locate, R.id.locatedsmartlist, R.id.locationequp));

		// a SmartID over the ingress limit: Continue scans again ignoring it
		SmartIdNetwork noisy = SmartIdNetwork.standard();
		// B's ingress is raised to 35 so the scan stops with the ingress dialog. NEGATIVE is
		// Continue.
		noisy.smartIds.get('B').ingressDb = 35;
		instrument.smartIds.setNetwork(noisy);
		updates.clear();
		click(R.id.button_start_scan);
		until(() -> dialog() != null);
		assertEquals("Excessive ingress, live signals, or an active device was detected.", dialogText());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> updates.contains(5) && text(locate, R.id.startScanText).equals("3 SmartIDs located"));
		assertEquals(1, received("restartSmartID"));
		tapRow(R.id.locatedsmartlist, 1);
		assertEquals("35.0 dB", text(locate, R.id.smartIdIngressText));

		// continuous: scans until stopped, the list from the SmartIDs found so far
		instrument.smartIds.setPollDelay(50);
		// Tapping off shows on, which switches Locate to continuous scanning.
		click(R.id.off);
		assertEquals(View.VISIBLE, locate.findViewById(R.id.on).getVisibility());
		click(R.id.button_start_scan);
		until(() -> received("smartIDStatus") > 20 && text(locate, R.id.startScanText).equals("3 SmartIDs located"));
		assertEquals(1, received("runSmartIDScan"));
		assertEquals(View.VISIBLE, locate.findViewById(R.id.smartidprogressbar).getVisibility());
		assertEquals("--", text(locate, R.id.smartBatteryText));
		// A second tap on the start button stops the scan: one smartIDCancel, then update 2.
		click(R.id.button_start_scan);
		until(() -> received("smartIDCancel") == 1 && updates.contains(2));
		assertEquals(Arrays.asList("A", "B", "C"), rows(locate, R.id.locatedsmartlist, R.id.locatedsmarttext));
	}

	@Test
	public void testTabListsTheInstrumentsPlans() throws Exception {
		SmartIdNetwork net = SmartIdNetwork.standard();
		// The plans are replaced, so the list must show exactly these two, in order.
		net.plans.clear();
		net.plans.addAll(Arrays.asList("Sample Maps", "RG - Through Diplexer"));
		instrument.smartIds.setNetwork(net);
		enter();
		click(R.id.action_bar_Test);
		until(() -> host.front() instanceof SmartIDTestActivity);
		assertEquals(net.plans, rows(host.front(), R.id.starttestlist, R.id.listtext));
		tapRow(R.id.starttestlist, 1);
		click(R.id.starttestbtn);
		until(() -> host.front() instanceof SmartIdTestProgressActivity);
		assertEquals("Test Plan : RG - Through Diplexer", text(host.front(), R.id.tv));
	}

	/** From the plans screen: picks a plan and starts it. */
	private void start(String plan) {
		// Waits for the plans screen with no dialog open, so a leftover dialog does not take the
		// row tap.
		until(() -> host.front() instanceof SmartIDTestActivity && dialog() == null);
		int row = rows(host.front(), R.id.starttestlist, R.id.listtext).indexOf(plan);
		tapRow(R.id.starttestlist, row);
		updates.clear();
		click(R.id.starttestbtn);
	}

	@Test
	public void testProgressRunsToResultsOrShowsWhyNot() throws Exception {
		enter();
		click(R.id.action_bar_Test);
		start("RG - No Diplexer");
		until(() -> host.front() instanceof SmartIdDynamicUiMainActivity);
		// Repeats are collapsed, e.g. 3,3,4,8,8,7,6,5 becomes 3,4,8,7,6,5.
		assertEquals(updates.toString(), Arrays.asList(3, 4, 8, 7, 6, 5), distinct(updates));
		// A to B, A to C, B to C both ways
		assertEquals(6, received("smartIDSweep"));

		// too few: only A on the network
		SmartIdNetwork lone = SmartIdNetwork.standard();
		lone.smartIds.get('B').attached = false;
		lone.smartIds.get('C').attached = false;
		instrument.smartIds.setNetwork(lone);
		// Refresh leads back to the plans screen, and start() waits for it.
		click(R.id.action_bar_refresh);
		start("RG - No Diplexer");
		until(() -> dialog() != null);
		assertTrue(dialogText(), dialogText().startsWith("Only one SmartID was found."));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// noise: C over the ingress limit; Continue ignores it and goes on to the results
		SmartIdNetwork noisy = SmartIdNetwork.standard();
		noisy.smartIds.get('C').ingressDb = 41;
		instrument.smartIds.setNetwork(noisy);
		start("Sample Maps");
		until(() -> dialog() != null);
		assertTrue(dialogText(), dialogText().contains("Excessive ingress"));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> host.front() instanceof SmartIdDynamicUiMainActivity);
		assertEquals(1, received("restartSmartID"));

		// noise again; Abort goes back to the plans
		click(R.id.action_bar_refresh);
		start("Sample Maps");
		until(() -> dialog() != null);
		// POSITIVE is Abort here; NEGATIVE above was Continue.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> host.front() instanceof SmartIDTestActivity);

		// no probe: nothing on the network
		SmartIdNetwork empty = SmartIdNetwork.standard();
		for (char c : "ABC".toCharArray()) {
			empty.smartIds.get(c).attached = false;
		}
		instrument.smartIds.setNetwork(empty);
		start("Sample Maps");
		until(() -> dialog() != null);
		assertEquals("No SmartID attached.", dialogText());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// away to the Quick Cards and back to the Controller: the main screen reopens the progress
		click(R.id.menu_quick_cards);
		until(() -> !(host.front() instanceof SmartIdTestProgressActivity));
		click(R.id.menu_controller);
		until(() -> host.front() instanceof SmartIdTestProgressActivity);
		assertEquals("Test Plan : Sample Maps", text(host.front(), R.id.tv));

		// cancel while running goes back to the plans
		instrument.smartIds.setNetwork(SmartIdNetwork.standard());
		// A 100 ms delay keeps the test running at the cancel. The earlier cancel count is kept,
		// so the cancel must send a new one.
		instrument.smartIds.setPollDelay(100);
		// This cancel leaves the progress screen still open from the no-SmartID run.
		click(R.id.cancelprogress);
		start("RG - Through Diplexer");
		until(() -> updates.contains(8));
		int cancels = received("smartIDCancel");
		click(R.id.cancelprogress);
		until(() -> host.front() instanceof SmartIDTestActivity && received("smartIDCancel") > cancels);
	}

	private static List<Integer> distinct(List<Integer> codes) {
		List<Integer> list = new ArrayList<Integer>();
		for (Integer c : codes) {
			// Only neighbours are compared, so a code that comes back later stays in.
			if (list.isEmpty() || !list.get(list.size() - 1).equals(c)) {
				list.add(c);
			}
		}
		return list;
	}

	@Test
	public void exitReleasesTheLock() throws Exception {
		enter();
		assertTrue(instrument.smartIds.isLocked());
		click(R.id.action_bar_done_btn);
		until(() -> received("releaseLock") == 1 && host.front() instanceof MainScreenActivity);
		assertFalse(instrument.smartIds.isLocked());

		// after a scan, from the plans screen: a scan has no results to save
		click(R.id.smart_id_btn);
		until(() -> host.front() instanceof SmartIdsActivity && instrument.smartIds.isLocked());
		SmartIdsActivity locate = (SmartIdsActivity) host.front();
		until(() -> rows(locate, R.id.registeredsmartlist, R.id.registeredsmarttext).size() == 4);
		click(R.id.button_start_scan);
		until(() -> updates.contains(5));
		click(R.id.action_bar_Test);
		until(() -> host.front() instanceof SmartIDTestActivity);
		click(R.id.action_bar_done_btn);
		// Done on the plans screen after a scan opens no dialog.
		assertEquals("", dialogText());
		// The count is 2 because this test's first exit also sent one.
		until(() -> received("releaseLock") == 2 && host.front() instanceof MainScreenActivity);
		assertFalse(instrument.smartIds.isLocked());
	}
}
