/*
 * Loads all jobs from the database on a background thread, wraps each in a JobEntry and sorts them
 * so that unexported jobs come first, newest modification first within each group. The result is
 * cached in mJobs, handed back at once on a later start, and replaced only when a new load is
 * delivered. onStartLoading registers a JobListObserver once, and that observer's broadcasts mark
 * the content as changed: this forces a reload while the loader is started, or at the next start
 * otherwise. onReset unregisters the observer and drops the cache.
 */
package com.daldevex.sctps.jobs;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JobListLoader extends AsyncTaskLoader<List<JobEntry>> {

    private static final boolean DEBUG = true;
    private static final String TAG = JobListLoader.class.getSimpleName();

    /**
     * Sorts non-exported jobs before exported ones, then newest modified date first. Two equal
     * dates compare as equal.
     */
    private static final Comparator<JobEntry> JOB_COMPARATOR = new Comparator<JobEntry>() {

        @Override
        public int compare(JobEntry entry1, JobEntry entry2) {
            if (entry1.isExported() && !entry2.isExported()) {
                return 1;
            }
            if (!entry1.isExported() && entry2.isExported()) {
                return -1;
            }
            // The arguments are reversed to order by descending date, so an entry modified at
            // 10:00 sorts before one modified at 09:00.
            return entry2.getModifiedDate().compareTo(entry1.getModifiedDate());
        }

    };

    JobDataDbAdaptor mAdapter;

    private List<JobEntry> mJobs;

    /*
     * Loads the list of jobs from the database, non-exported jobs first and newest first
     */
    public JobListLoader(Context ctx) {

        super(ctx);
        // Creating a new database adapter
        mAdapter = new JobDataDbAdaptor(ctx);

    }

    @Override
    public List<JobEntry> loadInBackground() {
        if (DEBUG) {
            JdsuLog.i(TAG, "+++ loadInBackground() called! +++");
        }

        mAdapter.open();
        // Whatever order the query returns, the sort below sets the final order. Collections.sort
        // is stable, so entries with the same export state and date keep the query's order.
        List<JobData> jobs = mAdapter.getList(null, "modified_date");

        if (jobs == null) {
            jobs = new ArrayList<JobData>();
        }

        /* convert the list of JobData to list of JobEntry */
        List<JobEntry> jobList = new ArrayList<JobEntry>(jobs.size());
        for (int i = 0; i < jobs.size(); i++) {
            jobList.add(new JobEntry(this, jobs.get(i)));
        }
        Collections.sort(jobList, JOB_COMPARATOR);
        return jobList;
    }

    @Override
    public void deliverResult(List<JobEntry> jobs) {
        // A result that arrives after a reset is discarded unless it is null. A null result still
        // replaces the cache below.
        if (isReset()) {
            if (DEBUG) {
                Log.w(TAG, "+++ Warning! An async query came in while the Loader was reset! +++");
            }

            if (jobs != null) {
                releaseResources(jobs);
                return;
            }
        }

        // The new list is cached even when the loader is not started, so onStartLoading can
        // deliver it later without reloading.
        List<JobEntry> oldJobs = mJobs;
        mJobs = jobs;

        if (isStarted()) {
            if (DEBUG) {
                Log.i(TAG, "+++ Delivering results to the LoaderManager for the List activity to display! +++");
            }

            super.deliverResult(jobs);
        }

        // The previous list is released only when a different list replaced it, so redelivering
        // the cached list from onStartLoading keeps it.
        if (oldJobs != null && oldJobs != jobs) {
            if (DEBUG) {
                Log.i(TAG, "+++ Releasing any old data associated with this Loader. +++");
            }

            releaseResources(oldJobs);
        }

    }

    @Override
    protected void onStartLoading() {
        if (DEBUG) {
            Log.i(TAG, "+++ onStartLoading() called! +++");
        }

        if (mJobs != null) {
            if (DEBUG) {
                Log.i(TAG, "+++ Delivering previously loaded data to the client...");
            }

            deliverResult(mJobs);
        }

        // Created once per reset cycle. Its constructor registers it for the job list broadcasts,
        // and onReset unregisters it and clears the field.
        if (mJobObserver == null) {
            mJobObserver = new JobListObserver(this);
        }

        // takeContentChanged reports and clears a change that was flagged while the loader was
        // stopped. A broadcast received then forces a fresh load, even though the cached jobs were
        // just delivered.
        if (takeContentChanged()) {
            if (DEBUG) {
                Log.i(TAG, "+++ A content change has been detected... so force load! +++");
            }

            forceLoad();
        } else if (mJobs == null) {
            if (DEBUG) {
                Log.i(TAG, "+++ The current data is data is null... so force load! +++");
            }

            forceLoad();
        }

    }

    @Override
    protected void onStopLoading() {
        if (DEBUG) {
            Log.i(TAG, "+++ onStopLoading() called! +++");
        }

        // Attempt to cancel the current load task if possible.
        cancelLoad();

    }

    @Override
    protected void onReset() {
        if (DEBUG) {
            Log.i(TAG, "+++ onReset() called! +++");
        }

        // Ensure the loader is stopped
        onStopLoading();

        // Dropping the cache makes the next onStartLoading run a full load.
        if (mJobs != null) {
            releaseResources(mJobs);
            mJobs = null;
        }

        if (mJobObserver != null) {
            LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getContext());
            localBroadcaster.unregisterReceiver(mJobObserver);
            mJobObserver = null;
        }

    }

    @Override
    public void onCanceled(List<JobEntry> jobs) {
        if (DEBUG) {
            Log.i(TAG, "+++ onCanceled() called! +++");
        }

        super.onCanceled(jobs);

        releaseResources(jobs);

    }

    private void releaseResources(List<JobEntry> jobs) {
        // For a simple List<> there is nothing to do. For something
        // like a Cursor, we would close it here.
    }

    @Override
    public void forceLoad() {
        if (DEBUG) {
            Log.i(TAG, "+++ forceLoad() called! +++");
        }

        super.forceLoad();

    }

    /**
     * Null whenever no receiver is registered. It is set in onStartLoading and cleared in onReset.
     */
    private JobListObserver mJobObserver;

}
