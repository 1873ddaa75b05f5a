package com.daldevex.sctps.video;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.brightcove.player.media.Catalog;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.database.VideoData;
import com.daldevex.sctps.database.VideoDataDbAdaptor;
import com.daldevex.sctps.network.requesthandler.VideoRequestHandlerCatalog;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.LocalBroadcast;
import com.daldevex.sctps.videoutils.VideoErrorCodes;
import com.daldevex.sctps.videoutils.VideoUpdateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class synchronizes the video list with the bright cove cloud. It reads
 * the current channel plist, requests the playlist for the channel's video ID,
 * parses the received data and adds the details to the private data tables of
 * the application, downloading the thumbnails that are not yet present on the
 * device one by one.
 */
public class VideoSynchManager {
	public static final int VIDEO_SYNCH_STATE_IDLE = 0;
	public static final int VIDEO_SYNCH_STATE_BUSY = 1;
	
	private static final String VIDEO_ID_CHANNEL_KEY = "videoPlaylistID";
	Context mContext = null;
	Catalog mCatalog;
	
	private VideoDataDbAdaptor mVideoDataDbAdaptor = null;
	private VideoUpdateListener mVideoUpdateListener = null;
	
	/**
	 * sState is shared by all instances, so only one sync can run at a time across the process.
	 */
	private static int sState = VIDEO_SYNCH_STATE_IDLE;
	private static Object sLock = new Object();

	/**
	 * This is an atomic test-and-set. It returns true only for the caller that moves the state
	 * from idle to busy, and that caller must later go through callbackStatus to release it.
	 */
	public static boolean checkAndSetVideoSyncManagerState() {
		boolean status;

		synchronized (sLock) {
			if (sState == VIDEO_SYNCH_STATE_IDLE) {
				sState = VIDEO_SYNCH_STATE_BUSY;
				status = true;
			} else {
				status = false;
			}
		}
		return status;
	}

	public static void setVideoSyncManagerState(final int state) {
		synchronized (sLock) {
			sState = state;
		}
	}
	
	// *************** VideoData Map Keys
		private static final String ID_VIDEO_MAP_KEY = "id";
		private static final String DURATION_VIDEO_MAP_KEY = "duration";
		private static final String SHORT_DESCRIPTION_VIDEO_MAP_KEY = "shortDescription";
		private static final String LONG_DESCRIPTION_VIDEO_MAP_KEY = "longDescription";
		private static final String STILL_IMAGE_URI_VIDEO_MAP_KEY = "stillImageUri";
		private static final String NAME_VIDEO_MAP_KEY = "name";
		private static final String THUMBNAIL_URI_VIDEO_MAP_KEY = "thumbnailURL";
		private static final String PUB_ID_VIDEO_MAP_KEY = "pubId";
		private static final String LENGTH_VIDEO_MAP_KEY = "length";

	public VideoSynchManager(Context context) {
		mContext = context;
	}

	/**
	 * Listeners
	 */
	public void setListener(VideoUpdateListener sListener) {
		this.mVideoUpdateListener = sListener;
	}

	/**
	 * This function reads the channel plist file and extracts the videoID
	 * present for each channel and then calls the videoPlayList Task to
	 * initiate the playlist download.
	 */
	public void startSynch() {
		JdsuLog.i("Channel Update", "Video Synch is in progress...");

		NSDictionary currentChannel = getCurrentChannel();
		if (currentChannel == null) {
			JdsuLog.e("Channel Update",
					"Abort Operation, Channel not found!");
			callbackStatus(VideoErrorCodes.VIDEO_UPDATE_FAILED);
		} else {
			// If the key is absent, objectForKey returns null and the abort path below runs.
			Object videoIdObj = currentChannel.objectForKey(VIDEO_ID_CHANNEL_KEY);
			String videoId = (videoIdObj == null) ? null : videoIdObj.toString();
			if (videoId == null || videoId.length() <= 0) {
				JdsuLog.e(
						"Channel Update",
						"Abort Operation, key -> "+VIDEO_ID_CHANNEL_KEY+" doesn't exist!");
				callbackStatus(VideoErrorCodes.VIDEO_UPDATE_FAILED);
			} else {
				JdsuLog.i("Channel Update", "BrightCove, Getting playlist for Video ID => "
						+ videoId);
				VideoPlayListAsyncTask playlistAsyncTask = new VideoPlayListAsyncTask(
						mContext);
				playlistAsyncTask.execute(videoId);
			}
		}
	}

	/**
	 * This task receives the playlist for each video ID received from the
	 * channel plist file
	 */
	private class VideoPlayListAsyncTask extends
			AsyncTask<String, Void, JSONObject> {
		public VideoPlayListAsyncTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
			// Pre Execute Task
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			VideoRequestHandlerCatalog vd = new VideoRequestHandlerCatalog(
					"YOUR_BRIGHTCOVE_READ_TOKEN");
			return vd.getVideoPlaylistJSON(params[0]);
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			// Post Execute Task
			JdsuLog.i("Channel Update", "BrightCove, playlist received");

			try {
				// If the request returned null, this throws a NullPointerException. The generic
				// catch below then reports failure and releases the state.
				JSONObject playlist = result.getJSONObject("result");
				
				if (playlist == null || playlist.getString("status").equals("error")) {
					JdsuLog.w("Channel Update", "BrightCove, No Data Found, playlist empty");
					
					callbackStatus(VideoErrorCodes.VIDEO_UPDATE_FAILED);
					
					// This runs after callbackStatus, so a listener sees the failure before the
					// toast appears.
					Toast.makeText(mContext, playlist.getString("message"),
							Toast.LENGTH_LONG).show();
				} else {
					// Database writes and thumbnail downloads run off the UI thread. onPostExecute
					// itself runs on the main thread.
					Thread processThread = new Thread() {
						@Override
						public void run() {
							int processStatus = processPlayList(playlist);
							callbackStatus(processStatus);
						}
					};
					processThread.start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				JdsuLog.w("Channel Update", "BrightCove, No Data Found, playlist empty");
				callbackStatus(VideoErrorCodes.VIDEO_UPDATE_FAILED);
			} catch (Exception exp) {
				exp.printStackTrace();
				JdsuLog.w("Channel Update", "BrightCove, No Data Found, playlist empty");
				
				callbackStatus(VideoErrorCodes.VIDEO_UPDATE_FAILED);
			}
		}
	}
	
	/**
	 * This function takes the playlist, parse it and extract the required
	 * details into the local db; when every entry is stored, the rows of videos no longer
	 * listed are removed.
	 * @param playlist the playlist received from the cloud. 
	 * @return returns the status of the operation. (-1: FAILED), 0:SUCCESS
	 */
	private int processPlayList(final JSONObject playlist) {
		JSONArray videoDataArray = null;
		// plistCount is never updated, so the log line below always reports 0 entries.
		int plistCount = 0;
		int successCount = 0;
		ArrayList<String> listedIds = new ArrayList<String>();

		// Resolve Videos Array
		try {
			videoDataArray = playlist
					.getJSONObject("data")
					.getJSONArray("videos");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JdsuLog.i("Channel Update", "BrightCove, Got the playlist, Entries : "
				+ plistCount);

		// If the "data" or "videos" keys are missing, the array stays null and the sync fails.
		if (videoDataArray == null) {
			return VideoErrorCodes.VIDEO_UPDATE_FAILED;
		}
		int videoCount = videoDataArray.length();
		
		if (videoDataArray != null) {
			for (int loopCounter = 0; loopCounter < videoCount; loopCounter++) {
				try {
					JSONObject videoDataJSON = videoDataArray
							.getJSONObject(loopCounter);
					
					VideoData videoDataCurrent = new VideoData();
					videoDataCurrent.mVideoId = videoDataJSON
							.getString(ID_VIDEO_MAP_KEY);
					listedIds.add(videoDataCurrent.mVideoId);
					videoDataCurrent.mDuration = Integer
							.parseInt(videoDataJSON.getString(LENGTH_VIDEO_MAP_KEY));
					videoDataCurrent.mShortDescription = videoDataJSON
							.getString(SHORT_DESCRIPTION_VIDEO_MAP_KEY);
					videoDataCurrent.mLongDescription = videoDataJSON
							.getString(LONG_DESCRIPTION_VIDEO_MAP_KEY);
					// No asset ID is taken from the playlist, so an empty value is always stored.
					videoDataCurrent.mBestAssetId = "";
					videoDataCurrent.mTitle = videoDataJSON
							.getString(NAME_VIDEO_MAP_KEY);
					videoDataCurrent.mImageURI = videoDataJSON
							.getString(THUMBNAIL_URI_VIDEO_MAP_KEY);
									
					// The adaptor opens lazily once and stays open until releaseObjects.
					if (mVideoDataDbAdaptor == null) {
						mVideoDataDbAdaptor = new VideoDataDbAdaptor(mContext);
						mVideoDataDbAdaptor.open();
					}

					// A failed thumbnail does not stop the record from being saved, because the
					// result is ignored.
					processThumbnail(videoDataCurrent.mVideoId,
							videoDataCurrent.mImageURI);

					// The ID is escaped as a quoted SQL literal before it is put into the where
					// clause.
					VideoData videoDataPrevious = mVideoDataDbAdaptor.getData("video_id = "
							+ DatabaseUtils.sqlEscapeString(videoDataJSON.getString(ID_VIDEO_MAP_KEY)));
					if (videoDataPrevious == null) {
						JdsuLog.i("AutoUpdate Files", "Inserting record to database..");
						
						// New records are stored with watched set to 1. Existing records keep
						// their previous watched value.
						videoDataCurrent.mWatched = 1;
						
						long insertRetCode = mVideoDataDbAdaptor
								.insert(videoDataCurrent);
						
						JdsuLog.i("AutoUpdate Files", "Insert Completed, ret code : "
								+ insertRetCode);

						// A return code of 0 counts as success for both insert and update.
						if (insertRetCode == 0) {
							successCount++;
						} else {
							JdsuLog.i("AutoUpdate Files", "Insert Failed!");
						}
					} else {
						JdsuLog.i("AutoUpdate Files", "ID Already exist, updating record...");
						
						videoDataCurrent.mWatched = videoDataPrevious.mWatched;
											
						long updateRetCode = mVideoDataDbAdaptor
								.update(videoDataCurrent);
						
						JdsuLog.i("AutoUpdate Files", "Update Completed, ret code : "
								+ updateRetCode);
						
						if (updateRetCode == 0) {
							successCount++;
						} else {
							JdsuLog.i("AutoUpdate Files", "Update Failed!");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (successCount == videoCount && mVideoDataDbAdaptor != null) {
			mVideoDataDbAdaptor.delete("video_id NOT IN (" + TextUtils.join(",", Collections.nCopies(listedIds.size(), "?")) + ")",
					listedIds.toArray(new String[0]));
		}
		// An entry that fails to parse counts as a failure. The whole sync succeeds only when
		// every entry was stored, and an empty list counts as success.
		return ((successCount < videoCount) ? (VideoErrorCodes.VIDEO_UPDATE_FAILED) : VideoErrorCodes.VIDEO_UPDATE_SUCCESS);
	}

	/**
	 * This function take the url to be downlaoded and proceeds to check for
	 * the thumbnails existance in either assets or documents. If found, it
	 * returns the status else downloads the image and returns the status.
	 * @param videoId the identity of the thumbnail to be downlaoded for
	 * future reference
	 * @param url the URL of the resource to be downloaded
	 * @return returns the download status. if it was some previous run. 
	 * It returns true.
	 */
	private boolean processThumbnail(final String videoId, final String url) {
		boolean ret = false;
		JdsuLog.i("AutoUpdate Files", "Processing thumbnail....");
		
		// A null or empty ID or URL skips the work and reports false.
		if ((videoId != null) && (videoId.length() > 0) && (url != null)
				&& (url.length() > 0)) {
			// The downloaded copy in the documents directory is checked before the bundled assets.
			boolean isThumbnailInDoc = checkThumnailInDocument(videoId);
			
			if (isThumbnailInDoc) {
				JdsuLog.i("AutoUpdate Files", "Stop to downlaod , thumbnail was exist in document.");				
				ret = true;
			} else {
				boolean isThumbnailInAsset = checkThumnailInAsset(videoId);				
				if (isThumbnailInAsset) {
					JdsuLog.i("AutoUpdate Files", "Stop to downlaod , thumbnail was exist in Asset.");					
					ret = true;
				} else {
					ret = startDownloading(url, videoId);					
				}
			}
		} else {
			JdsuLog.i("AutoUpdate Files", "Failed to process, empty input");
		}
		return ret;
	}

	/**
	 * This function prseent in the assets (bundle) for the thumbnail.
	 * @param videoId the ID of the file which is to be searched.
	 * @return returns true if it exist in the assets (bundle) of application
	 * else returns false.
	 */
	private boolean checkThumnailInAsset(final String videoId) {
		boolean isThumbPresent = false;
		AssetManager assets = mContext.getResources().getAssets();
		try {
			// Only the root of the assets is searched, for a file named by the ID with ".png".
			isThumbPresent = Arrays.asList(assets.list("")).contains(videoId + ".png");
		} catch (IOException e) {
			isThumbPresent = false;
			e.printStackTrace();
		}
		return isThumbPresent;
	}

	/**
	 * This function checks for the existance of the thumbnail in the documents
	 * directory (downloaded from cloud previously))
	 * @param videoId the ID if the thumbnail file to be searched.
	 * @return returns true if it exist else false.
	 */
	private boolean checkThumnailInDocument(final String videoId) {
		// The documents path is concatenated without a separator, so it must already end with one.
		String thumbnailPath = FileUtils.getDocumentsDirPath(mContext)
				+ "thumbnail/";

		File fThumbnail = new File(thumbnailPath + videoId + ".png");
		return fThumbnail.exists();
	}

	/**
	 * This function proceeds to download and store the file on the device to
	 * the physical drive.
	 * @param urlStr the URL of the file (thumbnail) to be downloaded
	 * @param videoId the ID of the video for future reference
	 * @return returns true on successful downloading of file else returns
	 * false.
	 */
	private boolean startDownloading(final String urlStr,
			final String videoId) {
		JdsuLog.i("UILayer", "Starting thumbnail downlaoding of " + videoId + " ....");
		InputStream input = null;
		OutputStream output = null;
		File thumbnail = null;
		try {
			// Create a URL for the desired page, create input stream from
			// it.
			URL url = new URL(urlStr);
			input = url.openStream();

			// Reads the http bytes from data stream and write to a file
			String thumbnailPath = FileUtils.getDocumentsDirPath(mContext)
					+ "thumbnail/";

			File storagePath = new File(thumbnailPath);
			storagePath.mkdirs();

			// A failed read deletes the partial file, so the next run downloads it again.
			thumbnail = new File(storagePath, videoId + ".png");
			output = new FileOutputStream(thumbnail);

			byte[] buffer = new byte[1024];
			int bytesRead;
			// The loop ends when read returns -1 at end of stream.
			while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
				// Write contents from the buffer
				output.write(buffer, 0, bytesRead);
			}

			JdsuLog.i("UILayer", "Thumbnail downlaoded successfuly: " + videoId + " ....");
			
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (thumbnail != null) {
				thumbnail.delete();
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void callbackStatus(final int status) {
		// Every finish path resets the shared state to idle before notifying, so a listener may
		// start a new sync right away.
		setVideoSyncManagerState(VIDEO_SYNCH_STATE_IDLE);
		if (mVideoUpdateListener != null) {
			JdsuLog.i("AutoUpdate Files", "Callback Fired, Status : "
					+ status);
			mVideoUpdateListener.onVideoUpdate(status);
		}
		// The broadcast is sent even when no listener is registered.
		LocalBroadcast.broadcastVideoSyncStatus(status, mContext);
	}

	/**
	 * This function gets the channel dictionary from the plist file for
	 * processing from the cloud.
	 * @return the root dictionary.
	 */
	private NSDictionary getCurrentChannel() {
		NSDictionary rootDict;
		try {
			String documentDirPath = CloudSyncuUtils.getDocumentsDirPath(mContext);
			if (documentDirPath != null && documentDirPath.length() > 0) {
				
				// The documents path must end with a separator, because the file name is appended
				// directly.
				File channelPlistFile = new File(documentDirPath + "Channel.plist");
				JdsuLog.i("Channel Update", "Channel Plist File Path => "
						+ channelPlistFile.getAbsolutePath());
				
				if (channelPlistFile.exists()) {
					JdsuLog.i("Channel Update", "File Found, getting current channel...");
					
					rootDict = (NSDictionary) PropertyListParser
							.parse(channelPlistFile);
				} else {
					// Handle No File case [Read Asset Channel Plist, copy to
					// previous location]
					JdsuLog.i("Channel Update", "File doesn't exist in the document directory");
					JdsuLog.i("Channel Update", "Reading Bundled, asset location...File Name : " + "initialchannel.plist");
					
					// On first run the bundled plist is parsed and saved as Channel.plist, and
					// later runs read that saved copy.
					InputStream inputStream = mContext.getAssets().open(
							"initialchannel.plist");
					rootDict = (NSDictionary) PropertyListParser
							.parse(inputStream);
					
					JdsuLog.i("Channel Update", "Saving initialchannel.plist as Channel.plist to documents");
					PropertyListParser.saveAsXML(rootDict, channelPlistFile);
				}
			} else {
				JdsuLog.w("Channel Update", "Something went wrong, please " +
						"check memory, Document directory not found!");
				
				rootDict = null;
			}
		} catch (Exception exception) {
			JdsuLog.e("Channel Update", "Exception caught while parsing Channel.plist file");
			JdsuLog.dumpException(exception);
			rootDict = null;
		}
		return rootDict;
	}
	
	public void releaseObjects() {
		if (mVideoUpdateListener != null) {
			mVideoUpdateListener = null;
		}

		if (mVideoDataDbAdaptor != null) {
			mVideoDataDbAdaptor.close();
			mVideoDataDbAdaptor = null;
		}

		System.gc();
	}

	/**
	 * This read happens without the lock, so the value may be stale.
	 */
	public static int getState() {
		return sState;
	}
}
