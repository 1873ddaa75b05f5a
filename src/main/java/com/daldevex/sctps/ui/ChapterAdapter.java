/*
 * A list adapter over ChapterBean rows for the chapter drawer shared by QuickCardActivity and
 * ManualTabActivity. Each row shows a title and a highlight when it is selected. A tap on a row
 * loads that chapter's HTML page from the documents directory into the host's web view, closes an
 * open drawer and keeps exactly one row selected. The list is held by reference, so selection
 * flags are changed on the caller's beans directly.
 */
package com.daldevex.sctps.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.bean.ChapterBean;
import com.daldevex.sctps.utils.FileUtils;

import java.util.ArrayList;

public class ChapterAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Context ctx;
    private ArrayList<ChapterBean> list;
    /**
     * Caches the row's views on the row itself so recycled rows skip findViewById.
     */
    class ViewHolder
    {
    	
        public TextView txt_Title;
        public RelativeLayout relLayItem;
    }
    public ChapterAdapter(Context ctx, ArrayList<ChapterBean>  contact) {
    	this.list = contact;
    this.ctx = ctx;
    inflater = LayoutInflater.from(ctx);

    }
    public int getCount() {
		return list.size();
    }

	public Object getItem(int position) {
		return list.get(position);
    }
	public long getItemId(int position) {
		return 0;
    }
	public View getView(final int pos, View view, ViewGroup arg2) {

    // Rows are inflated only when the list view has none to recycle; otherwise the existing holder
    // is reused.
    if(view==null)
    {
    	view = inflater.inflate(R.layout.inflate_list_item1, null);
        ViewHolder holder = new ViewHolder();
        holder.txt_Title = (TextView) view.findViewById(R.id.txt_Title);
        holder.relLayItem = (RelativeLayout) view.findViewById(R.id.relLayItem);
        view.setTag(holder);
    }

    ViewHolder holder = (ViewHolder) view.getTag();

    	holder.txt_Title.setText(list.get(pos).title);
    	// The click handler reads the bean from the tag and the position from the id, so a
    	// recycled row always acts on its current item.
    	holder.relLayItem.setTag(list.get(pos));
    	holder.relLayItem.setId(pos);
    	// Selected rows get a blue background; the others get white, which resets any colour left
    	// on a recycled row.
    	if(list.get(pos).isSelected)
    	{
    			holder.relLayItem.setBackgroundColor(Color.parseColor("#ff33b5e5"));
    	}else
    	{
			holder.relLayItem.setBackgroundColor(Color.parseColor("#ffffff"));

    	}
    holder.relLayItem.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			ChapterBean info = (ChapterBean) v.getTag();
			
			// Importent : QuickCard and Manual Use same tile
			if(ctx instanceof QuickCardActivity)
			{
		        QuickCardActivity inst = (QuickCardActivity) ctx;		        
		        inst.itemClickedPos = v.getId();
		        // The URL is the documents directory, then html/quickcard/, then the trimmed html
		        // name; for example, " ch1.html " becomes .../html/quickcard/ch1.html.
		        inst.wWiew.loadUrl("file:///" + FileUtils.getDocumentsDirPath(inst) +
		        			"html/quickcard/"+info.html.trim());
		        
		        //Close Drawer after item selection
		        if(inst.frameDrawer  != null)
		        if(inst.frameDrawer.getVisibility() == View.VISIBLE)
		        {
		        	inst.closeDrawer();
		        }
			}
			else if(ctx instanceof ManualTabActivity)
			{
				ManualTabActivity inst = (ManualTabActivity) ctx;
				inst.itemClickedPos = v.getId();;
				inst.wWiew.loadUrl("file:///" + FileUtils.getDocumentsDirPath(inst) +
							"html/manual/"+info.html.trim());
				 //Close Drawer after item selection
		        if(inst.frameDrawer  != null)
		        if(inst.frameDrawer.getVisibility() == View.VISIBLE)
		        {
		        	inst.closeDrawer();
		        }
			}
			
			// Tapping the row that is already selected skips the reset and the refresh. Otherwise
			// every flag is cleared before one is set.
			if(!info.isSelected)
			{
				for (ChapterBean bean : list) {
					bean.isSelected = false;
				}
				info.isSelected = true;
				ChapterAdapter.this.notifyDataSetChanged();
			}
		}
	});
	 return view;
   
}
}
