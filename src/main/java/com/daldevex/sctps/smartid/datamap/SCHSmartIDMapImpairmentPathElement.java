/*
 * Holds an impairment's level and distance in private fields that are readable only through
 * getters.
 */
package com.daldevex.sctps.smartid.datamap;

// Impairment specific path elements
class SCHSmartIDMapImpairmentPathElement {
    private float level;
    private long distance;

    public long getDistance() { return distance; }
    public float getLevel() { return level; }
}
