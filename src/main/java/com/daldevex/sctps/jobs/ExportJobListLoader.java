package com.daldevex.sctps.jobs;

import android.content.Context;

import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the export queue (the job files waiting for upload) the way JobListLoader loads the job
 * table, newest first, and reloads on the same job broadcasts.
 */
public class ExportJobListLoader extends JobListLoader {

    private static final Comparator<JobEntry> NEWEST_FIRST = new Comparator<JobEntry>() {

        @Override
        public int compare(JobEntry entry1, JobEntry entry2) {
            if (entry1.getModifiedDate() == null || entry2.getModifiedDate() == null) {
                return entry1.getModifiedDate() == null ? (entry2.getModifiedDate() == null ? 0 : 1) : -1;
            }
            return entry2.getModifiedDate().compareTo(entry1.getModifiedDate());
        }
    };

    public ExportJobListLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public List<JobEntry> loadInBackground() {
        List<JobData> jobs = FileUtils.getExportJobList(getContext());
        List<JobEntry> jobList = new ArrayList<JobEntry>();
        if (jobs != null) {
            for (JobData job : jobs) {
                jobList.add(new JobEntry(this, job));
            }
        }
        Collections.sort(jobList, NEWEST_FIRST);
        return jobList;
    }
}
