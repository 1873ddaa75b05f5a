/*
 * Splitter tree node. Its five int fields hide the base fields with the same names, so its getters
 * read values separate from those seen through a DataMapNodeInfo reference.
 */
package com.daldevex.sctps.smartid.datamap;

// A splitter node
public class SCHSmartIDMapSplitterNode extends DataMapNodeInfo {
    public int type;
    public int flags;          // flags associated with the splitter
    public int numOutputs;
    public int epCount;
    public int splitCount;

    public int getEpCount() {
        return epCount;
    }

    public int getSplitCount() {
        return splitCount;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public int getNumOutputs() {
        return numOutputs;
    }
}
