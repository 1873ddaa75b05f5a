/*
 * Runs the SmartID screen: it lists registered probes and probes found by a scan, and lets the
 * user attach a location and an equipment type to each one through two spinners. The model object
 * taken from InternalSettings does the scanning and the tests. It reports back through
 * "smartidupdate" local broadcasts, which mLocalBroadcast turns into mUiUpdateHandler messages.
 * processModelBroadcastUpdate reads each message's code and may post a second message that
 * processActivityUpdate handles. All list, spinner and button work therefore runs in order on the
 * handler's thread. Located and registered entries are paired by comparing label with tag, and
 * whichever entry is selected (objlistregistered or objlistlocated, chosen by
 * isselectedRegistered) is the one the spinner listeners write into.
 */
package com.daldevex.sctps.smartid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.R;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartid.datamap.DataMapObtainLock;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartid.datamap.DataMapStartSmartIDProbe;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.ui.BaseActivity;
import com.daldevex.sctps.ui.BottomBar;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Implements SchResponseListener so that SchCommunicator can deliver command replies under the
 * SCH_SMART_ID caller id. The listener is registered on every resume and removed only in
 * onDestroy.
 */
public class SmartIdsActivity extends BaseActivity implements SchResponseListener
{

	public static String LOG_TAG ="SmartIdsActivity";
	/**
	 * Static, so every instance of the activity shares it. The code here only ever sets it to
	 * false: in the catch block of onResponseReceived and in onDestroy.
	 */
	static boolean mSmartIDTestLoopRunning = false;
	private Spinner locationSpinner;
	private Spinner equipmentSpinner;
	/**
	 * Holds one slot per located entry. A slot gets that entry's letter when a registered entry
	 * has the same tag, and stays null otherwise. The array is rebuilt after each scan update and
	 * handed to the registered adapter through SetCharArr.
	 */
	private String[] charstrArr;

	private LocatedSmartIdAdaptor mLocatedSmartIdAdaptor;
	private RegisteredSmartIdAdaptor mRegisteredSmartIdAdaptor;

	private ListView  registeredSmartId;
	private ListView  locatedSmartId;

	Context mContext;
	private Button locateButton;
	private TextView idSmartId;
	private TextView battery;
	private TextView ingress;
	private TextView tvOutdatedFirmware;
	private ImageView device;
	private ImageView onContinuousMode;
	private ImageView offContinuousMode;
	private TextView locationequiptext;
	private Button mDoneButton = null;

	/**
	 * Starts as an empty vector, but is later replaced by the vector the model returns. After each
	 * replacement the located adapter has to be given the new list through addData.
	 */
	private Vector<DataMapSmartIDStatusSID> locatedSmartIdList;
	private Vector<DataMapStartSmartIDProbe> registeredSmartIdVector;
	private TextView noneListLocated ;
	private TextView noneListRegistered;
	/**
	 * Written by ignoreRedundancy on each merge, and read by the incremental scanning update to
	 * decide whether the lists need refreshing.
	 */
	private boolean isModified = false;
	private TextView ScanningText;
	private ScrollView scroll_view;
	/**
	 * Only one of objlistregistered and objlistlocated is non-null after a row is picked; each
	 * selection path nulls the other one. isselectedRegistered tells the spinner listeners which
	 * of the two to edit.
	 */
	private DataMapStartSmartIDProbe objlistregistered;
	private DataMapSmartIDStatusSID objlistlocated; 
	private boolean isselectedRegistered = false;
	private String locationSpinnerText;
	private String equipmentSpinnerText;   
	private AlertDialog mOptionDialog = null; 
	boolean mIsActivityRunning = false;
	/**
	 * Flipped by the on/off images. The flip is refused while a scan is in progress, so the mode
	 * stays fixed for the length of a scan.
	 */
	boolean isContinuousModeOn = false;
	/**
	 * When true, the start-scan button cancels the running test instead of starting a scan. Only a
	 * continuous-mode start, or a replayed busy model state with no current test, sets it.
	 */
	boolean mStopScanEnabled = false;
	private ProgressBar mScanningProgress;
	private ProgressBar mScanningProgress2;
	private Button startscan;
	SCHSmartIDsModel mSchSmartIDsModel  = null;
	private boolean fromTestScreen = false;
    /**
     * Takes one of the four *_SCAN_STATE values below. PROGRESS_SCAN_STATE blocks the
     * continuous-mode toggle and blanks the status fields when a located row is picked in
     * continuous mode.
     */
    int mCurrentScanState = IDLE_SCAN_STATE;
	/**
	 * Decides which screen the Test tab opens in addActivity. It holds one of the four *_ACTIVITY
	 * values declared further down.
	 */
	private int mCurrentSmartIdActivity = SMARTIDS_ACTIVITY;
	private Button testButton;
	private Button clearAll;
	private Button clear;
	private RelativeLayout.LayoutParams mLayoutParams;
	String mSid;

	private boolean animationApplied=false;
	/**
	 * Values stored in mCurrentScanState. They are compared only against each other, never against
	 * values from the model.
	 */
	private static final int IDLE_SCAN_STATE = -1;
	private static final int STOP_SCAN_STATE = 1;
	private static final int COMPLETE_SCAN_STATE = 3;
	private static final int PROGRESS_SCAN_STATE = 4;
	

	/**
	 * The msg.what values understood by mUiUpdateHandler. The first routes model broadcasts and
	 * the second routes requests this activity posts to itself.
	 */
	private static final int SMART_ID_MODEL_BROADCAST_UPDATE = 1001;
	private static final int SMART_ID_ACTIVITY_UPDATE = 1002;
	
	/**
	 * Request types stored under REQUEST_TYPE_ACTIVITY_UPDATE in SMART_ID_ACTIVITY_UPDATE bundles
	 * and dispatched by processActivityUpdate.
	 */
	private static final int SCAN_COMMAND_CONTINUOUS_MODE_ACTIVITY_UPDATE = 1;
	private static final int RUN_COMMAND_ACTIVITY_UPDATE = 2;
	private static final int SMART_ID_LOCATED_ACTIVITY_UPDATE = 3;
	private static final int SCAN_COMMAND_NONCONTINUOUS_MODE_ACTIVITY_UPDATE = 4;
	private static final int KEY_SHOW_DIALOG_ACTIVITY_UPDATE = 5;
	private static final int SMART_ID_SCANNING_ACTIVITY_UPDATE = 7;
	
	/**
	 * Bundle key used when opening the test screen, so that screen can tell it was opened from
	 * here.
	 */
	public static final String CALLER_ACTIVITY_KEY = "calleractivity";
	private static final String REQUEST_TYPE_ACTIVITY_UPDATE = "activityupdaterequest";

	private static final String KEY_DIALOG_TITLE_STRING = "title";
	private static final String KEY_DIALOG_MESSAGE_STRING = "message";
	private int positionLocatedClicked=-1;
	private int positionRegisteredClicked=-1;

	//Action Bar Constants
	private static final int TEST_TAB_CLICKED = 0;
    /**
     * Public because other screens compare against them. They are stored in
     * mCurrentSmartIdActivity to pick the Test tab's target.
     */
    public static final int SMARTIDS_ACTIVITY = 1001; 
    public static final int DYNAMIC_UI_ACTIVITY = 1002; 
    public static final int TEST_PROGRESS_ACTIVITY = 1003;
    public static final int TEST_ACTIVITY = 1004;
    
    
	/**
	 * Action of the app-wide broadcast sent by launchControllerScreen. Every SmartIdsActivity
	 * instance that registered mExitReceiver finishes when it arrives.
	 */
	public static final String ACTION_EXIT_SMART_ID = "EXIT_SMART_ID";

	/**
	 * These are compared against modelState.ordinal() in processModelCurrentState. Their values
	 * must therefore match the declaration order of SCHSmartIDsModel.SmartIDTestState_e, or states
	 * will be misread.
	 */
	private static final int SID_TEST_INITIALIZING = 0;
	private static final int SID_TEST_NORESULTS = 1;
	private static final int SID_TEST_COMPLETE = 7;
	private static final int SID_TEST_RUNNING = 3;
	private static final int SID_TEST_RESULTSREADY = 4;
	private static final int SID_TEST_CANCELLING = 6;
	private static final int SID_TEST_ERRORED = 5;
	private static final int SID_TEST_STARTING_TEST = 2;

	/**
	 * Last connection byte taken from a "broadcastevent" intent; it is -1 when the extra is
	 * missing.
	 */
	private byte mConnectionState;
	
	/**
	 * This class is responsible for getting local broadcast from service
	 * or from UI handler to update UI. It then calls appropriate function based on 
	 * type of update
	 */
	
	private BroadcastReceiver mLocalBroadcast=new BroadcastReceiver()
	{
		// Dispatches on the intent action. Connection events act at once; model updates are queued
		// on mUiUpdateHandler so they run in order with the activity's own posted requests.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// For connection byte 0 or 2, all location and equipment assignments are wiped. For 1,
			// the start button is re-enabled and any dialog still open is dismissed. Only clearAll
			// runs in the wipe cases, because clearUi is fixed to false there; any other byte
			// value does nothing.
			if(intent.getAction().equals("broadcastevent"))
			{
				mConnectionState=intent.getByteExtra("brdmessage", (byte) -1);
				boolean clearAllUi=false;
				boolean clearUi=false;
				switch(mConnectionState)
				{
				case 0:
				{
					clearUi=false;
					clearAllUi=true;
					if(clearUi)
					{
						clear(); 
					}
					if(clearAllUi)
					{
						clearAll();
					}

				}
				break;
				case 1:
				{
					startscan.setEnabled(true);
					startscan.setBackgroundResource(R.drawable.selector_start_scan_icon);
					if(mOptionDialog !=null && mOptionDialog.isShowing())
                    {
						mOptionDialog.cancel();
                    }
				}
				break;
				case 2:
				{
					clearUi=false;
					clearAllUi=true;
					if(clearUi)
					{
						clear(); 
					}

					if(clearAllUi)
					{
						clearAll();
					}
				}
				break;
				}
			}
			else if(intent.getAction().equals("smartidupdate")) 
			{
				// The whole extras bundle, including the error code and the progress value, is
				// passed on as the message data for processModelBroadcastUpdate.
				final Bundle bundle=intent.getExtras();
				Message msg=Message.obtain();
				msg.what=SMART_ID_MODEL_BROADCAST_UPDATE;
				msg.setData(bundle);
				mUiUpdateHandler.sendMessage(msg);
			}
		}//onReceive

	};

	
	/**
	 * This is Smart Id Handler Used to handle all update messages from services, and local model object
	 */
	public Handler mUiUpdateHandler=new Handler()
	{
		// Routes a message by its what value to one of two processors. Any other what value is
		// dropped.
		@SuppressWarnings("unused")
		public void handleMessage(final Message msg)
		{
			Bundle bundle=msg.getData();
			if(bundle!=null)
			{
				switch(msg.what)
				{
				case SmartIdsActivity.SMART_ID_MODEL_BROADCAST_UPDATE:
				{
					processModelBroadcastUpdate(bundle);
				}
				break;
				case SmartIdsActivity.SMART_ID_ACTIVITY_UPDATE:
				{
					processActivityUpdate(bundle);
				}
				}//switch(msg.what);
			}//if bundle!=null;
		}//handleMessage;

	};//UiUpdateHandler;

	/*
	 * This handler is used to handle 
	 * message from RegisterSmartId
	 * to change some status on UI.
	 */
	
	@SuppressLint("HandlerLeak")
	public Handler mUpdateSmartIdUiHandler2 = new Handler() {

		// Handles numeric status codes posted by other code. 23 finishes the screen and clears
		// hasLock; 33 and 34 report a restart failure; 36 offers to retry the lock; 38 refreshes
		// both lists while a scan runs.
		@SuppressWarnings("unused")
		public void handleMessage(final Message msg) {
			JdsuLog.e("mUpdateSmartIdUiHandler", msg.what + "");

			msg.getData();
			switch (msg.what) {


			case 23: // release lock
				JdsuLog.i("GuiConstants.SMART_ID_RELEASE_LOCK",
						"GuiConstants.SMART_ID_RELEASE_LOCK 23");
				finish();
				InternalSettings.hasLock=false;
				break;

			case 24:
			case 25:
			case 28:
			case 32:
			case 35:
				if (!isFinishing()) {
					break;
				}

			case 33:
			case 34:
				if (!isFinishing()) {
					String title = "SmartId restart failure";
					String message = "Could not execute restart command";
					showNoConnectionDialog(title, message);
				}
				break;

			case 36: // lock could not be obtained
				if (!isFinishing()) {
					String title = "Lock could not be obtained";
					String message = "Lock could not be obtained!Try again";
					showRetryToObtainLockDialog(title, message);
				}
				break;

			case 38: // scanning
					// Rebuilds the letter array by pairing each located label with registered
					// tags. Example: located labels A and C against registered tags A and B give
					// {"A", null}, and located A takes location, equipment and locEquip from
					// registered A. Any exception is printed and the screen stays as it was.
					try { 
						ScanningText.setVisibility(0);
						ScanningText.setText("Scanning...");
						ScanningText
						.setTextColor(Color.WHITE);
						mScanningProgress2.setVisibility(0);
						if (locatedSmartIdList != null) {
							JdsuLog.i(
									"GuiConstants.SMART_ID_LOCATED",
									"GuiConstants.SMART_ID_LOCATED 15");


							if (locatedSmartIdList != null
									&& locatedSmartIdList.size() > 0) {
								noneListLocated
								.setVisibility(View.GONE);
								charstrArr = new String[locatedSmartIdList.size()];
							}else {
							
								charstrArr = new String[0];
							}
							for (int i = 0; i < locatedSmartIdList.size(); i++) {
								DataMapSmartIDStatusSID smartIdobj = locatedSmartIdList.get(i);
								if (smartIdobj != null) {
									// Casting label to char and comparing one-character strings is
									// the same as comparing the two char values; the registered
									// side uses its tag field the same way.
									String locatedSmartText = "" + (char) smartIdobj.label;
									for (int j = 0; j < registeredSmartIdVector
											.size(); j++) {
										DataMapStartSmartIDProbe smartIdobjRegistered = registeredSmartIdVector
												.get(j);
										String registeredSmartText = "" + (char) smartIdobjRegistered.tag;


										if (locatedSmartText
												.equals(registeredSmartText)) {
											smartIdobj.location = smartIdobjRegistered.location;
											smartIdobj.equipment = smartIdobjRegistered.equip;
											smartIdobj.locEquip = smartIdobjRegistered.locequip;
											charstrArr[i] = locatedSmartText;
										}

									}
								}
							}
							
							startscan.setBackgroundResource(R.drawable.stop_scan_continuous);
							startscan.setEnabled(true);
							
							Log.i(LOG_TAG, "handler : GuiConstants.SMART_ID_SCANNING  :stop scan button ");

							// SetCharArr runs before the filter request, so the registered adapter
							// filters against the letters found in this pass.
							mRegisteredSmartIdAdaptor
							.SetCharArr(charstrArr);
							mRegisteredSmartIdAdaptor.getFilter().filter(
									"advd");
							mLocatedSmartIdAdaptor
							.addData(locatedSmartIdList);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				break;

			} // switch

		}// handleMessage

	};//mUpdateSmartIdUiHandler2


	private BroadcastReceiver mExitReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
            JdsuLog.i("SmartId", "onReceive : " + intent.getAction());
			finish();
		}
	};
	
	/**
	 * Registers the local receiver before anything else, so model broadcasts sent during setup are
	 * not missed. The layout must be inflated by addActivity before any findViewById call below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		JdsuLog. e("Smart Ids Activity" ," OnCreate called ");
		registerLocalBroadcast();
		if(!animationApplied)
		{
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			animationApplied=true;
		}
		// Set true on entry. It is cleared on the exit paths (the done button, the exit dialog,
		// and handler code 23).
		InternalSettings.hasLock=true;
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		addActivity(R.layout.smart_ids);
		mContext = this;

		// True when the test screen started this one. That turns on the letter pairing and the
		// communication-error check near the end of this method.
		fromTestScreen = getIntent().getBooleanExtra("fromtestactivity", false);

		registeredSmartIdVector = new Vector<DataMapStartSmartIDProbe>();
		locatedSmartIdList = new Vector<DataMapSmartIDStatusSID>();

		mScanningProgress = (ProgressBar) findViewById(R.id.smartidprogressbar);
		mScanningProgress2 = (ProgressBar) findViewById(R.id.smartidpb);

		// The adapter is built over the fresh empty vector. Later list replacements reach it
		// through addData, not through this reference.
		mLocatedSmartIdAdaptor = new LocatedSmartIdAdaptor(mContext,
				locatedSmartIdList);

		device =(ImageView)findViewById(R.id.smart_id_mobile_image);

		mActionBar.setLayoutLocateTest();
		mDoneButton = (Button) findViewById(R.id.action_bar_done_btn);

		clearAll = (Button)findViewById(R.id.buttclearall);
		clear = (Button)findViewById(R.id.buttclear);
		startscan = (Button)findViewById(R.id.button_start_scan);
		noneListLocated = (TextView)findViewById(R.id.noneLocated);
		noneListRegistered = (TextView)findViewById(R.id.noneRegistered);
		ScanningText = (TextView)findViewById(R.id.startScanText);
		registeredSmartId = (ListView)findViewById(R.id.registeredsmartlist);
		locatedSmartId = (ListView)findViewById(R.id.locatedsmartlist);
		locatedSmartId.setAdapter(mLocatedSmartIdAdaptor);
		onContinuousMode = (ImageView)findViewById(R.id.on);
		offContinuousMode = (ImageView)findViewById(R.id.off);
		idSmartId = (TextView) findViewById(R.id.smartIdLetterText);
		battery = (TextView)findViewById(R.id.smartBatteryText);
		ingress = (TextView)findViewById(R.id.smartIdIngressText);
		tvOutdatedFirmware = (TextView)findViewById(R.id.tvOutdatedFirmware);
		locationSpinner = (Spinner)findViewById(R.id.smart_id_location_spinner);
		equipmentSpinner = (Spinner)findViewById(R.id.smart_id_equipment_spinner);
		scroll_view = (ScrollView)findViewById(R.id.scrollView);

		// The spinners must already hold entries from the layout; getSelectedItem would return
		// null on an empty spinner and toString would then throw.
		locationSpinnerText = locationSpinner.getSelectedItem().toString();
		equipmentSpinnerText = equipmentSpinner.getSelectedItem().toString();

		positionLocatedClicked = -1;
		positionRegisteredClicked = -1;

		mRegisteredSmartIdAdaptor = new RegisteredSmartIdAdaptor(mContext,registeredSmartIdVector);
		registeredSmartId.setAdapter(mRegisteredSmartIdAdaptor);
		// Chooses the device picture from the equipment text. Text matching none of the branches
		// leaves the picture from the layout.
		if(equipmentSpinnerText.equalsIgnoreCase("RG"))
		{
			device.setImageResource(R.drawable.router_128a);
		}
		else if(equipmentSpinnerText.equalsIgnoreCase("RG"))
		{
			device.setImageResource(R.drawable.router_128a);
		}

		else if(equipmentSpinnerText.equalsIgnoreCase("STB/TV"))
		{
			device.setImageResource(R.drawable.tv);
		}

		else if(equipmentSpinnerText.equalsIgnoreCase("Computer"))
		{
			device.setImageResource(R.drawable.computer_128);
		}

		else if(equipmentSpinnerText.equalsIgnoreCase("Phone"))
		{
			device.setImageResource(R.drawable.telephone_128);
		}

		else if(equipmentSpinnerText.equalsIgnoreCase("none"))
		{

			device.setImageResource(R.drawable.smart_id_equip_device);
		}

		mActionBar.setDoneBtn("Exit SmartIDs");
		mDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Warns about unsaved results only when the model reports SID_TEST_COMPLETE and
				// has a non-empty current test name. Otherwise it resets the init status, releases
				// the lock, then leaves for the controller screen and clears the lock and
				// communication-error flags.
				if(mSchSmartIDsModel != null && mSchSmartIDsModel.getCurrentState() == SCHSmartIDsModel.SmartIDTestState_e.SID_TEST_COMPLETE && mSchSmartIDsModel.getCurrentTest() != null && mSchSmartIDsModel.getCurrentTest().length() > 0)
				{
					showExitDialog("Exit","Test results have not been saved.");
				}
				else
				{
					InternalSettings.setSmartIdInitStatus(false);
					if(mSchSmartIDsModel != null)
					{
						mSchSmartIDsModel.releaseLock();    
					}
					launchControllerScreen();
					InternalSettings.hasLock=false;
					SchConstants.mCommunicationErrorFlag=false;

				}
			}
		});

		// Tapping the visible "on" image switches continuous mode off and shows the "off" image in
		// its place.
		onContinuousMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(LOG_TAG, "On click onContinuous Mode");
				if(mCurrentScanState != PROGRESS_SCAN_STATE)
				{
					isContinuousModeOn = false;
					offContinuousMode.setVisibility(View.VISIBLE);    
					onContinuousMode.setVisibility(View.INVISIBLE); 
				}
			}
		});

		// The mirror of the listener above: tapping "off" turns continuous mode on, unless a scan
		// is in progress.
		offContinuousMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(LOG_TAG, "On click offContinuous Mode");
				if(mCurrentScanState != PROGRESS_SCAN_STATE)
				{
					isContinuousModeOn = true;
					onContinuousMode.setVisibility(View.VISIBLE);
					offContinuousMode.setVisibility(View.INVISIBLE);  
				}
			}
		});

		// The position counts rows of the adapter's filtered list, and onRegisteredListSelection
		// reads it from GetFilteredData.
		registeredSmartId.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				onRegisteredListSelection(position);
				
			}
		});

		locatedSmartId.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				onLocatedListSelection(position);
				return;


			}
		});

		// Writes the chosen location index into the selected entry and rebuilds its combined text.
		// The text is the location name, plus "/" and the equipment name when the equipment index
		// is not 0. A selected text of "none" becomes an empty name. Example: location "Kitchen"
		// with equipment index 3 showing "Computer" gives "Kitchen/Computer"; with equipment index
		// 0 it gives "Kitchen".
		locationSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
			protected Adapter initializedAdapter = null;

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,long id) 
			{      
				// The first selection after the adapter is attached is ignored
				if( initializedAdapter != parentView.getAdapter())
				{
					initializedAdapter = parentView.getAdapter();
				}
				else
				{
					try
					{
						locationSpinnerText = parentView.getItemAtPosition(position).toString();

						if(!isselectedRegistered)
						{

							if((locationSpinnerText!=null && equipmentSpinnerText!=null) )
							{       
								if(locationSpinnerText.equals("none"))
								{
									locationSpinnerText = "";
								}
								if(objlistlocated != null)
								{

									// Changes to a located entry are copied into every registered
									// entry with the same tag. Located entries take their location
									// from the registered entries after each scan, so without this
									// copy an assignment would be lost on the next scan.
									objlistlocated.location = position;

									String equip = "";
									if(objlistlocated.equipment != 0)
									{  
										equip = "/" + (String) equipmentSpinner.getItemAtPosition(objlistlocated.equipment);
									}
									objlistlocated.locEquip = locationSpinnerText + equip;

									for( int i = 0; i < registeredSmartIdVector.size(); i++)
									{
										if(objlistlocated.label == (registeredSmartIdVector.get(i).tag ))
										{
											registeredSmartIdVector.get(i).equip   = objlistlocated.equipment;
											registeredSmartIdVector.get(i).location   = objlistlocated.location;
											registeredSmartIdVector.get(i).locequip = locationSpinnerText + equip;
										}

									}

									mLocatedSmartIdAdaptor.notifyDataSetChanged();
									// The return skips the registered branch. Editing a registered
									// entry does not copy anything into located entries; they pick
									// the value up at the next pairing pass.
									return ;
								}    

							}

						}
						else if(isselectedRegistered)
						{
							if((locationSpinnerText!=null && equipmentSpinnerText!=null) )
							{   
								if(locationSpinnerText.equals("none"))
								{
									locationSpinnerText = "";
								}
								if(objlistregistered != null)
								{
									objlistregistered.location   = position;

									String equip = "";
									if(objlistregistered.equip   != 0)
									{
										equip = "/" + (String) equipmentSpinner.getItemAtPosition(objlistregistered.equip);
									}

									objlistregistered.locequip = locationSpinnerText + equip;
									mRegisteredSmartIdAdaptor.notifyDataSetChanged();     
								}

							}
						}
					}

					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}//onItemSelected

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}


		});

		// Same write-back as the location listener, but it also updates the device picture first.
		// Here the combined text puts the location before the equipment, and adds the location
		// part only when the location index is not 0. Example: location index 0 with equipment
		// "Phone" gives "Phone"; location "Hall" gives "Hall/Phone".
		equipmentSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

			protected Adapter initializedAdapter = null;

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {

				// The first selection after the adapter is attached is ignored
				if( initializedAdapter != parentView.getAdapter())
				{
					initializedAdapter = parentView.getAdapter();
				}
				else
				{
				try
				{
					equipmentSpinnerText = parentView.getItemAtPosition(position).toString();
					
					if(equipmentSpinnerText.equalsIgnoreCase("RG"))
					{
						device.setImageResource(R.drawable.router_128a);
					}

					else if(equipmentSpinnerText.equalsIgnoreCase("RG"))
					{
						device.setImageResource(R.drawable.router_128a);
					}
					else if(equipmentSpinnerText.equalsIgnoreCase("STB/TV"))
					{
						device.setImageResource(R.drawable.tv);
					}

					else if(equipmentSpinnerText.equalsIgnoreCase("Computer"))
					{
						device.setImageResource(R.drawable.computer_128);
					}

					else if(equipmentSpinnerText.equalsIgnoreCase("Phone"))
					{
						device.setImageResource(R.drawable.telephone_128);

					}

					else if(equipmentSpinnerText.equalsIgnoreCase("none"))
					{
						device.setImageResource(R.drawable.smart_id_equip_device);
					}
					
					if(!isselectedRegistered)
					{
						if((locationSpinnerText!=null && equipmentSpinnerText!=null) )
						{   
							if(equipmentSpinnerText.equals("none"))
							{
								equipmentSpinnerText = "";
							}
							if(objlistlocated != null)
							{

								objlistlocated.equipment = position;

								String loc = "";
								if(objlistlocated.location != 0)
								{
									loc = (String) locationSpinner.getItemAtPosition(objlistlocated.location) + "/";
								}
                                // Uses equipmentSpinnerText after a "none" selection has been
                                // turned into an empty string. A location with equipment "none"
                                // therefore ends in a bare trailing "/".
                                objlistlocated.locEquip = loc + equipmentSpinnerText;

								for( int i = 0; i < registeredSmartIdVector.size(); i++)
								{
									if(objlistlocated.label == (registeredSmartIdVector.get(i).tag ))
									{
										registeredSmartIdVector.get(i).equip   = objlistlocated.equipment;
										registeredSmartIdVector.get(i).location = objlistlocated.location;
										registeredSmartIdVector.get(i).locequip = loc + equipmentSpinnerText;
									}

								}

								mLocatedSmartIdAdaptor.notifyDataSetChanged();
								return;
							}    

						}    
					}

					else if(isselectedRegistered)
					{
						if((locationSpinnerText!=null && equipmentSpinnerText!=null) )
						{   
							if(equipmentSpinnerText.equals("none"))
							{
								equipmentSpinnerText = "";
							}
							if(objlistregistered != null)
							{

								objlistregistered.equip = position;

								String loc = "";
								if(objlistregistered.location != 0)
								{
									loc = (String) locationSpinner.getItemAtPosition(objlistregistered.location) + "/";
								}


								objlistregistered.locequip = loc + equipmentSpinnerText;

								mRegisteredSmartIdAdaptor.notifyDataSetChanged();

								return;
							}    

						}    
					}
				}

				catch(Exception e)
				{
					e.printStackTrace();
				}
				}

			}



			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

		// On return from the test screen, located entries are paired with registered tags the same
		// way the scan updates do it.
		if(fromTestScreen)
		{
			if(locatedSmartIdList != null && locatedSmartIdList.size() > 0)
			{
				charstrArr = new String[locatedSmartIdList.size()];
				for( int i = 0 ; i < locatedSmartIdList.size() ; i++)
				{
					DataMapSmartIDStatusSID smartIdobj = locatedSmartIdList.get(i);
					if(smartIdobj != null)
					{

						String locatedSmartText = "" + (char) smartIdobj.label;
						for(int j = 0 ; j < registeredSmartIdVector.size() ; j++)
						{
							DataMapStartSmartIDProbe smartIdobjRegistered = registeredSmartIdVector.get(j);
							String registeredSmartText = "" + (char) smartIdobjRegistered.tag;


							if(locatedSmartText.equals(registeredSmartText))
							{
								smartIdobj.location = smartIdobjRegistered.location;
								smartIdobj.equipment = smartIdobjRegistered.equip;
								smartIdobj.locEquip = smartIdobjRegistered.locequip;
								charstrArr[i] = locatedSmartText;
							}

						}
					}
				}
				mRegisteredSmartIdAdaptor.SetCharArr(charstrArr);
				
				mRegisteredSmartIdAdaptor.getFilter().filter(
						"advd");
			}
			else
			{
				noneListLocated.setVisibility(View.VISIBLE);
			}

			//If mCommunicationErrorFlag is set then set light red icon
			if(SchConstants.mCommunicationErrorFlag == true && (InternalSettings.getConnectionStateOnMainUi() == 1 || InternalSettings.getConnectionStateOnMainUi() == 2))
			{
				// The start button is disabled as well, because the error message tells the user
				// that further testing needs a return to the controller screen.
				setCommunicationErrorIcon();	
				startscan.setBackgroundResource(R.drawable.stop_scan);
				startscan.setEnabled(false);
			}

		}
		else 
		{
			noneListLocated.setVisibility(View.VISIBLE);
		}

		// Registered with the app-wide broadcast system rather than LocalBroadcastManager. It is
		// unregistered in onDestroy.
		registerReceiver(mExitReceiver,new IntentFilter(ACTION_EXIT_SMART_ID));   
	}

	/**
	 * The positive button reuses the title as its label. It performs the same exit sequence as the
	 * done button when no warning is needed. mOptionDialog always holds the dialog created last,
	 * which is what the Cancel handler dismisses.
	 */
	public void showExitDialog(String title, String message) {

		AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);

		mAlertbox.setTitle(title);
		mAlertbox.setMessage(message);

		mAlertbox.setPositiveButton(title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				InternalSettings.setSmartIdInitStatus(false);
				if(mSchSmartIDsModel != null)
				{
					mSchSmartIDsModel.releaseLock();    
				}
				launchControllerScreen();
				InternalSettings.hasLock=false;
				SchConstants.mCommunicationErrorFlag=false;
			}
		});


		mAlertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				mOptionDialog.cancel();

			}
		});

		// The dialog is created only while the activity is not finishing; showing one from a
		// finishing activity could fail.
		if (! isFinishing())
		{
			mOptionDialog = mAlertbox.create();
			mOptionDialog.show();
		}

	}

	/**
	 * Makes a registered row the current selection. Registered entries carry no probe status, so
	 * battery, ingress and firmware show placeholders. The combined text is "loc/equip", "loc" or
	 * "equip", depending on which indexes are non-zero. Example: location 2 "Basement" with
	 * equipment 0 gives "Basement" and resets the picture.
	 */
	private void onRegisteredListSelection(int position)
	{
		try
		{
			if(registeredSmartIdVector != null && (position >= 0 || position <= registeredSmartIdVector.size()))
			{
				Log.i(LOG_TAG, "On click registeredSmartId  click: position is" + position);
				registeredSmartId.setSelection(position);
				locatedSmartId.clearChoices();
				positionLocatedClicked = -1;
				objlistlocated = null;
				// Reads from the filtered list, because the row position belongs to the filtered
				// view and not to registeredSmartIdVector.
				objlistregistered = mRegisteredSmartIdAdaptor.GetFilteredData().get(position);
				isselectedRegistered = true;
				positionRegisteredClicked = position;
				if(registeredSmartIdVector != null)
				{
					char letter = (char) objlistregistered.tag;
					idSmartId.setText("" + letter);
				}
				battery.setTextColor(Color.WHITE);
				battery.setText("--");
				ingress.setText("--");
				tvOutdatedFirmware.setText("");

				String equip = "";
				String loc = "";
				if(objlistregistered.location != 0)
				{
					loc = (String) locationSpinner.getItemAtPosition(objlistregistered.location);
				}
				else if(objlistregistered.location == 0)
				{
					device.setImageResource(R.drawable.smart_id_equip_device);
				}

				if(objlistregistered.equip != 0 && objlistregistered.location != 0)
				{
					equip = "/" + (String) equipmentSpinner.getItemAtPosition(objlistregistered.equip);
				}
				else if(objlistregistered.equip != 0 && objlistregistered.location == 0)
				{
					equip = (String) equipmentSpinner.getItemAtPosition(objlistregistered.equip);
				}
				else if(objlistregistered.equip == 0)
				{
					device.setImageResource(R.drawable.smart_id_equip_device);
				}
				// If these selections change, the spinner listeners run with isselectedRegistered
				// already true, so they write back into this same registered entry.
				locationSpinner.setSelection(objlistregistered.location);
				equipmentSpinner.setSelection(objlistregistered.equip);
				objlistregistered.locequip = loc + equip;
				mRegisteredSmartIdAdaptor.notifyDataSetChanged();

				if(equipmentSpinnerText.equalsIgnoreCase("RG"))
				{
					device.setImageResource(R.drawable.router_128a);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("RG"))
				{
					device.setImageResource(R.drawable.router_128a);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("STB/TV"))
				{
					device.setImageResource(R.drawable.tv);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("Computer"))
				{
					device.setImageResource(R.drawable.computer_128);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("Phone"))
				{
					device.setImageResource(R.drawable.telephone_128);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("none"))
				{
					device.setImageResource(R.drawable.smart_id_equip_device);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Makes a located row the current selection. Battery and firmware are refreshed only when the
	 * entry's found value is 2; otherwise they keep what they showed before. An ingress level of
	 * exactly 0.0 is shown as "--". Example: 12.5 shows "12.5 dB ".
	 */
	private void onLocatedListSelection(int position)
	{
		try
		{
			if(locatedSmartIdList != null && (position >= 0 || position <= locatedSmartIdList.size()))
			{
				Log.i(LOG_TAG, "On click locatedSmartId  click: position is" + position);
				locatedSmartId.setSelection(position);
				positionRegisteredClicked = -1;
				objlistregistered = null;
				registeredSmartId.clearChoices();
				objlistlocated = locatedSmartIdList.get(position);
				isselectedRegistered = false;
				positionLocatedClicked = position;

				if(locatedSmartIdList.get(position).found == 2)
				{
					if(locatedSmartIdList.get(position).lowBattery)
					{
						battery.setText("Low");
						battery.setTextColor(Color.RED);
					}
					else
					{
						battery.setText("OK");
						battery.setTextColor(Color.parseColor("#00ff78"));
					}

					if(tvOutdatedFirmware != null && (locatedSmartIdList.get(position).outdatedFirmware > 0 || locatedSmartIdList.get(position).incompatibleFirmware))
						tvOutdatedFirmware.setText("Outdated Firmware");
					else
						tvOutdatedFirmware.setText("");
				}

				if(locatedSmartIdList != null)
				{
					char letter = (char) locatedSmartIdList.get(position).label;
					float ingressLevel = locatedSmartIdList.get(position).ingressLevel;
					if(ingressLevel != 0.0F)
					{
						ingress.setText(ingressLevel + " dB ");
					}
					else
					{
						ingress.setText("--");
					}
					idSmartId.setText("" + letter);
				}

				// During a continuous scan the stored status is not shown, so the fields filled
				// above are blanked again.
				if(isContinuousModeOn && mCurrentScanState == PROGRESS_SCAN_STATE)
				{
					battery.setText("--");
					ingress.setText("--");
					tvOutdatedFirmware.setText("");
				}

				String equip = "";
				String loc = "";
				// Builds the combined text: "loc/equip" when both indexes are non-zero, "loc" when
				// only the location is set, "equip" when only the equipment is set, and empty when
				// neither is.
				if(objlistlocated.location != 0 && objlistlocated.equipment != 0)
				{
					loc = (String) locationSpinner.getItemAtPosition(objlistlocated.location) + "/";
				}
				else if(objlistlocated.location != 0 && objlistlocated.equipment == 0)
				{
					loc = (String) locationSpinner.getItemAtPosition(objlistlocated.location);
				}
				else if(objlistlocated.location == 0)
				{
					device.setImageResource(R.drawable.smart_id_equip_device);
				}

				if(objlistlocated.equipment != 0)
				{
					equip = (String) equipmentSpinner.getItemAtPosition(objlistlocated.equipment);
				}
				else if(objlistlocated.equipment == 0)
				{
					device.setImageResource(R.drawable.smart_id_equip_device);
				}
				locationSpinner.setSelection(objlistlocated.location);
				equipmentSpinner.setSelection(objlistlocated.equipment);
				objlistlocated.locEquip = loc + equip;

				// Copies the assignment to every registered entry with a matching tag, so it
				// survives the next scan's pairing pass.
				for( int i = 0; i < registeredSmartIdVector.size(); i++)
				{
					if(objlistlocated.label == (registeredSmartIdVector.get(i).tag ))
					{
						registeredSmartIdVector.get(i).equip   = objlistlocated.equipment;
						registeredSmartIdVector.get(i).location   = objlistlocated.location;
						registeredSmartIdVector.get(i).locequip = loc + equip;
					}
				}
				mLocatedSmartIdAdaptor.notifyDataSetChanged();

				if(equipmentSpinnerText.equalsIgnoreCase("RG"))
				{
					device.setImageResource(R.drawable.router_128a);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("RG"))
				{
					device.setImageResource(R.drawable.router_128a);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("STB/TV"))
				{
					device.setImageResource(R.drawable.tv);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("Computer"))
				{
					device.setImageResource(R.drawable.computer_128);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("Phone"))
				{
					device.setImageResource(R.drawable.telephone_128);
				}
				else if(equipmentSpinnerText.equalsIgnoreCase("none"))
				{
					device.setImageResource(R.drawable.smart_id_equip_device);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void registerSchCallerId()
	{
		// Replies to commands queued under SCH_SMART_ID reach onResponseReceived only while this
		// registration is in place.
		SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_SMART_ID);
	}

	private void unRegisterSchCallerId()
	{
		SchCommunicator.getInstance().unRegisterListener(this, SchCallerID.SCH_SMART_ID);
	}

	/**
	 * Does nothing if the model is not set yet. The result comes back as a broadcast handled by
	 * processModelBroadcastUpdate: code 1 on success, -1 on failure.
	 */
	private void initializeSmartIds()
	{
		if(mSchSmartIDsModel != null)
		{
			mSchSmartIDsModel.initWithComm();
		}
	}

	/**
	 * Passes straight to the superclass after logging, so the activity is not rebuilt here by its
	 * own code.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("configuration changed");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Public with a single View argument, the form a layout's onClick attribute needs.
	 */
	public void OnClickClearAll(View v) {
		clearAll();   

	}

	/**
	 * Resets the location, equipment and combined text on every located entry, on every registered
	 * entry whose tag matches one, and on every row of the registered filtered list. Then it
	 * resets the picture and both spinners and pushes the lists back into the adapters. Any
	 * exception is printed and ends the reset early.
	 */
	private void clearAll()
	{
		try
		{
			Log.i(LOG_TAG, "On OnClickClearAll  click:");
			
			for(int i=0;i < locatedSmartIdList.size();i++)
			{
				DataMapSmartIDStatusSID smartIdobj = locatedSmartIdList.get(i);
				if(smartIdobj != null)
				{
					smartIdobj.location = 0;
					smartIdobj.equipment = 0;
					smartIdobj.locEquip = "";
				}

				for(int j=0;j < registeredSmartIdVector.size();j++)
				{
					if(smartIdobj.label == (registeredSmartIdVector.get(j).tag))
					{
						registeredSmartIdVector.get(j).equip   = 0;
						registeredSmartIdVector.get(j).location =0;
						registeredSmartIdVector.get(j).locequip = "";
					}
				}
			}
			for(int j=0;j < mRegisteredSmartIdAdaptor.GetFilteredData().size();j++)
			{
				DataMapStartSmartIDProbe smartIdobjRegistered = mRegisteredSmartIdAdaptor.GetFilteredData().get(j);
				if(smartIdobjRegistered != null)
				{
					smartIdobjRegistered.location   = 0;
					smartIdobjRegistered.equip   = 0;
					smartIdobjRegistered.locequip   = "";
				}
			}
			device.setImageResource(R.drawable.smart_id_equip_device);
			locationSpinner.setSelection(0);
			equipmentSpinner.setSelection(0);


			// Makes the filtered rows the registered adapter's data before redrawing.
			mRegisteredSmartIdAdaptor.SetData(mRegisteredSmartIdAdaptor.GetFilteredData());
			mRegisteredSmartIdAdaptor.notifyDataSetChanged();
			mLocatedSmartIdAdaptor.addData(locatedSmartIdList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void OnClickClear(View v) {

		clear();

	}

	/**
	 * Resets only the current selection. For a located entry it also resets every registered entry
	 * with the same tag, so the cleared values are not copied back at the next scan. With nothing
	 * selected, only the picture and spinners are reset.
	 */
	private void clear()
	{

		if(isselectedRegistered && objlistregistered!= null)
		{
			Log.i(LOG_TAG, "On OnClickClear  click: isselectedRegistered = true & objRegisteredCLicked!=null");

			objlistregistered.equip = 0;
			objlistregistered.location = 0;
			objlistregistered.locequip = "";
			mRegisteredSmartIdAdaptor.SetData(mRegisteredSmartIdAdaptor.GetFilteredData());
			mRegisteredSmartIdAdaptor.notifyDataSetChanged();



		}
		else if( !isselectedRegistered  && objlistlocated != null)
		{
			Log.i(LOG_TAG, "On OnClickClear  click: isselectedRegistered = false & objLocatedCLicked!=null");

			objlistlocated.equipment = 0;
			objlistlocated.location = 0;
			objlistlocated.locEquip = "";

			mLocatedSmartIdAdaptor.addData(locatedSmartIdList);

			for( int i = 0; i < registeredSmartIdVector.size(); i++)
			{
				if(objlistlocated.label == (registeredSmartIdVector.get(i).tag ))
				{
					registeredSmartIdVector.get(i).equip   = 0;
					registeredSmartIdVector.get(i).location   = 0;
					registeredSmartIdVector.get(i).locequip = "";
				}

			}    

		}
		device.setImageResource(R.drawable.smart_id_equip_device);
		locationSpinner.setSelection(0);
		equipmentSpinner.setSelection(0);
	}

	/**
	 * A second tap cancels only when mStopScanEnabled is set. Otherwise it posts a request to
	 * empty the located list, clears the registered filter, and asks the model to scan in the
	 * current mode. The posted message runs on the same thread after this method returns, so the
	 * located list is emptied after runScan is issued.
	 */
	public void OnClickSTartScan(View v){
		// True when no located entries exist yet. It decides below whether registered row 0 gets
		// checked.
		boolean firstTimeClickedStartScan = true;
		if(locatedSmartIdList != null && locatedSmartIdList.size()>0)
		{
			firstTimeClickedStartScan = false;
		}
		
		if(startscan.isEnabled()){
			
            if(mSchSmartIDsModel == null)
            {
            	JdsuLog.w("Smart Ids Activity", "Start Scan Failed, model object null");
            }
            else if(mStopScanEnabled)
            {
            	//Canceling test
            	mSchSmartIDsModel.cancelTest();
            }
            else
            {
            	JdsuLog.i("Smart Ids Activity", "Starting scan...");
            	setCurrentSmartIdActivity(SMARTIDS_ACTIVITY);
                Message message = Message.obtain();
    			message.what = SmartIdsActivity.SMART_ID_ACTIVITY_UPDATE;
                Bundle dataBundle = new Bundle();
                
                if(isContinuousModeOn)
                {
                	mCurrentScanState = PROGRESS_SCAN_STATE;
                	dataBundle.putInt(REQUEST_TYPE_ACTIVITY_UPDATE,SCAN_COMMAND_CONTINUOUS_MODE_ACTIVITY_UPDATE);
                	mStopScanEnabled = true;
                }
                else
                {
                	dataBundle.putInt(REQUEST_TYPE_ACTIVITY_UPDATE,SCAN_COMMAND_NONCONTINUOUS_MODE_ACTIVITY_UPDATE);
                	mStopScanEnabled = false;
                	mCurrentScanState = PROGRESS_SCAN_STATE;
                }
                
                message.setData(dataBundle);
      			mUiUpdateHandler.sendMessage(message);
        		mRegisteredSmartIdAdaptor.SetData(registeredSmartIdVector);
				mRegisteredSmartIdAdaptor.getFilter().filter(null);
	            // The mode flag is passed as it is at this moment; the toggle images ignore taps
	            // from here on because the scan state was set to in-progress above.
	            mSchSmartIDsModel.runScan(isContinuousModeOn);
	            battery.setText("--");
				ingress.setText("--");
				tvOutdatedFirmware.setText("");
				if(registeredSmartIdVector!=null && registeredSmartIdVector.size() >0 )
					{

						if(registeredSmartIdVector!=null)
						{
                                // A stored position of 0 takes the else branch, which selects
                                // entry 0 as well. Both branches leave the registered entry
                                // selected and the located selection cleared.
                                // The clicked position counts rows of the filtered list, so the entry is
                                // found again in the full list.
                                int registeredIndex = objlistregistered != null ? registeredSmartIdVector.indexOf(objlistregistered) : -1;
                                // indexOf returns -1 when the stored entry is no longer in the
                                // full vector, and that case falls to the else branch.
                                if(positionRegisteredClicked > 0 && registeredIndex >= 0)
                                {
                                        positionRegisteredClicked = registeredIndex;
                                        objlistregistered = registeredSmartIdVector.get(positionRegisteredClicked);
                                        idSmartId.setText("" + (char) objlistregistered.tag);
                                        isselectedRegistered = true;
                                        locationSpinner.setSelection(objlistregistered.location);
                                        equipmentSpinner.setSelection(objlistregistered.equip);
                                        positionLocatedClicked = -1;
                                        objlistlocated = null;
                                }
                                else
                                {
                                	
                                    idSmartId.setText("" + (char) registeredSmartIdVector.get(0).tag);
                                    
                                    positionRegisteredClicked = 0;
                                    isselectedRegistered = true;
                                    objlistregistered = registeredSmartIdVector.get(0);
                                    locationSpinner.setSelection(registeredSmartIdVector.get(0).location);
                                    equipmentSpinner.setSelection(registeredSmartIdVector.get(0).equip);
                                    positionLocatedClicked = -1;
                                    objlistlocated = null;
                                }
                                // Checks registered row 0 only when located entries existed before
                                // the tap.
                                if(!firstTimeClickedStartScan)
                                {
                                	registeredSmartId.setItemChecked(0, true);
                                }
                                 
						}
						
						ScanningText.setText("Scanning...");
						ScanningText
						.setTextColor(Color.WHITE);
					}
            }
		}	
	}
	
	
	/**
	 * Replaces everything in the base container with the inflated layout, then wires the Test tab.
	 * The tab opens the test-progress, dynamic or test screen according to
	 * mCurrentSmartIdActivity. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of that
	 * screen forward instead of stacking a new one.
	 */
	private void addActivity(final int resourceLayout)
	{
		LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(resourceLayout, null);

		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);

		testButton = (Button) findViewById(R.id.action_bar_Test);
		locateButton = (Button) findViewById(R.id.action_bar_locate);

		testButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				locateButton.setBackgroundResource(R.drawable.locate_deselect);
				testButton.setBackgroundResource(R.drawable.test_select);
				

				Intent intent = new Intent();
				if (getCurrentSmartIdActivity() == TEST_PROGRESS_ACTIVITY) {

					if(mSchSmartIDsModel != null)
					{
						String test = mSchSmartIDsModel.getCurrentTest();
						intent.putExtra("TestName", test);
					}
					intent.setClass(SmartIdsActivity.this, SmartIdTestProgressActivity.class);
				} else if (getCurrentSmartIdActivity() == DYNAMIC_UI_ACTIVITY) {
					intent.setClass(SmartIdsActivity.this, SmartIdDynamicUiMainActivity.class);

				} else {
					// The default target is used for SMARTIDS_ACTIVITY and TEST_ACTIVITY alike. It
					// gets the caller key, and the current test name when that name is non-empty.
					intent.setClass(SmartIdsActivity.this, SmartIDTestActivity.class);
					Bundle activityBunlde = new Bundle();
					activityBunlde.putInt(CALLER_ACTIVITY_KEY,SmartIdsActivity.SMARTIDS_ACTIVITY);
					intent.putExtras(activityBunlde);
					if(mSchSmartIDsModel != null && mSchSmartIDsModel.getCurrentTest() != null && mSchSmartIDsModel.getCurrentTest().length() > 0)
					{
						intent.putExtra("testname",mSchSmartIDsModel.getCurrentTest());
					}
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches and replays the model state before super.onResume, then shows the connection icon
	 * for byte 0, 1 or 2. Any other value leaves the icons unchanged.
	 */
	@Override
	protected void onResume() {
		setCurrentSmartIdActivity(SmartIdsActivity.SMARTIDS_ACTIVITY);
		mIsActivityRunning = true;

		initializeModelState();
		byte connectionState = InternalSettings.getConnectionStateOnMainUi();

		switch(connectionState)
		{
		case 0:
			if(mDrawableDisconnected != null)
			{
				mActionDevice.setImageDrawable(mDrawableDisconnected);
				if(mWifiImage != null)
				{
					mWifiImage.setVisibility(View.GONE);
				}
				if(mLagImage!=null)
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
				if(mLagImage!=null)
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
			if(mLagImage!=null)
			{
				mLagImage.setVisibility(View.VISIBLE);
			}
			break;
		}      //switch
		
		//If mCommunicationErrorFlag is set then set light red icon
		if(SchConstants.mCommunicationErrorFlag == true && (InternalSettings.getConnectionStateOnMainUi() == 1 || InternalSettings.getConnectionStateOnMainUi() == 2))
			setCommunicationErrorIcon();	
		super.onResume();

		MainScreenActivity.openActivityName=4;
		// onCreate sets animationApplied after its slide transition. The first resume after a
		// create therefore skips the fade and resets the flag, and later resumes fade.
		if(!animationApplied)
		{
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else
		{
			animationApplied=false;
		}
		// Scrolls to the top half a second later, after the layout has had time to settle.
		scroll_view.postDelayed(new Runnable()
		{
			public void run()
			{
				scroll_view.fullScroll(ScrollView.FOCUS_UP);
				scroll_view.smoothScrollTo(0, 0);
			}
		},500); 
	}

	
	
	
	/**
	 * Method invoked in resume, to update model state to UI
	 */
	private void initializeModelState()
	{
		mSchSmartIDsModel = InternalSettings.getSmartIdModelObject();
		mSchSmartIDsModel.getCurrentTest();

		registerSchCallerId();
		//Initialize Smart Ids

		if(!InternalSettings.getSmartIdInitStatus())
		{
			JdsuLog.i("Smart Ids Activity", "Smart Id initializing...");
			initializeSmartIds();   
		}
		else
		{
			processModelStates();
			JdsuLog.i("Smart Ids Activity", "Smart Id already initialized");
			//Update smartid list
			if(mRegisteredSmartIdAdaptor != null)
			{
				noneListRegistered.setVisibility(View.GONE);
				registeredSmartIdVector = mSchSmartIDsModel.getRegisteredSmartIds();
				mRegisteredSmartIdAdaptor.SetData(registeredSmartIdVector);
				mRegisteredSmartIdAdaptor.notifyDataSetChanged();
				
				mScanningProgress2.setVisibility(View.INVISIBLE);
			    mScanningProgress.setVisibility(View.INVISIBLE);
			}
			//Located Smart ID list
			if(mLocatedSmartIdAdaptor != null)
			{
				locatedSmartIdList = mSchSmartIDsModel.getLocatedSmartIds();
				if((locatedSmartIdList != null) && (locatedSmartIdList.size() > 0))
				{
					ScanningText.setText(locatedSmartIdList.size() + " SmartIDs located ");
					noneListLocated.setVisibility(View.GONE);
					// Pairs the located entries with registered tags so each one shows its saved
					// location and equipment.
					updateLocatedSmartIdList(locatedSmartIdList); //Update list adding smartid's correct location and equip
					mLocatedSmartIdAdaptor.addData(locatedSmartIdList);
					noneListLocated.setVisibility(View.GONE);
				}
				else
				{
					noneListLocated.setVisibility(View.VISIBLE);
					mLocatedSmartIdAdaptor.addData(locatedSmartIdList);
					ScanningText.setText("Start scan when ready ");
				}
			}
			else
			{
				noneListLocated.setVisibility(View.VISIBLE);
			}
            locateButton.setBackgroundResource(R.drawable.locate_selected);
			testButton.setBackgroundResource(R.drawable.test_deselect);

		}    
	}

/** Registers for local broadcasts generated by Service ("broadcastevent") and Model Object ("smartidupdate")
 * 
 */
	private void registerLocalBroadcast()
	{
		IntentFilter filter=new IntentFilter();
		filter.addAction("broadcastevent");
		filter.addAction("smartidupdate");
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcast, filter);
	}

	/**
	 * Pairs with registerLocalBroadcast in onCreate and is called from onDestroy.
	 */
	private void unRegisterLocalBroadcast()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcast);
	}
	
	/**
	 * This method is invoked from handler for updated received from smartid model object
	 * @param bundle
	 */
	private void processModelBroadcastUpdate(final Bundle bundle)
	{
		
		final int error_code = bundle.getInt("smartiderrorcode");
		final int progressPercent = bundle.getInt("smartidprogresspercent");
		bundle.getString("smartiderrormessage");
		switch(error_code)
		{
		// Clearing the init status makes the next resume try initialization again.
		case -1: // start smart id call failure
		{
			JdsuLog.e("Smart Ids Activity","start smart id command failed");
			InternalSettings.setSmartIdInitStatus(false);
			if (!isFinishing())
			{
				String title="Could not get registered list";
				String message= "Could not get registered list";
				showNoConnectionDialog(title, message);
			}

		}
		break;
		case -2: // status command failure
		{
			JdsuLog.e("Smart Ids Activity","Status Command Failure");
			mCurrentScanState = IDLE_SCAN_STATE;
			

			final int resultCode = progressPercent;
			// Only result code 103 is reported; other status failures just return the screen to
			// idle.
			if (resultCode == 103)
			{
				String title="Communication Error";

				String messageString = "The android device is out of sync with the SmartClass. Further testing will not be possible until returning to the main Controller screen.";
				
				boolean clearUi=false;
				boolean clearAllUi=true;
				SchConstants.mCommunicationErrorFlag = true;
				if(InternalSettings.getConnectionStateOnMainUi() == 1 || InternalSettings.getConnectionStateOnMainUi() == 2)
					setCommunicationErrorIcon();
				// Queues the dialog and wipes all location and equipment assignments straight
				// away; the dialog appears after this handler returns.
				sendErrorMessageToActivity(title, messageString, clearUi, clearAllUi);
				
			}

		}
		break;
		
		// Marks initialization as done so that later resumes take the replay path. It then selects
		// registered row 0 and shows its letter. An empty registered list leaves the placeholder
		// label and the progress bars as they were.
		case 1: // start smart id call success
		{
			InternalSettings.setSmartIdInitStatus(true);
			if(mSchSmartIDsModel != null)
			{
				registeredSmartIdVector = mSchSmartIDsModel.getRegisteredSmartIds();
				
			}
			if(registeredSmartIdVector!=null && registeredSmartIdVector.size() >0)
			{
				noneListRegistered.setVisibility(View.GONE);
				mRegisteredSmartIdAdaptor.SetData(registeredSmartIdVector);
				mRegisteredSmartIdAdaptor.notifyDataSetChanged();
				battery.setText("--");
				ingress.setText("--");
				tvOutdatedFirmware.setText("");
				idSmartId.setText("" + (char) registeredSmartIdVector.get(0).tag);

				isselectedRegistered = true;
				positionRegisteredClicked = 0;
				positionLocatedClicked=-1;
				objlistlocated = null;
				objlistregistered = registeredSmartIdVector.get(0);
				registeredSmartId.setItemChecked(0, true);

				mScanningProgress2.setVisibility(View.INVISIBLE);
				mScanningProgress.setVisibility(View.INVISIBLE);
			}
		}
		break;

		case 2: // model initialize success
		{
			JdsuLog.e("Smart Ids Activity","Ready Received, staty idle");
			mCurrentScanState = IDLE_SCAN_STATE;
		}
		break;


		// Codes 3 and 4 both update the progress bar. Only 4 also asks for the located list to be
		// merged incrementally.
		case 3:
		case 4:
		{
			JdsuLog.e("Smart Ids Activity","Discovery in progress....");
			JdsuLog.i("GuiConstants.SMART_ID_SCAN_PROGRESS",
			"GuiConstants.SMART_ID_SCAN_PROGRESS 16");
			ScanningText.setVisibility(0);
			// In continuous mode the status line keeps whatever count text it already shows.
			if(!isContinuousModeOn)
			{
				ScanningText.setText("Scanning...");
			}
			ScanningText.setTextColor(Color.WHITE);
			mScanningProgress.setProgress(progressPercent);
			mScanningProgress2.setVisibility(0);
			mScanningProgress.setVisibility(0);
			if(error_code == 4)
			   sendScanningIncrementalRequest();
		}
		break;

		case 6:
		case 7:
		case 8:
		{
			JdsuLog.e("Smart Ids Activity","Scanning in progress....");
			ScanningText.setVisibility(0);
			if(!isContinuousModeOn)
			{
				ScanningText.setText("Scanning...");
			}
			ScanningText.setTextColor(Color.WHITE);
			mScanningProgress.setProgress(progressPercent);
			mScanningProgress2.setVisibility(0);
			mScanningProgress.setVisibility(0);
		}
		break;

		// Marks the scan complete and posts a located update, so the list refresh runs after this
		// message and in queue order.
		case 5: // scan complete
		{
			JdsuLog.e("Smart Ids Activity","Test Completed");
			mCurrentScanState = COMPLETE_SCAN_STATE;
			Message message = Message.obtain();
			message.what = SmartIdsActivity.SMART_ID_ACTIVITY_UPDATE;
	        Bundle dataBundle = new Bundle();
	        dataBundle.putInt(REQUEST_TYPE_ACTIVITY_UPDATE,SMART_ID_LOCATED_ACTIVITY_UPDATE);
	        message.setData(dataBundle);
			mUiUpdateHandler.sendMessage(message);
		}
		break;
		case -9: // excessive ingress
		{
			mCurrentScanState = IDLE_SCAN_STATE;
			if (!isFinishing()) {

				String title = "Excessive ingress!";
				String message = "Excessive ingress, live signals, or an active device was detected.";
				ScanningText.setText(message);
				ScanningText.setTextColor(Color.RED);
				// The restart dialog can restart the test with ingress ignored.
				showRestartDialog(title, message);

			} 
		}
		break;

		case -7: // too many smart ids
		{
			mCurrentScanState = IDLE_SCAN_STATE;
			// After this error the Test tab opens the plain test screen.
			setCurrentSmartIdActivity(TEST_ACTIVITY);
			if (! isFinishing())
			{
				String errorString="More than 2 SmartIDs detected.  VDSL Home Run Check requires only 2.\n\nVerify that only 2 SmartIDs are connected to network before restarting test.";
				
				showNoConnectionDialog("Error", errorString);
			}

		}

		break;

		case -6:
		{  
			// A stopped scan keeps the located list. The status line shows its size, or the ready
			// prompt when the list is empty.
			mCurrentScanState = STOP_SCAN_STATE;

			if (!isFinishing()) {
				if (locatedSmartIdList != null && locatedSmartIdList.size() > 0) {
					ScanningText.setText(locatedSmartIdList.size() +" SmartIDs located ");

				} 
				else {
					ScanningText.setText("Start scan when ready ");
				}
			} 
 
		}
		break;

		case -4: // incompatible probe firmware
		{
			if (! isFinishing())
			{
				String messageText = "The firmware on the attached SmartID is not compatible with this test.";
				ScanningText.setText(messageText);
				ScanningText.setTextColor(Color.RED);
			}
		}
		break;

		case -5: // unregistered smart id
		{
			mCurrentScanState = IDLE_SCAN_STATE;
			if (!isFinishing())
			{
				ScanningText.setText(" The attached SmartID has not been registered. ");
                mScanningProgress2.setVisibility(View.INVISIBLE);
                mScanningProgress.setVisibility(View.INVISIBLE);
			}
		}
		break;

		case -10: // no smart id attached
		{
			mCurrentScanState = IDLE_SCAN_STATE;
			if (! isFinishing())
			{
				ScanningText.setTextColor(Color.RED);
				ScanningText.setText("No SmartID attached!");
                mScanningProgress2.setVisibility(View.INVISIBLE);
                mScanningProgress.setVisibility(View.INVISIBLE);
			}
		}
		break;

		case 9: // model state update
		{
			// The progress value is taken as a model state ordinal. Example: 7 is handled as
			// SID_TEST_COMPLETE.
			processModelCurrentState(progressPercent);
		}
		break;

		case -3: // scan failed
		{
			JdsuLog.e("Smart Ids Activity","Scan Failed!");
			mCurrentScanState = IDLE_SCAN_STATE;
		}
		break;
		
		case -8: // unable to read probe status
		{
			mCurrentScanState = IDLE_SCAN_STATE;
			String toastMessage = "Error Failure";
			// The toast is shown even when the activity is finishing; only the dialog and the
			// status reset check isFinishing.
			showToast(toastMessage);
			if (! isFinishing())
			{
				String title="Error";
				String message= "Unable to read probe status";
				showNoConnectionDialog(title, message);
				ScanningText.setText("Start scan when ready");
				ScanningText.setTextColor(Color.LTGRAY);
			    mScanningProgress2.setVisibility(View.INVISIBLE);
			    mScanningProgress.setVisibility(View.INVISIBLE);
			}
		}
		break;
			
		case -11: // communication error
		{
			mCurrentScanState = IDLE_SCAN_STATE;

			boolean clearUi=false;
			boolean clearAllUi=true;

			String title="Communication Error";

			String messageString = "The android device is out of sync with the SmartClass. Further testing will not be possible until returning to the main Controller screen.";
	
			// The error flag is set after the dialog is queued. The handler shows the dialog
			// later, so the flag is already set by then.
			sendErrorMessageToActivity(title, messageString, clearUi, clearAllUi);
				
			SchConstants.mCommunicationErrorFlag = true;
			//Check if connected
			if(InternalSettings.getConnectionStateOnMainUi() == 1 || InternalSettings.getConnectionStateOnMainUi() == 2)
				setCommunicationErrorIcon();
		}
		break;

		case -12: // communication error
		{
			String title="Communication Error";

			String messageString = "The android device is out of sync with the SmartClass. Further testing will not be possible until returning to the main Controller screen.";

			boolean clearUi=false;
			boolean clearAllUi=true;

			SchConstants.mCommunicationErrorFlag = true;
			if(InternalSettings.getConnectionStateOnMainUi() == 1 || InternalSettings.getConnectionStateOnMainUi() == 2)
				setCommunicationErrorIcon();

			sendErrorMessageToActivity(title, messageString, clearUi, clearAllUi);
		}
		break;
		} //switch

	}
	
	/**
	 * Replays the model's current state through the same path as broadcast code 9. Nothing happens
	 * if the model is null.
	 */
	private void processModelStates()
	{
		if (mSchSmartIDsModel != null)
		{
			SCHSmartIDsModel.SmartIDTestState_e modelState = mSchSmartIDsModel.getCurrentState();
			processModelCurrentState(modelState.ordinal());
		}
	}

	/**
	 * Sets the start button and the mode images from a model state ordinal. In a busy state with
	 * no current test, the model is treated as running a continuous scan, and the button becomes
	 * an enabled stop button. In a busy state with a named test, the Test tab points to the
	 * progress screen and the button is disabled. Any other state returns to idle with an enabled
	 * start button.
	 */
	private void processModelCurrentState(int modelCurrentState)
	{
		JdsuLog.i("Smart Ids Activity", "Processing Model Current State : " + modelCurrentState);
		String currentTest = mSchSmartIDsModel.getCurrentTest();
		
		switch ( modelCurrentState )
		{
			case SID_TEST_INITIALIZING:
					case SID_TEST_CANCELLING:
					case SID_TEST_STARTING_TEST:
			case SID_TEST_RUNNING:
			{
				mCurrentScanState = PROGRESS_SCAN_STATE;
				if(currentTest == null)
				{
					offContinuousMode.setVisibility(4);
                    onContinuousMode.setVisibility(0);
                    isContinuousModeOn = true;
                    startscan.setBackgroundResource(R.drawable.selector_stop_scan_icon);
    				startscan.setEnabled(true);
    				mStopScanEnabled = true;
    				// This break leaves the switch, so the disabling lines below apply only when a
    				// test name exists, including an empty one.
    				break;
				}
				else if(currentTest.length() >0)
				{
					setCurrentSmartIdActivity(TEST_PROGRESS_ACTIVITY);
				}
				startscan.setBackgroundResource(R.drawable.stop_scan);
				startscan.setEnabled(false);
				mStopScanEnabled = false;
			}
			break;

				default:
				{
					mCurrentScanState = IDLE_SCAN_STATE;
					if(isContinuousModeOn)
					{
						isContinuousModeOn = false;
					}
					// With no current test, any idle state except SID_TEST_NORESULTS turns
					// continuous mode back on and shows the "on" image.
					if(currentTest == null && modelCurrentState != SID_TEST_NORESULTS)
					{
						offContinuousMode.setVisibility(4);
                        onContinuousMode.setVisibility(0);
						if(!isContinuousModeOn)
                        {
                            isContinuousModeOn = true;
                        }	
					}
					else if(currentTest != null && currentTest.length() >0 && modelCurrentState == SID_TEST_COMPLETE)
					{
						 JdsuLog.e("Smart Ids Activity","setting dynamic ui flag to true");
						 setCurrentSmartIdActivity(DYNAMIC_UI_ACTIVITY);
					}
					startscan.setBackgroundResource(R.drawable.start_scan);
					startscan.setEnabled(true);
					mScanningProgress2.setVisibility(View.INVISIBLE);
					mScanningProgress.setVisibility(View.INVISIBLE);
					mStopScanEnabled = false;
					
					
				}//default
			
		}
	}
	
	private int getCurrentSmartIdActivity() {
		return mCurrentSmartIdActivity;
	}

	private void setCurrentSmartIdActivity(int mCurrentSmartIdActivity) {
		this.mCurrentSmartIdActivity = mCurrentSmartIdActivity;
	}

	/**
	 * Posts a scanning request instead of merging directly, so the merge runs after the current
	 * broadcast has been handled.
	 */
	private void sendScanningIncrementalRequest()
	{
		Message message = Message.obtain();
		message.what = SmartIdsActivity.SMART_ID_ACTIVITY_UPDATE;
        Bundle dataBundle = new Bundle();
        dataBundle.putInt(REQUEST_TYPE_ACTIVITY_UPDATE,SMART_ID_SCANNING_ACTIVITY_UPDATE);
        message.setData(dataBundle);
		mUiUpdateHandler.sendMessage(message); 
	}
	
	/**
	 * Posts the dialog request first, then runs the chosen clear at once on the calling thread,
	 * before the dialog is shown.
	 */
	private void sendErrorMessageToActivity(String title, String messageString, boolean clearUi, boolean clearAll)
	{
		Message message = Message.obtain();
		message.what = SmartIdsActivity.SMART_ID_ACTIVITY_UPDATE;
        Bundle dataBundle = new Bundle();
        dataBundle.putInt(REQUEST_TYPE_ACTIVITY_UPDATE,KEY_SHOW_DIALOG_ACTIVITY_UPDATE);
        dataBundle.putString(KEY_DIALOG_TITLE_STRING,title);
        dataBundle.putString(KEY_DIALOG_MESSAGE_STRING,messageString);
        message.setData(dataBundle);
		mUiUpdateHandler.sendMessage(message);
		if(clearUi)
		{
			clear();
		}
		if(clearAll)
		{
			clearAll();
		}
	}
	
	private void showToast(String toastMessage)
	{
		Toast.makeText(getApplicationContext(), toastMessage,  Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Dispatches a self-posted request. A null bundle is handled as a located update. A bundle
	 * without the key yields 0, which matches no case.
	 */
	private void processActivityUpdate(Bundle bundle)
	{
		int requestType;
		if(bundle == null)
		{
			requestType = SMART_ID_LOCATED_ACTIVITY_UPDATE;
		}
		else
		{
		    requestType = bundle.getInt(REQUEST_TYPE_ACTIVITY_UPDATE);
		}

		switch ( requestType )
		{
			// Both scan-start modes empty the located list and show the "none located" label
			// before the model reports anything.
			case SCAN_COMMAND_CONTINUOUS_MODE_ACTIVITY_UPDATE:
			{
				if(mLocatedSmartIdAdaptor != null)
				{
					if(locatedSmartIdList != null && locatedSmartIdList.size()> 0)
					{
						locatedSmartIdList.clear();
					}

					mLocatedSmartIdAdaptor.addData(locatedSmartIdList);    
					noneListLocated.setVisibility(View.VISIBLE);
				}
            }
			break;
			case SCAN_COMMAND_NONCONTINUOUS_MODE_ACTIVITY_UPDATE:
		    {
				if(mLocatedSmartIdAdaptor != null)
				{
					if(locatedSmartIdList != null && locatedSmartIdList.size() > 0)
					{
						locatedSmartIdList.clear();
					}

					mLocatedSmartIdAdaptor.addData(locatedSmartIdList);    
					noneListLocated.setVisibility(View.VISIBLE);
				}
		    }
			break;

			case RUN_COMMAND_ACTIVITY_UPDATE:
			{
				locatedSmartIdList.clear();
				mLocatedSmartIdAdaptor.addData(locatedSmartIdList);
				mRegisteredSmartIdAdaptor.getFilter().filter(null);
				startscan.setBackgroundResource(R.drawable.stop_scan);
				startscan.setEnabled(false);
                Log.i(LOG_TAG, "handler : GuiConstants.RUN_COMMAND  :stop scan button ");

				noneListLocated.setVisibility(View.VISIBLE);

			}
			break;

			case SMART_ID_LOCATED_ACTIVITY_UPDATE:
			{
				if (mSchSmartIDsModel != null)
				{
					locatedSmartIdList = mSchSmartIDsModel.getLocatedSmartIds();
					
				}
				// With a model, the list is replaced by the model's vector. Without one, the
				// previous list is kept and refreshed.
				if (locatedSmartIdList != null)
				{
					try {
						JdsuLog.i("GuiConstants.SMART_ID_LOCATED",
						"GuiConstants.SMART_ID_LOCATED 15");
						
						if (locatedSmartIdList != null
								&& locatedSmartIdList.size() > 0) {
							noneListLocated.setVisibility(View.GONE);
						}
						charstrArr = new String[locatedSmartIdList
						.size()];
						for (int i = 0; i < locatedSmartIdList.size(); i++) {
							DataMapSmartIDStatusSID smartIdobj = locatedSmartIdList.get(i);
							if (smartIdobj != null) {
								String locatedSmartText = "" + (char) smartIdobj.label;
								for (int j = 0; j < registeredSmartIdVector
								.size(); j++) {
									DataMapStartSmartIDProbe smartIdobjRegistered = registeredSmartIdVector
									.get(j);
									String registeredSmartText = "" + (char) smartIdobjRegistered.tag;


									if (locatedSmartText.equals(registeredSmartText)) {
										smartIdobj.location = smartIdobjRegistered.location;
										smartIdobj.equipment = smartIdobjRegistered.equip;
										smartIdobj.locEquip = smartIdobjRegistered.locequip;
										charstrArr[i] = locatedSmartText;
									}

								}
							}
						}

						mRegisteredSmartIdAdaptor
						.SetCharArr(charstrArr);

						mRegisteredSmartIdAdaptor.getFilter().filter(
								"avdv");

						mLocatedSmartIdAdaptor.addData(locatedSmartIdList);
						// Picks the plural label for more than one entry. Example: 1 gives "1
						// SmartID located " and 3 gives "3 SmartIDs located ".
						if(locatedSmartIdList.size() > 1)
						{
						ScanningText.setText(locatedSmartIdList.size()+ " SmartIDs located ");
						}
						else
							ScanningText.setText(locatedSmartIdList.size()+ " SmartID located ");
						ScanningText.setTextColor(Color.WHITE);
						mScanningProgress2
								.setVisibility(View.INVISIBLE);
						mScanningProgress.setVisibility(View.INVISIBLE);
                        startscan.setEnabled(true);
                        startscan.setBackgroundResource(R.drawable.selector_start_scan_icon);
						// Selects located row 0 and clears the registered selection, so later
						// spinner edits go to that located entry.
						if (locatedSmartIdList.size() > 0)
						{
						    locatedSmartId.clearChoices();
						    locatedSmartId.setItemChecked(0, true);
						    
						    positionRegisteredClicked = -1;
						    positionLocatedClicked=0;
						    objlistregistered=null;
						    registeredSmartId.clearChoices();
							objlistlocated = locatedSmartIdList.get(0);
							isselectedRegistered = false;
							if(isContinuousModeOn)
							{
								idSmartId.setText(""+(char) objlistlocated.label);
								battery.setText("--");
								ingress.setText("--");
								tvOutdatedFirmware.setText("");
								
							}
							else
							{
								idSmartId.setText(""+(char) objlistlocated.label);
								idSmartId.setText(""+(char) objlistlocated.label);
								if(objlistlocated.found == 2)
								{
									if(objlistlocated.lowBattery)
	                                 {
										battery.setText("Low");
										battery.setTextColor(Color.RED);
	                                 }
	                                 else
	                                 {
	                                	 battery.setText("OK");
	                                	 battery.setTextColor(Color.parseColor("#00ff78"));	
	                                 }
								
									//Outdated Firmware
									if(tvOutdatedFirmware != null && (objlistlocated.outdatedFirmware > 0 || objlistlocated.incompatibleFirmware== true))
										tvOutdatedFirmware.setText("Outdated Firmware");
									else
										tvOutdatedFirmware.setText("");	
								}
								float ingressLevel = objlistlocated.ingressLevel;
								// Unlike onLocatedListSelection, an ingress level of 0 is shown
								// here as "0.0 dB".
								ingress.setText(ingressLevel+" dB");
							}
							
							locationSpinner.setSelection(objlistlocated.location);
							equipmentSpinner.setSelection(objlistlocated.equipment);
						}
						Log.i(LOG_TAG, "handler : GuiConstants.SMART_ID_LOCATED  :start scan button ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// Reached when no list is available. The progress bars are stopped only if one
					// of them is still visible.
					JdsuLog.e("Smart Ids Activity","Test Result, Empty list");
					if (mScanningProgress2.getVisibility() == View.VISIBLE
								|| mScanningProgress.getVisibility() == View.VISIBLE) {  //stop progressbar
						JdsuLog.e("Smart Ids Activity","Removing progress bar!");
						ScanningText
								.setTextColor(Color.WHITE);
						mScanningProgress2.setVisibility(View.INVISIBLE);
						mScanningProgress.setVisibility(View.INVISIBLE);
						if (locatedSmartIdList != null) 
						{
							if(locatedSmartIdList.size() > 1)
								ScanningText
								.setText(locatedSmartIdList.size() +" SmartIDs located ");
							else
								ScanningText.setText(locatedSmartIdList.size() +" SmartID located ");
						} else if	(locatedSmartIdList == null || locatedSmartIdList.size()==0) {
							ScanningText
									.setTextColor(Color.LTGRAY);
							ScanningText
									.setText("Start scan when ready");
						}
					}
				}
				// Set on every path through this case, including the one with an empty list.
				mCurrentScanState = COMPLETE_SCAN_STATE;
			}
			break;
			
			// Merges the model's latest labels into the located list. The UI refreshes only when
			// the merge reported a change, and the first located row is then selected with its
			// status shown as placeholders.
			case SMART_ID_SCANNING_ACTIVITY_UPDATE:
			{
				Vector<DataMapSmartIDStatusSID> obtVector = null;
				if (mSchSmartIDsModel != null)
				{
					obtVector = mSchSmartIDsModel.getLocatedSmartIds();
				}
				locatedSmartIdList = ignoreRedundancy(obtVector);
				try {
					ScanningText.setVisibility(0);
					ScanningText
					.setTextColor(Color.WHITE);
					mScanningProgress2.setVisibility(0);
					if (locatedSmartIdList != null && isModified) {
						JdsuLog.i(
								"GuiConstants.SMART_ID_LOCATED",
								"GuiConstants.SMART_ID_LOCATED 15");


						if (locatedSmartIdList.size() > 0) {
							noneListLocated
							.setVisibility(View.GONE);
						}
						charstrArr = new String[locatedSmartIdList.size()];
						for (int i = 0; i < locatedSmartIdList.size(); i++) {
							DataMapSmartIDStatusSID smartIdobj = locatedSmartIdList.get(i);
							if (smartIdobj != null) {
								String locatedSmartText = "" + (char) smartIdobj.label;
								for (int j = 0; j < registeredSmartIdVector
								.size(); j++) {
									DataMapStartSmartIDProbe smartIdobjRegistered = registeredSmartIdVector
									.get(j);
									String registeredSmartText = "" + (char) smartIdobjRegistered.tag;


									if (locatedSmartText
											.equals(registeredSmartText)) {
										smartIdobj.location = smartIdobjRegistered.location;
										smartIdobj.equipment = smartIdobjRegistered.equip;
										smartIdobj.locEquip = smartIdobjRegistered.locequip;
										charstrArr[i] = locatedSmartText;
									}

								}
							}
						}
						mRegisteredSmartIdAdaptor
						.SetCharArr(charstrArr);
						
						mRegisteredSmartIdAdaptor.getFilter().filter(
								"advd");
						
						startscan.setBackgroundResource(R.drawable.stop_scan_continuous);
						startscan.setEnabled(true);

						Log.i(LOG_TAG, "handler : GuiConstants.SMART_ID_SCANNING  :stop scan button ");
						mLocatedSmartIdAdaptor
                        .addData(locatedSmartIdList);
						if (locatedSmartIdList.size() > 0) {
							
							locatedSmartId.clearChoices();
							locatedSmartId.setItemChecked(0, true);
							
							positionRegisteredClicked = -1;
						    positionLocatedClicked=0;
						    objlistregistered=null;

						    registeredSmartId.clearChoices();
							objlistlocated = locatedSmartIdList.get(0);
							isselectedRegistered = false;
							idSmartId.setText(""+(char) objlistlocated.label);
							battery.setText("--");
							ingress.setText("--");
							locationSpinner.setSelection(objlistlocated.location);
							equipmentSpinner.setSelection(objlistlocated.equipment);
							if(locatedSmartIdList.size() > 1)
							{
							ScanningText.setText(locatedSmartIdList.size()+ " SmartIDs located ");
							}
							else
								ScanningText.setText(locatedSmartIdList.size()+ " SmartID located ");
							
						}
						else
						{
							ScanningText.setText("Scanning...");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

			// The error dialog puts the screen in a blocked state: the start button is disabled
			// and continuous mode is forced off until something re-enables them.
			case KEY_SHOW_DIALOG_ACTIVITY_UPDATE:
			{
				if (!isFinishing())
				{
					if(bundle != null)
					{
						String title = bundle.getString(KEY_DIALOG_TITLE_STRING);
						String message = bundle.getString(KEY_DIALOG_MESSAGE_STRING);
						showNoConnectionDialog(title, message);
					}
					ScanningText.setText("Start scan when ready");
					ScanningText.setTextColor(Color.LTGRAY);
				    mScanningProgress2.setVisibility(View.INVISIBLE);
				    mScanningProgress.setVisibility(View.INVISIBLE);
				    startscan.setEnabled(false);
                    startscan.setBackgroundResource(R.drawable.stop_scan);
                    offContinuousMode.setVisibility(0);
                    onContinuousMode.setVisibility(4);
                    isContinuousModeOn = false;
				}
			}
			break;
		}
	}
	
	/**
	 * Appends a new entry for each incoming label that is not already in locatedSmartIdList,
	 * creating the list if needed, and returns that field. New entries copy only the label, so
	 * their other fields keep their defaults. Example: an existing [A] merged with incoming [A, B]
	 * gains B and sets isModified to true. A null input returns the current list unchanged.
	 */
	private Vector<DataMapSmartIDStatusSID> ignoreRedundancy(Vector<DataMapSmartIDStatusSID> locatedScanningSmartIdList){
		DataMapSmartIDStatusSID dataMap;
        boolean found = false;

		if (locatedScanningSmartIdList != null) {
			for (int i = 0; i < locatedScanningSmartIdList.size(); i++) {
				dataMap = new DataMapSmartIDStatusSID();
				dataMap.label = locatedScanningSmartIdList.get(i).label;

                if (locatedSmartIdList != null && locatedSmartIdList.size() > 0) {

                	for (int j = 0; j < locatedSmartIdList.size(); j++) {
                		DataMapSmartIDStatusSID dataMapLocated = locatedSmartIdList
                		.get(j);
                		if (dataMapLocated.label == dataMap.label) {
        					found = true;
        					break;
        				} else {
        					found = false;
        				}
                	}

                	if (!found) {
                		isModified = true;
                		locatedSmartIdList.add(dataMap);
                	} else {
                		isModified = false;
                	}

                } else {
                	isModified = true;
                	if (locatedSmartIdList != null)
                		locatedSmartIdList.add(dataMap);
                	else {
                		locatedSmartIdList = new Vector<DataMapSmartIDStatusSID>();
                		locatedSmartIdList.add(dataMap);
                	}
                }
			}// for (int i=0; i<locatedScanningSmartIdList.size(); i++)

		}

		return locatedSmartIdList;
	}


	/**
	 * The OK button puts the status line back to the ready prompt and hides the progress bars.
	 * mOptionDialog is replaced by each new dialog, so cancel acts on the one shown last.
	 */
	public void showNoConnectionDialog(String title, String message) {

		AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);
		mAlertbox.setTitle(title);
		mAlertbox.setMessage(message);
		mAlertbox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
		        ScanningText.setText("Start scan when ready");
				ScanningText.setTextColor(Color.LTGRAY);
			    mScanningProgress2.setVisibility(View.INVISIBLE);
			    mScanningProgress.setVisibility(View.INVISIBLE);
				mOptionDialog.cancel();
			}
		});

		if (!isFinishing()) {
			mOptionDialog = mAlertbox.create();
			mOptionDialog.show();
		}

	}
	
	/**
	 * The button labels are swapped relative to their roles: "Cancel" is the positive button and
	 * only dismisses, while "Retry" is the negative one and queues the start command again.
	 */
	public void showRetryToObtainLockDialog(String title, String message) {

		AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);
		mAlertbox.setTitle(title);
		mAlertbox.setMessage(message);
		mAlertbox.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						mOptionDialog.cancel();

					}
				});
		mAlertbox.setNegativeButton("Retry",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						queueCommand(McsCommands.SMART_ID_START_SMART_ID_COMMAND);

					}
				});

		if (!isFinishing()) {
			mOptionDialog = mAlertbox.create();
			mOptionDialog.show();
		}
	}
	
	/**
	 * "Continue" restarts the test with ingress ignored and sets the stop icon that matches the
	 * current mode. "Abort" only dismisses.
	 */
	public void showRestartDialog(String title, String message) {

		AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);
		mAlertbox.setTitle(title);
		mAlertbox.setMessage(message);
		mAlertbox.setPositiveButton(getResources().getString(R.string.abort),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						mOptionDialog.cancel();

					}
				});
		mAlertbox.setNegativeButton(getResources().getString(R.string.continue_label),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

                        boolean ignoreIngress = true;
						mCurrentScanState = PROGRESS_SCAN_STATE;
						// Restart the test ignoring ingress
						if(mSchSmartIDsModel != null)
                        {
							mSchSmartIDsModel.restartTest(ignoreIngress);
                        } 
						if(isContinuousModeOn)
                        {
							startscan.setBackgroundResource(R.drawable.selector_stop_scan_icon);
                        }
						else
						{
							startscan.setBackgroundResource(R.drawable.stop_scan);
						}
						
					}
				});

		if (!isFinishing()) {
			mOptionDialog = mAlertbox.create();
			mOptionDialog.show();
		}
	}
	
	/**
	 * Builds the XML text for a command number and queues it under the SmartID caller id. 14 uses
	 * the lock parameters. 15, 19 and 21 add the saved "sid" preference, and 22 adds it together
	 * with 10. The sid falls back to an empty string when none is saved. Any other number queues a
	 * null command text.
	 */
	public void queueCommand(int aMCSCommand) {
        Hashtable<String, String> aParameters = null;
        String xmlCommand = null;
        String sid;
        int callerID = SchCallerID.SCH_SMART_ID;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if(aMCSCommand == 14) {
            aParameters = getParamForCommandObtainLock();
            xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(
                    aMCSCommand, aParameters);
        } else if (aMCSCommand == 15) {
            sid = prefs.getString("sid", "");
            xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(
                    aMCSCommand, aParameters, sid);
        } else if (aMCSCommand == 19) {
            sid = prefs.getString("sid", "");
            xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(
                    aMCSCommand, aParameters, sid);
        } else if (aMCSCommand == 21) {
            sid = prefs.getString("sid", "");
            xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(
                    aMCSCommand, aParameters, sid);
        } else if (aMCSCommand == 22) {
            sid = prefs.getString("sid", "");
            xmlCommand = McsCommands.getCommandWithXmlHeaderFooter(
                    aMCSCommand, aParameters, sid, 10);
        }


       SchCommunicator.getInstance().queueCommand(aMCSCommand, xmlCommand, callerID);
    }

    /**
     * Copies the first four elements of InternalSettings.mSecret as decimal strings under keys "a"
     * to "d", and adds a fixed device name. The array must hold at least four elements.
     */
    public Hashtable<String, String> getParamForCommandObtainLock() {
        Hashtable<String, String> values = new Hashtable<String, String>();
        String a = new StringBuilder(String.valueOf(InternalSettings.mSecret[0]))
                .toString();
        String b = new StringBuilder(String.valueOf(InternalSettings.mSecret[1]))
                .toString();
        String c = new StringBuilder(String.valueOf(InternalSettings.mSecret[2]))
                .toString();
        String d = new StringBuilder(String.valueOf(InternalSettings.mSecret[3]))
                .toString();

        values.put("a", a);
        values.put("b", b);
        values.put("c", c);
        values.put("d", d);
        values.put("deviceName", "Android");

        return values;
    }
	

	/**
	 * Parses the reply map. Result 0 counts as success, 100 to 103 as failure, and any other code
	 * is logged and still treated as success. A missing "result" entry or a non-numeric value
	 * throws, and the catch block logs it.
	 */
	@Override
	public void onResponseReceived(final int aCommandType, final String aResponse) {
        int resultCode;
        boolean success = true;
        NSDictionary reply;
        try {
            final Map<String, NSObject> hashMap = SchResponseParser.getHashMap(aResponse);
            reply = (NSDictionary) hashMap.get("reply");
            resultCode = Integer.parseInt(hashMap.get("result")
                    .toString());

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            switch(resultCode) {
                case 0:
                    success = true;
                    break;
                case 100:
                    success = false;
                    break;
                case 101:
                    success = false;
                    break;
                case 102:
                    success = false;
                    break;
                case 103:
                    prefs.getString("sid", null);
                    success = false;
                    break;
                default:
                    JdsuLog.e(this.getClass().getSimpleName(), "Result Code: " + resultCode);
            }


            switch(aCommandType) {
                case 14: // obtain lock
                    if(success) {

                        final DataMapObtainLock objList = SchResponseParser.parseResponseObtainLock(aResponse);
                        // The sid is committed to preferences before command 15 is queued, because
                        // queueCommand reads it back from preferences; commit writes
                        // synchronously.
                        editor.putString("sid", objList.sid);
                        mSid = objList.sid;
                        editor.commit();
                        queueCommand(15);
                    }
                    break;
                case 19:
                    break;
                default:
                    JdsuLog.e(this.getClass().getSimpleName(), "Command: " + aCommandType);

            }

        } catch (Exception e) {
            mSmartIDTestLoopRunning = false;
            JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
        }
    }
	
	
	/**
	 * Both branches show the same exit dialog and differ only in the message. The model must
	 * already be set, which initializeModelState does on resume.
	 */
	@Override
	public void onBackPressed()
	{
		 if(mSchSmartIDsModel.getCurrentState() == SCHSmartIDsModel.SmartIDTestState_e.SID_TEST_COMPLETE && mSchSmartIDsModel.getCurrentTest() != null && mSchSmartIDsModel.getCurrentTest().length() > 0)
		 {
			 showExitDialog("Exit","Test results have not been saved.");
		 }
		 else
		 {
			 showExitDialog("Exit","Do you want to Exit SmartId?");
		 }
	}

	@Override
	protected void onPause()
	{
		JdsuLog.i("smartidactivity", "pause");
		super.onPause();

		mIsActivityRunning = false; 

	}

	@Override
	protected void onStart()
	{
		// Sets the current tab and the bottom-bar selection before super.onStart.
		InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);    
		mBottomBar.handleMenuSeletion(TEST_TAB_CLICKED);

		super.onStart();
	}
	@Override
	protected void onStop()
	{
		mIsActivityRunning = false;
		super.onStop();
	}
	/**
	 * Undoes the three registrations made by onCreate and onResume: the command listener, the exit
	 * receiver and the local broadcast receiver.
	 */
	@Override   
	protected void onDestroy()
	{
		JdsuLog.i("smartidactivity", "destroy");
		super.onDestroy();
		mSmartIDTestLoopRunning = false;

		unRegisterSchCallerId();
		unregisterReceiver(mExitReceiver);
		unRegisterLocalBroadcast();    
	}

	/**
	 * The userData argument is dropped; both reply forms go through the same parsing.
	 */
	@Override
	public void onResponseReceived(int commandType, String response,
			Object userData) {
		onResponseReceived(commandType, response);

	}


	/**
	 * Timeouts cause no UI change on this screen.
	 */
	@Override
	public void onResponseTimeout(int commandType, String response,
			Object userData) {

	}

	/**
	 * Opens the controller screen, then sends the exit broadcast so that every registered SmartID
	 * screen, this one included, finishes. The callers clear hasLock after this returns.
	 */
	private void launchControllerScreen()
	{
		Intent controller = new Intent();
		controller.setClass(this, MainScreenActivity.class);
		startActivity(controller);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		MainScreenActivity.openActivityName=8;
		sendBroadcast(new Intent(SmartIdsActivity.ACTION_EXIT_SMART_ID));

	}
	@Override
	public void onResponseTimeout(int commandType, String response) {

	}
	
	/**
	 * The list passed in must be non-null, since its size is read at once. The pairing is the same
	 * as in the scan updates. Example: labels [B, D] against tags [D] give {null, "D"}, and D
	 * takes the registered entry's location, equipment and combined text.
	 */
	private void updateLocatedSmartIdList(Vector<DataMapSmartIDStatusSID> obtVector)
	{
		charstrArr = new String[obtVector.size()];
		for (int i = 0; i < obtVector.size(); i++) {
			DataMapSmartIDStatusSID smartIdobj = obtVector.get(i);

			if (smartIdobj != null) {
				String locatedSmartText = "" + (char) smartIdobj.label;
				for (int j = 0; j < registeredSmartIdVector
						.size(); j++) {
					DataMapStartSmartIDProbe smartIdobjRegistered = registeredSmartIdVector
							.get(j);
					String registeredSmartText = "" + (char) smartIdobjRegistered.tag;


					if (locatedSmartText
							.equals(registeredSmartText)) {
						smartIdobj.location = smartIdobjRegistered.location;
						smartIdobj.equipment = smartIdobjRegistered.equip;
						smartIdobj.locEquip = smartIdobjRegistered.locequip;
						charstrArr[i] = locatedSmartText;
					}

				}
			}
		}
		mRegisteredSmartIdAdaptor
				.SetCharArr(charstrArr);
		mRegisteredSmartIdAdaptor.getFilter().filter(
			"avdv");
	}
}
