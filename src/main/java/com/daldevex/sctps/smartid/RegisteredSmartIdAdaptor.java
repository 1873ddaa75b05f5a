/*
 * Binds a vector of probe records to list rows, showing each record's numeric tag as one character
 * beside its location/equipment text. Two references are kept: the full list and the list
 * currently shown. The constructor and SetData point both at the same vector. Filtering builds a
 * new vector and publishResults swaps it in as the shown list. SetCharArr must be called before
 * filtering with a non-empty constraint, because performFiltering reads charArr.
 */
package com.daldevex.sctps.smartid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartIDProbe;

import java.util.ArrayList;
import java.util.Vector;

public class RegisteredSmartIdAdaptor extends BaseAdapter   {

	
	private Vector<DataMapStartSmartIDProbe> registeredSmartIdList = new Vector<DataMapStartSmartIDProbe>();
	private LayoutInflater mInflater;
	private ItemFilter mFilter = new ItemFilter();
	public String [] charArr;
	private Vector<DataMapStartSmartIDProbe> filteredData = new Vector<DataMapStartSmartIDProbe>();
	private ArrayList<String> mnList = new ArrayList<String>();
	
	
	public RegisteredSmartIdAdaptor(Context context, Vector<DataMapStartSmartIDProbe> registeredList) {
		mInflater = LayoutInflater.from(context);
		registeredSmartIdList = registeredList;
		filteredData = registeredList;
	}

	public int getCount() {
		// A null shown list counts as zero rows rather than failing.
		return (filteredData!=null)?filteredData.size():0;
	}

	public Object getItem(int arg0) {
		return filteredData.get(arg0);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so an id changes whenever filtering shifts a row.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.registered_smart_id_list_item, null);
			holder = new ViewHolder();
			holder.txtsmartId = (TextView) convertView.findViewById(R.id.registeredsmarttext);
			holder.txtequip = (TextView)convertView.findViewById(R.id.locationequpregistered);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows may have been hidden; make them visible again
		convertView.setVisibility(View.VISIBLE);
		holder.txtsmartId.setVisibility(View.VISIBLE);
		holder.txtequip.setVisibility(View.VISIBLE);
		
		DataMapStartSmartIDProbe smartIdobj = filteredData.get(position);
		if (smartIdobj!=null) {
			convertView.setVisibility(View.VISIBLE);
			holder.txtsmartId.setVisibility(View.VISIBLE);
			holder.txtequip.setVisibility(View.VISIBLE);
			
			// The tag is treated as a character code, so a tag of 65 shows as "A".
			char locatedSmartText = (char)smartIdobj.tag;
			holder.txtsmartId.setText(new StringBuilder(String.valueOf(locatedSmartText)).toString());
			holder.txtequip.setText(smartIdobj.locequip);
		}
		
		return convertView;
	}
	
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		// Keeps only the entries whose tag letter matches none of the letters in charArr
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new Filter.FilterResults();
			// The constraint's text is never compared; only whether it is empty matters. A null or
			// empty constraint restores the full list.
			if (constraint != null && constraint.length() != 0) {
				Vector<DataMapStartSmartIDProbe> list = registeredSmartIdList;
				int count = list.size();
				final Vector<DataMapStartSmartIDProbe> nlist = new Vector<DataMapStartSmartIDProbe>(count);
				DataMapStartSmartIDProbe probe;
				String toCompare;
				boolean found = false;
				for (int i = 0; i < count; i++) {
					probe = list.get(i);
					// Both sides are lowercased, so matching ignores case: tag 'B' with charArr
					// {"a","b"} matches "b" and the entry is dropped.
					toCompare = new StringBuilder(String.valueOf((char)probe.tag)).toString().toLowerCase();
					// found ends true only when some letter matched and the loop broke early.
					for (int j = 0; j < charArr.length; j++) {
					String filterString = charArr[j].toLowerCase();
					if (toCompare.contains(filterString)) {
						found = true;
						break;
					} else {
						found = false;
					}
					}
					if(!found){
						nlist.add(probe);
					}

				}
				results.values = nlist;
				results.count = nlist.size();
				return results;
			} else {
				results.values = registeredSmartIdList;
				results.count = registeredSmartIdList.size();
				return results;
			}

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
			// Runs on the UI thread; replacing the shown list before notifying makes the view
			// redraw from the new data.
			filteredData = (Vector<DataMapStartSmartIDProbe>) results.values;
			notifyDataSetChanged();
		}

	}

	class ViewHolder {
		TextView txtsmartId;
		private TextView txtequip;
	}

	public void SetCharArr(String[] arrLetters) {
		charArr = arrLetters;
	}
	
	/**
	 * Both references share one vector, so any earlier filter result is discarded.
	 */
	public void SetData(Vector<DataMapStartSmartIDProbe> datamap){
		filteredData = datamap;
		registeredSmartIdList = datamap;
	}

	public Vector<DataMapStartSmartIDProbe> GetFilteredData(){
		
		// When the shown list is null, it falls back to the full list and keeps that choice.
		if(filteredData!=null) {
			return filteredData;
		}else{
			filteredData = registeredSmartIdList;
			return filteredData;
		}
	}
}
