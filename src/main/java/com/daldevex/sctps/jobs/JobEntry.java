/*
 * Wraps one JobData row for the job lists and exposes its modified date and exported flag, which
 * the loader's sort and the adapters read.
 */
package com.daldevex.sctps.jobs;

import android.content.AsyncTaskLoader;

import com.daldevex.sctps.database.JobData;

import java.util.Date;
import java.util.List;

public class JobEntry {

    private AsyncTaskLoader<List<JobEntry>> mLoader;
    private JobData mJob;

    public JobEntry(AsyncTaskLoader<List<JobEntry>> loader, JobData jobData) {

        mLoader = loader;
        mJob = jobData;

    }

    public JobData getJob() {

        return mJob;

    }

    public Date getModifiedDate() {

        return mJob.mModifiedDate;

    }

    public boolean isExported() {

        // Only a stored value of exactly 1 counts as exported, and any other value reads as not
        // exported.
        return (mJob.mExported == 1);

    }

}
