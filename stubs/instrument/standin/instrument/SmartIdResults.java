// Stand-in instrument (test host): the SmartID results (smartIDs, pyramid, map, sweep) computed from the network.
package standin.instrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.instrument.SmartIdNetwork.Node;
import standin.instrument.SmartIdNetwork.SmartId;

/**
 * The result parts of the SmartID replies, in the keys and units the app parses: levels and
 * losses in hundredths of dB, limit-check frequencies in tenths of MHz, sweep frequencies in Hz,
 * coax lengths in inches: one loss check a path (its direction counts: a one-way amplifier helps
 * only away from the root), a map of coax, splitters and amplifiers.
 */
public final class SmartIdResults {

	/** Sweep points: 5 MHz to 1005 MHz in 25 MHz steps. */
	public static final int FIRST_MHZ = 5, STEP_MHZ = 25, POINTS = 41;
	/** The limit check's bit for a maximum loss (options, and failures when over it). */
	public static final int MAX_LOSS = 0x20;

	private SmartIdResults() {
	}

	/** smartIDs[]: every located SmartID; full entries carry verName and the readings. */
	public static List<Object> smartIds(SmartIdNetwork net, boolean full, boolean withMapping) {
		List<Object> list = new ArrayList<Object>();
		Node root = net.root();
		for (SmartId s : net.located()) {
			Map<String, Object> e = new HashMap<String, Object>();
			e.put("label", (int) s.letter);
			e.put("master", root != null && root.smartId == s);
			if (full) {
				e.put("verName", s.version);
				e.put("calDate", s.calDate);
				e.put("incompatibleFirmware", s.firmware == 2);
				e.put("lowBattery", s.lowBattery);
				e.put("mapped", withMapping && net.isMapped(s));
				e.put("ingressLevel", (int) Math.round(s.ingressDb * 100));
				e.put("outdatedFirmware", s.firmware == 1);
				e.put("serialNo", s.serial);
			}
			list.add(e);
		}
		return list;
	}

	/** Level (hundredths of dB, negative) at each sweep point from one SmartID to another. */
	public static int[] levels(SmartIdNetwork net, char src, char dst) {
		int[] levels = new int[POINTS];
		for (int i = 0; i < POINTS; i++) {
			levels[i] = (int) -Math.round(net.pathLossDb(src, dst, FIRST_MHZ + i * STEP_MHZ) * 100);
		}
		return levels;
	}

	/** pyramid: source letter to destination letter to its limit checks, for mapped pairs. */
	public static Map<String, Object> pyramid(SmartIdNetwork net) {
		Map<String, Object> pyramid = new HashMap<String, Object>();
		for (SmartId s : net.mapped()) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (SmartId d : net.mapped()) {
				if (s != d) {
					row.put(String.valueOf(d.letter), pathResult(net, s.letter, d.letter));
				}
			}
			pyramid.put(String.valueOf(s.letter), row);
		}
		return pyramid;
	}

	static boolean fails(SmartIdNetwork net, char src, char dst) {
		int[] levels = levels(net, src, dst);
		return levels[POINTS - 1] < -net.lossLimitDb * 100;
	}

	private static Map<String, Object> pathResult(SmartIdNetwork net, char src, char dst) {
		int[] levels = levels(net, src, dst);
		// the most loss is at the lowest level
		int most = 0, least = 0;
		for (int i = 1; i < POINTS; i++) {
			most = levels[i] < levels[most] ? i : most;
			least = levels[i] > levels[least] ? i : least;
		}
		boolean fails = fails(net, src, dst);
		Map<String, Object> check = new HashMap<String, Object>();
		// a maximum-loss check: options and failures use its bit (CHK_MAX_LOSS); losses in hundredths of dB
		check.put("failures", fails ? MAX_LOSS : 0);
		check.put("maxVal", -levels[most]);
		check.put("maxValFreq", (FIRST_MHZ + most * STEP_MHZ) * 10);
		check.put("minVal", -levels[least]);
		check.put("minValFreq", (FIRST_MHZ + least * STEP_MHZ) * 10);
		check.put("name", "Path Loss");
		check.put("name2", "Limit " + net.lossLimitDb + " dB");
		check.put("options", MAX_LOSS);
		List<Object> info = new ArrayList<Object>();
		if (fails) {
			info.add(String.format(java.util.Locale.US, "%.1f dB at %d MHz, over %.1f dB", -levels[most] / 100.0,
					FIRST_MHZ + most * STEP_MHZ, net.lossLimitDb));
		}
		check.put("infoStrings", info);
		List<Object> checks = new ArrayList<Object>();
		checks.add(check);
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("failures", fails ? 1 : 0);
		node.put("limitChecks", checks);
		return node;
	}

	/** smartIDSweep reply between two mapped SmartIDs. */
	public static Map<String, Object> sweep(SmartIdNetwork net, char src, char dst) {
		List<Object> freqs = new ArrayList<Object>(), levels = new ArrayList<Object>();
		int[] l = levels(net, src, dst);
		for (int i = 0; i < POINTS; i++) {
			freqs.add((FIRST_MHZ + i * STEP_MHZ) * 1000000);
			levels.add(l[i]);
		}
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("type", 0);
		reply.put("tx", (int) src);
		reply.put("rx", (int) dst);
		reply.put("freqs", freqs);
		reply.put("levels", levels);
		return reply;
	}

	/**
	 * map: the tree from the master, one unit (row) a leaf; a splitter's ypos and height span its
	 * outer outputs' rows (as the map view draws it), a node's level is its depth and its path
	 * elements the coax run from its parent.
	 */
	public static Map<String, Object> map(SmartIdNetwork net) {
		Node root = net.root();
		int[] rows = { 0 };
		int[] depth = { 0 };
		Map<String, Object> rootNode = node(net, root, 0, rows, depth, 0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ambiguousMap", false);
		map.put("baseOffset", "0");
		map.put("hasHPNADiplexer", false);
		boolean amps = false;
		for (Node n : net.nodes.values()) {
			amps |= n.ampDb > 0;
		}
		map.put("hasNonCoaxElements", amps);
		map.put("hasUnknownSplitter", false);
		map.put("mapDepth", depth[0]);
		map.put("numProbesInMap", net.mapped().size());
		map.put("splitterFlagSummary", 0);
		map.put("totalUnitsHigh", rows[0]);
		map.put("unitHeight", 1);
		map.put("rootNode", rootNode);
		return map;
	}

	private static Map<String, Object> node(SmartIdNetwork net, Node n, int level, int[] rows, int[] depth, double lossDb) {
		depth[0] = Math.max(depth[0], level);
		double here = lossDb + SmartIdNetwork.coaxLossDb(n.feet, 1000) - n.ampDb + (n.smartId == null ? n.lossDb : 0);
		List<Object> children = new ArrayList<Object>();
		int ymin = rows[0], ypos = rows[0], height = 1;
		for (Node c : n.children) {
			children.add(node(net, c, level + 1, rows, depth, here));
		}
		if (children.isEmpty()) {
			rows[0]++;
		} else {
			// a splitter spans its outer outputs; a SmartID with a run onwards sits on it
			int first = (Integer) ((Map<?, ?>) children.get(0)).get("ypos");
			height = (Integer) ((Map<?, ?>) children.get(children.size() - 1)).get("ypos") - first;
			ypos = n.smartId == null ? first + height / 2 : first;
		}
		int ymax = rows[0] - 1;
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("nodeType", n.smartId != null ? 1 : 2);
		if (n.smartId != null) {
			node.put("label", (int) n.smartId.letter);
		} else {
			node.put("numOutputs", n.outputs);
		}
		int failures = 0;
		if (n.smartId != null) {
			for (SmartId o : net.mapped()) {
				if (o != n.smartId && (fails(net, o.letter, n.smartId.letter) || fails(net, n.smartId.letter, o.letter))) {
					failures++;
				}
			}
		}
		// the elements other than coax on the run from the parent (the map marks them on the cable)
		int amps = n.ampDb > 0 ? 1 : 0;
		node.put("ampCount", amps);
		node.put("filterCount", 0);
		node.put("impairmentCount", 0);
		node.put("height", height);
		node.put("level", level);
		node.put("limitCheckCrossoverFailures", 0);
		node.put("limitCheckFailures", failures);
		node.put("totalCount", amps);
		node.put("ymin", ymin);
		node.put("ymax", ymax);
		node.put("ypos", ypos);
		List<Object> elements = new ArrayList<Object>();
		if (n.parent != null) {
			Map<String, Object> coax = new LinkedHashMap<String, Object>();
			coax.put("elementType", 0);
			coax.put("coaxLength", (int) Math.round(n.feet * 12));
			coax.put("level", (double) -Math.round(here * 100));
			elements.add(coax);
		}
		if (amps > 0) {
			// a one-way (forward) amplifier: type 1, gain in whole dB
			Map<String, Object> amp = new LinkedHashMap<String, Object>();
			amp.put("elementType", 3);
			amp.put("type", 1);
			amp.put("fwdGain", (int) Math.round(n.ampDb));
			amp.put("revGain", 0);
			elements.add(amp);
		}
		node.put("pathElements", elements);
		node.put("children", children);
		return node;
	}
}
