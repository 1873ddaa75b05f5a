/*
 * Holds two Vectors of SmartID data: probe records passed to the constructor, and located-ID
 * statuses supplied later through a setter. Both can be read and replaced through getters and
 * setters. Its adapter methods report zero items, no item and a null view, so a list bound to it
 * displays no rows.
 */
package com.daldevex.sctps.smartid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartIDProbe;

import java.util.Vector;

public class SmartIdsAdapter extends BaseAdapter {

    /**
     * Null until setmVectorLocatedSmartId is called, because the constructor does not set it.
     */
    private Vector<DataMapSmartIDStatusSID> mVectorLocatedSmartId;
    private Vector<DataMapStartSmartIDProbe>mVectorRegisterDataMapSmartIDStatusSID;
    private Context mContext;

    public Vector<DataMapSmartIDStatusSID> getmVectorLocatedSmartId() {
        return mVectorLocatedSmartId;
    }

    public void setmVectorLocatedSmartId(Vector<DataMapSmartIDStatusSID> mVectorLocatedSmartId) {
        this.mVectorLocatedSmartId = mVectorLocatedSmartId;
    }

    /**
     * This getter and the setter below read and write the probe vector given to the constructor,
     * not the located-ID vector.
     */
    public Vector<DataMapStartSmartIDProbe> getmVectorDataMapSmartIDStatusSID() {
        return mVectorRegisterDataMapSmartIDStatusSID;
    }

    public void setmVectorDataMapSmartIDStatusSID(
            Vector<DataMapStartSmartIDProbe> mVectorDataMapSmartIDStatusSID) {
        this.mVectorRegisterDataMapSmartIDStatusSID = mVectorDataMapSmartIDStatusSID;
    }

    public SmartIdsAdapter(Vector<DataMapStartSmartIDProbe>registerDataMapSmartIDStatusSID,Context context) {
        super();
        this.mVectorRegisterDataMapSmartIDStatusSID=registerDataMapSmartIDStatusSID;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // With a count of 0, an AdapterView never asks for getItem or getView.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
