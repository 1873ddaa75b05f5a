/*
 * A form screen for adding a new job or editing an existing one, using three fields: circuit ID,
 * work ticket and tech ID. If the launching intent carries a "circuitid" extra, edit mode is
 * selected and all fields are prefilled. Otherwise only the tech ID is prefilled. A shared text
 * watcher revalidates on every change, so Accept is enabled only when all fields are filled,
 * within their length limits, and not all equal to the values loaded for editing. On accept, the
 * code checks the connection state and looks for a duplicate circuit ID in the database. It then
 * hands the job to SchJobManager and returns the new tech ID as the result.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevex.sctps.R;
import com.daldevex.sctps.SctpsApplication;
import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.jobs.SchJobManager;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

public class JobEditActivity extends BaseActivity 
{
	public boolean mEditMode = false;
	public static final int RESULT_CODE_ADD_JOB_ACTIVITY = 1001;
	public static final int RESULT_CODE_EDIT_JOB_ACTIVITY = 1002;
	private static final String EDIT_TEXT_TITLE = "Edit Job";
	/**
	 * This static field holds the running instance from onCreate until a successful accept clears
	 * it.
	 */
	static Activity mActivity = null;
	
	EditText mBanEditText = null;
	EditText mTicketEditText = null;
	EditText mUuidEditText = null;
	private Drawable mDrawableEnabled = null;
	private Drawable mDrawableDisabled = null;
	ImageView mAcceptButton = null;
	/**
	 * In add mode mBan stays "" and mTicket and mUuid stay null. The unchanged-values check in
	 * validateEditText therefore never matches the non-empty text in that mode.
	 */
	String mBan = "";
	String mTicket = null;
	String mUuid = null;
	TextView mTitleTextView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_edit);
		overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.hold);
		mActivity = this;
		
		mBanEditText =  (EditText) findViewById(R.id.circuit_id);
		mTicketEditText = (EditText) findViewById(R.id.work_ticket);
		mUuidEditText = (EditText) findViewById(R.id.tech_id);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mAcceptButton = (ImageView) findViewById(R.id.accept_button);
		mAcceptButton.setEnabled(false);
		
		mDrawableEnabled =  getResources().getDrawable(R.drawable.job_manager_accept);
		mDrawableDisabled = getResources().getDrawable(R.drawable.job_manager_accept_grey);
		
		mBanEditText.addTextChangedListener(editTextListener);
		mTicketEditText.addTextChangedListener(editTextListener);
		mUuidEditText.addTextChangedListener(editTextListener);
		
		// This first call runs with empty fields, so Accept starts disabled. Each setText below
		// fires the watcher again and revalidates.
		validateEditText();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			//If the intent has circuit ID then it indicates 
			// that we are editing an already existing job.
			if (extras.getString("circuitid") != null) 
			{
				JdsuLog.i("JobEditActivity", "Setting Edit mode");
				mEditMode = true;
				mTitleTextView.setText(EDIT_TEXT_TITLE);
				mBan = extras.getString("circuitid");
				mTicket = extras.getString("workticket");
				mUuid = extras.getString("uuid");
				mBanEditText.setText(mBan);
				mTicketEditText.setText(mTicket);
				mUuidEditText.setText(mUuid);
			} 
			else 
			{
				String uuid = extras.getString("uuid");
				mUuidEditText.setText(uuid);
			}
		}
		
		//Always show the soft keyboard when this screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.hold);
		
	}
	
	/**
	 * Connection state 0 blocks the save with a toast. A duplicate circuit ID blocks it with a
	 * long toast. Otherwise the job is saved and the screen closes.
	 */
	public void onClickAccept(View view)
	{
		if(InternalSettings.getConnectionStateOnMainUi() == 0)
		{
			SctpsApplication.showToast("No connection" , Toast.LENGTH_SHORT);
		}
		else if(checkJobExists())
		{
			Toast.makeText(getApplicationContext(), "Circuit ID already exists!", Toast.LENGTH_LONG).show();
		}
		else
		{
			//Assemble into the job object and initiate the flow to add
			JobData newJob = new JobData();
			newJob.mBan = mBanEditText.getText().toString();
			newJob.mTicket = mTicketEditText.getText().toString();
			newJob.mUuid = mUuidEditText.getText().toString();
			if(!mEditMode)
			{
				//Job addtion
				SchJobManager.getInstance(this).addNewJob(newJob);
			}
			else
			{
				//Job edit and accept
				JobData oldJob = new JobData();
				oldJob.mBan = mBan;
				oldJob.mTicket = mTicket;
				oldJob.mUuid = mUuid;
				SchJobManager.getInstance(this).editJob(oldJob,newJob);
			}
			// The caller gets the saved job's tech ID in the "uuid" extra.
			Intent intent = new Intent();
			intent.putExtra("uuid", newJob.mUuid);
			mActivity.setResult(Activity.RESULT_OK, intent);
			
			mActivity.finish();
			releaseActivityInstance();
			overridePendingTransition(R.anim.hold,
					R.anim.slide_in_up);
		}
	}
	
	public void onClickCancel(View view)
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.hold,
				R.anim.slide_in_up);
	}
	
	/**
	 * This returns true when the database already has a row whose ban equals the entered circuit
	 * ID.
	 */
	private boolean checkJobExists()
	{
		boolean exists = false;
		//In a job edit we need to only check the job against other jobs
		// if the BAN is changed.
		if(mEditMode)
		{
			String newBanId = mBanEditText.getText().toString();
			// An unchanged circuit ID would match the job's own row, so in edit mode the lookup is
			// skipped and false is returned.
			if(newBanId.equals(mBan))
			{
				return exists;
			}
		}
		
	    try
	    {
	          String banNumber = mBanEditText.getText().toString();
	          JobDataDbAdaptor jobDataDbAdaptor = new JobDataDbAdaptor(getApplicationContext());
	          // The adaptor is opened for this single query and closed right after.
	          jobDataDbAdaptor.open();
	          // Escape quotes so the value stays a single SQL string literal.
	          String condition = "ban" + "=" +"'"+banNumber.replace("'", "''")+"'";
	          JobData jobData = jobDataDbAdaptor.getData(condition);
	          if(jobData != null)
	          {
		          exists = true;
	          }
	          if(jobDataDbAdaptor!=null){
	              jobDataDbAdaptor.close();
	          }
	     } 
	     catch(NumberFormatException e)
	     {
	          JdsuLog.i("JobEditActivity", "Invalid circuit id");
	     }

		return exists;
	}
	
	private TextWatcher editTextListener = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
		
		public void afterTextChanged(Editable s) {
			validateEditText();
		}
	};
	
	private void validateEditText()
	{
		// All three fields must be non-empty. If any one is empty, Accept is disabled.
		if((mBanEditText.getText().toString() != null && mBanEditText.getText().toString().length() > 0)&&
				(mTicketEditText.getText().toString() != null && mTicketEditText.getText().toString().length() > 0)&&
				(mUuidEditText.getText().toString() != null && mUuidEditText.getText().toString().length() > 0))
		{
			// The limits are 42 characters for circuit ID and 26 each for ticket and tech ID. For
			// example, a 43-character circuit ID disables Accept.
			if((mBanEditText.getText().toString().length() <= 42) && (mTicketEditText.getText().toString().length() <= 26) && (mUuidEditText.getText().toString().length() <= 26))
			{
				
				// In edit mode, if all three fields match the values that were loaded, nothing
				// would change, so Accept stays disabled.
				if((mBanEditText.getText().toString().equals(mBan) && mTicketEditText.getText().toString().equals(mTicket) && mUuidEditText.getText().toString().equals(mUuid)))
				{
					mAcceptButton.setImageDrawable(mDrawableDisabled);
					mAcceptButton.setEnabled(false);
					return;
				}
				
				// Accept is enabled only when the enabled image was loaded. Otherwise its state is
				// left as it was.
				if(mDrawableEnabled != null)
				{
					mAcceptButton.setImageDrawable(mDrawableEnabled);
					mAcceptButton.setEnabled(true);
				}
			}
			else
			{
				//Over limit
				mAcceptButton.setImageDrawable(mDrawableDisabled);
				mAcceptButton.setEnabled(false);
			}
		}
		else
		{
			mAcceptButton.setImageDrawable(mDrawableDisabled);
			mAcceptButton.setEnabled(false);
		}
	}
	
	private void releaseActivityInstance()
	{
		if(mActivity != null)
		{
			mActivity = null;
		}
	}
}
