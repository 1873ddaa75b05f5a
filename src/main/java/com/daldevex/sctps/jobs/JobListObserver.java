package com.daldevex.sctps.jobs;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.daldevex.sctps.utils.JdsuLog;

import java.util.List;

/**
 * This Receiver is registered by the Loader to be called when the list of jobs is updated. The
 * onContentChanged of the loader is called on any of the registered job list broadcasts.
 */
public class JobListObserver extends BroadcastReceiver {

    /**
     * Registers itself on creation for three local actions; every one of them simply marks the
     * loader's content changed.
     */
    private final static String TAG = JobListObserver.class.getSimpleName();

    private AsyncTaskLoader<List<JobEntry>> mJobLoader;

    public JobListObserver(AsyncTaskLoader<List<JobEntry>> jobLoader) { 

        this.mJobLoader = jobLoader;
        IntentFilter filter = new IntentFilter("job_list_update");
        filter.addAction("export_job_list_update");
        filter.addAction("action_write_job_update");

        // The loader's context is used for LocalBroadcastManager, so the receiver is tied to the
        // application and not to an activity.
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(mJobLoader.getContext());
        localBroadcaster.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JdsuLog.i(TAG, "onReceive : " + intent.getAction());
        // onContentChanged reloads at once when the loader is started, or else flags it for the
        // next onStartLoading.
        this.mJobLoader.onContentChanged();
    }

}
