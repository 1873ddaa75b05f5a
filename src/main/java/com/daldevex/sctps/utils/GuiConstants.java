package com.daldevex.sctps.utils;

/**
 * This class contains all the constants which will be used as communication key for the handler
 */
public class GuiConstants {
    /*
     * This constant is used to identify initialization status of query operation executed in
     * background This value indicates that the operation succeeded and all the data is received
     * into the End Database and also initialization is set to true()
     */
    public static final byte INITIALIZATION_SUCCEDED = 1;
    /*
     * This constant is used to identify initialization status of query operation executed in
     * background. This value indicates that the operation failed and data is received is not
     * successfully received and end database is not being modified and hence initialization
     * remains false
     */
    public static final byte INITIALIZATION_FAILED = 2;
    /**
     * Used to identify the Currently launched activity
     */
    public static final int NONE_ACTIVITY = 0;
    /**
     * Used to mention that the activity is the main screen of the application
     */
    public static final int MAIN_SCREEN_ACTIVITY = 1;
    /**
     * Activity identifiers continue the sequence after MAIN_SCREEN_ACTIVITY; each value must stay
     * unique among these activity ids.
     */
    public static final int JOB_MANAGER_ACTIVITY = 2;
    public static final int JOB_MANAGER_MANAGE_ACTIVITY = 3;
    public static final int JOB_EDIT_PHONE_ACTIVITY = 4;
    public static final int JOB_ADD_PHONE_ACTIVITY = 5;
    public static final int VCC_DAZZLE_ACTIVITY = 6;
    public static final int DEVICE_INFO_PHONE_ACTIVITY = 7;
    public static final int DEVICE_INTERFACE_ACTIVITY = 8;
    public static final int DEVICE_INTERFACE_TAB_ACTIVITY = 9;
    public static final int JOB_EXPORT_PHONE_ACTIVITY = 10;

    /**
     * This value is used as a result of activity identified by request code
     * {@code OPERATION_SUCCESS_ACTIVITY_RESULT} has completed successfully
     */
    public static final int OPERATION_SUCCESS_ACTIVITY_RESULT = -1;

    /**
     * Message type used to address communication key of type {@code int} received from either
     * Z-Socket or MCS channel
     */
    public static final int KEY_SHOW_ERROR_DIALOG = 11;

    /**
     * Message type used to address communication key of type {@code int} that is used to request
     * mainui to update device information
     */
    public static final int KEY_UPDATE_DEVICE_INFO = 12;

    /**
     * Message type used to address communication key of type {@code int} that is used to show Error
     * toast msg
     */
    public static final int KEY_SHOW_ERROR_TOAST = 13;

    /**
     * Message type used to address communication key of type {@code int}
     */
    public static final int KEY_FETCH_LIST = 14;

    /**
     * To Update MainUI from SmartId Class to indicate that the unit is located and the dyanmic UI
     * need to be launched.
     */
    public static final int SMART_ID_LOCATED = 15;

    /**
     * To Update MainUI from SmartId Class to indicate that the progress with
     * {@code MESSAGE STRING} type is outside layout layer and also indicated that pinpoint being
     * initiated
     */
    public static final int SMART_ID_SCAN_PROGRESS = 16;

    /**
     * To Update MainUI from SmartId Class to indicate that the SmartId Scan has successfully
     * started
     */
    public static final int START_SMART_ID_SUCCEDDED = 17;

    /**
     * To Update MainUI from SmartId Class to indicate that the pinpoint is complete and the unit is
     * located
     */
    public static final int SMART_ID_LOCATED_PROGRESS = 18;

    /**
     * To Update MainUI from SmartId Class to indicate that the progress goes to next step
     * Currently, the scanning has started. Once the operation if successfully acquired then the
     * state will change to Scanning complete and inform mainui to launch SCH UI
     */
    public static final int SMART_ID_SCAN_NETWORK_ELEMENTS_PROGRESS = 19;

    /**
     * To Update MainUI from SmartId Class to indicate measure network loss state is in progress
     */
    public static final int SMART_ID_MEASURE_NETWORK_LOSS_PROGRESS = 20;

    /**
     * To Update MainUI from SmartId Class to indicate that measure network loss is complete and
     * dynamic UI can be launched
     */
    public static final int SMART_ID_MEASURE_NETWORK_LOSS_PROGRESS_COMPLETE = 21;

    /**
     * To Update MainUI from SmartId Class to indicate that measure network loss is complete and the
     * unit goes into construct network map state
     */
    public static final int SMART_ID_CONSTRUCT_NETWORK_MAP_PROGRESS = 22;

    /**
     * To Update MainUI from SmartId Class to indicate that the result screen is active and further
     * action is to releae the lock and change the activity to home screen.
     */
    public static final int SMART_ID_RELEASE_LOCK = 23;
    /**
     * Used to indicate that there is no probe connected to the unit and SMARTID try has failed
     */
    public static final int ERROR_NOPROBE = 24;
    /**
     * Used to indicate that there is probe not registered error. With this error user has to
     * ensure that probe is registered properly with cable modems and try smartid again
     */
    public static final int ERROR_PROBENOTREG = 25;
    /**
     * Unit is too noisy to operate SMARTID
     */
    public static final int ERROR_LOTSOFNOISE = 26;
    /**
     * Unit SMART_ID has reported failure
     */
    public static final int ERROR_FAILURE = 27;
    /**
     * Unit SMART_ID has reported stop
     */
    public static final int ERROR_ERROR = 28;
    /**
     * Not inRun State
     */
    public static final int ERROR_HOMERUN = 29;
    /**
     * User has hit cacnel button
     */
    public static final int CANCELLING = 30;
    /**
     * Indicates SCTPS App has detected incomaptabile firmware
     */
    public static final int INCOMPATIBLE_FIRMWARE = 31;

    /**
     * Handler message codes 11 to 40 share one number space, so a new code must not reuse a taken
     * value.
     */
    public static final int ERROR_EXECUTION_FAIL_SSMARTID_STATUS = 32;

    public static final int ERROR_RUN = 33;
    /**
     * Error generated when Restart operation fails and SMARTID status can not be obtained.
     */
    public static final int ERROR_RESTART = 34;
    /**
     * Generated when SMARTID try fails to release lock
     */
    public static final int ERROR_RELEASELOCK = 35;
    /**
     * Generated when SMARTID try fails to obtain lock
     */
    public static final int ERROR_OBTAINLOCK = 36;
    /**
     * Generated when SMARTID commands for *executing* try jams or fails
     */
    public static final int ERROR_START = 37;
    /**
     * ERROR_PATH_SWEEP and SMART_ID_SCANNING are both 38, so a handler receiving 38 cannot tell
     * the two apart.
     */
    public static final int ERROR_PATH_SWEEP = 38;
    /**
     * Path Sweep scan has started
     */
    public static final int SMART_ID_SCANNING = 38;
    /**
     * Communication message value generated when Run command was executed
     */
    public static final int RUN_COMMAND = 39;
    /**
     * Communication message value generated when SCAN command was executed
     */
    public static final int SCAN_COMMAND = 40;

    /**
     * Codes from 1001 upward form a separate block that stays clear of the 0 to 40 range above.
     * The value 1010 is not used.
     */
    public static final int KEY_COMMAND_TYPE_SCH = 1001;
    public static final int KEY_POPULATE_LIST = 1002;
    public static final int KEY_ADD_JOB_TABLET = 1003;
    public static final int KEY_CLOSE_ADD_JOB_TABLET = 1004;
    public static final int KEY_DAZZLE_VIDEO_UPDATE = 1005;
    public static final int KEY_DAZZLE_VIDEO_UPDATE_FAILED = 1006;
    /**
     * String keys such as this one name Bundle extras; they are not message codes.
     */
    public static final String RGB_DATA_DAZZLE_KEY = "rgbdata";
    public static final int KEY_DAZZLE_VIDEO_HANDSHAKING_FAILED = 1007;
    public static final int KEY_WIFI_NEW_EVENT = 1008;
    public static final int KEY_CLOSE_EDIT_JOB_TABLET = 1009;
    /**
     * Bundle keys for the title and message text of a dialog.
     */
    public static final String KEY_DIALOG_TITLE_STRING = "title";
    public static final String KEY_DIALOG_MESSAGE_STRING = "message";
    public static final int KEY_CONNECTION = 1011;
    public static final int REFRESH_JOB_EXPORT_LIST = 1012;

    /**
     * This constant is used to store IPaddress of the connected device. <b>Assumption</b> IP
     * Address is of Socket type
     */
    public static final String KEY_LOCAL_IP = "localip";

    /**
     * Bundle keys used for the payloads of the messages above. Sender and receiver must use the
     * same string.
     */
    public static final String KEY_SCH_COMMAND_RESPONSE = "Response";
    public static final String KEY_CONNECTION_STATE = "connection state";
    public static final String KEY_TOAST_MESSAGE = "toastmessage";

    /**
     * Bundle key; it is not a message code.
     */
    public static final String KEY_MARK_CLOUD = "markcloud";

    /**
     * Content for title of dialog displayed when the connection is not established to SCH
     */
    public static final String TITLE_NO_CONNECTION = "No Connection";
    /**
     * This String is used to define the info when there is no connection established.
     */
    public static final String MESSAGE_NO_CONNECTION = "You are not connected to a SmartClass TPS. "
            + "Use the Settings app to connect to a SmartClass TPS.";

    /**
     * Title of alert dialog displayed when scanning with player or pinpoint testing on first step
     * were invoked and coachpro is not ready with no active tab selected(such as bnc or port in
     * edit job screen). This title must be used whenever SCH is not ready before launching CoachPro
     * or remote testing
     */
    public static final String TITLE_SMART_CLASS_TPS_NOT_READY = "SmartClass TPS Not Ready";

    /**
     * The message of alert dialog displayed when scanning with player or pinpoint testing on first
     * step were invoked and coachpro is not ready with no active tab selected(such as bnc or port
     * in edit job screen)
     */
    public static final String MESSAGE_TITLE_SMART_CLASS_TPS_NOT_READY = " The SmartClass TPS must be at its main menu "
            + "before starting remote testing ";
}
