/*
 * Drives the SmartID model through its instrument protocol with no real link: each helper builds a
 * reply, hands it to the model's onResponseReceived under a command number, then idles the main
 * looper so the model's local broadcasts reach the receiver registered in setup. The receiver
 * records each update other than code 9 as code:percent, along with its message, and every reply
 * first clears both lists, so each assertion sees only what one reply produced. Tests call a model
 * action such as runScan, runTest or releaseLock before feeding the reply that answers it.
 */
package com.daldevex.sctps.smartid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.instrument.Plist;
import standin.instrument.SmartIdCommands;
import standin.instrument.SmartIdNetwork;
import standin.instrument.SmartIdResults;

/**
 * The status and locate-count rules the SmartID screens rest on: the app's model and parser fed
 * replies written by the stand-in instrument's writer from its network data.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartIdStatusRulesTest {

	private SCHSmartIDsModel model;
	private SmartIdNetwork net;
	/** Each update as code:percent, model-state updates (9) left out. */
	private final List<String> updates = new ArrayList<String>();
	/**
	 * Messages kept index for index with updates; an entry is null when the intent carries no
	 * message.
	 */
	private final List<String> messages = new ArrayList<String>();

	@Before
	public void startedModel() {
		Context app = RuntimeEnvironment.getApplication();
		// Listens only on the local broadcast manager for "smartidupdate" intents; a missing code
		// or percent extra reads as 0.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getIntExtra("smartiderrorcode", 0);
				if (code != 9) {
					updates.add(code + ":" + intent.getIntExtra("smartidprogresspercent", 0));
					messages.add(intent.getStringExtra("smartiderrormessage"));
				}
			}
		}, new IntentFilter("smartidupdate"));
		model = new SCHSmartIDsModel(app);
		net = SmartIdNetwork.standard();
		// Command 15 answers startSmartID with the network's SmartIDs and plans, which the first
		// test then reads back through getRegisteredSmartIds and getPlans.
		reply(15, "startSmartID", SmartIdCommands.startReply(net), 0);
	}

	/**
	 * result is the reply's result code: 0 in the success cases, while 101 and 102 drive the
	 * failure cases. Clearing first and idling last means broadcasts posted during
	 * onResponseReceived are delivered and recorded before this returns.
	 */
	private void reply(int command, String name, Object reply, int result) {
		updates.clear();
		messages.clear();
		model.onResponseReceived(command, Plist.reply(name, reply, result));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a command-17 status reply; a null percent or list leaves that key out, so tests can
	 * send replies that lack keys.
	 */
	private void status(int status, Object percent, List<Object> smartIds) {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("status", status);
		if (percent != null) {
			reply.put("percent", percent);
		}
		if (smartIds != null) {
			reply.put("smartIDs", smartIds);
		}
		reply(17, "smartIDStatus", reply, 0);
	}

	/**
	 * Each label is read as a char, so three located units give a string such as "ABC".
	 */
	private static String labels(List<DataMapSmartIDStatusSID> located) {
		StringBuilder sb = new StringBuilder();
		for (DataMapSmartIDStatusSID s : located) {
			sb.append((char) s.label);
		}
		return sb.toString();
	}

	@Test
	public void statusesBecomeTheUpdatesTheScreensShow() {
		assertEquals(4, model.getRegisteredSmartIds().size());
		assertEquals(net.plans, Arrays.asList(model.getPlans()));

		model.runScan(false);
		reply(16, "runSmartIDTest", null, 0);
		// Status 1 becomes update code 3 and status 2 becomes 4, both carrying the reply's
		// percent; status 6 becomes 5 with the percent set to 100.
		status(1, 50, null);
		assertEquals(Arrays.asList("3:50"), updates);
		status(1, 0.45, null);
		assertEquals("a real is a fraction", Arrays.asList("3:45"), updates);
		status(2, 50, SmartIdResults.smartIds(net, false, false));
		assertEquals(Arrays.asList("4:50"), updates);
		assertEquals("ABC", labels(model.getLocatedSmartIds()));
		assertEquals(1, model.getLocatedSmartIds().get(0).found);
		status(6, null, SmartIdResults.smartIds(net, true, false));
		assertEquals(Arrays.asList("5:100"), updates);
		assertEquals(SCHSmartIDsModel.SmartIDTestState_e.SID_TEST_COMPLETE, model.getCurrentState());
		DataMapSmartIDStatusSID b = model.getLocatedSmartIds().get(1);
		assertTrue(b.lowBattery);
		assertEquals(8.25f, b.ingressLevel, 0.001);
		assertEquals(1, model.getLocatedSmartIds().get(2).outdatedFirmware);

		// Status 9 gives -9, status 7 gives -10, status 8 gives -5 and status 13 gives -6, each
		// reported at 100; status 0 gives 2 with percent -1.
		status(9, null, null);
		assertEquals(Arrays.asList("-9:100"), updates);
		status(7, null, null);
		assertEquals(Arrays.asList("-10:100"), updates);
		status(8, null, SmartIdResults.smartIds(net, true, false));
		assertEquals(Arrays.asList("-5:100"), updates);
		status(13, null, null);
		assertEquals(Arrays.asList("-6:100"), updates);
		status(0, null, null);
		assertEquals(Arrays.asList("2:-1"), updates);
		reply(17, "smartIDStatus", null, 101);
		assertEquals("not started: the model starts SmartID", new ArrayList<String>(), updates);
	}

	/** Runs a plan up to scanning network with the network's SmartIDs; the update it gives. */
	private String scanNetwork(String plan, String attached) {
		// Status 0 goes first so that repeated calls within one test begin from the same reply.
		// The attached letters then decide which network SmartIDs the next scan reports.
		status(0, null, null);
		for (SmartIdNetwork.SmartId s : net.smartIds.values()) {
			s.attached = attached.indexOf(s.letter) >= 0;
		}
		model.runTest(plan);
		reply(16, "runSmartIDTest", null, 0);
		// Status 3 at 50 percent is the scan-network step; only the first update it yields is
		// returned.
		status(3, 50, SmartIdResults.smartIds(net, true, true));
		return updates.get(0);
	}

	@Test
	public void plansNeedTwoLocatedAndVdslExactlyTwo() {
		// After -13 comes the located count, or -1 when none is located: the RG plans reject one
		// or zero, VDSL rejects three, and Sample Maps accepts one or four.
		assertEquals("8:50", scanNetwork("RG - No Diplexer", "AB"));
		assertEquals("-13:1", scanNetwork("RG - No Diplexer", "A"));
		assertEquals("-13:-1", scanNetwork("RG - Through Diplexer", ""));
		assertEquals("8:50", scanNetwork("VDSL Home Run Check", "AB"));
		assertEquals("-13:3", scanNetwork("VDSL Home Run Check", "ABC"));
		assertTrue(messages.get(0).startsWith("More than 2 SmartIDs detected."));
		assertEquals("8:50", scanNetwork("Sample Maps", "A"));
		assertEquals("8:50", scanNetwork("Sample Maps", "ABCD"));
	}

	@Test
	public void aCompleteTestWaitsForItsSweeps() {
		model.runTest("RG - No Diplexer");
		reply(16, "runSmartIDTest", null, 0);
		Map<String, Object> complete = new HashMap<String, Object>();
		complete.put("status", 6);
		complete.put("smartIDs", SmartIdResults.smartIds(net, true, true));
		complete.put("pyramid", SmartIdResults.pyramid(net));
		complete.put("map", SmartIdResults.map(net));
		reply(17, "smartIDStatus", complete, 0);
		// A status 6 reply that carries a pyramid and a map does not complete the test on its own.
		assertFalse(updates.contains("5:100"));

		// Six sweep replies are sent and the third, where i == 2, is refused with 102. 5:100
		// appears only after the last reply, and the cache holds the five accepted sweeps.
		for (int i = 0; i < 6; i++) {
			assertFalse(updates.contains("5:100"));
			reply(18, "smartIDSweep", SmartIdResults.sweep(net, 'A', 'B'), i == 2 ? 102 : 0);
		}
		assertEquals("a busy sweep is skipped", Arrays.asList("5:100"), updates);
		assertEquals(5, model.getSweepCache().size());
	}

	@Test
	public void aFailedOrReleasedRunLeavesNoTestInProgress() {
		model.runTest("RG - No Diplexer");
		// With result 102, runTest reports -11 and runScan(true) reports -3, both at percent -1.
		reply(16, "runSmartIDTest", null, 102);
		assertEquals(Arrays.asList("-11:-1"), updates);
		model.runScan(true);
		reply(21, "runSmartIDScan", null, 102);
		assertEquals("refused only by the instrument", Arrays.asList("-3:-1"), updates);

		model.runScan(false);
		reply(17, "smartIDStatus", new HashMap<String, Object>(), 0);
		assertEquals("a reply without its keys ends the run", Arrays.asList("-11:-1"), updates);

		// After releaseLock and its command-19 reply, the model's state is NORESULTS.
		model.releaseLock();
		reply(19, "releaseLock", null, 0);
		assertEquals(SCHSmartIDsModel.SmartIDTestState_e.SID_TEST_NORESULTS, model.getCurrentState());
	}
}
