/*
 * Holds a scan-status reply with a double progress percent, SmartID entries, status, result and
 * command name.
 */
package com.daldevex.sctps.smartid.datamap;

import java.util.Vector;

public class DataMapRunSmartIDScanStatusData {

    public double percent;
    public Vector<DataMapRunSmartIDScanStatusSmartIDData> smartIDs;
    public int status;
    public int result;
    public String command;
}
