/*
 * Callback told whether an initialization step finished successfully.
 */
package com.daldevex.sctps.dazzle;

public interface DazzleInitListener {
    public void onInitialize(boolean success);
}
