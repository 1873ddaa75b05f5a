package com.daldevex.sctps.utils;

/**
 * This file defines the different Log Tags to be used for the log messages.
 * 
 */
public class LogUtils {

    /**
     * Tag strings only group log output. Several classes may share a tag.
     */
    public static final String SCTPS_JOB_MANAGER_LOG_TAG = "Job Manager";
    public static final String SCTPS_DATABASE_LOG_TAG = "Database";
    /**
     * Log tag for the VNC code.
     */
    public static final String SCTPS_VNC_LOG_TAG = "SCTPS VNC";
    public static final String SCTPS_UTILS_LOG_TAG = "Sctps Utils";
    public static final String SCH_RESPONSE_PARSER = "Sch Response Parser";
    public static final String SCTPS_UI_LAYER_LOG_TAG = "UILayer";
    /**
     * Log tag used by GraphicUtils.
     */
    public static final String SCTPS_GRAPHICS_LOG_TAG = "Graphics";
    public static final String CLOUD_SYNCH_UTILS_LOG_TAG = "Cloud Synch Utils";
    /**
     * Log tag for the MCS communicator.
     */
    public static final String MCS_COMMUNICATOR_LOG_TAG = "Mcs Communicator";

    /**
     * TAG for logging, used as @code {NetworkUtils}
     */
    public static final String NETWORK_LOG_TAG = "Network Utils";
    /**
     * Log Tag for logging, used as @code {FtpClient}
     */
    public static final String MOD_FTP_CLIENT = "FTP Client";

    /**
     * Log Tag used for logging, used as EXCEPTION
     */
    public static final String MOD_EXCEPTION = "Exception";

    /**
     * Log Tag used for all the possible cloud sync tasks that are performed
     */
    public static final String CLOUD_SYNC_MANAGER_LOG_TAG = "Cloud Sync Service";

    /**
     * Log Tag used for cloud licenser tasks
     */
    public static final String CLOUD_LICENSER_LOG_TAG = "Cloud Licneser";

    /**
     * Log Tag used for info regarding Update Tasks being performed
     */
    public static final String UPDATE_FILES_LOG_TAG = "Update Files";
    /**
     * Log Tag used for info regarding start up auto update
     */
    public static final String AUTO_UPDATE_FILES_LOG_TAG = "AutoUpdate Files";

    /**
     * Log Tag used for info regarding CLOUD_LICENCER files
     */
    public static final String CLOUD_LICENCER_LOG_TAG = "Cloud Licencer";
    /**
     * Log Tag used for Channel Update
     */
    public static final String CHANNNEL_UPDATER_LOG_TAG = "Channel Update";

    /**
     * Used by ScheduledExecutors to perform changes to GUI.
     */
    public static final String SCHEDULED_EXECUTOR_LOG_TAG = "Scheduled Executor";
    /**
     * Used by the SCH Dazzle transceiver
     */
    public static final String SCH_DAZZLE_TRANSCEIVER_LOG_TAG = "Sch DazzleTransceiver";

    /**
     * Used by Video Grid View to log messages for all its operation. This is tailored to the
     * Vcc_Mfc Class
     */
    public static final String VIDEO_ACTIVITY_LOG_TAG = "VideoCatalogActivity";

    /**
     * Log tag for the JmDNS service resolver.
     */
    public static final String JMDNS_RESOLVER_LOG_TAG = "Jmdns Resolver";

    /**
     * Log tag for application start-up.
     */
    public static final String APPLICATION_INITIALIZER_LOG_TAG = "Application Initializer";

    /**
     * This Log Tag is used to identify the Log info which indicated the flow of SMARTIDACTIVITY
     * with user actions
     */
    public static final String SMART_IDS_ACTIVITY_LOG_TAG = "Smart Ids Activity";
    /**
     * Log Tag used to identify if if model of smart id has paint text for events or errors for
     * smartid
     */
    public static final String SMART_ID_PAINT_TEXT = "Paint Data";
    /**
     * Log Tag to identify if there is any problem with layout layer when smartid is active rather
     * than with model layer.
     */
    public static final String SMART_ID_DYNAMIC_UI_ACTIVITY_LOG_TAG = "Smart Id Dynamic UI";
    /**
     * Log tag for parsing smart id responses.
     */
    public static final String SMART_ID_RESPONSE_PARSER = "SmartId Response Parser";
    /**
     * Log tag for the smart id model.
     */
    public static final String SMART_ID_MODEL_LOG_TAG = "SmartID Model";

    /**
     * Log tag for the smart id map view.
     */
    public static final String SMART_ID_MAP_VIEW = "Map View";

}
