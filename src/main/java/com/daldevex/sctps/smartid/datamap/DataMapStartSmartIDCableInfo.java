/*
 * Holds one cable entry: its type name, a float comp and VOP.
 */
package com.daldevex.sctps.smartid.datamap;

public class DataMapStartSmartIDCableInfo {
    public String cableType;
    public float comp;
    public int VOP;
}
