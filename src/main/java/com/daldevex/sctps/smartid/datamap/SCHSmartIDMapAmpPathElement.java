/*
 * Holds an amp element's type and forward and reverse gains in private fields that are readable
 * only through getters.
 */
package com.daldevex.sctps.smartid.datamap;

// Amp specific path elements
class SCHSmartIDMapAmpPathElement {
    private long type;
    private long fwdGain;
    private long revGain;

    public long getType() { return type; }
    public long getFwdGain() { return fwdGain; }
    public long getRevGain() { return revGain; }
}
