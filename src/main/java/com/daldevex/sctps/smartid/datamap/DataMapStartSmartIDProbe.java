/*
 * Holds one probe entry. The constructor starts locequip as an empty string rather than null,
 * while tag and serial keep zero.
 */
package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;

/**
 {
 "tag":	1,
 "equipment":	0,
 "location":	0,
 "locequip":	"",
 "serial":	0
 }
 */
public class DataMapStartSmartIDProbe implements Serializable {
    public int tag;
    public int equip;
    public int location;
    public String locequip;
    public int serial;

    public DataMapStartSmartIDProbe(){
        location = 0;
        equip = 0;
        locequip = "";
    }
}
