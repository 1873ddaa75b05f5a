/*
 * Runs the job manager screen, which lists jobs, lets the user pick them and then add, edit,
 * delete or export them. A loader feeds the job list, and on tablets a second loader feeds the
 * export queue. Taps and button clicks call the job manager singleton. It answers through new
 * loader results and local broadcasts, which refresh the adapters and the button states. The
 * adapter mode splits the screen into normal mode (0) and manage mode (1). The selection is held
 * twice, in the list view's checked positions and in the adapter's selected array, so both are
 * cleared together and saved and restored across recreation.
 */
package com.daldevex.sctps.ui;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevex.sctps.R;
import com.daldevex.sctps.SctpsApplication;
import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.jobs.ExportJobAdapter;
import com.daldevex.sctps.jobs.ExportJobListLoader;
import com.daldevex.sctps.jobs.JobEntry;
import com.daldevex.sctps.jobs.JobListAdapter;
import com.daldevex.sctps.jobs.JobListLoader;
import com.daldevex.sctps.jobs.SchJobManager;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the loader callbacks itself, so one set of callbacks serves both loaders and tells
 * them apart by loader id.
 */
public class ManageJobsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<JobEntry>> {

    /**
     * Extra key for the tech id. It is sent to the add and edit screen and read back from every
     * successful activity result.
     */
    public static final String KEY_UUID = "uuid";

    private RelativeLayout.LayoutParams mLayoutParams;
    private Button mManageButton;
    private ViewGroup mManageModeActionGroup;
    private ViewGroup mNormalModeActionGroup;
    private Button mAddButton;
    private ViewGroup edit_layout;
    private TextView mTitleTextView;
    private ImageView cancel_button;

    private static final String TAG = ManageJobsActivity.class.getSimpleName();
    /**
     * Accept-button images, loaded in initAddEditPopUpWindow on tablets only. Because they are
     * static, every instance of this activity shares them. validateEditText enables the button
     * only when the enabled image is non-null.
     */
    private static Drawable mDrawableEnabled = null;
    private static Drawable mDrawableDisabled = null;

    /**
     * Loader ids. onCreateLoader, onLoadFinished and onLoaderReset all branch on these values, so
     * the ids must stay distinct.
     */
    private static final int JOB_LOADER_ID = 1;
    private static final int EXPORT_JOB_LOADER_ID = 2;

    /**
     * Bound to the main looper, so the delayed tasks posted during state restore run on the UI
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Extra keys used together with KEY_UUID to pass the selected job's circuit id and ticket to
     * the phone edit screen.
     */
    public static final String KEY_CIRCUIT_ID = "circuitid";
    public static final String KEY_WORK_TICKET = "workticket";

    private ListView mJobsListView;
    private TextView jobsCountText;
    private ListView exportJobsListView = null;
    private ExportJobAdapter mExportJobAdapter = null;
    private JobListAdapter mAdapter;
    /**
     * Orders jobs newest-modified first. For example, entries modified on days 3, 1 and 2 sort as
     * 3, 2, 1, so element 0 is the most recently modified job.
     */
    private static final Comparator<JobEntry> DATE_COMPARATOR = new Comparator<JobEntry>() {
        @Override
        public int compare(JobEntry item1, JobEntry item2) {
            return item1.getModifiedDate().after(item2.getModifiedDate()) ? -1 : 1;
        }
    };
    /**
     * Tech id used to prefill the add form. It is set from the newest loaded job, after each
     * accepted add or edit, and from returned activity results.
     */
    private String mLastTechId = null;
    private Button mbtnExport = null;
    private Button mbtnDelete = null;
    private Button mbtnEdit = null;
    private Button mbtnDone = null;
    private EditText mBanEditText;
    private EditText mTicketEditText;
    private EditText mUuidEditText;
    private ImageView mAcceptButton = null;
    /**
     * Dialog references are kept so that onSaveInstanceState can record whether either dialog was
     * showing and onRestoreInstanceState can reopen it.
     */
    private AlertDialog mAlertbox = null;
    private AlertDialog mExportAlertBox = null;
    /**
     * Only the tablet layout listener updates this flag as the window resizes. State restore sets
     * it true when a focused view id was saved.
     */
    private boolean isSoftKeyboardVisible = false;
    /**
     * Title shown on the tablet edit panel when it is opened by onClickEdit rather than
     * onClickAdd.
     */
    private static final String EDIT_TEXT_TITLE = "Edit Job";
    private static final String EXPORT_FILE_EXTENSION = ".xml";

    /**
     * Builds the screen, wires the list and refresh handlers, restores floating windows, and
     * starts the loaders that fill the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflates the job manager layout into the base container. This must come before any
        // findViewById below, because every view looked up here lives inside that layout.
        addActivity(R.layout.job_manager);

        mNormalModeActionGroup = (ViewGroup)findViewById(R.id.layoutNormalMode);
        mManageModeActionGroup = (ViewGroup)findViewById(R.id.layoutManageMode);
        mbtnExport = (Button)findViewById(R.id.btn_manage_job_export);
        mbtnDelete = (Button)findViewById(R.id.btn_add_job_manager_delete);
        mbtnEdit = (Button)findViewById(R.id.btn_manage_job_manager_edit);
        mbtnDone = (Button)findViewById(R.id.btn_add_job_manager_Done);
        mAddButton = (Button)findViewById(R.id.btn_add_job_manager_tab);
        mManageButton = (Button)findViewById(R.id.btn_manage_job_manager_tab);
        cancel_button = (ImageView)findViewById(R.id.cancel_button);

        // Disable the buttons. Will enable it after data loader is loaded.
        setNormalModeActions(false);

        // The list runs in multiple-choice mode, so getSelectedJobs reads the checked positions
        // from the list view. The adapter also keeps its own selected array for drawing rows.
        mAdapter = new JobListAdapter(this);
        mJobsListView = (ListView)findViewById(R.id.listViewDisplayJobs);
        mJobsListView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
        mJobsListView.setAdapter(mAdapter);

        // Phones get a job count label and use separate activities for add and edit. Tablets get
        // the inline edit panel, the export queue list and keyboard tracking. Only on tablets is
        // edit_layout non-null, which is why the handlers below check it for null.
        final boolean isTablet = GuiUtils.isDeviceTypeTablet(getApplicationContext());
        if (!isTablet) {
            jobsCountText = (TextView)findViewById(R.id.jobsCountText);
            mActionBar.setTitle("Jobs");
            mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
        } else {
            edit_layout = (LinearLayout)findViewById(R.id.edit_layout2);
            initAddEditPopUpWindow();

            mActionBar.setTitle("Job Manager");
            exportJobsListView = (ListView)findViewById(R.id.listViewExportJobs);
            mExportJobAdapter = new ExportJobAdapter(this);
            exportJobsListView.setAdapter(mExportJobAdapter);
            mBottomBar.handleMenuSeletion(BottomBar.JOB_MANAGER_BOTTOM_BAR_TAB);

            // Track soft keyboard visibility from the height of the activity root view
            final View activityRootView = findViewById(R.id.activityRoot);
            // The keyboard counts as visible when the root view is more than 100 pixels taller
            // than the visible frame. For example, a root height of 1600 with a visible frame from
            // 0 to 1000 gives 600, so the flag is set. With a frame height of 1580 the difference
            // is 20, so the flag is cleared.
            activityRootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            activityRootView.getWindowVisibleDisplayFrame(r);
                            int heightDiff = activityRootView.getRootView().getHeight()
                                    - (r.bottom - r.top);
                            if (heightDiff > 100) {
                                isSoftKeyboardVisible = true;
                            } else {
                                isSoftKeyboardVisible = false;
                            }
                        }
                    });
        }
        mActionBar.setRefreshButton();
        // Refresh fetches a new list when the connection state is 1. Otherwise it only asks the
        // manager to notify that the list changed, which reloads from local data.
        mActionBar.mActionRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (InternalSettings.getConnectionStateOnMainUi() == 1) {
                    SchJobManager.getInstance(v.getContext()).fetchJobList();
                } else {
                    SchJobManager.getInstance(v.getContext()).notifyJobListChanged();
                }
                // In manage mode, a refresh drops the selection, because the rows may change under
                // it and the edit, export and delete buttons would otherwise point at stale rows.
                if (mAdapter.getMode() == 1) {
                    // Clear selected items list before refreshing the buttons.
                    clearSelectedItems();
                    refreshButtonStates();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // In normal mode (0) a tap activates the job unless its active flag is already 1. In
        // manage mode a tap toggles the row's selection and recomputes which actions are allowed.
        mJobsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt,
                    long mylng) {

                // Ignore clicks while the edit layout is shown
                if (edit_layout != null && edit_layout.getVisibility() == View.VISIBLE) {
                    return;
                }

                Log.i(TAG, "+++ onItemClick : position = " + myItemInt);
                JobEntry entry = (JobEntry)mAdapter.getItem(myItemInt);

                JobData job = null;
                if (entry != null) {
                    job = entry.getJob();
                    Log.i(TAG, "Current job : " + job.toString());
                }

                // This branch reads job fields, so it relies on the adapter returning an entry for
                // the tapped position.
                if (mAdapter.getMode() == 0) {
                    if (job.mActive != 1) {
                        SchJobManager.getInstance(myView.getContext()).activateJob(job);
                    }
                } else {
                    // Toggles the adapter's copy of the selection. The list view's checked state
                    // is updated by the list itself in multiple-choice mode.
                    mAdapter.toggleSelectedItemValue(myItemInt);
                    refreshButtonStates();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // On a fresh start, a list fetch is requested only when connected. On recreation, no fetch
        // is made, and the device and help windows are reopened if they were visible when state
        // was saved.
        if (savedInstanceState == null) {
            if (InternalSettings.getConnectionStateOnMainUi() == 1) {
                Log.i(TAG, "Fetching job list");
                // Fetch the new job list only if connected
                SchJobManager.getInstance(this).fetchJobList();
            }
        } else {
            if (savedInstanceState.getInt("wasDeviceWindowShowing") == View.VISIBLE) {
                mDeviceWindow.showDevice();
            }
            if (savedInstanceState.getInt("wasHelpWindowShowing") == View.VISIBLE) {
                mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
            }
        }

        /*
         * Initialize the Loaders
         */
        Log.i(TAG, "+++ Calling initLoader()! +++");
        // The existing loader is looked up only for logging. initLoader below either reconnects to
        // a retained loader or creates one through onCreateLoader.
        Loader<List<JobEntry>> loader = getLoaderManager().getLoader(JOB_LOADER_ID);
        if (loader == null) {
            // No existing Loader, so initialize a new one.
            Log.i(TAG, "+++ Initializing the new Loader... +++");
        } else {
            Log.i(TAG, "+++ Reconnecting with existing Loader (id '" + JOB_LOADER_ID
                    + "')... +++");
        }

        // Note : ManageJobsActivity is a LoaderManager.LoaderCallbacks
        getLoaderManager().initLoader(JOB_LOADER_ID, null, this);

        // The export queue loader is started only on tablets, matching the tablet-only export
        // adapter that onLoadFinished fills.
        if (GuiUtils.isDeviceTypeTablet(this)) {
            getLoaderManager().initLoader(EXPORT_JOB_LOADER_ID, null, this);
        }
    }

    /**
     * Registers local broadcast receivers for the visible lifetime and marks the current bottom
     * bar tab. onStop undoes each registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final boolean isTablet = GuiUtils.isDeviceTypeTablet(this);
        // On phones, the export count label is filled now, then kept current by the export list
        // broadcast.
        if (!isTablet) {
            setExportedJobCount();
            IntentFilter filter = new IntentFilter();
            filter.addAction("export_job_list_update");
            filter.addAction("job_list_update");
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(
                    mExportListChangeReceiver, filter);
            InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
            mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
        } else {
            InternalSettings.setCurrentTab(BottomBar.JOB_MANAGER_BOTTOM_BAR_TAB);
            mBottomBar.handleMenuSeletion(BottomBar.JOB_MANAGER_BOTTOM_BAR_TAB);
        }

        // Both phones and tablets listen for job write results, which continue an export in
        // onWriteJobFileResponse.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_write_job_update");
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mWriteJobReceiver,
                filter);
    }

    /**
     * Unregisters the same receivers that onStart registered, with the same phone-only condition
     * for the export receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!GuiUtils.isDeviceTypeTablet(this)) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(
                    mExportListChangeReceiver);
        }
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mWriteJobReceiver);
    }

    /**
     * Saves the selection, list mode, open panel and dialogs, button enabled flags, floating
     * window visibility and keyboard focus. onRestoreInstanceState and onCreate read these keys
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save selected items.
        ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
        // Only keys whose value is true are saved. A row that was selected and then deselected can
        // stay in the sparse array with false, and it is left out here.
        for (int i = 0; i < mAdapter.getSelectedItemsArray().size(); i++) {
            int key = mAdapter.getSelectedItemsArray().keyAt(i);
            boolean value = mAdapter.getSelectedItemsArray().valueAt(i);
            if (value) {
                selectedIndices.add(key);
            }
        }
        outState.putIntegerArrayList("KEY_SELECTED_ROWS", selectedIndices);
        outState.putInt("KEY_LIST_MODE", mAdapter.getMode());
        // The edit panel and its title exist only on tablets, so their keys are written only
        // there.
        if (GuiUtils.isDeviceTypeTablet(getApplicationContext())) {
            outState.putInt("wasEditLayoutShowing", edit_layout.getVisibility());
            outState.putString("editTxt", mTitleTextView.getText().toString());
        }
        if (mAlertbox != null) {
            outState.putBoolean("wasDeleteAlertShowing", mAlertbox.isShowing());
        } else {
            outState.putBoolean("wasDeleteAlertShowing", false);
        }
        if (mExportAlertBox != null) {
            outState.putBoolean("wasExportAlertShowing", mExportAlertBox.isShowing());
        } else {
            outState.putBoolean("wasExportAlertShowing", false);
        }

        // Button enabled flags are saved as they stand, so a restored manage mode can show the
        // buttons before the delayed refresh recomputes them.
        outState.putBoolean("exportEnabled", mbtnExport.isEnabled());
        outState.putBoolean("editEnabled", mbtnEdit.isEnabled());
        outState.putBoolean("deleteEnabled", mbtnDelete.isEnabled());
        outState.putInt("wasDeviceWindowShowing", mDeviceWindow.getVisibility());
        outState.putInt("wasHelpWindowShowing", mHelpWindow.getVisibility());
        // The focused view is saved only when the keyboard counts as visible and a view has focus.
        if (isSoftKeyboardVisible && getCurrentFocus() != null) {
            outState.putInt("focusedViewForKeyboard", getCurrentFocus().getId());
        }

    }

    /**
     * Runs after onStart. It rebuilds manage mode, the selection, the edit panel, any open dialogs
     * and the keyboard focus from the saved keys.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int mode = savedInstanceState.getInt("KEY_LIST_MODE");

        // Selection and button state are restored only for manage mode (1). In normal mode no rows
        // are selectable.
        if (mode == 1) {

            ArrayList<Integer> selectedIndices = savedInstanceState
                    .getIntegerArrayList("KEY_SELECTED_ROWS");
            if (selectedIndices != null && selectedIndices.size() > 0) {
                // Each saved index is toggled once. The adapter's array is new after recreation,
                // so each toggle marks that row selected.
                for (int idx : selectedIndices) {
                    mAdapter.toggleSelectedItemValue(idx);

                }
                // Button states are recomputed half a second later on the main handler, from the
                // list view's checked positions. Meanwhile the saved enabled flags below are
                // applied directly.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshButtonStates();
                    }
                }, 500);
                final boolean exportEnabled = savedInstanceState.getBoolean("exportEnabled");
                if (exportEnabled) {
                    mbtnExport.setEnabled(true);
                    mbtnExport.setBackgroundResource(R.drawable.selector_export_icon);
                }
                final boolean editEnabled = savedInstanceState.getBoolean("editEnabled");
                if (editEnabled) {
                    mbtnEdit.setEnabled(true);
                    mbtnEdit.setBackgroundResource(R.drawable.selector_edit_icon);
                }
                final boolean deleteEnabled = savedInstanceState.getBoolean("deleteEnabled");
                if (deleteEnabled) {
                    mbtnDelete.setEnabled(true);
                    mbtnDelete.setBackgroundResource(R.drawable.selector_delete_icon);
                }
            }
            // Switches the action bars to manage mode and asks for a list notification, so the
            // loader delivers data to draw the restored selection.
            mNormalModeActionGroup.setVisibility(View.INVISIBLE);
            mManageModeActionGroup.setVisibility(View.VISIBLE);
            mAdapter.setMode(1);
            // Make sure that we have data for rendering.
            SchJobManager.getInstance(this).notifyJobListChanged();
        }
        // Reopens the tablet edit panel with its saved title, which tells Add Job and Edit Job
        // apart.
        if (GuiUtils.isDeviceTypeTablet(getApplicationContext())
                && savedInstanceState.getInt("wasEditLayoutShowing") == View.VISIBLE) {
            edit_layout.setVisibility(View.VISIBLE);
            mTitleTextView.setText(savedInstanceState.getString("editTxt"));
        }

        // Rebuilds the dialogs instead of reusing the old ones. showDeleteDialog still returns
        // early when the delete button is not yet enabled.
        if (savedInstanceState.getBoolean("wasDeleteAlertShowing")) {
            showDeleteDialog();
        }

        if (savedInstanceState.getBoolean("wasExportAlertShowing")) {
            showExportedDialog();
        }
        // getInt returns 0 when the key is absent, and 0 is treated as no saved focus. The
        // keyboard is shown half a second later for that view.
        final int keyboardFocusViewId = savedInstanceState.getInt("focusedViewForKeyboard");
        if (keyboardFocusViewId != 0) {
            sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKey(keyboardFocusViewId);
                }
            }, 500);
            isSoftKeyboardVisible = true;
        }

    }

    /**
     * On smaller devices, the action bar gets a back button labelled for the controller screen.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isXlargeDevice) {
            mActionBar.setBackBtn("Controller");
        }
    }

    /**
     * Shows the export queue size on the phone label. For example, a list of 3 gives "3 jobs", and
     * a null or empty list gives "0 jobs".
     */
    private void setExportedJobCount() {
        List<JobData> jobList = getExportedJobList();
        if (jobList != null && jobList.size() > 0) {
            Log.d(TAG, " +++ Export list size : " + jobList.size());
            jobsCountText.setText(new StringBuilder().append(jobList.size()).append(" jobs")
                    .toString());
        } else {
            Log.d(TAG, " +++ Export list size : 0");
            jobsCountText.setText("0 jobs");
        }
    }

    /**
     * Binds the tablet edit panel fields, loads both accept images, and makes every field re-run
     * validation after each change. The accept button starts disabled.
     */
    private void initAddEditPopUpWindow() {
        mBanEditText = (EditText)findViewById(R.id.circuit_id);
        mTicketEditText = (EditText)findViewById(R.id.work_ticket);
        mUuidEditText = (EditText)findViewById(R.id.tech_id);
        mTitleTextView = (TextView)findViewById(R.id.title_text);
        mAcceptButton = (ImageView)findViewById(R.id.accept_button);
        mAcceptButton.setEnabled(false);
        mDrawableEnabled = getResources().getDrawable(R.drawable.job_manager_accept);
        mDrawableDisabled = getResources().getDrawable(R.drawable.job_manager_accept_grey);
        mBanEditText.addTextChangedListener(editTextListener);
        mTicketEditText.addTextChangedListener(editTextListener);
        mUuidEditText.addTextChangedListener(editTextListener);
        validateEditText();
    }

    /**
     * Enables accept only when all three fields are filled and within their limits, and, while
     * exactly one job is selected, only when at least one field differs from that job.
     */
    private void validateEditText() {
        JobData oldJob = null;
        List<JobData> selectedJobs = getSelectedJobs();
        if (selectedJobs != null && selectedJobs.size() == 1) {
            oldJob = selectedJobs.get(0);
        }

        // Limits are 42 characters for the circuit id and 26 each for the ticket and tech id. For
        // example, a 43-character circuit id disables accept, as does any empty field.
        if (mBanEditText.getText().toString() == null
                || mBanEditText.getText().toString().length() <= 0
                || mTicketEditText.getText().toString() == null
                || mTicketEditText.getText().toString().length() <= 0
                || mUuidEditText.getText().toString() == null
                || mUuidEditText.getText().toString().length() <= 0) {
            mAcceptButton.setImageDrawable(mDrawableDisabled);
            mAcceptButton.setEnabled(false);
        } else if (mBanEditText.getText().toString().length() > 42
                || mTicketEditText.getText().toString().length() > 26
                || mUuidEditText.getText().toString().length() > 26) {
            mAcceptButton.setImageDrawable(mDrawableDisabled);
            mAcceptButton.setEnabled(false);
        } else {
            // Editing the selected job with unchanged text would change nothing, so accept stays
            // disabled until one of the three fields changes.
            if (oldJob != null
                    && mBanEditText.getText().toString().equals(oldJob.mBan)
                    && mTicketEditText.getText().toString().equals(oldJob.mTicket)
                    && mUuidEditText.getText().toString().equals(oldJob.mUuid)) {
                mAcceptButton.setImageDrawable(mDrawableDisabled);
                mAcceptButton.setEnabled(false);
            } else if (mDrawableEnabled != null) {
                mAcceptButton.setImageDrawable(mDrawableEnabled);
                mAcceptButton.setEnabled(true);
            }
        }
    }

    /**
     * Replaces whatever the base container holds with the given layout, filling and centred in the
     * parent.
     */
    private void addActivity(int resourceLayout) {

        LinearLayout vg = (LinearLayout)mLayoutInflater.inflate(resourceLayout, null);

        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mBaseActivityContainer.removeAllViews();
        mBaseActivityContainer.addView(vg, mLayoutParams);
    }

    /**
     * Re-validates only after the text has settled. The before and on-change callbacks do nothing.
     */
    private TextWatcher editTextListener = new TextWatcher() {

        public void afterTextChanged(Editable arg0) {
            validateEditText();
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    };

    /**
     * Reads the export queue through the file utilities with the application context. The result
     * may be null, and setExportedJobCount handles that.
     */
    private List<JobData> getExportedJobList() {
        ArrayList<JobData> jobsList = FileUtils.getExportJobList(getApplicationContext());
        return jobsList;
    }

    /**
     * Acts only on the export list action, and only on phones, where it refreshes the queue count
     * label.
     */
    private BroadcastReceiver mExportListChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive : " + intent.getAction());
            if (intent.getAction().equals("export_job_list_update")) {
                if (!GuiUtils.isDeviceTypeTablet(context)) {
                    // For Phone, look for the broadcast to update the export Jobs List size
                    setExportedJobCount();
                }
            }
        }
    };

    /**
     * Enters manage mode. An open tablet edit panel is cancelled first and the old selection is
     * cleared, so the buttons start from nothing selected.
     */
    public void onClickManage(View v) {
        if (edit_layout != null && edit_layout.getVisibility() == View.VISIBLE) {
            onClickCancel(cancel_button);
        }
        clearSelectedItems();
        mNormalModeActionGroup.setVisibility(View.INVISIBLE);
        mManageModeActionGroup.setVisibility(View.VISIBLE);
        mAdapter.setMode(1);
        SchJobManager.getInstance(v.getContext()).notifyJobListChanged();
    }

    /**
     * Tablets open the inline panel prefilled with the last tech id. Phones start the edit
     * activity with request code 1001 and pass the tech id only when it is non-empty.
     */
    public void onClickAdd(View v) {
        if (GuiUtils.isDeviceTypeTablet(this)) {
            mTitleTextView.setText("Add Job");
            edit_layout.setVisibility(View.VISIBLE);
            mUuidEditText.setText(mLastTechId);
            mUuidEditText.setText(mLastTechId);
        } else {
            Intent addJobIntent = new Intent(getApplicationContext(), JobEditActivity.class);
            // Pass the last used tech id
            if (mLastTechId != null && !mLastTechId.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_UUID, mLastTechId);
                addJobIntent.putExtras(bundle);
            }
            startActivityForResult(addJobIntent, 1001);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        }
    }

    @Override
    public void onBackPressed() {
        // Resets the main screen's open activity marker to -1 before leaving. Phones also get a
        // slide-out animation.
        MainScreenActivity.openActivityName = -1;
        super.onBackPressed();
        if (!GuiUtils.isDeviceTypeTablet(this)) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Edits the first selected job. Exported jobs (exported flag 1) are refused with a toast.
     * Tablets fill the inline panel, and phones start the edit activity with request code 1002.
     */
    public void onClickEdit(View v) {
        if (!mbtnEdit.isEnabled()) {
            return;
        }
        // Edit the first selected job
        List<JobData> jobs = getSelectedJobs();
        if (jobs != null && jobs.size() > 0) {
            JobData jobData = jobs.get(0);
            if (jobData.mExported == 1) {
                SctpsApplication.showToast("Can't be Edited, job exported -> " + jobData.mBan,
                        Toast.LENGTH_SHORT);
            } else {
                if (GuiUtils.isDeviceTypeTablet(this)) {
                    mTitleTextView.setText(EDIT_TEXT_TITLE);
                    mBanEditText.setText("" + jobData.mBan);
                    mTicketEditText.setText(jobData.mTicket);
                    mUuidEditText.setText(jobData.mUuid);
                    edit_layout.setVisibility(View.VISIBLE);
                    // The list is disabled while the panel is open. onClickAccept and
                    // onClickCancel turn it back on.
                    mJobsListView.setEnabled(false);
                } else {
                    Intent editJobIntent = new Intent(getApplicationContext(), JobEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_CIRCUIT_ID, jobData.mBan);
                    bundle.putString(KEY_WORK_TICKET, jobData.mTicket);
                    bundle.putString(KEY_UUID, jobData.mUuid);
                    editJobIntent.putExtras(bundle);
                    startActivityForResult(editJobIntent, 1002);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                }
            }
        } else {
            SctpsApplication.showToast("No job selected", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Saves the tablet panel. There is no save without a connection, and a circuit id that already
     * exists is rejected. Mode 0 adds a new job. Manage mode edits the single selected job and
     * then clears the selection.
     */
    public void onClickAccept(View v) {
        Log.i(TAG, "OnClickAccept");
        if (InternalSettings.getConnectionStateOnMainUi() == 0) {
            SctpsApplication.showToast("No connection", Toast.LENGTH_SHORT);
            SchJobManager.getInstance(v.getContext()).notifyJobListChanged();
        } else if (checkJobExists()) {
            Toast.makeText(getApplicationContext(), "Circuit ID already exists!", Toast.LENGTH_LONG)
                    .show();
        } else {
            JobData newJob = new JobData();
            newJob.mBan = mBanEditText.getText().toString();
            newJob.mTicket = mTicketEditText.getText().toString();
            newJob.mUuid = mUuidEditText.getText().toString();
            if (mAdapter.getMode() == 0) {
                Log.i(TAG, "Adding new job");
                SchJobManager.getInstance(this).addNewJob(newJob);
            } else {
                List<JobData> jobs = getSelectedJobs();
                // An edit needs exactly one selected job. With none or several, the method returns
                // and leaves the panel open.
                if (jobs == null || jobs.size() == 0 || jobs.size() > 1) {
                    Log.i(TAG, "Cannot edit job");
                    return;
                }
                Log.i(TAG, "Edit job");
                SchJobManager.getInstance(this).editJob(jobs.get(0), newJob);
                clearSelectedItems();
                refreshButtonStates();
                mAdapter.notifyDataSetChanged();
            }
            // The panel is hidden and the circuit id and ticket are cleared. The tech id is kept
            // and also remembered, so the next add starts with it.
            edit_layout.setVisibility(View.INVISIBLE);
            mBanEditText.setText("");
            mTicketEditText.setText("");
            mLastTechId = newJob.mUuid;

            // Close soft keyboard after pressing accept button
            hideSoftKey();
            refreshButtonStates();

            // Enable list view after closing the pop up edit window.
            mJobsListView.setEnabled(true);
        }
    }

    /**
     * Closes the tablet panel without saving. Other actions also call this to close an open panel
     * before they run.
     */
    public void onClickCancel(View v) {
        edit_layout.setVisibility(View.GONE);
        mBanEditText.setText("");
        mTicketEditText.setText("");
        hideSoftKey();
        refreshButtonStates();
        // Enable list view after closing the pop up edit window.
        mJobsListView.setEnabled(true);
    }

    /**
     * Returns true when a stored job already has the typed circuit id. In manage mode, a selected
     * job whose circuit id equals the typed one returns false, so an edit that keeps its own
     * circuit id is not counted as a duplicate.
     */
    private boolean checkJobExists() {
        boolean ret = false;
        String banNumber = mBanEditText.getText().toString();
        if (mAdapter.getMode() == 1) {
            List<JobData> jobs = getSelectedJobs();
            if (jobs == null || jobs.size() == 0) {
                // Error
                SctpsApplication.showToast("More than one job selected", Toast.LENGTH_SHORT);
            } else if (jobs.size() > 1) {
                // Error
                SctpsApplication.showToast("More than one job selected", Toast.LENGTH_SHORT);
            }
            if (jobs.size() > 0 && jobs.get(0).mBan.equals(banNumber)) {
                return ret;
            }
        }

        JobDataDbAdaptor jobDataDbAdaptor = new JobDataDbAdaptor(getApplicationContext());
        jobDataDbAdaptor.open();
        // The circuit id is escaped and quoted by sqlEscapeString before it goes into the
        // selection string.
        String jobExistQuery = "ban=" + DatabaseUtils.sqlEscapeString(banNumber);
        JobData jobData = jobDataDbAdaptor.getData(jobExistQuery);
        if (jobData != null)
            ret = true;
        jobDataDbAdaptor.close();
        return ret;
    }

    /**
     * Asks the manager to fetch data for each selected job that is not yet exported. The rest of
     * the export continues when the write result broadcast arrives.
     */
    public void onClickExport(View v) {
        if (edit_layout != null && edit_layout.getVisibility() == View.VISIBLE) {
            onClickCancel(cancel_button);
        }
        if (!mbtnExport.isEnabled()) {
            return;
        }

        List<JobData> jobs = getSelectedJobs();
        List<JobData> exportJobs = new ArrayList<JobData>();
        if (jobs != null && jobs.size() > 0) {
            for (JobData job : jobs) {

                if (job.mExported != 1) {
                    SchJobManager.getInstance(this).fetchData(job);
                    exportJobs.add(job);
                }

            }

            // The notice shows only when some jobs were queued and some were skipped. For example,
            // with 3 selected and 1 already exported, 2 are queued and the dialog opens. With all
            // 3 exported, nothing is queued and no dialog opens.
            if (exportJobs.size() > 0 && exportJobs.size() != jobs.size()) {
                showExportedDialog();
            }

        } else {
            SctpsApplication.showToast("No Job Selected for export", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Turns a write result broadcast into a call with its status, circuit id and ticket. Missing
     * extras give false and nulls, which count as a failed write.
     */
    private BroadcastReceiver mWriteJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive : " + intent.getAction());
            if (intent.getAction().equals("action_write_job_update")) {
                boolean status = false;
                String banNumber = null;
                String ticketNumber = null;
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    status = extras.getBoolean("action_write_job_status");
                    banNumber = extras.getString("action_write_job_id");
                    ticketNumber = extras.getString("extra_write_job_ticket_key");
                }
                onWriteJobFileResponse(status, banNumber, ticketNumber);
            }
        }
    };

    /**
     * A failed write shows a toast with the circuit id. A successful one asks the manager to
     * export that job and resets the selection and buttons.
     */
    private void onWriteJobFileResponse(boolean status, String banNumber, String ticketNumber) {
        if (!status) {
            SctpsApplication.showToast("Write Failed, Ban -> " + banNumber, Toast.LENGTH_SHORT);
        } else {
            JdsuLog.e("Job Manager", "Request export to SCTPS*************" + banNumber);
            SchJobManager.getInstance(this).exportJob(banNumber, ticketNumber);
            clearSelectedItems();
            refreshButtonStates();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves manage mode. It closes any open panel, clears the selection, greys out every manage
     * action, and returns the adapter to mode 0.
     */
    public void onClickDone(View v) {
        if (edit_layout != null && edit_layout.getVisibility() == View.VISIBLE) {
            onClickCancel(cancel_button);
        }
        clearSelectedItems();
        disableManageModeActions();
        mNormalModeActionGroup.setVisibility(View.VISIBLE);
        mManageModeActionGroup.setVisibility(View.INVISIBLE);
        mAdapter.setMode(0);
        SchJobManager.getInstance(this).notifyJobListChanged();
    }

    public void onClickDelete(View v) {
        if (edit_layout != null && edit_layout.getVisibility() == View.VISIBLE) {
            onClickCancel(cancel_button);
        }

        showDeleteDialog();
    }

    /**
     * Confirms deletion of the selected jobs. It does nothing while delete is disabled, and it
     * shows a toast when nothing is selected. The message counts the jobs, for example "Delete 3
     * Jobs?".
     */
    private void showDeleteDialog() {
        if (!mbtnDelete.isEnabled()) {
            return;
        }

        // The list is captured when the dialog opens, so "Yes" deletes the jobs selected at that
        // moment.
        final List<JobData> jobs = getSelectedJobs();
        if (jobs != null && jobs.size() > 0) {
            mAlertbox = new AlertDialog.Builder(this).create();
            mAlertbox.setTitle("Delete Confirmation");
            if (jobs.size() == 1) {
                mAlertbox.setMessage("Delete 1 Job?");
            } else {
                mAlertbox.setMessage("Delete " + jobs.size() + " Jobs?");
            }
            mAlertbox.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    SchJobManager.getInstance(ManageJobsActivity.this).deleteJob(jobs);
                    clearSelectedItems();
                    refreshButtonStates();
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            mAlertbox.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            // The dialog cannot be dismissed by touching outside, so it closes only through Yes or
            // No.
            mAlertbox.setCanceledOnTouchOutside(false);
            mAlertbox.show();
        } else {
            SctpsApplication.showToast("No job selected", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Tells the user that already exported jobs were skipped. The dialog is kept in a field so its
     * visibility survives recreation.
     */
    private void showExportedDialog() {

        mExportAlertBox = new AlertDialog.Builder(this).create();
        mExportAlertBox.setTitle("Previously exported jobs were not exported again");
        mExportAlertBox.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        mExportAlertBox.setCanceledOnTouchOutside(false);
        mExportAlertBox.show();

    }

    /**
     * Phones only. Opens the export queue screen with request code 100 and passes the current
     * mode, so onActivityResult can restore manage mode.
     */
    public void onClickShowExportQueue(View v) {
        final boolean isTablet = GuiUtils.isDeviceTypeTablet(this);
        if (!isTablet) {
            final Intent intent = new Intent(getApplicationContext(), JobExportActivity.class);
            intent.putExtra("KEY_MODE", mAdapter.getMode());
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Builds the selected jobs in ascending position order from the list view's checked positions.
     * If reading them throws or gives null, the result is an empty list.
     */
    public List<JobData> getSelectedJobs() {
        List<JobData> jobsList = new ArrayList<JobData>();
        SparseBooleanArray checked = null;
        try {
            checked = mJobsListView.getCheckedItemPositions();
        } catch (Exception e) {
            Log.i(TAG, "Caught exception ", e);
        }
        if (checked != null) {
            int size = checked.size();
            Log.i(TAG, "size : " + size);
            for (int i = 0; i < size; i++) {
                int key = checked.keyAt(i);
                // Sparse arrays keep false entries for rows that were unchecked, so only keys
                // whose value is true are collected.
                boolean value = checked.get(key);
                if (value) {
                    JobEntry entry = (JobEntry)mJobsListView.getItemAtPosition(key);
                    if (entry != null) {
                        Log.i(TAG, "Selected item : " + entry.getJob().mBan);
                    }
                    jobsList.add(entry.getJob());
                }
            }
        }
        return jobsList;
    }

    /**
     * Returns the selected job with the given circuit id, or null when the id is null or empty or
     * no selected row matches. The scan stops at the first match.
     */
    public JobData getJob(String ban) {
        JobData selectedJob = null;
        if (ban == null || ban.length() <= 0) {
            return selectedJob;
        } else {
            SparseBooleanArray checked = null;
            try {
                checked = mJobsListView.getCheckedItemPositions();
            } catch (Exception e) {
                Log.i(TAG, "Caught exception ", e);
            }
            if (checked != null) {
                int size = checked.size();
                Log.i(TAG, "size : " + size);
                for (int i = 0; i < size; i++) {
                    int key = checked.keyAt(i);
                    boolean value = checked.get(key);
                    if (value) {
                        JobEntry entry = (JobEntry)mJobsListView.getItemAtPosition(key);
                        if (entry != null) {
                            Log.i(TAG, "Selected item : " + entry.getJob().mBan);
                        }
                        if (entry.getJob().mBan.equals(ban)) {
                            selectedJob = entry.getJob();
                            break;
                        }
                    }
                }
            }
        }
        return selectedJob;
    }

    private boolean writeToFile(JobData jobData) {
        boolean ret = true;

        String fileName = jobData.mBan + "_" + jobData.mTicket + "_" + jobData.mUuid
                + EXPORT_FILE_EXTENSION;
        String head = getJobHeader(jobData.mModifiedDate);
        String body = "\tticket=\"" + jobData.mTicket + "\"\n" + "\tcircuit=\"" + jobData.mBan + "\"\n"
                + "\ttechid=\"" + jobData.mUuid + "\">\n";
        String tail = getJobFooter();

        String content = head + body + tail;
        ret = FileUtils.writeFile(fileName, content, getApplicationContext());
        return ret;
    }

    private String getJobHeader(Date modifiedDate) {
        String dateTime = "yyyy-MM-dd_HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateTime, Locale.getDefault());
        String formattedDate = sdf.format(modifiedDate);
        String ret = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<job xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xsi:noNamespaceSchemaLocation=\"SmartclassTPSSchema.xml\" " + "dateTime=\""
                + formattedDate + "\"\n";
        return ret;
    }

    private String getJobFooter() {
        String ret = "\t<meter>\n" + "\t\t<serialNo>" + InternalSettings.mSerialNumber
                + "</serialNo>\n" + "\t\t<version>" + InternalSettings.mVersion + "</version>\n"
                + "\t\t<model>" + InternalSettings.mModel + "</model>\n" + "\t</meter>\n"
                + "</job>\n";

        return ret;
    }

    /**
     * Clears both copies of the selection, the adapter's array and the list view's checked
     * positions. Clearing only one would let rows draw or act as selected.
     */
    private void clearSelectedItems() {
        mAdapter.getSelectedItemsArray().clear();
        mJobsListView.getCheckedItemPositions().clear();
    }

    /**
     * Turns the add and manage buttons on or off together. onLoadFinished enables them once
     * connected data has loaded.
     */
    private void setNormalModeActions(boolean enableState) {

        mAddButton.setClickable(enableState);
        mAddButton.setFocusable(enableState);
        mAddButton.setEnabled(enableState);

        mManageButton.setClickable(enableState);
        mManageButton.setFocusable(enableState);
        mManageButton.setEnabled(enableState);

    }

    /**
     * Sets export, edit and delete from the current selection. With several jobs, export is on if
     * any is not exported, edit is off, and delete is on. With one job, export follows its
     * exported flag and edit follows its edit flag. With none, every action is greyed out.
     */
    private void refreshButtonStates() {
        List<JobData> jobs = getSelectedJobs();
        Log.i(TAG, "Selected jobs count : " + jobs.size());
        if (jobs != null && jobs.size() > 0) {
            // For example, three selected jobs with exported flags 1, 0 and 1 enable export,
            // because one job can still go.
            if (jobs.size() > 1) {
                boolean isEnabled = false;
                for (JobData temp : jobs) {
                    if (temp.mExported != 1) {
                        isEnabled = true;
                    }
                }

                if (!isEnabled) {
                    mbtnExport.setEnabled(false);
                    mbtnExport.setBackgroundResource(R.drawable.export_grey);
                } else {
                    mbtnExport.setEnabled(true);
                    mbtnExport.setBackgroundResource(R.drawable.selector_export_icon);
                }
                mbtnEdit.setEnabled(false);
                mbtnEdit.setBackgroundResource(R.drawable.edit_grey);
                mbtnDelete.setEnabled(true);
                mbtnDelete.setBackgroundResource(R.drawable.selector_delete_icon);
            } else { // exactly one item selected
                if (jobs.get(0).mExported == 1) {
                    mbtnExport.setEnabled(false);
                    mbtnExport.setBackgroundResource(R.drawable.export_grey);
                } else {
                    mbtnExport.setEnabled(true);
                    mbtnExport.setBackgroundResource(R.drawable.selector_export_icon);
                }
                if (jobs.get(0).mCanEdit == 0) {
                    mbtnEdit.setEnabled(false);
                    mbtnEdit.setBackgroundResource(R.drawable.edit_grey);
                } else {
                    mbtnEdit.setEnabled(true);
                    mbtnEdit.setBackgroundResource(R.drawable.selector_edit_icon);
                }
                mbtnDelete.setEnabled(true);
                mbtnDelete.setBackgroundResource(R.drawable.selector_delete_icon);
            }
        } else {
            disableManageModeActions();
        }
    }

    /**
     * Disables all three manage actions and swaps in their grey images, so enabled state and
     * appearance stay in step.
     */
    private void disableManageModeActions() {
        mbtnExport.setEnabled(false);
        mbtnDelete.setEnabled(false);
        mbtnEdit.setEnabled(false);

        mbtnEdit.setBackgroundResource(R.drawable.edit_grey);
        mbtnExport.setBackgroundResource(R.drawable.export_grey);
        mbtnDelete.setBackgroundResource(R.drawable.delete_grey);
    }

    /**
     * Copies the list before sorting, so the loader's list keeps its order, then takes the newest
     * job's tech id. The caller checks that the list is non-empty.
     */
    private void setLastUsedTechId(List<JobEntry> entries) {
        List<JobEntry> jobsList = new ArrayList<JobEntry>(entries);
        Collections.sort(jobsList, DATE_COMPARATOR);
        mLastTechId = jobsList.get(0).getJob().mUuid;
    }

    /**
     * After an edit (1002) the selection is reset. After the export queue (100) manage mode is
     * restored if it was returned. Every successful result also replaces the last tech id with the
     * returned one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                clearSelectedItems();
                refreshButtonStates();
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == 100) {
                // The mode defaults to 0 when the extra is absent, and then the screen stays in
                // normal mode.
                int mode = data.getIntExtra("KEY_MODE", 0);
                if (mode == 1) {
                    mNormalModeActionGroup.setVisibility(View.INVISIBLE);
                    mManageModeActionGroup.setVisibility(View.VISIBLE);
                    mAdapter.setMode(1);
                }
                SchJobManager.getInstance(this).notifyJobListChanged();
            }
            // A result without the tech id extra sets the last tech id to null, and the next load
            // then fills it again from the newest job.
            mLastTechId = data.getStringExtra(KEY_UUID);
        }

    }

    /**
     * Creates the job list loader or the export queue loader by id. Any other id gets no loader.
     */
    @Override
    public Loader<List<JobEntry>> onCreateLoader(int id, Bundle args) {
        JdsuLog.i(TAG, "+++ onCreateLoader() called! +++");

        if (id == JOB_LOADER_ID) {
            return (new JobListLoader(this));
        } else if (id == EXPORT_JOB_LOADER_ID) {
            return (new ExportJobListLoader(this));
        }

        return null;
    }

    /**
     * For the job list, a disconnected state empties the list, clears the selection and disables
     * add and manage. Connected data fills the adapter, enables those buttons, and seeds the tech
     * id once. Export data goes to the tablet export adapter.
     */
    @Override
    public void onLoadFinished(Loader<List<JobEntry>> loader, List<JobEntry> data) {
        JdsuLog.i(TAG, "+++ onLoadFinished() called! +++");
        if (loader.getId() == JOB_LOADER_ID) {
            if (InternalSettings.getConnectionStateOnMainUi() == 0) {
                mAdapter.setData(null);
                // Clear any selected items.
                clearSelectedItems();
                refreshButtonStates();

                // Disable the add and manage buttons
                setNormalModeActions(false);
            } else {
                // The tech id is taken from the data only while it is still null, so a value set
                // by an add or an activity result is not overwritten.
                if (mLastTechId == null && data != null && data.size() > 0) {
                    setLastUsedTechId(data);
                }
                mAdapter.setData(data);
                // Enable the add and manage buttons
                setNormalModeActions(true);
            }
            mAdapter.notifyDataSetChanged();
        } else if (loader.getId() == EXPORT_JOB_LOADER_ID) {
            if (mExportJobAdapter != null) {
                mExportJobAdapter.setData(data);
                mExportJobAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.setData(null);
            mAdapter.notifyDataSetChanged();
            if (mExportJobAdapter != null) {
                mExportJobAdapter.setData(null);
                mExportJobAdapter.notifyDataSetChanged();
            }
            setNormalModeActions(false);
        }
    }

    /**
     * Drops the adapter data tied to the loader being reset, so the lists stop holding its
     * results.
     */
    @Override
    public void onLoaderReset(Loader<List<JobEntry>> loader) {
        JdsuLog.i(TAG, "+++ onLoadReset() called! +++");
        if (loader.getId() == JOB_LOADER_ID) {
            mAdapter.setData(null);
            mAdapter.notifyDataSetChanged();
        } else if (loader.getId() == EXPORT_JOB_LOADER_ID) {
            if (mExportJobAdapter != null) {
                mExportJobAdapter.setData(null);
                mExportJobAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.setData(null);
            mAdapter.notifyDataSetChanged();
            if (mExportJobAdapter != null) {
                mExportJobAdapter.setData(null);
                mExportJobAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Forces the keyboard open for the view with the given id. It is used after recreation when a
     * focused view id was saved.
     */
    private void showSoftKey(int focusedId) {
        View view = findViewById(focusedId);
        InputMethodManager imm = (InputMethodManager)this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);

    }

    /**
     * Hides the keyboard only when the service exists and some view has focus with a window token.
     * Otherwise it does nothing.
     */
    private void hideSoftKey() {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Hides the keyboard when leaving. Tablets switch transitions off, and phones use the hold and
     * slide animations.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKey();

        final boolean isTablet = GuiUtils.isDeviceTypeTablet(getApplicationContext());
        if (isTablet) {
            // No Animation for tablet devices
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
        }
    }

    /**
     * Uses the same transition choice as onPause: none on tablets, and hold with slide on phones.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final boolean isTablet = GuiUtils.isDeviceTypeTablet(getApplicationContext());
        if (isTablet) {
            // No Animation for tablet devices
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
        }
    }

}
