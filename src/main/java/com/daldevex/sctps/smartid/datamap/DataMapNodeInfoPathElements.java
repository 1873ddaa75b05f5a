package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;

/*
pathElements[] ;
coaxLength: 0, level: -582.00, elementType: 0, freq: 0, type: 5, fwdGain: 0, revGain: 0, coaxLength/distance: 7, cutoff: 0
coaxLength: 0, level: -340.00, elementType: 3, freq: 0, type: 2, fwdGain: 0, revGain: 0, coaxLength/distance: 3, cutoff: 0
coaxLength: 0, level: -376.00, elementType: 1, freq: 0, type: 0, fwdGain: 0, revGain: 0, coaxLength/distance: 3, cutoff: 406
coaxLength: 0, level: -419.00, elementType: 3, freq: 0, type: 2, fwdGain: 0, revGain: 0, coaxLength/distance: 5, cutoff: 0
coaxLength: 0, level: -450.00, elementType: 1, freq: 0, type: 1, fwdGain: 0, revGain: 0, coaxLength/distance: 6, cutoff: 1050
coaxLength: 0, level: -482.00, elementType: 3, freq: 0, type: 2, fwdGain: 0, revGain: 0, coaxLength/distance: 3, cutoff: 0
coaxLength: 0, level: -518.00, elementType: 1, freq: 0, type: 1, fwdGain: 0, revGain: 0, coaxLength/distance: 3, cutoff: 1002
coaxLength: 0, level: -541.00, elementType: 3, freq: 0, type: 2, fwdGain: 0, revGain: 0, coaxLength/distance: 4, cutoff: 0
coaxLength: 0, level: -588.00, elementType: 1, freq: 0, type: 3, fwdGain: 0, revGain: 0, coaxLength/distance: 5, cutoff: 1220
coaxLength: 0, level: -582.00, elementType: 0, freq: 0, type: 5, fwdGain: 0, revGain: 0, coaxLength/distance: 0, cutoff: 0
 */
public class DataMapNodeInfoPathElements implements Serializable{
    public static final int MAP_FILT_TYPE_NONE = 0;
    public static final int MAP_FILT_TYPE_LOW_PASS = 1;
    public static final int MAP_FILT_TYPE_HIGH_PASS = 2;
    public static final int MAP_FILT_TYPE_MOCA = 3;
    public static final int MAP_FILT_TYPE_HPNA_LOW_PASS = 4;
    public static final int MAP_FILT_TYPE_HPNA_HIGH_PASS = 5;
    public static final int MAP_FILT_TYPE_UNKNOWN = 6;

    /**
     * Values for type when the element is an amp. They line up with the ordinals of MapAmpType.
     */
    public static final int MAP_AMP_TYPE_NONE = 0;
    public static final int MAP_AMP_TYPE_ONE_WAY = 1;
    public static final int MAP_AMP_TYPE_TWO_WAY = 2;
    public static final int MAP_AMP_TYPE_ONE_WAY_REV = 3;
    public static final int MAP_AMP_TYPE_TWO_WAY_REV = 4;

    public long cutoff;
    public float level;
    public long revGain;
    public long fwdGain;
    public int type;
    public long distance;
    public int elementType;
    public int coaxLength;

    /**
     * The order must stay the same, because ordinal() gives the int constants above, from NONE=0
     * to UNKNOWN=6.
     */
    public enum MapFilterType {
        MAP_FILT_TYPE_NONE,
        MAP_FILT_TYPE_LOW_PASS,
        MAP_FILT_TYPE_HIGH_PASS,
        MAP_FILT_TYPE_MOCA,
        MAP_FILT_TYPE_HPNA_LOW_PASS,
        MAP_FILT_TYPE_HPNA_HIGH_PASS,
        MAP_FILT_TYPE_UNKNOWN

    }

    /**
     * The order must stay the same, because ordinal() gives MAP_AMP_TYPE_* from 0 to 4.
     */
    public enum MapAmpType {
        MAP_AMP_TYPE_NONE,
        MAP_AMP_TYPE_ONE_WAY,
        MAP_AMP_TYPE_TWO_WAY,
        MAP_AMP_TYPE_ONE_WAY_REV,
        MAP_AMP_TYPE_TWO_WAY_REV
    }
}
