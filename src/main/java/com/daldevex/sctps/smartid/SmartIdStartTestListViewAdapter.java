/*
 * Lists StartTestItem entries, one row per item, showing its text and a tick image that is visible
 * only when mEnable is true. Each getView call inflates a fresh row and ignores convertView.
 */
package com.daldevex.sctps.smartid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;

import java.util.ArrayList;

public class SmartIdStartTestListViewAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<StartTestItem> objectsList ;
    private SmartIDTestActivity mTestObj;

    public SmartIdStartTestListViewAdapter(Context context, ArrayList<StartTestItem> values,SmartIDTestActivity testObj) {
        this.context = context;
        objectsList= new ArrayList<StartTestItem>();
        // The caller's list object itself is kept, replacing the empty list made above, so later
        // changes to it appear on the next redraw.
        this.objectsList=values;
        this.mTestObj = testObj;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (objectsList != null ? objectsList.size() : 0) ;
    }

    @Override
    public StartTestItem getItem(int position) {
        return objectsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.smart_id_start_test_list_item, parent, false);
        RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.listlay);
        TextView textView = (TextView) rowView.findViewById(R.id.listtext);
        // Appending "" turns a null text into the string "null".
        textView.setText(getItem(position).text + "");

         ImageView tick = (ImageView) rowView.findViewById(R.id.tickTestSmart);  
        // The visibility is set in both branches.
        if(! getItem(position).mEnable){
        	tick.setVisibility(View.INVISIBLE);
        }
        else  tick.setVisibility(View.VISIBLE);

        return rowView;
    }

}
