/*
 * Tree node for an unattached entry. Its private label fields start as '?' and hide the base
 * label, so the getters never read DataMapNodeInfo.label.
 */
package com.daldevex.sctps.smartid.datamap;

// An unattached node
public class SCHSmartIDMapUnattachedNode extends DataMapNodeInfo {
    private char label;
    private String labelString;

    public SCHSmartIDMapUnattachedNode() {
        label = '?';
        labelString = "?";
    }

    public char getLabel() {
        return label;
    }

    public String getLabelString() {
        return labelString;
    }
}
