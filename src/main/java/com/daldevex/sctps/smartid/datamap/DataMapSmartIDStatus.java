/*
 * Holds a get_smartids reply: command, map, integer percent, pyramid results keyed by two strings,
 * SmartID entries, and status and result codes. reset() returns every field to its default value
 * so the object can be reused.
 */
package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 {
 "command":	"get_smartids",
 "percent":	44,
 "pyramid": {"L":{"unmapped":{"failures":5}}},
 "smartids":
 [
 {"equipment":0,"found":1,"ingresslevel":0,"label":1,"locequip":"","location":0,"master":false,"serial":0,"verName":"","type":0,"tag":1},
 {"equipment":0,"found":1,"ingresslevel":0,"label":2,"locequip":"","location":0,"master":false,"serial":0,"verName":"","type":0,"tag":2},
 {"equipment":0,"found":1,"ingresslevel":0,"label":3,"locequip":"","location":0,"master":false,"serial":0,"verName":"","type":0,"tag":3},
 {"equipment":0,"found":1,"ingresslevel":0,"label":4,"locequip":"","location":0,"master":true,"serial":0,"verName":"","type":0,"tag":4}
 ],
 "status":	2,
 "result":	0
 }
 */
public class DataMapSmartIDStatus implements Serializable {
    public String command;
    public DataMapSmartIDStatusMap map;
    public int percent;
    public HashMap<String, HashMap<String, DataMapPyramidNode>> pyramid;
    public Vector<DataMapSmartIDStatusSID> smartIDs;
    public int status;
    public int result;

    /**
     * Empties and drops pyramid and smartIDs. clear() acts on the containers themselves, so any
     * other reference to them sees them empty. The map is only dropped here; its own reset() is
     * not called.
     */
    public void reset() {
        command = null;
        map = null;
        percent = 0;

        if (pyramid != null){
            pyramid.clear();
            pyramid = null;
        }

        if (smartIDs != null){
            smartIDs.clear();
            smartIDs = null;
        }

        status = 0;
        result = 0;
    }
}
