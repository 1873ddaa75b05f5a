/*
 * Shows a live video feed from a SchDazzleTransceiver and lets the user pick one of two input
 * types and one of two video formats, each drawn as a pair of selected and unselected icons. The
 * picks are loaded from SharedPreferences in onCreate and saved on every exit path. Each new pick
 * restarts the transceiver with the new parameters. The transceiver posts frames and errors to
 * UpdateViewHandler, which draws RGB frames or shows an error dialog. Connection states 0, 1 and 2
 * arrive as local broadcasts and stop or restart the transceiver and lock or unlock the selectors.
 * Across a configuration change the transceiver is kept by onPause, handed over by
 * onRetainNonConfigurationInstance, and rebound to the new instance in onResume.
 */
package com.daldevex.sctps.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevex.sctps.R;
import com.daldevex.sctps.dazzle.SchDazzleTransceiver;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.lang.ref.WeakReference;

public class VCCDazzleActivity extends BaseActivity
{
    /**
     * Preferences file holding the last chosen type and format; it is read in onCreate and written
     * by saveSettingsToPreference.
     */
    private static final String DAZZLE_PREFERENCE_FILE_NAME = "dazzleVideoSettings";
    private static final String VIDEO_TYPE_DAZZLE_PREF_KEY = "vdotype";
    private static final String VIDEO_FORMAT_DAZZLE_PREF_KEY = "vdoformat";
    private TextView mCommunicatorErrorText;
    /**
     * Null when no transceiver runs; runDazzleTransceiver creates it lazily and releaseObjects
     * aborts and clears it.
     */
    SchDazzleTransceiver mSchDazzleTransceiver = null;
    private ImageView mDazzleVdoImageView = null;
    /**
     * Holds the latest frame built by drawBitmap; a new bitmap replaces it on every frame.
     */
    Bitmap mBitmapToDraw = null;
    private UpdateViewHandler mUpdateViewHandler;
    private SharedPreferences dazzlePreference = null;
    /**
     * Editor taken once in onCreate; saveSettingsToPreference depends on it, so that method must
     * not run before onCreate.
     */
    private SharedPreferences.Editor prefEditor = null;
    /**
     * The error dialog currently or last shown, kept so the broadcast receiver, onResume and the
     * handler can cancel it or avoid stacking a second one.
     */
    private AlertDialog mOptionDialog = null;
/**
 * True between onResume and onPause; dialogs are only shown while it is set, so none is added to
 * an activity in the background.
 */
private boolean mIsActivityRunning = false;
/** Set when onPause has stopped the transceiver, which a configuration change may have retained. */
private boolean mIsTransceiverReleased = false;
private RelativeLayout mVediorelLayout;

private RelativeLayout mSvediorelLayout;
private RelativeLayout mNtsrelLayout;
private RelativeLayout mPalrelLayout;
private ImageView mVideoSelect;
private ImageView mVideoUnSelect;

private ImageView mSvideoUnSelect;
private ImageView mSvideoSelect;
private ImageView mPalSelect;
private ImageView mPalUnselect;
private ImageView mNtscSelect;
private ImageView mNtscUnselect;
/**
 * Diagram image for the chosen type; setImage tolerates it being null.
 */
private ImageView mVideoImgae = null;
/**
 * Both selections start at -1 and are loaded from preferences in onCreate with a default of 0;
 * only the values 0 and 1 change the selector icons.
 */
private int mSelectedVideoFormat = -1;
private int mSelectedVideoType = -1;
private RelativeLayout.LayoutParams mLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
         // The screen layout is inflated into the base container first, so the findViewById calls
         // below can find its views.
         addActivity(R.layout.vcc_dazzle_screen);
        InternalSettings.setCurrentlyRunningActivity(6);
        mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
        mActionBar.setTitle("");
        mActionBar.setBackBtn("Controller");
        mVideoImgae = (ImageView) findViewById(R.id.vedioimgae);
        mActionBar.mBackBtn.setOnClickListener(mControllerClickListener);
        mDazzleVdoImageView = (ImageView) findViewById(R.id.image_dazzle_video);
        mDazzleVdoImageView.setBackgroundColor(Color.parseColor("#484848"));
        mVideoSelect = (ImageView) findViewById(R.id.vediosel);
        mVideoUnSelect = (ImageView) findViewById(R.id.vediounsel);

        mSvideoUnSelect = (ImageView) findViewById(R.id.svediounsel);
        mSvideoSelect = (ImageView) findViewById(R.id.svediosel);
        mPalSelect = (ImageView) findViewById(R.id.palsel);
        mPalUnselect = (ImageView) findViewById(R.id.palunsel);
        mNtscSelect = (ImageView) findViewById(R.id.ntscsel);
        mNtscUnselect = (ImageView) findViewById(R.id.ntscunsel);
        mCommunicatorErrorText = (TextView) findViewById(R.id.communication_error_text);
      
        mCommunicatorErrorText.setText("");
        // Setup the Update Handler
        mUpdateViewHandler = new UpdateViewHandler(this);
        // Fetch the dazzle preference
        if (dazzlePreference == null)
        {
            dazzlePreference = getSharedPreferences(DAZZLE_PREFERENCE_FILE_NAME, 0);
            prefEditor = dazzlePreference.edit();
        }
        // Each selector is a pair of icons, unselected and selected, with one of each pair
        // visible; only the unselected icons get click listeners, so the visible unselected icon
        // is the one the user taps to switch.
        mSelectedVideoType = dazzlePreference.getInt(VIDEO_TYPE_DAZZLE_PREF_KEY, 0);
        mSelectedVideoFormat = dazzlePreference.getInt(VIDEO_FORMAT_DAZZLE_PREF_KEY, 0);
        // Type 0 shows the video icon as selected and the S-video icon as unselected, and type 1
        // is the mirror image; any other stored value leaves the layout defaults and the diagram
        // as they are.
        if (mSelectedVideoType ==0)
        {
        	mSvideoUnSelect.setVisibility(View.VISIBLE);
            mSvideoSelect.setVisibility(View.GONE);
            mVideoSelect.setVisibility(View.VISIBLE);
            mVideoUnSelect.setVisibility(View.GONE);
            setImage(mSelectedVideoType);

        }
        else if(mSelectedVideoType ==1)
        {
        	mVideoUnSelect.setVisibility(View.VISIBLE);
            mVideoSelect.setVisibility(View.GONE);
            mSvideoSelect.setVisibility(View.VISIBLE);
            mSvideoUnSelect.setVisibility(View.GONE);
            setImage(mSelectedVideoType);

        }
        // Format 0 marks NTSC selected and PAL unselected, and format 1 does the reverse; for
        // example, a stored 1 hides mPalUnselect, so tapping mNtscUnselect is the only way back to
        // 0.
        if (mSelectedVideoFormat ==0)
        {
        	mPalUnselect.setVisibility(View.VISIBLE);
            mPalSelect.setVisibility(View.GONE);
            mNtscSelect.setVisibility(View.VISIBLE);
            mNtscUnselect.setVisibility(View.GONE);
        }
        else if(mSelectedVideoFormat ==1)
        {
        	mNtscUnselect.setVisibility(View.VISIBLE);
            mNtscSelect.setVisibility(View.GONE);
            mPalSelect.setVisibility(View.VISIBLE);
            mPalUnselect.setVisibility(View.GONE);
        }
        
        // Tapping the unselected video icon switches to type 0. It swaps both icon pairs, updates
        // the diagram and restarts the transceiver so the new type applies at once; the choice is
        // stored only later, by saveSettingsToPreference.
        mVideoUnSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSvideoUnSelect.setVisibility(View.VISIBLE);
	        	mSvideoSelect.setVisibility(View.GONE);
	        	mVideoSelect.setVisibility(View.VISIBLE);
	        	mVideoUnSelect.setVisibility(View.GONE);
	        	mSelectedVideoType = 0;
                setImage(mSelectedVideoType);
	        	runDazzleTransceiver();

			}
		});
        
        // Mirror of the listener above, switching to type 1.
        mSvideoUnSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSvideoUnSelect.setVisibility(View.GONE);
	        	mSvideoSelect.setVisibility(View.VISIBLE);
	        	mVideoSelect.setVisibility(View.GONE);
	        	mVideoUnSelect.setVisibility(View.VISIBLE);
	        
	        	mSelectedVideoType = 1;
	        	runDazzleTransceiver();
                setImage(mSelectedVideoType);
			}
		});
        // Tapping the unselected PAL icon selects format 1 and restarts the transceiver with it; a
        // format change does not alter the diagram.
        mPalUnselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPalUnselect.setVisibility(View.GONE);
	        	mPalSelect.setVisibility(View.VISIBLE);
	        	mNtscSelect.setVisibility(View.GONE);
	        	mNtscUnselect.setVisibility(View.VISIBLE);
	        	
	        	mSelectedVideoFormat = 1;
	        	runDazzleTransceiver();

			}
		});
        // Tapping the unselected NTSC icon returns to format 0 and restarts the transceiver.
        mNtscUnselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPalUnselect.setVisibility(View.VISIBLE);
	        	mPalSelect.setVisibility(View.GONE);
	        	mNtscSelect.setVisibility(View.VISIBLE);
	        	mNtscUnselect.setVisibility(View.GONE);
	        	mSelectedVideoFormat = 0;
	        	runDazzleTransceiver();

			}
		});
        
        // The four selector containers that disableButtons and enableButtons dim and lock.
        mVediorelLayout = (RelativeLayout)findViewById(R.id.vediorelLayout);
        mSvediorelLayout = (RelativeLayout)findViewById(R.id.svediorelLayout);
        mNtsrelLayout = (RelativeLayout)findViewById(R.id.ntsrelLayout);
        mPalrelLayout = (RelativeLayout)findViewById(R.id.palrelLayout);

        // Reopens the device or help window if onSaveInstanceState recorded it as visible before
        // recreation.
        if(savedInstanceState !=null) {
            if(savedInstanceState.getInt("wasDeviceWindowShowing") == View.VISIBLE) {
                mDeviceWindow.showDevice();
            }
            if(savedInstanceState.getInt("wasHelpWindowShowing") == View.VISIBLE) {
                mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
            }
        }
    }
    /**
     * The action bar back button follows the same exit path as onBackPressed: it saves the picks,
     * stops the transceiver, finishes with the slide-right animation and clears
     * MainScreenActivity.openActivityName.
     */
    private View.OnClickListener mControllerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        	saveSettingsToPreference();
            //Stop dazzle transceiver and return to previous activity
            releaseObjects();
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            MainScreenActivity.openActivityName = -1;
		}
	};

    /**
     * The receiver is registered only while the activity is started, so connection broadcasts sent
     * while it is stopped are not received.
     */
    protected void onStart()
    {
        super.onStart();
        // Register for Local broadcast
        registerLocalBroadcast();
        //Set's current tab
        InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
        //The Bottom Function bar's current / selected Button
        mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);

    }

    /**
     * During a configuration change onPause keeps the transceiver and skips saving, so the picks
     * are saved here instead.
     */
    protected void onStop()
    {
        super.onStop();
        unregisterLocalBroadcast();
        if (isChangingConfigurations())
        {
            saveSettingsToPreference();
        }
    }
/**
 * Swaps the wiring diagram for type 0 or 1, but only on tablets; on other devices nothing changes.
 * The parameter shadows the field of the same name.
 */
private void setImage(int mSelectedVideoType)
{
	 if (GuiUtils.isDeviceTypeTablet(getApplicationContext()))
     {
		 switch (mSelectedVideoType)
         {
         case 0:
        	 if (mVideoImgae != null) {
        		 mVideoImgae.setImageResource(R.drawable.dazzle_diagram_video);
        	        }
        	 break;
         case 1:
        	 if (mVideoImgae != null) {
        		 mVideoImgae.setImageResource(R.drawable.dazzle_diagram_svideo);
        	        }
        	 break;

         default:
             break;
         }
     }
}
    /**
     * Posts a no-connection event to the UI handler
     */
    private void sendNoConnectionToUi(String title, String message)
    {
        // Going through the handler puts the dialog on the handler's thread, where
        // UpdateViewHandler checks that the activity is still running before showing it; the title
        // and message travel in the message bundle.
        Message messageToParent = Message.obtain();
        Bundle messageData = new Bundle();
        messageData.putString("title", title);
        messageData.putString("message", message);
        messageToParent.what = GuiConstants.KEY_SHOW_ERROR_DIALOG;
        messageToParent.setData(messageData);

        // Send the message
        mUpdateViewHandler.sendMessage(messageToParent);
    }

    /**
     * Reacts to the connection state in the byte extra "brdmessage"; a missing extra reads as -1
     * and falls to the default case, which does nothing.
     */
    private BroadcastReceiver mLocalBroadcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            byte connectionState = intent.getByteExtra("brdmessage", (byte) -1);
            switch (connectionState)
            {
                // State 0 stops the transceiver and queues an error dialog titled "No
                // Connection!"; handling that message also dims the selectors.
                case 0:
                {
                    // Release Objects
                    releaseObjects();
                    // Send msg to ui
                    String title = "No Connection!";
                    String message = "Communication Error";
                    // Post the event to the ui
                    sendNoConnectionToUi(title, message);
                }
                break;
                // State 1 unlocks the selectors, restarts the transceiver with the current picks
                // and dismisses any open error dialog.
                case 1:
                {
                    enableButtons();
                    runDazzleTransceiver();
                    // Remove the message on screen
                    if(mOptionDialog != null && mOptionDialog.isShowing()) {
                        mOptionDialog.cancel();
                    }
                }
                break;
                // State 2 stops the transceiver like state 0 but uses a different dialog title.
                case 2:
                {
                    // Release Objects
                    releaseObjects();
                    // Send msg to ui
                    String title = "lagging?";
                    String message = "Communication Error";
                    // Post the event to the ui
                    sendNoConnectionToUi(title, message);
                }
                break;
                default:
                    break;
            }
        }
    };

    public void showNoConnectionDialog(String title, String message)
    {
        AlertDialog.Builder mAlertbox = new AlertDialog.Builder(VCCDazzleActivity.this);
        mAlertbox.setTitle(title);
        mAlertbox.setMessage(message);
        // OK needs no action of its own, because AlertDialog dismisses itself after a button
        // click.
        mAlertbox.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {

            }
        });
        // Back presses do not close the dialog; only OK or a later cancel of mOptionDialog does.
        mAlertbox.setCancelable(false);

        /* 
         * Not calling show if activity is finishing
         * or not in the foreground
         */
        if(!isFinishing() && mIsActivityRunning) {
        	// mOptionDialog is assigned only when a dialog is actually shown, so the isShowing
        	// checks elsewhere always see the latest one.
        	mOptionDialog = mAlertbox.create();
        	mOptionDialog.show();
        }
    }

    private void registerLocalBroadcast()
    {
        // Listens only for the in-process "broadcastevent" action, which mLocalBroadcast handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcast, new IntentFilter("broadcastevent"));
    }

    private void unregisterLocalBroadcast()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcast);
    }

    /**
     * Starts the transceiver with the selected video parameters
     */
    private void runDazzleTransceiver()
    {
        // The first start creates the transceiver and binds it to this activity's handler; later
        // starts abort the running connection and reuse the same object, so the old connection is
        // stopped before the new parameters apply.
        if (mSchDazzleTransceiver == null)
        {
            mSchDazzleTransceiver = new SchDazzleTransceiver();
            mSchDazzleTransceiver.setUiUpdateHandler(mUpdateViewHandler);
        }
        else
        {
            mSchDazzleTransceiver.abortConnection();
        }

        // Parameters are set before initialize so that the connection it starts uses the current
        // type and format.
        mSchDazzleTransceiver.setVideoParams(mSelectedVideoType, mSelectedVideoFormat);

        mSchDazzleTransceiver.initialize();
    }

    /**
     * Replaces whatever the base container holds with the inflated layout, which fills the
     * container and is centred in it.
     */
    private void addActivity(int resourceLayout){
        //Show the Dazzle Panel
        LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(resourceLayout,null);
       
      	 mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBaseActivityContainer.removeAllViews();
        mBaseActivityContainer.addView(vg, mLayoutParams);
    }

    /**
     * Builds an RGB_565 bitmap from one frame. rgbData must hold at least mWidth × mHeight ints
     * (for example 320 × 240 = 76,800) or createBitmap throws.
     */
    private void drawBitmap(int[] rgbData)
    {
        int width = SchDazzleTransceiver.mWidth;
        int height = SchDazzleTransceiver.mHeight;
        // Creating bitmap
        mBitmapToDraw = Bitmap.createBitmap(rgbData, width, height, Bitmap.Config.RGB_565);
        // Set to image view
        mDazzleVdoImageView.setImageBitmap(mBitmapToDraw);
    }

    /**
     * Same exit path as the action bar back button: stop the transceiver, save, clear
     * openActivityName, then finish with the slide-right animation.
     */
    @Override
    public void onBackPressed()
    {
        //Release Objects
        releaseObjects();
       saveSettingsToPreference();
        MainScreenActivity.openActivityName = -1;
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Save's setting in shared preference
     */
    private void saveSettingsToPreference()
    {
        // commit writes synchronously, so the values are stored before the activity finishes.
        prefEditor.putInt(VIDEO_TYPE_DAZZLE_PREF_KEY, mSelectedVideoType);
        prefEditor.putInt(VIDEO_FORMAT_DAZZLE_PREF_KEY, mSelectedVideoFormat);
        prefEditor.commit();
    }

    /**
     * Stops the dazzle transceiver
     */
    private void releaseObjects()
    {
        JdsuLog.i("Sch DazzleTransceiver", "Request Stop, releasing Objects....");
        // Shutdown the communication
        if (mSchDazzleTransceiver != null)
        {
            // Clearing the field makes the next runDazzleTransceiver build a fresh transceiver
            // instead of reusing the aborted one.
            mSchDazzleTransceiver.abortConnection();
            mSchDazzleTransceiver = null;
        }
    }

    @Override
    protected void onResume()
    {
        // Set first so that a dialog queued while this method runs can be shown.
        mIsActivityRunning = true;
        // Check for Configuration Changes
        SchDazzleTransceiver schDazzleTransceiver = (SchDazzleTransceiver) getLastNonConfigurationInstance();
        if (schDazzleTransceiver != null && !mIsTransceiverReleased)
        {
            // Retrieve the data
            JdsuLog.i("Sch DazzleTransceiver", "Configuration Changed, Retrieving dazzle instance..");
            mSchDazzleTransceiver = schDazzleTransceiver;
            mSchDazzleTransceiver.setUiUpdateHandler(mUpdateViewHandler);
        }
        else
        {
            JdsuLog.i("Sch DazzleTransceiver", "Running dazzle Transceiver..");
            if (InternalSettings.getConnectionStateOnMainUi() == 1)
            {
                runDazzleTransceiver();
            }
        }
       
        // The connection state sets the selectors: 1 unlocks them and clears any error dialog,
        // while 0 and 2 lock them.
        byte connectionState = InternalSettings.getConnectionStateOnMainUi();
        switch (connectionState)
        {
            case 1:
            {
                if (mDrawableConnected != null)
                {
                    enableButtons();
                }
                // Remove the message on screen
                if (mOptionDialog != null && mOptionDialog.isShowing()){
                	mOptionDialog.cancel();
                }
            }
            break;
            case 0:
            {
                if (mDrawableDisconnected != null)
                {
                    disableButtons();
                    // Create Bitmap from byte data
                    if (SchDazzleTransceiver.mWidth > 0)
                    {
                        int[] rgbData = new int[SchDazzleTransceiver.mWidth * SchDazzleTransceiver.mHeight];
                        // Draw the bitmap
                        drawBitmap(rgbData);
                    }
                }
            }
            break;
            case 2:
                disableButtons();
                break;
            default:
                break;
        }
        super.onResume();
    }

    /**
     * Hands the live transceiver, or null, to the next instance, which picks it up in onResume
     * through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        JdsuLog.i("Sch DazzleTransceiver", "Configuration Changed, Storing dazzle instance..");
        return mSchDazzleTransceiver;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mIsActivityRunning = false;
        int currentTab = InternalSettings.getCurrentTab();
        //Release objects, unless this tab stays current across a configuration change
        if (currentTab != BottomBar.CONTROLLER_BOTTOM_BAR_TAB || !isChangingConfigurations())
        {
            saveSettingsToPreference();
            releaseObjects();
            mIsTransceiverReleased = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("wasDeviceWindowShowing", mDeviceWindow.getVisibility());
        outState.putInt("wasHelpWindowShowing", mHelpWindow.getVisibility());
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity in memory;
     * each case checks the reference before touching views. It is created in onCreate without a
     * Looper, so it runs on the main thread.
     */
    public static class UpdateViewHandler extends Handler
    {
        private final WeakReference<VCCDazzleActivity> mActivity;

        public UpdateViewHandler(VCCDazzleActivity activity)
        {
            mActivity = new WeakReference<VCCDazzleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                case GuiConstants.KEY_SHOW_ERROR_DIALOG:
                {
                    if (mActivity.get() != null)
                    {
                        VCCDazzleActivity activity = mActivity.get();
                        // Skipped for a finishing or paused activity. The selectors are dimmed
                        // even when a dialog is already up, and the isShowing check keeps a second
                        // dialog from stacking.
                        if (!activity.isFinishing() && activity.mIsActivityRunning) {
                            // get the data
                            String title = bundle.getString("title");
                            String message = bundle.getString("message");
                            if(activity.mOptionDialog==null || !activity.mOptionDialog.isShowing()) {
                                // Send msg to ui
                                activity.showNoConnectionDialog(title, message);
                            }
                            activity.disableButtons();
                        }
                    }
                }
                break;
                case GuiConstants.KEY_SHOW_ERROR_TOAST:
                    if (mActivity.get() != null)
                    {
                        Toast.makeText(mActivity.get(), "No Connection!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GuiConstants.KEY_DAZZLE_VIDEO_UPDATE:
                {
                    if (mActivity.get() != null)
                    {
                        // A successful frame clears any handshake error text before drawing.
                        mActivity.get().mCommunicatorErrorText.setText("");
                    }
                    if (bundle != null)
                    {
                        int[] rgbData = bundle.getIntArray("rgbdata");
                        if (mActivity.get() != null)
                        {
                            mActivity.get().drawBitmap(rgbData);
                        }
                    }
                }
                break;
                case GuiConstants.KEY_DAZZLE_VIDEO_UPDATE_FAILED:
                {

                    // On failure the view drops its bitmap and goes back to the same background
                    // colour set in onCreate.
                    JdsuLog.e("Sch DazzleTransceiver", "Video Update Failed");
                    if (mActivity.get() != null)
                    {
                        VCCDazzleActivity activityToUpdate = mActivity.get();
                        activityToUpdate.mCommunicatorErrorText.setText("");
                        activityToUpdate.mDazzleVdoImageView.setBackgroundColor(Color.parseColor("#484848"));
                        activityToUpdate.mDazzleVdoImageView.setImageBitmap(null);
                        
                    }
                }
                break;
                case GuiConstants.KEY_DAZZLE_VIDEO_HANDSHAKING_FAILED:
                {
                    if (mActivity.get() != null)
                    {
                        VCCDazzleActivity activityToUpdate = mActivity.get();
                        // A handshake failure shows red error text rather than a dialog.
                        activityToUpdate.mCommunicatorErrorText.setTextColor(Color.RED);
                        activityToUpdate.mCommunicatorErrorText.setText("Dazzle device not connected");
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
/**
 * Walks the whole view tree under vg depth-first. Each descendant gets alpha 1.0 and is enabled,
 * or alpha 0.2 and is disabled; vg itself is not changed.
 */
private void disableEnableControls(boolean enable, ViewGroup vg){
	   for (int i = 0; i < vg.getChildCount(); i++){
	      View child = vg.getChildAt(i);
	      if(enable)
	      {
	    	 child.setAlpha((float) 1.0);
	      }
	      else
	      {
	    	  child.setAlpha((float) 0.2);
	      }
	      child.setEnabled(enable);
	      if ( child instanceof ViewGroup){
	         disableEnableControls(enable, (ViewGroup)child);
	      }
	   }
	}

/**
 * Dims and locks all four selector groups, so no type or format tap can restart the transceiver.
 */
private void disableButtons()
{
	disableEnableControls(false,mVediorelLayout);
	disableEnableControls(false,mSvediorelLayout);
	disableEnableControls(false,mNtsrelLayout);
	disableEnableControls(false,mPalrelLayout);
}

/**
 * Reverses disableButtons on the same four groups.
 */
private void enableButtons()
{
	disableEnableControls(true,mVediorelLayout);
	disableEnableControls(true,mSvediorelLayout);
	disableEnableControls(true,mNtsrelLayout);
	disableEnableControls(true,mPalrelLayout);
}
}
