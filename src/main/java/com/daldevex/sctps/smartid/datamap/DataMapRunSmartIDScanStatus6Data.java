/*
 * Holds a scan-status reply carrying the map, two-level keyed pyramid results and the SmartID
 * entries, along with status and result codes.
 */
package com.daldevex.sctps.smartid.datamap;

import java.util.HashMap;
import java.util.Vector;

public class DataMapRunSmartIDScanStatus6Data {
    public String command;
    public DataMapSmartIDStatusMap map;
    public HashMap<String, HashMap<String, DataMapPyramidNode>> pyramid;
    public Vector<DataMapRunSmartIDScanStatusSmartIDData> smartIDs;
    public int status;
    public int result;
}
