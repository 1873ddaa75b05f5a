/*
 * Synchronizes Channel.plist in the documents directory with a remote copy on a background thread
 * started by start. run reads the current channel dictionary, seeding the file from a bundled
 * asset on first use. It then takes its channelURL, sends an HTTPS GET and compares the response's
 * Last-Modified time with the value saved in shared preferences. When no value is saved, or the
 * two differ, the body replaces Channel.plist and the new header string is saved. One status code
 * reaches the listener per run. The connection and streams live in fields so that abortConnection,
 * called from run's finally block or from releaseObjects, can close them.
 */
package com.daldevex.sctps.cloudsync;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.daldevex.sctps.cloudutils.ChannelUpdateListener;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.cloudutils.CloudSynchErrorCodes;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 
 * This Class contains required methods for Synchronizing Channel plist with Cloud
 * 
 *
 */
public class ChannelUpdater implements Runnable {
	/**
	 * Date.compareTo returns 0 only when both times are equal to the millisecond.
	 */
	private static final int DATE_COMPARED_RESULT_SIMILAR = 0;
	private static final String LAST_MODIFIED_RESPONSE_HEADER_KEY = "Last-Modified";
	/**
	 * Bytes copied per read while downloading the plist.
	 */
	private static final int CHANNEL_STREAM_BUFFER_SIZE = 1024;
	private static final String CHANNEL_URL_KEY = "channelURL";
	public static final String CHANNEL_PLIST_FILE_NAME = "Channel.plist";
	private static final String HTTP_GET_REQUEST_KEY = "GET";
	public static final String INITIAL_CHANNEL_PLIST_FILE_NAME = "initialchannel.plist";
	
	Context mContext = null;
	
	InputStream mInputStream = null;
	OutputStream mOutputStream = null;
	HttpsURLConnection mConnection = null;
	String documentDirPath = null;
	
	/**
	 * Static, so it is shared by every instance; start clears it and releaseObjects sets it.
	 */
	static boolean sDiscontinueThread = false;
	
	ChannelUpdateListener mChannelUpdateListener = null;

	public ChannelUpdater(Context context) {
		
		mContext = context;
		
	}
	
	/**
	 * Each call starts a new thread running run on this same instance, so concurrent runs share
	 * the connection and stream fields.
	 */
	public void start() throws NullPointerException, SocketException {
		sDiscontinueThread = false;
		new Thread(this).start();
	}
	
	public void setListener(ChannelUpdateListener channelUpdateListener) {
		mChannelUpdateListener = channelUpdateListener;
	}

	@Override
	public void run() {
		
		// Parsing channel plist and getting Current Channel, and it's URL
		
		try {
			// Starts as failure so every early return and caught exception reports failure.
			int status = CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_FAILED;
			
			try {
			 NSDictionary currentChannelDictionary = getCurrentChannel();
			 
			 // Null when the documents path is unavailable or the plist cannot be read or parsed.
			 if(currentChannelDictionary == null) { // Checking, Null or Not, just to make sure things are proper!
				 JdsuLog.e("Channel Update", "Abort Operation, Channel not found!");
				 callbackStatus(status);
				 return;
			 }
			 
			 NSObject channelUrlObject = currentChannelDictionary.objectForKey(CHANNEL_URL_KEY);
			 // A system property named sctps.channel.url takes precedence over the plist value;
			 // without it, the plist value (possibly null) is used.
			 String channelUrl = System.getProperty("sctps.channel.url", channelUrlObject == null ? null : channelUrlObject.toString()); // URL, the main element needed for synching channel!
			 // validating URL
			 if(channelUrl == null || channelUrl.length() <= 0) { 
				 JdsuLog.e("Channel Update", "Abort Operation, key -> "+CHANNEL_URL_KEY+" doesn't exists!");
				 callbackStatus(status);
				 return;
			 }
			 
			 JdsuLog.i("Channel Update", " Request Update Channel, URL => "+channelUrl);
			 // Trail to Update the channel!
			 status = updateChannel(channelUrl);
			// giving feed back to the registered Listener!
			 callbackStatus(status);
			} catch(IOException exception) {
				JdsuLog.i("Channel Update", "Channl Update thread init exception");
				JdsuLog.dumpException(exception);
				// Only IOException is caught here; other exceptions skip the callback, but the
				// finally block still closes the resources.
				callbackStatus(status);
			}
		} finally {
			// Releasing required resources.Just to make sure connections and streams are not keep opening.
			abortConnection();
		}
	}
	
	/**
	 * The listener is copied to a local first, so releaseObjects clearing the field between the
	 * check and the call cannot cause a null dereference.
	 */
	private void callbackStatus(int status) {
		
		ChannelUpdateListener listener = mChannelUpdateListener;
		if (listener != null) {
			listener.onChannelStatusUpdate(status);
		}

	}

	/**
	 * documentDirPath is resolved once and reused. A plist whose root is not a dictionary fails
	 * the cast, is caught below and yields null.
	 */
	private NSDictionary getCurrentChannel() {
		
		NSDictionary currentChannel = null;
		try {
			
			if(documentDirPath == null) {
				documentDirPath = CloudSyncuUtils.getDocumentsDirPath(mContext);
			}
			
			if(documentDirPath != null && documentDirPath.length() > 0) {
				// finding Main Plist, in document directory, If its exists in document directory Then updated Channel Plist!
				File channelPlistFile = new File(documentDirPath + CHANNEL_PLIST_FILE_NAME);
				JdsuLog.i("Channel Update", "Channel Plist File Path => "+channelPlistFile.getAbsolutePath());
				if (channelPlistFile.exists()) {
					JdsuLog.i("Channel Update", "File Found, getting current channel...");
					currentChannel =  (NSDictionary) PropertyListParser.parse(channelPlistFile);
				} else {
					// If Not Found Load bundle Default Plist Then copy that same in document directory!
					JdsuLog.i("Channel Update", "File doesn't exist in the document directory");
					JdsuLog.i("Channel Update", "Reading Bundled, asset location...File Name : "+INITIAL_CHANNEL_PLIST_FILE_NAME);
					InputStream inputStream = mContext.getAssets().open(INITIAL_CHANNEL_PLIST_FILE_NAME);
					currentChannel = (NSDictionary) PropertyListParser.parse(inputStream);
					JdsuLog.i("Channel Update", "Saving "+INITIAL_CHANNEL_PLIST_FILE_NAME+" as "+CHANNEL_PLIST_FILE_NAME+" to documents");
					// The asset copy is written out as XML, so later runs take the file branch
					// above instead of reading the asset again.
					PropertyListParser.saveAsXML(currentChannel, channelPlistFile);
				}
			} else {
				JdsuLog.w("Channel Update", "Something went wrong, please check memory, Document directory not found!");
			}
		} catch(Exception exception) {
			JdsuLog.e("Channel Update", "Exception caught while parsing " +
					CHANNEL_PLIST_FILE_NAME+" file");
			JdsuLog.dumpException(exception);
			currentChannel = null;
		}
		return currentChannel;
	}

	public int updateChannel(String channelUrl) throws IOException {
		
		JdsuLog.i("Channel Update", "getChannelUpdate, URL => "+channelUrl);
		
		int status = CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_FAILED;
		
		if(channelUrl == null || channelUrl.length() <= 0) {
			// Falling back, If url is invalid!
			JdsuLog.i("Channel Update", "Channel Update Failed, empty url");
		} else {
			URL url = new URL(channelUrl);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			// Kept in a field so synchronizeWithServer reads this same response and
			// abortConnection can disconnect it.
			mConnection = connection;
			connection.setRequestMethod(HTTP_GET_REQUEST_KEY);
			connection.connect();
		    
			// getLastModified returns 0 when the header is missing, which becomes the epoch date
			// here.
			Date lastModifiedTimeResponseHeader = new Date(connection.getLastModified());
			
			// Holds the raw Last-Modified string saved after the last complete download.
			String storedModifiedTime = CloudSyncuUtils.getValueFromSharedPreference(mContext,
					"Sync_Cloud_Pref", "lastChannelModifiedTime");

			if(storedModifiedTime != null && storedModifiedTime.length() > 0) {
				
				JdsuLog.i("Channel Update", "Found, Stored channel ModifiedTime "+storedModifiedTime);
				
				Date storedModifiedDate = CloudSyncuUtils.convertStringToDate(storedModifiedTime);
				
				// An unparseable stored value leads to neither a download nor in-sync; the failure
				// status is returned.
				if(storedModifiedDate == null) {
					JdsuLog.e("Channel Update","Parsing Failed, unable to convertStringToDate");
				} else {
					// Any difference, older or newer, triggers a download; only an exact match
					// counts as already in sync.
					int dateComparision = lastModifiedTimeResponseHeader.compareTo(storedModifiedDate);
					if (dateComparision == DATE_COMPARED_RESULT_SIMILAR) {
						JdsuLog.i("Channel Update","File not modified, already in synch");
						status = CloudSynchErrorCodes.CHANNEL_FILE_ALREADY_IN_SYNCH;
					} else {
						JdsuLog.i("Channel Update", "File modified, starting synchronization...");
						status = synchronizeWithServer();
					}
				}
			} else {
				JdsuLog.i("Channel Update", "ChannelUpdate Status -> First time downloading the files");
				status = synchronizeWithServer();
			}
		}
		return status;
	}

	/**
	 * Works on the response of the connection opened by updateChannel, so it must be called after
	 * that connection exists.
	 */
	private int synchronizeWithServer() throws IOException {
		JdsuLog.i("Channel Update", "Channel synchronization in progress...");
		int status = CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_FAILED;
		HttpsURLConnection connection = mConnection;
		if(connection == null) {
			JdsuLog.i("Channel Update", "Channel synchronization Failed, Connection not establised");
		} else {
			int responseCode_RemoteHttpServer = connection.getResponseCode();
			// Only HTTP 200 writes the file; every other code returns failure without touching
			// Channel.plist.
			if(responseCode_RemoteHttpServer == HttpsURLConnection.HTTP_OK) {
				
				 Map<String, List<String>> responseHeader = connection.getHeaderFields();
				 
					if(responseHeader != null && responseHeader.size() > 0) {
						
						List<String> lastModifiedMappingList = 
								responseHeader.get(LAST_MODIFIED_RESPONSE_HEADER_KEY); 
						
						// A download happens only when the response carries a non-empty
						// Last-Modified header, because that string is what gets saved for the
						// next comparison.
						if(lastModifiedMappingList != null && lastModifiedMappingList.size() > 0) {
							
							String modifiedTime = lastModifiedMappingList.get(0);
							
							if(modifiedTime != null && modifiedTime.length() > 0) {
								
								InputStream inputStream = connection.getInputStream();
								mInputStream = inputStream;
								
								if(documentDirPath == null) {
									documentDirPath = CloudSyncuUtils.getDocumentsDirPath(mContext);
								}
								
								String downloadPath = documentDirPath + CHANNEL_PLIST_FILE_NAME;
								
								File channelFile = new File(downloadPath);
								
								// The old file is removed before writing. If the download then
								// fails, no Channel.plist remains, and the next getCurrentChannel
								// seeds it again from the asset.
								if (channelFile.exists()) {
									channelFile.delete();
								}

								JdsuLog.i("Channel Update", "Channel Synchronization, Writting to file..");
								
								OutputStream outputStream = new FileOutputStream(downloadPath);
								// Closed later by abortConnection, not in this method.
								mOutputStream = outputStream;
								
								byte[] buffer = new byte[CHANNEL_STREAM_BUFFER_SIZE];
								
								int count;
								int totalBytesRed = 0;
								try {
									while((count = inputStream.read(buffer)) != -1) {
										outputStream.write(buffer, 0, count);
										totalBytesRed += count;
									}
								} catch(IOException exception) {
									channelFile.delete();
									throw exception;
								}
								
								JdsuLog.i("Channel Update", "Channel Synchronization, Write Completed Successfully");
								JdsuLog.i("Channel Update", "Channel Synchronization, Created File => "+downloadPath+" Red Bytes : "+totalBytesRed);
								
								// Saved only after the whole body is copied, so an interrupted
								// download leaves the old time and is retried on the next run.
								CloudSyncuUtils.storeValueInPreference(mContext, "Sync_Cloud_Pref",
										"lastChannelModifiedTime", modifiedTime);
								
								status = CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_SUCCESS;
								
							}
						}
					}
				
			} else {
				JdsuLog.e("Channel Update", "Channel Synchronization Failed, Http Response : "+responseCode_RemoteHttpServer);
				status = CloudSynchErrorCodes.CHANNEL_FILE_UPDATE_FAILED; // Communication error!
			}	 
		}
		return status;
	}

	/**
	 * May be called from another thread while run is active; abortConnection is synchronized, so
	 * this close and the one in run's finally block do not interleave.
	 */
	public void releaseObjects() {
		
		stopRunningThreads();
		abortConnection();
		if(mChannelUpdateListener != null) {
			mChannelUpdateListener = null;
		}
		
	}
 
	private void stopRunningThreads() {
		sDiscontinueThread = true;
	}
	/**
	 * Closes output, then input, then the connection, nulling each field so a second call does
	 * nothing.
	 */
	private synchronized void abortConnection() {
		try {
			if(mOutputStream != null) {
				mOutputStream.close();
				mOutputStream = null;
			}
			
			if(mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
			
			if(mConnection != null) {
				mConnection.disconnect();
				mConnection = null;
			}
		} catch(IOException exception) {
			JdsuLog.dumpException(exception);
		}
	}
}
