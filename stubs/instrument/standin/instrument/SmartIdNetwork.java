// Stand-in instrument (test host): the SmartIDs on the instrument's home network and the coax between them.
package standin.instrument;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SmartIDs the instrument knows and the network between them, read from a plain text file
 * (smartid-network.txt next to this class is the default) or from a test's own text. One entry a
 * line, '#' starts a comment, lengths in feet and levels in dB:
 *
 * <pre>
 * plans VDSL Home Run Check, RG - No Diplexer, RG - Through Diplexer, Sample Maps
 * cable RG6 vop=85                    a cable type of startSmartID; the first is the current one
 * leader 6                            leaderLength (feet)
 * limits ingress=30 loss=25           noise above 30 dB ingress; a path losing more than 25 dB fails
 * smartid A serial=10001 version=1.4.2 cal=2014-01-15 ingress=12.5 battery=ok firmware=ok
 * smartid D serial=10004 attached=no  registered, not on the network (registered=no: on it, not registered)
 * splitter S1 outputs=3 [loss=5.3]    loss defaults to 10 log10(outputs) + 0.5 dB
 * link A S1 feet=25                   coax from A (nearer the root) to S1
 * link S1 B feet=300 amp=10           a one-way amplifier on the run: 10 dB gain away from the root only
 * root A                              optional: the master; else the first attached SmartID no link leads to
 * </pre>
 *
 * Located = attached; mapped = reached from the root by links. No attached SmartID gives "no
 * probe", an attached unregistered one "not registered", and ingress above the limit "noise".
 */
public final class SmartIdNetwork {

	/** One SmartID: a letter on the network. */
	public static final class SmartId {
		public final char letter;
		public int serial;
		public boolean lowBattery;
		public double ingressDb;
		/** 0 current, 1 outdated, 2 incompatible. */
		public int firmware;
		public String version = "1.0.0";
		public String calDate = "2014-01-01";
		public boolean registered = true;
		public boolean attached = true;

		SmartId(char letter) {
			this.letter = letter;
		}
	}

	/** A point of the map: a SmartID or a splitter, with the coax run from its parent. */
	public static final class Node {
		public final String name;
		public final SmartId smartId;
		public int outputs;
		public double lossDb;
		public Node parent;
		public double feet;
		/** Gain (dB) of a one-way amplifier on the run from the parent, for signals going away from the root. */
		public double ampDb;
		public final List<Node> children = new ArrayList<Node>();

		Node(String name, SmartId smartId) {
			this.name = name;
			this.smartId = smartId;
		}
	}

	public static final String DEFAULT_FILE = "stubs/instrument/standin/instrument/smartid-network.txt";

	public final List<String> plans = new ArrayList<String>();
	/** Cable type name to VOP (percent), in file order. */
	public final Map<String, Integer> cables = new LinkedHashMap<String, Integer>();
	public int leaderFeet;
	public double ingressLimitDb = 30;
	public double lossLimitDb = 25;
	public final Map<Character, SmartId> smartIds = new LinkedHashMap<Character, SmartId>();
	public final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	private String mRootName;

	/** The default network file (relative to the project's folder, where Maven runs). */
	public static SmartIdNetwork standard() {
		return load(DEFAULT_FILE);
	}

	public static SmartIdNetwork load(String path) {
		try {
			return parse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
	}

	public static SmartIdNetwork parse(String text) {
		SmartIdNetwork net = new SmartIdNetwork();
		for (String raw : text.split("\n")) {
			String line = raw.replaceAll("#.*", "").trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] w = line.split("\\s+");
			Map<String, String> kv = new LinkedHashMap<String, String>();
			for (String word : w) {
				int eq = word.indexOf('=');
				if (eq > 0) {
					kv.put(word.substring(0, eq), word.substring(eq + 1));
				}
			}
			switch (w[0]) {
			case "plans":
				for (String plan : line.substring(5).split(",")) {
					if (!plan.trim().isEmpty()) {
						net.plans.add(plan.trim());
					}
				}
				break;
			case "cable":
				net.cables.put(w[1], Integer.parseInt(kv.getOrDefault("vop", "85")));
				break;
			case "leader":
				net.leaderFeet = Integer.parseInt(w[1]);
				break;
			case "limits":
				net.ingressLimitDb = Double.parseDouble(kv.getOrDefault("ingress", "" + net.ingressLimitDb));
				net.lossLimitDb = Double.parseDouble(kv.getOrDefault("loss", "" + net.lossLimitDb));
				break;
			case "smartid": {
				SmartId s = new SmartId(w[1].charAt(0));
				s.serial = Integer.parseInt(kv.getOrDefault("serial", "" + (10000 + s.letter)));
				s.lowBattery = "low".equals(kv.get("battery"));
				s.ingressDb = Double.parseDouble(kv.getOrDefault("ingress", "0"));
				String fw = kv.getOrDefault("firmware", "ok");
				s.firmware = fw.equals("outdated") ? 1 : fw.equals("incompatible") ? 2 : 0;
				s.version = kv.getOrDefault("version", s.version);
				s.calDate = kv.getOrDefault("cal", s.calDate);
				s.registered = !"no".equals(kv.get("registered"));
				s.attached = !"no".equals(kv.get("attached"));
				net.smartIds.put(s.letter, s);
				net.nodes.put(w[1], new Node(w[1], s));
				break;
			}
			case "splitter": {
				Node n = new Node(w[1], null);
				n.outputs = Integer.parseInt(kv.getOrDefault("outputs", "2"));
				n.lossDb = kv.containsKey("loss") ? Double.parseDouble(kv.get("loss"))
						: Math.round((10 * Math.log10(n.outputs) + 0.5) * 10) / 10.0;
				net.nodes.put(w[1], n);
				break;
			}
			case "link": {
				Node from = net.node(w[1]), to = net.node(w[2]);
				to.parent = from;
				to.feet = Double.parseDouble(kv.getOrDefault("feet", "0"));
				to.ampDb = Double.parseDouble(kv.getOrDefault("amp", "0"));
				from.children.add(to);
				break;
			}
			case "root":
				net.mRootName = w[1];
				break;
			default:
				throw new IllegalArgumentException("unknown SmartID network line: " + raw);
			}
		}
		return net;
	}

	private Node node(String name) {
		Node n = nodes.get(name);
		if (n == null) {
			throw new IllegalArgumentException("link to an unknown node " + name);
		}
		return n;
	}

	/** The master SmartID's node: the root of the map, or null when nothing is attached. */
	public Node root() {
		if (mRootName != null) {
			return nodes.get(mRootName);
		}
		for (Node n : nodes.values()) {
			if (n.smartId != null && n.smartId.attached && n.parent == null) {
				return n;
			}
		}
		return null;
	}

	/** Registered SmartIDs, in file order (startSmartID's probes). */
	public List<SmartId> registered() {
		List<SmartId> list = new ArrayList<SmartId>();
		for (SmartId s : smartIds.values()) {
			if (s.registered) {
				list.add(s);
			}
		}
		return list;
	}

	/** SmartIDs on the network, in file order. */
	public List<SmartId> located() {
		List<SmartId> list = new ArrayList<SmartId>();
		for (SmartId s : smartIds.values()) {
			if (s.attached) {
				list.add(s);
			}
		}
		return list;
	}

	/** Located SmartIDs reached from the root through links. */
	public boolean isMapped(SmartId s) {
		Node n = nodes.get(String.valueOf(s.letter));
		Node root = root();
		while (n != null && s.attached) {
			if (n == root) {
				return true;
			}
			n = n.parent;
		}
		return false;
	}

	public List<SmartId> mapped() {
		List<SmartId> list = new ArrayList<SmartId>();
		for (SmartId s : located()) {
			if (isMapped(s)) {
				list.add(s);
			}
		}
		return list;
	}

	public boolean anyUnregisteredLocated() {
		for (SmartId s : located()) {
			if (!s.registered) {
				return true;
			}
		}
		return false;
	}

	public boolean noisy() {
		for (SmartId s : located()) {
			if (s.ingressDb > ingressLimitDb) {
				return true;
			}
		}
		return false;
	}

	public Node nodeOf(char letter) {
		return nodes.get(String.valueOf(letter));
	}

	/** RG6-like coax: 0.2 sqrt(f) dB a hundred feet. */
	public static double coaxLossDb(double feet, double mhz) {
		return feet / 100 * 0.2 * Math.sqrt(mhz);
	}

	/**
	 * Loss from one SmartID to another at a frequency: the coax runs of the path through their
	 * nearest common node, plus each splitter passed (the common one once on each side), less the
	 * gain of the amplifiers passed going away from the root (on the destination's side).
	 */
	public double pathLossDb(char from, char to, double mhz) {
		List<Node> up = chain(nodeOf(from)), down = chain(nodeOf(to));
		Node hinge = null;
		for (Node n : up) {
			if (down.contains(n)) {
				hinge = n;
				break;
			}
		}
		return sideLoss(up, hinge, mhz, false) + sideLoss(down, hinge, mhz, true);
	}

	private static List<Node> chain(Node n) {
		List<Node> list = new ArrayList<Node>();
		for (; n != null; n = n.parent) {
			list.add(n);
		}
		return list;
	}

	private static double sideLoss(List<Node> chain, Node hinge, double mhz, boolean awayFromRoot) {
		double loss = 0;
		for (Node n : chain) {
			if (n.smartId == null) {
				loss += n.lossDb;
			}
			if (n == hinge) {
				break;
			}
			loss += coaxLossDb(n.feet, mhz) - (awayFromRoot ? n.ampDb : 0);
		}
		return loss;
	}
}
