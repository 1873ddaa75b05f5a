/*
 * Tracks which network the device is on and whether the internet can actually be reached, and
 * keeps the rest of the app in step with both. A registered ConnectivityReceiver feeds
 * onConnectivityChanged, which records the connected network type in mNetworkType, using -1 for
 * none. On any change it tears down work tied to the old network, then starts SyncContentTask on a
 * new thread. That task probes with hasIpConnectivity, sets sNetworkState and starts the upload
 * and cloud-sync services. On Wi-Fi it also starts SctpsInitializer, whose
 * onInitializationCompleted callback pushes the result to the UI through messageToUI, with
 * InternalSettings.mAppInitializing marking that an initialization is in flight.
 */
package com.daldevex.sctps.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.daldevex.sctps.InitializeListener;
import com.daldevex.sctps.SctpsInitializer;
import com.daldevex.sctps.cloudsync.CloudSyncManager;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.ftp.JobUploader;
import com.daldevex.sctps.jobs.SchJobManager;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.LocalBroadcast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkStateManager implements InitializeListener {

    /**
     * Values held in sNetworkState; CONNECTED_TO_NETWORK is set only after the HTTP probe in
     * SyncContentTask succeeds, not merely when a link comes up.
     */
    public static final int NOT_CONNECTED = 0;
    public static final int CONNECTED_TO_NETWORK = 1;

    private Context mContext;
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Either -1, meaning no connected network, or the ConnectivityManager TYPE_* value of the
     * active network; every network-change decision compares against it.
     */
    private int mNetworkType = -1;
    private SctpsInitializer mSctpsInitializer;
    /**
     * Atomic because SyncContentTask writes it from its own thread while other threads read it
     * through isIPConnected and getNetworkState.
     */
    private AtomicInteger sNetworkState = new AtomicInteger( NOT_CONNECTED);

    public NetworkStateManager(Context context) {
        setNetworkState(NOT_CONNECTED);
        mContext = context;
        mConnectivityReceiver = new ConnectivityReceiver();
        IntentFilter tmpintfilt = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mConnectivityReceiver, tmpintfilt);
        // Passing null forces a query of the active network, so the state is known from
        // construction instead of waiting for the first broadcast.
        onConnectivityChanged(context, null);
    }

    /**
     * Clearing mNetworkType makes the next connectivity check treat any connected network as new,
     * which reruns the sync task; with closeApp the receiver is also unregistered, so true should
     * be passed at most once per instance.
     */
    public void reset(boolean closeApp) {
        mNetworkType = -1;
        if (mSctpsInitializer != null) {
            mSctpsInitializer.clearAll();
        }
        if (closeApp) {
            setNetworkState(NOT_CONNECTED);
            mContext.unregisterReceiver(mConnectivityReceiver);
        }
    }

    /**
     * True only on Wi-Fi with a VNC port other than -999; hasIpConnectivity uses this to skip its
     * probe.
     */
    public boolean isSctpsConnected() {
        return mNetworkType == ConnectivityManager.TYPE_WIFI && InternalSettings.getVncPort() != -999;
    }

    public boolean isWifiConnected() {
        return mNetworkType == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isIPConnected () {
        JdsuLog.i ("Network Utils", "isIPConnected: ...Value of isIPConnected is "+sNetworkState.get());
        return sNetworkState.get() == CONNECTED_TO_NETWORK;
    }

    /**
     * Runs when the previous network is lost or replaced, in this order: report 0 to the UI, abort
     * the communicator connection, ask the scheduler to stop, delete the stored jobs, then reset
     * internal settings.
     */
    private void closingOpenStreams (Context context) {
        messageToUI((byte) 0);
        JdsuLog.i("Network Utils", "WARNING...NETWORK PROBLEM, ABORTING MCS COMMUNICATION...");
        SchCommunicator.getInstance().abortConnection();
        // Request scheduler to stop
        Intent transportStopIntent = new Intent("STOP_SCHEDULER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(transportStopIntent);

        JdsuLog.i("Network Utils", "Deleting all jobs from DB");
        SchJobManager.getInstance(context).clearJobs();
        JdsuLog.i("Network Utils", "WARNING...NETWORK PROBLEM, REMOVING INTERNAL SETTINGS...");
        InternalSettings.setToDefault(false);
    }

    /**
     * Makes a blocking network call, so it is run off the main thread, as SyncContentTask does. It
     * returns false without probing when there is no network or when isSctpsConnected holds.
     * Otherwise it returns true once connect() succeeds; the HTTP status code is never read.
     */
    public boolean hasIpConnectivity() {
        JdsuLog.i("Application Initializer", "Checking for IP connectivitiy");
        boolean hasConnectivity = false;
        try {
            if (mNetworkType == -1) {
                JdsuLog.i("Network Utils", "\tNo IP connectivity");
            }
            else if (isSctpsConnected()) {
                JdsuLog.i("Network Utils", "\tNo IP connectivity. SCTPS is connected");
            }
            else {
                // The system property sctps.probe.url, when set, replaces the default probe
                // address.
                URL url = new URL(System.getProperty("sctps.probe.url", "http://s3.amazonaws.com"));
                HttpURLConnection urlConnect =(HttpURLConnection)url.openConnection();
                urlConnect.connect();
                hasConnectivity = true;
            }
        }
        catch (ConnectException e) {
            Log.e("Network Utils", "Caught exception : " + e.getMessage());
        }
        catch (UnknownHostException e) {
            Log.e("Network Utils", "Caught exception : " + e.getMessage());
        }
        catch (IOException ioe) {
            Log.e("Network Utils", "Caught exception : " + ioe.getMessage());
        }
        return hasConnectivity;
    }

    /**
     * Synchronized because both the receiver and updateConnectivityStatus call it. Example with
     * TYPE_WIFI (1) to TYPE_MOBILE (0): streams are closed, the type becomes 0 and the sync task
     * starts, but no SCTPS reconnect happens. Going from Wi-Fi to no network closes streams and
     * broadcasts NOT_CONNECTED; going from no network to Wi-Fi skips the teardown.
     */
    private synchronized void onConnectivityChanged(Context context, NetworkInfo info) {
        // Only a disconnect of the current network type is taken from the broadcast; otherwise query the active network
        if (info == null || info.isConnected() || info.getType() != mNetworkType) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
        }
        int networkType = (info != null && info.isConnected()) ? info.getType() : -1;

        if (mNetworkType != networkType) {
            JdsuLog.i("Network Utils", "\tonConnectivityChanged: " + mNetworkType + " -> " + networkType);
            // Teardown only applies when there was a previous network to tear down.
            if(mNetworkType != -1){
             closingOpenStreams(context);
            }
            mNetworkType = networkType;
            if (mNetworkType != -1) {
                // Start upload assets task
                new Thread(new SyncContentTask(context)).start();
                // The mAppInitializing guard keeps a second initialization from starting while one
                // is still running.
                if (mNetworkType == ConnectivityManager.TYPE_WIFI && !InternalSettings.mAppInitializing )
                {
                    tryReconnectingToSctps(context);
                }
            } else {
                // Only the loss of all networks clears the state here; switching between networks
                // keeps the old value until the new probe sets it.
                setNetworkState(NOT_CONNECTED);
                broadcastNetworkState(getNetworkState());
            }
        }
    }

    /**
     * Re-queries the active network; nothing happens unless its type differs from mNetworkType.
     */
    public void updateConnectivityStatus () {
        onConnectivityChanged (mContext, null);
    }

    private void setNetworkState (int state) {
        sNetworkState.set(state);
    }

    public int getNetworkState () {
        return sNetworkState.get();
    }

    private void broadcastNetworkState (int state) {
        LocalBroadcast.broadcastNetworkState(state, mContext);
    }

    /**
     * If the probe fails, nothing is set or started and sNetworkState keeps its previous value. On
     * success it publishes CONNECTED_TO_NETWORK, starts JobUploader and then starts cloud sync,
     * unless the stored nextUpdateTime is still in the future.
     */
    private class SyncContentTask implements Runnable {
        private Context mContext;

        public SyncContentTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            JdsuLog.i("Network Utils", "\tExecute SyncContentTask");
            if (hasIpConnectivity()) {
                JdsuLog.i("Network Utils", "\tIP connectivity found");
                setNetworkState(CONNECTED_TO_NETWORK);
                broadcastNetworkState(getNetworkState());

                Intent tmpintent = new Intent(mContext, JobUploader.class);
                mContext.getApplicationContext().startService(tmpintent);
                JdsuLog.i("Network Utils", "Starting CloudSynch....");
                //start cloud sync
                // Get Update Timestamp
                String nextUpdateTime = CloudSyncuUtils.getValueFromSharedPreference(mContext, "Sync_Cloud_Pref", "nextUpdateTime");
                // A missing or empty timestamp starts cloud sync immediately; an unparsable one
                // aborts only the cloud-sync step, because JobUploader was already started above.
                if (nextUpdateTime != null && nextUpdateTime.length() > 0) {
                    long nextUpdateTimeInMillis;
                    try {
                        nextUpdateTimeInMillis = Long.valueOf(nextUpdateTime);
                    } catch (NumberFormatException nfe) {
                        JdsuLog.dumpException(nfe);
                        return ;
                    }
                    JdsuLog.i("Network Utils", "Update Time => " + new Date(nextUpdateTimeInMillis));
                    long currentTime = System.currentTimeMillis();
                    JdsuLog.i("Network Utils", "Current Time => " + new Date(currentTime));
                    // Example: a stored time 5000 ms past now logs a 5000 ms wait and returns;
                    // this task does not retry later.
                    if (nextUpdateTimeInMillis > currentTime) {
                        JdsuLog.i("Network Utils", "Can't be started yet, wait for next " + (nextUpdateTimeInMillis-currentTime) + " millisec");
                        return;
                    }
                }

                Intent cloudSynchIntent = new Intent(mContext, CloudSyncManager.class);
                cloudSynchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.getApplicationContext().startService(cloudSynchIntent);
                JdsuLog.i("Network Utils", "Started Cloud Sync Servive");
            }
         }
    }

    /**
     * The flag is set before initialization begins so that connectivity changes during it do not
     * start another; the initializer is created once and reused.
     */
    private void tryReconnectingToSctps(Context context)
    {
        JdsuLog.e("Scheduled Executor", "Try Reconnecting to Sctps....");
        InternalSettings.mAppInitializing = true;
        if (mSctpsInitializer == null) {
            mSctpsInitializer = new SctpsInitializer(context);
        }
         mSctpsInitializer.initializeAppliation(this);
    }

    /**
     * Clears the in-progress flag set by tryReconnectingToSctps and reports 1 for success or 0 for
     * failure.
     */
    @Override
    public void onInitializationCompleted(boolean isSuccess)
    {
        JdsuLog.i("Application Initializer", "----Application Initialization Completed-----");
        InternalSettings.mAppInitializing = false;
        messageToUI(isSuccess ? (byte) 1 : (byte) 0);
        JdsuLog.e("Application Initializer", "----Application Initialization DONE -----" +InternalSettings.mAppInitializing);
    }

    /**
     * Suppresses duplicates by comparing against the state the main UI last recorded; a new state
     * goes out both as a local broadcast and, when a main-screen handler exists, as a
     * KEY_CONNECTION message.
     */
    private void messageToUI(byte connectionState) {
        JdsuLog.i("Application Initializer", "Sending connection state to UI");
        byte connStateOnMainUi = InternalSettings.getConnectionStateOnMainUi();
        if (connStateOnMainUi == connectionState) {
            JdsuLog.i("Application Initializer", "No state change detected");
            return;
        }
        LocalBroadcast.broadcastMessage(connectionState, mContext);
        Handler handler = InternalSettings.getMainScreenHandler();
        if (handler != null) {
            Message msgToParent = Message.obtain(handler, GuiConstants.KEY_CONNECTION);
            Bundle b = new Bundle();
            // ConnectionState : 1 - connected; 0 - not connected
            b.putByte("connection state", connectionState);
            msgToParent.setData(b);
            // send message to the main screen
            handler.sendMessage(msgToParent);
        }
    }

    /**
     * Intents without extras are ignored; the EXTRA_NETWORK_INFO value is handed on as is, and a
     * null there makes onConnectivityChanged query the active network.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                NetworkInfo info = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                onConnectivityChanged(context, info);
            }
        }
    }
}
