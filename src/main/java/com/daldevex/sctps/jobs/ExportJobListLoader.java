package com.daldevex.sctps.jobs;

import android.content.Context;

import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Loads the export queue (the job files waiting for upload) the way JobListLoader loads the job
 * table, newest first, and reloads on the same job broadcasts.
 */
public class ExportJobListLoader extends JobListLoader {

    /**
     * Orders newest modification date first. Undated entries go after all dated ones, and two
     * undated entries compare equal, which keeps the ordering consistent for Collections.sort.
     */
    private static final Comparator<JobEntry> NEWEST_FIRST = new Comparator<JobEntry>() {

        @Override
        public int compare(JobEntry entry1, JobEntry entry2) {
            Date date1 = entry1.getModifiedDate();
            Date date2 = entry2.getModifiedDate();
            if (date1 == null || date2 == null) {
                // a job without a date goes last
                return date1 == date2 ? 0 : (date1 == null ? 1 : -1);
            }
            // Arguments are swapped to get descending order.
            return date2.compareTo(date1);
        }
    };

    public ExportJobListLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public List<JobEntry> loadInBackground() {
        List<JobData> jobs = FileUtils.getExportJobList(getContext());
        List<JobEntry> jobList = new ArrayList<JobEntry>();
        // A null list from FileUtils gives an empty result, never null.
        if (jobs != null) {
            for (JobData job : jobs) {
                jobList.add(new JobEntry(this, job));
            }
        }
        Collections.sort(jobList, NEWEST_FIRST);
        return jobList;
    }
}
