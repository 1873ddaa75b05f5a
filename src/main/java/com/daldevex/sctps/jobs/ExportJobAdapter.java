/*
 * Shows loaded jobs as rows of an export list: setData replaces the adapter's entries with a
 * JobEntry list, and getView fills a recycled or newly inflated export_job_row with each job's ID
 * and ticket text and, when present, its modified time. A ViewHolder kept in each row's tag
 * carries the two text views from one getView call to the next.
 */
package com.daldevex.sctps.jobs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.database.JobData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ExportJobAdapter extends ArrayAdapter<JobEntry> {

    private LayoutInflater mInflater;

    /**
     * Stored in the row's tag so that a recycled row reuses its text views instead of looking them
     * up again.
     */
    static class ViewHolder {
        public TextView ticketTextView;
        public TextView ticketDateTextView;
    }

    public ExportJobAdapter(Context ctx) {

        super(ctx, android.R.layout.simple_list_item_2);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /* create a new view row as needed */
        View rowView = convertView;

        if (rowView == null) {

            /*
             * there is no view available...creating a new view item
             */
            rowView = mInflater.inflate(R.layout.export_job_row, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.ticketTextView = (TextView) rowView.findViewById(R.id.ticketText);
            viewHolder.ticketDateTextView = (TextView) rowView.findViewById(R.id.jobDateText);
            rowView.setTag(viewHolder);

        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();

        JobEntry jobEntry = getItem(position);
        final JobData job = jobEntry.getJob();

        // With mBan 42 and mTicket 7 the row reads " ID: 42 Ticket: 7", including the leading
        // space.
        String ban = " ID: " + job.mBan;
        String ticket = " Ticket: " + job.mTicket;
        holder.ticketTextView.setText(ban + ticket);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Formatting runs only for a non-null date, because SimpleDateFormat.format throws on
        // null.
        if (job.mModifiedDate != null) {
            holder.ticketDateTextView.setText(sdf.format(job.mModifiedDate));
        }

        return rowView;
    }

    public void setData(List<JobEntry> data) {

        // Clearing first leaves the adapter holding exactly the given list, and a null list leaves
        // it empty.
        clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                add(data.get(i));
            }
        }

    }

}
