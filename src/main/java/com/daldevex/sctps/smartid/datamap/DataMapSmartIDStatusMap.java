package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;

/**
 {
 "totalunits_high":	2,
 "unitheight":	0,
 "mapdepth":	1,
 "rootnode":	{"coaxlength_max":8,"coaxlength_max_sid":2,"coaxlength_min":1,"coaxlength_min_sid":3,"flags":0,"height":2,"level":0,"splitcount":3,"splitternum":-1,"totalcount":0,"type":0},
 "ambiguousmap":	false,
 "numprobesinmap":	2,
 "hasunknownsplitter":	false,
 "hasnoncoaxelements":	false,
 "hashpnadiplexer":	true,
 "baseoffset":	"0000",
 "splitterflagsummary":	0
 }
 */
public class DataMapSmartIDStatusMap implements Serializable {
    public long totalUnitsHigh;           // total number of units in the map
    public long unitHeight;               // unit numbers for all probes displayed as H.V (Horizontal: Vertical)
    public long mapDepth;                 // number of "levels" in the map, based at 0
    public DataMapNodeInfo rootNode;   // "tree" structure representing the map, rootNode holds all other nodes
    public boolean ambiguousMap;          // flag indicating whether or not the map is ambiguous
    public long numProbesInMap;           // total number of probes in the map
    public boolean hasUnknownSplitter;    // map contains a splitter of "unknown" type
    public boolean hasNonCoaxElements;    // map contains non-coax elements
    public boolean hasHPNADiplexer;       // map contains an HPNA diplexer
    public String baseOffset;
    public long splitterFlagSummary;

    /**
     * Reset everything
     */
    public void reset(){
        this.ambiguousMap = false;
        this.baseOffset = null;
        this.hasHPNADiplexer = false;
        this.hasNonCoaxElements = false;
        this.hasUnknownSplitter = false;
        this.mapDepth = 0;
        this.numProbesInMap = 0;
        this.splitterFlagSummary = 0;
        this.totalUnitsHigh = 0;
        this.unitHeight = 0;

        if (rootNode != null){
            rootNode.reset();
            rootNode = null;
        }
    }

}
