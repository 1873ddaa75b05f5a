/*
 * Holds only the command, percent, status and result parts of the get_smartids reply shown below.
 * The sample's pyramid and smartids keys have no field here.
 */
package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;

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
public class DataMapSmartIDStatusProgress implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    public String command;
    public int percent;
    public int status;
    public int result;
}
