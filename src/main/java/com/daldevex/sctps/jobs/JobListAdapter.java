/*
 * Backs the main job list, showing each JobEntry in a job_row_item with its ID and ticket text,
 * its modified time and its status icons. The adapter has two display modes: in NORMAL_MODE rows
 * show whether a job is active, and in MANAGE_MODE they show a checkbox whose state comes from
 * mSelectedItems, which toggleSelectedItemValue flips for one list position at a time. Callers
 * switch modes with setMode and read the selection through getSelectedItemsArray. getView reads
 * both each time it binds a row, so a change shows when rows are next drawn.
 */
package com.daldevex.sctps.jobs;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.database.JobData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class JobListAdapter extends ArrayAdapter<JobEntry> {

    public static final int NORMAL_MODE = 0;
    public static final int MANAGE_MODE = 1;

    private LayoutInflater mInflater;

    /**
     * Holds either NORMAL_MODE or MANAGE_MODE, and getView treats any value other than NORMAL_MODE
     * as manage mode.
     */
    private int mCurrentMode = NORMAL_MODE;

    /**
     * Keeps the list of items selected in the listView. The items are
     * identified by the position of the item in the underlying dataSet.
     */
    private SparseBooleanArray mSelectedItems;

    static class ViewHolder {
        public TextView ticketTextView;
        public TextView ticketDateTextView;
        public ImageView activeJobView;
        public ImageView selectedView;
        public ImageView exportedView;
    }

    /**
     * getView inflates job_row_item itself, so the layout resource passed to the superclass is not
     * what the rows display.
     */
    public JobListAdapter(Context ctx) {
        super(ctx, android.R.layout.simple_list_item_2);
        mSelectedItems = new SparseBooleanArray();
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMode(int mode) {
        mCurrentMode = mode;
    }

    public int getMode() {
        return mCurrentMode;
    }

    /**
     * A position that was never toggled reads as false, so its first toggle selects it.
     * Deselecting stores false instead of removing the key, so the array's size counts every
     * position ever toggled and readers must check each value.
     */
    public void toggleSelectedItemValue(int position) {
        if (mSelectedItems.get(position)) {
            mSelectedItems.put(position, false);
        } else {
            mSelectedItems.put(position, true);
        }
    }

    /**
     * Returns the live array, not a copy, so later toggles show up in an array a caller already
     * holds.
     */
    public SparseBooleanArray getSelectedItemsArray() {
        return mSelectedItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /*
         * View holder is used to store row view and its subviews to make get view fast. View holder
         * saves the row view and its sub view, so you don't have to search the view using
         * findViewById function. You can reuse row view and the sub views to display data on row
         * view
         */
        View rowView = convertView;
        if (rowView == null) {
            /*
             * there is no view available...creating a new view item
             */
            rowView = mInflater.inflate(R.layout.job_row_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.ticketTextView = (TextView) rowView.findViewById(R.id.ticketText);
            viewHolder.ticketDateTextView = (TextView) rowView.findViewById(R.id.jobDateText);
            viewHolder.activeJobView = (ImageView) rowView.findViewById(R.id.idActive);
            viewHolder.selectedView = (ImageView) rowView.findViewById(R.id.idCheckBox);
            viewHolder.exportedView = (ImageView) rowView.findViewById(R.id.idExportedIcon);

            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();

        JobEntry jobEntry = getItem(position);
        final JobData job = jobEntry.getJob();

        String ban = "ID: " + job.mBan;
        String ticket = " Ticket: " + job.mTicket;
        holder.ticketTextView.setText(ban + ticket);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The pattern uses a 24-hour clock, so a time of 2:05:09 PM shows as 14:05:09.
        holder.ticketDateTextView.setText(sdf.format(job.mModifiedDate));

        // Both branches set the visibility of both icons and the row background, because a
        // recycled row still carries the previous job's state.
        if (mCurrentMode == NORMAL_MODE) {
            /* display the active image */
            if (job.mActive == 1) {
                holder.activeJobView.setVisibility(View.VISIBLE);
            } else {
                holder.activeJobView.setVisibility(View.INVISIBLE);
            }
            holder.selectedView.setVisibility(View.INVISIBLE);
            rowView.setBackgroundResource(android.R.color.white);

        } else {
            /* display the selected image */
            holder.selectedView.setVisibility(View.VISIBLE);

            /* remove any active image if any */
            holder.activeJobView.setVisibility(View.INVISIBLE);

            // Selection is looked up by list position. A selected row gets the checked image and a
            // blue background.
            if (mSelectedItems.get(position) == true) {
                holder.selectedView.setImageResource(R.drawable.btn_check_on);
                rowView.setBackgroundResource(android.R.color.holo_blue_bright);
            } else {
                holder.selectedView.setImageResource(R.drawable.btn_check_off);
                rowView.setBackgroundResource(android.R.color.white);
            }
        }

        if (job.mExported == 1) {
            holder.exportedView.setVisibility(View.VISIBLE);
        } else {
            holder.exportedView.setVisibility(View.INVISIBLE);
        }
        // The icon image is set again on every call, and only its visibility, set above, depends
        // on mExported being 1.
        holder.exportedView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cloud_upload));

        return rowView;
    }

    private void printSelectedItems() {
        Log.i("JobListAdapter", "printSelectedItems");
        // Logs every stored key, including positions that were toggled back to false.
        for (int i = 0; i < mSelectedItems.size(); i++) {
            Log.i("JobListAdapter", "Selected Item position : " + mSelectedItems.keyAt(i) + ";value : " + mSelectedItems.valueAt(i));
        }

    }

    @Override
    public JobEntry getItem(int position) {
        return super.getItem(position);
    }

    public void setData(List<JobEntry> data) {

        // Replaces the whole dataset. mSelectedItems is left as it is, so its keys then refer to
        // whatever entries sit at those positions.
        clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                add(data.get(i));
            }
        }

    }

}
