/*
 * Keeps the client-side state of SmartID runs and turns replies from the shared SchCommunicator
 * into state changes and local broadcasts. Public calls such as runTest, runScan, cancelTest,
 * restartTest and releaseLock queue XML commands through queueCommand, and each reply comes back
 * through onResponseReceived, which dispatches on command type and result code. A status reply
 * goes to processStatus, which stores parsed probes, broadcasts progress and, for in-progress
 * statuses, queues another status command, so polling continues until the instrument reports a
 * settled status. A completed test then sends pairwise sweep requests one at a time from
 * sweepQueue, and the last reply marks the test complete. Test state lives in static fields shared
 * by all instances, while probe, map, pyramid and sweep results live in per-instance fields with
 * lazily built sorted views that are cleared on each new start.
 */
package com.daldevex.sctps.smartidmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartid.datamap.DataMapNodeInfo;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDPathData;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatus;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusMap;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartID;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartIDProbe;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapProbeNode;
import com.daldevex.sctps.smartidutils.SmartIdResponseParser;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.LocalBroadcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Model holding the state and results of SmartID tests and scans.
 */
public class SCHSmartIDsModel implements SchResponseListener {

	/**
	 * Last status processed from the communicator.
	 */
	private static int sPreviousStatus = -1;
	/**
	 * None = 0; Initialize = 1; StartSmartIDs = 2; StartScan = 3; RunTest = 4;
	 */
	private static final int NONE_CURRENT_MODE = 0;
	/**
	 * Values for sCurrentMode: initWithComm sets INITIALIZE, runScan sets START_SCAN, runTest sets
	 * RUN_TEST when given a non-empty name, and the constructor resets it to NONE.
	 */
	private static final int INITIALIZE_CURRENT_MODE = 1;
	private static final int START_SMART_ID_CURRENT_MODE = 2;
	private static final int START_SCAN_CURRENT_MODE = 3;
	private static final int RUN_TEST_CURRENT_MODE = 4;
	/**
	 * current mode of activity: runtest, startscan, initialize or no mode in
	 * operation
	 */
	private static int sCurrentMode = NONE_CURRENT_MODE;

	/**
	 * Percentage stored when a start reply, a cancel or a response exception ends an operation.
	 */
	private static final int PERCENT_DONE = 100;

	/**
	 * Supplies the default SharedPreferences (read for the "sid" value on every command), the main
	 * looper and the context for local broadcasts, so it must be non-null before any command is
	 * queued.
	 */
	Context mContext = null;

	/**
	 * Plan names checked by validate: the two RG plans need at least two located SmartIDs, VDSL
	 * Home Run Check needs exactly two, and Sample Maps skips the count check.
	 */
	public static final String VDSL_HOME_RUN_CHECK_TEST_TYPE = "VDSL Home Run Check";
	public static final String RG_NO_DIPLEXER_TEST_TYPE = "RG - No Diplexer";
	public static final String RG_THROUGH_DIPLEXER_TEST_TYPE = "RG - Through Diplexer";
	public static final String SAMPLE_MAPS_TEST_TYPE = "Sample Maps";

	/**
	 * Plan name sent as testPlan in the run-test command and checked by validate; a null or empty
	 * name skips validation, which is how a one-shot scan runs.
	 */
	private String mTestName = null;

	/**
	 * list of probes which have registered
	 */
	private Vector<DataMapStartSmartIDProbe> mRegisteredProbes = null;

	/**
	 * list of probes which have been found during last scan
	 */
	private Vector<DataMapSmartIDStatusSID> mLocatedSmartIdsVector = null;
	/**
	 * Every probe parsed from the latest progress or result reply. smartIDs() caches a reference
	 * to whichever Vector this holds at its first call, so clearing that cache empties this list
	 * too.
	 */
	private Vector<DataMapSmartIDStatusSID> mProbesVectorAll = null;

	/**
	 * Pyramid map data constructed from most recent test
	 */
	private HashMap<String, HashMap<String, DataMapPyramidNode>> mPyramidMap = null;

	/**
	 * Test state is static, so all instances share it and constructing any new model resets it;
	 * getCurrentState reads it and informModelState broadcasts its ordinal.
	 */
	private static SmartIDTestState_e sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
	private static SmartIDTestProgress_e sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
	private static SmartIDTestError_e sError = SmartIDTestError_e.SID_ERROR_NOERROR;
	private static SmartIDSaveCompletion_e sSaveCompletion = SmartIDSaveCompletion_e.SID_SAVE_NORESULTS;
	private static int sPercent;
	private static String sErrorString = null;
	/**
	 * Set by runScan; true sends the scan command directly instead of running a test with an empty
	 * plan name.
	 */
	static boolean sIsContinuousMode = false;

	/**
	 * List of probes copied from smartIDs after the locate operation has been
	 * run
	 */
	private Vector<DataMapSmartIDStatusSID> lazyProbesArray = null;
	/**
	 * Mapped probes with masters moved to the front, built once by mappedSmartIDsRootFirst and
	 * used by processSweep to form the sweep pairs.
	 */
	private Vector<DataMapSmartIDStatusSID> lazyMappedSmartIDsRootFirst = null;
	/**
	 * The sweep in flight, holding "src" and "dst" label strings; non-empty means a reply is
	 * awaited, and processSweepResponse clears it before the next request is sent.
	 */
	private Hashtable<String, String> outstandingSweep = null;
	/**
	 * Pending sweep requests in send order; kickSweepQueue polls one at a time, and an empty or
	 * null queue means the test is complete.
	 */
	private ConcurrentLinkedQueue<Hashtable<String, String>> sweepQueue = null;

	/**
	 * Cached sorted views, valid until clearTempObjects nulls them; the alpha-sorted cache is the
	 * same Vector smartIDs() returns, sorted in place.
	 */
	private Vector<DataMapSmartIDStatusSID> lazyProbesArraySorted = null;
	private Vector<DataMapSmartIDStatusSID> lazyProbesArraySortedRegisteredOnly = null;
	/**
	 * Sweep results in arrival order as (source label, (destination label, data)); a list rather
	 * than a map, so a repeated pair keeps both entries and lookup returns the first.
	 */
	private List<Pair<String, Pair<String, DataMapSmartIDPathData>>> sweepCache = null;
	private Vector<DataMapSmartIDStatusSID> lazyFoundSmartIDsRootFirst = null;

	/**
	 * Start reply, holding the plans read by getPlans and the probe list kept as
	 * mRegisteredProbes.
	 */
	private DataMapStartSmartID mDataMapStartSmartID = null;
	/**
	 * Built when a test completes and holds mProbesVectorAll and mPyramidMap by reference, so
	 * clearing its members clears those shared objects.
	 */
	private DataMapSmartIDStatus mDataMapSmartIDStatus = null;

	/**
	 * Node tree from the completed test's map results; its root anchors getMapNodeForLetter and
	 * nodePathFromRoot.
	 */
	private DataMapSmartIDStatusMap mMap = null;

	/**
	 * Returns the list cached at the first call and keeps returning it until resetProbes or
	 * clearTempObjects nulls the cache, even after a later status reply replaces mProbesVectorAll.
	 */
	Vector<DataMapSmartIDStatusSID> smartIDs() {

		if (lazyProbesArray != null) {
			return lazyProbesArray;
		}

		lazyProbesArray = mProbesVectorAll;
		return lazyProbesArray;
	}

	/**
	 * Sorts the cached all-probes list in place by label, which also reorders what smartIDs()
	 * returns. With no probes it returns null, but an empty list stays cached, so a second call
	 * returns that empty list instead of null.
	 */
	Vector<DataMapSmartIDStatusSID> smartIDAlphaSorted() {
		if (lazyProbesArraySorted != null) {
			return lazyProbesArraySorted;
		}

		lazyProbesArraySorted = smartIDs();
		if (lazyProbesArraySorted == null || lazyProbesArraySorted.size() <= 0) {
			return null;
		}
		Collections.sort(lazyProbesArraySorted, new LabelComparator());
		return lazyProbesArraySorted;
	}

	/**
	 * Returns the sorted probes whose found value is 0 or lower, cached once built; null when
	 * there are no probes.
	 */
	Vector<DataMapSmartIDStatusSID> smartIDRegisteredOnlyAlphaSorted() {
		if (lazyProbesArraySortedRegisteredOnly != null) {
			return lazyProbesArraySortedRegisteredOnly;
		}

		// A copy of the alpha-sorted list, so removing found probes here leaves mProbesVectorAll
		// and smartIDAlphaSorted() results whole.
		Vector<DataMapSmartIDStatusSID> sorted = smartIDAlphaSorted();
		if (sorted == null || sorted.size() <= 0) {
			return null;
		}
		lazyProbesArraySortedRegisteredOnly = new Vector<DataMapSmartIDStatusSID>(sorted);

		// Uses a manual index because removing at c shifts the next probe into c, so c only
		// advances past kept probes; e.g. found values [1,0,2,0] leave the two 0 entries.
		int c = 0;
		while (c < lazyProbesArraySortedRegisteredOnly.size()) {
			DataMapSmartIDStatusSID probe = lazyProbesArraySortedRegisteredOnly
					.get(c);
			if (probe.found > 0) {
				lazyProbesArraySortedRegisteredOnly.remove(c);
			} else {
				c++;
			}
		}
		return lazyProbesArraySortedRegisteredOnly;
	}

	/**
	 * Linear search of mProbesVectorAll for a probe whose numeric label equals aLabel, e.g. 65
	 * finds the probe labeled 'A'; null when none matches or the list is empty.
	 */
	public DataMapSmartIDStatusSID smartIDWithLabel(int aLabel) {

		JdsuLog.i("SmartID Model", "Get probe for tag : " + aLabel + " Ascii : "
				+ aLabel);
		if (mProbesVectorAll == null || mProbesVectorAll.size() <= 0) {
			return null;
		}
		for (int nCorner = 0; nCorner < mProbesVectorAll.size(); nCorner++) {
			DataMapSmartIDStatusSID probe = mProbesVectorAll.get(nCorner);
			if (probe != null && aLabel == probe.label) {
				return probe;
			}
		}
		return null;
	}

	/**
	 * Char overload that first subtracts 32 from any character above 'Z', so 'b' (98) becomes 'B'
	 * (66), then runs the same linear search.
	 */
	public DataMapSmartIDStatusSID smartIDWithLabel(char aLabel) {

		if (aLabel > 'Z')
			aLabel -= 32; // convert to uppercase
		JdsuLog.i("SmartID Model", "Get probe for tag : " + aLabel + " Ascii : "
				+ (int) aLabel);
		if (mProbesVectorAll == null || mProbesVectorAll.size() <= 0) {
			return null;
		}
		for (int nCorner = 0; nCorner < mProbesVectorAll.size(); nCorner++) {
			DataMapSmartIDStatusSID probe = mProbesVectorAll.get(nCorner);

			if (probe != null && aLabel == probe.label) {
				return probe;
			}
		}
		return null;
	}

	/**
	 * Only the first character of aLabelString is compared, so "AB" matches the probe labeled 'A';
	 * an empty string never matches and gives null.
	 */
	public DataMapSmartIDStatusSID smartIDWithLabelString(String aLabelString) {
		JdsuLog.i("SmartID Model", "Get probe for label : " + aLabelString);
		if (mProbesVectorAll == null || mProbesVectorAll.size() <= 0) {
			return null;
		}

		for (int nCorner = 0; nCorner < mProbesVectorAll.size(); nCorner++) {
			DataMapSmartIDStatusSID probe = mProbesVectorAll.get(nCorner);
			if (probe != null) {

				char[] chars = aLabelString.toCharArray();
				if (chars != null && chars.length > 0) {
					int label = chars[0];
					JdsuLog.i("SmartID Model",
							"Get probe compairing to label : " + label);
					if (label == probe.label) {
						return probe;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the root itself when its label matches; otherwise the search starts at the root's
	 * first child, so nodes reachable only through later siblings of that child are not visited.
	 * Non-positive labels give null.
	 */
	public DataMapNodeInfo getMapNodeForLetter(int aLabel) {

		if (aLabel <= 0) {
			return null;
		}

		DataMapSmartIDStatusMap map = getDataMap();
		if (map == null) {
			return null;
		}

		DataMapNodeInfo rootNode = map.rootNode;
		if (rootNode == null) {
			return null;
		}

		if (rootNode.label == aLabel) {
			return rootNode;
		}
		rootNode = getMapNodeFrom(rootNode.firstChild(), aLabel);
		return rootNode;
	}

	/**
	 * Depth-first search in which probe nodes are leaves matched by label and any other node is a
	 * container whose children are searched in sibling order; a probe's children and a container's
	 * own label are never checked, and the first match in that order wins.
	 */
	public DataMapNodeInfo getMapNodeFrom(DataMapNodeInfo aNode, int aLabel) {

		if (aNode == null) {
			return null;
		}

		if (aLabel <= 0) {
			return null;
		}

		if (aNode instanceof SCHSmartIDMapProbeNode == false) {
			DataMapNodeInfo cnode = aNode.firstChild();
			while (cnode != null) {
				DataMapNodeInfo retVal = getMapNodeFrom(cnode, aLabel);
				if (retVal != null)
					return retVal;

				cnode = cnode.nextSibling();
			}
		} else {
			if (aNode.label == aLabel) {
				return aNode;
			}
			return null;
		}
		return null;
	}

	/**
	 * Common ancestor found by the last nodePathFrom call, read through getHingeNode; nulled when
	 * a hinge search starts and left null when none is found.
	 */
	DataMapNodeInfo mHingeNode = null;

	public DataMapNodeInfo getHingeNode() {
		return mHingeNode;
	}

	/**
	 * Builds the node path from aSourceNode up to their nearest common ancestor (the hinge) and
	 * down to aDestinationNode. Example: source S under P under R and destination D under Q under
	 * R give hinge R and path [S, P, R, Q, D].
	 */
	public Vector<DataMapNodeInfo> nodePathFrom(DataMapNodeInfo aSourceNode,
			DataMapNodeInfo aDestinationNode, DataMapNodeInfo hingeNode) {
		if (aSourceNode == null || aDestinationNode == null)
			return null;

		Vector<DataMapNodeInfo> sourcePathFromRoot = nodePathFromRoot(aSourceNode);
		Vector<DataMapNodeInfo> destPathFromRoot = nodePathFromRoot(aDestinationNode);
		if (sourcePathFromRoot == null || sourcePathFromRoot.size() <= 0
				|| destPathFromRoot == null || destPathFromRoot.size() <= 0) {
			JdsuLog.e("Map View",
					"nodePathFrom - source path from root, destpath from root is null");
		} else {
			// The caller's hingeNode is discarded here; it only serves as the stop node when a
			// root path could not be built.
			hingeNode = null;
			mHingeNode = null;

			// Both root paths are scanned from their deepest end, so the first identical node
			// found is the deepest shared ancestor; nodes are compared by reference.
			for (int i = sourcePathFromRoot.size() - 1; i >= 0; i--) {
				DataMapNodeInfo nodeFromSource = sourcePathFromRoot.get(i);

				for (int j = destPathFromRoot.size() - 1; j >= 0; j--) {
					DataMapNodeInfo nodeFromDest = destPathFromRoot.get(j);

					if (hingeNode == null
							&& sourcePathFromRoot.get(i) == destPathFromRoot
									.get(j)) {
						hingeNode = sourcePathFromRoot.get(i);
						break;
					}
				}

				if (hingeNode != null) {
					break;
				}
			}

			// With no shared node there is no path, and mHingeNode stays null.
			if (hingeNode == null) // cannot find hinge
			{
				JdsuLog.e("Map View",
						"nodePathFrom - ERROR - hingeNode is nil!");
				return null;
			}
		}

		Vector<DataMapNodeInfo> nodePath = new Vector<DataMapNodeInfo>();

		// Climbs from the source to the hinge inclusive; with a null hinge, possible only in the
		// failed-root-path branch, it climbs to the top parent.
		DataMapNodeInfo cNode = aSourceNode;
		nodePath.add(cNode);
		while (cNode != hingeNode && cNode != null) {
			cNode = cNode.parent;

			if (cNode != null) {
				nodePath.add(cNode);
			}
		}

		// Destination nodes are walked upward but each is inserted at this same index, pushing
		// earlier ones right, so they end in downward order: after [S, P, R], inserting D then Q
		// gives [S, P, R, Q, D], and the hinge is not added twice.
		int nIndex = nodePath.size();

		cNode = aDestinationNode;
		while (cNode != hingeNode && cNode != null) {
			nodePath.add(nIndex, cNode);
			cNode = cNode.parent;
		}

		JdsuLog.i("Map View",
				"nodePathFrom - nodePath has " + nodePath.size() + " nodes");

		mHingeNode = hingeNode;

		return nodePath;
	}

	/**
	 * Collects the chain from the map root down to aNode by prepending each parent, then prepends
	 * the root, e.g. [root, A, B, aNode]. The walk stops at the root, at a null parent or after 20
	 * nodes, in which case the result is the root followed by the lowest 20; null without a map.
	 */
	Vector<DataMapNodeInfo> nodePathFromRoot(DataMapNodeInfo aNode) {
		if (aNode == null)
			return null;

		Vector<DataMapNodeInfo> nodePath = new Vector<DataMapNodeInfo>();

		DataMapSmartIDStatusMap map = getDataMap();
		if (map == null)
			return null;

		int counter = 0;
		DataMapNodeInfo cnode = aNode;
		while (cnode != map.rootNode && cnode != null && true) {
			nodePath.add(0, cnode);
			cnode = cnode.parent;
			counter++;
			if (counter >= 20) {
				break;
			}
		}
		if (map.rootNode != null) {
			nodePath.add(0, map.rootNode);
		}
		return nodePath;
	}

	/**
	 * Code of the first character, e.g. "A" gives 65; -1 for null or empty input.
	 */
	private int toAscii(String aLabel) {
		int asciiValue = -1;
		if (aLabel == null || aLabel.length() <= 0) {
			return asciiValue;

		}

		char[] chars = aLabel.toCharArray();
		if (chars != null && chars.length > 0) {
			asciiValue = chars[0];
		}
		return asciiValue;
	}

	/**
	 * Looks up pyramid[source][dest] with one-character label keys such as "A"; an empty or
	 * missing pyramid, or either label without its own row, gives null.
	 */
	public DataMapPyramidNode limitResultForPathLabelString(String aSourceLabel,
			String aDestLabel) {

		DataMapPyramidNode node = null;

		HashMap<String, HashMap<String, DataMapPyramidNode>> pyramid = getPyramid();
		if (pyramid == null || pyramid.size() <= 0) {
			return node;
		}

		if (pyramid.get(aSourceLabel) == null
				|| pyramid.get(aDestLabel) == null) {
			return null; // no entry for one of the labels
		}
		node = pyramid.get(aSourceLabel).get(aDestLabel);
		return node;
	}

	/**
	 * Turns each probe's numeric label into a one-character string, e.g. 66 becomes "B", to match
	 * the pyramid keys.
	 */
	public DataMapPyramidNode limitResultForPathID(
			DataMapSmartIDStatusSID aSource, DataMapSmartIDStatusSID aDest) {
		String sourceStr = new StringBuilder(String.valueOf((char) aSource.label))
		.toString();
		String destStr = new StringBuilder(String.valueOf((char) aDest.label))
		.toString();

		return limitResultForPathLabelString(sourceStr, destStr);
	}

	/**
	 * Checks every ordered pair of distinct probes, so 3 probes give 6 lookups, and returns true
	 * at the first pair whose failure count is non-zero. A null probe list throws in the for-each
	 * and is caught below, giving false.
	 */
	public boolean limitResultFailures() {
		try {
			// look for previous limit check failures in pairs of smart ids
			for (DataMapSmartIDStatusSID source : smartIDs()) {
				for (DataMapSmartIDStatusSID dest : smartIDs()) {
					if (source.label != dest.label) {
						DataMapPyramidNode lres = limitResultForPathID(source,
								dest);

						if (lres != null && lres.failures != 0) {
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {
			JdsuLog.e("SmartID Model",
					"Exception on limitResultFailures check");
			JdsuLog.dumpException(ex);
		}

		return false;
	}

	/**
	 * Keeps only mapped probes in label order, but inserts each master at index 0, so with masters
	 * M1 then M2 in sorted order M2 ends up first. Null when smartIDAlphaSorted() is null;
	 * otherwise built once and cached.
	 */
	public Vector<DataMapSmartIDStatusSID> mappedSmartIDsRootFirst() {
		if (lazyMappedSmartIDsRootFirst != null) {
			return lazyMappedSmartIDsRootFirst;
		}

		if (smartIDAlphaSorted() != null) {
			lazyMappedSmartIDsRootFirst = new Vector<DataMapSmartIDStatusSID>(
					smartIDAlphaSorted().size());
			for (DataMapSmartIDStatusSID smartid : smartIDAlphaSorted()) {
				if (smartid.mapped) {
					if (smartid.master) {
						lazyMappedSmartIDsRootFirst.add(0, smartid);
					} else {
						lazyMappedSmartIDsRootFirst.add(smartid);
					}
				}
			}
			return lazyMappedSmartIDsRootFirst;
		}
		return null;
	}

	/**
	 * Sorts mLocatedSmartIdsVector itself by label, not a copy, then builds a cached list with
	 * masters moved to the front as in mappedSmartIDsRootFirst; null when nothing was located.
	 */
	public Vector<DataMapSmartIDStatusSID> foundSmartIDsRootFirst() {
		if (lazyFoundSmartIDsRootFirst != null) {
			return lazyFoundSmartIDsRootFirst;
		}

		if (mLocatedSmartIdsVector == null || mLocatedSmartIdsVector.size() <= 0) {
			return null;
		}

		Vector<DataMapSmartIDStatusSID> foundSingleLabel = mLocatedSmartIdsVector;
		Collections.sort(foundSingleLabel, new LabelComparator());

		lazyFoundSmartIDsRootFirst = new Vector<DataMapSmartIDStatusSID>(
				foundSingleLabel.size());

		for (DataMapSmartIDStatusSID probe : foundSingleLabel) {
			if (probe.master) {
				lazyFoundSmartIDsRootFirst.add(0, probe);
			} else {
				lazyFoundSmartIDsRootFirst.add(probe);
			}
		}

		return lazyFoundSmartIDsRootFirst;
	}

	/**
	 * Orders probes by ascending numeric label, so 'A' sorts before 'B'; equal labels compare as
	 * 0.
	 */
	public class LabelComparator implements
	Comparator<DataMapSmartIDStatusSID> {

		public int compare(DataMapSmartIDStatusSID arg1,
				DataMapSmartIDStatusSID arg2) {
			return arg1.label < arg2.label ? -1 : arg1.label == arg2.label ? 0
					: 1;
		}
	}

	/**
	 * The list of locations for pick list item when running activity.
	 */
	public String listOfLocations[] = { "(none)", "Office", "Living Room",
			"Master Bedroom", "Bedroom 1", "Bedroom 2", "Bedroom 3",
			"Dining Room", "Kitchen", "Basement" };

	/**
	 * The list of equipments for pick list item when running activity.
	 */
	String listOfEquipment[] = { "(none)", "RG", "STB/TV", "Computer", "Phone" };

	/**
	 * Creates the model and registers it for SmartID command responses.
	 */
	public SCHSmartIDsModel(Context ctx) {
		this.mContext = ctx;

		// The test state fields below are static, so this resets them for every existing instance
		// as well.
		mTestName = null;
		sCurrentMode = NONE_CURRENT_MODE;

		sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
		sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
		sError = SmartIDTestError_e.SID_ERROR_NOERROR;

		// Registering with the singleton communicator under this caller ID routes replies back to
		// onResponseReceived.
		SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_SMART_ID_MODEL_CALLER_ID);
	}

	/**
	 * Starts with a status check; the status reply drives processStatus, and a failed status reply
	 * with result 101 leads to startSmartIDs.
	 */
	public void initWithComm() {

		JdsuLog.i("SmartID Model", "initializing...");
		sCurrentMode = INITIALIZE_CURRENT_MODE;
		mTestName = null;
		kickOffStatusCheck();

		sUpdateState = SmartIDTestState_e.SID_TEST_INITIALIZING;
	}

	private void kickOffStatusCheck() {
		queueCommand(McsCommands.SMART_ID_SMART_ID_STATUS_COMMAND, null);
	}

	/**
	 * Refuses while a test is initializing, starting or running, broadcasting action -3 with
	 * "Already in progress"; otherwise clears results and sends the run-test command, whose
	 * success reply starts status polling.
	 */
	private void startTestName(String aTestName) {
		JdsuLog.i("SmartID Model", "Starting test.... Name : " + aTestName);

		if (sUpdateState == SmartIDTestState_e.SID_TEST_INITIALIZING
				|| sUpdateState == SmartIDTestState_e.SID_TEST_STARTING_TEST
				|| sUpdateState == SmartIDTestState_e.SID_TEST_RUNNING) {
			JdsuLog.i("SmartID Model",
					"Starting test, failed. State => " + sUpdateState);
			onStartScanProgress(false, "Already in progress", true, -1);
			return;
		}
		mTestName = aTestName;

		resetDataForStart();
		queueCommand(McsCommands.SMART_ID_RUN_SMART_ID_TEST_COMMAND, null);
	}

	/**
	 * Builds the XML command for the given command type and queues it on the
	 * communicator.
	 */
	private void queueCommand(int aMCSCommand, Object aParam) {

		// Every command carries the "sid" preference, or an empty string when unset; sweep and
		// cancel also pass an extra number to the header builder. A command type not listed here
		// leaves xmlCommand null and it is still queued.
		Hashtable<String, String> params = null;
		String xmlCommand = null;

		final SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(mContext);

		int calleeId = SchCallerID.SCH_SMART_ID_MODEL_CALLER_ID;

		switch (aMCSCommand) {

		case McsCommands.SMART_ID_RUN_SMART_ID_TEST_COMMAND: { // run test plan

			params = getParamForCommandRunSmartIDTest();

			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""));
			break;
		}
		case McsCommands.SMART_ID_SMART_ID_STATUS_COMMAND: { // status

			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""));

			break;
		}
		case McsCommands.SMART_ID_SMART_ID_SWEEP_COMMAND: { // sweep between two smart ids
			// The caller passes a Hashtable with "src" and "dst"; kickSweepQueue passes
			// outstandingSweep.
			params = (Hashtable<String, String>) aParam;
			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""), 2);
			break;
		}

		case McsCommands.SMART_ID_RELEASE_LOCK_COMMAND: { // release lock

			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""));

			break;
		}
		case McsCommands.SMART_ID_CANCEL_COMMAND: { // cancel test
			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""), 10);

			break;
		}

		case McsCommands.SMART_ID_START_SMART_ID_COMMAND: { // start smart id

			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""));

			break;
		}

		case McsCommands.SMART_ID_RESTART_SMART_ID_COMMAND: { // restart
			// aParam is the Integer 0 or 1 from restartTest.
			params = getParamForCommandRestartSmartID(aParam);
			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""));
			break;
		}

		case McsCommands.SMART_ID_RUN_SMART_ID_SCAN_COMMAND: { // run scan cycle
			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					params, preferences.getString("sid", ""));
			break;
		}

		case McsCommands.SMART_ID_SAVE_BINARY_FILE: { // save binary file
			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					(Map<String, String>) aParam,
					preferences.getString("sid", ""));
			break;
		}
		case McsCommands.SMART_ID_SAVE_TO_JOB: { // save to job
			xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand,
					(Map<String, String>) aParam,
					preferences.getString("sid", ""));

			break;
		}
		}

		JdsuLog.i("SmartID Model", "output command : " + xmlCommand);
		SchCommunicator.getInstance().queueCommand(aMCSCommand, xmlCommand,
				calleeId);
	}

	private Hashtable<String, String> getParamForCommandRestartSmartID(
			Object aIgnoreingress) {
		Hashtable<String, String> list = new Hashtable<String, String>();

		// String concatenation turns the Integer into "0" or "1".
		list.put("ignoreIngress", aIgnoreingress + "");

		return list;
	}

	private Hashtable<String, String> getParamForCommandRunSmartIDTest() {

		Hashtable<String, String> list = new Hashtable<String, String>();

		// Hashtable rejects null values, so mTestName must be non-null here; runScan's one-shot
		// path supplies an empty string.
		list.put("testPlan", mTestName);

		return list;
	}

	/**
	 * Parses the plist-style reply, reads "result" as an integer and the "reply" dictionary, then
	 * dispatches on the command type; any exception in parsing or handling, such as a missing
	 * "result" entry, goes to OnResponseException.
	 */
	@Override
	public void onResponseReceived(int aCommandType, String aResponse) {

		JdsuLog.i("SmartID Model", "response received" + aCommandType
				+ " response : " + aResponse);
		try {

			Map<String, NSObject> parsedHashMap = SchResponseParser
			.getHashMap(aResponse);
			NSDictionary reply = (NSDictionary) parsedHashMap.get("reply");
			final int resultCode = Integer.parseInt(parsedHashMap.get("result")
					.toString());

			boolean parseResponse = true;

			switch (resultCode) {
			case 0:
				parseResponse = true;
				break;
			case 100:
				parseResponse = false;
				break;
			case 101:
				JdsuLog.i("SmartID Model", "respose resultcode failed");
				parseResponse = false;
				break;
			case 102:
				parseResponse = false;
				break;
			case 103:
				parseResponse = false;
				break;
			// Other codes only log and keep parseResponse true, so they are handled as success.
			default:
				JdsuLog.e(getClass().getSimpleName(), "Result Code: " + resultCode);
				break;
			}

			switch (aCommandType) {
			// Both outcomes reset state the same way; success parses plans and probes from the
			// reply, failure broadcasts action -1.
			case McsCommands.SMART_ID_START_SMART_ID_COMMAND: {
				if (parseResponse) {
					JdsuLog.i("SmartID Model",
							"respose success from start smart id command");
					sErrorString = "";
					sPercent = PERCENT_DONE;
					sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
					sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
					sError = SmartIDTestError_e.SID_ERROR_NOERROR;
					onStartSmartIdResponse(aResponse, true, null);
				} else {
					sErrorString = "";
					sPercent = PERCENT_DONE;
					sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
					sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
					sError = SmartIDTestError_e.SID_ERROR_NOERROR;
					String errorMessage = null;
					onStartSmartIdResponse(aResponse, false, errorMessage);
				}

				break;
			}
			case McsCommands.SMART_ID_RUN_SMART_ID_TEST_COMMAND: {
				if (parseResponse) {
					JdsuLog.i("SmartID Model",
							"respose success from run smart id command, sending status");
					// The first status request after a successful run command starts the polling
					// loop.
					queueCommand(McsCommands.SMART_ID_SMART_ID_STATUS_COMMAND, null);
				} else {
					sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
					onSmartIdTestCommandResponseFailure(
							"Starting test failed, communication error");
				}
				break;
			}
			case McsCommands.SMART_ID_SMART_ID_STATUS_COMMAND: {
				if (parseResponse) {
					// reply must hold a "status" entry; a missing one throws and is reported
					// through OnResponseException.
					int status = Integer.parseInt(reply.get("status")
							.toString());
					JdsuLog.i("SmartID Model", "status received, processing..."
							+ status);
					processStatus(status, aResponse);

				} else {
					// A failed status request with result 101 sends the start command instead of
					// reporting an error; the start reply then broadcasts action 1.
					if (resultCode == 101) {
						JdsuLog.i("SmartID Model",
								"respose resultcode failed, starting smart id...");
						startSmartIDs();
					} else {
						sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
						onStatusCommandFailure(
								"Failed to start scan, Communication Error!",
								resultCode);
					}
				}

				break;
			}

			case McsCommands.SMART_ID_SMART_ID_SWEEP_COMMAND: {
				if (parseResponse) {
					processSweepResponse(true, resultCode, aResponse);
				} else {
					processSweepResponse(false, resultCode, aResponse);
				}
				break;
			}
			// Nothing is done for these replies; cancelTest queues a status check right after the
			// cancel command.
			case McsCommands.SMART_ID_CANCEL_COMMAND:
			case McsCommands.SMART_ID_SAVE_BINARY_FILE: {
				break;
			}
			case McsCommands.SMART_ID_RELEASE_LOCK_COMMAND: {
				onReleaseLockResponse(parseResponse);
				break;
			}

			case McsCommands.SMART_ID_RESTART_SMART_ID_COMMAND: {
				// The restart reply, whatever its result, resumes status polling.
				kickOffStatusCheck();
				break;
			}
			case McsCommands.SMART_ID_RUN_SMART_ID_SCAN_COMMAND: {
				if (parseResponse) {
					kickOffStatusCheck();
				} else {
					sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
					onStartScanProgress(false, "Communication Error!", true,
							-1);
				}
				break;
			}
			case McsCommands.SMART_ID_SAVE_TO_JOB: {
				processSaveToJobResponse(parseResponse, resultCode,
						parsedHashMap);
				break;
			}
			default: {
				JdsuLog.e(getClass().getSimpleName(), "Command: " + aCommandType);
			}
			}
		} catch (Exception ex) {
			JdsuLog.e("SmartID Model", "Response Exception!" + ex.getMessage()
					+ ex.getCause() + ex.getStackTrace());
			JdsuLog.dumpException(ex);
			OnResponseException(ex);
		}
	}

	private void OnResponseException(Exception aException) {

		// Marks the run as errored with SID_ERROR_EXCEPTION and broadcasts action -11 with message
		// code -1.
		sErrorString = "Exception Found!" + aException.getMessage();
		sPercent = PERCENT_DONE;
		sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
		sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
		sError = SmartIDTestError_e.SID_ERROR_EXCEPTION;
		String s = "Response Exception " + aException.getMessage()
				+ aException.getCause() + String.valueOf(aException.getClass());
		onSmartIdTestCommandResponseFailure(s);
	}

	/**
	 * Status number from the latest status reply; -1 after a start, a reset or a lock release.
	 */
	private int mProcessStatus = -1;

	private void onReleaseLockResponse(boolean aIsSuccess) {
		// Runs whatever the reply's result was: state returns to no results and all data is
		// dropped.
		JdsuLog.e("SmartID Model", "Release Lock Response Received");
		sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
		sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
		sError = SmartIDTestError_e.SID_ERROR_NOERROR;
		sPercent = 0;
		sErrorString = "";

		// The replies come on the communicator's thread, and the lists released here back the
		// SmartID screens' adapters, so they are cleared on the main thread.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				releaseObjects();
			}
		});
	}

	private void startSmartIDs() {
		// Reached only from a failed status reply with result 101.
		JdsuLog.e("SmartID Model",
		"Starting smart id, status check failed!");
		queueCommand(McsCommands.SMART_ID_START_SMART_ID_COMMAND, null);
	}

	private void processStatus(int aStatus, String aResponse)
	throws NumberFormatException, Exception {
		// Statuses 1 to 5 and 13 queue another status request and so keep polling, unless
		// validation stops statuses 3 to 5; any other status ends polling, and status 6 hands over
		// to the sweep queue instead.
		JdsuLog.i("SmartID Model", "processing status ...");
		mProcessStatus = aStatus;

		switch (aStatus) {
		case 0: { // ready
			sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sPercent = 0;
			sErrorString = "";

			JdsuLog.e("SmartID Model", "status ready");
			onStatusReadyResponse();
			break;
		}

		case 1: { // discovering
			JdsuLog.e("SmartID Model", "status discovering");
			sUpdateState = SmartIDTestState_e.SID_TEST_RUNNING;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_LOCATE;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			int per = SmartIdResponseParser.getProgressPercentage(aResponse);

			// Only this branch clamps a negative percentage, e.g. -1 becomes 0.
			sPercent = per < 0 ? 0 : per;
			onStatusDiscoveryResponse(sPercent);
			kickOffStatusCheck();
			break;
		}

		case 2: { // scanning
			JdsuLog.e("SmartID Model", "status scanning");
			// Each progress reply replaces both the full and the located probe lists; the
			// registered probes from the last start reply are passed to the parser.
			mProbesVectorAll = SmartIdResponseParser.parseProbes(aResponse,
					mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(mProbesVectorAll);

			sUpdateState = SmartIDTestState_e.SID_TEST_RUNNING;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_SCAN;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			sPercent = SmartIdResponseParser.getProgressPercentage(aResponse);
			onStatusScanningResponse(sPercent);
			kickOffStatusCheck();
			break;
		}

		case 3: { // scanning network
			JdsuLog.e("SmartID Model", "status scannetwork");
			sUpdateState = SmartIDTestState_e.SID_TEST_RUNNING;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_BUILDING_MAP;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			sPercent = SmartIdResponseParser.getProgressPercentage(aResponse);
			mProbesVectorAll = SmartIdResponseParser.parseProbes(aResponse,
					mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(mProbesVectorAll);

			boolean shouldBreak = validate(mLocatedSmartIdsVector);

			// validate returning false stops the run: the state becomes results-ready and no
			// further status request is queued, so polling ends.
			if (!shouldBreak) {
				JdsuLog.e("SmartID Model",
				"Stop Running operation, check your connection!");
				resetStatesToIdle();
			} else {
				onStatusScanNetworkResponse(sPercent);
				kickOffStatusCheck();
			}
			break;
		}

		case 4: { // measuring loss
			JdsuLog.e("SmartID Model", "status measureloss");
			sUpdateState = SmartIDTestState_e.SID_TEST_RUNNING;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_RUNNING_SWEEP;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			sPercent = SmartIdResponseParser.getProgressPercentage(aResponse);
			mProbesVectorAll = SmartIdResponseParser.parseProbes(aResponse,
					mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(mProbesVectorAll);

			boolean shouldBreak = validate(mLocatedSmartIdsVector);
			if (!shouldBreak) {
				JdsuLog.e("SmartID Model",
				"Stop Running operation, check your connection!");
				resetStatesToIdle();
			} else {
				onStatusMeasureLossResponse(sPercent);
				kickOffStatusCheck();
			}
			break;
		}
		case 5: { // constructing map
			JdsuLog.e("SmartID Model", "status construct map");
			sUpdateState = SmartIDTestState_e.SID_TEST_RUNNING;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_PROCESS_MAP;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			sPercent = SmartIdResponseParser.getProgressPercentage(aResponse);
			mProbesVectorAll = SmartIdResponseParser.parseProbes(aResponse,
					mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(mProbesVectorAll);

			boolean shouldBreak = validate(mLocatedSmartIdsVector);

			if (!shouldBreak) {
				JdsuLog.e("SmartID Model",
				"Stop Running operation, check your connection!");
				resetStatesToIdle();
			} else {
				onStatusConstructMapResponse(sPercent);
				kickOffStatusCheck();
			}
			break;
		}

		case 6: { // test complete
			JdsuLog.e("SmartID Model", "status test complete");
			mProbesVectorAll = SmartIdResponseParser.parseProbes(aResponse,
					mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(mProbesVectorAll);

			boolean shouldBreak = validate(mLocatedSmartIdsVector);
			if (!shouldBreak) {
				JdsuLog.e("SmartID Model",
				"Stop Running operation, check your connection!");
				resetStatesToIdle();
			} else {
				// Results are read only after validation passes: pyramid, status bundle and map,
				// then the sweep pairs. The state stays as earlier statuses left it until the
				// sweep queue empties.
				mPyramidMap = SmartIdResponseParser.parseLimitResults(aResponse);

				mDataMapSmartIDStatus = new DataMapSmartIDStatus();
				mDataMapSmartIDStatus.smartIDs = mProbesVectorAll;
				mDataMapSmartIDStatus.pyramid = mPyramidMap;
				mMap = SmartIdResponseParser.parseMapResults(aResponse);

				processSweep();
			}
			break;
		}

		case 7: { // no probe
			JdsuLog.e("SmartID Model",
			"status no probe, force send status again, investigate further");

			// No follow-up status request is queued, so polling stops here.
			sUpdateState = SmartIDTestState_e.SID_TEST_ERRORED;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			sPercent = 0;
			onNoProbesAttached();
			break;
		}
		case 8: { // probes not registered
			sUpdateState = SmartIDTestState_e.SID_TEST_ERRORED;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_UNCONFIG;
			sErrorString = "";
			sPercent = 0;
			// The reported probes are parsed only to refresh the list getLocatedSmartIds returns.
			Vector<DataMapSmartIDStatusSID> badprobes = SmartIdResponseParser
			.parseProbes(aResponse, mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(badprobes);
			onProbesNotRegistered(sError);
			break;
		}

		case 9: { // too much noise
			sUpdateState = SmartIDTestState_e.SID_TEST_ERRORED;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_LOTSONOISE;
			sErrorString = "";
			sPercent = 0;
			onLotsOfNoise(sError);
			break;

		}

		case 10:
		case 11: { // failure
			sUpdateState = SmartIDTestState_e.SID_TEST_ERRORED;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_FAILURE;
			sErrorString = "";
			sPercent = 0;
			onErrorFailure(sError);
			break;

		}

		case 12: { // not a home run
			sUpdateState = SmartIDTestState_e.SID_TEST_ERRORED;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_NOTAHOMER;
			sErrorString = "";
			sPercent = 0;
			Vector<DataMapSmartIDStatusSID> notdiplexers = SmartIdResponseParser
			.parseProbes(aResponse, mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(notdiplexers);
			onErrorHomeRun(sError);
			break;
		}
		case 13: { // cancelling
			// sProgress is left as it was, and a status request is queued so polling continues
			// until the cancel settles.
			sUpdateState = SmartIDTestState_e.SID_TEST_ERRORED;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			sPercent = 0;
			onCancelling();
			kickOffStatusCheck();
			break;
		}

		case 14: { // incompatible firmware
			sUpdateState = SmartIDTestState_e.SID_TEST_ERRORED;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_INCOMPAT;
			sErrorString = "";
			sPercent = 0;
			Vector<DataMapSmartIDStatusSID> notdiplexers = SmartIdResponseParser
			.parseProbes(aResponse, mRegisteredProbes);
			mLocatedSmartIdsVector = getLocatedOnly(notdiplexers);
			onIncompatibleFirmware();
			break;
		}

		default: {

			// Unknown statuses fall back to no results; the only broadcast is the state broadcast
			// after the switch.
			JdsuLog.e(getClass().getSimpleName(), "Status: " + aStatus);

			sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sPercent = 0;
			sErrorString = "";
			break;
		}
		}// switch

		// Every processed status, unknown ones included, ends with an action 9 broadcast of the
		// state ordinal.
		informModelState(sUpdateState);

		sPreviousStatus = aStatus; // remember the last processed status
	}

	private void informModelState(SmartIDTestState_e aUpdateState) {

		// The ordinal is the declaration index, e.g. SID_TEST_RUNNING is 3 and SID_TEST_COMPLETE
		// is 7, so reordering SmartIDTestState_e changes what receivers get.
		int state = aUpdateState.ordinal();
		JdsuLog.e("SmartID Model", "model state : " + state);
		sendBroadCast(9, state, "");
	}

	/**
	 * Checks the located smart ids against the current test plan.
	 *
	 * @return false when the test should not continue
	 */
	private boolean validate(Vector<DataMapSmartIDStatusSID> aLocatedSmartId) {

		// With no plan name, or with Sample Maps, every list passes; otherwise a null list or
		// fewer than two located probes fails, as do three or more for VDSL Home Run Check. Each
		// failure broadcasts action -13 with the list size (-1 for null) and, for VDSL only, a
		// message.
		boolean shouldBreak = true;
		JdsuLog.e("SmartID Model", "Validating..... Test Name : " + mTestName);
		if (mTestName != null && mTestName.length() > 0) {
			if (mTestName.equalsIgnoreCase(SAMPLE_MAPS_TEST_TYPE) == false) {

				int size = -1;
				String errorString = null;
				if (aLocatedSmartId == null) {
					JdsuLog.i("SmartID Model", "Invalidated, Locatedsmartid -> Null");
					onValidationFailed(size, errorString);
					return !shouldBreak;
				} else {
					size = aLocatedSmartId.size();

					if (size <= 0 || size == 1) {
						onValidationFailed(size, errorString);
						return !shouldBreak;
					}
					if (mTestName.equals(RG_NO_DIPLEXER_TEST_TYPE)
							|| mTestName.equals(RG_THROUGH_DIPLEXER_TEST_TYPE)) {

					} else if (mTestName.equals(VDSL_HOME_RUN_CHECK_TEST_TYPE)) {
						if (size >= 3) {
							errorString = "More than 2 SmartIDs detected.  VDSL Home Run Check requires only 2.\n\nVerify that only 2 SmartIDs are connected to network before restarting test.";
							onValidationFailed(size, errorString);
							return !shouldBreak;
						}
					}
				}
			} else {
				JdsuLog.i("SmartID Model", "Test Valid, continue...");
			}
		}
		return shouldBreak;
	}

	private Vector<DataMapSmartIDStatusSID> getLocatedOnly(
			Vector<DataMapSmartIDStatusSID> aRegisteredSmartIds) {

		// Keeps probes whose found value is 1 or 2, e.g. [2, 0, 1] keeps the first and last;
		// returns null instead of an empty list when none qualify, which validate treats as a
		// failure.
		JdsuLog.i("SmartID Model", "Getting located probes......");
		if (aRegisteredSmartIds == null || aRegisteredSmartIds.size() <= 0) {
			return null;
		}

		// Get All Smart IDs
		int total = aRegisteredSmartIds.size();
		JdsuLog.i("UILayer", "Smart Id, Total registered smart ids : " + total);

		// Get All Located ones
		Vector<DataMapSmartIDStatusSID> foundOnly = new Vector<DataMapSmartIDStatusSID>();

		// the number of probes found
		int foundOnlyCount = 0;
		for (int n = 0; n < total; n++) {
			DataMapSmartIDStatusSID smarId = aRegisteredSmartIds.get(n);
			JdsuLog.e("UILayer", "Master : " + smarId.master);
			if (smarId.found == 2 || smarId.found == 1) {
				foundOnly.add(smarId);
				foundOnlyCount++;
			}
		}

		JdsuLog.i("UILayer", "Smart Id, Connected smart id count : "
				+ foundOnlyCount);
		if (foundOnlyCount <= 0) {
			JdsuLog.w("UILayer", "Smart Id, No smart ids attached");
			return null;
		}
		JdsuLog.i("SmartID Model", "Getting located probes, done");
		return foundOnly;
	}

	/**
	 * Process sweep from located smart id list.
	 */
	private void processSweep() {
		// With no mapped probes, kickSweepQueue finds the queue empty or null and completes the
		// test at once.
		if (mappedSmartIDsRootFirst() == null
				|| mappedSmartIDsRootFirst().size() <= 0) {
			kickSweepQueue();
			return;
		}

		int count = mappedSmartIDsRootFirst().size();
		sweepQueue = new ConcurrentLinkedQueue<Hashtable<String, String>>();

		// Queues every ordered pair of distinct labels with both loops walking from the end: for
		// mapped [R, A, B] the order is B to A, B to R, A to B, A to R, R to B, R to A, that is
		// n(n-1) = 6 requests.
		for (int c = count - 1; c >= 0; c--) {
			DataMapSmartIDStatusSID src = mappedSmartIDsRootFirst().get(c);
			for (int cc = count - 1; cc >= 0; cc--) {
				DataMapSmartIDStatusSID dest = mappedSmartIDsRootFirst()
				.get(cc);
				// Labels are compared numerically, so two entries with the same label never form a
				// pair.
				if (src.label != dest.label) {
					Hashtable<String, String> param = new Hashtable<String, String>();
					param.put("dst",
							new StringBuilder(String.valueOf((char) dest.label))
							.toString());
					param.put("src",
							new StringBuilder(String.valueOf((char) src.label))
							.toString());

					JdsuLog.i("SmartID Model",
							"Adding to sweep queue, Src : " + ((char) src.label)
							+ " to : dest " + ((char) dest.label));
					sweepQueue.add(param);
					JdsuLog.i("SmartID Model",
							"sweep queue size : " + sweepQueue.size());
				}
			}
		}
		kickSweepQueue();
	}

	public void kickSweepQueue() {
		JdsuLog.i("SmartID Model", "kicking sweep queue..");
		// Sends at most one sweep at a time: a non-empty outstandingSweep means a reply is
		// pending, so the call returns. An empty or null queue completes the test with action 5
		// and then an action 9 state broadcast.
		if (outstandingSweep != null && outstandingSweep.size() > 0) {
			JdsuLog.w("SmartID Model", "sweep already in progress");
			return;
		}

		if (sweepQueue == null || sweepQueue.size() <= 0) {
			JdsuLog.e("SmartID Model",
			"the sweep queue has completed, starting activity..");

			sUpdateState = SmartIDTestState_e.SID_TEST_COMPLETE;
			sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
			sError = SmartIDTestError_e.SID_ERROR_NOERROR;
			sErrorString = "";
			sPercent = 0;

			onStatusTestComplete();
			informModelState(sUpdateState);
			return;
		}

		if (outstandingSweep == null) {
			outstandingSweep = new Hashtable<String, String>();
		}

		JdsuLog.e("SmartID Model", "SweepQueue Size : " + sweepQueue.size());
		// poll replaces the map created above; the queue was just found non-empty, so this yields
		// a request.
		outstandingSweep = sweepQueue.poll();

		JdsuLog.e("SmartID Model",
				"outstanding sweep Size : " + outstandingSweep.size());
		JdsuLog.e("SmartID Model", "SweepQueue Size : " + sweepQueue.size());

		JdsuLog.e("SmartID Model", "kicking off sweep request for src : "
				+ outstandingSweep.get("src") + " to dest : "
				+ outstandingSweep.get("dst"));
		queueCommand(McsCommands.SMART_ID_SMART_ID_SWEEP_COMMAND, outstandingSweep);
	}

	private void processSweepResponse(boolean aIsSuccess, int aResultCode,
			String aResponse) {

		JdsuLog.e("SmartID Model", "Processing sweep Response : " + aIsSuccess);
		if (aIsSuccess) {
			DataMapSmartIDPathData sweepDat = SmartIdResponseParser
			.parseResponseSmartIDSweep(aResponse);
			// outstandingSweep still holds the pair this reply belongs to, since only one sweep is
			// sent at a time; the labels come from it rather than from the reply.
			String sourceKey = outstandingSweep.get("src");
			String destKey = outstandingSweep.get("dst");

			Pair<String, DataMapSmartIDPathData> entryMap = new Pair<String, DataMapSmartIDPathData>(
					destKey, sweepDat);

			addToSweepCache(sourceKey, entryMap);

			JdsuLog.e("SmartID Model",
					"Got sweep reply for src : " + outstandingSweep.get("src")
					+ " to dest : " + outstandingSweep.get("dst")
					+ " Sweep cache size  : " + sweepCache.size());

			if (outstandingSweep != null) {
				// Clearing rather than nulling empties the map, which lets kickSweepQueue send the
				// next request.
				outstandingSweep.clear();
			}

			kickSweepQueue();

		} else {

			JdsuLog.e(
					"SmartID Model",
					"Sweep queue command execution failed for src : "
					+ outstandingSweep.get("src") + " to dest : "
					+ outstandingSweep.get("dst"));
			// A failed sweep skips this pair and carries on with the queue, so the cache may lack
			// some pairs.
			if (aResultCode == 101) {
				JdsuLog.e("SmartID Model", "Force kicking sweep queue");
			} else {
				JdsuLog.e("SmartID Model",
						"Skipping sweep, response error, Result code : "
						+ aResultCode);
			}
			if (outstandingSweep != null) {
				outstandingSweep.clear();
			}

			kickSweepQueue();
		}
	}

	private void addToSweepCache(String sourceKey,
			Pair<String, DataMapSmartIDPathData> entryMap) {

		// Created on first use; clearTempObjects drops it at each new start.
		if (sweepCache == null) {
			sweepCache = new ArrayList<Pair<String, Pair<String, DataMapSmartIDPathData>>>();
		}

		sweepCache
		.add(new Pair<String, Pair<String, DataMapSmartIDPathData>>(sourceKey,
						entryMap));
		JdsuLog.e("SmartID Model", "Adding to sweep cache : " + sweepCache.size());
	}

	public DataMapSmartIDPathData sweepDataForLabelString(String src1,
			String dst1, int flags) {

		// Linear search for the first cached entry whose source and destination strings match,
		// e.g. ("A","B"); null if the cache is empty or that pair's sweep failed or was not run.
		List<Pair<String, Pair<String, DataMapSmartIDPathData>>> sweepCacheMap = getSweepCache();
		if (sweepCacheMap == null || sweepCacheMap.size() <= 0) {
			return null;
		}

		for (Pair<String, Pair<String, DataMapSmartIDPathData>> sweepMap : sweepCacheMap) {
			if (sweepMap.first.equals(src1)
					&& sweepMap.second.first.equals(dst1)) {
				return sweepMap.second.second;
			}
		}
		return null;
	}

	public List<Pair<String, Pair<String, DataMapSmartIDPathData>>> getSweepCache() {
		return sweepCache;
	}

	/**
	 * Timeouts are ignored, so a timeout changes no state, poll or sweep here.
	 */
	@Override
	public void onResponseTimeout(int aCommandType, String aResponse,
			Object aCalleeCookie) {
	}

	@Override
	public void onResponseReceived(int aCommandType, String aResponse,
			Object aCalleeCookie) {

		// The cookie is ignored; the reply goes through the two-argument handler.
		onResponseReceived(aCommandType, aResponse);
	}

	@Override
	public void onResponseTimeout(int aCommandType, String aResponse) {
	}

	public void runTest(String aTestName) {
		// Only a non-empty name switches the mode to run-test; the empty name from runScan keeps
		// the scan mode, and startTestName does the busy check.
		if (aTestName != null && aTestName.length() > 0) {
			sCurrentMode = RUN_TEST_CURRENT_MODE;
		}
		mTestName = aTestName;
		JdsuLog.i("SmartID Model", "running test " + aTestName);
		startTestName(aTestName);
	}

	public void runScan(boolean aIsContinuousMode) {
		JdsuLog.i("SmartID Model", "Starting Scan.....ContinuosMode : "
				+ aIsContinuousMode);
		mTestName = null;
		sIsContinuousMode = aIsContinuousMode;

		// The busy check comes before the mode change, so a refused scan leaves sCurrentMode
		// alone. A one-shot scan runs as a test with an empty plan name, which skips validation; a
		// continuous scan sends the scan command, whose success reply starts polling.
		if (sUpdateState == SmartIDTestState_e.SID_TEST_INITIALIZING
				|| sUpdateState == SmartIDTestState_e.SID_TEST_STARTING_TEST
				|| sUpdateState == SmartIDTestState_e.SID_TEST_RUNNING) {
			JdsuLog.i("SmartID Model",
					"Starting scan, failed. State => " + sUpdateState);
			onStartScanProgress(false, "Already in progress", true, -1);
			return;
		}

		sCurrentMode = START_SCAN_CURRENT_MODE;
		if (!aIsContinuousMode) {
			runTest("");
		} else {
			resetDataForStart();
			queueCommand(McsCommands.SMART_ID_RUN_SMART_ID_SCAN_COMMAND, null);
		}
	}

	public boolean cancelTest() {
		JdsuLog.i("SmartID Model", "Cancelling Test.....");
		// Allowed only while running or errored; otherwise returns false with nothing sent. The
		// cancel command is followed by a status check, so the cancelling status keeps polling.
		if (sUpdateState != SmartIDTestState_e.SID_TEST_RUNNING
				&& sUpdateState != SmartIDTestState_e.SID_TEST_ERRORED) {
			JdsuLog.i("SmartID Model",
					"Cancelling Test failed. State => " + sUpdateState);
			return false;
		}

		sUpdateState = SmartIDTestState_e.SID_TEST_CANCELLING;
		sError = SmartIDTestError_e.SID_ERROR_NOERROR;
		sErrorString = "";
		sPercent = PERCENT_DONE;
		queueCommand(McsCommands.SMART_ID_CANCEL_COMMAND, null);
		kickOffStatusCheck();
		return true;
	}

	public void restartTest(boolean aIgnoreIngress) {
		int ingress = 0;
		JdsuLog.i("SmartID Model", "Restarting Test.....ignoreIngress : "
				+ aIgnoreIngress);
		// Proceeds when the state is errored or the error is too much noise; any other case is
		// refused with only a log. aIgnoreIngress becomes 1 or 0, and the restart reply resumes
		// status polling.
		if (sUpdateState != SmartIDTestState_e.SID_TEST_ERRORED
				&& sError != SmartIDTestError_e.SID_ERROR_LOTSONOISE) {
			JdsuLog.i("SmartID Model", "Restarting Test failed. State => "
					+ sUpdateState + " Error => " + sError);
			return;
		}

		sUpdateState = SmartIDTestState_e.SID_TEST_STARTING_TEST;
		sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
		sError = SmartIDTestError_e.SID_ERROR_NOERROR;
		sErrorString = "";
		sPercent = 0;
		if (aIgnoreIngress) {
			ingress = 1;
		}
		queueCommand(McsCommands.SMART_ID_RESTART_SMART_ID_COMMAND, ingress);
	}

	public Vector<DataMapStartSmartIDProbe> getRegisteredSmartIds() {
		return mRegisteredProbes;
	}

	public Vector<DataMapSmartIDStatusSID> getLocatedSmartIds() {
		return mLocatedSmartIdsVector;
	}

	public HashMap<String, HashMap<String, DataMapPyramidNode>> getPyramid() {
		return mPyramidMap;
	}

	public DataMapSmartIDStatusMap getDataMap() {
		return mMap;
	}

	public SmartIDTestState_e getCurrentState() {
		return sUpdateState;
	}

	public String getCurrentTest() {
		return mTestName;
	}

	/**
	 * @return the test plans received when SmartID was started, or null
	 */
	public String[] getPlans() {
		// Copies plans from the last start reply in order; null without a start reply, after
		// releaseObjects nulls the plans, or when the list is empty.
		String[] testPlanS = null;
		JdsuLog.i("SmartID Model", "Getting plans.....");
		if (mDataMapStartSmartID == null) {
			return testPlanS;
		}
		Vector<String> test = mDataMapStartSmartID.plans;
		if (test == null || test.size() <= 0) {
			JdsuLog.w("SmartID Model", "No Plans Found");
			return testPlanS;
		}

		int total = test.size();
		JdsuLog.i("SmartID Model", "Total Test Plans : " + total);

		testPlanS = new String[total];
		for (int i = 0; i < total; i++) {
			String plan = test.get(i);
			testPlanS[i] = plan;
		}

		return testPlanS;
	}

	private void onStartSmartIdResponse(String aResponse,
			boolean aIsSuccess, String aErrorMessage) {

		// Keeps the whole start reply for getPlans and its probe list as mRegisteredProbes, which
		// later status parses receive; failure broadcasts action -1 with null text.
		if (!aIsSuccess) {
			sendBroadCast(-1, -1, aErrorMessage);
			return;
		}

		DataMapStartSmartID startSmartParse = SmartIdResponseParser
		.parseResponseStartSmartID(aResponse);
		mDataMapStartSmartID = startSmartParse;
		mRegisteredProbes = new Vector<DataMapStartSmartIDProbe>();
		mRegisteredProbes = startSmartParse.probes;
		sendBroadCast(1, -1, aErrorMessage);
	}

	private void onStartScanProgress(boolean aIsInitializeSuccess,
			String aInitializeErrorMessage, boolean aIsStatusSuccess,
			int aMessage) {
		// Broadcasts action -3 only when aIsInitializeSuccess is false, with aMessage as the code
		// and the error text.
		if (!aIsInitializeSuccess) {
			sendBroadCast(-3, aMessage, aInitializeErrorMessage);
		}
	}

	private void onStatusCommandFailure(String aMessage, int aResultCode) {

		sendBroadCast(-2, aResultCode, aMessage);
	}

	private void onStatusReadyResponse() {
		sendBroadCast(2, -1, "");
	}

	private void onStatusDiscoveryResponse(int aPercent) {

		sendBroadCast(3, aPercent, "");

	}

	private void onStatusScanningResponse(int aPercent) {
		sendBroadCast(4, aPercent, "");
	}

	private void onStatusTestComplete() {
		sendBroadCast(5, 100, "");
	}

	private void onSmartIdTestCommandResponseFailure(String aMessage) {
		sendBroadCast(-11, -1, "");

	}

	private void onIncompatibleFirmware() {
		sendBroadCast(-4, 100, "");

	}

	private void onCancelling() {
		JdsuLog.e("SmartID Model", "Cancelling....");
		sendBroadCast(-6, 100, "");
	}

	private void onErrorHomeRun(SmartIDTestError_e aError) {

		sendBroadCast(-7, 100, "");
	}

	private void onErrorFailure(SmartIDTestError_e aError) {

		sendBroadCast(-8, 100, "");
	}

	private void onLotsOfNoise(SmartIDTestError_e aError) {

		sendBroadCast(-9, 100, "");
	}

	private void onProbesNotRegistered(SmartIDTestError_e aError) {

		sendBroadCast(-5, 100, "");
	}

	private void onNoProbesAttached() {
		sendBroadCast(-10, 100, "");
	}

	private void onStatusConstructMapResponse(int aPercent) {
		sendBroadCast(6, aPercent, "");
	}

	private void onStatusMeasureLossResponse(int aPercent) {
		sendBroadCast(7, aPercent, "");
	}

	private void onStatusScanNetworkResponse(int aPercent) {
		sendBroadCast(8, aPercent, "");
	}

	private void onValidationFailed(int aSize, String aMessage) {
		sendBroadCast(-13, aSize, aMessage);
	}

	private void onSaveToJobResponse(boolean aIsSuccess,
			SmartIDSaveCompletion_e aSaveCompletion) {

		// The code sent is the completion ordinal, e.g. SID_SAVE_OK is 0 and SID_SAVE_NOCONN is 3.
		sendBroadCast(10, aSaveCompletion.ordinal(), "");
	}

	/**
	 * Broadcasts a SmartID update to local listeners.
	 */
	private void sendBroadCast(int aActionCode, int aMessageCode,
			String aMessageText) {

		// Action codes: positive values report progress (2 ready, 3 discovering, 4 scanning, 5
		// complete, 6 map construction, 7 loss measurement, 8 network scan, 9 state, 10 save) and
		// negative values report errors, with receivers of "smartidupdate" depending on these
		// numbers.
		LocalBroadcast.broadcastMessage(aActionCode, mContext, aMessageCode,
				aMessageText, "smartidupdate");

	}

	private void resetDataForStart() {
		// Clears every derived result before a new run and sets STARTING_TEST, so startTestName
		// and runScan refuse another start until a status reply moves the state on. resetProbes
		// empties the list smartIDs() cached, which may be the current mProbesVectorAll.
		resetProbes();
		resetLimitChecks();
		resetMap();
		clearTempObjects();

		sUpdateState = SmartIDTestState_e.SID_TEST_STARTING_TEST;
		sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
		sError = SmartIDTestError_e.SID_ERROR_NOERROR;
		sPercent = 0;
		sErrorString = "";
		mProcessStatus = -1;

	}

	public void releaseLock() {

		// State is reset before the command is queued; the data is dropped when the reply arrives,
		// through onReleaseLockResponse.
		sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
		sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
		sError = SmartIDTestError_e.SID_ERROR_NOERROR;
		sPercent = 0;
		sErrorString = "";
		mProcessStatus = -1;

		queueCommand(McsCommands.SMART_ID_RELEASE_LOCK_COMMAND, null);

	}

	private void clearTempObjects() {

		// Each cached list is cleared before being nulled, so a list a caller still holds from an
		// earlier getter, such as getSweepCache, becomes empty too.
		mProcessStatus = -1;

		if (lazyProbesArray != null) {
			lazyProbesArray.clear();
			lazyProbesArray = null;
		}

		if (lazyMappedSmartIDsRootFirst != null) {
			lazyMappedSmartIDsRootFirst.clear();
			lazyMappedSmartIDsRootFirst = null;
		}

		if (lazyFoundSmartIDsRootFirst != null) {
			lazyFoundSmartIDsRootFirst.clear();
			lazyFoundSmartIDsRootFirst = null;
		}

		if (outstandingSweep != null) {
			outstandingSweep.clear();
			outstandingSweep = null;
		}

		if (sweepQueue != null) {
			sweepQueue.clear();
			sweepQueue = null;
		}

		if (lazyProbesArraySorted != null) {
			lazyProbesArraySorted.clear();
			lazyProbesArraySorted = null;
		}

		if (lazyProbesArraySortedRegisteredOnly != null) {
			lazyProbesArraySortedRegisteredOnly.clear();
			lazyProbesArraySortedRegisteredOnly = null;
		}

		if (sweepCache != null) {
			sweepCache.clear();
			sweepCache = null;
		}
	}

	private void resetProbes() {
		if (lazyProbesArray != null) {
			lazyProbesArray.clear();
			lazyProbesArray = null;
		}
	}

	private void resetLimitChecks() {

		if (mPyramidMap != null) {

			mPyramidMap.clear();
			mPyramidMap = null;
		}

		// mDataMapSmartIDStatus.pyramid is the same map as mPyramidMap once a test completes, so
		// it is already empty when cleared again here.
		if (mDataMapSmartIDStatus != null) {

			if (mDataMapSmartIDStatus.pyramid != null) {
				mDataMapSmartIDStatus.pyramid.clear();
				mDataMapSmartIDStatus.pyramid = null;
			}
			mDataMapSmartIDStatus = null;
		}
	}

	private void resetMap() {
		if (mMap != null) {
			mMap.reset();
			mMap = null;
		}
	}

	private void resetStatesToIdle() {

		// Used when validation stops a run: results-ready with no error, while the probe lists
		// already parsed stay in place.
		sUpdateState = SmartIDTestState_e.SID_TEST_RESULTSREADY;
		sProgress = SmartIDTestProgress_e.SID_PROGRESS_STOPPED;
		sError = SmartIDTestError_e.SID_ERROR_NOERROR;
		sErrorString = "";
		sPercent = 0;
	}

	public void releaseObjects() {

		// Drops the start data, pyramid, status bundle, map and probe lists after
		// resetDataForStart, clearing each collection so holders of earlier references see it
		// empty; mDataMapStartSmartID itself is kept with its lists nulled.
		JdsuLog.i("SmartID Model", "Releasing model objects......");

		// resetDataForStart sets STARTING_TEST; a released model has no test in progress.
		resetDataForStart();
		sUpdateState = SmartIDTestState_e.SID_TEST_NORESULTS;
		mTestName = null;

		if (mRegisteredProbes != null) {
			mRegisteredProbes.clear();
			mRegisteredProbes = null;
		}

		if (mDataMapStartSmartID != null) {

			if (mDataMapStartSmartID.cables != null) {
				mDataMapStartSmartID.cables.clear();
				mDataMapStartSmartID.cables = null;
			}

			if (mDataMapStartSmartID.plans != null) {
				mDataMapStartSmartID.plans.clear();
				mDataMapStartSmartID.plans = null;
			}

			if (mDataMapStartSmartID.probes != null) {
				mDataMapStartSmartID.probes.clear();
				mDataMapStartSmartID.probes = null;
			}
		}

		if (mPyramidMap != null) {
			mPyramidMap.clear();
			mPyramidMap = null;
		}

		if (mDataMapSmartIDStatus != null) {
			if (mDataMapSmartIDStatus.pyramid != null) {
				mDataMapSmartIDStatus.pyramid.clear();
				mDataMapSmartIDStatus.pyramid = null;
			}

			if (mDataMapSmartIDStatus.smartIDs != null) {
				mDataMapSmartIDStatus.smartIDs.clear();
				mDataMapSmartIDStatus.smartIDs = null;
			}

			if (mDataMapSmartIDStatus.map != null) {
				mDataMapSmartIDStatus.map.reset();
				mDataMapSmartIDStatus.map = null;
			}
		}

		if (mMap != null) {
			mMap.reset();
			mMap = null;
		}

		if (mLocatedSmartIdsVector != null) {
			mLocatedSmartIdsVector.clear();
			mLocatedSmartIdsVector = null;
		}

		if (mProbesVectorAll != null) {
			mProbesVectorAll.clear();
			mProbesVectorAll = null;
		}
	}

	public void resetAllToDefault() {

	}

	/**
	 * Declaration order is part of the broadcast: informModelState sends the ordinal, from
	 * INITIALIZING as 0 up to COMPLETE as 7.
	 */
	public static enum SmartIDTestState_e {
		SID_TEST_INITIALIZING, SID_TEST_NORESULTS, SID_TEST_STARTING_TEST, SID_TEST_RUNNING, SID_TEST_RESULTSREADY, SID_TEST_ERRORED, SID_TEST_CANCELLING, SID_TEST_COMPLETE;
	}

	public static enum SmartIDTestProgress_e {
		SID_PROGRESS_STOPPED, SID_PROGRESS_LOCATE, SID_PROGRESS_SCAN, SID_PROGRESS_BUILDING_MAP, SID_PROGRESS_RUNNING_SWEEP, SID_PROGRESS_PROCESS_MAP;
	}

	public static enum SmartIDTestError_e {
		SID_ERROR_NOERROR, SID_ERROR_NOPROBE, SID_ERROR_UNCONFIG, SID_ERROR_LOTSONOISE, SID_ERROR_FAILURE, SID_ERROR_NOTAHOMER, SID_ERROR_INCOMPAT, SID_ERROR_EXCEPTION;
	}

	/**
	 * onSaveToJobResponse sends the ordinal, from SID_SAVE_OK as 0 to SID_SAVE_FAILED as 4.
	 */
	public static enum SmartIDSaveCompletion_e {
		SID_SAVE_OK, SID_SAVE_FILEEXISITS, SID_SAVE_NORESULTS, SID_SAVE_NOCONN, SID_SAVE_FAILED;
	}

	public void processSaveToJobResponse(boolean aParseResponse,
			int aResultCode, Map<String, NSObject> aLoginHashMap) {
		// Result 103 reports SID_SAVE_NOCONN, any other failure SID_SAVE_FAILED and a parsed reply
		// SID_SAVE_OK, each sent as action 10.
		JdsuLog.i("SmartID Model", "Processing Save to Job response...");

		if (!aParseResponse) {
			JdsuLog.e("SmartID Model", "Save to Job response parsing failed!");
			if (aResultCode == 103) {
				onSaveToJobResponse(false, SmartIDSaveCompletion_e.SID_SAVE_NOCONN);
			}

			else {
				onSaveToJobResponse(false, SmartIDSaveCompletion_e.SID_SAVE_FAILED);
			}
			return;
		}

		onSaveToJobResponse(false, SmartIDSaveCompletion_e.SID_SAVE_OK);
	}

	public void saveBinaryFile(String aFileName, boolean aOverwrite) {

		if (sUpdateState == SmartIDTestState_e.SID_TEST_RESULTSREADY) {
			SmartIDTestState_e state = SmartIDTestState_e.SID_TEST_COMPLETE;
		}
		// Sends the save-binary command in any state with overwrite as "TRUE" or "FALSE", and its
		// reply is ignored; Hashtable needs a non-null aFileName.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("fileName", aFileName);
		params.put("overwrite", aOverwrite ? "TRUE" : "FALSE");
		queueCommand(McsCommands.SMART_ID_SAVE_BINARY_FILE, params);
	}

	public void saveToActiveJobWithSweepSrc(String aSweepSrcString,
			String aSweepDstString, boolean aLocatedSmartIds,
			boolean aDiscoveredSmartIds, String aPassFailThresholds,
			String aEquipmentLocation) {

		// Only a completed test, set when the sweep queue empties, is saved; otherwise the call
		// only logs. Flags go as lowercase "true" or "false", and Hashtable needs non-null
		// aPassFailThresholds and aEquipmentLocation.
		if (sUpdateState != SmartIDTestState_e.SID_TEST_COMPLETE) {
			JdsuLog.w("SmartID Model",
					"state not ready, current state : " + sUpdateState);
		} else {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("locateOnly", aLocatedSmartIds ? "true" : "false");
			params.put("saveDiscoveredProbes",
					aDiscoveredSmartIds ? "true" : "false");
			params.put("passFail", aPassFailThresholds);
			params.put("location", aEquipmentLocation);

			// The sweep pair and saveSweepData "1" are added only when both labels are non-empty.
			if (aSweepDstString != null && aSweepDstString.length() > 0
					&& aSweepSrcString != null && aSweepSrcString.length() > 0) {

				params.put("src", aSweepSrcString);
				params.put("dst", aSweepDstString);
				params.put("saveSweepData", "1");

			}
			queueCommand(McsCommands.SMART_ID_SAVE_TO_JOB, params);

		}
	}

}
