/*
 * Hosts the SmartID test results screen: a square grid of source and destination SmartID pairs,
 * plus a tab area that swaps in a network map, path detail or path sweep fragment for the chosen
 * pair. onResume copies the shared SCHSmartIDsModel's SmartIDs and pyramid into
 * mDataMapSmartIDStatus. DataForUi then derives numColumn, labels and mStatus, and only after that
 * can the orientation-specific update build the grid adapter and the tab fragment, which read all
 * of them. A grid click stores the cell in itemClicked and positionClicked; changeText then
 * refreshes lettersClicked and the public static limit values, and updateMapOnGridClicked pushes
 * the pair to the open fragment. Model progress arrives by local broadcast and controller replies
 * through SchResponseListener, both forwarded to handlers, while the selection and tab survive
 * rotation through onSaveInstanceState.
 */
package com.daldevex.sctps.smartid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.R;
import com.daldevex.sctps.SctpsApplication;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNodeLimitChecks;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatus;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.smartidutils.SmartIdConstants;
import com.daldevex.sctps.ui.BaseActivity;
import com.daldevex.sctps.ui.BottomBar;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.GeneralUtilityMethods;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.smartidgraphics.PopoverView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SmartIdDynamicUiMainActivity extends BaseActivity implements SchResponseListener {
	
	/**
	 * Tab indices kept in mSelectedIndex and passed to fragments under SELECTED_TAB_INDEX;
	 * updateTabSelectionBar and setTabSelectionBar treat any other value like NETWORK_MAP.
	 */
	public static final int NETWORK_MAP = 0;
	public static final int PATH_DETAILS = 1;
	public static final int PATH_SWEEP = 2;
	/**
	 * Key under which updateMapOnGridClicked writes 0 into the application-wide SCTPSBundle each
	 * time a cell is picked while the path details tab is selected.
	 */
	public static final String PATH_DETAILS_HIGHTLIGHT_INDEX = "path_details_highlight_index";
	public static final String PATH_SWEEP_GRAPH_TITLE = "path_sweep_graph_title";
	public static final String SELECTED_TAB_INDEX = "SELECTED_TAB_INDEX";
	/**
	 * Bundle key for the two-letter pair; onSaveInstanceState and the restore paths use the same
	 * "lettres" literal directly, so both must change together.
	 */
	public static final String SOURCE_DESTINATION_LETTERS_ARRAY = "lettres";
	public static String LOG_TAG = "SmartIdDynamicUiMainActivity";
	
	/**
	 * Set to the latest created activity in onCreate and not cleared anywhere in this class, so
	 * other classes can reach the screen through it.
	 */
	public static SmartIdDynamicUiMainActivity instance;
	
	/**
	 * Orientation captured once in onCreate; changeText uses it to choose between the portrait and
	 * landscape refresh branches.
	 */
	public int mOreintation = Configuration.ORIENTATION_PORTRAIT;
	private Context mContext;
	private Menu mMenu;
	private MenuItem item;
    private RelativeLayout.LayoutParams mLayoutParams;
	private Button mDoneButton 	= null;
	boolean 	   mIsActivityRunning = false;
	private String mBatteryText;
	private String mIngress;
	private String mLabelTextForList;
	public static int splitterCount;
	Bundle mSavedInstanceState;
	/**
	 * Grid adapter rebuilt by updatePortraitScreen and by initializePopup; it owns the GridItem
	 * cells and the header and diagonal position lists used to reject clicks, and
	 * lettersClickedARray reads the chosen pair back from it.
	 */
	SmartIdGridViewAdapter customGridAdapter;
	private DataMapPyramidNode pathResult;
	private DataMapPyramidNode revPathResult;
	private RelativeLayout relLay, relLayGrid, relLay2;
	private Button locateButton;
	private View testButton;
	private LinearLayout linLaylist;
	private TextView nameText, name2Text, overallscoreText;
	TextView mTvOverallscoreresult;
	/**
	 * Current pair as one-letter strings: index 1 is the source and index 0 the destination, the
	 * order used by every ParseResponse6 and limitResultForPathLabelString call in this class.
	 */
	public String[]	lettersClicked;
	DataMapPyramidNodeLimitChecks	pathCheck;
	DataMapPyramidNodeLimitChecks	revPathCheck;
	private ListInfoAdapter baseAdaptor;
	LinearLayout srcInfoView, destInfoView;
	LinearLayout limitView1, limitView2, limitView3;
	DataMapSmartIDStatusSID srcID,destID;
	GridView gridView;
	/**
	 * The what-code the local receiver puts on smartidupdate messages; mUiUpdateHandler ignores
	 * any other code.
	 */
	private static final int SMART_ID_MODEL_BROADCAST_UPDATE	= 1001;
	private TextView text1,text2,text3,text4,text5;
	/**
	 * SmartID count plus one for the header row and column; DataForUi sets it only when SmartIDs
	 * exist, otherwise it keeps its previous value, 0 at first.
	 */
	private int numColumn;
	/**
	 * Row-major pass flags for the numColumn by numColumn grid, as built by
	 * getStatusFromConnectedMap; DataForUi falls back to an all-false array of the same size.
	 */
	private boolean[] mStatus;
	/**
	 * Label code of each SmartID in model order; cast to char, each gives the letter used as a
	 * pyramid key and in lettersClicked.
	 */
	int[] labels;
	public String mPathSweepGraphTitle;
	private String testname;
	/**
	 * Pass or Fail set in addActivity from limitResultFailures and sent with every save to job;
	 * stays empty when there is no model at that point.
	 */
	private String mOverallScore = "";
	
	/**
	 * -1 only until onCreate sets it from the saved state or to NETWORK_MAP.
	 */
	private int mSelectedIndex = -1;	
    
	/**
	 * Result values that processSaveToJobUpdate turns into dialog texts when a save-to-job
	 * broadcast arrives; any value outside 0 to 4 gets the generic failure text.
	 */
	private static final int SID_SAVE_OK			= 0;
	private static final int SID_SAVE_FILEEXISITS	= 1;
	private static final int SID_SAVE_NORESULTS		= 2;
	private static final int SID_SAVE_NOCONN		= 3;
	private static final int SID_SAVE_FAILED		= 4;
	
	/**
	 * Cell restored from the saved bundle after rotation; the restore paths look it up again in
	 * the new adapter so the highlighted object is the one the adapter draws.
	 */
	private GridItem itemFromConfigChange=null;
	private boolean isfirstTimeFromConfigChange=false;
	private Button mNetworkMapButton, mPathSweepButton;
	private Button mPathDetailButton;
	private ImageView grid;
	Button networkMap;
	Button pathDetail;
	Button pathSweep;
	private NetworkMapFragment networkMapFragment;
	PathDetailFragment pathDetailsFragment;
	PathSweepFragment pathSweepFragment;
	GridItem itemClicked;
	private AlertDialog mOptionDialog;
	private PopupWindow popPupWindow;
	/**
	 * Adapter position of the chosen cell; 0 is treated as nothing chosen yet, and the screen
	 * updates then call SetDefaultValues instead of re-selecting it.
	 */
	private int positionClicked;
	private PopoverView popoverView;
	
	//popupwindow data values
	public static int[] sweepFreq;
	public static int[] sweepLevel;
	/**
	 * These public statics are written by changeText for the current pair so other classes can
	 * read them without a reference to this activity; the literal initial values stand until
	 * something overwrites them.
	 */
	public static double pathLength     = 18.8;
	public static double distanceFromLeftSmartId = 6.5;
	public static String reflectionLevel= "-7.4 ";
	public  static String titleforgraph;
    /**
     * Limits of the forward path, from lettersClicked[1] to lettersClicked[0]: changeText divides
     * maxVal and minVal by 100 and the frequency fields by 10, so a maxVal of 250 becomes 2.5.
     */
    public static double  maxLoss;
    public static double minLoss;
    public static double maxfreqLoss;
    public static double minfreqLoss;
    /**
     * Ingress text of the source (ingress1) and the destination (ingress2), a float followed by a
     * space, or empty when no ingress was stored yet.
     */
    public static String ingress1;
    public static String ingress2;
    /**
     * Same four limits for the reverse path, from lettersClicked[0] to lettersClicked[1], with the
     * same scaling.
     */
    public static double  maxLoss2;
    public static double minLoss2;
    public static double maxfreqLoss2;
    public static double minfreqLoss2;
    private String name;
    private String name2;
    /**
     * Static flag: set true by SetDefaultValues and when the popup opens with no chosen cell,
     * false when a chosen cell is restored.
     */
    public static boolean firsTime;
    GridItem previousitemClicked;
    private int widthgriditem;
    private DataMapSmartIDStatus mDataMapSmartIDStatus;
    /**
     * Runs the no-connection dialog and the lock-flag release on the handler's thread; code 11
     * comes from sendNoConnectionToUi and code 23 from onResponseReceived after command 19
     * succeeds.
     */
    public Handler mUpdateSmartIdUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			JdsuLog.e("mUpdateSmartIdUiHandler", "" + msg.what);
			
		    Bundle bundle = msg.getData();
					
			switch(msg.what) {
				case 11: // no connection
						{
							// No dialog is shown once the activity is finishing, so a late message
							// is simply dropped.
							if (!isFinishing()) {
								String title = bundle.getString("title");
								String message = bundle.getString("message");
								showNoConnectionDialog(title, message);
							}
						}
						break;
				case 23: // release lock
						JdsuLog.i("GuiConstants.SMART_ID_RELEASE_LOCK", "GuiConstants.SMART_ID_RELEASE_LOCK 23");
						// Only the flag is cleared here; the model's own releaseLock is called
						// from the exit dialog instead.
						InternalSettings.hasLock = false;
						break;
				default:
						break;
			}
		}
	};
	
    /**
     * Receives the two actions added in registerLocalBroadcast; it is registered at the start of
     * onCreate and removed in onDestroy.
     */
    private BroadcastReceiver mLocalBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("broadcastevent")) {
                // A missing extra reads as -1 and falls to the no-op branch; state 1 cancels
                // whichever option dialog is showing.
                byte connectionState = intent.getByteExtra("brdmessage", (byte)-1);
                switch(connectionState) {
                case 1:

                	if (mOptionDialog != null && mOptionDialog.isShowing()) {
                		mOptionDialog.cancel();
                	}
                    break;
                default:
                break;
                }
            } else if (intent.getAction().equals("smartidupdate")) {
		            // The whole extras bundle is forwarded through mUiUpdateHandler, so
		            // processModelBroadcastUpdate runs from the handler queue rather than inside
		            // onReceive.
		            Bundle bundle = intent.getExtras();
		            Message message = Message.obtain();
		            message.what = SMART_ID_MODEL_BROADCAST_UPDATE;
		            message.setData(bundle);
		            mUiUpdateHandler.sendMessage(message);
            }
        }
    };
   
    /**
     * Dispatches a model update only when the message carries a bundle and the model broadcast
     * code; anything else is ignored.
     */
    public Handler mUiUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            
            if (bundle != null) {
            	if (msg.what == SMART_ID_MODEL_BROADCAST_UPDATE) {
            		processModelBroadcastUpdate(bundle);
            	}      
            }
        }
    };
    /**
     * Finishes this screen on the EXIT_SMART_ID broadcast that launchControllerScreen sends; it
     * goes through registerReceiver, not LocalBroadcastManager, and is unregistered in onDestroy.
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JdsuLog.i("SmartId", "onReceive : " + intent.getAction());
			finish();
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered first; onDestroy removes it together with the SCH listener and the exit
		// receiver.
		registerLocalBroadcast();
		
		mSavedInstanceState = savedInstanceState;
		mContext = this;
		
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	      	       WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		// Inflates the layout and wires the action-bar buttons; the findViewById calls below
		// depend on it having run.
		addActivity(R.layout.smart_id_dynamic_main);
		
		// A restored bundle reopens the tab the user had; a fresh start opens the network map.
		if(savedInstanceState != null) {
			mSelectedIndex = savedInstanceState.getInt(SELECTED_TAB_INDEX);
		} else {
			mSelectedIndex = NETWORK_MAP;
		}
		
		// Set action bar content
        mActionBar.setLayoutLocateTest();	
		
		/* Finish SCTPS command on tap */
		mDoneButton = (Button)findViewById(R.id.action_bar_done_btn);
		mActionBar.setDoneBtn("Exit SmartIDs");
		 
		mDoneButton.setOnClickListener(new View.OnClickListener() {
				 
			@Override
			public void onClick(View v) {
				// The screen is left only through the dialog's positive button, which releases the
				// model lock and returns to the controller screen.
				showExitDialog("Exit","Test results have not been saved.");   
			}
		});
        
        grid=(ImageView)findViewById(R.id.grid);
        
		// Portrait wires the inline grid; landscape shows the grid only inside the popup opened
		// from the grid icon.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			mOreintation = Configuration.ORIENTATION_PORTRAIT;
			setupPortraitUI();
		}
		else
		{
			mOreintation = Configuration.ORIENTATION_LANDSCAPE;
			setupLandscapeUI();
		}
		mActionBar.setDoneBtn("Exit SmartIDs");
		
		// Replies to commands queued with this caller id come back to onResponseReceived.
		SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_SMART_ID_DYNAMIC_UI);
		instance =this;
		// Shows the error icon when a communication error is pending and the main UI connection
		// state is 1 or 2; onResume repeats the same check.
		if (SchConstants.mCommunicationErrorFlag 
				&& (InternalSettings.getConnectionStateOnMainUi() == 1 
				|| InternalSettings.getConnectionStateOnMainUi() == 2)) {
			setCommunicationErrorIcon();
		}
		
		registerReceiver(mExitReceiver, new IntentFilter(
				"EXIT_SMART_ID"));
	}
	
	/**
	 * Looks up the portrait views and installs the inline grid's click handler; the adapter itself
	 * is only created later, in updatePortraitScreen.
	 */
	private void setupPortraitUI()
	{
		relLay= (RelativeLayout) findViewById(R.id.relBtn);
		overallscoreText=(TextView) findViewById(R.id.overallscoretext);
		mTvOverallscoreresult=(TextView) findViewById(R.id.tvOverallscoreresult);
		relLay2=(RelativeLayout)findViewById(R.id.relBtn2);
		linLaylist=(LinearLayout)findViewById(R.id.linLaylist);
		WindowManager 				windowManager;
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		int height= windowManager.getDefaultDisplay().getHeight();
		int leftWidth= (height/2)-100; 
		// The second button row is centred and sized to half the screen width plus 100 px, so a
		// 720 px wide screen gives 460 px.
		RelativeLayout.LayoutParams relLayPrm=new RelativeLayout.LayoutParams((width/2)+100, ViewGroup.LayoutParams.WRAP_CONTENT);
		relLayPrm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relLay2.setLayoutParams(relLayPrm);
		mNetworkMapButton    = (Button) findViewById(R.id.btn_network_map);
		mPathDetailButton    = (Button) findViewById(R.id.btn_path_detail);
		mPathSweepButton     = (Button) findViewById(R.id.btn_path_sweep);
		relLayGrid=(RelativeLayout)findViewById(R.id.rellaygrid);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				Bundle dataBundle = new Bundle();
				positionClicked=position;
				// Before the highlight moves, the old cell gets its normal icon back: a green tick
				// if enabled, a black cross if not.
				if(itemClicked!=null)
				{
					if(itemClicked.mEnable)
					{
						itemClicked.mEnabledImageId=R.drawable.tick_green;
					}
					else if(!itemClicked.mEnable)
					{
						itemClicked.mEnabledImageId=R.drawable.cross_black;
					}
				}
				previousitemClicked=itemClicked;
				dataBundle.putSerializable("previousitemClicked", previousitemClicked);
				// Header row, header column and diagonal cells are not pairs, so clicks on them
				// leave the selection unchanged.
				if(!customGridAdapter.positionCols.contains(position) && !customGridAdapter.positionRows.contains(position) && !customGridAdapter.positionDiagonals.contains(position))
				{
					itemClicked=customGridAdapter.getItem(position);
					// The new cell loses its text and gets an orange icon; the adapter is then
					// given the position before changeText reads the pair back through
					// lettersClickedARray.
					itemClicked.text="";
					if(itemClicked.mEnable)
					{
						itemClicked.mEnabledImageId=R.drawable.tick_orange;
					}
					else if(!itemClicked.mEnable)
					{
						itemClicked.mEnabledImageId=R.drawable.cross_orange;
					}
					customGridAdapter.getijfrompositionclicked(position);
					customGridAdapter.notifyDataSetChanged();
					changeText();
					dataBundle.putSerializable("itemClicked", itemClicked);
					dataBundle.putBoolean("firsttime", false);
					dataBundle.putInt("positionclicked",position);
					
				}

				// Runs even after a rejected click, so the open tab is refreshed with the
				// unchanged pair.
				updateMapOnGridClicked();
			}

		}); 
		nameText =(TextView)findViewById(R.id.tv1);
		name2Text=(TextView)findViewById(R.id.tv2);
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		text3=(TextView)findViewById(R.id.text3);
		text4=(TextView)findViewById(R.id.text4);
		text5=(TextView)findViewById(R.id.text5);
		
		
	}
	/**
	 * Landscape setup: restores the letters, tab and chosen cell from the saved bundle and hooks
	 * the grid icon to the popup; no grid exists until initializePopup runs.
	 */
	private void setupLandscapeUI()
	{
		

		// Reset first so a fresh landscape start opens the popup with no selection.
		itemClicked=null;
		if(mSavedInstanceState!=null)
		{
			lettersClicked = mSavedInstanceState.getStringArray("lettres");
			mSelectedIndex = mSavedInstanceState.getInt(SELECTED_TAB_INDEX);
		}
		mActionBar.setGridButton();
		
		if(mSavedInstanceState!=null)
		{
			itemFromConfigChange=(GridItem) mSavedInstanceState.getSerializable("itemClicked");
			itemClicked=itemFromConfigChange;
			if(itemClicked!=null)
			{
				Bundle dataBundle = new Bundle();
				dataBundle.putSerializable("itemClicked", itemClicked);
				positionClicked=mSavedInstanceState.getInt("positionclicked");
				dataBundle.putInt("positionclicked",positionClicked);
			}
		}
		grid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 initializePopup();
			}
		});
		
		mNetworkMapButton    = (Button) findViewById(R.id.btn_network_map);
		mPathDetailButton    = (Button) findViewById(R.id.btn_path_detail);
		mPathSweepButton     = (Button) findViewById(R.id.btn_path_sweep);
		
		
	}
	/**
	 * Refreshes the connection icons, rebuilds mDataMapSmartIDStatus from the shared model, then
	 * redraws for the current orientation, so returning from another screen shows fresh results.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		byte connectionState = InternalSettings.getConnectionStateOnMainUi();
        
		// Connection state 0 shows the disconnected drawable, 1 the connected drawable with the
		// Wi-Fi icon, and 2 the lag icon; other values leave the icons as they are.
		switch(connectionState) {
		    case 0:
		        if(null != mDrawableDisconnected) {
		            mActionDevice.setImageDrawable(mDrawableDisconnected);
		            if (mWifiImage != null) {
		            	mWifiImage.setVisibility(View.GONE);
		            }
		            if (mLagImage!= null) {
		            	mLagImage.setVisibility(View.GONE);
		            }
		        }
		    break;
		    case 1:

		        if(null != mDrawableConnected) {
		            mActionDevice.setImageDrawable(mDrawableConnected);
		            if (mWifiImage != null) {
		            	mWifiImage.setVisibility(View.VISIBLE);
		            }
		            if (mLagImage!= null) {
		            	mLagImage.setVisibility(View.GONE);
		            }
		        }
		        break;
		    case 2:

		    	if (mWifiImage != null) {
	            	mWifiImage.setVisibility(View.GONE);
	            }
	            if (mLagImage!= null) {
	            	mLagImage.setVisibility(View.VISIBLE);
	            }
		        break;
		    default:
		        break;
		}
        
		if (SchConstants.mCommunicationErrorFlag && 
				(InternalSettings.getConnectionStateOnMainUi() == 1 || 
				InternalSettings.getConnectionStateOnMainUi() == 2)) {
			setCommunicationErrorIcon();
		}		
		
        mIsActivityRunning = true;
        
		// Without a model both smartIDs and pyramid stay null; DataForUi, ParseResponse6 and
		// getStatusFromConnectedMap each check for that.
		SCHSmartIDsModel smartIdModel  = InternalSettings.getSmartIdModelObject();
		
		Vector<DataMapSmartIDStatusSID> dataMapSmartIDStatusSID      = null;
		HashMap<String, HashMap<String, DataMapPyramidNode>> pyramidMap = null;
		
		if (smartIdModel != null) {
			dataMapSmartIDStatusSID  = smartIdModel.foundSmartIDsRootFirst();
			pyramidMap   = smartIdModel.getPyramid();
		}
		
		if (dataMapSmartIDStatusSID != null) {
			JdsuLog.e("Smart Id Dynamic UI", "Mapped SmartIDS to Dynamic UI : " + dataMapSmartIDStatusSID.size());
		} else {
			JdsuLog.e("Smart Id Dynamic UI", "Mapped SmartIDS NULL!");
		}
		
		// A new holder each resume; the grid sizes, labels and ParseResponse6 lookups read this
		// holder, not the model.
		mDataMapSmartIDStatus = new DataMapSmartIDStatus();
		mDataMapSmartIDStatus.smartIDs = dataMapSmartIDStatusSID;
		mDataMapSmartIDStatus.pyramid = pyramidMap;
		
		// Must run before the screen update, which reads numColumn, labels and mStatus.
		DataForUi();
		
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			updatePortraitScreen();
			
		}
		else
		{
			updateLandscapeScreen();
			
		}
		MainScreenActivity.openActivityName = 7;
		// The test button shows as selected on this screen, as in addActivity.
		locateButton.setBackgroundResource(R.drawable.locate_deselect);
		testButton.setBackgroundResource(R.drawable.test_select);
		this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		
	}

	@Override
	protected void onStart() {
		
		// The controller tab is marked in the bottom bar before the base class start runs.
		InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);

        super.onStart();
	}
	
	/*
	 *  Adds inflater content to the layout
	 */
	private void addActivity(int resId) {
		
		// Portrait and landscape use the same layout id but with different root types, a
		// LinearLayout in portrait and a RelativeLayout in landscape, so the cast follows the
		// orientation.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(resId, null);
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// Clears any earlier content first, so the container holds a single copy of the
			// screen.
			mBaseActivityContainer.removeAllViews();
			mBaseActivityContainer.addView(vg, mLayoutParams);
		}
		else
		{
			RelativeLayout vg = (RelativeLayout) mLayoutInflater.inflate(resId, null);
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mBaseActivityContainer.removeAllViews();
			mBaseActivityContainer.addView(vg, mLayoutParams);
		}
		
		pathSweep		   = (Button) findViewById(R.id.btn_path_sweep);
		pathDetail		   = (Button) findViewById(R.id.btn_path_detail);
		networkMap 	 	   = (Button) findViewById(R.id.btn_network_map);
		mTvOverallscoreresult=(TextView) findViewById(R.id.tvOverallscoreresult);
		// Any limit failure in the model shows Fail in red, otherwise Pass in green; the same word
		// is kept in mOverallScore for saving.
		SCHSmartIDsModel smartIdModel  = InternalSettings.getSmartIdModelObject();
		
		if(smartIdModel!=null)
		{
			if (smartIdModel.limitResultFailures()){
		     mTvOverallscoreresult.setText(R.string.fail);
		     mTvOverallscoreresult.setTextColor(Color.RED);
		     mOverallScore = "Fail";
			}
			else{
				mTvOverallscoreresult.setText(R.string.pass);
				mTvOverallscoreresult.setTextColor(Color.GREEN); 
				mOverallScore = "Pass";
					
				}
			}
			// Set action bar content
        locateButton =  (Button)findViewById(R.id.action_bar_locate);
        locateButton.setBackgroundResource(R.drawable.locate_deselect);
        testButton = (Button)findViewById(R.id.action_bar_Test);
    	testButton.setBackgroundResource(R.drawable.test_select);
		// Locate switches to SmartIdsActivity, reusing an existing instance if there is one, and
		// finishes this screen.
		locateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testButton.setBackgroundResource(R.drawable.test_deselect);
				locateButton.setBackgroundResource(R.drawable.locate_selected);
				Intent smartIdActivityIntent = new Intent();
				smartIdActivityIntent.setClass(SmartIdDynamicUiMainActivity.this, SmartIdsActivity.class);
				smartIdActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				smartIdActivityIntent.putExtra("fromtestactivity", true);
				startActivity(smartIdActivityIntent);
				finish();

			}
		});
        
        mActionBar.setRefreshButton();
        // Refresh resets the model to defaults and brings SmartIDTestActivity to the front with
        // caller code 1002; unlike Locate, this screen is not finished.
        mActionBar.mActionRefresh.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
					if (smartIdModel != null) {
						smartIdModel.resetAllToDefault();
					}
					
					Intent smartIdTestActivityIntent = new Intent();
					smartIdTestActivityIntent.setClass(SmartIdDynamicUiMainActivity.this, SmartIDTestActivity.class);
					
					Bundle smartIdBundle = new Bundle();
					smartIdBundle.putInt("calleractivity", 1002);
					smartIdTestActivityIntent.putExtras(smartIdBundle);
					
					smartIdTestActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(smartIdTestActivityIntent);
					SmartIdDynamicUiMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    			}
    		});
        
        mActionBar.setSaveTojobButton();
        mActionBar.mActionSaveJob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowSaveResultDialog();
			}
		});
	}
	
	/**
	 * The switch goes by item index, not label, so the order of listItems must match the cases.
	 */
	public void ShowSaveResultDialog() {
		  
		CharSequence listItems[] = {"Save to Job", "Save to Job(with sweep)", "Cancel"};
	        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
		builder.setTitle("Save Results");
	    builder.setItems(listItems, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int item) {
	            switch (item) {		            
				case 0:
		            saveReportToJobWithSweep(false);
					break;
					
				case 1:
					saveReportToJobWithSweep(true);
					
					break;
					
				case 2:
					// Cancel closes whatever mOptionDialog holds, which is this list dialog once
					// create below has run.
					mOptionDialog.cancel();
					break;
	            }
	        }
	    });
	    
	    mOptionDialog = builder.create();
	    mOptionDialog.show();
		  
	}
	
	/**
	 * Derives numColumn, labels and mStatus from mDataMapSmartIDStatus; SmartIDs labelled A, B and
	 * C give numColumn 4, labels holding their three codes, and a 16-entry status array.
	 */
	public void DataForUi()
	{
		try{
			if(mDataMapSmartIDStatus!=null)
			{
				
				if(mDataMapSmartIDStatus.smartIDs!=null && mDataMapSmartIDStatus.smartIDs.size()>0)
				{
					// One extra column and row hold the header letters.
					numColumn=mDataMapSmartIDStatus.smartIDs.size()+1;
					Log.i(LOG_TAG, "numColumn is "+numColumn);
					labels=new int[mDataMapSmartIDStatus.smartIDs.size()];
					for(int i=0;i<mDataMapSmartIDStatus.smartIDs.size();i++)
					{
						labels[i]=mDataMapSmartIDStatus.smartIDs.get(i).label;
						Log.i(LOG_TAG, "labels[i] is "+labels[i]);
					}
				}
				else
				{
					Log.i(LOG_TAG, "mDataMapSmartIDStatus.smartIDs.size() is less than 0"+mDataMapSmartIDStatus.smartIDs.size());
				}
			}
			else
			{
				Log.i(LOG_TAG, "mDataMapSmartIDStatus is null");
			}
			
			// With no SmartIDs the status array is null and is replaced by numColumn squared false
			// entries; with numColumn 0 that array is empty.
			mStatus = getStatusFromConnectedMap();
			if(mStatus==null)
			{
				mStatus=new boolean[numColumn*numColumn];
				Log.i(LOG_TAG, "mStatus is null: initialising false");
				for(int i=0;i<numColumn*numColumn;i++)
				{
					mStatus[i]=false;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}								
			
	}
	/**
	 * Builds the inline grid adapter sized to numColumn, restores or defaults the chosen cell,
	 * loads the tab fragment, and finally replays a rotation restore from mSavedInstanceState.
	 */
	public void updatePortraitScreen()
	{
	    try{	
	
	    	SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
    		testname = smartIdModel.getCurrentTest();
    		if(testname.equals("RG - No Diplexer") || testname.equals("RG - Through Diplexer") || testname.equals("VDSL Home Run Check"))
    		{
    		
    		
    		}
    		else if(testname.equals("Sample Maps"))
    		{
    			
    		}
    		//for margins according to number of smart ids
    		if (numColumn >= 3 && numColumn <= 5) {

			// Padding shrinks as the grid grows: 3 to 5 columns get 50/150/30 px, 6 or 7 columns
			// 30/80/20 px, and other sizes keep the layout padding.
			relLayGrid.setPadding(50, 150, 30, 0);
		} else if (numColumn > 5 && numColumn < 8) {
			relLayGrid.setPadding(30, 80,20,0);
		}
	    	WindowManager windowManager= (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			// Cell width is a share of the screen width split over the columns: 4 columns on a 720
			// px screen give 720 * 0.45 / 4 = 81 px. The 7 to 11 branch is tested first, so the
			// last branch applies only from 12 columns up.
			if (numColumn >= 3 && numColumn < 7) {
				widthgriditem = (int) (windowManager.getDefaultDisplay()
						.getWidth() * .45 /numColumn);

			} else if (numColumn >= 7 && numColumn < 12) {
					widthgriditem = (int) (windowManager.getDefaultDisplay()
							.getWidth() * .55 /numColumn);
					} else if (numColumn >= 9) {
						widthgriditem = (int) (windowManager.getDefaultDisplay()
								.getWidth() * .6 /numColumn);
						
						
					}
			customGridAdapter = new SmartIdGridViewAdapter(this, R.layout.smartid_row_grid,numColumn,labels,mStatus,widthgriditem);
			gridView.setNumColumns(numColumn);
			gridView.setAdapter(customGridAdapter);
			// Position 0 means nothing is chosen, so defaults are applied; otherwise the new
			// adapter is pointed back at the remembered cell.
			if(positionClicked==0) 
			{
				SetDefaultValues();
			}
			else
			{   
				customGridAdapter.getijfrompositionclicked(positionClicked);
				customGridAdapter.notifyDataSetChanged();
				changeText();
			}
		    
			// Loads the fragment for mSelectedIndex; this must follow the adapter setup because
			// the fragment receives lettersClicked.
			setTabSelectionBar();
			// Rotation restore: the saved previous cell gets its normal icon back, and the saved
			// chosen cell is looked up again in the new adapter and painted orange.
			if(mSavedInstanceState!=null)
			{
				itemFromConfigChange=(GridItem) mSavedInstanceState.getSerializable("itemClicked");
				isfirstTimeFromConfigChange	= mSavedInstanceState.getBoolean("firsttime");
				if(itemFromConfigChange!=null)
				{
					if((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")!=null)
					{
						if(((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnable)
						{
							((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnabledImageId=R.drawable.tick_green;
						}
						else if(!((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnable)
						{
							((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnabledImageId=R.drawable.cross_black;
						}
						itemFromConfigChange=customGridAdapter.getItem(mSavedInstanceState.getInt("positionclicked"));
						firsTime=isfirstTimeFromConfigChange;
						itemFromConfigChange.text="";
						if(itemFromConfigChange.mEnable)
						{
							itemFromConfigChange.mEnabledImageId=R.drawable.tick_orange;
						}
						else if(!itemFromConfigChange.mEnable)
						{
							itemFromConfigChange.mEnabledImageId=R.drawable.cross_orange;
						}
						itemClicked=itemFromConfigChange;
						positionClicked=mSavedInstanceState.getInt("positionclicked");
						customGridAdapter.getijfrompositionclicked(mSavedInstanceState.getInt("positionclicked"));
						customGridAdapter.notifyDataSetChanged();
					}
					else
					{
						// Without a saved previous cell, the restored cell's mId is used as the
						// adapter position.
						itemFromConfigChange=customGridAdapter.getItem(itemFromConfigChange.mId);
						firsTime=false;
						itemFromConfigChange.text="";
						if(itemFromConfigChange.mEnable)
						{
							itemFromConfigChange.mEnabledImageId=R.drawable.tick_orange;
						}
						else if(!itemFromConfigChange.mEnable)
						{
							itemFromConfigChange.mEnabledImageId=R.drawable.cross_orange;
						}
						itemClicked=itemFromConfigChange;
						positionClicked=mSavedInstanceState.getInt("positionclicked");
						customGridAdapter.getijfrompositionclicked(mSavedInstanceState.getInt("positionclicked"));
						customGridAdapter.notifyDataSetChanged();
					}
				
				}
				// Cleared so later calls to setTabSelectionBar and initializePopup do not replay
				// the restore.
				mSavedInstanceState=null;
			}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	/**
	 * Rebuilds the fragment for mSelectedIndex with the current pair and the sweep graph title;
	 * the title is recomputed only when letters exist.
	 */
	private void setTabSelectionBar() {
		
		if(mSavedInstanceState!=null)
		{
			lettersClicked = mSavedInstanceState.getStringArray("lettres");
		}
		if(lettersClicked!=null)
		{
			DataMapPyramidNodeLimitChecks currCheck;
			// Source letter first: for lettersClicked {"A","B"} the title reads "B to A ( " plus
			// name2 plus " )".
			currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
			if (currCheck != null) {
				name = currCheck.name;
				name2 = currCheck.name2;
				mPathSweepGraphTitle = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
			}
		}
		Bundle dataBundle = new Bundle();
		dataBundle.putString(PATH_SWEEP_GRAPH_TITLE, mPathSweepGraphTitle);
		updateTabSelectionBar(mSelectedIndex);
		if(mSelectedIndex == NETWORK_MAP)
		{	
			networkMapFragment = new NetworkMapFragment();
			dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
			dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
			networkMapFragment.setArguments(dataBundle);
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
		    
			fragmentTransaction.replace(R.id.fl, networkMapFragment);
			fragmentTransaction.setTransition (FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			// executePendingTransactions applies the replace at once instead of on a later
			// main-loop pass.
			fragmentManager.executePendingTransactions();
			if (lettersClicked == null || lettersClicked.length < 2) {
				JdsuLog.e("Map View", "Network map updation failed, lettersClicked not available!");
			}
		} else if(mSelectedIndex == PATH_DETAILS){
			
			pathDetailsFragment = new PathDetailFragment();
			dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
			dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
			pathDetailsFragment.setArguments(dataBundle);
			FragmentManager fragmentManager = getFragmentManager();
	    	
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    
		    fragmentTransaction.replace(R.id.fl, pathDetailsFragment);
		    fragmentTransaction.setTransition (FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    fragmentTransaction.commit();
		    fragmentManager.executePendingTransactions();
		    
		} else if(mSelectedIndex == PATH_SWEEP) {
			
			updateTabSelectionBar(mSelectedIndex);
			dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
			dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
			
			// Without a title no sweep fragment is built, and whatever fragment was already there
			// stays.
			if (mPathSweepGraphTitle != null && mPathSweepGraphTitle.length() > 0) {
				
				pathSweepFragment = new PathSweepFragment();
				pathSweepFragment.setArguments(dataBundle);
				
				FragmentTransaction fragmentTransaction;
				FragmentManager fragmentManager;
				
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();					
				fragmentTransaction.replace(R.id.fl, pathSweepFragment);
			    fragmentTransaction.commit();
			    JdsuLog.i("Map View", "Path Sweep created!");
			} else {
				JdsuLog.i("Map View", "Path sweep title was null or length is less then zero.");
			}
		} else{
			// Any unknown tab index falls back to the network map.
			networkMapFragment = new NetworkMapFragment();
			dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
			dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
			networkMapFragment.setArguments(dataBundle);
			
			FragmentManager fragmentManager;
			FragmentTransaction fragmentTransaction;
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
		    
		    fragmentTransaction.replace(R.id.fl, networkMapFragment);
		    fragmentTransaction.commit();
		    if (lettersClicked == null || lettersClicked.length < 2) {
				JdsuLog.e("Map View", "Network map updation failed, lettersClicked not available!");
			}
		}
	}
	/**
	 * Landscape redraw: defaults the pair when none is chosen, loads the tab fragment, then drops
	 * the saved bundle so it is not replayed; the grid waits for initializePopup.
	 */
	public void updateLandscapeScreen()
	{
		if(positionClicked==0) 
		{
			SetDefaultValues();
		}
		setTabSelectionBar();
		mSavedInstanceState=null;
	}
	/**
	 * Marks the first-time state and lets changeText pick the pair; when the adapter has no pair,
	 * changeText falls back to the first two SmartIDs.
	 */
	public void SetDefaultValues()
	{
		{
		firsTime=true;
		changeText();
		}
	}
	/**
	 * Finds the SmartID whose label, as a one-character string, equals the given letter and stores
	 * its ingress text, status text and letter in mIngress, mBatteryText and mLabelTextForList.
	 * These fields are not reset first, so a null or unknown letter leaves the previous values in
	 * place.
	 */
	public void getDataFromClickedItem(String string)
	{
		
		try {
			if (string != null) {
				for (int i = 0; i < mDataMapSmartIDStatus.smartIDs.size(); i++) {
					if (string.equals(new String()+((char) mDataMapSmartIDStatus.smartIDs.get(i).label))) {
						// The ingress float becomes text plus a trailing space, so -12.5 becomes
						// "-12.5 ".
						float ingress = mDataMapSmartIDStatus.smartIDs.get(i).ingressLevel;
					    mIngress = new String()+ingress+" ";
						
						// Status text priority: low battery together with a firmware issue, then
						// low battery alone, then outdated or incompatible firmware, else empty.
						if (mDataMapSmartIDStatus.smartIDs.get(i).lowBattery
								&&  (mDataMapSmartIDStatus.smartIDs.get(i).outdatedFirmware > 0 || mDataMapSmartIDStatus.smartIDs.get(i).incompatibleFirmware  )) {
							mBatteryText = "Battery / Firmware";
						} else if (mDataMapSmartIDStatus.smartIDs.get(i).lowBattery) {
							mBatteryText = "Low Battery";
						} else if (mDataMapSmartIDStatus.smartIDs.get(i).outdatedFirmware > 0 || mDataMapSmartIDStatus.smartIDs.get(i).incompatibleFirmware  ) {
							mBatteryText = "Outdated Firmware";
						} else {
							mBatteryText = "";
						}
							mLabelTextForList = string;
				}
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Syncs all pair-dependent state from the adapter's selection: graph titles, static limits for
	 * both directions, name labels, ingress texts and the open fragments. Separate branches handle
	 * portrait, landscape and the no-selection fallback, and pathCellSelected runs at the end even
	 * after a caught exception.
	 */
	public void changeText() {
		
		if(customGridAdapter!=null)
		{   
			// Once the adapter exists its selection wins; before that the current or restored
			// lettersClicked is used.
			lettersClicked = customGridAdapter.lettersClickedARray();
		}
		// ParseResponse6 takes the source then the destination, hence index 1 before index 0.
		if(lettersClicked!=null && lettersClicked.length == 2)
		{
			DataMapPyramidNodeLimitChecks currCheck;
			
			currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
			
			if (currCheck != null) {
				name = currCheck.name;
				name2 = currCheck.name2;
				mPathSweepGraphTitle = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
			}
		}
		
		try
		{
				// Portrait branch: both directions' limits, the name labels and the ingress texts,
				// then the open path detail and path sweep fragments.
				if(lettersClicked!=null && lettersClicked[0]!=null && lettersClicked[1]!=null && mOreintation==Configuration.ORIENTATION_PORTRAIT)
				{
					DataMapPyramidNodeLimitChecks currCheck;
					
					currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
					
					if (currCheck != null) {
						name = currCheck.name;
						name2 = currCheck.name2;
						titleforgraph = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
						// The check holds integers: max and min loss are in hundredths and the
						// frequencies in tenths, so a minValFreq of 5400 becomes 540.0.
						maxLoss=(double) currCheck.maxVal/100;
						minLoss=(double) currCheck.minVal/100;
						maxfreqLoss=( double)currCheck.maxValFreq/10;
						minfreqLoss=(double) currCheck.minValFreq/10;
					
					}
					DataMapPyramidNodeLimitChecks currCheck2;
					
					// Same lookup with the roles swapped gives the reverse-path limits.
					currCheck2 = ParseResponse6(lettersClicked[0], lettersClicked[1]);
					
					if (currCheck2 != null) {
											
						maxLoss2=(double) currCheck2.maxVal/100;
						minLoss2=(double) currCheck2.minVal/100;
						maxfreqLoss2=( double)currCheck2.maxValFreq/10;
						minfreqLoss2=(double) currCheck2.minValFreq/10;
					
					}
					nameText.setText(name);
					name2Text.setText(name2);
					
					SmartIDDynamicUIListData ob1=new SmartIDDynamicUIListData();
					// The source is looked up first, so ingress1 ends up as the source's ingress
					// and ingress2 as the destination's.
					getDataFromClickedItem(lettersClicked[1]);
				    ob1.batteryoutdatedText = mBatteryText;
					if (mIngress != null) {
				    	ob1.ingressValue = mIngress;
					}
					else ob1.ingressValue = "";
					ob1.letterClicked = mLabelTextForList;
					
					ingress1=ob1.ingressValue;
				    ob1=new SmartIDDynamicUIListData();
					getDataFromClickedItem(lettersClicked[0]);
					ob1.batteryoutdatedText = mBatteryText;
					if(mIngress!=null)
					{
						ob1.ingressValue=mIngress;
					}
					else ob1.ingressValue="";
					ingress2=ob1.ingressValue;
					ob1.letterClicked = mLabelTextForList;
					
					if(baseAdaptor!=null)
					{
						baseAdaptor.notifyDataSetChanged();
					}
					// Open fragments expose static instances and are told about the new pair
					// directly, because they are not recreated here.
					if(PathDetailFragment.pathDetailFragmentInstance!=null)
					{
						PathDetailFragment.pathDetailFragmentInstance.ChangeText(lettersClicked);
					}		
					if(PathSweepFragment.instance!=null)
					{
						PathSweepFragment.instance.openChart(); 
					}
					
				}else if(lettersClicked!=null && lettersClicked[0]!=null && lettersClicked[1]!=null && mOreintation==Configuration.ORIENTATION_LANDSCAPE){
					
	                // Landscape branch: same limit computations, but it updates the landscape
	                // hooks of the path detail and network map fragments and leaves the portrait
	                // name labels alone.
	                DataMapPyramidNodeLimitChecks currCheck;
					
					currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
					
					if (currCheck != null) {
						name = currCheck.name;
						name2 = currCheck.name2;
						titleforgraph = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
					    maxLoss=(double) currCheck.maxVal/100;
					    minLoss=(double) currCheck.minVal/100;
					maxfreqLoss=( double)currCheck.maxValFreq/10;
					minfreqLoss=(double) currCheck.minValFreq/10;
					
					}
					DataMapPyramidNodeLimitChecks currCheck2;
					
					currCheck2 = ParseResponse6(lettersClicked[0], lettersClicked[1]);
					
					if (currCheck2 != null) {
											
						maxLoss2=(double) currCheck2.maxVal/100;
						minLoss2=(double) currCheck2.minVal/100;
						maxfreqLoss2=( double)currCheck2.maxValFreq/10;
						minfreqLoss2=(double) currCheck2.minValFreq/10;
					
					}
				SmartIDDynamicUIListData ob=new SmartIDDynamicUIListData(); 
				getDataFromClickedItem(lettersClicked[1]);
				ob.batteryoutdatedText = mBatteryText;
				if(mIngress!=null)
				{
				
					ob.ingressValue=mIngress;
				}
				else ob.ingressValue="";
				ingress1=ob.ingressValue;
				
				ob.letterClicked = mLabelTextForList;
				ob=new SmartIDDynamicUIListData();
				getDataFromClickedItem(lettersClicked[0]);
				ob.batteryoutdatedText = mBatteryText;
				if(mIngress!=null)
				{
				
					ob.ingressValue=mIngress;
				}
				else ob.ingressValue="";
				ingress2=ob.ingressValue;
				
				ob.letterClicked = mLabelTextForList;
				if(PathDetailFragment.pathDetailFragmentInstance!=null)
				{
					PathDetailFragment.pathDetailFragmentInstance.ChangeTextForLandscape(lettersClicked);
				}
				
				if(NetworkMapFragment.networkMapinstance!=null)
				{
					NetworkMapFragment.networkMapinstance.changeTextForLetters(lettersClicked);
				}	
				if(PathSweepFragment.instance!=null)
				{
					PathSweepFragment.instance.openChart(); 
				}					
			}else if(lettersClicked!=null && lettersClicked[0]!=null && lettersClicked[1]!=null || mOreintation!=Configuration.ORIENTATION_PORTRAIT  ){

				if((lettersClicked==null || lettersClicked[0]==null || lettersClicked[1]==null) && mOreintation==Configuration.ORIENTATION_LANDSCAPE)
				{
					// No cell selected yet: default to the first two SmartIDs
					lettersClicked = new String[2];
					
					if(labels!=null)
					{   
						// Defaults to the first two SmartIDs, labels[0] as destination and
						// labels[1] as source, which requires at least two labels.
						lettersClicked[0] = new String()+((char) labels[0]);
					    lettersClicked[1] = new String()+((char) labels[1]);
					}
					else{ 
						Log.i(LOG_TAG, "labels[i] is null"+labels);
						 // Without labels both letters are empty and the lookups below find no
						 // pyramid entry.
						 lettersClicked[0] = "";
					    lettersClicked[1] = "";
					}
					
					DataMapPyramidNodeLimitChecks currCheck;
					
					currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
					
					if (currCheck != null) {
						name = currCheck.name;
						name2 = currCheck.name2;
						titleforgraph = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
						maxLoss=(double) currCheck.maxVal/100;
						minLoss=(double) currCheck.minVal/100;
						maxfreqLoss=( double)currCheck.maxValFreq/10;
						minfreqLoss=(double) currCheck.minValFreq/10;
					
					}
					DataMapPyramidNodeLimitChecks currCheck2;
					
					currCheck2 = ParseResponse6(lettersClicked[0], lettersClicked[1]);
					
					if (currCheck2 != null) {
											
						maxLoss2=(double) currCheck2.maxVal/100;
						minLoss2=(double) currCheck2.minVal/100;
						maxfreqLoss2=( double)currCheck2.maxValFreq/10;
						minfreqLoss2=(double) currCheck2.minValFreq/10;
					
					}
					
					SmartIDDynamicUIListData ob=null; 
					ob=new SmartIDDynamicUIListData();
					if(labels!=null)
					{
						this.getDataFromClickedItem(new String()+((char) labels[1]));
					}
					ob.batteryoutdatedText = this.mBatteryText;
				    if(this.mIngress!=null)
					{
					
						ob.ingressValue=this.mIngress;
					}
					else ob.ingressValue="";
				    ingress1=ob.ingressValue;
					
					ob.letterClicked =lettersClicked[1];
					ob=new SmartIDDynamicUIListData();
					getDataFromClickedItem(new String()+((char) labels[0]));
					ob.batteryoutdatedText = mBatteryText;
					if(mIngress!=null)
					{
					
						ob.ingressValue=mIngress;
					}
					else ob.ingressValue="";
					ingress2=ob.ingressValue;
					
					ob.letterClicked = lettersClicked[0];
				}
				}else
				{
					// No cell selected yet: default to the first two SmartIDs
					lettersClicked = new String[2];
					
					// Portrait fallback: the same defaults as the landscape one, and it also sets
					// the name labels and refreshes the list adapter.
					if(labels!=null)
					{   
						lettersClicked[0] = new String()+((char) labels[0]);
					    lettersClicked[1] = new String()+((char) labels[1]);
					}
					else{ 
						Log.i(LOG_TAG, "labels[i] is null"+labels);
						 lettersClicked[0] = "";
					    lettersClicked[1] = "";
					}
					
					DataMapPyramidNodeLimitChecks currCheck;
					
					currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
					
					if (currCheck != null) {
						name = currCheck.name;
						name2 = currCheck.name2;
						titleforgraph = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
						maxLoss=(double) currCheck.maxVal/100;
						minLoss=(double) currCheck.minVal/100;
						maxfreqLoss=( double)currCheck.maxValFreq/10;
						minfreqLoss=(double) currCheck.minValFreq/10;
					
					}
					DataMapPyramidNodeLimitChecks currCheck2;
					
					currCheck2 = ParseResponse6(lettersClicked[0], lettersClicked[1]);
											
					maxLoss2=(double) currCheck2.maxVal/100;
					minLoss2=(double) currCheck2.minVal/100;
					maxfreqLoss2=( double)currCheck2.maxValFreq/10;
					minfreqLoss2=(double) currCheck2.minValFreq/10;
					
					nameText.setText(name);
					name2Text.setText(name2);
					
					SmartIDDynamicUIListData ob=null; 
					ob=new SmartIDDynamicUIListData();
					if(labels!=null)
					{
						this.getDataFromClickedItem(new String()+((char) labels[1]));
					}
					ob.batteryoutdatedText = this.mBatteryText;
				    if(this.mIngress!=null)
					{
					
						ob.ingressValue=this.mIngress;
					}
					else ob.ingressValue="";
				    ingress1=ob.ingressValue;
					
					ob.letterClicked =lettersClicked[1];
					ob=new SmartIDDynamicUIListData();
					if(labels!=null)
					{
						getDataFromClickedItem(new String()+((char) labels[0]));
					}
					ob.batteryoutdatedText = mBatteryText;
					if(mIngress!=null)
					{
					
						ob.ingressValue=mIngress;
					}
					else ob.ingressValue="";
					ingress2=ob.ingressValue;
					
					ob.letterClicked = lettersClicked[0];
					
					baseAdaptor.notifyDataSetChanged();
				}

			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Redraws the limit-check boxes for whatever pair was settled on above.
		pathCellSelected();
	
	}
	
	/**
	 * Highlights exactly one of the three tab buttons; unknown ids highlight the network map,
	 * matching the fragment fallback in setTabSelectionBar.
	 */
	private void updateTabSelectionBar(int id) {
		
		if(pathDetail == null && pathSweep == null && networkMap == null) {
			
			JdsuLog.e("Map View", "Tab Selection getting null!");
		} else {
			switch(id) {
			
			case NETWORK_MAP:	
				pathDetail.setBackgroundResource(R.drawable.path_detail_deselect);
				pathSweep.setBackgroundResource(R.drawable.path_sweep_deselect);
				networkMap.setBackgroundResource(R.drawable.network_map_select);
				break;
				
			case PATH_DETAILS:	
				pathDetail.setBackgroundResource(R.drawable.path_detail_select);
				pathSweep.setBackgroundResource(R.drawable.path_sweep_deselect);
				networkMap.setBackgroundResource(R.drawable.network_map_deselect);
				break;
				
			case PATH_SWEEP:	
				pathDetail.setBackgroundResource(R.drawable.path_detail_deselect);
				pathSweep.setBackgroundResource(R.drawable.path_sweep_select);
				networkMap.setBackgroundResource(R.drawable.network_map_deselect);
				break;
				
			default:	
				pathDetail.setBackgroundResource(R.drawable.path_detail_deselect);
				pathSweep.setBackgroundResource(R.drawable.path_sweep_deselect);
				networkMap.setBackgroundResource(R.drawable.network_map_select);
				break;	
			}
		}
	}
	/**
	 * Called when user touches network map tab
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void onClickNetworkMap(View view) {
		
		// A new fragment is always built from the current pair, unlike updateMapOnGridClicked,
		// which updates an existing one in place.
		mSelectedIndex = NETWORK_MAP;
		
		updateTabSelectionBar(mSelectedIndex);
		
		networkMapFragment = new NetworkMapFragment();
		Bundle dataBundle = new Bundle();
	  	dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
	  	dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
	  	
	  	networkMapFragment.setArguments(dataBundle);
	  	
	  	FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
	  	fragmentTransaction.replace(R.id.fl, networkMapFragment);
	  	fragmentTransaction.commit();
	}
	
	/**
	 * Called when user touches path detail tab
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void onClickPathDetail(View view) {	
		
		// The sweep title is recomputed here too, so it matches the pair when the path sweep tab
		// is opened later.
		mSelectedIndex = PATH_DETAILS;
		if(lettersClicked!=null)
		{
			DataMapPyramidNodeLimitChecks currCheck;
			
			currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
			if (currCheck != null) {
				name = currCheck.name;
				name2 = currCheck.name2;
				mPathSweepGraphTitle = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
			}
		}
		Bundle dataBundle = new Bundle();
		dataBundle.putString(PATH_SWEEP_GRAPH_TITLE, mPathSweepGraphTitle);
		updateTabSelectionBar(mSelectedIndex);
		dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
		dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
		pathDetailsFragment = new PathDetailFragment();
	  	pathDetailsFragment.setArguments(dataBundle);
	  	
	  	FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
	  	fragmentTransaction.replace(R.id.fl, pathDetailsFragment);
	  	fragmentTransaction.commit();
	}
	
	/**
	 * Called when user touches path sweep tab
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void onClickPathSweep(View view) {
			
		// Without a title only the tab highlight changes and the shown fragment stays.
		mSelectedIndex = PATH_SWEEP;
		if(lettersClicked!=null)
		{
			DataMapPyramidNodeLimitChecks currCheck;
			currCheck = ParseResponse6(lettersClicked[1], lettersClicked[0]);
			if (currCheck != null) {
				name = currCheck.name;
				name2 = currCheck.name2;
				mPathSweepGraphTitle = lettersClicked[1]+" to "+lettersClicked[0]+" ( "+name2+" )";
			}
		}
		Bundle dataBundle = new Bundle();
		dataBundle.putString(PATH_SWEEP_GRAPH_TITLE, mPathSweepGraphTitle);
		updateTabSelectionBar(mSelectedIndex);
		dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
		dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
		if (mPathSweepGraphTitle != null && mPathSweepGraphTitle.length() > 0) {
			dataBundle.putString(PATH_SWEEP_GRAPH_TITLE, mPathSweepGraphTitle);
			pathSweepFragment = new PathSweepFragment();
		  	pathSweepFragment.setArguments(dataBundle);
		  	
		  	FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
		  	fragmentTransaction.replace(R.id.fl, pathSweepFragment);
		  	fragmentTransaction.commit();
		} else {
			JdsuLog.i("Map View", "Path sweep title was null or length is less then zero.");
		}
	}
	
	/**
	 * Landscape grid popup: a fixed 600x600 window anchored top-right. It rebuilds the adapter and
	 * shows the chosen cell (positionClicked) again when one has been chosen.
	 */
	@SuppressWarnings("deprecation")
	public void initializePopup() {
	
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    int height = displaymetrics.heightPixels;
		    int width = displaymetrics.widthPixels;
			
		 // initialize a pop up window type
        View popupView = getLayoutInflater().inflate(R.layout.smartid_grid, null);
        // Focusable 600 by 600 px window; with setOutsideTouchable and the background drawable set
        // below, a touch outside closes it.
        popPupWindow = new PopupWindow(popupView, 600,
                600, true);
        // Padding steps down as columns increase; above 10 columns both remaining branches use
        // 30/100/20 px.
        if(numColumn>=3 && numColumn<=5)
		{
			relLayGrid=(RelativeLayout)popPupWindow.getContentView().findViewById(R.id.rellaygrid);
			relLayGrid.setPadding(50, 150, 50,0);
		}
		else if(numColumn>5 && numColumn<=10)
		{
			relLayGrid=(RelativeLayout)popPupWindow.getContentView().findViewById(R.id.rellaygrid);
			relLayGrid.setPadding(40,120, 50,0);
		}
		else if(numColumn>10 && numColumn<=13)
		{
			relLayGrid=(RelativeLayout)popPupWindow.getContentView().findViewById(R.id.rellaygrid);
			relLayGrid.setPadding(30,100, 20,0);
		}
		else
		{
			relLayGrid=(RelativeLayout)popPupWindow.getContentView().findViewById(R.id.rellaygrid);
			relLayGrid.setPadding(30,100, 20,0);
		}
		popPupWindow.setContentView(popupView);

        popPupWindow.setOutsideTouchable(true);
		
		Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.device_overlay_bg);
		Drawable d = new BitmapDrawable(getResources(), icon);

		popPupWindow.setBackgroundDrawable(d);
        popPupWindow.setOutsideTouchable(true);
       
       if(popPupWindow!=null)
       {
        // Anchored 120 px from the right edge and 50 px from the top.
        popPupWindow.showAtLocation(popupView,Gravity.RIGHT | Gravity.TOP,120, 50);

       }
       WindowManager 				windowManager;
       windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
       // Cell width is a share of the screen height split over the columns: 5 columns on a 720 px
       // tall screen give 720 * 0.6 / 5 = 86 px, and larger grids get a bigger share so cells
       // shrink more slowly.
       if(numColumn>=3 && numColumn<=5)
       {
      
    	   widthgriditem=(int)(windowManager.getDefaultDisplay().getHeight()*.6/numColumn);
       }
       else if(numColumn>=6 && numColumn<=8)
       {
    	   widthgriditem=(int)(windowManager.getDefaultDisplay().getHeight()*.65/numColumn);
       }
       else if(numColumn>=9 && numColumn<=11)
       {
    	   widthgriditem=(int)(windowManager.getDefaultDisplay().getHeight()*.70/numColumn);
       }
       else
       {
    	   widthgriditem=(int)(windowManager.getDefaultDisplay().getHeight()*.75/numColumn);
       }
        gridView = (GridView) popPupWindow.getContentView().findViewById(R.id.gridView1);
        // A new adapter each time the popup opens, so the highlight is reapplied from itemClicked
        // and positionClicked.
        customGridAdapter = new SmartIdGridViewAdapter(this, R.layout.smartid_row_grid,numColumn,labels,mStatus,widthgriditem);
        gridView.setNumColumns(numColumn);
      
      if(mSavedInstanceState==null)
      {
    	  // No chosen cell means first-time defaults; otherwise the cell at positionClicked in the
    	  // new adapter is painted orange.
    	  if(itemClicked==null)
    	  {
    		  firsTime=true;
    	  }
    	  else
    	  {
    		  firsTime=false;
    		  itemClicked=customGridAdapter.getItem(positionClicked);
    		  itemClicked.text="";
    		  if(itemClicked.mEnable)
  			  {
  				 itemClicked.mEnabledImageId=R.drawable.tick_orange;
  			  }
  			  else if(!itemClicked.mEnable)
  			  {
  			     itemClicked.mEnabledImageId=R.drawable.cross_orange;
  			  }
    		 customGridAdapter.getijfrompositionclicked(positionClicked);
    	  }
      }
        gridView.setAdapter(customGridAdapter);
        // Same rotation restore as in updatePortraitScreen; it only applies while
        // mSavedInstanceState is still set, and updateLandscapeScreen clears that on resume.
        if(mSavedInstanceState!=null)
		{
			itemFromConfigChange=(GridItem) mSavedInstanceState.getSerializable("itemClicked");
			isfirstTimeFromConfigChange	= mSavedInstanceState.getBoolean("firsttime");
			if(itemFromConfigChange!=null)
			{
				if((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")!=null)
				{
					if(((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnable)
					{
						((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnabledImageId=R.drawable.tick_green;
					}
					else if(!((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnable)
					{
						((GridItem)mSavedInstanceState.getSerializable("previousitemClicked")).mEnabledImageId=R.drawable.cross_black;
					}
					itemFromConfigChange=customGridAdapter.getItem(mSavedInstanceState.getInt("positionclicked"));
					firsTime=isfirstTimeFromConfigChange;
					itemFromConfigChange.text="";
					if(itemFromConfigChange.mEnable)
					{
						itemFromConfigChange.mEnabledImageId=R.drawable.tick_orange;
					}
					else if(!itemFromConfigChange.mEnable)
					{
						itemFromConfigChange.mEnabledImageId=R.drawable.cross_orange;
					}
					itemClicked=itemFromConfigChange;
					positionClicked=mSavedInstanceState.getInt("positionclicked");
					customGridAdapter.getijfrompositionclicked(mSavedInstanceState.getInt("positionclicked"));
					customGridAdapter.notifyDataSetChanged();
				}
				else
				{
					itemFromConfigChange=customGridAdapter.getItem(itemFromConfigChange.mId);
					firsTime=false;
					itemFromConfigChange.text="";
					if(itemFromConfigChange.mEnable)
					{
						itemFromConfigChange.mEnabledImageId=R.drawable.tick_orange;
					}
					else if(!itemFromConfigChange.mEnable)
					{
						itemFromConfigChange.mEnabledImageId=R.drawable.cross_orange;
					}
					itemClicked=itemFromConfigChange;
					positionClicked=mSavedInstanceState.getInt("positionclicked");
					customGridAdapter.getijfrompositionclicked(mSavedInstanceState.getInt("positionclicked"));
					customGridAdapter.notifyDataSetChanged();
				}
			
			}
		}
        
		// Same click handling as the portrait grid; the selection lives in activity fields, so
		// closing and reopening the popup keeps it.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				Bundle dataBundle = new Bundle();
				positionClicked=position;
				if(itemClicked!=null)
				{
					if(itemClicked.mEnable)
					{
						itemClicked.mEnabledImageId=R.drawable.tick_green;
					}
					else if(!itemClicked.mEnable)
					{
						itemClicked.mEnabledImageId=R.drawable.cross_black;
					}
				}
				previousitemClicked=itemClicked;
				dataBundle.putSerializable("previousitemClicked", previousitemClicked);
				if(!customGridAdapter.positionCols.contains(position) && !customGridAdapter.positionRows.contains(position) && !customGridAdapter.positionDiagonals.contains(position))
				{
					itemClicked=customGridAdapter.getItem(position);
					itemClicked.text="";
				if(itemClicked.mEnable)
					{
				  	itemClicked.mEnabledImageId=R.drawable.tick_orange;
					}
				else if(!itemClicked.mEnable)
					{
					itemClicked.mEnabledImageId=R.drawable.cross_orange;
					}
				customGridAdapter.getijfrompositionclicked(position);
				customGridAdapter.notifyDataSetChanged();
				changeText();
				dataBundle.putSerializable("itemClicked", itemClicked);
				dataBundle.putBoolean("firsttime", false);
				dataBundle.putInt("positionclicked",position);
				}
				
			
				//to change cell
				updateMapOnGridClicked();

			
			}

		}); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Updates the open tab for the new pair: network map and path detail fragments are updated in
	 * place, or created if missing, while path sweep is rebuilt whenever a title exists.
	 */
	private void updateMapOnGridClicked() {
		
		// Refresh the selected tab (network map, path details or path sweep) for the clicked cell
    	pathCellSelected();
		if(mSelectedIndex == NETWORK_MAP) {

			if(networkMapFragment == null) {
				
				networkMapFragment = new NetworkMapFragment();
				Bundle dataBundle = new Bundle();
				dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
				dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
				networkMapFragment.setArguments(dataBundle);
				
				FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fl, networkMapFragment);
				fragmentTransaction.commit();
				JdsuLog.i("Map View", "Network map created!");
			} else {
				// updateView takes the destination character, the source character and the tab
				// index.
				networkMapFragment.updateView(lettersClicked[0].toCharArray()[0], lettersClicked[1].toCharArray()[0], mSelectedIndex);
				JdsuLog.i("Map View", "Network map created!");
			}
			
		} else if(mSelectedIndex == PATH_DETAILS){
			// Writes 0 under PATH_DETAILS_HIGHTLIGHT_INDEX in the application-wide bundle before
			// path details are touched.
			SctpsApplication.SCTPSBundle.putInt(PATH_DETAILS_HIGHTLIGHT_INDEX, 0);
			if(pathDetailsFragment == null) {
				
				pathDetailsFragment = new PathDetailFragment();
				Bundle dataBundle = new Bundle();
				dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
				dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
				pathDetailsFragment.setArguments(dataBundle);
				
				FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fl, pathDetailsFragment);
				fragmentTransaction.commit();
				JdsuLog.i("Map View", "Path deatils map created!");
			} else {
				pathDetailsFragment.updateView(lettersClicked[0].toCharArray()[0], lettersClicked[1].toCharArray()[0], mSelectedIndex);
				JdsuLog.i("Map View", "Path deatils updated!");
			}
			
		} else if(mSelectedIndex == PATH_SWEEP) {
			
			Bundle dataBundle = new Bundle();
			updateTabSelectionBar(mSelectedIndex);
			dataBundle.putStringArray(SOURCE_DESTINATION_LETTERS_ARRAY, lettersClicked);
			dataBundle.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
			if (mPathSweepGraphTitle != null && mPathSweepGraphTitle.length() > 0) {
				dataBundle.putString(PATH_SWEEP_GRAPH_TITLE, mPathSweepGraphTitle);
				pathSweepFragment = new PathSweepFragment();
				pathSweepFragment.setArguments(dataBundle);
			  	
			  	FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
			  	fragmentTransaction.replace(R.id.fl, pathSweepFragment);
			  	fragmentTransaction.commit();
				JdsuLog.i("Map View", "Path deatils map created!");
			} else {
				JdsuLog.i("Map View", "Path sweep title was null or length is less then zero.");
			}
		}
	
		
	}

	/**
	 * Returns the first limit check of the pyramid node from aSrc to aDest. A missing pyramid,
	 * source or destination leaves the freshly built empty check in place, and an empty
	 * limitChecks list throws and is caught with the same result, so callers get an empty check
	 * rather than null.
	 */
	public DataMapPyramidNodeLimitChecks ParseResponse6(String aSrc, String aDest) {

		DataMapPyramidNodeLimitChecks limitCheckForUi = new DataMapPyramidNodeLimitChecks();
				
		try {
			if (mDataMapSmartIDStatus != null && mDataMapSmartIDStatus.pyramid != null) {
					
				HashMap<String, HashMap<String, DataMapPyramidNode>> data = mDataMapSmartIDStatus.pyramid;
				
				HashMap<String, DataMapPyramidNode> element;

				// The pyramid is keyed first by source letter, then by destination letter.
				element = data.get(aSrc); // Get Source
				
				if (element != null) {
				
				Set<String> element_set = element.keySet();
				DataMapPyramidNode datamapPrmdNod=element.get(aDest); // Get Dest
				
				if (datamapPrmdNod != null) {

					limitCheckForUi = datamapPrmdNod.limitChecks.get(0);
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return limitCheckForUi;
	}
	
	/**
	 * Builds an (n+1) by (n+1) string table from the pyramid: row 0 and column 0 hold the source
	 * keys in key-set order and each inner cell starts as "false". A cell becomes "true" when that
	 * row's source has an entry for the column key, compared without case, so with A holding an
	 * entry for B, cell [1][2] is "true". The corner cell stays null, and the result is null
	 * without a pyramid.
	 */
	public String[][] GetConnectedMap() {
				
			String[][] connectedStatus = null;
		try {
			if (mDataMapSmartIDStatus != null && mDataMapSmartIDStatus.pyramid != null) {
				
				int colum[] = new int[2];
				
				HashMap<String, HashMap<String, DataMapPyramidNode>> data = mDataMapSmartIDStatus.pyramid;
			
				Set<String> element_set = data.keySet();
				
				colum[0] = element_set.size() + 1;
				colum[1] = element_set.size() + 1;
								
				// Array.newInstance with a two-entry dimensions array creates a square String[][].
				connectedStatus = (String[][]) java.lang.reflect.Array.newInstance(String.class, colum);
								
				int i = 0, j = 0, k;
								
				Iterator<String> j_itr = element_set.iterator();
					
				while (j_itr.hasNext()) {
			
					String key = j_itr.next().toString();
					connectedStatus[0][i + 1] = key;
					connectedStatus[i + 1][0] = key;
					i++;
				}

				for (k = 1; k < connectedStatus.length; k++) {
		
					for (i = 1; i < connectedStatus.length; i++) {
		
						connectedStatus[k][i] = "false";
					}
				}
	    
				int length = 0;
				
				i = 1;
								
				Iterator<String> t_itr = element_set.iterator();
				
				HashMap<String, DataMapPyramidNode> element;
				
				while (t_itr.hasNext()) {
			
					String key = t_itr.next().toString();
					 
					element = data.get(key);
					Set<String> element_set2 = element.keySet();
					Iterator<String> input_itr = element_set2.iterator();
					 
					while (input_itr.hasNext()) {
					
						String tmp = input_itr.next().toString();
						 
						for (j = 1; j < connectedStatus[0].length; j++) {
							
							if (tmp.equalsIgnoreCase(connectedStatus[0][j])) {
								
								connectedStatus[i][j] = "true";
							}
						}
					
						length++;
					}
					
					i++;
				}
			}
			
			return connectedStatus;
						
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
		return connectedStatus;
	}

	/**
	 * Flattens per-pair pass status into the row-major array the grid adapter draws. Index
	 * (i*(n+1))+j is true only when the path from SmartID j-1 to i-1 (column to row, the direction
	 * the screen shows for the cell) exists with zero failures.
	 * Row 0, column 0 and the diagonal are false. For example, with 3 SmartIDs the array has 16
	 * entries, and 0-3, 4, 8 and 12 are headers. Returns null when there is no model or no
	 * SmartIDs.
	 */
	public boolean[] getStatusFromConnectedMap() {
		
		boolean status[]=null;
		SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
		
		if(mDataMapSmartIDStatus!=null && smartIdModel!=null && mDataMapSmartIDStatus.smartIDs!=null && mDataMapSmartIDStatus.smartIDs.size()>0)
		{
			int colums[]=new int[2];
			int size=mDataMapSmartIDStatus.smartIDs.size();
			
			colums[0]=size+1;
			colums[1]=size+1;
			
			boolean connectedStatus[][]=(boolean[][]) java.lang.reflect.Array.newInstance(boolean.class, colums);
			
			int i=1,j=1;
			
			for(DataMapSmartIDStatusSID sid:mDataMapSmartIDStatus.smartIDs)
			{
				j=1;
				for(DataMapSmartIDStatusSID sid2:mDataMapSmartIDStatus.smartIDs)
				{
					// Equal labels mark the diagonal, which is never a path.
					if(sid.label==sid2.label)
					{
						connectedStatus[i][j]=false;
						j++;
						continue;
					}
					String labelSRCString = new String()+((char) sid2.label);
					String labelDESTString = new String()+((char) sid.label);
					
					// Asks the model directly rather than the pyramid in mDataMapSmartIDStatus; a
					// missing node counts as not passing.
					DataMapPyramidNode datamapPrmdNod=smartIdModel.limitResultForPathLabelString(labelSRCString, labelDESTString);
					if(datamapPrmdNod!=null && datamapPrmdNod.failures==0)
					{
						connectedStatus[i][j]=true;
					}
					else
					{
						connectedStatus[i][j]=false;
					}
					j++;
				}
				i++;
			}
			int flattenedCount=0;
			status=new boolean[connectedStatus.length*connectedStatus.length];
			for(i=0;i<connectedStatus.length;i++)
			{
				for(j=0;j<connectedStatus.length;j++)
				{
					// The header row and column are written as false explicitly while flattening.
					if(i==0 || j==0)
					{
						status[flattenedCount]=false;
					}
					else if(connectedStatus[i][j])
					{
						status[flattenedCount]=true;
					}
					else
					{
						status[flattenedCount]=false;
					}
					flattenedCount++;
				}
			}
		}
		return status;
	}
	
	/**
 	 * Send command to controller instrument
 	 *  
 	 * @param aMCSCommand Type of command to send
 	 */
	public void queueCommand(int aMCSCommand) {
		// Only command 19 builds a message, wrapped with the stored session id or an empty one;
		// other codes are queued with a null message string under this screen's caller id.
		Hashtable<String, String>  	parameters;
		String 				   		mcsCommand;
		SharedPreferences 			prefs;
		String         				sid;
		int							callerId;
		
		parameters = null;
		mcsCommand = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		callerId = SchCallerID.SCH_SMART_ID_DYNAMIC_UI;
		
		switch(aMCSCommand) {
			case 19: // sent with the stored session id
				sid = prefs.getString("sid", "");
				mcsCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand, parameters, sid);
				break;
		}
		
		SchCommunicator.getInstance().queueCommand(aMCSCommand, mcsCommand, callerId);
	}

	/**
	 * Parses the reply into a map, reads the numeric result code and, for command 19 with no
	 * error, asks the UI handler to drop the lock flag and clears the stored session id. Codes 100
	 * to 103 count as errors, other nonzero codes are only logged, and a parse failure such as a
	 * missing result tag is caught and logged.
	 */
	@Override
	public void onResponseReceived(int aCommandType, String aResponse) {
		
		try {
			String sid;
			Map<String, NSObject> parsedHashMap;
			NSDictionary          reply;
			NSObject              resultTag;
			boolean        		  commandError;
			int                   resultCode;
			SharedPreferences 	  prefs;
			SharedPreferences.Editor editor;
			
			commandError = false;
			
			parsedHashMap = SchResponseParser.getHashMap(aResponse);
			reply         = (NSDictionary)parsedHashMap.get("reply");
			resultTag     = parsedHashMap.get("result");
			// A result that is not a number throws here and skips the rest of the method.
			resultCode    = Integer.parseInt(resultTag.toString());
			prefs         = PreferenceManager.getDefaultSharedPreferences(this);
			editor		  = prefs.edit();
			
			switch(resultCode) {
				case 0: // Success
					commandError = false;
					break;
					
				case 100: // Invalid Session Id
					commandError = true;
					break;
					
				case 101: // Unauthorized Access
					commandError = true;
					break;
					
				case 102: // Controller Busy
					commandError = true;
					break;
					
				case 103: // Invalid Command
					sid = prefs.getString("sid", null);
					commandError = true;
					break;
					
				default:
					JdsuLog.e(getClass().getSimpleName(), "Result Code: " + resultCode);
					break;
			}
			
			switch(aCommandType) {
					
				case 19:
					
					// The session id is cleared only after a successful reply, so it stays stored
					// after an error.
					if (commandError == false) {
						mUpdateSmartIdUiHandler.sendEmptyMessage(23);
						editor.putString("sid", "");
						editor.commit();
					}
					
					break;
					
				default:
					break;
			}
		} catch (Exception e) {
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Replies that carry user data are ignored on this screen.
	 */
	@Override
	public void onResponseReceived(int commandType, String response,
			Object userData) {
	}
	

	/**
	 * Timeouts, with or without user data, are not handled on this screen.
	 */
	@Override
	public void onResponseTimeout(int commandType, String response,
			Object userData) {
		
	}
	@Override
	public void onResponseTimeout(int commandType, String response) {
		
	}

	private void registerLocalBroadcast() {
		
		// Both actions go to the same receiver, which tells them apart by action string.
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcastevent");
		filter.addAction("smartidupdate");
		LocalBroadcastManager.getInstance(this).registerReceiver(this.mLocalBroadcast, filter);
	}
	
	private void unRegisterLocalBroadcast() {
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcast);
	}
	
	/**
	 * Only error code 10 is handled; its progress-percent extra carries the save result, not a
	 * percentage, and goes to processSaveToJobUpdate. Missing int extras read as 0, so a missing
	 * code is ignored and a missing result would read as SID_SAVE_OK.
	 */
	private void processModelBroadcastUpdate(Bundle bundle) {
		
		int resultCode = bundle.getInt("smartiderrorcode");
		int resultprog = bundle.getInt("smartidprogresspercent");
		String resultmsg = bundle.getString("smartiderrormessage");
		
		switch (resultCode) {
				
				case 10: // save to job
					processSaveToJobUpdate(resultprog);
					break;
				
				default:
					break;
		}
		
	}

	/**
	 * Maps a save result to a dialog title and message. For SID_SAVE_NOCONN, the first time it
	 * raises the global communication error flag and shows the out-of-sync warning; once the flag
	 * is set, later ones show the plain no-connection text.
	 */
	private void processSaveToJobUpdate(int resultCode) {
		
		String resultMsg = "Error";
		String title = "Error";
		
		switch (resultCode) {
				
				case SID_SAVE_OK:
					resultMsg = "Saved report to active job.";
					title = "Success";
					break;
					
				case SID_SAVE_FILEEXISITS:
					resultMsg = "File exists.  Unable to save report to job.";
					break;
					
				case SID_SAVE_NORESULTS:
					resultMsg = "No results.  Unable to save report to job.";
					break;
					
				case SID_SAVE_NOCONN:
					resultMsg = "No connection.  Unable to save report to job.";
					if (!SchConstants.mCommunicationErrorFlag) {
						title = "Communication Error";
						resultMsg = "The android device is out of sync with the SmartClass. Further testing will not be possible until returning to the main Controller screen.";
						SchConstants.mCommunicationErrorFlag = true;
						
						if (InternalSettings.getConnectionStateOnMainUi() == 1 
								|| InternalSettings.getConnectionStateOnMainUi() == 2) {
							setCommunicationErrorIcon();
						}						
					}
					break;
					
				case SID_SAVE_FAILED: //Simple generic failure
				default:
					resultMsg = "Unable to save report to job.";
					break;
		}
		
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle(title);
		alertBox.setMessage(resultMsg);
		alertBox.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				
				}
			});
		
		// No dialog is shown once the activity is finishing.
		if (!this.isFinishing()) {
			mOptionDialog = alertBox.create();
			mOptionDialog.show();
		}
		
	}

	private void sendNoConnectionToUi(String title, String message) {
		
		// Posts the title and message with code 11 so mUpdateSmartIdUiHandler builds the dialog
		// from its queue.
		Message messageToParent = Message.obtain();
		Bundle messageData = new Bundle(); 
		messageData.putString("title", title);
		messageData.putString("message", message);
		
		messageToParent.what = 11;
		messageToParent.setData(messageData);
		this.mUpdateSmartIdUiHandler.sendMessage(messageToParent);
	}

	public void showNoConnectionDialog(String title, String message){
			
			
			// OK cancels whatever mOptionDialog holds at tap time, which is this dialog unless
			// another was created after it.
			AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);
			mAlertbox.setTitle(title);
			mAlertbox.setMessage(message);
			mAlertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mOptionDialog.cancel();
					
				}
				});
			
			if (!this.isFinishing()) {
				
				mOptionDialog = mAlertbox.create();
				
				mOptionDialog.show();
			}
	}
	
	public void showExitDialog(String title, String message){
		
			
			// The positive button reuses the title as its label. Confirming clears the init status
			// and communication error flag, releases the model lock and returns to the controller,
			// whose exit broadcast then finishes this screen.
			AlertDialog.Builder mAlertbox = new AlertDialog.Builder(this);
			mAlertbox.setTitle(title);
			mAlertbox.setMessage(message);
			mAlertbox.setPositiveButton(title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					InternalSettings.setSmartIdInitStatus(false);
					
					SchConstants.mCommunicationErrorFlag = false;
					
					SCHSmartIDsModel schSmartIDsModel = InternalSettings.getSmartIdModelObject();
					
					if (schSmartIDsModel != null) {
						schSmartIDsModel.releaseLock();
					}
					
					launchControllerScreen();
				}
			});
			
			mAlertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mOptionDialog.cancel();
				}
			});
			
			if (!this.isFinishing()) {
				
				mOptionDialog = mAlertbox.create();
				
				mOptionDialog.show();
			}
		}

	private void launchControllerScreen() {
		
		// Starts MainScreenActivity, sets its openActivityName to 8, and sends EXIT_SMART_ID, to
		// which mExitReceiver responds by finishing this screen.
		Intent intent = new Intent();
		intent.setClass(this, MainScreenActivity.class);
		startActivity(intent);
		
		SmartIdDynamicUiMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		MainScreenActivity.openActivityName = 8;
		
		Intent exitBroadcast = new Intent("EXIT_SMART_ID");
		sendBroadcast(exitBroadcast);
	}
	
	/**
	 * List adapter over SmartIDDynamicUIListData rows, each showing a letter, its ingress with a
	 * dB suffix, and the status text in red.
	 */
	private class ListInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<SmartIDDynamicUIListData> nameList;
		
		public ListInfoAdapter(Context context, ArrayList<SmartIDDynamicUIListData> nameClickedList) {
		
			mInflater = LayoutInflater.from(context);
			nameList = new ArrayList<SmartIDDynamicUIListData>();
			nameList = nameClickedList;
			
		}
		
		@Override
		public int getCount() {
			return nameList.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			 return nameList.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			ViewHolder holder;
			
			// Rows are inflated once and their views cached in a ViewHolder tag, so recycled rows
			// skip the findViewById calls.
			if (convertView == null) {
				
				convertView = getLayoutInflater().inflate(R.layout.smartid_left_center_listitem, null);
	
				holder = new ViewHolder();
				holder.letterName          = (TextView) convertView.findViewById(R.id.letterlist);
				holder.ingress             = (TextView) convertView.findViewById(R.id.ingressvalue);
				holder.outdatedFirmwareText           = (TextView) convertView.findViewById(R.id.outdatedfirm);
	
				convertView.setTag(holder);
				
			} else {
				
				holder = (ViewHolder) convertView.getTag();
			}
	
			// A position past the list leaves a recycled row showing its old text.
			if (nameList != null && nameList.size() > position) {
				
				holder.letterName.setText(nameList.get(position).letterClicked);
				// An ingress value of "-12.5 " is shown as "-12.5  dB ".
				holder.ingress.setText(new String()+ nameList.get(position).ingressValue+ " dB ");
				holder.outdatedFirmwareText.setText(nameList.get(position).batteryoutdatedText);
				holder.outdatedFirmwareText.setTextColor(Color.RED);
			}
			return convertView;
		}
	}
	static class ViewHolder {
		
		private TextView letterName;
		private TextView ingress;
		private TextView outdatedFirmwareText;
	}
	
	@Override
	protected void onPause() {
		// mIsActivityRunning is true only between onResume and onPause or onStop.
		mIsActivityRunning = false;
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		mIsActivityRunning = false;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the three registrations made in onCreate: the SCH listener, the exit receiver and
		// the local receiver.
		JdsuLog.i("smartidactivity", "destroy");
		super.onDestroy();
		SchCommunicator.getInstance().unRegisterListener(this, SchCallerID.SCH_SMART_ID_DYNAMIC_UI);
		unregisterReceiver(mExitReceiver);
		unRegisterLocalBroadcast();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back does not call the base class: it resets the model and brings SmartIDTestActivity to
		// the front with caller code 1002, like the refresh button, leaving this screen alive.
		SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
		if (smartIdModel != null) {
			smartIdModel.resetAllToDefault();
		}
		
		Intent smartIdTestActivityIntent = new Intent();
		smartIdTestActivityIntent.setClass(SmartIdDynamicUiMainActivity.this, SmartIDTestActivity.class);
		
		Bundle smartIdBundle = new Bundle();
		smartIdBundle.putInt("calleractivity", 1002);
		smartIdTestActivityIntent.putExtras(smartIdBundle);
		
		smartIdTestActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(smartIdTestActivityIntent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
			
		// Saves the selection for rotation: both cells, the position, the tab and the letters;
		// firsttime is stored as false so a restored cell is not treated as a first-time
		// selection.
		outState.putSerializable("previousitemClicked", previousitemClicked);
		outState.putSerializable("itemClicked", itemClicked);
		outState.putBoolean("firsttime", false);
		outState.putInt("positionclicked",positionClicked);
		
		outState.putInt(SELECTED_TAB_INDEX, mSelectedIndex);
		outState.putStringArray("lettres", lettersClicked);
		
		super.onSaveInstanceState(outState);
	}
	
	public void saveReportToFile() {
		// Writes the model's binary file, named smartid_ plus the active job's mBan if a job with
		// active > 0 exists, plus the time; the pattern gives names like
		// smartid_<mBan>_MM-dd_HH-mm-ss.bin, without a year.
		String filename = null;
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd_HH-mm-ss",Locale.getDefault());
    	Date date = new Date(System.currentTimeMillis());
    	String currentTime = simpleDateFormat.format(date);
		
		  
    	JobDataDbAdaptor jobDataDbAdaptor = new JobDataDbAdaptor(this.getApplicationContext());
		// Open data base connection.
		jobDataDbAdaptor.open();
		
		String where = "active > 0";
		JobData job = jobDataDbAdaptor.getData(where);
	    if (job != null) {
	    	filename = "smartid_" + job.mBan + "_" + currentTime + ".bin";
	    } else {
	    	filename = "smartid_" + currentTime + ".bin"; 
	    }
	    
		SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
	    if (smartIdModel != null) {
	    	smartIdModel.saveBinaryFile(filename, true);
	    }
	}
	
	/* Saves the results to the active job; with sweep, the selected cell gives source and destination ids. */
	public void saveReportToJobWithSweep(boolean wSweep) {
		String sourceId = null;
		String destId = null;
		// Nothing is saved without an active job; checkForActiveJob shows the error dialog itself.
		if (checkForActiveJob()) {
			if (wSweep) {
				// With sweep, index 1 of the pair is the source and index 0 the destination, as in
				// the grid; with no pair the save is dropped without a message.
				if ((lettersClicked != null) && (lettersClicked.length > 0)) {
					sourceId = new String()+ lettersClicked[1].toCharArray()[0];
					destId = new String()+ lettersClicked[0].toCharArray()[0];
				} else {
					return;
				}
				
			}
			SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
			if (smartIdModel != null) {
				// Without sweep both ids stay null; the overall Pass or Fail text is sent with the
				// report.
				smartIdModel.saveToActiveJobWithSweepSrc(sourceId, destId, false, true, mOverallScore, "");
			}
		}
	}
	
	private boolean checkForActiveJob() {
		// Looks up a job row with active > 0 and also checks its mActive field; if none is found
		// it shows the no-active-job dialog and returns false.
		boolean hasActiveJob = false;
		JobDataDbAdaptor jobDataDbAdaptor = new JobDataDbAdaptor(this.getApplicationContext());
		// Open data base connection.
		jobDataDbAdaptor.open();
		
		String where = "active > 0";
		JobData job = jobDataDbAdaptor.getData(where);
	    if ((job != null) && (job.mActive > 0)) {
	    	hasActiveJob = true;
	    }
	    else
	    {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
			alertBox.setTitle("Error");
			alertBox.setMessage("No active job.\n\nUse Job Manager to activate a job and try again.");
			alertBox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					
					}
				});
			
			if (!this.isFinishing()) {
				mOptionDialog = alertBox.create();
				mOptionDialog.show();
			}
	    }
	    
	    return hasActiveJob;
	}
	public void pathCellSelected(){
		
		// Fills the source and destination info boxes and up to three limit-check boxes for the
		// current pair. Each forward check is matched with the reverse check of the same name, the
		// first three go to boxes 1 to 3, and any further checks are only logged. All boxes are
		// hidden first so a pair with fewer checks leaves no stale box visible.
		limitView1 = (LinearLayout)findViewById(R.id.linSmartIdBox1);
   	 	limitView2 = (LinearLayout)findViewById(R.id.linSmartIdBox2);
   	 	limitView3 = (LinearLayout)findViewById(R.id.linSmartIdBox3);
   	 	srcInfoView = (LinearLayout)findViewById(R.id.linSrcInfoView);
   	 	destInfoView = (LinearLayout)findViewById(R.id.linDestInfoView);
   	 	
   	 	// The boxes exist only in layouts that contain them; without them this method does
   	 	// nothing.
   	 	if (limitView1 !=null && limitView2 !=null && limitView3 !=null) {
   
   	 		SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
   	 		
   	 		if((smartIdModel!=null)&&((lettersClicked!=null)&&(lettersClicked.length>=2))){
   	 		
   	 			String sourceLabelStr = lettersClicked[1];
   	 			String destLabelStr = lettersClicked[0];
   	 			
   	 			DataMapSmartIDStatusSID srcID = smartIdModel.smartIDWithLabelString(sourceLabelStr);
   	 			DataMapSmartIDStatusSID destID = smartIdModel.smartIDWithLabelString(destLabelStr);
   	 			
   	 			if(srcID!=null && destID!=null)
   	 			{
	   	 			setSmartID(srcID,InternalSettings.getSmartIdModelObject(),srcInfoView);
	   	 			setSmartID(destID,InternalSettings.getSmartIdModelObject(),destInfoView);
	   	 			
	   	 			DataMapPyramidNode pathRes = smartIdModel.limitResultForPathLabelString(sourceLabelStr, destLabelStr);
	       	 		DataMapPyramidNode revPathRes = smartIdModel.limitResultForPathLabelString(destLabelStr, sourceLabelStr);
	       	 		
	       	 		limitView1.setVisibility(View.INVISIBLE);
	       	 		limitView2.setVisibility(View.INVISIBLE);
	       	 		limitView3.setVisibility(View.INVISIBLE);
	       	 		
	       	 		DataMapPyramidNodeLimitChecks pathCheck;
	       	 		DataMapPyramidNodeLimitChecks revPathCheck = null;
	       	 		
	       	 		if((pathRes != null) && (revPathRes!=null)){
	       	 			for(int i=0; i<pathRes.limitChecks.size(); i++){
	       	 				pathCheck = pathRes.limitChecks.get(i);
	       	 			
	       	 				int j;
	       	 				for(j=0; j<revPathRes.limitChecks.size(); j++){
	       	 					revPathCheck = revPathRes.limitChecks.get(j);
	       	 					
	       	 					if(pathCheck.name.equals(revPathCheck.name) || pathCheck.name.equals(revPathCheck.name)) {
	       	 						break;
	       	 					}
	       	 				}
	       	 				
	       	 				// No match leaves revPathCheck null, so setLimitCheck hides that box's
	       	 				// reverse row.
	       	 				if(j==revPathRes.limitChecks.size()){
	       	 					JdsuLog.e("Smart Id Dynamic UI", "testViewHandler: WARNING - DIDN'T FIND MATCHING LIMIT CHECK!");
	       	 					revPathCheck = null;
	       	 				}
	       	 				
	       	 				switch(i){
	       	 					case 0:
	       	 						limitView1.setVisibility(View.VISIBLE);
	       	 						setLimitResult(sourceLabelStr,destLabelStr,limitView1);
	       	 						setLimitCheck(pathCheck,revPathCheck, limitView1);
	       	 						break;
	       	 					case 1:
	       	 						limitView2.setVisibility(View.VISIBLE);
	       	 						setLimitResult(sourceLabelStr,destLabelStr,limitView2);
	       	 						setLimitCheck(pathCheck,revPathCheck, limitView2);
	       	 						break;
	       	 					case 2:
	       	 						limitView3.setVisibility(View.VISIBLE);
	       	 						setLimitResult(sourceLabelStr,destLabelStr,limitView3);
	       	 						setLimitCheck(pathCheck,revPathCheck, limitView3);
	       	 						break;
	       	 					default:
	       	 						JdsuLog.e("Smart Id Dynamic UI", "ERROR: Limit Check descriptions do not match!" );	
       	 					}
	       	 			}
	       	 		}
   	 			}
   	 		}
   	 	}
	}	
	/**
	 * Writes the two letters into a box's labels: the forward row reads first to second and the
	 * reverse row second to first; despite their names, the parameters are the source and
	 * destination letters.
	 */
	public void setLimitResult(String pathRes, String revPathRes, LinearLayout relLayout){
		
		TextView pathSrcLabel  = (TextView)relLayout.findViewById(R.id.pathSrcLabel);
		TextView pathDestLabel = (TextView)relLayout.findViewById(R.id.pathDestLabel);
		
		TextView revPathSrcLabel = (TextView)relLayout.findViewById(R.id.revPathSrcLabel);
		TextView revPathDestLabel  = (TextView)relLayout.findViewById(R.id.revPathDestLabel);
		
		//reverse path container
		LinearLayout revPathView = new LinearLayout(mContext);
		
		if (pathRes != null){
			pathSrcLabel.setText(pathRes);
			pathDestLabel.setText(revPathRes);
		}
		
		if (revPathRes != null){
			revPathView.setVisibility(View.VISIBLE);
			revPathSrcLabel.setText(revPathRes);
			revPathDestLabel.setText(pathRes);
		}
		else
			revPathView.setVisibility(View.INVISIBLE);
	}
	/**
	 * Colours one box from a forward and a reverse check: each direction with failures turns red
	 * with a cross, otherwise green with a tick, and the header is red if either direction failed.
	 * A null check hides its row, so two null checks give a green header because the failure count
	 * stays 0. The checks are also stored in the pathCheck and revPathCheck fields.
	 */
	public void setLimitCheck(DataMapPyramidNodeLimitChecks pathCh,DataMapPyramidNodeLimitChecks reversePathCh, LinearLayout relLayout){
		
		pathCheck = pathCh;
		revPathCheck = reversePathCh;
		
		TextView nameLabel  = (TextView)relLayout.findViewById(R.id.tvTitle);
		TextView descLabel  = (TextView)relLayout.findViewById(R.id.tvDecription);
		
		//path container
		LinearLayout pathView = (LinearLayout)relLayout.findViewById(R.id.linPathView);
		//reverse path container
		LinearLayout revPathView = (LinearLayout)relLayout.findViewById(R.id.linRevPathView);
		//title container
		RelativeLayout titleView = (RelativeLayout)relLayout.findViewById(R.id.relHearderContainer);
		
		TextView pathDestLabel = (TextView)relLayout.findViewById(R.id.pathDestLabel);
		TextView revPathDestLabel = (TextView)relLayout.findViewById(R.id.revPathDestLabel);
		
		ImageView pathArrow = (ImageView)relLayout.findViewById(R.id.pathArrow);
		ImageView revPathArrow = (ImageView)relLayout.findViewById(R.id.revPathArrow);
		
		ImageView srcToDestScoreImg = (ImageView)relLayout.findViewById(R.id.srcToDestScoreImg);
		ImageView destToSrcScoreImg = (ImageView)relLayout.findViewById(R.id.destToSrcScoreImg);
		ImageView overallScoreImg = (ImageView)relLayout.findViewById(R.id.overallScoreImg);
		
		int failureCount = 0;
		
		if(pathCheck!=null){
			pathView.setVisibility(View.VISIBLE);
						
			nameLabel.setText(pathCheck.name);
			descLabel.setText(pathCheck.name2);

			// If either of the two bits in 0xC000 is set in options, the arrow and destination
			// label are hidden, leaving only the source label in that row.
			if((pathCheck.options & 0xC000L)>0){
				pathArrow.setVisibility(View.INVISIBLE);
				pathDestLabel.setVisibility(View.INVISIBLE);
			}
			else{
				pathArrow.setVisibility(View.VISIBLE);
				pathDestLabel.setVisibility(View.VISIBLE);
			}
			
			if(pathCheck.failures!=0)
			{
				pathView.setBackgroundColor(Color.RED);
				srcToDestScoreImg.setImageResource(R.drawable.sigma_redx_256);
				failureCount++;
			}
			else
			{
				pathView.setBackgroundColor(Color.GREEN);
				srcToDestScoreImg.setImageResource(R.drawable.sigma_greencheck_256);
			}
		}else{
			// 4 is the value of View.INVISIBLE.
			pathView.setVisibility(4);
		}
		
		if(revPathCheck!=null){
			revPathView.setVisibility(View.VISIBLE);
			
			if((revPathCheck.options & 0xC000L)>0){
				revPathArrow.setVisibility(View.INVISIBLE);
				revPathDestLabel.setVisibility(View.INVISIBLE);
			}
			else{
				revPathArrow.setVisibility(View.VISIBLE);
				revPathDestLabel.setVisibility(View.VISIBLE);
			}
			
			if(revPathCheck.failures!=0){
				revPathView.setBackgroundColor(Color.RED);
				destToSrcScoreImg.setImageResource(R.drawable.sigma_redx_256);
				failureCount++;
				}
			else
			{
				revPathView.setBackgroundColor(Color.GREEN);
				destToSrcScoreImg.setImageResource(R.drawable.sigma_greencheck_256);
			}
		}
		else
		{
			revPathView.setVisibility(4);
		}
		
		
		if(failureCount > 0) {
			titleView.setBackgroundColor(Color.RED);
			overallScoreImg.setImageResource(R.drawable.sigma_redx_256);
		}
		else
		{
			titleView.setBackgroundColor(Color.GREEN);	
			overallScoreImg.setImageResource(R.drawable.sigma_greencheck_256);
		}
		
		// A name or description mismatch is only logged; the box still shows both directions.
		if ((pathCheck != null) && (revPathCheck != null)) {
               
			if (!(pathCheck.name.equals(revPathCheck.name))){
				JdsuLog.e("Smart Id Dynamic UI", "ERROR: Limit Check names do not match!" );
			}
			
			if(!(pathCheck.name2.equals(revPathCheck.name2))){
				JdsuLog.e("Smart Id Dynamic UI", "ERROR: Limit Check descriptions do not match!" );
			}
		}
	}
	
	/**
	 * Looks up a SmartID by the character code of the label's first letter; a char is never
	 * negative, so the lookup runs whenever the label has a first letter.
	 */
	private DataMapSmartIDStatusSID getDataMapSmartIDStatusSID(String label){
		
		DataMapSmartIDStatusSID sid = null;
		
		char tmp[] = label.toCharArray();
		
		int bLabel = tmp[0];
		
		SCHSmartIDsModel smartIdModel = InternalSettings.getSmartIdModelObject();
		
		if(bLabel>=0){
			sid = smartIdModel.smartIDWithLabel(bLabel);
		}
		
		return sid;
	}
	
	/**
	 * Fills one SmartID info box: the label letter, ingress formatted with the " 0.00" pattern, a
	 * location name when the location index is above 0 (empty for 0), the equipment icon indexed
	 * by the equipment value, and status text with the same priority as getDataFromClickedItem.
	 */
	public void setSmartID(DataMapSmartIDStatusSID sid, SCHSmartIDsModel model,LinearLayout   linSmartIdContainer)
	{
		if (model != null || linSmartIdContainer != null) {
			//SmartId instance
			DataMapSmartIDStatusSID smartId;
			
			TextView         smartIDLabel       = (TextView)linSmartIdContainer.findViewById(R.id.tvNodeLabel);
			TextView		 noiseValueLabel    = (TextView)linSmartIdContainer.findViewById(R.id.tvIngressValue);
			TextView		 locationLabel      = (TextView)linSmartIdContainer.findViewById(R.id.tvLocation);
			TextView		 statusLabel 	    = (TextView)linSmartIdContainer.findViewById(R.id.tvBatteryInfo);	
			ImageView		 iconView	        = (ImageView)linSmartIdContainer.findViewById(R.id.imgSmartIdThumbnail);
	
			if (sid != null || smartIDLabel != null || noiseValueLabel != null || locationLabel != null || statusLabel != null || iconView != null) {
				smartId = sid;
				
				smartIDLabel.setText(new String()+((char) smartId.label));
				noiseValueLabel.setText(GeneralUtilityMethods.formattedStringNF(smartId.ingressLevel, " 0.00"));
			
				if (smartId.location > 0) {
					locationLabel.setText(model.listOfLocations[smartId.location]);
				} else {
					locationLabel.setText("");
				}
				
				int img = SmartIdConstants.listOfEquipmentIcons[smartId.equipment];
				iconView.setImageResource(img);
				
				if (smartId.lowBattery && (smartId.outdatedFirmware > 0 || smartId.incompatibleFirmware )) {
					statusLabel.setVisibility(View.VISIBLE);
					statusLabel.setText("Battery / Firmware");			
					
				}else if (smartId.lowBattery) {
					statusLabel.setVisibility(View.VISIBLE);
					statusLabel.setText("Low Battery");			
				}else if (smartId.outdatedFirmware > 0 || smartId.incompatibleFirmware  ) {
					statusLabel.setVisibility(View.VISIBLE);
					statusLabel.setText("Outdated Firmware");				
				}else {
					statusLabel.setVisibility(View.INVISIBLE);
				}
				
			}
		}
		
	}
}
