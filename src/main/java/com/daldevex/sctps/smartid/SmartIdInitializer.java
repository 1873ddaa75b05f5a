/*
 * Keeps the Context passed at construction and a SmartIdInitListener supplied later through
 * setListener, both in package-visible fields.
 */
package com.daldevex.sctps.smartid;

import android.content.Context;

import com.daldevex.sctps.smartidutils.SmartIdInitListener;

public class SmartIdInitializer {

    SmartIdInitListener mSmartIdInitListener = null;
    Context mContext = null;

    public SmartIdInitializer(Context context) {
        mContext = context;
    }

    public void setListener(SmartIdInitListener smartIdInitListener) {
        mSmartIdInitListener = smartIdInitListener;
    }

    public void initialize(){
    }
}
