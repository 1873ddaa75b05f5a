/*
 * Plain row model: display text and an enabled flag.
 */
package com.daldevex.sctps.smartid;

public class StartTestItem{
    public String text;
    public boolean mEnable = false;
}
