/*
 * Runs one SmartID test and shows its progress. onCreate takes the shared model from
 * InternalSettings and starts the test named in the intent. It also registers for SchCommunicator
 * replies, for local "smartidupdate" broadcasts and for the global "EXIT_SMART_ID" broadcast. Each
 * model update is passed through mUiUpdateHandler to processModelBroadcastUpdate, which reads the
 * status code and sets one of four progress bars and labels or opens an error dialog. On
 * completion (status 5, or SID_TEST_COMPLETE seen in onResume), startDynamicActivity sends the
 * found SmartIDs and pyramid to the result screen and this activity finishes. mIsActivityRunning
 * and mOptionDialog are the state shared across these paths.
 */
package com.daldevex.sctps.smartid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.R;
import com.daldevex.sctps.SctpsApplication;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatus;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.smartidutils.ProgressInfo;
import com.daldevex.sctps.ui.BaseActivity;
import com.daldevex.sctps.ui.BottomBar;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Its action bar holds Locate/Test tab buttons and an "Exit SmartIDs" button. It is registered
 * with SchCommunicator as a response listener under SchCallerID.SCH_SMART_ID_TEST_PROGRESS_ID.
 */
public class SmartIdTestProgressActivity extends BaseActivity implements
		SchResponseListener {
	/**
	 * @uml.property name="mLayoutParams"
	 */
	private RelativeLayout.LayoutParams mLayoutParams;
	private TextView mTextTestName;
	/**
	 * Bar 1 shows discovery progress (status 3/4), bar 2 is driven in status 8, bar 3 in status 7,
	 * and bar 4 shows the sweep percentage in status 6.
	 */
	private ProgressBar mProgressBarHorizontal1, mProgressBarHorizontal2,
			mProgressBarHorizontal3, mProgressBarHorizontal4;
	/**
	 * Each text view pairs with the bar of the same index. tvOutdatedFirmaware lists SmartIDs
	 * whose firmware is outdated or incompatible.
	 */
	private TextView mTextViewProgressStatus, mTextViewProgressStatus2,
			mTextViewProgressStatus3, mTextViewProgressStatus4, tvOutdatedFirmaware;
	/**
	 * mTextViewCompleted1 shows the found count and labels. Views 2 to 4 read "Complete" once
	 * their stage is done.
	 */
	private TextView mTextViewCompleted1, mTextViewCompleted2,
			mTextViewCOmpleted3, mTextViewCompleted4;
	/**
	 * Disabled once a communication error means the test cannot go on.
	 */
	private Button cancelButton = null;
	/**
	 * @uml.property name="progressBarStatus"
	 */
	private int progressBarStatus;
	private Button locateButton, testButton;
	/**
	 * field to indicate whether activity is currently running or not.
	 * @uml.property  name="mIsActivityRunning"
	 */
	boolean mIsActivityRunning = false;

	/**
	 * @uml.property name="progressBarHandler"
	 */
	private Handler progressBarHandler = new Handler();
	/**
	 * @uml.property name="fileSize"
	 */
	private long fileSize = 0;
	private Button mDoneButton = null;
	/**
	 * @uml.property name="mTestName"
	 */
	private String mTestName;
	/**
	 * @uml.property name="mSweepProgressPercentage"
	 */
	private int mSweepProgressPercentage = 0;
	/**
	 * Static and public. It is set to 2 when command 16 succeeds and whenever a response fails to
	 * parse.
	 */
	public static int mDELAY;

	private RelativeLayout relLay;
	/**
	 * @uml.property name="mSmartIDTestLoopRunning"
	 */
	static boolean mSmartIDTestLoopRunning = false;
	/**
	 * @uml.property name="mSmartIDTestLoopSweepRunning"
	 */
	static boolean mSmartIDTestLoopSweepRunning = false;
	/**
	 * @uml.property name="toFinish"
	 */
	private boolean toFinish = true;
	/**
	 * @uml.property name="state"
	 */
	private int state = 0;

	/**
	 * @uml.property name="mTestCompleteCounter"
	 */
	public static int mTestCompleteCounter = 0;

	/**
	 * @uml.property name="times"
	 */
	private int times;
	/**
	 * @uml.property name="parts"
	 */
	private int parts;
	/**
	 * @uml.property name="count"
	 */
	private int count;

	/**
	 * Holds the most recent dialog from showDialog or showLotSoNoiseDialog. Button handlers cancel
	 * it, and local broadcast message 1 closes it if it is showing.
	 */
	private Dialog mOptionDialog;

	/**
	 * Read once in onCreate. When it is null the test is not started, every cancel attempt reports
	 * failure, and getLabelBatteryTest returns null.
	 */
	SCHSmartIDsModel mSchSmartIDsModel = null;

	/**
	 * Value of Message.what used to pass a "smartidupdate" broadcast from mLocalBroadcast on to
	 * mUiUpdateHandler.
	 */
	private static final int SMART_ID_MODEL_BROADCAST_UPDATE = 1001;
	private static final int SMART_ID_ACTIVITY_UPDATE = 1002;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Registered before runTest below, so the receiver is in place when the model starts
            // sending updates.
            registerLocalBroadcast();
            
            // for Highlighting on Tab Indexing
            SctpsApplication.SCTPSBundle.putInt("path_details_highlight_index",
                    0);

            // May be null. Every later use of mSchSmartIDsModel is guarded.
            mSchSmartIDsModel = InternalSettings.getSmartIdModelObject();

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
                // Must run before the findViewById calls below, because it puts the progress
                // layout into the base container.
                addActivity(R.layout.smart_id_start_test_progress);

            final WindowManager windowManager = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getWidth();
            windowManager.getDefaultDisplay().getHeight();

            mActionBar.setLayoutLocateTest();

            // add Exit Smart Ids button
            mDoneButton = (Button) this.findViewById(R.id.action_bar_done_btn);
            mActionBar.setDoneBtn("Exit SmartIDs");
            // Leaves the test entirely. It clears the init status, asks the device to release its
            // lock, resets the communication error flag and returns to the controller screen.
            mDoneButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toFinish = false;
                InternalSettings.setSmartIdInitStatus(false);
                queueCommand(McsCommands.SMART_ID_RELEASE_LOCK_COMMAND, null);
                SchConstants.mCommunicationErrorFlag = false;

                launchControllerScreen();
                    }
            });
            // Shown in the header, compared with "Sample Maps", and passed back on cancel and to
            // the result screen.
            mTestName = this.getIntent().getStringExtra("TestName");

            mProgressBarHorizontal1 = (ProgressBar) findViewById(R.id.progressbar);
            mProgressBarHorizontal2 = (ProgressBar) findViewById(R.id.progressbar1);
            mProgressBarHorizontal3 = (ProgressBar) findViewById(R.id.progressbar2);
            mProgressBarHorizontal4 = (ProgressBar) findViewById(R.id.progressbar3);

            cancelButton = (Button) this.findViewById(R.id.cancelprogress);
            mProgressBarHorizontal1.setProgress(0);
            mProgressBarHorizontal2.setProgress(0);
            mProgressBarHorizontal3.setProgress(0);
            mProgressBarHorizontal4.setProgress(0);
            // Only bar 1 is hidden here. The other bars keep their layout visibility until the
            // first status update.
            mProgressBarHorizontal1.setVisibility(View.INVISIBLE);

            mTextViewCompleted1 = (TextView) findViewById(R.id.tv2);
            mTextViewCompleted2 = (TextView) findViewById(R.id.tv4);
            mTextViewCOmpleted3 = (TextView) findViewById(R.id.tv6);
            mTextViewCompleted4 = (TextView) findViewById(R.id.tv8);
            mTextTestName = (TextView) findViewById(R.id.tv);
            mTextTestName.setText("Test Plan : " + mTestName);
            mTextViewProgressStatus = (TextView) findViewById(R.id.textviewprogress);
            tvOutdatedFirmaware = (TextView) findViewById(R.id.tvOutdatedFirmaware);
            mTextViewProgressStatus2 = (TextView) findViewById(R.id.textviewprogress2);
            mTextViewProgressStatus3 = (TextView) findViewById(R.id.textviewprogress3);
            mTextViewProgressStatus4 = (TextView) findViewById(R.id.textviewprogress4);
            
            if (mSchSmartIDsModel != null) {
            	// Only starts the test. Progress then arrives as "smartidupdate" local broadcasts,
            	// not as a return value.
            	mSchSmartIDsModel.runTest(mTestName);
            }
		
            // Replies to commands queued with this caller ID go to onResponseReceived.
            SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_SMART_ID_TEST_PROGRESS_ID);
             
            // connection states 1 and 2 are the connected and lag states
            if(SchConstants.mCommunicationErrorFlag == true 
            		&& (InternalSettings.getConnectionStateOnMainUi() == 1 ||
            				InternalSettings.getConnectionStateOnMainUi() == 2)){
         	   setCommunicationErrorIcon();
         	   // A test cannot go on while the link is out of sync, so the user cannot cancel from
         	   // here.
         	   cancelButton.setEnabled(false);
         	}
            
            // A global receiver, unlike the local one above. launchControllerScreen sends this
            // action so that this screen finishes through mExitReceiver.
            registerReceiver(mExitReceiver, new IntentFilter("EXIT_SMART_ID"));
	}
	
	/**
	 * Opens MainScreenActivity, records 8 as the open-activity marker, and broadcasts
	 * "EXIT_SMART_ID" so that receivers registered for it, including this one, finish.
	 */
	private void launchControllerScreen(){
	    Intent localIntent = new Intent();
	    localIntent.setClass(SmartIdTestProgressActivity.this,
		    MainScreenActivity.class);
	    startActivity(localIntent);
	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    MainScreenActivity.openActivityName = 8;
	    sendBroadcast(new Intent("EXIT_SMART_ID"));
	}
	
	/**
	 * Method used for Cancel button press
	 * 
	 * @param v
	 */
	public void OnClickCancel(View v) {
		// Clears the static loop flag before asking the model to cancel, whatever the result.
		mSmartIDTestLoopRunning = false;
		toFinish = true;

		boolean cancelRes = false;
		// A null model leaves cancelRes false, so the user gets the "can't be cancelled" toast and
		// stays on this screen.
		if (mSchSmartIDsModel != null) {
			cancelRes = mSchSmartIDsModel.cancelTest();
		}

		if (cancelRes == false) {
			Toast.makeText(getApplicationContext(),
					"Test Can't be Cancelled",
					Toast.LENGTH_SHORT).show();
		} else {
			MainScreenActivity.openActivityName = 5;
			Intent intent = new Intent();
			intent.setClass(SmartIdTestProgressActivity.this,
					SmartIDTestActivity.class);
			// REORDER_TO_FRONT brings an existing SmartIDTestActivity forward instead of stacking
			// a new one. The extras below tell it the return came from a cancel on this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle bundle = new Bundle();
			bundle.putInt("calleractivity", 1003);
			intent.putExtras(bundle);
			intent.putExtra("testname", mTestName); // handle the test
													// cancellation case
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Asks for confirmation before leaving. OK runs the same cancel flow as OnClickCancel, and
		// Cancel keeps the test running.
		AlertDialog.Builder adb = new AlertDialog.Builder(
				SmartIdTestProgressActivity.this);
		adb.setTitle(getResources().getString(R.string.alert));
		adb.setMessage(getResources().getString(
				R.string.back_press_message_test_progress_screen));
		adb.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSmartIDTestLoopRunning = false;
						toFinish = true;
						
						boolean cancelRes = false;
						if (mSchSmartIDsModel != null) {
							cancelRes = mSchSmartIDsModel.cancelTest();
						}

						if (cancelRes == false) {
							Toast.makeText(
									getApplicationContext(),
									"Test Can't be Cancelled",
									Toast.LENGTH_SHORT).show();
						} else {
							MainScreenActivity.openActivityName = 5;
							Intent i = new Intent();

							i.setClass(SmartIdTestProgressActivity.this,
									SmartIDTestActivity.class);

							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

							Bundle bundle = new Bundle();
							bundle.putInt("calleractivity", 1003);
							i.putExtras(bundle);
							i.putExtra("testname", mTestName); // handle the
																// test
																// cancellation
																// case

							startActivity(i);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();
						}
					}
				});
		adb.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		adb.show();
	}

	protected void onDestroy() {
		// Both receivers registered in onCreate are removed here. Each unregister must stay paired
		// with its registration, or the call fails for an unregistered receiver.
		mSmartIDTestLoopRunning = false;
		super.onDestroy();
		unregisterReceiver(mExitReceiver);
		unRegisterLocalBroadcast();
	}

	/**
	 * @param resLayout
	 */
	private void addActivity(int resLayout) {
		// Replaces everything in the base container with the given layout, then marks Test as the
		// selected tab in the action bar.
		RelativeLayout view = (RelativeLayout) mLayoutInflater.inflate(
				resLayout, null);
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(view, mLayoutParams);
		locateButton = (Button) this.findViewById(R.id.action_bar_locate);
		locateButton
				.setBackgroundResource(R.drawable.locate_deselect);
		testButton = (Button) this.findViewById(R.id.action_bar_Test);
		testButton
				.setBackgroundResource(R.drawable.test_select);
		// Locate switches to SmartIdsActivity and finishes this screen without cancelling the
		// test. The "fromtestactivity" extra tells that screen where the user came from.
		locateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				locateButton.setBackgroundResource(R.drawable.locate_selected);
			testButton.setBackgroundResource(R.drawable.test_deselect);
				Intent i = new Intent();
				i.setClass(SmartIdTestProgressActivity.this,
						SmartIdsActivity.class);
				i.putExtra("fromtestactivity", true);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
        @Override
	protected void onResume() {
            // Set before processModelCurrentState so that status updates handled from now on may
            // open dialogs and launch the result screen.
            mIsActivityRunning = true;
                byte mBtConnected = InternalSettings.getConnectionStateOnMainUi();
		switch (mBtConnected) {
		// State 0: shows the disconnected device icon and hides the Wi-Fi and lag indicators.
		case 0:
		    if (mDrawableDisconnected != null) {
			mActionDevice.setImageDrawable(mDrawableDisconnected);
			if (mWifiImage != null) {
			    mWifiImage.setVisibility(View.GONE);
			}
			if (mLagImage != null) {
			    mLagImage.setVisibility(View.GONE);
			}
		    }
		    break;
		case 1:
		    if (mDrawableConnected != null) {
			mActionDevice.setImageDrawable(mDrawableConnected);
			if (mWifiImage != null) {
			    mWifiImage.setVisibility(View.VISIBLE);
			}
			if (mLagImage != null) {
			    mLagImage.setVisibility(View.GONE);
			}
		    }
		    break;
		// The lag state changes only the indicators and leaves the device icon as it was.
		case 2:
		    // set lag image view visible.
		    if (mWifiImage != null) {
			mWifiImage.setVisibility(View.GONE);
		    }
		    if (mLagImage != null) {
			mLagImage.setVisibility(View.VISIBLE);
		    }
		}

                // Runs after the icon switch above so that the error icon is not replaced by the
                // plain connected or lag icon.
                if (SchConstants.mCommunicationErrorFlag == true
				&& (InternalSettings.getConnectionStateOnMainUi() == 1
			|| InternalSettings.getConnectionStateOnMainUi() == 2)) {
			setCommunicationErrorIcon();
		}
		// Catches a test that finished while this screen was in the background. Status 5
		// broadcasts launch nothing then, because mIsActivityRunning was false.
		processModelCurrentState();
		super.onResume();
		// Marks this screen as open activity 6.
		MainScreenActivity.openActivityName = 6;
		 overridePendingTransition(android.R.anim.fade_in,
	                android.R.anim.fade_out);
	}
	/**
	 * Retrieve current state of SCHSmartIDs and launch the result screen if 
	 * the test is already complete.
	 */
    private void processModelCurrentState() {
	// Reads the model again from InternalSettings rather than using the field. If the test is
	// already complete, it sets the final UI, opens the result screen and finishes.
	SCHSmartIDsModel smartIdObject = InternalSettings.getSmartIdModelObject();

	if (smartIdObject != null) {
	    SCHSmartIDsModel.SmartIDTestState_e currentState = smartIdObject.getCurrentState();
	    if (currentState == SCHSmartIDsModel.SmartIDTestState_e.SID_TEST_COMPLETE) {
		JdsuLog.e("Smart Ids Activity", "Test Completed");
		
		 mProgressBarHorizontal3.setVisibility(View.INVISIBLE);
		 mProgressBarHorizontal4.setVisibility(View.INVISIBLE);
		 mTextViewProgressStatus4.setVisibility(View.INVISIBLE);
		 mTextViewCompleted4.setVisibility(View.VISIBLE);
		 
		// "Sample Maps" runs never get the "Complete" text.
		if(!mTestName.equalsIgnoreCase("Sample Maps")) {
			mTextViewCompleted4.setText("Complete");
		}
		startDynamicActivity();
		finish();
	    }
	}
	
	// Puts the tab buttons back to the Test-selected look, for example after a Locate click
	// changed them.
	locateButton.setBackgroundResource(R.drawable.locate_deselect);
	    testButton.setBackgroundResource(R.drawable.test_select);
    }

	/**
	 * Only command 19 gets a body, built from the "sid" preference (empty string if unset). Every
	 * other command is queued with a null body. Replies come back to onResponseReceived because
	 * msgId is this screen's caller ID.
	 */
	public void queueCommand(int commandId, Object aParam) {
		Hashtable<String, String> parameters = null;
		String cmd = null;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		int msgId = SchCallerID.SCH_SMART_ID_TEST_PROGRESS_ID;

		if (commandId == 19) {
			cmd = McsCommands.getCommandWithXmlHeaderFooter(commandId,
					parameters, pref.getString("sid", ""));
		}

		SchCommunicator.getInstance().queueCommand(commandId, cmd, msgId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.daldevex.sctps.schutils.SchResponseListener#
	 * onResponseReceived(int, java.lang.String)
	 */
	@Override
	public void onResponseReceived(int commandId, String response) {
		try {
			Map<String, NSObject> map = null;

			// Any parse error, missing key or non-numeric result throws and ends up in the catch
			// below.
			map = SchResponseParser.getHashMap(response);

			// Get the NSDictionary object from hashmap.
			NSDictionary eleDict = (NSDictionary) map.get("reply");

			String result = map.get("result").toString();

			int res = Integer.parseInt(result);

			boolean isProcessed = true;

			// 0 counts as processed and 100 to 103 as not processed. Any other code is logged but
			// stays processed, so a result of 7 still lets command 16 set the loop flag.
			switch (res) {
			case 0:
				isProcessed = true;
				break;
			case 100:
				isProcessed = false;
				break;
			case 101:
				isProcessed = false;
				break;
			case 102:
				isProcessed = false;
				break;
			case 103:
				isProcessed = false;
				break;
			default:
				JdsuLog.e(getClass().getSimpleName(), "Result Code: " + res);
			}

			switch (commandId) {
			
            // Command 16 succeeding marks the test loop as running and resets mDELAY to 2. A
            // failure only clears the flag.
            case 16:
            	if(isProcessed)
    			{
    				mSmartIDTestLoopRunning = true;
            		mDELAY = 2;
    			}
    			else
    			{
    				mSmartIDTestLoopRunning = false;
    			}
            	break;
			case 19:
				break;
			case 22:
				break;
			default:
				JdsuLog.e(getClass().getSimpleName(), "Command: " + commandId);
				break;
			}
		} catch (Exception e) {
			// On any failure the delay is reset and both static loop flags are cleared.
			mDELAY = 2;
			mSmartIDTestLoopRunning = false;
			mSmartIDTestLoopSweepRunning = false;
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Splits 100 into one part per completed test using integer division, so 3 tests give parts =
	 * 33. A counter of 0 is skipped to avoid dividing by zero, and times and parts keep their old
	 * values.
	 */
	public void CalculationForProgressCalculateNetworkMap() {
		if (mTestCompleteCounter != 0) {
			times = mTestCompleteCounter;
			parts = 100 / times;
		}
	}

	/**
	 * Hides every bar, status text and completion label, including the firmware line. Callers use
	 * it when a test cannot continue.
	 */
	public void disableUIelements() {
		mProgressBarHorizontal1.setVisibility(View.INVISIBLE);
		mTextViewProgressStatus.setVisibility(View.INVISIBLE);
		// added for incompatible
		tvOutdatedFirmaware.setVisibility(View.INVISIBLE);
              mTextViewCompleted1.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal2.setVisibility(View.INVISIBLE);
		mTextViewProgressStatus2.setVisibility(View.INVISIBLE);
              mTextViewCompleted2.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal2.setVisibility(View.INVISIBLE);
		mTextViewProgressStatus2.setVisibility(View.INVISIBLE);
                mTextViewCompleted2.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal3.setVisibility(View.INVISIBLE);
		mTextViewProgressStatus3.setVisibility(View.INVISIBLE);
		mTextViewCOmpleted3.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal4.setVisibility(View.INVISIBLE);
		mTextViewProgressStatus4.setVisibility(View.INVISIBLE);
                mTextViewCompleted4.setVisibility(View.INVISIBLE);
	}

	/* (non-Javadoc)
	 * @see com.daldevex.sctps.schutils.SchResponseListener#onResponseReceived(int, java.lang.String, java.lang.Object)
	 */
	@Override
	public void onResponseReceived(int responseId, String response,
			Object userData) {
		// The extra userData is ignored, so both overloads behave the same.
		onResponseReceived(responseId, response);
	}

	/* (non-Javadoc)
	 * @see com.daldevex.sctps.schutils.SchResponseListener#onResponseTimeout(int, java.lang.String)
	 */
	@Override
	public void onResponseTimeout(int messageId, String response) {
		
	}

	/* (non-Javadoc)
	 * @see com.daldevex.sctps.schutils.SchResponseListener#onResponseTimeout(int, java.lang.String, java.lang.Object)
	 */
	@Override
	public void onResponseTimeout(int responseId, String response,
			Object userData) {
		
	}
	
	/* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Selects the controller tab in the bottom bar before the base class starts.
        InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
        mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
        super.onStart();
    }
	private void registerLocalBroadcast()
	 {
	     IntentFilter intentFilter = new IntentFilter();
	     // "broadcastevent" carries control messages. "smartidupdate" carries the model's status
	     // bundle.
	     intentFilter.addAction("broadcastevent");
	     intentFilter.addAction("smartidupdate");
	     LocalBroadcastManager.getInstance(SmartIdTestProgressActivity.this).registerReceiver(mLocalBroadcast, intentFilter);
	 }
	 
	 private void unRegisterLocalBroadcast()
	 {
	     LocalBroadcastManager.getInstance(SmartIdTestProgressActivity.this).unregisterReceiver(mLocalBroadcast);
	 }
	
	/**
	 * Receiver to receive broadcast packets.
	 * @uml.property name="mLocalBroadcast"
	 */
	private BroadcastReceiver       mLocalBroadcast     = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        byte message = -1;
	        String intentAction = intent.getAction();
	        // A missing "brdmessage" extra gives -1, which does nothing. Only 1 acts, closing the
	        // current dialog.
	        if ("broadcastevent".equals(intentAction))
	        {
	            message = intent.getByteExtra("brdmessage", (byte) -1);

	            switch (message)
	            {
	                case 1:
	                    if (mOptionDialog != null && mOptionDialog.isShowing())
	                        mOptionDialog.cancel();
	                    break;
	                default:
	                    break;
	            }
	        } 
	        else if("smartidupdate".equals(intentAction)){
	        	// The extras are passed on through a Message, so the UI work runs in a later pass
	        	// of the handler's looper rather than inside onReceive.
	        	Bundle extras = intent.getExtras();
	        	Message msg = Message.obtain();
        		msg.what = SMART_ID_MODEL_BROADCAST_UPDATE;
        		msg.setData(extras);
	        	mUiUpdateHandler.sendMessage(msg);
	        }
	    }
	};
	/**
	 * Created with the no-argument constructor in a field initializer, so it uses the looper of
	 * the thread that builds the activity. Only SMART_ID_MODEL_BROADCAST_UPDATE messages are acted
	 * on.
	 */
	public Handler mUiUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			Bundle extras = msg.getData();
			if(extras != null){
				switch(msg.what){
					case SMART_ID_MODEL_BROADCAST_UPDATE:
		        		processModelBroadcastUpdate(extras);
						break;
				}
			}
			
		}
	};
    /**
     * Process broadcast event received from SCHSmartIDsModel instance
     * 
     * @param extras
     *            contains model's state information
     */
    private void processModelBroadcastUpdate(Bundle extras) {

	// Missing int extras read as 0. Status 0 falls to the default case and changes nothing.
	int status = extras
		.getInt("smartiderrorcode");
	int progress = extras
		.getInt("smartidprogresspercent");
	String errorMessage = extras
		.getString("smartiderrormessage");

	switch (status) {
	// too few SmartIDs found; the progress value holds the count
	case -13: {
		if (!this.isFinishing()) {
			int smartIdCount = progress;
			// A message sent by the model is kept. For a count of 0 or 1 without one, a standard
			// text is used, so a count of 0 gives "No SmartID was found". For 2 or more without a
			// message, errorMessage stays null or empty.
			if (errorMessage == null || errorMessage.length() <= 0) {
				if (smartIdCount <= 0) {
					errorMessage = "No SmartID was found.\n\nVerify SmartIDs are connected to the network and powered-on before restarting test.";
				} else if (smartIdCount == 1) {
					errorMessage = "Only one SmartID was found.\n\nVerify SmartIDs are connected to the network and powered-on before restarting test.";
				}
			}
			String title = "Error";
			// Passing true makes OK return to the test screen through closeActivity.
			showDialog(title, errorMessage, true);
			disableUIelements();
		}
	}
	    break;

	// No isFinishing check here: sendErrorMessageToActivity checks the foreground state itself.
	// The global flag set below is the one onCreate and onResume read to restore the error icon.
	case -12: {
			String dialogTitle = "Communication Error";
			String errorMsg = "The android device is out of sync with the SmartClass. Further testing will not be possible until returning to the main Controller screen.";
			final boolean killActivity = false;
            final boolean keepShowingOnScreenBarConnected = true;
            SchConstants.mCommunicationErrorFlag = true;
     	   if(InternalSettings.getConnectionStateOnMainUi() == 1 ||
     				InternalSettings.getConnectionStateOnMainUi() == 2){
     		   setCommunicationErrorIcon();
     	   }
     	   // Passing true as the last argument disables the whole progress UI and the cancel
     	   // button.
     	   sendErrorMessageToActivity(dialogTitle, errorMsg, killActivity, keepShowingOnScreenBarConnected);
	}
	    break;

	// Same outcome as -12, but only while the activity is not finishing, and the flag is set after
	// the dialog call.
	case -11: {
		if (!this.isFinishing()) {
			String dialogTitle = "Communication Error";
			String errorMsg = "The android device is out of sync with the SmartClass. Further testing will not be possible until returning to the main Controller screen.";
			final boolean killActivity = false;
			final boolean keepShowingOnScreenBarConnected = true;
			sendErrorMessageToActivity(dialogTitle, errorMsg, killActivity, keepShowingOnScreenBarConnected);
			SchConstants.mCommunicationErrorFlag = true;
			if(InternalSettings.getConnectionStateOnMainUi() == 1 ||
					InternalSettings.getConnectionStateOnMainUi() == 2){
				setCommunicationErrorIcon();
			}
		}
	}
	    break;

	case -10: {
		if (!this.isFinishing()) {
			String title = "Error";
			String message = "No SmartID attached.";
			
			// false keeps the user on this screen after OK.
			showDialog(title, message, false);
			disableUIelements();
		}
	}
	    break;

	case -9: {
		if (!this.isFinishing()) {
			String title = "Error";
			String message = "The connected SmartID has detected a live network.  Excessive ingress, live signals, or an active device is present.\n\nVerify all connections are tightened, live signals removed, and active devices are disconnected from the network before restarting test.";
			// Offers Abort or Continue instead of a plain OK. The UI stays enabled because
			// Continue restarts the test.
			showLotSoNoiseDialog(title, message);
		}
	}
	    break;

	case -8: {
		if (!this.isFinishing()) {
			String title = "Error";
			String message = "Unable to read probe status";
			showDialog(title, message, false);
			disableUIelements();
		}
	}
	    break;

	case -7: {
		if (!this.isFinishing()) {
			String message = "More than 2 SmartIDs detected.  VDSL Home Run Check requires only 2.\n\nVerify that only 2 SmartIDs are connected to network before restarting test.";
			String title = "Error";
			showDialog(title, message, true);
			disableUIelements();
		}
	}
	    break;

	case -5: {
		if (!this.isFinishing()) {
			String title = "Error";
			String message = "The attached SmartID has not been registered\nIt must be added to the list of registered smartIDs before it can be used in testing.";
			showDialog(title, message, false);
			disableUIelements();
		}
	}
	    break;

	// Only a toast. The test carries on.
	case -4: {
	    String msg = "Incompatible Firmware";
	    showToast(msg);

	}
	    break;

	case -3: {
		 JdsuLog.e("Smart Ids Activity", "Scan Failed!");
	}
	    break;

	case -2: {
		JdsuLog.e("Smart Ids Activity", "Status Command Failure");
		// the progress value holds the result code of the failed command
		if(progress == 103){
				String dialogTitle = "Communication Error";
				String errorMsg = "The android device is out of sync with the SmartClass. Further testing will not be possible until returning to the main Controller screen.";
				final boolean killActivity = false;
                final boolean keepShowingOnScreenBarConnected = true;
                SchConstants.mCommunicationErrorFlag = true;
         	   if(InternalSettings.getConnectionStateOnMainUi() == 1 ||
         				InternalSettings.getConnectionStateOnMainUi() == 2){
         		   setCommunicationErrorIcon();
         	   }
         	   sendErrorMessageToActivity(dialogTitle, errorMsg, killActivity, keepShowingOnScreenBarConnected);
		}
	}
	    break;

	case 2: {
		JdsuLog.e("Smart Ids Activity", "Ready Received, stay idle");
	    // Don't update any UI here
	}
	    break;

	// Discovery stage. For progress 40, bar 1 shows 40 and the text reads "Progress : 40%". The
	// later-stage bars are hidden.
	case 3:
	case 4: {
	    JdsuLog.e("Smart Ids Activity", "Discovery in progress....");

		mProgressBarHorizontal1
			.setVisibility(View.VISIBLE);
		mProgressBarHorizontal1.setProgress(progress);

		mTextViewProgressStatus.setText("Progress"
			+ " : " + progress + "%");
		mProgressBarHorizontal2
			.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal3
			.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal4
			.setVisibility(View.INVISIBLE);
		mTextViewProgressStatus4
			.setVisibility(View.INVISIBLE);
	}
	    break;

	// Completion. Stage 3 is hidden and the final "Complete" label is shown.
	case 5: {
	    JdsuLog.e("Smart Ids Activity", "Test Completed");
	    
	    mTextViewProgressStatus3.setVisibility(View.INVISIBLE);
	    mProgressBarHorizontal3.setVisibility(View.INVISIBLE);
	    mProgressBarHorizontal4.setVisibility(View.INVISIBLE);
	    mTextViewProgressStatus4.setVisibility(View.INVISIBLE);
	    mTextViewCompleted4.setVisibility(View.VISIBLE);

	    String testName = null;
	    if (mSchSmartIDsModel != null) {
    		// Takes the test name from the model here, not mTestName. With a null model the label
    		// is left unchanged.
    		testName = mSchSmartIDsModel.getCurrentTest();
    	}
	    if(testName != null && !testName.equalsIgnoreCase("Sample Maps")){
	    	mTextViewCompleted4.setText("Complete");
	    }
	    
	    // launch the result screen only while this activity is in front
	    if(!this.isFinishing() && mIsActivityRunning)
	    {
	    	startDynamicActivity();
	    	finish();
	    }
	  
	}
	    break;

	case 6: {
	    // Marks stages 2 and 3 complete and shows the located SmartIDs.
	    mProgressBarHorizontal1.setVisibility(View.INVISIBLE);
	    ProgressInfo deviceInfo = getLabelBatteryTest();

	    mProgressBarHorizontal2
		    .setVisibility(View.INVISIBLE);
	    mProgressBarHorizontal3
		    .setVisibility(View.INVISIBLE);

	    mTextViewProgressStatus2
		    .setVisibility(View.INVISIBLE);
	    mTextViewProgressStatus3
		    .setVisibility(View.INVISIBLE);

	    mTextViewCompleted2.setVisibility(View.VISIBLE);
	    mTextViewCOmpleted3.setVisibility(View.VISIBLE);

	    mTextViewCompleted2.setText("Complete");
	    mTextViewCOmpleted3.setText("Complete");

	    // Bar 4 and its text appear only when SmartIDs were located. They show
	    // mSweepProgressPercentage rather than the progress value from the broadcast.
	    if (deviceInfo != null) {

		// Showing connected smart Ids & low battery info
		mTextViewCompleted1
			.setVisibility(View.VISIBLE);
		mTextViewCompleted1.setText(" Found  "
			+ deviceInfo.mLocatedSmartIdCount + "  :  "
			+ deviceInfo.mLabels);
		mTextViewProgressStatus
			.setText(deviceInfo.mLowBatteryText);
		tvOutdatedFirmaware.setText(deviceInfo.mOutdatedFirmwareText);
        // Any low-battery text turns the status line red with top padding. An empty string,
        // meaning no low battery, keeps it white.
        if (deviceInfo.mLowBatteryText.equals("") == false)
        {
            mTextViewProgressStatus.setTextColor(Color.RED);
            mTextViewProgressStatus.setPadding(0, 10, 0, 0);
        }
        else
        {
            mTextViewProgressStatus.setTextColor(Color.WHITE);
        }
		
	    mProgressBarHorizontal4
		    .setVisibility(View.VISIBLE);
	    mTextViewProgressStatus4
		    .setVisibility(View.VISIBLE);

	    mProgressBarHorizontal4
		    .setProgress(mSweepProgressPercentage);
	    mTextViewProgressStatus4
		    .setText("Progress" + " : "
			    + mSweepProgressPercentage + "%");
	    }
	}
	    break;

	// Stage 2 is marked complete and bar 3 carries the broadcast progress. Nothing changes if no
	// SmartIDs were located.
	case 7: {
	    ProgressInfo deviceInfo = getLabelBatteryTest();
	    if (deviceInfo != null) {

		// Low battery info for connected SmartIds
		mTextViewCompleted1.setVisibility(View.VISIBLE);
		mTextViewCompleted1.setText(" Found  "
			+ deviceInfo.mLocatedSmartIdCount + "  :  "
			+ deviceInfo.mLabels);
		 // Only this case makes the firmware line visible again.
		 tvOutdatedFirmaware.setVisibility(View.VISIBLE);
		mTextViewProgressStatus
			.setText(deviceInfo.mLowBatteryText);
		tvOutdatedFirmaware.setText(deviceInfo.mOutdatedFirmwareText);
		 if (deviceInfo.mLowBatteryText.equals("") == false)
	        {
	            mTextViewProgressStatus.setTextColor(Color.RED);
	            mTextViewProgressStatus.setPadding(0, 10, 0, 0);
	        }
	        else
	        {
	            mTextViewProgressStatus.setTextColor(Color.WHITE);
	        }

		mTextViewProgressStatus2
			.setVisibility(View.INVISIBLE);
		mTextViewCompleted2.setVisibility(View.VISIBLE);
                mTextViewCompleted2.setText("Complete");
		mProgressBarHorizontal1
			.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal2
			.setVisibility(View.INVISIBLE);

		mProgressBarHorizontal4
			.setVisibility(View.INVISIBLE);

		mTextViewProgressStatus4
			.setVisibility(View.INVISIBLE);
		mProgressBarHorizontal3
			.setVisibility(View.VISIBLE);
		mProgressBarHorizontal3.setProgress(progress);
		mTextViewProgressStatus3.setVisibility(View.VISIBLE);
		mTextViewProgressStatus3.setText("Progress"
			+ " : " + progress + "%");
	    }
	}
	    break;

	// Bar 2 carries the broadcast progress. The found count and low-battery status are refreshed
	// first, and nothing visible changes if no SmartIDs were located.
	case 8: {
		mProgressBarHorizontal1.setVisibility(View.INVISIBLE);
		ProgressInfo deviceInfo = getLabelBatteryTest();

		if (deviceInfo != null) {
		    mTextViewProgressStatus
			    .setText(deviceInfo.mLowBatteryText);
		    tvOutdatedFirmaware.setText(deviceInfo.mOutdatedFirmwareText);
		    if (deviceInfo.mLowBatteryText.equals("") == false)
		        {
		            mTextViewProgressStatus.setTextColor(Color.RED);
		            mTextViewProgressStatus.setPadding(0, 10, 0, 0);
		        }
		        else
		        {
		            mTextViewProgressStatus.setTextColor(Color.WHITE);
		        }

		    // Showing connected smart Ids & low battery info
		    mTextViewCompleted1.setVisibility(View.VISIBLE);
		    mTextViewCompleted1.setText("Found  "
			    + deviceInfo.mLocatedSmartIdCount + "  :  "
			    + deviceInfo.mLabels);
		    mTextViewCompleted1.setPadding(5, 0, 5, 5);

		    mProgressBarHorizontal3.setVisibility(View.INVISIBLE);
		    mProgressBarHorizontal4.setVisibility(View.INVISIBLE);
		    mTextViewProgressStatus4.setVisibility(View.INVISIBLE);

		    mProgressBarHorizontal2
			    .setVisibility(View.VISIBLE);
		    mProgressBarHorizontal2.setProgress(progress);
		    mTextViewProgressStatus2
			    .setVisibility(View.VISIBLE);
		    mTextViewProgressStatus2.setText("Progress"
			    + " : " + progress + "%");
		}
	}
	    break;

	default:
	    break;
	}
    }
    
    /**
     * Used for status -9. Abort runs the same cancel flow as OnClickCancel, and Continue asks the
     * model to restart the test with true.
     */
    private void showLotSoNoiseDialog(String title, String message) 
    {
        AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);

        mAlertbox.setTitle(title);

        mAlertbox.setMessage(message); 

        // Positive Button
        mAlertbox.setPositiveButton("Abort", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // mOptionDialog is the dialog created below. It is assigned before it is shown, so
                // the handler can cancel it.
                mOptionDialog.cancel();
		mSmartIDTestLoopRunning = false;
		toFinish = true;
		boolean cancelRes = false;
		if(mSchSmartIDsModel != null)
		{
		    cancelRes = mSchSmartIDsModel.cancelTest();
		}

		if(cancelRes == false){
		    Toast.makeText(getApplicationContext(), "Test Can't be Cancelled", Toast.LENGTH_SHORT).show();
		}
		else {
		    MainScreenActivity.openActivityName = 5;
		    Intent intent = new Intent();
		    intent.setClass(SmartIdTestProgressActivity.this, SmartIDTestActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    Bundle bundle = new Bundle();
		    bundle.putInt("calleractivity", 1003);
		    intent.putExtras(bundle);
		    intent.putExtra("testname", mTestName); 	// handle the test cancellation case
		    startActivity(intent);
		    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
		    finish();
		}
            } 
        });

        mAlertbox.setNegativeButton("Continue", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            { 
                mOptionDialog.cancel();
                
				if(mSchSmartIDsModel != null)
				{
					mSchSmartIDsModel.restartTest(true);
				}
			
            }
        });

        // Not shown while finishing. In that case mOptionDialog keeps its previous value.
        if(!this.isFinishing())
        {
            mOptionDialog = mAlertbox.create();
            mOptionDialog.show();
        }
    }
    
    /**
     * Shows an error dialog while the activity is in front and optionally
     * disables the whole progress UI.
     */
    private void sendErrorMessageToActivity(String errorMsg, String aMessage, boolean toFinish, boolean isTestIncomplete) {
    	
    	// The first argument becomes the dialog title and aMessage the body. The dialog is always
    	// shown with false, so OK never leaves the screen, and it appears only while this activity
    	// is in front.
    	if (!this.isFinishing() && mIsActivityRunning) {
			
    		showDialog(errorMsg, aMessage, false);
    	}
        
    	//Disable Every UI Element
    	if(isTestIncomplete)
    	{
    		disableUIelements();
    		cancelButton.setEnabled(false);
    	}
    }
    
    /**
     * @param aMessage
     */
    private void showToast(String aMessage)
    {
        Toast.makeText(getApplicationContext(), aMessage, Toast.LENGTH_LONG).show();
    }

    // Just pass whatever you have, the function will take care of the null case
    private void startDynamicActivity()
    {
        // Packs the model's found SmartIDs, root first, and its pyramid map into a
        // DataMapSmartIDStatus. With a null model both fields stay null. Callers finish this
        // activity right after.
        JdsuLog.i("Smart Id Dynamic UI", "Launching dynamic activity...");
	
        Intent mIntent = new Intent(this, SmartIdDynamicUiMainActivity.class);
	
	SCHSmartIDsModel smartIdObject = InternalSettings.getSmartIdModelObject();
	Vector<DataMapSmartIDStatusSID> smartIds = null;
	HashMap<String, HashMap<String, DataMapPyramidNode>> pyramidObj = null;
	
	if(smartIdObject != null){
	    smartIds = smartIdObject.foundSmartIDsRootFirst();
	    pyramidObj = smartIdObject.getPyramid();
	}
	
	if(smartIds != null){
	    JdsuLog.e("Smart Id Dynamic UI", "Mapped SmartIDS to Dynamic UI : " + smartIds.size());
	}
	else {
	    JdsuLog.e("Smart Id Dynamic UI", "Mapped SmartIDS NULL!");
	}
	
	DataMapSmartIDStatus statusObject = new DataMapSmartIDStatus();
	statusObject.smartIDs = smartIds;
        statusObject.pyramid = pyramidObj;
	mIntent.putExtra("SmartIdInfo", statusObject);
	mIntent.putExtra("testname", mTestName);
        startActivity(mIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    /**
     * Gets all labels from #SCHSmartIDsModel 
     * @return  Concatenation all SmartId labels
     */
    private ProgressInfo  getLabelBatteryTest() {
	// Returns null when there is no model or no located SmartID. Otherwise it builds the sorted
	// label list, the found count and the low-battery and outdated-firmware texts.
	ProgressInfo mDevInfo = null;
	Vector<DataMapSmartIDStatusSID> smartIds = null;

	if (mSchSmartIDsModel != null) {

	    smartIds = mSchSmartIDsModel.getLocatedSmartIds();

	}

	if (smartIds != null && smartIds.size() > 0) {
	    mDevInfo = new ProgressInfo();
	    String lables = "";
	    String batteryStatus = "";
	    String outdatedFirmwarelables = "";
	    int size=smartIds.size();
	    int []arr_labels=new int[size];
	    int i=0;
	    for (DataMapSmartIDStatusSID id : smartIds) {
	    	
	    	arr_labels[i++]=id.label;
	    	if(!lables.equals("")) {
				// Each label int is cast to a char and added to the front, so the string is built
				// in reverse order. Located A then B gives "B  , A ".
				lables = (char) id.label + "  , " + lables;
			}
			else {
				lables = (char) id.label + " "; 
			}

	    	if(id.lowBattery == true){
	    		if(!batteryStatus.equals("")) {
	    		    batteryStatus = (char) id.label + " , "
					+ batteryStatus ;
				}
				else {
					batteryStatus = (char) id.label + ""; 
				}
	    	}
	    	// Counts as outdated if the outdated value is positive or the firmware is flagged
	    	// incompatible.
	    	if(id.outdatedFirmware > 0 || id.incompatibleFirmware == true){
	    		if(!outdatedFirmwarelables.equals("")) {
	    			outdatedFirmwarelables = (char) id.label + " , "
					+ outdatedFirmwarelables ;
				}
				else {
					outdatedFirmwarelables = (char) id.label + ""; 
				}
	    	}

	    }

	    // Splitting "B  , A " on commas gives ["B  ", " A "]. Sorting puts " A " first, since a
	    // space sorts before letters, and the join gives " A  , B  ".
	    String [] arrLabels=lables.split(",");
	    Arrays.sort(arrLabels);
	    StringBuilder x_labels = new StringBuilder("");
	    for(i = 0; i < arrLabels.length; i++)
	    {
	    	if(arrLabels.length == i+1)
	    	{
	    		x_labels.append("" + arrLabels[i]);
	    		break;
	    	}
	    	else
	    	{
	    		x_labels.append(arrLabels[i] + " , " );
	    	}
		}
	    
	    // Battery labels go through the same split, sort and join. With no low-battery SmartID the
	    // split gives one empty string, so the joined text stays empty.
	    String [] arrbatteryStatus=batteryStatus.split(",");
	    Arrays.sort(arrbatteryStatus);
	    StringBuilder x_batteryStatus = new StringBuilder("");
	    for(i = 0; i < arrLabels.length; i++)
	    {
	    	if(arrbatteryStatus.length == i+1)
	    	{
	    		x_batteryStatus.append("" + arrbatteryStatus[i]);
	    		break;
	    	}
	    	else
	    	{
	    		x_batteryStatus.append(arrbatteryStatus[i] + " , " );
	    	}
	    }
	    String [] arrOutdatedfirmaware = outdatedFirmwarelables.split(",");
	    Arrays.sort(arrOutdatedfirmaware);
	    StringBuilder x_outdatedStatus = new StringBuilder("");
	    for(i = 0; i < arrOutdatedfirmaware.length; i++)
	    {
	    	if(arrOutdatedfirmaware.length == i+1)
	    	{
	    		x_outdatedStatus.append("" + arrOutdatedfirmaware[i]);
	    		break;
	    	}
	    	else
	    	{
	    		x_outdatedStatus.append(arrOutdatedfirmaware[i] + " , " );
	    	}
	    }

	    // The prefix is added only when something was listed. Otherwise batteryStatus stays "",
	    // which callers read as no low battery.
	    if(!x_batteryStatus.toString().equals("")) {
	        batteryStatus = "Low Battery: " + x_batteryStatus.toString();
		}
		
	    if(!x_outdatedStatus.toString().equals("")) {
	        outdatedFirmwarelables = "Outdated firmware: " + x_outdatedStatus.toString();
		}
            
            mDevInfo.mLabels = x_labels.toString();
            // The count covers every located SmartID, not only those listed under low battery or
            // firmware.
            mDevInfo.mLocatedSmartIdCount=size;
            mDevInfo.mLowBatteryText = batteryStatus;
            mDevInfo.mOutdatedFirmwareText = outdatedFirmwarelables;
              
	}

	return mDevInfo;
    }

    /**
     * Receiver that closes this screen when SmartIDs are exited.
     *
     * @uml.property name="mExitReceiver"
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast delivered for the registered "EXIT_SMART_ID" action finishes this screen.
		JdsuLog.i("SmartId", "onReceive : " + intent.getAction());
	    finish();
	}
    };
    
    @Override
    protected void onPause() {
    	// Clearing the flag here keeps broadcast-driven result launches and error dialogs off
    	// while the screen is not in front.
    	mIsActivityRunning = false;
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	mIsActivityRunning = false;
    	super.onStop();
    }
    
    /**
     * @param title
     * @param message
     * @param toFinishActivity
     *
     */
    public void showDialog(String title, String message, final boolean toFinishActivity)
    {

        // One OK button. When toFinishActivity is true, OK returns to the test screen through
        // closeActivity.
        AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);

        mAlertbox.setTitle(title);

        mAlertbox.setMessage(message); 

        // Positive Button
        mAlertbox.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mOptionDialog.cancel();
                if (toFinishActivity)
                	closeActivity();
	      
            } 
        });
        // Each call replaces mOptionDialog with the new dialog, but only while the activity is not
        // finishing.
        if(!this.isFinishing())
        {
            mOptionDialog = mAlertbox.create();
            mOptionDialog.show();
        }
    }
    
    private void closeActivity() {
		// Brings SmartIDTestActivity to the front without the calleractivity and testname extras
		// that the cancel paths send.
		Intent intent = new Intent(SmartIdTestProgressActivity.this, SmartIDTestActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
    
}
