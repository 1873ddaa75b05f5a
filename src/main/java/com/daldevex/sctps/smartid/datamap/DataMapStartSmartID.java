/*
 * Holds the start reply: command, result, current cable, leader length, probes, plan names and
 * cable entries.
 */
package com.daldevex.sctps.smartid.datamap;

import java.util.Vector;

public class DataMapStartSmartID {
    public String command;
    public int result;
    public int currentCable;
    public int leaderLength;
    public Vector<DataMapStartSmartIDProbe> probes;
    public Vector<String> plans;
    public Vector<DataMapStartSmartIDCableInfo> cables;
}
