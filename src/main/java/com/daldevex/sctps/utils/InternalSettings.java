package com.daldevex.sctps.utils;

import android.os.Handler;

import com.daldevex.sctps.SctpsInitializer;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is being used to communicate between activities. This is purely local application also
 * the service which is being initiated by this application will be a local service and the this
 * class will act as data bridge between the applications and service also a bridge to communicate
 * from one activity to the other.
 *
 */
public class InternalSettings {
    /**
     * Service type used in Jmdns Interface.
     */
    public static final String MCS_INTERFACE_SERVICE_TYPE = "_jdsusctpsremote._tcp.local.";
    /**
     * DNS-SD service type for the VNC interface, in the same form as the MCS type above.
     */
    public static final String VNC_INTERFACE_SERVICE_TYPE = "_rfb._tcp.local.";
    /**
     * Sentinel meaning no port is known yet; it lies outside the valid port range.
     */
    public static final int PORT_TYPE_NONE = -999;

    /**
     * Used by getDazzlePort once an MCS port is known and no Dazzle port has been set.
     */
    public static final int DEFAULT_DAZZLE_PORT = 7200;

    /**
     * Sentinel for unknown battery information; it matches the -1 that battery and power are reset
     * to.
     */
    public static final int NIL_BATTERY_INFO = -1;
    /**
     * Sentinel for no tab; the tab fields here are initialised with a literal -1 instead.
     */
    private static final int TAB_TYPE_NONE = -1;

    /**
     * All state in this class is static and process-wide, and none of it is synchronized.
     */
    private static InetAddress mIpAddress = null;
    private static int mMcsPort = PORT_TYPE_NONE;

    private static int mVncPort = PORT_TYPE_NONE;
    private static int mDazzlePort = PORT_TYPE_NONE;

    /**
     * Gates the i, v and w methods of JdsuLog. The e and dumpException methods log regardless.
     */
    public static boolean mIsLogsEnabled = false;

    /*
     * hasLock = true; Application maintains Lock State
     */
    public static boolean hasLock = false;

    /**
     * value of these below constants has to be set when the application scans the connected device
     * for socket connection.
     */
    public static String mBuildDate = null;
    /**
     * Cleared to null by setToDefault.
     */
    public static String mSerialNumber = null;
    public static String mModel = null;
    public static String mServiceName = null;
    public static String mVersion = null;
    // Above constants with "m" prefix set for SocketConnectionTask.

    public static String mOptionInfo = null;
    /**
     * Not reset by setToDefault or releaseOnAppClose.
     */
    public static String mAtt = null;
    public static String mOpt = null;
    public static long[] mSecret = null;
    public static byte[] mSeed = null;

    /**
     * Cleared only by releaseOnAppClose, not by setToDefault.
     */
    private static Handler mBaseActivityHandler = null;
    private static Handler mDeviceInterfaceScreenHandler = null;

    // Added to hold the reference for sch network state object.
    private static NetworkStateManager sNetworkStateManager = null;

    /**
     * Reset to false by setToDefault.
     */
    public static boolean mAppInitializing = false;

    /**
     * Stays null until InitializeLedstatusMap is called. releaseOnAppClose sets it back to null,
     * so callers must check for null.
     */
    public static Map<String, Integer> ledStatus = null;

    // FTP configurations that needs to be set before using FTP client
    private static String mFtpUsername = null;
    /**
     * Cleared to null by setToDefault.
     */
    private static String mFtpPassword = null;
    private static String mFtpServer = null;
    private static String mFtpPath = null;

    /**
     * Reset to 0 by both setToDefault and releaseOnAppClose.
     */
    private static byte mSchConnectionState = 0;

    /**
     * setToDefault restores this to true.
     */
    public static boolean isUnitOptioned = true;

    /**
     * Instance of {@code SctpsInitializer} which supposedly has Authentication flags status
     */
    public static SctpsInitializer mSctpsInitializer = null;

    /**
     * State Holder for TabPosition state of any tab intents started by Devices Connected Tab
     */
    private static int mCurrentTab = -1;

    // Variables for SCH/SmartClass battery and power information
    // these variables are shared between Device Interfaces Class and the Dailog classes.
    private static int mExternalPower = -1;
    /**
     * A value of -1 means not yet reported; setToDefault restores -1.
     */
    private static int mBatteryPercentage = -1;
    /**
     * Reset only by releaseOnAppClose.
     */
    private static int mCurrentlyRunningActivity = GuiConstants.NONE_ACTIVITY;

    /**
     * Instantiate from SctpsInitializer on application start
     */
    private static SCHSmartIDsModel sSchSmartIDsModel = null;

    /**
     * When this variable is set to true, then smart id model is instantiated and available to other
     * classes and can be safelt used. But if the variable is set to false, then sch smart id model
     * is not considered to be in use
     */
    private static boolean sSmartIdInitStatus = false;

    /*
     * SmartID selected tab in Tabbed Interface
     */
    private static int mSelectedPostiion = -1;
    /**
     * Reset together with mSelectedPostiion in releaseOnAppClose.
     */
    private static boolean mSelectionType = false;

    /**
     * Set the FTP connectivity information.
     *
     * @param FtpServer
     * @param FtpPath
     * @param FtpUsername
     * @param FtpPassword
     */
    public static void setFTPConfigInfo(String FtpServer, String FtpPath, String FtpUsername,
            String FtpPassword) {
        // Values are stored as given, with no null check.
        mFtpServer = FtpServer;
        mFtpPath = FtpPath;
        mFtpUsername = FtpUsername;
        mFtpPassword = FtpPassword;
    }

    /**
     * Reuses the existing map if there is one and always empties it, so after this call the map is
     * non-null and empty.
     */
    public static void InitializeLedstatusMap() {
        if (ledStatus == null) {
            ledStatus = new HashMap<String, Integer>();
        }
        ledStatus.clear();
    }

    /**
     * Gets the FTP configuration details
     *
     * @return - String[] representing the FTP Configurations
     */
    public static String[] getFTPServerConfigration() {
        // Fixed order: server, path, username, password. Entries are null before setFTPConfigInfo
        // is called or after setToDefault.
        String[] ftpServerInfo = new String[4];
        ftpServerInfo[0] = mFtpServer;
        ftpServerInfo[1] = mFtpPath;
        ftpServerInfo[2] = mFtpUsername;
        ftpServerInfo[3] = mFtpPassword;

        return ftpServerInfo;
    }

    /**
     * This method returns the InetAddress
     *
     * @return - InetAddress
     */
    public static InetAddress getInetAddress() {
        // Null until set, and again after setToDefault.
        return mIpAddress;
    }

    /**
     * This method returns Vnc port
     *
     * @return - VncPort
     */
    public static int getVncPort() {
        // PORT_TYPE_NONE until set.
        return mVncPort;
    }

    /**
     * This method returns Mcs port
     *
     * @return - McsPort
     */
    public static int getMcsPort() {
        return mMcsPort;
    }

    /**
     * Returns the Dazzle port. Once the MCS port is known and no Dazzle port has been set, the
     * default Dazzle port is used.
     */
    public static int getDazzlePort() {
        // The default is applied lazily and stored in the field, so the getter has a side effect.
        // Before an MCS port is known it can return PORT_TYPE_NONE.
        if (mMcsPort != PORT_TYPE_NONE) {
            if (mDazzlePort == PORT_TYPE_NONE) {
                mDazzlePort = DEFAULT_DAZZLE_PORT;
            }
        }
        return mDazzlePort;
    }

    public static void setDazzlePort(int port) {
        // setToDefault does not reset this field, so a stored Dazzle port survives a disconnect.
        mDazzlePort = port;
    }

    /**
     * This method sets the InetAdress of the local WiFi interface to which application needs to
     * connect
     *
     * @param ipAddress
     *            InetAddress
     */
    public static void setInetAddress(InetAddress ipAddress) {
        // Stored as given; null is accepted.
        mIpAddress = ipAddress;
    }

    /**
     * This method sets the VncPort of the local WiFi interface to which application needs to
     * connect
     *
     * @param vncPort
     *            VncPort Number
     */
    public static void setVncPort(int vncPort) {
        // Stored as given, with no range check.
        mVncPort = vncPort;
    }

    /**
     * This method sets the McsPort of the local WiFi interface to which application needs to
     * connect
     *
     * @param mcsPort
     *            McsPort number
     */
    public static void setMcsPort(int mcsPort) {
        // Setting a real port enables the Dazzle default in getDazzlePort.
        mMcsPort = mcsPort;
    }

    /**
     * This method set all variables to Default Value
     *
     *
     * @param closeApp
     *            - to know if the Application is closed, or the App is in background due to some
     *            dialog or any other event.
     *            <p>
     *            if it is <b> true </b> then the application is completely closed.<br>
     *            else the app still has some activities to do, like updating devices list etc.
     */
    public static void setToDefault(boolean closeApp) {
        // Clears the connection details but keeps the handlers, the smart id model and the Dazzle
        // port. releaseOnAppClose clears the handlers and the model.
        mIpAddress = null;
        mMcsPort = PORT_TYPE_NONE;
        mVncPort = PORT_TYPE_NONE;

        mBuildDate = null;
        mSerialNumber = null;
        mModel = null;
        mServiceName = null;
        mVersion = null;
        mAppInitializing = false;
        mFtpUsername = null;
        mFtpPassword = null;
        mFtpServer = null;
        mFtpPath = null;
        mCurrentTab = -1;
        mExternalPower = -1;
        mBatteryPercentage = -1;

        mSchConnectionState = 0;

        // Clear the led status map
        if (ledStatus != null) {
            // The map is emptied but kept, so references to it stay valid.
            ledStatus.clear();
        }

        if (sNetworkStateManager != null) {
            // closeApp is passed through only here.
            sNetworkStateManager.reset(closeApp);
        }

        /**
         * SmartIdTry parameter reset, when the user disconnects from SCH
         */
        sSmartIdInitStatus = false;

        // Returns to the optimistic default of true.
        isUnitOptioned = true;

    }

    /**
     * Drops the app-lifetime references. It does not clear the connection details; setToDefault
     * does that.
     */
    public static void releaseOnAppClose() {
        mBaseActivityHandler = null;
        mDeviceInterfaceScreenHandler = null;
        sNetworkStateManager = null;

        mSchConnectionState = 0;

        mCurrentlyRunningActivity = GuiConstants.NONE_ACTIVITY;

        if (ledStatus != null) {
            // The map is set to null after clearing, so InitializeLedstatusMap must be called
            // before it is used again.
            ledStatus.clear();
            ledStatus = null;
        }

        if (sSchSmartIDsModel != null) {
            // The model releases its resources before its reference is dropped.
            sSchSmartIDsModel.releaseObjects();
            sSchSmartIDsModel = null;
        }

        mSelectedPostiion = -1;
        mSelectionType = false;
    }

    /**
     * When GUI is creaated all the initialization happens from
     *
     * @param mHandler
     */
    public static void setBaseActivityHandler(Handler mHandler) {
        // Null is allowed and is set by releaseOnAppClose.
        mBaseActivityHandler = mHandler;
    }

    /**
     * Gets the Handler of the GUI. Any Thread wanted to send a update to GUI has to use this
     * function to get the handler and send the message
     *
     * @return - GUI Handler instance
     */
    public static Handler getMainScreenHandler() {
        // Can return null after releaseOnAppClose or before a handler has been set.
        return mBaseActivityHandler;
    }

    /*
     * Returns the handler of DeviceInterfaceScreen
     */
    public static Handler getDeviceInterfaceScreenHandler() {
        // No setter for this handler appears here, so this returns null unless the field is
        // assigned elsewhere.
        return mDeviceInterfaceScreenHandler;
    }

    /**
     * Stores the SCH network state manager.
     *
     * @param netMgr
     *            network state manager instance
     */
    public static void setNetworkStateManager(NetworkStateManager netMgr) {
        // Stored so that setToDefault can reset it.
        sNetworkStateManager = netMgr;
    }

    public static NetworkStateManager getNetworkStateManager() {
        return sNetworkStateManager;
    }

    public static void setConnectionStateOnMainUi(byte connectionState) {
        // A value of 0 is the reset state.
        mSchConnectionState = connectionState;
    }

    public static byte getConnectionStateOnMainUi() {
        return mSchConnectionState;
    }

    public static void setCurrentTab(int currentTab) {
        // Stored as given; -1 means no tab.
        mCurrentTab = currentTab;
    }

    public static int getCurrentTab() {
        return mCurrentTab;
    }

    public static void setBatteryPercentage(int value) {
        // Stored as given; -1 means unknown.
        mBatteryPercentage = value;
    }

    public static void setExternalPower(int value) {
        // Stored as given; -1 means unknown.
        mExternalPower = value;
    }

    public static int getBatteryPercentage() {
        return mBatteryPercentage;
    }

    public static int getExternalPower() {
        return mExternalPower;
    }

    public static void setCurrentlyRunningActivity(int currentActivity) {
        mCurrentlyRunningActivity = currentActivity;
    }

    public static int getCurrentlyRunningActivity() {
        return mCurrentlyRunningActivity;
    }

    /**
     * Stores the SCH smart id model instance.
     *
     * @param schSmartIDsModel
     */
    public static void setSmartIdModelObject(SCHSmartIDsModel schSmartIDsModel) {
        // Not released here; releaseOnAppClose calls releaseObjects on it.
        sSchSmartIDsModel = schSmartIDsModel;
    }

    public static SCHSmartIDsModel getSmartIdModelObject() {
        return sSchSmartIDsModel;
    }

    /**
     * This method is used by other method to know if the smart id model is active or If the smart id
     * model is created but not registered for commands or not initiated.
     *
     * @param status
     */
    public static void setSmartIdInitStatus(boolean status) {
        // setToDefault forces this to false.
        sSmartIdInitStatus = status;
    }

    public static boolean getSmartIdInitStatus() {
        return sSmartIdInitStatus;
    }
}
