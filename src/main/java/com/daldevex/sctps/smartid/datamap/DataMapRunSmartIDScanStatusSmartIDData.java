/*
 * Holds one SmartID entry: its label and whether it is master.
 */
package com.daldevex.sctps.smartid.datamap;

public class DataMapRunSmartIDScanStatusSmartIDData {
    public int label;
    public boolean master;
}
