/*
 * Turns SmartID response strings into data-map objects. Each public parse method hands the string
 * to SchResponseParser.getHashMap, reads the NSDictionary stored under "reply" (and, for the start
 * response, the top-level "command" and "result"), and copies typed values into DataMap objects.
 * The methods are static and share no state. parseProbes takes a registered probe list of the
 * element type that parseResponseStartSmartID builds from its "probes" array. parseMapResults
 * fills the root node and hands its children to a recursive method that walks the tree depth
 * first, and failures inside getHashMap are logged and give null, or -1 for the percentage,
 * instead of throwing.
 */
package com.daldevex.sctps.smartidutils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartid.datamap.DataMapNodeInfo;
import com.daldevex.sctps.smartid.datamap.DataMapNodeInfoPathElements;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNodeLimitChecks;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDPathData;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusMap;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartID;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartIDCableInfo;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartIDProbe;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapProbeNode;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapSplitterNode;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapUnattachedNode;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static members, and every parse call starts from the raw response string, so there is
 * nothing to initialise or reset between calls.
 */
public class SmartIdResponseParser {
	/**
	 * Dictionary keys read from the parsed response; every method looks under "reply" first and
	 * then, where needed, under one of the other keys.
	 */
	private static final String REPLY_RESPONSE_KEY				= "reply";
	private static final String PERCENT_RESPONSE_KEY			= "percent";
	private static final String PYRAMID_RESPONSE_KEY			= "pyramid";
	private static final String SMART_IDS_RESPONSE_KEY			= "smartIDs";

	/**
	 * Per-probe states written to DataMapSmartIDStatusSID.found by parseProbes: NOTFOUND for
	 * registered probes absent from the response, FOUNDFAST for an entry without a version name,
	 * and FOUND for an entry whose verName is non-empty.
	 */
	public final static byte SCH_SMARTID_NOTFOUND               = 0;
	public final static byte SCH_SMARTID_FOUNDFAST              = 1;
	public final static byte SCH_SMARTID_FOUND                  = 2;

	public static final int SCH_SMARTID_MAP_COAXPATHELEMENT		= 0;
	public static final int SCH_SMARTID_MAP_IMPAIRMENTPATHELEMENT = 1;
	public static final int SCH_SMARTID_MAP_FILTERPATHELEMENT	= 2;
	public static final int SCH_SMARTID_MAP_AMPPATHELEMENT		= 3;
	public static final int SCH_SMARTID_MAP_UNKNOWNPATHELEMENT	= 4;


	/**
	 * Returns one status entry per registered probe, in registration order, with entries from the
	 * response's "smartIDs" array replacing the matching registered ones by label. Returns null
	 * when the response or the registered list is null or empty, when parsing throws, or when
	 * "reply" or "smartIDs" is missing or empty, so callers must handle null rather than expect an
	 * all-NOTFOUND list.
	 */
	public static Vector<DataMapSmartIDStatusSID> parseProbes(String aResponse, Vector<DataMapStartSmartIDProbe> registeredSmartIdProbes) {
		JdsuLog.i("SmartID Model", "Parsing Probes....");
		Vector<DataMapSmartIDStatusSID> smartIdsVector = null;
		int registeredSmartIdCount = 0;

		if(aResponse != null && aResponse.length() > 0 && registeredSmartIdProbes != null && registeredSmartIdProbes.size() > 0) {
			registeredSmartIdCount = registeredSmartIdProbes.size();

			Map<String, NSObject> parsedHashMap = null;
			try {
				// getHashMap may throw; both catch branches log and return the still-null vector,
				// and only the log message differs.
				Map<String,NSObject> hashMap = SchResponseParser.getHashMap(aResponse);
				if(hashMap != null && hashMap.size() > 0) {
					parsedHashMap = hashMap;
				} else {
					parsedHashMap = null;
				}
			} catch (StringIndexOutOfBoundsException e) {
				JdsuLog.e("Sch Response Parser", "Parsing failed, StringIndexOutOfBoundsException");
				JdsuLog.dumpException(e);
				return smartIdsVector;
			} catch (Exception e) {
				JdsuLog.e("Sch Response Parser", "parsing exception!");
				JdsuLog.dumpException(e);
				return smartIdsVector;
			}
			NSDictionary reply;
			NSArray attachedSmartIdsArray;
			int attachedSmartIdCount = 0, newLabel = 0, ingress = 0;
			if(parsedHashMap != null && parsedHashMap.size() > 0) {
				reply = (NSDictionary) parsedHashMap.get(REPLY_RESPONSE_KEY);
				if(reply != null && reply.size() > 0) {
					attachedSmartIdsArray = (NSArray) reply.get(SMART_IDS_RESPONSE_KEY);
					if(attachedSmartIdsArray != null && attachedSmartIdsArray.count() > 0) {
						// Capacity is the registered count because the result never grows past it:
						// response entries only replace existing slots.
						smartIdsVector = new Vector<DataMapSmartIDStatusSID>(registeredSmartIdCount);
						DataMapStartSmartIDProbe probes;
						DataMapSmartIDStatusSID dataMapSmartIDStatusSID;
						/**
						 * Start with every registered smartId marked as not found
						 */
						for(int counter = 0; counter < registeredSmartIdCount; counter++) {
							// Each seed entry copies tag as label and serial as serialNo from the
							// registered probe; the label is what later matching compares against.
							probes = registeredSmartIdProbes.get(counter);
							dataMapSmartIDStatusSID = new DataMapSmartIDStatusSID();
							dataMapSmartIDStatusSID.label = probes.tag;
							dataMapSmartIDStatusSID.serialNo = probes.serial;
							dataMapSmartIDStatusSID.found = SCH_SMARTID_NOTFOUND;
							smartIdsVector.add(dataMapSmartIDStatusSID);
						}
						/**
						 * Replace the entries whose label matches a smartId present in the response
						 */
						attachedSmartIdCount = attachedSmartIdsArray.count();
						for(int counter = 0; counter < attachedSmartIdCount; counter++) {
							// Null or empty dictionaries are skipped, which leaves the registered
							// entry for that probe as NOTFOUND.
							NSDictionary element = (NSDictionary) attachedSmartIdsArray.objectAtIndex(counter);
							if(element!= null && element.size() > 0) {
								dataMapSmartIDStatusSID = new DataMapSmartIDStatusSID();
								// label and master are read for every entry, so both keys must be
								// present; newLabel is kept for the slot search below.
								newLabel = Integer.parseInt(element.get("label").toString());
								dataMapSmartIDStatusSID.label = newLabel; 
								dataMapSmartIDStatusSID.master = element.get("master").toString().equalsIgnoreCase("true");
								dataMapSmartIDStatusSID.verName = element.get("verName") == null ? null : element.get("verName").toString();
								// A non-empty verName marks a full report, and every detail key
								// below is then required; without it the entry carries only label
								// and master and counts as FOUNDFAST.
								if(dataMapSmartIDStatusSID.verName != null && dataMapSmartIDStatusSID.verName.length() > 0) {
									dataMapSmartIDStatusSID.found = SCH_SMARTID_FOUND;
									dataMapSmartIDStatusSID.calDate = element.get("calDate").toString();
									dataMapSmartIDStatusSID.incompatibleFirmware = element.get("incompatibleFirmware").toString().equalsIgnoreCase("true");
									ingress = Integer.parseInt(element.get("ingressLevel").toString());
									// ingressLevel arrives as an integer in hundredths, so 1234
									// becomes 12.34; casting to float before dividing avoids
									// integer division, which would give 12.
									dataMapSmartIDStatusSID.ingressLevel = (float)ingress / 100;
									JdsuLog.e("SmartId Response Parser", "Ingress Level : " + dataMapSmartIDStatusSID.ingressLevel);
									dataMapSmartIDStatusSID.lowBattery = element.get("lowBattery").toString().equalsIgnoreCase("true");
									dataMapSmartIDStatusSID.mapped = element.get("mapped").toString().equalsIgnoreCase("true");
									// outdatedFirmware may be a boolean or a number: "true" gives
									// 1 and "false" gives 0. Anything else is parsed as an int, so
									// "2" gives 2 and a non-numeric string throws
									// NumberFormatException.
									if(element.get("outdatedFirmware").toString().equals("true")) {
										dataMapSmartIDStatusSID.outdatedFirmware = 1;
									} else if (element.get("outdatedFirmware").toString().equals("false")) {
										dataMapSmartIDStatusSID.outdatedFirmware = 0;
									} else {
										dataMapSmartIDStatusSID.outdatedFirmware = Integer.parseInt(element.get("outdatedFirmware").toString());
									}
									dataMapSmartIDStatusSID.serialNo = Integer.parseInt(element.get("serialNo").toString());
								} else {
									dataMapSmartIDStatusSID.found = SCH_SMARTID_FOUNDFAST;
									JdsuLog.e("SmartId Response Parser", "Found fast");
								}
								// Linear search by label. The first registered slot with the same
								// label is replaced by the new object, so fields the new entry did
								// not set are not carried over from the registered one. A label
								// that matches no registered probe is dropped.
								for(int innerLoopCounter = 0; innerLoopCounter < registeredSmartIdCount; innerLoopCounter++) {
									if(newLabel == smartIdsVector.get(innerLoopCounter).label) {
										smartIdsVector.set(innerLoopCounter, dataMapSmartIDStatusSID);
										break;
									}
								}
							}
						}
						JdsuLog.i("SmartID Model", "Parsing Probes completed");
					}
				}
			}
		}
		return smartIdsVector;
	}

	/**
	 * Builds a two-level map from the "pyramid" dictionary: each first-level key maps to a map
	 * from its second-level keys to a DataMapPyramidNode holding that pair's limit checks. Returns
	 * null on empty input, on a parse failure, or when "reply" or "pyramid" is missing or empty.
	 * Key order is not kept, since HashMap is used.
	 */
	public static HashMap<String, HashMap<String, DataMapPyramidNode>> parseLimitResults(String response) {
		HashMap<String, HashMap<String, DataMapPyramidNode>> pyramidHashMap = null;
		Map<String,NSObject> parsedHashMap = null;
		NSDictionary reply;
		NSDictionary pyramid;
		if(response != null && response.length() > 0) {
			try {
				Map<String,NSObject> hashMap = SchResponseParser.getHashMap(response);
				if(hashMap != null && hashMap.size() > 0) {
					parsedHashMap = hashMap;
				} else {
					parsedHashMap = null;
				}
			} catch (StringIndexOutOfBoundsException e) {
				JdsuLog.e("Sch Response Parser", "Parsing failed, StringIndexOutOfBoundsException");
				JdsuLog.dumpException(e);
				return pyramidHashMap;
			} catch (Exception e) {
				JdsuLog.e("Sch Response Parser", "parsing exception!");
				JdsuLog.dumpException(e);
				return pyramidHashMap;
			}

			if(parsedHashMap != null && parsedHashMap.size() > 0) {
				reply = (NSDictionary) parsedHashMap.get(REPLY_RESPONSE_KEY);
				if(reply != null && reply.size() > 0) {
					pyramid = (NSDictionary) reply.get(PYRAMID_RESPONSE_KEY);
					if(pyramid != null && pyramid.size() > 0) {

						// allKeys gives the first-level keys, and the outer map is presized to
						// their count.
						String[] sIDLocatedLevel1 = pyramid.allKeys();
						if(sIDLocatedLevel1 != null && sIDLocatedLevel1.length > 0) {
							pyramidHashMap = new HashMap<String, HashMap<String,DataMapPyramidNode>>(sIDLocatedLevel1.length);
							NSDictionary sIDLocatedLevel1ConnectedTo;
							for(int outerLoopCounter = 0; outerLoopCounter < sIDLocatedLevel1.length; outerLoopCounter++) {
								// Every first-level value is cast to a dictionary whose own keys
								// form the second level.
								sIDLocatedLevel1ConnectedTo = (NSDictionary) pyramid.get(sIDLocatedLevel1[outerLoopCounter]);
								String[] sIDLocatedLevel2 = sIDLocatedLevel1ConnectedTo.allKeys();
								HashMap<String, DataMapPyramidNode> pyramidNodeMap = new HashMap<String, DataMapPyramidNode>();

								DataMapPyramidNode dataMapPyramidNode;
								NSDictionary temp, elementLCData;
								NSArray limitChecksArray;
								for(int innerLoopCounterOne = 0; innerLoopCounterOne < sIDLocatedLevel2.length; innerLoopCounterOne++) {
									dataMapPyramidNode = new DataMapPyramidNode();
									temp = (NSDictionary) sIDLocatedLevel1ConnectedTo.get(sIDLocatedLevel2[innerLoopCounterOne]);
									// failures is optional on a node and its field is left
									// unassigned when absent, while limitChecks must be present.
									if(temp.containsKey("failures")) {
										dataMapPyramidNode.failures = Integer.parseInt(temp.get("failures").toString());
									}
									limitChecksArray = (NSArray) temp.get("limitChecks");
									// A fresh vector per node, so a node with an empty limitChecks
									// array gets an empty vector rather than no vector.
									dataMapPyramidNode.limitChecks = new Vector<DataMapPyramidNodeLimitChecks>();
									for(int innerLoopCounterTwo = 0; innerLoopCounterTwo < limitChecksArray.count(); innerLoopCounterTwo++) {
										DataMapPyramidNodeLimitChecks pyramidNodeLimitChecks = new DataMapPyramidNodeLimitChecks();
										elementLCData = (NSDictionary) limitChecksArray.objectAtIndex(innerLoopCounterTwo);
										// Every limit check needs failures, maxVal, maxValFreq,
										// minVal, minValFreq, name, name2 and options; options is
										// parsed as a long and the other numbers as ints.
										pyramidNodeLimitChecks.failures = Integer.parseInt(elementLCData.get("failures").toString());
										pyramidNodeLimitChecks.maxVal = Integer.parseInt(elementLCData.get("maxVal").toString());
										pyramidNodeLimitChecks.maxValFreq = Integer.parseInt(elementLCData.get("maxValFreq").toString());
										pyramidNodeLimitChecks.minVal = Integer.parseInt(elementLCData.get("minVal").toString());
										pyramidNodeLimitChecks.minValFreq = Integer.parseInt(elementLCData.get("minValFreq").toString());
										pyramidNodeLimitChecks.name = elementLCData.get("name").toString();
										pyramidNodeLimitChecks.name2 = elementLCData.get("name2").toString();
										pyramidNodeLimitChecks.options = Long.parseLong(elementLCData.get("options").toString());
										// infoStrings is optional, and when it is absent the field
										// is left unassigned, unlike limitChecks, which always
										// gets a vector.
										if(elementLCData.containsKey("infoStrings")) {
											NSArray infoString = (NSArray) elementLCData.get("infoStrings");
											pyramidNodeLimitChecks.infoStrings = new Vector<String>();
											String temptstr;
											for(int innerLoopCounterThree = 0; innerLoopCounterThree < infoString.count(); innerLoopCounterThree++) {
												temptstr = infoString.objectAtIndex(innerLoopCounterThree).toString();
												pyramidNodeLimitChecks.infoStrings.add(temptstr);
											}
										}
										dataMapPyramidNode.limitChecks.add(pyramidNodeLimitChecks);
									}
									// Second-level keys come from one dictionary and so are
									// unique, which means put never overwrites an earlier node.
									pyramidNodeMap.put(sIDLocatedLevel2[innerLoopCounterOne], dataMapPyramidNode);
								}
								pyramidHashMap.put(sIDLocatedLevel1[outerLoopCounter], pyramidNodeMap);
							}
						}
					}
				}
			}
		}
		return pyramidHashMap;
	}

	/**
	 * Reads reply.percent as an integer percentage. Returns -1 when the response is null or empty,
	 * fails to parse, lacks "reply" or "percent", or holds a non-numeric value.
	 */
	public static int getProgressPercentage(String response) {
		JdsuLog.i("Sch Response Parser", "Getting percentage from parser...");
		int progressPercent = -1;
		if(response != null) {
			try {
				if(response.length() > 0) {
					Map<String, NSObject> parsedHashMap = null;
					try {
						Map<String,NSObject> hashMap = SchResponseParser.getHashMap(response);
						if(hashMap != null && hashMap.size() > 0) {
							parsedHashMap = hashMap;
						} else {
							parsedHashMap = null;
						}
					} catch (StringIndexOutOfBoundsException e) {
						JdsuLog.e("Sch Response Parser", "Parsing failed, StringIndexOutOfBoundsException");
						JdsuLog.dumpException(e);
						return progressPercent;
					} catch (Exception e) {
						JdsuLog.e("Sch Response Parser", "parsing exception!");
						JdsuLog.dumpException(e);
						return progressPercent;
					}
					NSDictionary reply;
					if(parsedHashMap != null && parsedHashMap.size() > 0) {
						reply = (NSDictionary) parsedHashMap.get(REPLY_RESPONSE_KEY);
						if(reply != null && reply.size() > 0) {
							NSObject responseKey = reply.get(PERCENT_RESPONSE_KEY);
							if(responseKey != null) {
								String percent = responseKey.toString();
								if(percent != null && percent.length() > 0) {
									// A value with a decimal point is treated as a fraction of one
									// and scaled: "0.5" gives 50 and "0.75" gives 75, with the
									// cast truncating any remainder. A value without one is taken
									// as already a percentage, so "37" gives 37.
									if(percent.contains(".")) {
										float progressPercentFloat = Float.parseFloat(percent);
										progressPercent = (int)(progressPercentFloat * 100);
									} else {
										progressPercent = Integer.parseInt(reply.get(PERCENT_RESPONSE_KEY).toString());
										JdsuLog.i("Sch Response Parser", "Getting percentage from parser, Completed");
									}
								}
							}
						}
					}
				}
			} catch (NumberFormatException e) {
				// A NumberFormatException from either branch lands here with progressPercent still
				// -1, because it is only assigned after a successful parse.
				JdsuLog.e("Sch Response Parser", "parsing failed, NumberFormatException");
				JdsuLog.dumpException(e);
				JdsuLog.i("Sch Response Parser", "Getting percentage from parser, Completed");
			}

		}
		return progressPercent;
	}

	/**
	 * Builds the map status from reply.map: first the map-level flags and counters, then the root
	 * node with its path elements, then the whole child tree through the recursive children
	 * parser. Returns null on empty input, on a parse failure, or when "reply" or "map" is missing
	 * or empty. Each map flag is true only when its string equals "true", ignoring case.
	 */
	public static DataMapSmartIDStatusMap parseMapResults(String response) {
		DataMapSmartIDStatusMap dataMapSmartIDStatusMap = null;
		Map<String, NSObject> parsedHashMap = null;
		if(response != null && response.length() > 0) {
			try {
				Map<String,NSObject> hashMap = SchResponseParser.getHashMap(response);
				if(hashMap != null && hashMap.size() > 0) {
					parsedHashMap = hashMap;
				} else {
					parsedHashMap = null;
				}
			} catch (StringIndexOutOfBoundsException e) {
				JdsuLog.e("Sch Response Parser", "Parsing failed, StringIndexOutOfBoundsException");
				JdsuLog.dumpException(e);
				return dataMapSmartIDStatusMap;
			} catch (Exception e) {
				JdsuLog.e("Sch Response Parser", "parsing exception!");
				JdsuLog.dumpException(e);
				return dataMapSmartIDStatusMap;
			}
			NSDictionary reply;
			NSDictionary map;
			if(parsedHashMap != null && parsedHashMap.size() > 0) {
				reply = (NSDictionary) parsedHashMap.get(REPLY_RESPONSE_KEY);
				if(reply != null && reply.size() > 0) {
					map = (NSDictionary) reply.get("map");
					if(map != null && map.size() > 0) {
						dataMapSmartIDStatusMap = new DataMapSmartIDStatusMap();
						dataMapSmartIDStatusMap.ambiguousMap = map.get("ambiguousMap").toString().equalsIgnoreCase("true");
						dataMapSmartIDStatusMap.baseOffset = map.get("baseOffset").toString();
						dataMapSmartIDStatusMap.hasHPNADiplexer = map.get("hasHPNADiplexer").toString().equalsIgnoreCase("true"); 
						dataMapSmartIDStatusMap.hasNonCoaxElements = map.get("hasNonCoaxElements").toString().equalsIgnoreCase("true"); 
						dataMapSmartIDStatusMap.hasUnknownSplitter = map.get("hasUnknownSplitter").toString().equalsIgnoreCase("true"); 
						// mapDepth is the only optional map-level number; numProbesInMap,
						// splitterFlagSummary, totalUnitsHigh and unitHeight must be present and
						// are parsed as longs.
						NSObject mapDepth = map.get("mapDepth");
						if(mapDepth != null) {
							dataMapSmartIDStatusMap.mapDepth = Long.parseLong(mapDepth.toString());
						}
						dataMapSmartIDStatusMap.numProbesInMap = Long.parseLong(map.get("numProbesInMap").toString());
						dataMapSmartIDStatusMap.splitterFlagSummary = Long.parseLong(map.get("splitterFlagSummary").toString());
						dataMapSmartIDStatusMap.totalUnitsHigh = Long.parseLong(map.get("totalUnitsHigh").toString());
						dataMapSmartIDStatusMap.unitHeight =  Long.parseLong(map.get("unitHeight").toString());
						NSDictionary rootNode = (NSDictionary) map.get("rootNode");
						if(rootNode != null && rootNode.size() > 0) {
							// nodeType chooses the node class: 0 gives an unattached node, 1 a
							// probe node and 2 a splitter node. The same string is parsed again
							// below into the nodeType field.
							if(rootNode.get("nodeType").toString().equals("0")) {
								dataMapSmartIDStatusMap.rootNode = new SCHSmartIDMapUnattachedNode();
							} else if(rootNode.get("nodeType").toString().equals("1")) {
								dataMapSmartIDStatusMap.rootNode = new SCHSmartIDMapProbeNode();
							} else if(rootNode.get("nodeType").toString().equals("2")) {
								dataMapSmartIDStatusMap.rootNode = new SCHSmartIDMapSplitterNode();
							} 
							dataMapSmartIDStatusMap.rootNode.ampCount = Integer.parseInt(rootNode.get("ampCount").toString());
							dataMapSmartIDStatusMap.rootNode.filterCount = Integer.parseInt(rootNode.get("filterCount").toString());
							dataMapSmartIDStatusMap.rootNode.height = Integer.parseInt(rootNode.get("height").toString());
							dataMapSmartIDStatusMap.rootNode.impairmentCount = Integer.parseInt(rootNode.get("impairmentCount").toString());
							dataMapSmartIDStatusMap.rootNode.label = Integer.parseInt(rootNode.get("label").toString());
							dataMapSmartIDStatusMap.rootNode.level = Integer.parseInt(rootNode.get("level").toString());
							dataMapSmartIDStatusMap.rootNode.limitCheckCrossoverFailures = Long.parseLong(rootNode.get("limitCheckCrossoverFailures").toString());
							dataMapSmartIDStatusMap.rootNode.limitCheckFailures = Long.parseLong(rootNode.get("limitCheckFailures").toString());
							dataMapSmartIDStatusMap.rootNode.nodeType = Integer.parseInt(rootNode.get("nodeType").toString());
							dataMapSmartIDStatusMap.rootNode.totalCount = Integer.parseInt(rootNode.get("totalCount").toString());
							dataMapSmartIDStatusMap.rootNode.ymax = Integer.parseInt(rootNode.get("ymax").toString());
							dataMapSmartIDStatusMap.rootNode.ymin = Integer.parseInt(rootNode.get("ymin").toString());
							dataMapSmartIDStatusMap.rootNode.ypos = Integer.parseInt(rootNode.get("ypos").toString());
							// type is the only optional field on the root node; every other root
							// field read above is required.
							if(rootNode.containsKey("type")) {
								dataMapSmartIDStatusMap.rootNode.type = Long.parseLong(rootNode.get("type").toString());
							}
							NSArray pathElemenArray;
							NSDictionary pathElementData;
							DataMapNodeInfoPathElements singlePath;
							// Path elements follow the same key rules as in the children parser.
							// Only elementType is required, and any other absent key leaves its
							// field unassigned; distance, cutoff, fwdGain and revGain are longs,
							// level is a float, and coaxLength and type are ints.
							dataMapSmartIDStatusMap.rootNode.pathElements = new Vector<DataMapNodeInfoPathElements>();
							pathElemenArray = (NSArray) rootNode.get("pathElements");
							for(int elementCounter = 0; elementCounter < pathElemenArray.count(); elementCounter++) {
								pathElementData = (NSDictionary) pathElemenArray.objectAtIndex(elementCounter);
								singlePath = new DataMapNodeInfoPathElements();
								if(pathElementData.containsKey("distance")) {
									singlePath.distance = Long.parseLong(pathElementData.get("distance").toString());
								}
								if(pathElementData.containsKey("level")) {
									singlePath.level = Float.parseFloat(pathElementData.get("level").toString());
								}
								if(pathElementData.containsKey("coaxLength")) {
									singlePath.coaxLength = Integer.parseInt(pathElementData.get("coaxLength").toString());
								}
								if(pathElementData.containsKey("type")) {
									singlePath.type = Integer.parseInt(pathElementData.get("type").toString());
								}
								if(pathElementData.containsKey("cutoff")) {
									singlePath.cutoff = Long.parseLong(pathElementData.get("cutoff").toString());
								}
								if(pathElementData.containsKey("fwdGain")) {
									singlePath.fwdGain = Long.parseLong(pathElementData.get("fwdGain").toString());
								}
								if(pathElementData.containsKey("revGain")) {
									singlePath.revGain = Long.parseLong(pathElementData.get("revGain").toString());
								}
								singlePath.elementType = Integer.parseInt(pathElementData.get("elementType").toString());
								dataMapSmartIDStatusMap.rootNode.pathElements.add(singlePath);
							}
							// The root's children array is passed on without a count check, so the
							// root gets a children vector even when it has no children.
							NSArray children = (NSArray) rootNode.get("children");
							parseResponseSmartIDStatusRGNoDiplexerStaus6ResponseChildren(dataMapSmartIDStatusMap.rootNode, children);
						}
					}
				}
			}
		}
		return dataMapSmartIDStatusMap;
	}

	/**
	 * Recursively fills node.children from aChildren, depth first. Each child gets its class from
	 * nodeType, then its fields and path elements, and is appended before its own children are
	 * parsed. Any existing children vector on node is replaced, not appended to.
	 */
	public static void parseResponseSmartIDStatusRGNoDiplexerStaus6ResponseChildren(DataMapNodeInfo node, NSArray aChildren) {
		node.children = new Vector<DataMapNodeInfo>();
		DataMapNodeInfo singleNode;
		DataMapNodeInfoPathElements singlePath;
		NSDictionary childData, pathElementData;
		NSObject labelObject;
		NSArray pathElementArray;
		for(int i = 0; i < aChildren.count(); i++) {
			singleNode = null;
			childData = (NSDictionary) aChildren.objectAtIndex(i);
			// Only nodeType 0, 1 and 2 are recognised. Any other value leaves singleNode null, and
			// the break ends this whole sibling loop, so that child and all later siblings are
			// left out.
			if(childData.get("nodeType").toString().equals("0")) {
				singleNode = new SCHSmartIDMapUnattachedNode();
			} else if(childData.get("nodeType").toString().equals("1")) {
				singleNode = new SCHSmartIDMapProbeNode();
			} else if(childData.get("nodeType").toString().equals("2")) {
				singleNode = new SCHSmartIDMapSplitterNode();
			} 
			if(singleNode == null) {
				break;
			}
			// On a child, label, epCount, flags, numOutputs, splitCount and type are optional, and
			// a missing one leaves its field unassigned; the remaining counts, positions and
			// failure totals are required.
			labelObject = childData.get("label");
			if(labelObject != null) {
				singleNode.label = Integer.parseInt(labelObject.toString());
			}
			singleNode.ampCount = Integer.parseInt(childData.get("ampCount").toString());
			if(childData.containsKey("epCount")) {
				singleNode.epCount = Integer.parseInt(childData.get("epCount").toString());
			}
			singleNode.filterCount = Integer.parseInt(childData.get("filterCount").toString());
			if(childData.containsKey("flags")) {
				singleNode.flags = Integer.parseInt(childData.get("flags").toString());
			}
			singleNode.height = Integer.parseInt(childData.get("height").toString());
			singleNode.impairmentCount = Integer.parseInt(childData.get("impairmentCount").toString());
			singleNode.level = Integer.parseInt(childData.get("level").toString());
			singleNode.limitCheckCrossoverFailures = Long.parseLong(childData.get("limitCheckCrossoverFailures").toString());
			singleNode.limitCheckFailures = Long.parseLong(childData.get("limitCheckFailures").toString());
			singleNode.nodeType = Integer.parseInt(childData.get("nodeType").toString());
			if(childData.containsKey("numOutputs")) {
				singleNode.numOutputs = Long.parseLong(childData.get("numOutputs").toString());
			}
			if(childData.containsKey("splitCount")) {
				singleNode.splitCount = Integer.parseInt(childData.get("splitCount").toString());
			}
			singleNode.totalCount = Integer.parseInt(childData.get("totalCount").toString());
			if(childData.containsKey("type")) {
				singleNode.type = Long.parseLong(childData.get("type").toString());
			}
			singleNode.ymax = Integer.parseInt(childData.get("ymax").toString());
			singleNode.ymin = Integer.parseInt(childData.get("ymin").toString());
			singleNode.ypos = Integer.parseInt(childData.get("ypos").toString());
			singleNode.pathElements = new Vector<DataMapNodeInfoPathElements>();
			pathElementArray = (NSArray) childData.get("pathElements");
			for(int j = 0; j < pathElementArray.count(); j++) {
				pathElementData = (NSDictionary) pathElementArray.objectAtIndex(j);
				singlePath = new DataMapNodeInfoPathElements();
				if(pathElementData.containsKey("distance")) {
					singlePath.distance = Long.parseLong(pathElementData.get("distance").toString());
				}
				if(pathElementData.containsKey("level")) {
					singlePath.level = Float.parseFloat(pathElementData.get("level").toString());
				}
				if(pathElementData.containsKey("coaxLength")) {
					singlePath.coaxLength = Integer.parseInt(pathElementData.get("coaxLength").toString());
				}
				if(pathElementData.containsKey("type")) {
					singlePath.type = Integer.parseInt(pathElementData.get("type").toString());
				}
				if(pathElementData.containsKey("cutoff")) {
					singlePath.cutoff = Long.parseLong(pathElementData.get("cutoff").toString());
				}
				if(pathElementData.containsKey("fwdGain")) {
					singlePath.fwdGain = Long.parseLong(pathElementData.get("fwdGain").toString());
				}
				if(pathElementData.containsKey("revGain")) {
					singlePath.revGain = Long.parseLong(pathElementData.get("revGain").toString());
				}
				singlePath.elementType = Integer.parseInt(pathElementData.get("elementType").toString());
				singleNode.pathElements.add(singlePath);
			}
			// The child is appended before its subtree is parsed, so the order in node.children
			// matches the order in the response.
			node.children.add(singleNode);
			// The method recurses only when the child's children array is non-empty, so a leaf's
			// children field is never assigned here, unlike the root's. The children key itself
			// must be present on every child.
			if(((NSArray) childData.get("children")).count() > 0) {
				parseResponseSmartIDStatusRGNoDiplexerStaus6ResponseChildren(singleNode, (NSArray) childData.get("children"));
			}
		}
	}

	/**
	 * Reads one sweep: rx, tx and type are required ints, while freqs and levels are optional int
	 * arrays, each sized to its own count. Any exception, including a bad number in either array,
	 * is caught and yields null, so a partly built sweep is never returned.
	 */
	public static DataMapSmartIDPathData parseResponseSmartIDSweep(String aResponse) {
		JdsuLog.i("SmartId Response Parser", "Parsing sweep data...");
		DataMapSmartIDPathData sweepData = null;
		NSDictionary reply;
		NSObject rx, tx, type;
		if(aResponse != null && aResponse.length() > 0) {
			try {
				Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);
				if(parsedHashMap != null && parsedHashMap.size() > 0) {
					reply = (NSDictionary) parsedHashMap.get(REPLY_RESPONSE_KEY);
					if(reply != null && reply.size() > 0) {
						rx = reply.get("rx");
						tx = reply.get("tx");
						type = reply.get("type");
						// All three keys must be present; if any is missing, nothing is built and
						// null is returned after a warning.
						if(rx != null && tx  != null && type != null) {
							sweepData = new DataMapSmartIDPathData();
							sweepData.rx = Integer.parseInt(rx.toString());
							sweepData.tx = Integer.parseInt(tx.toString());
							sweepData.type = Integer.parseInt(type.toString());
							NSArray frequencyArray = (NSArray) reply.get("freqs");
							if(frequencyArray != null && frequencyArray.count() > 0) {
								int frequencyCount = frequencyArray.count();
								sweepData.freqs = new int[frequencyCount];
								for(int frequencyCounter = 0; frequencyCounter < frequencyCount; frequencyCounter++) {
									sweepData.freqs[frequencyCounter] = Integer.parseInt(frequencyArray.objectAtIndex(frequencyCounter).toString());
								}
							}
							NSArray levels = (NSArray) reply.get("levels");
							if(levels != null && levels.count() > 0) {
								int levelCount = levels.count();
								sweepData.levels = new int[levelCount];
								for(int levelCounter = 0; levelCounter < levelCount; levelCounter++) {
									sweepData.levels[levelCounter] = Integer.parseInt(levels.objectAtIndex(levelCounter).toString());
								}
							}
						} else {
							JdsuLog.w("SmartId Response Parser", "Parsing sweep failed, rx, tx, type keys might not exist");
							sweepData = null;
						}
					} else {
						JdsuLog.w("SmartId Response Parser", "Parsing sweep failed, key reply doesn't exist");
						sweepData = null;
					}
				} else {
					JdsuLog.w("SmartId Response Parser", "Parsing sweep failed, hashmap empty");
					sweepData = null;
				}
			} catch (Exception e) {
				JdsuLog.e("Sch Response Parser", "Parsing failed, exception found!");
				JdsuLog.dumpException(e);
				sweepData = null;
			}
		}
		return sweepData;	
	}

	/**
	 * Builds the start-up data from reply.currentCable, leaderLength, plans, cables and probes,
	 * plus the top-level "command" and "result". Each of these keys is optional, and an absent one
	 * leaves its field unassigned, though the entries inside cables and probes have required keys.
	 */
	public static DataMapStartSmartID parseResponseStartSmartID(String response) {
		DataMapStartSmartID dataMapStartSmartID = null;
		// The response goes to getHashMap without a null or empty check; any exception thrown here
		// or below is caught by the single catch at the end.
		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(response);
			if(parsedHashMap != null && parsedHashMap.size() > 0) {
				NSDictionary reply = (NSDictionary) parsedHashMap.get(REPLY_RESPONSE_KEY);
				if(reply != null && reply.size() > 0) {
					// The object is created before any field is read, so an exception partway
					// through is caught and the partly filled object is returned, not null.
					dataMapStartSmartID = new DataMapStartSmartID();
					NSObject command = parsedHashMap.get("command");
					if(command != null) {
						dataMapStartSmartID.command = command.toString();
					}
					NSObject currentCable = reply.get("currentCable");
					if(currentCable != null) {
						dataMapStartSmartID.currentCable = Integer.parseInt(currentCable.toString());
					}
					NSObject leaderLength = reply.get("leaderLength");
					if(leaderLength != null) {
						dataMapStartSmartID.leaderLength = Integer.parseInt(leaderLength.toString());
					}
					// plans keeps the array order, and each element is stored as its string form.
					NSArray plans = (NSArray) reply.get("plans");
					if(plans != null && plans.count() > 0) {
						dataMapStartSmartID.plans = new Vector<String>();
						String element;
						for(int plansCounter = 0 ; plansCounter < plans.count(); plansCounter++) {
							element = plans.objectAtIndex(plansCounter).toString();
							dataMapStartSmartID.plans.add(element);
						}
					}
					NSArray cables = (NSArray) reply.get("cables");
					if(cables != null && cables.count() > 0) {
						dataMapStartSmartID.cables = new Vector<DataMapStartSmartIDCableInfo>(cables.count());
						NSDictionary element;
						for(int i = 0; i < cables.count(); i++) {
							element = (NSDictionary) cables.objectAtIndex(i);
							DataMapStartSmartIDCableInfo singleCable = new DataMapStartSmartIDCableInfo();
							// Each cable entry needs VOP, parsed as an int, and cableType, kept as
							// a string.
							singleCable.VOP = Integer.parseInt(element.get("VOP").toString());
							singleCable.cableType = element.get("cableType").toString();
							singleCable.comp = Float.parseFloat(element.get("VOP").toString());
							dataMapStartSmartID.cables.add(singleCable);
						}
					}
					NSArray probes = (NSArray) reply.get("probes");
					if(probes != null && probes.count() > 0) {
						dataMapStartSmartID.probes = new Vector<DataMapStartSmartIDProbe>(probes.count());
						NSDictionary element;
						for(int i = 0; i < probes.count(); i++) {
							element = (NSDictionary) probes.objectAtIndex(i);
							DataMapStartSmartIDProbe singleprobe = new DataMapStartSmartIDProbe();
							// When this list is passed to parseProbes as the registered list, tag
							// becomes the label matched against response entries and serial
							// becomes the serialNo.
							singleprobe.serial = Integer.parseInt(element.get("serial").toString());
							singleprobe.tag = Integer.parseInt(element.get("tag").toString());
							dataMapStartSmartID.probes.add(singleprobe);
						}
					}
					// result, like command, is read from the top-level map, not from reply.
					NSObject result = parsedHashMap.get("result");
					if(result != null) {
						dataMapStartSmartID.result = Integer.parseInt(result.toString());
					}
				}
			}
		} catch (Exception e) {
			JdsuLog.e("SmartId Response Parser", "Parsing failed, exception found!");
			JdsuLog.dumpException(e);
		}
		return dataMapStartSmartID;
	}
}
