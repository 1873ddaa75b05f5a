/*
 * Checks how SmartIdResponseParser and SCHSmartIDsModel read the replies of a finished SmartID
 * test, built by SmartIdResults from a SmartIdNetwork and wrapped by Plist.reply. complete()
 * assembles the status reply's map of SmartIDs, pyramid and network map, and completeReply() wraps
 * it as a "smartIDStatus" reply. The first test parses that one reply twice, for the pyramid
 * limits and for the network map, then parses a separate sweep reply, comparing each value with
 * what the same network yields. The second test feeds a fresh model the start, run and status
 * replies in that order and checks which pyramid field decides the overall result.
 */
package com.daldevex.sctps.smartid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldevex.sctps.smartid.datamap.DataMapNodeInfo;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNodeLimitChecks;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDPathData;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusMap;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapProbeNode;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapSplitterNode;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.smartidutils.SmartIdResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.instrument.Plist;
import standin.instrument.SmartIdCommands;
import standin.instrument.SmartIdNetwork;
import standin.instrument.SmartIdResults;

/**
 * The results' parser and pass/fail rules: SmartIdResponseParser and the model fed the complete
 * status and sweep replies the stand-in instrument writes from its network data.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartIdResultRulesTest {

	/**
	 * The test asserts that this network's A-to-B path has no failures and its B-to-A path has
	 * one.
	 */
	private final SmartIdNetwork oneWay = SmartIdNetwork.load(SmartIdResultsTest.ONE_WAY);

	/**
	 * The pyramid is a parameter rather than built here, so a test can pass an edited pyramid
	 * while the SmartIDs and map still come from the same network; every reply built here carries
	 * status 6.
	 */
	private static Map<String, Object> complete(SmartIdNetwork net, Map<String, Object> pyramid) {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("status", 6);
		reply.put("smartIDs", SmartIdResults.smartIds(net, true, true));
		reply.put("pyramid", pyramid);
		reply.put("map", SmartIdResults.map(net));
		return reply;
	}

	private static String completeReply(SmartIdNetwork net) {
		return Plist.reply("smartIDStatus", complete(net, SmartIdResults.pyramid(net)), 0);
	}

	@Test
	public void theParserReadsThePyramidMapAndSweepAsWritten() {
		// The result is keyed by source letter, then destination letter, so get("B").get("A") is
		// the B-to-A path.
		HashMap<String, HashMap<String, DataMapPyramidNode>> pyramid = SmartIdResponseParser.parseLimitResults(completeReply(oneWay));
		assertEquals(0, pyramid.get("A").get("B").failures);
		assertEquals(1, pyramid.get("B").get("A").failures);
		DataMapPyramidNodeLimitChecks ab = pyramid.get("A").get("B").limitChecks.get(0);
		DataMapPyramidNodeLimitChecks ba = pyramid.get("B").get("A").limitChecks.get(0);
		assertEquals("Path Loss / Limit 25.0 dB", ba.name + " / " + ba.name2);
		assertEquals(DataMapPyramidNodeLimitChecks.CHK_MAX_LOSS, ba.failures);
		assertEquals(0, ab.failures);
		// The expected maximum loss is the negated last level of the B-to-A sweep, so the loss the
		// parser reports comes from the final sweep point.
		int[] baLevels = SmartIdResults.levels(oneWay, 'B', 'A');
		assertEquals(-baLevels[baLevels.length - 1], ba.maxVal);
		// The same frequency appears as 10050 here and as 1005 MHz in the info string, a factor of
		// ten.
		assertEquals(10050, ba.maxValFreq);
		assertEquals(Arrays.asList("25.9 dB at 1005 MHz, over 25.0 dB"), ba.infoStrings);
		assertTrue(ab.infoStrings.isEmpty());

		DataMapSmartIDStatusMap map = SmartIdResponseParser.parseMapResults(completeReply(oneWay));
		assertEquals("depth, rows, SmartIDs", "2 2 3", map.mapDepth + " " + map.totalUnitsHigh + " " + map.numProbesInMap);
		assertTrue(map.hasNonCoaxElements);
		assertTrue(map.rootNode instanceof SCHSmartIDMapProbeNode);
		assertEquals('A', map.rootNode.label);
		// The tree reads root A, then its first child the splitter, then the splitter's first
		// child B.
		DataMapNodeInfo splitter = map.rootNode.firstChild(), b = splitter.firstChild();
		assertTrue(splitter instanceof SCHSmartIDMapSplitterNode);
		assertEquals(3, splitter.numOutputs);
		assertEquals(25 * 12, splitter.coaxLength());
		assertEquals('B', b.label);
		assertEquals(300 * 12, b.coaxLength());
		assertEquals("a one-way amplifier of 10 dB", "3 1 10", b.pathElements.get(1).elementType + " "
				+ b.pathElements.get(1).type + " " + b.pathElements.get(1).fwdGain);
		// B's count is 2 because both of its paths, to A and to C, fail their limit.
		assertEquals("B fails to A and to C", 2, b.limitCheckFailures);
		assertEquals('C', b.nextSibling().label);
		// Only B's run carries an element (the amplifier), so B counts 1 and its sibling C counts
		// 0.
		assertEquals("a fault mark only where there is an element", "1 0", b.totalCount + " " + b.nextSibling().totalCount);

		DataMapSmartIDPathData sweep = SmartIdResponseParser.parseResponseSmartIDSweep(
				Plist.reply("smartIDSweep", SmartIdResults.sweep(oneWay, 'B', 'A'), 0));
		assertEquals('B', sweep.tx);
		assertEquals(5000000, sweep.freqs[0]);
		// The parsed levels must equal the same array the pyramid's maxVal was checked against, so
		// the sweep and the limit view agree.
		assertArrayEquals(baLevels, sweep.levels);
	}

	/** The model after a complete test whose status reply carries this pyramid. */
	private static SCHSmartIDsModel completed(SmartIdNetwork net, Map<String, Object> pyramid) {
		// The replies must come in this order (start, runTest, run reply, status), and the ids 15
		// to 17 only label each response.
		SCHSmartIDsModel model = new SCHSmartIDsModel(RuntimeEnvironment.getApplication());
		model.onResponseReceived(15, Plist.reply("startSmartID", SmartIdCommands.startReply(net), 0));
		model.runTest("RG - No Diplexer");
		model.onResponseReceived(16, Plist.reply("runSmartIDTest", null, 0));
		model.onResponseReceived(17, Plist.reply("smartIDStatus", complete(net, pyramid), 0));
		// Idling the main looper runs any work the model posted there, so the caller reads a
		// settled result.
		shadowOf(Looper.getMainLooper()).idle();
		return model;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> node(Map<String, Object> pyramid, String src, String dst) {
		// The pyramid is nested untyped maps, so each level is cast; a missing source letter would
		// throw a NullPointerException here.
		return (Map<String, Object>) ((Map<String, Object>) pyramid.get(src)).get(dst);
	}

	@Test
	public void theOverallResultFailsWhenAnyPathsNodeHasFailures() {
		SmartIdNetwork standard = SmartIdNetwork.standard();
		// The standard network has no failing path, while the one-way network does.
		assertFalse(completed(standard, SmartIdResults.pyramid(standard)).limitResultFailures());
		assertTrue(completed(oneWay, SmartIdResults.pyramid(oneWay)).limitResultFailures());

		// the node's failures decide, not its limit checks'
		Map<String, Object> pyramid = SmartIdResults.pyramid(standard);
		// Only C-to-B's node failure count is raised and its limit checks still pass, yet the
		// overall result fails.
		node(pyramid, "C", "B").put("failures", 1);
		assertTrue(completed(standard, pyramid).limitResultFailures());
		pyramid = SmartIdResults.pyramid(oneWay);
		// Zeroing the node counts of the two failing B paths makes the overall result pass,
		// although their limit checks still record failures.
		for (String[] pair : new String[][] { { "B", "A" }, { "B", "C" } }) {
			node(pyramid, pair[0], pair[1]).put("failures", 0);
		}
		assertFalse(completed(oneWay, pyramid).limitResultFailures());
	}
}
