/*
 * The "Export Queue" screen, which fills a list of job entries from a loader. onCreate inflates
 * the job_export layout into the base activity's container and sets up the action bar. It also
 * echoes any incoming "KEY_MODE" back as the result, then starts or reconnects to the loader. The
 * LoaderCallbacks methods create an ExportJobListLoader, pass each finished list to the adapter
 * and refresh it, and clear the adapter when the loader resets. onStart marks the controller tab
 * as selected in the bottom bar.
 */
package com.daldevex.sctps.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;
import com.daldevex.sctps.jobs.ExportJobAdapter;
import com.daldevex.sctps.jobs.ExportJobListLoader;
import com.daldevex.sctps.jobs.JobEntry;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.List;

public class JobExportActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<JobEntry>>
{
    private static final String TAG = JobExportActivity.class.getSimpleName();

    public static final int REQUEST_CODE_JOB_EXPORT_ACTIVITY = 100;

    private ListView exportJobsListView = null;
    private ExportJobAdapter mExportJobAdapter = null;

    RelativeLayout.LayoutParams mLayoutParams = null;

    /**
     * The same id is used to look up the loader and to initialise it, so both calls refer to the
     * same loader.
     */
    private static final int LOADER_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.hold);
        addActivity(R.layout.job_export);
        mActionBar.setTitle("Export Queue");
        mActionBar.setBackBtn("Jobs");
        exportJobsListView = (ListView) findViewById(R.id.listViewDisplayJobs);
        mExportJobAdapter = new ExportJobAdapter(this);
        exportJobsListView.setAdapter(mExportJobAdapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // getInt returns 0 when the key is absent.
            int mode = extras.getInt("KEY_MODE");
            Intent intent = new Intent();
            intent.putExtra("KEY_MODE", mode);
            // The result is set at creation, so the caller receives the mode however the screen is
            // closed.
            setResult(RESULT_OK, intent);
        }

        Log.i(TAG, "+++ Calling initLoader()! +++");
        // This lookup only chooses which message to log. initLoader does the actual work.
        Loader<List<JobEntry>> loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader == null)
        {
            Log.i(TAG, "+++ Initializing the new Loader... +++");
        } else
        {
            Log.i(TAG, "+++ Reconnecting with existing Loader (id '1')... +++");
        }
        // initLoader reuses a loader already registered under this id, for example after a
        // configuration change, and calls onCreateLoader only when none exists.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.hold);
    }

    private void addActivity(int resourceLayout)
    {
        // The layout is inflated with no parent, and the layout params are supplied when it is
        // added below.
        LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(
                resourceLayout, null);

        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Any content already in the shared container is removed, so this screen's layout replaces
        // it.
        mBaseActivityContainer.removeAllViews();
        mBaseActivityContainer.addView(vg, mLayoutParams);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The saved tab and the bottom bar highlight are both set to the controller tab, so the
        // two stay in step.
        InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
        mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
    }

    @Override
    public Loader<List<JobEntry>> onCreateLoader(int id, Bundle args)
    {
        JdsuLog.i(TAG, "+++ onCreateLoader() called! +++");
        return new ExportJobListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<JobEntry>> loader, List<JobEntry> data) {
        JdsuLog.i(TAG, "+++ onLoadFinished() called! +++");
        mExportJobAdapter.setData(data);
        mExportJobAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<JobEntry>> loader)
    {
        JdsuLog.i(TAG, "+++ onLoadReset() called! +++");
        // Passing null empties the adapter, so the list no longer refers to data the loader is
        // releasing.
        mExportJobAdapter.setData(null);
        mExportJobAdapter.notifyDataSetChanged();
    }

    @Override
	public void onBackPressed() {
		// The push-right transition matches the action bar's back button, so both ways of leaving
		// look the same.
		super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
	}


}
