/*
 * Shows the test plans of the shared SmartID model as a single-choice list, keeps the Start button
 * enabled or greyed out, and when Start is tapped, hands the chosen plan name to
 * SmartIdTestProgressActivity. The Start state is driven by four inputs: the model state, read on
 * resume for some callers; model broadcasts routed through mUiUpdateHandler; byte events on a
 * local broadcast; and the shared communication error flag combined with the connection state.
 * Leaving the screen goes through the Done button, the Locate tab or Back. Done releases the model
 * lock and sends the global EXIT_SMART_ID broadcast, and this screen's own mExitReceiver then
 * finishes it. onCreate registers two broadcast receivers and one communicator listener, and
 * onDestroy must undo all three.
 */
package com.daldevex.sctps.smartid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.R;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.ui.BaseActivity;
import com.daldevex.sctps.ui.BottomBar;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Implements SchResponseListener so that SchCommunicator can hand back replies to commands queued
 * under caller id SCH_SMART_ID_TEST_TYPE_LISTING; only the two-argument onResponseReceived acts on
 * them.
 */
public class SmartIDTestActivity extends BaseActivity implements SchResponseListener
{
	private Button mDoneButton = null;
	/**
	 * Static, so its value is shared across instances; onCreate resets it to false and only a tap
	 * on a list row sets it to true.
	 */
	public static boolean TEST_SELECTED = false; //uses flag value for identify the selected test or not.
	AlertDialog mOptionDialog = null;
	private SCHSmartIDsModel mSchSmartIdModel = null;
    /**
     * This is the only what value that mUiUpdateHandler acts on; smartidupdate broadcasts are
     * wrapped in a message carrying it.
     */
    private static final int SMART_ID_MODEL_BROADCAST_UPDATE = 1001;
    private static final int SMART_ID_ACTIVITY_UPDATE = 1002;
	private Button cancelButton;
	
	
	/**
	 * These values are compared with the ordinal() of the model's SmartIDTestState_e, and with the
	 * progress field of model broadcasts, so they pick the intended states only while that enum
	 * keeps its declaration order.
	 */
	private static final int SID_TEST_INITIALIZING = 0;
	private static final int SID_TEST_NORESULTS = 1;
    private static final int SID_TEST_STARTING_TEST = 2;
    private static final int SID_TEST_RUNNING = 3;
    private static final int SID_TEST_RESULTSREADY = 4;
    private static final int SID_TEST_ERRORED = 5;
    private static final int SID_TEST_CANCELLING = 6;
	
			
	
	/**
	 * REORDER_TO_FRONT brings an existing SmartIdDynamicUiMainActivity forward instead of stacking
	 * a new one, and this screen is not finished; the Cancel button is only made visible when the
	 * caller id is 1002.
	 */
	private OnClickListener cancelButtonListener=new OnClickListener() 
	{
		
		
		
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent();
			intent.setClass(SmartIDTestActivity.this, SmartIdDynamicUiMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			MainScreenActivity.openActivityName = 7;
		}
	};

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		// The matching unRegisterLocalBroadcast call is in onDestroy.
		registerLocalBroadcast();
		// This is the process-wide model held by InternalSettings, cached for the life of the
		// screen; it may be null, and each use below checks for that.
		mSchSmartIdModel = InternalSettings.getSmartIdModelObject();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		// This must run before the findViewById calls that follow, because it inflates the layout
		// into the base container and wires startTestList, startTest and the tab buttons.
		addActivity(R.layout.samart_id_start_test);
		cancelButton = (Button)findViewById (R.id.canceltbtntestact);
		cancelButton.setOnClickListener(cancelButtonListener);
		
		 mActionBar.setLayoutLocateTest();
		 
		 mDoneButton = (Button) findViewById(R.id.action_bar_done_btn);
		 mActionBar.setDoneBtn("Exit SmartIDs");
		 mDoneButton.setOnClickListener( new OnClickListener() {
             
             @Override
             public void onClick( View v ) {
            	SCHSmartIDsModel currentModel = InternalSettings.getSmartIdModelObject();
        		// Only a completed test (a named plan, not a scan) triggers the confirmation; in any
        		// other state the screen exits straight away.
        		if(currentModel != null && currentModel.getCurrentState() == SCHSmartIDsModel.SmartIDTestState_e.SID_TEST_COMPLETE && !android.text.TextUtils.isEmpty(currentModel.getCurrentTest()))
        		{
        			String title = "Exit";
        			String message = "Test results have not been saved.";
        			showExitDialog(title, message);
        			
        		}
        		else
        		{
	           		// Before leaving, this clears the init flag, releases the model lock and
	           		// resets the shared error flag; the positive button in showExitDialog repeats
	           		// the same three steps, so any change must be made in both places.
	           		InternalSettings.setSmartIdInitStatus(false);
	           		if(mSchSmartIdModel != null)
					{
	           			mSchSmartIdModel.releaseLock();
					}
	           		SchConstants.mCommunicationErrorFlag = false;
	           		launchControllerScreen();
        		}
             }
         });
		 
		 obj=new SmartIDTestActivity();
		 
		
		 relLay=(RelativeLayout) findViewById(R.id.childrellay);
		
		 WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		 // The panel is sized to half the display in each direction, with the halves swapped in
		 // landscape. For example, 800x1280 in portrait gives 400x640, and the same device in
		 // landscape (1280x800) also gives 400x640, so the panel keeps its shape.
		 int screenWidth=wm.getDefaultDisplay().getWidth();
         int screenHeight=wm.getDefaultDisplay().getHeight();
			
         RelativeLayout.LayoutParams prm;
         if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) 
         {                    
	         prm = new RelativeLayout.LayoutParams((screenWidth/2),(screenHeight/2));
         }
   	 	else 
   	 	{
   	 		prm = new RelativeLayout.LayoutParams((screenHeight/2),(screenWidth/2));
   	 	}
         
         prm.addRule(RelativeLayout.CENTER_IN_PARENT);
         relLay.setLayoutParams(prm);
        
        String[] values =null;
         
        if(mSchSmartIdModel != null)
        {
        	values = mSchSmartIdModel.getPlans();
        } 
      
        // A null plan array is replaced by one placeholder row, which the list then treats like
        // any other plan.
        if(values == null)
        {
        	values = new String[]{"No Test Plan to choose"};
	    }
        TEST_SELECTED = false;
        ArrayList<StartTestItem> testList = new ArrayList<StartTestItem>();
        int i;//for local plans from the model
        // Only row 0 starts with mEnable set; the flags are rewritten below if the caller passed a
        // test name.
        for (i = 0; i < values.length; i++) 
        {
        	StartTestItem objItem = new StartTestItem();
        	if (i == 0) 
        	{
        		objItem.mEnable = true;
        	}
        	else
        	{
        		objItem.mEnable = false;
        	}
        	objItem.text = values[i];
        	testList.add(objItem);
        }
        testAdaptor=new SmartIdStartTestListViewAdapter(SmartIDTestActivity.this, testList, obj);
        startTestList.setAdapter(testAdaptor);
        
        //preselect the test named by the caller, or the first one
        mNameTest =  getIntent().getStringExtra("testname");
        // With no testname extra, row 0 is checked and its text becomes mNameTest. With one, each
        // row whose text matches it ignoring case (for example "plan a" against "Plan A") is
        // checked and enabled, and every other row is disabled. If nothing matches, no row is
        // checked, but mNameTest keeps the passed name.
        if(mNameTest == null)
        {
        	startTestList.setItemChecked(0, true);
        	mNameTest = testAdaptor.getItem(0).text;
        }
        else
        {
        	for(int k = 0; k < testList.size(); k++)
        	{
        		if(testList.get(k).text.equalsIgnoreCase(mNameTest))
        		{
        			startTestList.setItemChecked(k, true);
        			testList.get(k).mEnable = true;
        		}
        		else
        		{
        			testList.get(k).mEnable = false;
        		}
        	}
        }
        

        // A pending error while connected greys out Start from the outset; onResume repeats this
        // check.
        if(hasCommunicationError())
          {
    		  	startTest.setBackgroundResource(R.drawable.gray_back);
  				startTest.setEnabled(false);
          }
       
		  // Because of this registration, replies to queueCommand arrive in onResponseReceived; it
		  // is undone in onDestroy.
		  SchCommunicator.getInstance().registerListener( this, SchCallerID.SCH_SMART_ID_TEST_TYPE_LISTING );
		  // This uses a global registerReceiver rather than LocalBroadcastManager, matching the
		  // sendBroadcast in launchControllerScreen; it is unregistered in onDestroy.
		  this.registerReceiver(mExitReceiver, new IntentFilter("EXIT_SMART_ID"));
          
	}  //onCreate() ends here
	
	//shows exit dialog when done button is clicked
    public void showExitDialog(String title ,String message)
    {
    	// The positive button reuses the title as its label, so "Exit" appears both as the heading
    	// and as the confirm action.
    	AlertDialog.Builder mAlertbox = new AlertDialog.Builder(SmartIDTestActivity.this);
    	mAlertbox.setTitle(title);
    	mAlertbox.setMessage(message);
    	mAlertbox.setPositiveButton(title, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	InternalSettings.setSmartIdInitStatus(false);
            	if(mSchSmartIdModel != null)
				{
            		mSchSmartIdModel.releaseLock();
				}
            	SchConstants.mCommunicationErrorFlag = false;
            	launchControllerScreen();
            }
        });

          
        mAlertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
        {    
        	@Override            
        	public void onClick(DialogInterface dialog, int which)      
        	{  
        		// This cancels through the field, which holds the dialog created just below once
        		// it is shown.
        		mOptionDialog.cancel();
        	}   
        });
        
        // Showing a dialog on a finishing activity can fail with a window token error, so the
        // dialog is built only while the activity is alive; mOptionDialog then refers to the most
        // recently shown dialog.
        if (!(this.isFinishing()))
        {
        	mOptionDialog = mAlertbox.create();
        	mOptionDialog.show();
        }
    }

    /**
     * Starts the main screen, then sends EXIT_SMART_ID; mExitReceiver receives it and finishes
     * this activity.
     */
    private void launchControllerScreen()
    {
    	Intent intent = new Intent();
    	intent.setClass(this, MainScreenActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    	MainScreenActivity.openActivityName = 8;
    	sendBroadcast(new Intent("EXIT_SMART_ID"));
    }
    
	/**
	 * Only delegates to the superclass; the panel size set in onCreate is not recomputed here.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	private RelativeLayout.LayoutParams mLayoutParams;
	private ListView startTestList;
	private SmartIdStartTestListViewAdapter testAdaptor;
	private RelativeLayout relLay;
	private Button startTest;
	private Button locateButton;
	private View testButton;
	SmartIDTestActivity obj;
	private String mNameTest;
	
	private void addActivity(int aResourceLayout) 
	{
		
		// The inflated layout replaces everything in the base container and fills it; the later
		// findViewById calls find its views through the activity's hierarchy.
		RelativeLayout vg = (RelativeLayout)mLayoutInflater.inflate(aResourceLayout, null);
		mLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);

		startTestList = (ListView) findViewById(R.id.starttestlist);
		startTestList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		startTest = (Button)findViewById(R.id.starttestbtn);
		
		startTest.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(startTest.isEnabled())
				{
					// mNameTest is set in onCreate or by a row tap. The progress screen receives
					// it under the TestName extra, and this screen finishes, so Back from that
					// screen does not return here.
					if(mNameTest != null)
					{
						Intent intent = new Intent();
						intent.setClass(SmartIDTestActivity.this, SmartIdTestProgressActivity.class);
						intent.putExtra("TestName",  mNameTest);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						finish();
					}
				}
			}
		});
		startTestList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// A tap makes this row the only enabled one and records its text. Start is turned
				// on only when isStartBlocked finds nothing against it, but a tap never turns
				// Start off.
				startTestList.setSelection(position);
				mNameTest = testAdaptor.getItem(position).text;
				if(mNameTest != null && !isStartBlocked())
				{
					startTest.setEnabled(true);
				}
				for (int i = 0; i < testAdaptor.getCount(); i++) 
				{
					testAdaptor.getItem(i).mEnable = false;
				}
				testAdaptor.getItem(position).mEnable = true;
				testAdaptor.notifyDataSetChanged();
				TEST_SELECTED = true;
				
			}
		});
		
		// The Locate and Test pair works as a tab switch. Test is drawn as selected here, while
		// Locate swaps the images, brings SmartIdsActivity forward with fromtestactivity set, and
		// finishes this screen; onBackPressed repeats these steps.
		locateButton = (Button) findViewById(R.id.action_bar_locate);
		locateButton.setBackgroundResource(R.drawable.locate_deselect);
		testButton = (Button)findViewById(R.id.action_bar_Test);
		testButton.setBackgroundResource(R.drawable.test_select);
		locateButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				locateButton.setBackgroundResource(R.drawable.locate_selected);
				testButton.setBackgroundResource(R.drawable.test_deselect);
	
				Intent intent = new Intent();
				intent.setClass(SmartIDTestActivity.this, SmartIdsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("fromtestactivity",true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				finish();	
			}
		});		
	}
	
	protected void onResume() 
	{
		// initilizeModel runs first, so the communication error check below overrides the enable
		// that a 1002 caller gets there.
		initilizeModel();
		// Connection states 0, 1 and 2 choose the device icon and which of the wifi and lag
		// indicators show; any other value leaves them as they are.
		switch (InternalSettings.getConnectionStateOnMainUi()) 
		{
		
		case 0:
			
			if(mDrawableDisconnected != null)
			{
				mActionDevice.setImageDrawable(mDrawableDisconnected);
				if(mWifiImage != null)
				{
					mWifiImage.setVisibility(View.GONE);
				}
				if(mLagImage != null)
				{
					mLagImage.setVisibility(View.GONE);
				}
					
			}
		
			break;
		case 1:
			
			if(mDrawableConnected != null)
			{
				mActionDevice.setImageDrawable(mDrawableConnected);
				if(mWifiImage != null)
				{
					mWifiImage.setVisibility(View.VISIBLE);
				}
				if(mLagImage != null)
				{
					mLagImage.setVisibility(View.GONE);
				}
					
			}
		   
			break;

		case 2:
			
			if(mWifiImage != null)
			{
				mWifiImage.setVisibility(View.GONE);
			}
			if(mLagImage != null)
			{
				mLagImage.setVisibility(View.VISIBLE);
			}
			break;
			
		default:
			break;
		}
		if(hasCommunicationError())
        {
			setCommunicationErrorIcon();
			startTest.setBackgroundResource(R.drawable.gray_back);
			startTest.setEnabled(false);
        }
		super.onResume();
		// The tab images are reapplied because leaving through Locate or Back swaps them, and this
		// instance can be brought forward again.
		locateButton.setBackgroundResource(R.drawable.locate_deselect);
		testButton.setBackgroundResource(R.drawable.test_select);
		MainScreenActivity.openActivityName = 5;
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	


	private void initilizeModel() 
	{
		boolean isCheckCurrentState = false;		
		Bundle launcherBundle = getIntent().getExtras();
		if(launcherBundle != null)
		{
			// getInt returns 0 when the extra is absent. Caller 1002 shows Cancel and forces Start
			// on without consulting the model; 1001 and 1003 derive Start from the model state;
			// any other id only hides Cancel.
			int callerId = launcherBundle.getInt("calleractivity");
			switch(callerId)
			{
			case 1002:
				isCheckCurrentState = true;
				break;			
			case 1001:			
			case 1003:
				isCheckCurrentState = false;
				processModelStates();
				break;
			}	
		}	
		if(isCheckCurrentState)
		{
			cancelButton.setVisibility(View.VISIBLE);

			startTest.setEnabled(true);
			startTest.setBackgroundResource(R.drawable.selector_orange_icon);
		}
		else
		{
			cancelButton.setVisibility(View.INVISIBLE);
		}
		
		
		
	}
	
	private void processModelStates()
	{
		if(mSchSmartIdModel != null)
		{
			int mModelCurrentState = 0; 
			SCHSmartIDsModel.SmartIDTestState_e modelState = mSchSmartIdModel.getCurrentState();
			// Passes the state as its ordinal; for example, ordinal 3 (SID_TEST_RUNNING) greys out
			// Start, while ordinal 4 enables it.
			mModelCurrentState = modelState.ordinal();
			processModelCurrentState(mModelCurrentState);
		}	
	}

	/**
	 * A pending communication error counts only while connected (state 1 or 2).
	 */
	private boolean hasCommunicationError()
	{
		return SchConstants.mCommunicationErrorFlag && ((InternalSettings.getConnectionStateOnMainUi() == 1) || (InternalSettings.getConnectionStateOnMainUi() == 2));
	}

	/**
	 * Start is blocked by a pending communication error while connected, or by the model being in
	 * an initializing, starting, running or cancelling state; with no model, or a null state, it
	 * is not blocked.
	 */
	private boolean isStartBlocked()
	{
		if(hasCommunicationError())
		{
			return true;
		}
		if(mSchSmartIdModel != null && mSchSmartIdModel.getCurrentState() != null)
		{
			int state = mSchSmartIdModel.getCurrentState().ordinal();
			return state == SID_TEST_INITIALIZING || state == SID_TEST_STARTING_TEST
					|| state == SID_TEST_RUNNING || state == SID_TEST_CANCELLING;
		}
		return false;
	}

	private void registerLocalBroadcast() 
    {
       IntentFilter broadcastEvent = new IntentFilter();
       // Both actions go to the same receiver, which branches on the action string.
       broadcastEvent.addAction("broadcastevent"); 
       broadcastEvent.addAction("smartidupdate"); 
       LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcast, broadcastEvent);
    }

	private void unRegisterLocalBroadcast() 
    {
       LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcast); 
    }

	private BroadcastReceiver mLocalBroadcast = new BroadcastReceiver() {
       
       @Override
       public void onReceive( Context context, Intent intent ) 
       {
          if(intent.getAction().equals("broadcastevent"))
          {
              // This reads a byte extra that defaults to -1. A value of 0 greys out Start, and 1
              // enables it regardless of the model state and closes any open dialog; any other
              // value changes nothing.
              byte state =  intent.getByteExtra("brdmessage", (byte) -1);
              switch(state)
              {
                  case 0:
                	  startTest.setEnabled(false);
                	  startTest.setBackgroundResource(R.drawable.gray_back);
                      break;                              
                  case 1:
                	  startTest.setEnabled(true);
                	  startTest.setBackgroundResource(R.drawable.orange_back);
                	  if(mOptionDialog != null && mOptionDialog.isShowing())
                	  {
                		  mOptionDialog.cancel();
                	  }
                	  break;
                  default:
                      break;    
              }
          }
          else if(intent.getAction().equals("smartidupdate"))
		  {
			// The update is forwarded to mUiUpdateHandler instead of being handled inline, so it
			// runs as a separate main-looper message after this receiver returns.
			Bundle lbundle = intent.getExtras();
			Message message = Message.obtain();
			message.what = SMART_ID_MODEL_BROADCAST_UPDATE;
			message.setData(lbundle);
			mUiUpdateHandler.sendMessage(message);  
		  }
       }
	};

	/**
	 * Messages without a data bundle are dropped, and so is any what other than
	 * SMART_ID_MODEL_BROADCAST_UPDATE.
	 */
	public Handler mUiUpdateHandler = new Handler()
    {
       @Override
       public void handleMessage(Message msg)
       {            
          Bundle lbundle = msg.getData();
      	  if(lbundle != null)
    	  {
    			if(msg.what == SMART_ID_MODEL_BROADCAST_UPDATE)
    			{
    				processModelBroadcastUpdate(lbundle);
    			}	
    	  }
    	}
    };

	private void processModelBroadcastUpdate(Bundle lbundle)
	{
		// Missing keys read as 0, which falls to the default branch. Error code 9 reuses the
		// progress value as a state number; for example, 9 with progress 2
		// (SID_TEST_STARTING_TEST) greys out Start. Code 5 only logs the result.
		int errorCode = lbundle.getInt("smartiderrorcode");
    	int progressPercent = lbundle.getInt("smartidprogresspercent");
   		String message = lbundle.getString("smartiderrormessage");
   		switch(errorCode)
   		{
   			case 9:
   				processModelCurrentState(progressPercent);
   			break;
   			case 5:
   				JdsuLog.e("Smart Id Dynamic UI", "Test Completed");
   			break;
   			default:
   			break;
   		}
	}
	
	private void processModelCurrentState(int mModelCurrentState)
	{
		JdsuLog.i("Smart Ids Activity", "Processing Model Current State : " + mModelCurrentState);
		// The button is only flipped when it is not already in the target state, so repeated
		// updates do not reset its background; unknown numbers take the enable branch.
		switch(mModelCurrentState)
		{
			case SID_TEST_INITIALIZING:
			case SID_TEST_STARTING_TEST:
			case SID_TEST_RUNNING:
			case SID_TEST_CANCELLING:
				 if(startTest.isEnabled())
				 {
					 startTest.setBackgroundResource(R.drawable.gray_back);
					 startTest.setEnabled(false);
				 }	 
				 break;
			case SID_TEST_NORESULTS:
			case SID_TEST_RESULTSREADY:
			case SID_TEST_ERRORED:
			default:
				 if(!startTest.isEnabled())
				 {
					 startTest.setEnabled(true);
					 startTest.setBackgroundResource(R.drawable.orange_back);
				 }
				 break;
		}
	}
		
	
	/**
	 * Message 11 comes from sendNoConnectionToUi; it shows a dialog and disables Start. Message 23
	 * comes from a successful reply to command 19; it clears InternalSettings.hasLock and finishes
	 * the screen. Other values only get logged.
	 */
	public Handler mUpdateSmartIdUiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String connTitle;
			String connMessage;
			JdsuLog.e("mUpdateSmartIdUiHandler", msg.what+"");
			Bundle lbundle = msg.getData();  
			switch (msg.what)
			{			
				case 11:
					if(!isFinishing())
		        	{
						connTitle = lbundle.getString("title");
						connMessage = lbundle.getString("message");
						showNoConnectionDialog(connTitle, connMessage);
						startTest.setEnabled(false);
		        	}
					break;
				case 23:
					JdsuLog.i("GuiConstants.SMART_ID_RELEASE_LOCK", "GuiConstants.SMART_ID_RELEASE_LOCK 23");
					InternalSettings.hasLock = false;
	        		finish();
					break;
				default:
					break;					
			}		
		}

	};
	
	private void sendNoConnectionToUi(String title, String message) 
	{
		// Posting through the handler means the dialog is built on the looper the handler was
		// created on, whichever thread calls this method.
		Message messageToParent = Message.obtain();
		Bundle messageData = new Bundle();					
		messageData.putString("title", title);
		messageData.putString("message", message);
		messageToParent.what = 11;
		messageToParent.setData(messageData);				
		mUpdateSmartIdUiHandler.sendMessage(messageToParent);
	}
	
	public void showNoConnectionDialog(String title ,String message)
    {
    	AlertDialog.Builder mAlertbox = new AlertDialog.Builder(SmartIDTestActivity.this);
		mAlertbox.setTitle(title);
		mAlertbox.setMessage(message);
		mAlertbox.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // OK only closes the dialog; Start stays disabled by the handler that opened it.
              mOptionDialog.cancel();
            }
        });

  
        
		
		if (!(this.isFinishing()))
        {
        mOptionDialog = mAlertbox.create();
        mOptionDialog.show();
        
        }
    }

	@Override
	protected void onPause() 
	{
		JdsuLog.i("smartidactivity", "pause");
		super.onPause();
	}

	@Override
	protected void onStart() 
	{
		// The controller tab is marked as current before super.onStart runs.
		InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	public void queueCommand(int aMCSCommand)
	{
		String xmlString = null;
		Hashtable<String, String> htParams = null;
		SharedPreferences smartiPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		int callerId = SchCallerID.SCH_SMART_ID_TEST_TYPE_LISTING;

		// Only command 19 gets an XML body, built with no parameters and the stored sid (an empty
		// string if there is none); any other command is queued with a null body under the same
		// caller id.
		if(aMCSCommand == 19)
		{
			xmlString = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand, htParams, smartiPrefs.getString("sid", ""));
		}
		
		SchCommunicator.getInstance().queueCommand(aMCSCommand, xmlString, callerId);
	}
	
	@Override
	public void onResponseReceived(int aCommandType, String aResponse) 
	{
		try
		{
			boolean isSuccess = true;
			
			// The reply is parsed into a plist map. Result 0 counts as success and 100 to 103 as
			// failure; any other code is logged but still counts as success.
			Map<String, NSObject> plistHashMap = SchResponseParser.getHashMap(aResponse);
			NSDictionary replyDict = (NSDictionary)plistHashMap.get("reply");
			int resultCode = Integer.parseInt(plistHashMap.get("result").toString());
			
			SharedPreferences smartiPrefs = PreferenceManager.getDefaultSharedPreferences(SmartIDTestActivity.this);
			SharedPreferences.Editor smartiEditor = smartiPrefs.edit();
			switch(resultCode)
			{
				case 0:
					isSuccess = true;
					break;
				case 100:
					isSuccess = false;
					break;
				case 101:
					isSuccess = false;
					break;
				case 102:
					isSuccess = false;
					break;
				case 103:
					String sid = smartiPrefs.getString("sid", null);
					isSuccess = false;
					break;
				default :
					JdsuLog.e(getClass().getSimpleName(), "Result Code: "+ resultCode);
					break;
			}
			
			switch(aCommandType)
			{
			// On success, message 23 is posted and the stored sid is blanked, so a later command
			// 19 would send an empty sid.
			case 19:
				if(isSuccess == true)
				{
					mUpdateSmartIdUiHandler.sendEmptyMessage(23);
					smartiEditor.putString("sid", "");
					smartiEditor.commit();
				}
				else
				{
					mUpdateSmartIdUiHandler.sendEmptyMessage(35);
					
				}
				break;
			}
		}
		catch(Exception e)
		{
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}
	}
	
	@Override
    public void onResponseTimeout(int commandType, String message) 
	{
		
    }

	@Override
	public void onResponseReceived(int commandType, String message,
			Object reference) {
		
	}

	@Override
	public void onResponseTimeout(int aCommandType, String aMessage,
			Object aReference) {
		
	}
	
	/**
	 * This finishes the screen on any broadcast it is registered for, which is only EXIT_SMART_ID.
	 */
	private BroadcastReceiver mExitReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			JdsuLog.i("SmartId", "onReceive : " + intent.getAction());
   			finish();
		}
	};
	
	 /**
	  * Takes the same path as the Locate tab: it swaps the tab images, brings SmartIdsActivity
	  * forward with fromtestactivity set, and finishes this screen.
	  */
	 public void onBackPressed() 
	 {
		locateButton.setBackgroundResource(R.drawable.locate_selected);
		testButton.setBackgroundResource(R.drawable.test_deselect);
		Intent intent = new Intent();
		intent.setClass(this, SmartIdsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("fromtestactivity",true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		finish();	
	 }

	 protected void onDestroy() 
	 {
		JdsuLog.i("smartidactivity", "destroy");
		super.onDestroy();
		// These undo the three registrations made in onCreate. Context.unregisterReceiver throws
		// if mExitReceiver was never registered, so its registration in onCreate must stay.
		SchCommunicator.getInstance().unRegisterListener( this, SchCallerID.SCH_SMART_ID_TEST_TYPE_LISTING );
		unregisterReceiver(mExitReceiver);
        unRegisterLocalBroadcast();
	 }

}
