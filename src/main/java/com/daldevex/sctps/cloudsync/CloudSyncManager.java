/*
 * Coordinates one cloud synchronization pass as a started, unbound Android service. Each start
 * command, unless a pass is busy, runs the channel updater with this service as its listener. A
 * success or already-in-synch report stores the next update time in preferences and starts the
 * licenser, the auto updater and possibly the video sync manager, which report back through the
 * listener callbacks. The static sState gates re-entry: it turns busy when a pass starts, returns
 * to ready on channel failure, start failure or auto-update completion, and resets to idle on
 * destroy.
 */
package com.daldevex.sctps.cloudsync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.daldevex.sctps.cloudutils.AutoUpdateListener;
import com.daldevex.sctps.cloudutils.AutoUpdaterFileKeys;
import com.daldevex.sctps.cloudutils.ChannelUpdateListener;
import com.daldevex.sctps.cloudutils.CloudSynchErrorCodes;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.cloudutils.LicenseUpdateListener;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.LocalBroadcast;
import com.daldevex.sctps.video.VideoSynchManager;
import com.daldevex.sctps.videoutils.VideoUpdateListener;

import java.net.SocketException;

public class CloudSyncManager extends Service implements ChannelUpdateListener, LicenseUpdateListener, AutoUpdateListener, VideoUpdateListener{
	/**
	 * Created on the first pass and reused by later start commands; it is cleared only in
	 * releaseObjects.
	 */
	ChannelUpdater mChannelUpdateThread = null;
	
	CloudLicenser mCloudLicenser = null;
	
	AutoUpdater mAutoUpdater = null;
	
	VideoSynchManager mVideoSynchManager = null;
	
	/**
	 * Values of sState: busy rejects new passes in onStartCommand, while idle and ready-to-use
	 * both let one begin.
	 */
	private static final int STATE_CLOUD_SYNCH_BUSY = 1;
	private static final int STATE_CLOUD_SYNCH_IDLE = 2;
	private static final int STATE_CLOUD_SYNCH_READY_TO_USE = 3;
	
	/**
	 * Static, so every instance of the service sees the same value; onCreate and releaseObjects
	 * set it back to idle.
	 */
	static int sState = STATE_CLOUD_SYNCH_IDLE;
	
	/**
	 * Two hours is 7,200,000 ms and twenty-four hours is 86,400,000 ms; both products fit in an
	 * int before widening to long.
	 */
	private static final long TWO_HOURS_IN_MILLIS = 2 * 60 * 60 * 1000;
	private static final long TWENTY_FOUR_HOURS_IN_MILLIS = 24 * 60 * 60 * 1000;
		
	@Override
	public void onCreate() {
		// A new instance always starts idle, so a busy value left by an earlier instance cannot
		// block its first start command.
		sState = STATE_CLOUD_SYNCH_IDLE;
		JdsuLog.e("Cloud Sync Service", "Initializing CloudSynch Manager, SERVICE STATE -> IDLE");
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only busy rejects the command, so repeated starts during a running pass do not launch a
		// second channel update.
		if(sState == STATE_CLOUD_SYNCH_IDLE || sState == STATE_CLOUD_SYNCH_READY_TO_USE){
			initializeChannelUpdate();
		}else{
			JdsuLog.w("Cloud Sync Service", "Init failed, Synch Manager already in progress!  STATE -> BUSY");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null leaves the service start-only; clients cannot bind to it.
		return null;
	}

	
	private void initializeChannelUpdate() {
		// Set before the updater starts, so a start command arriving meanwhile is rejected.
		sState = STATE_CLOUD_SYNCH_BUSY;
		JdsuLog.e("Cloud Sync Service", "Initializing Channel Update..... SERVICE STATE -> BUSY");
		if(mChannelUpdateThread == null) {
			mChannelUpdateThread = new ChannelUpdater(getApplicationContext());
			mChannelUpdateThread.setListener(this);
		}
		
		// A NullPointerException or SocketException from start abandons the pass: the state
		// becomes ready and the service stops itself, after which onDestroy resets the state to
		// idle.
		try {
			mChannelUpdateThread.start();
		} catch (NullPointerException e) {
			JdsuLog.i("Cloud Sync Service", "Channl Update thread NullPointerException");
			JdsuLog.dumpException(e);
			sState = STATE_CLOUD_SYNCH_READY_TO_USE;
			stopService();
		} catch(SocketException e){
			JdsuLog.i("Cloud Sync Service", "Channl Update thread SocketException");
			JdsuLog.dumpException(e);
			sState = STATE_CLOUD_SYNCH_READY_TO_USE;
			stopService();
		}
	}

	/**
	 * Channel Updates call back
	 *
	 * @param status : status of the channel update
	 */
	@Override
	public void onChannelStatusUpdate(int status) {
		// The success case has no break and falls through into the already-in-synch case, so both
		// share the scheduling code and the inner check picks the interval. Example: a success at
		// time T stores T + 7,200,000 as nextUpdateTime, while an in-synch result stores T +
		// 86,400,000.
		switch (status) {
		case CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_SUCCESS:
			JdsuLog.i("Channel Update", "Channel Plist updated from cloud");
		case CloudSynchErrorCodes.CHANNEL_FILE_ALREADY_IN_SYNCH:
			if(status == CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_SUCCESS){
				// after 2 hrs channel update will be called again
				JdsuLog.i("Channel Update", "Next channel update request -> 2 hrs");
				long nextModificationTime = System.currentTimeMillis() + TWO_HOURS_IN_MILLIS;
				CloudSyncuUtils.storeValueInPreference(getApplicationContext(), "Sync_Cloud_Pref", "nextUpdateTime", "" + nextModificationTime);
				sendNotificationForSyncing();
			}else{
				JdsuLog.i("Channel Update", "Channel Plist already in synch with cloud");
				// after 24 hrs channel update will be called again
				JdsuLog.i("Channel Update", "Next channel update request -> 24 hrs");
				sendNotificationForSyncing();
				long nextModificationTime = System.currentTimeMillis() + TWENTY_FOUR_HOURS_IN_MILLIS;
				CloudSyncuUtils.storeValueInPreference(getApplicationContext(), "Sync_Cloud_Pref", "nextUpdateTime", "" + nextModificationTime);
			}
			break;
		// A failure only frees the state for the next start command; no next update time is stored
		// and no further work starts.
		case CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_FAILED:
			JdsuLog.i("Channel Update", "Channel Update Failed! SERVICE STATE -> READY TO USE");
			sState = STATE_CLOUD_SYNCH_READY_TO_USE;
			break;
		}
	}
	
	/**
	 * Sending notification to the licenser, Auto & Video updater for checking whether they need to initiate update or not
	 */
	private void sendNotificationForSyncing() {
		
		// The licenser and auto updater start on every notification, each created on first use
		// with this service registered as listener before starting. The state stays busy until the
		// auto updater reports that its thread has completed.
		if(mCloudLicenser == null) {
			mCloudLicenser = new CloudLicenser(getApplicationContext());
			mCloudLicenser.setListener(this);
		}
		
		mCloudLicenser.start();
		
		JdsuLog.i("Cloud Sync Service", "Notificaion to Auto Updater for channel update");
		
		if(mAutoUpdater == null) {
			mAutoUpdater = new AutoUpdater(getApplicationContext());
			mAutoUpdater.setListener(this);
		}
		
		mAutoUpdater.start();
		
		JdsuLog.i("Cloud Sync Service", "Starting Video Synch Manager....");
		// When the video manager's static check returns false, no video sync starts and only a log
		// line is written.
		if(VideoSynchManager.checkAndSetVideoSyncManagerState()){
			if(mVideoSynchManager == null){
				mVideoSynchManager = new VideoSynchManager(getApplicationContext());
				mVideoSynchManager.setListener(this);
			}
			mVideoSynchManager.startSynch();
		}else{
			JdsuLog.i("UILayer", "Starting Synch Manager failed, State -> Busy, already in progress!");
		}
		JdsuLog.i("Cloud Sync Service", "Done with the notification");
	}

	/**
	 * License updater call back
	 * @param status : current status of the thread execution
	 */
	@Override
	public void onLicenseUpdate(int status) {
		// Every status is accepted without action; license results never change sState.
		switch (status) {
		default:
			break;
		}
	}
	
	/**
	 * Auto Updater call back 
	 * @param keyType : key for which update is available which otherwise defines to which tab broadcast message needs to be sent
	 * @param status : status for the current thread operation
	 */
	@Override
	public void onAutoUpdateComplete(int keyType, int status) {
		// Success and comparison-failed both broadcast the key to the UI, while already-in-synch
		// and failed only log. Only thread-completed moves sState from busy back to ready, ending
		// the pass begun in initializeChannelUpdate.
		switch (status) {
		case CloudSynchErrorCodes.AUTO_UPDATE_FILE_SUCCESS:
			JdsuLog.i("Cloud Sync Service", "Auto Update Response received for KEY => " + AutoUpdaterFileKeys.getKeyString(keyType) + ", status : SUCCESS" );
			sendBroadcast(keyType, getApplicationContext());
			break;
		case CloudSynchErrorCodes.AUTO_UPDATE_FILE_ALREADY_IN_SYNCH:
			JdsuLog.i("Cloud Sync Service", "Auto Update Response received for KEY => " + AutoUpdaterFileKeys.getKeyString(keyType) + ", status : ALREADY IN SYCH" );
			break;
		case CloudSynchErrorCodes.AUTO_UPDATE_FILE_COMPARISION_FAILED:
			JdsuLog.i("Cloud Sync Service", "Auto Update Response received for KEY => " + AutoUpdaterFileKeys.getKeyString(keyType) + ", status : FILE COMPARISION FAILED");
			sendBroadcast(keyType, getApplicationContext());
			break;
		case CloudSynchErrorCodes.AUTO_UPDATE_FILE_FAILED:
			JdsuLog.i("Cloud Sync Service", "Auto Update Response received for KEY => " + AutoUpdaterFileKeys.getKeyString(keyType) + ", status : FAILED" );
			break;
		case CloudSynchErrorCodes.AUTO_UPDATE_THREAD_EXECUTION_COMPLETED:
			JdsuLog.i("Cloud Sync Service", "Auto Update Response received, status : thread execution completed" + ", SERVICE STATE -> IDLE" );
			sState = STATE_CLOUD_SYNCH_READY_TO_USE;
			break;
		}
	}
	
	/**
	 * Sending broadcast message for all the tabs
	 * @param keyType : type of the key for which update flag is set
	 * @param context : context for the application
	 */
	private void sendBroadcast(int keyType, Context context) {
		JdsuLog.e("Cloud Sync Service", "Updates Available, Sending Broadcast for TAB -> " + AutoUpdaterFileKeys.getKeyString(keyType));
		// keyType is narrowed to a byte for the extra, so only -128 to 127 arrive unchanged; for
		// example 3 stays 3, while 300 would arrive as 44.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocalBroadcast.ACTION_AUTO_UPDATE).putExtra(LocalBroadcast.BROADCAST_MESSAGE_KEY, (byte) keyType));
	}

	/**
	 * Call back for video update
	 * @param status : status for the current operation invoked
	 */
	@Override
	public void onVideoUpdate(int status) {
		// The video manager's state is reset for every status value, and the status triggers
		// nothing further.
		JdsuLog.i("Cloud Sync Service", "On Video Update, Status Received : " + status);
		// marks the video synch manager as idle again
		VideoSynchManager.setVideoSyncManagerState(VideoSynchManager.VIDEO_SYNCH_STATE_IDLE);
		switch (status) {
		default:
			break;
		}
	}
	
	/**
	 * Stopping the service
	 */
	private void stopService(){
		// stopSelf without a start ID stops the service regardless of pending commands, which
		// leads to onDestroy.
		stopSelf();
	}
	
	@Override
	public void onDestroy() {
		JdsuLog.i("Cloud Sync Service", "Service OnDestroy fired, releasing objects...");
		releaseObjects();
		JdsuLog.i("Cloud Sync Service", "Operation Cloud Synch completed, Objects released");
		super.onDestroy();
	}
	
	/**
	 * Fields are nulled after release so a later pass creates new workers instead of reusing
	 * released ones.
	 */
	private void releaseObjects() {
		if(mChannelUpdateThread != null) {
			mChannelUpdateThread.releaseObjects();
			mChannelUpdateThread = null;
		}
		if(mCloudLicenser != null) {
			mCloudLicenser.releaseObjects();
			mCloudLicenser = null;
		}
		if(mAutoUpdater != null) {
			mAutoUpdater.releaseObjects();
			mAutoUpdater = null;
		}
		sState = STATE_CLOUD_SYNCH_IDLE;
	}

}
