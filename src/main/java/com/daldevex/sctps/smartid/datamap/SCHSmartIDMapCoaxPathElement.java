package com.daldevex.sctps.smartid.datamap;

// Coax specific path elements
class SCHSmartIDMapCoaxPathElement {
    private long coaxLength;

    public long getCoaxLength() {
        return coaxLength;
    }
}
