/*
 * Tree node for a probe whose int label is shown as a character; for example, 65 gives 'A'.
 */
package com.daldevex.sctps.smartid.datamap;

// A probe node
public class SCHSmartIDMapProbeNode extends DataMapNodeInfo {

    public char getLabel() {
        return (char) super.label;
    }

    public String getLabelString() {
        return String.valueOf((char) super.label);
    }
}
