// Stand-in instrument (test host): the SmartID commands, answered from the instrument's SmartID network.
package standin.instrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.instrument.McsServer.Handler;
import standin.instrument.McsServer.Reply;
import standin.instrument.SmartIdNetwork.SmartId;

/**
 * The SmartID side of the MCS channel: one lock session at a time, startSmartID, test plans,
 * single and continuous scans, cancel, restart, sweeps, save to the active job and release, over
 * the network of {@link SmartIdNetwork} (the default file unless a test sets its own).
 *
 * smartIDStatus steps one stage a poll: discovering (1), scanning (2), then for a test plan
 * scanning network (3), measuring loss (4), constructing map (5), each at 50 and 100 percent, and
 * complete (6). A single scan goes from scanning straight to complete, without mapping; a
 * continuous scan keeps scanning until cancelled (13 once, then ready 0). After discovering, a
 * network without SmartIDs gives no probe (7) and an unregistered one not registered (8); after
 * scanning, ingress above the limit gives noise (9) unless restarted with ignoreIngress=1.
 */
public final class SmartIdCommands {

	public static final int RESULT_BAD_SESSION = 100, RESULT_NOT_STARTED = 101, RESULT_BUSY = 102;
	/** Run kinds. */
	private static final int NONE = 0, TEST = 1, SCAN = 2, CONTINUOUS = 3;
	/** Step markers between stages: the located checks and the noise check. */
	private static final int CHECK_LOCATED = -1, CHECK_NOISE = -2;

	private volatile SmartIdNetwork mNetwork;
	private String mSid;
	private int mSessions;
	private boolean mStarted;
	private int mKind = NONE;
	private String mPlan;
	private final List<int[]> mSteps = new ArrayList<int[]>();
	private int mStep;
	private boolean mIgnoreIngress;
	private int mTerminal = -1;
	private boolean mCancelling;
	private volatile long mPollDelayMs;

	SmartIdCommands(McsServer mcs, final JobStore jobs) {
		mcs.handle("obtainLock", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return obtainLock();
			}
		});
		mcs.handle("startSmartID", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return startSmartId(r);
			}
		});
		mcs.handle("smartIDStatus", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				pause();
				return status(r);
			}
		});
		mcs.handle("runSmartIDTest", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				String plan = r.arg("testPlan");
				return run(r, plan == null || plan.isEmpty() ? SCAN : TEST, plan, false);
			}
		});
		mcs.handle("runSmartIDScan", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return run(r, CONTINUOUS, null, false);
			}
		});
		mcs.handle("restartSmartID", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return run(r, -1, null, "1".equals(r.arg("ignoreIngress")));
			}
		});
		mcs.handle("smartIDCancel", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return cancel(r);
			}
		});
		mcs.handle("smartIDSweep", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return sweep(r);
			}
		});
		mcs.handle("smartIDSaveToJob", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return saveToJob(r, jobs);
			}
		});
		mcs.handle("releaseLock", new Handler() {
			@Override
			public Reply handle(Plist.Request r) {
				return releaseLock(r);
			}
		});
	}

	// ---- what a test sets and reads

	/** The network the SmartID commands report (the default file until set). */
	public void setNetwork(SmartIdNetwork network) {
		mNetwork = network;
	}

	public SmartIdNetwork network() {
		if (mNetwork == null) {
			mNetwork = SmartIdNetwork.standard();
		}
		return mNetwork;
	}

	/** Waits this long before each status reply, so a person can watch the stages. */
	public void setPollDelay(long millis) {
		mPollDelayMs = millis;
	}

	/** Another session (e.g. the instrument's own keypad) takes the lock: obtainLock answers busy. */
	public synchronized void holdLock() {
		mSid = String.valueOf(++mSessions);
		mStarted = false;
	}

	/** Drops the lock, whoever holds it. */
	public synchronized void dropLock() {
		mSid = null;
		mStarted = false;
		mKind = NONE;
	}

	public synchronized boolean isLocked() {
		return mSid != null;
	}

	/** The current session id ("00000001" style), or null. */
	public synchronized String sid() {
		return mSid == null ? null : String.format("%08d", Integer.parseInt(mSid));
	}

	// ---- the commands

	private void pause() {
		long delay = mPollDelayMs;
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private synchronized Reply obtainLock() {
		if (mSid != null) {
			return new Reply(null, RESULT_BUSY);
		}
		holdLock();
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("sid", sid());
		return McsServer.ok(reply);
	}

	/** The request's sid names the session holding the lock ("00000001" and "1" alike). */
	private boolean inSession(Plist.Request r) {
		String sid = r.fields.get("sid");
		try {
			return mSid != null && sid != null && Long.parseLong(sid.trim()) == Long.parseLong(mSid);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private synchronized Reply startSmartId(Plist.Request r) {
		if (!inSession(r)) {
			return new Reply(null, RESULT_BAD_SESSION);
		}
		mStarted = true;
		mKind = NONE;
		return McsServer.ok(startReply(network()));
	}

	/** The startSmartID reply: the registered SmartIDs (probes), the plans and the cables. */
	public static Map<String, Object> startReply(SmartIdNetwork net) {
		List<Object> probes = new ArrayList<Object>();
		for (SmartId s : net.registered()) {
			Map<String, Object> probe = new HashMap<String, Object>();
			probe.put("serial", s.serial);
			probe.put("tag", (int) s.letter);
			probes.add(probe);
		}
		List<Object> cables = new ArrayList<Object>();
		for (Map.Entry<String, Integer> c : net.cables.entrySet()) {
			Map<String, Object> cable = new HashMap<String, Object>();
			cable.put("VOP", c.getValue());
			cable.put("cableType", c.getKey());
			cables.add(cable);
		}
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("probes", probes);
		reply.put("plans", new ArrayList<Object>(net.plans));
		reply.put("cables", cables);
		reply.put("currentCable", 0);
		reply.put("leaderLength", net.leaderFeet);
		return reply;
	}

	/** Starts a run of the kind (or, for a restart, the last run again) from discovering. */
	private synchronized Reply run(Plist.Request r, int kind, String plan, boolean ignoreIngress) {
		if (!inSession(r)) {
			return new Reply(null, RESULT_BAD_SESSION);
		}
		if (!mStarted) {
			return new Reply(null, RESULT_NOT_STARTED);
		}
		if (kind >= 0) {
			mKind = kind;
			mPlan = plan;
		}
		mIgnoreIngress = ignoreIngress;
		mTerminal = -1;
		mCancelling = false;
		mStep = 0;
		mSteps.clear();
		step(1, 0, 1, 50, 1, 100, CHECK_LOCATED, 0, 2, 50, 2, 100);
		if (mKind == TEST) {
			step(CHECK_NOISE, 0, 3, 50, 3, 100, 4, 50, 4, 100, 5, 50, 5, 100, 6, 100);
		} else if (mKind == SCAN) {
			step(CHECK_NOISE, 0, 6, 100);
		} else {
			step(CHECK_NOISE, 0);
		}
		return McsServer.ok(null);
	}

	private void step(int... statusPercent) {
		for (int i = 0; i < statusPercent.length; i += 2) {
			mSteps.add(new int[] { statusPercent[i], statusPercent[i + 1] });
		}
	}

	private synchronized Reply cancel(Plist.Request r) {
		if (!inSession(r)) {
			return new Reply(null, RESULT_BAD_SESSION);
		}
		if (mKind != NONE) {
			mCancelling = true;
		}
		return McsServer.ok(null);
	}

	private synchronized Reply status(Plist.Request r) {
		if (!inSession(r)) {
			return new Reply(null, RESULT_BAD_SESSION);
		}
		if (!mStarted) {
			return new Reply(null, RESULT_NOT_STARTED);
		}
		SmartIdNetwork net = network();
		Map<String, Object> reply = new HashMap<String, Object>();
		if (mCancelling) {
			mCancelling = false;
			mKind = NONE;
			reply.put("status", 13);
			return McsServer.ok(reply);
		}
		if (mKind == NONE) {
			reply.put("status", 0);
			return McsServer.ok(reply);
		}
		int[] step = mTerminal >= 0 ? new int[] { mTerminal, 100 } : next(net);
		int status = step[0];
		reply.put("status", status);
		if (status >= 1 && status <= 5) {
			reply.put("percent", step[1]);
		}
		if (status >= 2 && status != 7 && status != 9) {
			boolean full = mKind != CONTINUOUS && (status != 2 || step[1] == 100);
			reply.put("smartIDs", SmartIdResults.smartIds(net, full, mKind == TEST));
		}
		if (status == 6 && mKind == TEST) {
			reply.put("pyramid", SmartIdResults.pyramid(net));
			if (net.root() != null && !net.mapped().isEmpty()) {
				reply.put("map", SmartIdResults.map(net));
			}
		}
		return McsServer.ok(reply);
	}

	/** The next stage of the run; checks turn into an error status that the run then keeps. */
	private int[] next(SmartIdNetwork net) {
		while (true) {
			if (mStep >= mSteps.size()) {
				// a continuous scan goes on scanning
				mStep = mSteps.size() - 4;
			}
			int[] step = mSteps.get(mStep++);
			int error = -1;
			if (step[0] == CHECK_LOCATED) {
				error = net.located().isEmpty() ? 7 : net.anyUnregisteredLocated() ? 8 : -1;
			} else if (step[0] == CHECK_NOISE) {
				error = !mIgnoreIngress && net.noisy() ? 9 : -1;
			} else {
				if (step[0] == 6) {
					mTerminal = 6;
				}
				return step;
			}
			if (error > 0) {
				mTerminal = error;
				return new int[] { error, 100 };
			}
		}
	}

	private synchronized Reply sweep(Plist.Request r) {
		if (!inSession(r)) {
			return new Reply(null, RESULT_BAD_SESSION);
		}
		SmartIdNetwork net = network();
		String src = r.arg("src"), dst = r.arg("dst");
		SmartId s = src == null || src.isEmpty() ? null : net.smartIds.get(src.charAt(0));
		SmartId d = dst == null || dst.isEmpty() ? null : net.smartIds.get(dst.charAt(0));
		if (s == null || d == null || s == d || !net.isMapped(s) || !net.isMapped(d)) {
			return new Reply(null, RESULT_NOT_STARTED);
		}
		return McsServer.ok(SmartIdResults.sweep(net, s.letter, d.letter));
	}

	/**
	 * Saves the results to the active job: records the request's arguments (locateOnly,
	 * saveDiscoveredProbes, passFail, location and, with the sweep, src, dst, saveSweepData) on
	 * the job. With no active job the instrument refuses (101), which the app shows as a failed save.
	 */
	private synchronized Reply saveToJob(Plist.Request r, JobStore jobs) {
		if (!inSession(r)) {
			return new Reply(null, RESULT_BAD_SESSION);
		}
		JobStore.Job job = jobs.active();
		if (job == null) {
			return new Reply(null, RESULT_NOT_STARTED);
		}
		synchronized (jobs) {
			job.smartIdSaves.add(new java.util.LinkedHashMap<String, String>(r.args));
		}
		return McsServer.ok(null);
	}

	private synchronized Reply releaseLock(Plist.Request r) {
		if (!inSession(r)) {
			return new Reply(null, RESULT_BAD_SESSION);
		}
		dropLock();
		return McsServer.ok(null);
	}
}
