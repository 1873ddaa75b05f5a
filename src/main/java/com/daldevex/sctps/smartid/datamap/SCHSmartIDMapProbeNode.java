package com.daldevex.sctps.smartid.datamap;

// A probe node
public class SCHSmartIDMapProbeNode extends DataMapNodeInfo {
    private char label;
    private String labelString;

    public SCHSmartIDMapProbeNode() {
        // This runs before any field is filled in afterwards, so label is set from whatever
        // super.label holds at construction, which is 0 unless that changes. Later writes to label
        // do not change it.
        label = (char) super.label;
        labelString = String.valueOf((char) super.label);
    }

    public char getLabel() {
        return label;
    }

    public String getLabelString() {
        return labelString;
    }
}
