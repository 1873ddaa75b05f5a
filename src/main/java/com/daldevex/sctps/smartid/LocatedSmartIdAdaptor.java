/*
 * Feeds a list view with one row per located smart ID, showing the ID's label as a single
 * character and its location equipment. The adapter holds the vector it is given. getView fills
 * recycled rows through a holder kept in each row's tag, and addData swaps in a new vector and
 * asks the list to redraw.
 */
package com.daldevex.sctps.smartid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;

import java.util.Vector;

/**
 * <Adapter that displays the located smart IDs with their equipment.> </br>
 */
public class LocatedSmartIdAdaptor extends BaseAdapter {

	private LayoutInflater mInflater;
	private Vector<DataMapSmartIDStatusSID> locatedSmartIdList;

	public LocatedSmartIdAdaptor(Context context,
			Vector<DataMapSmartIDStatusSID> lcoSidvector) {

		mInflater = LayoutInflater.from(context);
		locatedSmartIdList = new Vector<DataMapSmartIDStatusSID>();
		// Only a reference is kept, so the caller's vector and this adapter share one list, and
		// later changes to it show when the list redraws.
		locatedSmartIdList = lcoSidvector;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return locatedSmartIdList != null ? locatedSmartIdList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return locatedSmartIdList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when the list has none to recycle. A recycled row brings its
		// holder back from the tag, so the two findViewById lookups are skipped.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.located_smart_id_list_item,
					null);
			holder = new ViewHolder();
			holder.txtsmartId = (TextView) convertView.findViewById(R.id.locatedsmarttext);
			holder.txtequip = (TextView) convertView.findViewById(R.id.locationequp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DataMapSmartIDStatusSID smartIdobj = locatedSmartIdList.get(position);
		
		
		if (smartIdobj != null) {
			// The numeric label is cast to a character, so a label of 65 is shown as "A".
			char locatedSmartText = (char) smartIdobj.label;
			holder.txtsmartId.setText(locatedSmartText + "");
			holder.txtequip.setText(smartIdobj.locEquip);
		}
		return convertView;
	}


	void addData(Vector<DataMapSmartIDStatusSID> smartidlist) {
		locatedSmartIdList = smartidlist;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView txtsmartId;
		private TextView txtequip;

	}
}
