package com.daldevex.sctps.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Class to represent a local broadcast.
 * 
 * 
 */
public class LocalBroadcast {
	    /**
	     * The action string used for plain status broadcasts; receivers must register for this
	     * exact string.
	     */
	    public static final String BROADCAST_EVENT_KEY = "broadcastevent";
		public static final String BROADCAST_MESSAGE_KEY = "brdmessage";
		public static final String SMART_ID_ERROR_CODE_BROADCAST_MESSAGE_KEY = "smartiderrorcode";
		public static final String BROADCAST_SMART_ID_UPDATE_EVENT_KEY = "smartidupdate";
		public static final String SMART_ID_PERCENTAGE_BROADCAST_MESSAGE_KEY = "smartidprogresspercent";
		public static final String SMART_ID_ERROR_MESSAGE_BROADCAST_MESSAGE_KEY = "smartiderrormessage";
		/**
		 * Receivers must match this action string exactly as spelled.
		 */
		public static final String ACTION_NETWORK_CHANGE = "actiionnetworkchange";
		/** Auto-update of a tab's content; byte BROADCAST_MESSAGE_KEY holds the tab's key. */
		public static final String ACTION_AUTO_UPDATE = "autoupdateevent";
		
		//These key and action are for broadcasting video sync status message
		public static final String ACTION_VIDEO_SYNC_STATUS ="videoDwonloadStatus";
		public static final String VIDEO_SYNC_STATUS_BROADCAST_MESSAGE_KEY = "VideoSyncStatus";
		/**
		 * -1 as a byte, used as a no-message marker.
		 */
		public static final byte NULL_BYTE = -1;

		/**
		 * This method will send out an overloaded broadcast message with specified broadcast message
		 * from the broadcast sender
		 * 
		 * @param messageStatus
		 *            : represents the broadcast to be transmitted
		 * @param context
		 * 			  : represents the context of the current application
		 */
		public static void broadcastMessage(byte messageStatus, Context context) {
			// Sends a plain status broadcast with no event, percentage or error message.
			broadcastMessage( messageStatus,context, 0, null, null);
		}

		/**
		 * This method will send out an overloaded broadcast message from the broadcast sender
		 * 
		 * @param messageStatus
		 *            : represents the broadcast to be transmitted
		 * @param context
		 *            : represents the context of the current application
		 * @param percentage
		 *            : represents the percentage from SMARTID to MainUi
		 * @param errorMessage
		 *            : represents the error message to be broadcasted from SMARTID to MainUi 
		 * @param event
		 *            : represents the event to be triggered from SMARTID to MainUI
		 *            		null - BROADCAST_EVENT_KEY is sent with BROADCAST_MESSAGE_KEY
		 *            		otherwise - the event is sent with SMART_ID_ERROR_CODE_BROADCAST_MESSAGE_KEY, SMART_ID_PERCENTAGE_BROADCAST_MESSAGE_KEY, SMART_ID_ERROR_MESSAGE_BROADCAST_MESSAGE_KEY
		 */

		public static void broadcastMessage(int messageStatus, Context context,
				int percentage, String errorMessage, String event) {
			// A null context silently sends nothing.
			if (null == context)
				return;
			Intent intent;
			if (event == null) {
				
				intent = new Intent(BROADCAST_EVENT_KEY);
				// The status is narrowed to a byte, so values above 127 wrap, e.g. 200 becomes
				// -56.
				intent.putExtra(BROADCAST_MESSAGE_KEY, (byte) messageStatus);
			} else {
				
				// The event string itself becomes the action; the status goes out as a full int.
				intent = new Intent(event);
				Bundle bundle = new Bundle();
				bundle.putInt(SMART_ID_ERROR_CODE_BROADCAST_MESSAGE_KEY,
						messageStatus);
				bundle.putInt(SMART_ID_PERCENTAGE_BROADCAST_MESSAGE_KEY,
						percentage);
				bundle.putString(SMART_ID_ERROR_MESSAGE_BROADCAST_MESSAGE_KEY,
						errorMessage);
				intent.putExtras(bundle);
			}

		

			// Local broadcasts are delivered only within this app's process.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}
		
		/**
		 * Unlike the others, this sends a system-wide broadcast with an int extra rather than a
		 * byte.
		 */
		public static void broadcastNetworkState(int messageStatus, Context context){
			
			// A null context silently sends nothing.
			if (null == context)
				return;
			
			Intent intent;
			intent = new Intent(ACTION_NETWORK_CHANGE);
			intent.putExtra(BROADCAST_MESSAGE_KEY, messageStatus);
			context.sendBroadcast(intent);
					
		}
		/**
		 * This method will send the message status of video download, such as starting progress
		 * percentage and completed
		 * @param status
		 * @param context
		 */
		public static void broadcastVideoSyncStatus(int status, Context context) {			
			// A null context only logs an error, and the error is logged regardless of the logging
			// switch.
			if (null == context) {
				JdsuLog.e(LogUtils.NETWORK_LOG_TAG,"-----broadcastVideoSyncStatus: Context is null not sending bcast ");
			} else {
				Intent intent = new Intent(ACTION_VIDEO_SYNC_STATUS);
				// The status is sent as an int extra under its own key.
				intent.putExtra(VIDEO_SYNC_STATUS_BROADCAST_MESSAGE_KEY, status);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
}
