/*
 * Holds one SmartID entry from a status reply. Its constructor sets every field to the default
 * Java already gives it.
 */
package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;

/*
	"equipment":0,
 "found":1,
 "ingresslevel":0,
 "label":1,
 "locequip":"",
 "location":0,
 "master":false,
 "serial":0,
 "verName":"",
 "type":0,
 "tag":1
 */
public class DataMapSmartIDStatusSID implements Serializable {
    public int label;
    public int equipment;
    public float ingressLevel;
    public String locEquip;
    public int location;
    public boolean master;
    public int found;
    public int outdatedFirmware;
    public String verName;
    public boolean incompatibleFirmware;
    public boolean lowBattery;
    public int serialNo;
    public boolean mapped;
    public String calDate;

    /**
     * Strings are left null, not empty. Note that the sample key serial is held by a field named
     * serialNo.
     */
    public DataMapSmartIDStatusSID(){
        label = 0;
        equipment = 0;
        ingressLevel = 0;
        locEquip = null;
        location = 0;
        master = false;
        found = 0;
        outdatedFirmware = 0;
        verName = null;
        incompatibleFirmware = false;
        lowBattery = false;
        serialNo = 0;
        mapped = false;
        calDate = null;
    }
}
