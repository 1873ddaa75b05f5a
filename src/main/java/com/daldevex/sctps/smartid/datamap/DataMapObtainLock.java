/*
 * Holds an obtain_lock reply: the command name, an integer result and the sid string.
 */
package com.daldevex.sctps.smartid.datamap;

/**
 {
 "command":"obtain_lock",
 "result":0,
 "sid":	"00000001"
 }
 */
public class DataMapObtainLock {
    public String command;
    public int result;
    public String sid;
}
