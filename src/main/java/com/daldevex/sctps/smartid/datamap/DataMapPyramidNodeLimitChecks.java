/*
 * Bit flags for pyramid limit checks, plus masks that combine several of them.
 */
package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;
import java.util.Vector;

public class DataMapPyramidNodeLimitChecks implements Serializable {
    // 'Pyramid' error codes
    public static final int CHK_UPSTREAM            = 0x00000001;
    public static final int CHK_DOWNSTREAM          = 0x00000002;
    public static final int CHK_SIDESTREAM          = 0x00000004;

    public static final int CHK_MIN_LOSS            = 0x00000010;
    public static final int CHK_MAX_LOSS            = 0x00000020;
    /**
     * Covers every bit from CHK_MIN_LOSS through CHK_MAX_ADJ_DIFF, that is 0x10 up to 0x2000.
     */
    public static final int CHK_MIN_MAX_LIMITS      = 0x00003ff0;

    public static final int CHK_MIN_DELTA           = 0x00000040;
    public static final int CHK_MAX_DELTA           = 0x00000080;
    public static final int CHK_MIN_ADJ_DELTA       = 0x00000100;
    public static final int CHK_MAX_ADJ_DELTA       = 0x00000200;

    public static final int CHK_MIN_DIFF            = 0x00000400;
    public static final int CHK_MAX_DIFF            = 0x00000800;
    public static final int CHK_MIN_ADJ_DIFF        = 0x00001000;
    public static final int CHK_MAX_ADJ_DIFF        = 0x00002000;

    public static final int CHK_NOISE               = 0x00004000;
    public static final int CHK_NOISE2              = 0x00008000;

    public static final int CHK_NO_IMPAIRMENTS      = 0x00010000;
    public static final int CHK_NO_FILTERS          = 0x00020000;
    public static final int CHK_NO_AMPS             = 0x00040000;

    /**
     * Equals CHK_NOISE and CHK_NOISE2 combined.
     */
    public static final int CHK_SINGLE_ENDED        = 0x0000c000;

    /**
     * Equals CHK_NO_IMPAIRMENTS, CHK_NO_FILTERS and CHK_NO_AMPS combined.
     */
    public static final int CHK_CLEAN_RUN           = 0x00070000;

    /**
     * This is the int sign bit, so the constant is negative. Widened into the long options field
     * it sign-extends to 0xFFFFFFFF80000000.
     */
    public static final int CHK_MISSING_RESULTS     = 0x80000000;

    public int failures;
    /**
     * A long, so it also holds flags above the int range.
     */
    public long options;
    public Vector<String> infoStrings;
    public int maxVal;
    public int maxValFreq;
    public int minVal;
    public int minValFreq;
    public String name;
    public String name2;
}
