/*
 * Holds one path reading: type, tx and rx values, and freqs and levels arrays, which have eleven
 * entries each in the sample.
 */
package com.daldevex.sctps.smartid.datamap;

import java.io.Serializable;

/*
 {
 "type":0,
 "tx":	10000,
 "rx":	15000,
 "freqs":	[5000000,54000000,108000000,162000000,216000000,270000000,324000000,378000000,432000000,486000000,540000000],
 "levels":	[-700,-700,-519,-547,-562,-604,-637,-675,-702,-727,-747]
 }
 */
public class DataMapSmartIDPathData implements Serializable {
    public int type;
    public int tx;
    public int rx;
    public int[] freqs;
    public int[] levels;
}
