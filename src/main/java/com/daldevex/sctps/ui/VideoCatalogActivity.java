/*
 * Shows the videos stored in a local database as a list, plays a tapped video and downloads the
 * ones the user picks. A tapped video plays from its local .mp4 under the documents folder's
 * "videos/" if that file exists; otherwise a stream URL is first fetched from the Brightcove
 * catalog. Downloading runs in two stages: VideoURLAsyncTask resolves the URL of each checked row
 * one at a time, then starts one DownloadFile task per URL, and each writes a temp file that it
 * copies to the final name. The refresh button starts VideoSynchManager, whose result reaches
 * onVideoUpdate and then the static mHandler, which reloads the list and deletes files the
 * database no longer lists. Widgets, the adapter, the list and the context are static fields, so
 * the static helpers work on whichever instance last ran onCreate.
 */
package com.daldevex.sctps.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brightcove.player.media.Catalog;
import com.daldevex.sctps.R;
import com.daldevex.sctps.adapters.VideoCatalogBaseAdapter;
import com.daldevex.sctps.database.VideoData;
import com.daldevex.sctps.database.VideoDataDbAdaptor;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.network.requesthandler.VideoRequestHandlerCatalog;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.ProgressWheel;
import com.daldevex.sctps.video.VideoSynchManager;
import com.daldevex.sctps.videoutils.VideoUpdateListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync results reach onVideoUpdate, through the local status broadcast registered in onCreate and
 * through the listener interface.
 */
public class VideoCatalogActivity extends BaseActivity implements VideoUpdateListener {

	/* Widgets */
	public static	ImageButton	btnImgRefresh;
	/**
	 * These buttons are static so the static handler, showDefaultControl and getDataFromDatabase
	 * can reach them. Each stays null until setLayout finds it, which is why most show and hide
	 * helpers check for null first.
	 */
	public static	Button		btnDownloadSelection;
	public static 	Button		btnCancelDownload;
	public static 	Button		btnDownload;
	public static 	Button		btnSelectAll;
	public static 	Button		btnSelectNone;
	public static 	Button		btnCancel;
	public static 	ListView	mListviewVideoCatalog			= null;
	public static 	boolean		isVisibleCheckbox				= true;
	public static 	boolean		isVisibleRightArrow				= true;	
	public static	boolean		isSelectAll						= false;
	public static 	boolean		isDownloadTap					= false;
	
	/**
	 * Set to this activity in onCreate. Static code and the inner tasks use it as the Context for
	 * file paths, dialogs, toasts and database adaptors.
	 */
	public static	Context		mContext;
	
	LinearLayout linVedioBottonBar2;			

	/* Data var */
	private Intent								mIntent;
	public static int							media_length;
	public static int							downloadCounter					= 0;
	public static int							catalogCounter					= 0;
	
	/* Constant */
	protected static final String	TAG								= "VideoCatalogActivity";
	/**
	 * The "what" code and request bytes that tell the handler a sync result apart. onVideoUpdate
	 * maps status 0 to byte 2 (success) and status -1 to byte 3 (failed).
	 */
	private static final int		KEY_VIDEO_UPDATE_RESPONSE		= 1002;
	private static final byte		VIDEO_UPDATE_SUCCESS_REQUEST_BYTE	= 2;
	private static final byte		VIDEO_UPDATE_FAILED_REQUEST_BYTE	= 3;
	
	/* Objects */
	static ArrayList<VideoData> 	mVideoList;
	/**
	 * Holds the same VideoData objects whose flags the buttons and tasks change. After a flag
	 * changes, notifyDataSetChanged must be called so the rows redraw.
	 */
	public static VideoCatalogBaseAdapter 	mVideoBaseAdapter;
	static ProgressBar				mProRefresh;
	public static RelativeLayout  	linRefresh;
	final HashMap<String, String> 	options 						= new HashMap<String, String>();
	List<String> 					values;
	private RelativeLayout.LayoutParams 	mLayoutParams;
	/**
	 * Kept so onPause can cancel a play task that is still fetching.
	 */
	private VideoDataPlayAsyncTask 	mVideoPlayTask;
	/**
	 * Kept so cancelAllDownloads can tell whether stage one is still running or has already handed
	 * off to DownloadFile tasks.
	 */
	private VideoURLAsyncTask		mVideoURLAsyncTask;
	/**
	 * Assigned at the start of VideoURLAsyncTask.doInBackground. cancelAllDownloads aborts its
	 * HTTP post so that a blocked request ends.
	 */
	VideoRequestHandlerCatalog 		mVideoRequestHandlerCatalog;
	/**
	 * Created lazily in startSynchManager and set back to null by releaseSynchManager once a
	 * result arrives, so the next refresh builds a new manager.
	 */
	VideoSynchManager 				mVideoSynchManager = null;;
	/**
	 * Holds one DownloadFile per URL from the latest stage-one run, in URL order. It is replaced
	 * each time stage one finishes, and every DownloadFile scans it when it ends to see whether
	 * the whole batch succeeded.
	 */
	private ArrayList<DownloadFile> downloadFileArray;
	private FinishReceiver 			finishReceiver;
	/**
	 * True while the checkbox selection mode is on. A list tap then toggles that row's check
	 * instead of playing the video.
	 */
	private boolean 	mIsDownloadSelectionEnable				= false;

	/* Request type(s) */
	public static final byte		NOTIFY_REQUEST_BYTE				= 1;

	/* Response Key(s) */
	public static final int			KEY_DOWNLOAD_FILE_RESPONSE		= 1001;

	/* Request key(s) */
	public static final String		KEY_REQUEST_BYTE				= "requestbyte";

	/*********************************** Variable *******************************/
	Catalog catalog;
	/**
	 * Passed to every VideoRequestHandlerCatalog built here, for playback and for resolving
	 * download URLs.
	 */
	private static final String 	readToken = "YOUR_BRIGHTCOVE_READ_TOKEN";
	
	private BroadcastReceiver mNetworkStateBroadcast	= new BroadcastReceiver() {			
        @Override
        public void onReceive(Context context, Intent intent) {			            
        	// Registered in onCreate for the action "actiionnetworkchange". An extra "brdmessage"
        	// of 0 is handled as loss and 1 as connect; any other value, including the -1 default
        	// for a missing extra, does nothing.
        	int connectionState	= intent.getIntExtra("brdmessage", -1);
        	switch (connectionState) {
				case 0:
					JdsuLog.e("UILayer", "\tVideo, Event received  : Connection Lost. Hide controls");
					// Downloads are cancelled before the controls are hidden, because
					// cancelAllDownloads ends with showDefaultControl. Hiding after it keeps the
					// refresh and Downloads buttons off while offline.
					cancelAllDownloads();
					hideAllDownloadControl();
					break;
				case 1:
					JdsuLog.i("UILayer", "\tVideo, Event received  : Connected to network. Show Controls");
					showDownloadControl();
					break;				
				default:
					break;
			}
        }
    };
	
    private BroadcastReceiver  mVideoDownloadStatusBroadcast	= new BroadcastReceiver() {			
        @Override
        public void onReceive(Context context, Intent intent) {            
        	// Forwards the "VideoSyncStatus" extra to onVideoUpdate. There -1 counts as failure
        	// and 0 as success, so a missing extra, which gives -1, is handled as a failed sync.
        	int status			= intent.getIntExtra("VideoSyncStatus", -1);
        	onVideoUpdate(status);			
        }
    };
    
	/*********************************** Methods *******************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before setLayout, because getDataFromDatabase and the adapter need mContext.
		mContext = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Puts the layout into the base container. This must come before setLayout, whose
		// findViewById calls look up views in this layout.
		addActivity(R.layout.video_catalog);
		mActionBar.setTitle("Videos");
	
		
		
		setLayout();
		
		finishReceiver = new FinishReceiver();
		// Another component can broadcast this action to cancel downloads running here. The
		// receiver is unregistered in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter("com.mypackage.MyActivity.ACTION_FINISH"));
		
		registerNetworkStateBroadcast();
		registerVideoDownloadStatusLocalBroadcast();
		JdsuLog.v("Video Catalog", "populating the ui");
	}
	
	@Override
	protected void onStart() {
		// Marks the videos tab as current in the settings and in the bottom bar before the base
		// class starts.
		InternalSettings.setCurrentTab(BottomBar.VIDEOS_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.VIDEOS_BOTTOM_BAR_TAB);
		super.onStart();		
	}
	
	/**
	 * Buttons are looked up before getDataFromDatabase runs, because that static method enables or
	 * disables them depending on whether the list is empty.
	 */
	private void setLayout() {
		btnDownloadSelection	= (Button)findViewById(R.id.btn_downloads_selection);
		btnCancelDownload		= (Button)findViewById(R.id.btn_cancel_download);
		btnDownload				= (Button)findViewById(R.id.btn_download);
		btnSelectAll			= (Button)findViewById(R.id.btn_select_all);
		btnSelectNone			= (Button)findViewById(R.id.btn_select_none);
		btnCancel				= (Button)findViewById(R.id.btn_cancel);
		btnImgRefresh			= (ImageButton)findViewById(R.id.btn_img_refresh);
		linVedioBottonBar2		= (LinearLayout)findViewById(R.id.lin_vedio_botton_bar_2);
		mProRefresh				= (ProgressBar) findViewById(R.id.proRefresh);
		linRefresh 				= (RelativeLayout)findViewById(R.id.linRefresh);
		mListviewVideoCatalog	= (ListView)findViewById(R.id.listviewVideoCatalog);
		

		mVideoList				= getDataFromDatabase();
		mVideoBaseAdapter		= new VideoCatalogBaseAdapter(this, mVideoList);
		mListviewVideoCatalog.setAdapter(mVideoBaseAdapter);
		
		setListItemClickListner();
		
		// Default controls are shown first and then hidden again if there is no network manager or
		// it reports no IP connection. So a screen opened offline starts with no download or
		// refresh buttons.
		boolean isIpConnected 	= false;
		showDefaultControl();
		 
		NetworkStateManager networkMgr = InternalSettings.getNetworkStateManager();
		if (networkMgr != null) {
			isIpConnected	 = networkMgr.isIPConnected();			
		}
		 
		if (!isIpConnected) {
			hideAllDownloadControl();
		}
				
		btnImgRefresh.setPadding(Constants.paddingSize_Small, Constants.paddingSize_Small, Constants.paddingSize_Small, Constants.paddingSize_Small);
		
		settingButtonListner();
	}
	public void settingButtonListner() {
		btnImgRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The refresh button stays hidden until mHandler shows it again on a success or
				// failure result. If the sync manager is busy, only the log line runs.
				isDownloadTap = false;
				btnImgRefresh.setVisibility(View.GONE);
				startSynchManager();
			}
		});
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				// Checks only the rows whose download checkbox is visible, which are the ones with
				// no file on disk. Downloaded rows keep their flags.
				for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {

					VideoData vData = (VideoData) mVideoBaseAdapter.getItem(i);
					if (vData.mIsVisibleCheckboxDownload) {
						vData.mIsDownloadChecked = true;
					}
				}
				mVideoBaseAdapter.notifyDataSetChanged();
			}
		});
		btnSelectNone.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {

					VideoData vData = (VideoData) mVideoBaseAdapter.getItem(i);
					if (vData.mIsVisibleCheckboxDownload) {
						vData.mIsDownloadChecked = false;
					}
				}
				mVideoBaseAdapter.notifyDataSetChanged();
			}
		});
		// Leaves selection mode by hiding the checkboxes and restoring the arrows. The
		// mIsDownloadChecked flags keep their values.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				showDefaultControl();
				mIsDownloadSelectionEnable = false;
				
				for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {

					VideoData vData = (VideoData) mVideoBaseAdapter.getItem(i);
					vData.mIsVisibleCheckboxDownload	= false;
					vData.mIsVisibleRightArrow 			= true;
				}
				mVideoBaseAdapter.notifyDataSetChanged();
			}
		});
		btnDownloadSelection.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				// If every listed video already has its .mp4 under "videos/", an alert is shown
				// and selection mode is not entered. With an empty list the loop does not run, so
				// the flag stays true and the alert appears.
				boolean isAllDownloaded = true;
				for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {

					VideoData vData 		= (VideoData) mVideoBaseAdapter.getItem(i);
					String vPath 	 		= FileUtils.getDocumentsDirPath(mContext) + "videos/" + vData.mVideoId + ".mp4";
					File vFile 				= new File(vPath);
					if (! vFile.exists()) {
						isAllDownloaded = false;
						break;
					}
				}
				if (isAllDownloaded) {
					MessageAlertDialog.showAlertDialog(getResources().getString(R.string.all_video_downloaded), getResources()
							.getString(R.string.all_video_downloaded_message), mContext);
				} else {
					
					// Selection mode gives a checkbox only to rows whose file is missing. Rows
					// already on disk lose both the checkbox and the check, so stage one cannot
					// queue them again. The arrow is hidden on every row.
					mIsDownloadSelectionEnable = true;
					
					showAllDownloadControl();					
					for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {

						VideoData vData 		= (VideoData) mVideoBaseAdapter.getItem(i);
						String vPath 	 		= FileUtils.getDocumentsDirPath(mContext) + "videos/" + vData.mVideoId + ".mp4";
						File vFile 				= new File(vPath);
						if (! vFile.exists()) {
							vData.mIsVisibleCheckboxDownload	= true;
						} else {
							vData.mIsVisibleCheckboxDownload	= false;
							vData.mIsDownloadChecked			= false;
						}
						
						vData.mIsVisibleRightArrow			= false;
					}
				}
				mVideoBaseAdapter.notifyDataSetChanged();
			}
		});
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Leaves selection mode on every row, then looks for at least one checked row.
				// With none checked, an alert is shown and the default controls return.
				boolean isNoneSelected = true;
				mIsDownloadSelectionEnable = false;
				for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {

					VideoData vData = (VideoData) mVideoBaseAdapter.getItem(i);
					vData.mIsVisibleCheckboxDownload	= false;
					vData.mIsVisibleRightArrow 			= true;
					if (vData.mIsDownloadChecked) {
						isNoneSelected = false;						
					}
				}
				
				if (! isNoneSelected) {
					String dirPath 			= FileUtils.getDocumentsDirPath(mContext);
					String videoDirPath 	= dirPath + "videos/";
					File fileVideoDirPath 	= new File(videoDirPath);
					// The folder has to exist before any DownloadFile opens its temp file inside
					// it.
					if (!fileVideoDirPath.exists()) {
						fileVideoDirPath.mkdirs();
					}
					
					for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {
						VideoData vData 					= (VideoData) mVideoBaseAdapter.getItem(i);
						vData.mIsVisibleCheckboxDownload	= false;
						vData.mIsVisibleRightArrow 			= true;
						
						if (vData.mIsDownloadChecked) {
							// Each checked row shows a progress bar until its DownloadFile ends or
							// the downloads are cancelled.
							vData.mIsVisibleProgressBarDownload = true;
						}
					}
					showDownloadCancelControl();
					// Stage one reads mIsDownloadChecked from every adapter row to decide what to
					// fetch, so the checks must stay as they are until it finishes.
					getVideoDownloadURL();
				} else {
					MessageAlertDialog.showAlertDialog(getResources().getString(R.string.no_video_seleted), getResources()
							.getString(R.string.no_video_seleted_message), mContext);
					showDefaultControl();
				}
				mVideoBaseAdapter.notifyDataSetChanged();
			}
		});
		btnCancelDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				cancelAllDownloads();
			}
		});
	}
	
	private void cancelAllDownloads() {
		// Cancels whichever stage is active. While the URL task is RUNNING, only that task is
		// cancelled; after it has ended, each DownloadFile not yet FINISHED is cancelled. In both
		// cases every row's checkbox, progress bar and wheel flags are cleared and the default
		// controls return. If no URL task was ever started, only the reset runs.
		JdsuLog.e(TAG, "-------cancelAllDownloads called");
		boolean isCanceled = false;
		if (mVideoURLAsyncTask != null) {
			if (mVideoURLAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				isCanceled = mVideoURLAsyncTask.cancel(true);
				// cancel(true) only interrupts the worker thread. Aborting the handler's HTTP post
				// ends a catalog request that is still waiting.
				mVideoRequestHandlerCatalog.getHttpPost().abort();
				if (isCanceled) {
					JdsuLog.i(TAG, "Downloading was cancel Successfully");
				} else {
					JdsuLog.i(TAG, "Downloading was not cancelable.");
				}
			}
			else {
				// Video URLs recieved, trying to stop downloading
				JdsuLog.i(TAG, "Video URLs recieved, trying to stop downloading in step 2.");
				if (downloadFileArray != null) {
					Log.d("Size:", ""+ downloadFileArray.size());
					if (downloadFileArray.size() > 0) {
						for (int i = 0; i < downloadFileArray.size(); i++) {
	
							// A DownloadFile cancelled here gets onCancelled instead of
							// onPostExecute. That callback sets its loop flag and deletes its temp
							// file.
							if (downloadFileArray.get(i).getStatus() != AsyncTask.Status.FINISHED) {
								isCanceled = downloadFileArray.get(i).cancel(true);
	
								if (isCanceled) {
									JdsuLog.i(TAG, "Downloading has been cancel due to cancel pressed step 2:"
											+ downloadFileArray.get(i).vData.mTitle);
								} else {
									JdsuLog.i(TAG, "Downloading was not cancelable. step2"
											+ downloadFileArray.get(i).vData.mTitle);
								}
							}
						}
					}
				}
			}
		}
		
		showDefaultControl();
		for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {

			VideoData vData 					= (VideoData) mVideoBaseAdapter.getItem(i);
			vData.mIsVisibleCheckboxDownload	= false;
			vData.mIsVisibleRightArrow 			= true;
			vData.mIsVisibleProgressBarDownload = false;	
			vData.mIsVisibleProgressWheelDownload = false;	
		}
		mVideoBaseAdapter.notifyDataSetChanged();
	}

	private void getVideoDownloadURL() {		
		// Video URL Downloading start
		mVideoURLAsyncTask 	= new VideoURLAsyncTask(mContext);			
		// A new task is built for every run, because an AsyncTask instance can execute only once.
		// The field keeps the latest one for cancelAllDownloads.
		mVideoURLAsyncTask.execute();
	}
	
	/**
	 * While downloads run, only the cancel-download button stays visible.
	 */
	private void showDownloadCancelControl() {
		if (btnImgRefresh != null && linRefresh != null) {
			linRefresh.setVisibility(View.GONE);
			btnImgRefresh.setVisibility(View.GONE);
		}
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setVisibility(View.GONE);
		}
		if (btnCancelDownload != null) {
			btnCancelDownload.setVisibility(View.VISIBLE);
		}
		if (btnDownload != null) {
			btnDownload.setVisibility(View.GONE);
		}
		if (btnSelectAll != null) {
			btnSelectAll.setVisibility(View.GONE);
		}
		if (btnSelectNone != null) {
			btnSelectNone.setVisibility(View.GONE);
		}
		if (btnCancel != null) {
			btnCancel.setVisibility(View.GONE);
		}
	}
	
	private void setListItemClickListner() {
		mListviewVideoCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the adapter position of the tapped row.
				VideoData vData = (VideoData)mVideoBaseAdapter.getItem(arg2);				
				JdsuLog.i(TAG, "Item clicked:" + vData.mVideoId);
				
				if (! mIsDownloadSelectionEnable) {
					// The list and every button are disabled and the row shows a spinner until the
					// player opens or the fetch fails, so a second tap cannot start another play
					// task.
					mListviewVideoCatalog.setEnabled(false);
					disableAllVideoControls();
					
					vData.mIsVisibleProgressBarVideoPlay = true;
					mVideoBaseAdapter.notifyDataSetChanged();
					
					mIntent 	= new Intent(mContext, BCVidioActivity.class);
					String videoID 	= vData.mVideoId;
					String vPath 	= FileUtils.getDocumentsDirPath(mContext) + "videos/" + videoID + ".mp4";
					File vFile 		= new File(vPath);
			
					// A file named after the video id under "videos/" means the video was
					// downloaded, so it plays from disk. Otherwise the catalog is asked for a
					// stream URL.
					if (! vFile.exists()) {
						
						JdsuLog.i(TAG, "Video loaded from server:" + vData.mVideoId);
						boolean networkConnectionStatus	= InternalSettings.getNetworkStateManager().isIPConnected();
						if (networkConnectionStatus) {
							JdsuLog.i(TAG, "Network  found type is("+networkConnectionStatus+"):" + vData.mVideoId);
							
							// fetch video from brightcove server
							mVideoPlayTask 	= new VideoDataPlayAsyncTask(mContext, vData);
							// The task writes the stream URL into the mIntent field in
							// onPostExecute and starts the player. mIntent must not be replaced
							// before the task ends.
							mVideoPlayTask.execute(vData.mVideoId);
							
							// The watched flag is written when the fetch starts, before it is
							// known whether playback will begin.
							manageGrayWatchedImage(vData);
							
						} else {
							JdsuLog.e(TAG, "Network not detected:" + vData.mVideoId);
							
							vData.mIsVisibleProgressBarVideoPlay = false;
							mVideoBaseAdapter.notifyDataSetChanged();							
							
							String dialogTitle 		= getResources().getString(R.string.communication_error);
							String dialogMessage 	= getResources().getString(R.string.communication_error_message);
							MessageAlertDialog.showAlertDialog(dialogTitle, dialogMessage, mContext);
							mListviewVideoCatalog.setEnabled(true);
							enableAllVideoControls();
						}						
					} else {
						JdsuLog.i(TAG, "Video loaded from local disc(Chacing)." + vData.mVideoId);
						
						mIntent.putExtra("videoURL", vPath);
						// Uses request code 1. onActivityResult only logs, so nothing is read back
						// from the player.
						startActivityForResult(mIntent, 1);
						
						vData.mIsVisibleProgressBarVideoPlay = false;
						mVideoBaseAdapter.notifyDataSetChanged();
						
						mListviewVideoCatalog.setEnabled(true);
						enableAllVideoControls();
						// overridePendingTransition takes effect only right after the activity
						// start above, so it must stay after it.
						overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
						
						manageGrayWatchedImage(vData);
					}
				} else {
					// In selection mode a tap flips the row's check.
					if (vData.mIsDownloadChecked) {
						vData.mIsDownloadChecked = false;
					} else {
						vData.mIsDownloadChecked = true;
					}
					mVideoBaseAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Changes only the enabled state of every button, not its visibility. It pairs with
	 * enableAllVideoControls around a play attempt.
	 */
	protected void disableAllVideoControls() {
		if (btnImgRefresh != null) {
			btnImgRefresh.setEnabled(false);
		}
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setEnabled(false);
		}
		if (btnCancelDownload != null) {
			btnCancelDownload.setEnabled(false);
		}
		if (btnDownload != null) {
			btnDownload.setEnabled(false);
		}
		if (btnSelectAll != null) {
			btnSelectAll.setEnabled(false);
		}
		if (btnSelectNone != null) {
			btnSelectNone.setEnabled(false);
		}
		if (btnCancel != null) {
			btnCancel.setEnabled(false);
		}
	}
	
	protected void enableAllVideoControls() {
		if (btnImgRefresh != null) {
			btnImgRefresh.setEnabled(true);
		}
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setEnabled(true);
		}
		if (btnCancelDownload != null) {
			btnCancelDownload.setEnabled(true);
		}
		if (btnDownload != null) {
			btnDownload.setEnabled(true);
		}
		if (btnSelectAll != null) {
			btnSelectAll.setEnabled(true);
		}
		if (btnSelectNone != null) {
			btnSelectNone.setEnabled(true);
		}
		if (btnCancel != null) {
			btnCancel.setEnabled(true);
		}
	}
	public void manageGrayWatchedImage(VideoData vData)
	{
		
		// Stores mWatched = 0 for this video, keyed by its id parsed as a long. A non-numeric
		// mVideoId makes Long.parseLong throw NumberFormatException. The adaptor is opened and
		// closed within each call.
		VideoDataDbAdaptor videoDataDbAdaptor=new VideoDataDbAdaptor(mContext);
		videoDataDbAdaptor.open();
		vData.mWatched	= 0;
		videoDataDbAdaptor.update(vData, Long.parseLong(vData.mVideoId));
		videoDataDbAdaptor.close();
			
	}
	public static void showDefaultControl() {
		// The resting state: the refresh row and Downloads button are visible, and the selection
		// and cancel buttons are gone. It is static and null-checked so the handler and the tasks
		// can call it.
		if (btnImgRefresh != null && linRefresh != null) {
			linRefresh.setVisibility(View.VISIBLE);
			btnImgRefresh.setVisibility(View.VISIBLE);
		}
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setVisibility(View.VISIBLE);
		}
		if (btnCancelDownload != null) {
			btnCancelDownload.setVisibility(View.GONE);
		}
		if (btnDownload != null) {
			btnDownload.setVisibility(View.GONE);
		}
		if (btnSelectAll != null) {
			btnSelectAll.setVisibility(View.GONE);
		}
		if (btnSelectNone != null) {
			btnSelectNone.setVisibility(View.GONE);
		}
		if (btnCancel != null) {
			btnCancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Start Synch Manager 
	 */
	private void startSynchManager() {
		JdsuLog.i("UILayer", "Starting Video Synch Manager....");
		// A false result means a sync is already in progress. It is only logged, so taps during a
		// sync do not start another one.
		if (VideoSynchManager.checkAndSetVideoSyncManagerState()) {
			if (mVideoSynchManager == null) {
				// Built with the application context, which outlives this activity.
				mVideoSynchManager	= new VideoSynchManager(getApplicationContext());
			}
			showRefreshCotrol();
			mVideoSynchManager.startSynch();
		} else {
			JdsuLog.i("UILayer", "Starting Synch Manager failed, State -> Busy, already in progress!");			
		}
	}
	
	public static void showRefreshCotrol() {
		// Shows the refresh row with its progress bar; mHandler hides the bar when the sync
		// reports. It has no null checks, so setLayout must have run first.
		linRefresh.setVisibility(View.VISIBLE);
		mProRefresh.setVisibility(View.VISIBLE);
	}

	private void addActivity(int resourceLayout) {
		RelativeLayout vg 		= (RelativeLayout) mLayoutInflater.inflate(resourceLayout, null);
		mLayoutParams 			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Replaces whatever the base container held with the new layout, filled to the container's
		// full size.
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);
	}

	/********************************* Database Access ************************************/
	private static ArrayList<VideoData> getDataFromDatabase() {
		ArrayList<VideoData> videoList	= new ArrayList<VideoData>();
		
		// Reads every row, with no filter and no ordering. Because it is static and uses the
		// static buttons and mContext, setLayout must have found the buttons first.
		VideoDataDbAdaptor videoDataDbAdaptor=new VideoDataDbAdaptor(mContext);
		videoDataDbAdaptor.open();		
		
		String whereCondition 				= null;
		String orderBy 						= null;
		videoList							= videoDataDbAdaptor.getList(whereCondition, orderBy);
		videoDataDbAdaptor.close();
				
		// An empty or null result disables every button except refresh, so the user can still
		// fetch the catalog into an empty database.
		if(null!=videoList&&videoList.size()>0)
		{
			btnCancel.setEnabled(true);
			btnCancelDownload.setEnabled(true);
			btnDownload.setEnabled(true);
			btnImgRefresh.setEnabled(true);
			btnSelectAll.setEnabled(true);
			btnSelectNone.setEnabled(true);
			btnDownloadSelection.setEnabled(true);
		}
		else
		{
			btnCancel.setEnabled(false);
			btnCancelDownload.setEnabled(false);
			btnDownload.setEnabled(false);
			btnSelectAll.setEnabled(false);
			btnSelectNone.setEnabled(false);
			btnDownloadSelection.setEnabled(false);
		}
		
		return videoList;
	}

	/*********************************Lifecycle methods*************************/

	@Override
	public void onResume() {
		// Returning to the screen while offline cancels downloads and hides the controls, just as
		// the network receiver does for a lost connection.
		NetworkStateManager nsmanger =  InternalSettings.getNetworkStateManager();
		if ( nsmanger != null) {
			if(!nsmanger.isIPConnected()) {
				cancelAllDownloads();
				hideAllDownloadControl();
			}
		}
		
		// Zero arguments mean no animation when the screen resumes.
		overridePendingTransition(0, 0); 
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels only the play task; downloads keep running. The task's onCancelled then
		// clears the spinner and re-enables the list and buttons.
		if (mVideoPlayTask != null) {
			if (mVideoPlayTask.getStatus() != AsyncTask.Status.FINISHED) {
				JdsuLog.i("UILayer", "Cancelling video play task");
				mVideoPlayTask.cancel(true);	
			}			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The base class handles back first, then downloads are cancelled.
		super.onBackPressed();
		// Cancelling all downloads	
		JdsuLog.i("UILayer", "onBackPressed");
		cancelAllDownloads();			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JdsuLog.i("UILayer", "onDestroy");
		// Receivers are unregistered here and not in onPause, so network and sync events still
		// reach the activity while it is in the background.
		cancelAllDownloads();
		
		unregisterReceiver(finishReceiver);
		
		unRegisterNetworkStateBroadcast();
		unRegisterVideoDownloadStatusBroadcast();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JdsuLog.i("UILayer", "onActivityResult");
	}
	
	/*******************************Video Downloading status**************************/
	public static Handler				mHandler 		= new Handler() {
		// Shared by every instance because it is static. A download notify message only redraws
		// the list. A video update message reloads the list from the database on success, and on
		// success or failure shows the refresh button again and hides the spinner.
		public void handleMessage(android.os.Message msg) {

			Bundle bundle 	= msg.getData();
			byte requestByte 	= -1;
			if (bundle != null) {
				// A bundle without the key gives byte 0 from getByte, which matches no request
				// byte, so that message does nothing.
				requestByte =  bundle.getByte(KEY_REQUEST_BYTE);
			}
			if (msg.what == KEY_DOWNLOAD_FILE_RESPONSE) {
				if (requestByte == NOTIFY_REQUEST_BYTE) {

					if (VideoCatalogActivity.mVideoBaseAdapter != null) {
						VideoCatalogActivity.mVideoBaseAdapter.notifyDataSetChanged();
					}
				}
			} 
			else if(msg.what == KEY_VIDEO_UPDATE_RESPONSE)
			{
				if(requestByte == VIDEO_UPDATE_SUCCESS_REQUEST_BYTE)
				{
					// Get New Videolist data from DB
					
					mVideoList.clear();
					// The old list is cleared, then replaced by a fresh read that also re-enables
					// or disables the buttons for the new count. addVideoList passes the new rows
					// to the adapter.
					mVideoList	= getDataFromDatabase();
					mVideoBaseAdapter.addVideoList(mVideoList);
					mVideoBaseAdapter.notifyDataSetChanged();
					linRefresh.setVisibility(View.VISIBLE);
					btnImgRefresh.setVisibility(View.VISIBLE);
					mProRefresh.setVisibility(View.GONE);
					// Runs after the reload, so files for videos dropped from the database are
					// deleted from disk.
					removingUnlinkVideoAndThumbnail();
					
					
				}
				else if(requestByte == VIDEO_UPDATE_FAILED_REQUEST_BYTE)
				{
					linRefresh.setVisibility(View.VISIBLE);
					btnImgRefresh.setVisibility(View.VISIBLE);
					mProRefresh.setVisibility(View.GONE);
					
				}
				
			}
		}
	};
	
	
	/*
	 * Catalog API get JSON string
	 */
	
	private class VideoDataPlayAsyncTask extends	AsyncTask<String, Void, JSONObject> {
		/**
		 * The row being played. Its spinner flag is cleared on every path by which the task ends.
		 */
		VideoData	vData;	
		
		public VideoDataPlayAsyncTask(Context context, VideoData vData)
		{
			this.vData	= vData;
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject jsonObject = null;
			// A task cancelled before it runs skips the request and returns null.
			if(!isCancelled())
			{
				VideoRequestHandlerCatalog vd = new VideoRequestHandlerCatalog(readToken);
				jsonObject = vd.getVideoJSON(params[0]);
			}
			
			return jsonObject;
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			vData.mIsVisibleProgressBarVideoPlay = false;
			mVideoBaseAdapter.notifyDataSetChanged();
			mListviewVideoCatalog.setEnabled(true);
			enableAllVideoControls();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
	
			JdsuLog.i(TAG, "BrightCove, video received.");
			if(!isCancelled())
			{
				try {
					// Expects {result: {status, message, data: {FLVURL}}}. An "error" status shows
					// the message in a toast. A missing key throws JSONException, and the catch
					// below clears the spinner.
					JSONObject videodata = result.getJSONObject("result");
					
					if ((videodata == null) || (videodata.getString("status").equals("error"))) {
						JdsuLog.i(TAG, "BrightCove, No Data Found, playlist empty");
						Toast toast = Toast.makeText( mContext, videodata.getString("message"), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						vData.mIsVisibleProgressBarVideoPlay = false;
						mVideoBaseAdapter.notifyDataSetChanged();
						mListviewVideoCatalog.setEnabled(true);
						enableAllVideoControls();
						return;
					}
					
					
					JSONObject mediadata 	= videodata.getJSONObject("data");
			
					// The stream URL goes into the intent built in the click handler, under the
					// same "videoURL" extra used for local files.
					mIntent.putExtra("videoURL", mediadata.getString("FLVURL"));
					startActivityForResult(mIntent, 1);
					vData.mIsVisibleProgressBarVideoPlay = false;
					mVideoBaseAdapter.notifyDataSetChanged();
					overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
				} catch (JSONException e) {
					e.printStackTrace();
					JdsuLog.i(TAG, "BrightCove, No Data Found, Video empty");
					vData.mIsVisibleProgressBarVideoPlay = false;
					mVideoBaseAdapter.notifyDataSetChanged();	
				}
				
				// Reached after success or a JSON error. The early return above re-enables the
				// controls on its own.
				mListviewVideoCatalog.setEnabled(true);
				enableAllVideoControls();
			} else
			{
				vData.mIsVisibleProgressBarVideoPlay = false;
				mVideoBaseAdapter.notifyDataSetChanged();
				mListviewVideoCatalog.setEnabled(true);
				enableAllVideoControls();
			}
		}
	}

	/*********************************** Video download call *******************************/
	
	public void hideAllDownloadControl() {
		// Hides every download and refresh control. It is used when there is no IP connection.
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setVisibility(View.GONE);
		}
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setVisibility(View.GONE);
		}
		if (btnCancelDownload != null) {
			btnCancelDownload.setVisibility(View.GONE);
		}
		if (btnDownload != null) {
			btnDownload.setVisibility(View.GONE);
		}
		if (btnSelectAll != null) {
			btnSelectAll.setVisibility(View.GONE);
		}
		if (btnSelectNone != null) {
			btnSelectNone.setVisibility(View.GONE);
		}
		if (btnCancel != null) {
			btnCancel.setVisibility(View.GONE);
		}
		if (btnImgRefresh != null) {
			btnImgRefresh.setVisibility(View.GONE);
		}
		if (linRefresh != null) {
			linRefresh.setVisibility(View.GONE);
		}
	}
	
	public void showAllDownloadControl() {
		btnDownloadSelection.setVisibility(View.GONE);
		if (btnImgRefresh != null && linRefresh != null) {
			btnImgRefresh.setVisibility(View.GONE);
			linRefresh.setVisibility(View.GONE);
		}
		// In selection mode Download and Cancel appear. Select All and Select None appear only
		// when GuiUtils.isTablet is true.
		if (GuiUtils.isTablet(mContext)) {
			if (btnSelectAll != null) {
				btnSelectAll.setVisibility(View.VISIBLE);
			}
			if (btnSelectNone != null) {
				btnSelectNone.setVisibility(View.VISIBLE);
			}
		} else {
			if (btnSelectAll != null) {
				btnSelectAll.setVisibility(View.GONE);
			}
			if (btnSelectNone != null) {
				btnSelectNone.setVisibility(View.GONE);
			}
		}
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setVisibility(View.GONE);
		}
		if (btnCancelDownload != null) {
			btnCancelDownload.setVisibility(View.GONE);
		}
		if (btnDownload != null) {
			btnDownload.setVisibility(View.VISIBLE);
		}
		if (btnCancel != null) {
			btnCancel.setVisibility(View.VISIBLE);
		}
	}
	
	public void showDownloadControl() {
		// Shows the same set as showDefaultControl and is called when the network comes back.
		if (btnImgRefresh != null) {
			linRefresh.setVisibility(View.VISIBLE);
			btnImgRefresh.setVisibility(View.VISIBLE);
		}
		if (btnDownloadSelection != null) {
			btnDownloadSelection.setVisibility(View.VISIBLE);
		}
		if (btnCancelDownload != null) {
			btnCancelDownload.setVisibility(View.GONE);
		}
		if (btnDownload != null) {
			btnDownload.setVisibility(View.GONE);
		}
		if (btnSelectAll != null) {
			btnSelectAll.setVisibility(View.GONE);
		}
		if (btnSelectNone != null) {
			btnSelectNone.setVisibility(View.GONE);
		}
		if (btnCancel != null) {
			btnCancel.setVisibility(View.GONE);
		}
	}
	
	private class VideoURLAsyncTask extends AsyncTask<String, Void, List<String>> {

		/**
		 * Walks the adapter rows in order. For each checked row it records the catalog's FLVURL in
		 * videoUrls and the row index in tempVideoId, so both lists stay aligned. For example,
		 * with rows 0 to 4 and rows 1 and 3 checked, the task returns two URLs and tempVideoId
		 * becomes [1, 3].
		 */
		List<String> 		videoUrls	= new ArrayList<String>();
		List<Integer> 		tempVideoId	= new ArrayList<Integer>();
		/**
		 * onCancelled sets isCancelled_2. A false runningStatus_2 tells onPostExecute that the run
		 * ended early, so it starts no downloads.
		 */
		boolean isCancelled_2			= false;
		boolean runningStatus_2			= true;
		
		public VideoURLAsyncTask(Context context) {

		}

		@Override
		protected void onPreExecute() {
			JdsuLog.i(TAG, "Downloading Start step 1 Asynctask onPreExecute().");
			
		}

		@Override
		protected List<String> doInBackground(String... params) {

			
			// Stored in the activity field so cancelAllDownloads can abort the request that is
			// currently in progress.
			mVideoRequestHandlerCatalog = new VideoRequestHandlerCatalog(readToken);						
			for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {
				// Checked before each row, so a cancel stops the work before the next network
				// call.
				if(isCancelled() || isCancelled_2)
				{
					videoUrls 		= null;
					runningStatus_2	= false;
					JdsuLog.i(TAG, "Downloading cancel step 1 Asynctask breaking the loop.");
					break;
				}
				
				VideoData vData = (VideoData) mVideoBaseAdapter.getItem(i);
				if (vData.mIsDownloadChecked) {
					JSONObject jsonObject = mVideoRequestHandlerCatalog.getVideoJSON(vData.mVideoId);
					
					try{
					JSONObject videodata = jsonObject.getJSONObject("result");
					if ((videodata == null) || (videodata.getString("status").equals("error"))) 
					{
						JdsuLog.i(TAG, "BrightCove, No Data Found, videos empty. AsyncTask");
						// One video with an error status stops the whole batch. runningStatus_2
						// stays true, so onPostExecute sees null, shows the failure toast and
						// starts nothing.
						return null;
					}
					
					JSONObject mediadata 	= videodata.getJSONObject("data");
					videoUrls.add(mediadata.getString("FLVURL"));
					
					tempVideoId.add(i);
					
					}catch(JSONException jexp)
					{
						jexp.printStackTrace();
						// A JSON error also clears runningStatus_2. onPostExecute then only logs,
						// unlike the error-status case, which shows a toast.
						runningStatus_2 = false;
						return null;
					}
				}
			}
			return videoUrls;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			int counter = 0;
			// The list is replaced before any task starts, so each DownloadFile's completion check
			// sees only this batch.
			downloadFileArray 	= null;
			downloadFileArray 	= new ArrayList<DownloadFile>();
			
			if(runningStatus_2)
			{
				JdsuLog.i(TAG, "BrightCove, video URLs received. AsyncTask");
				if (result == null) {
					JdsuLog.i(TAG, "BrightCove, No Data Found, videos empty. AsyncTask");
					Toast toast = Toast.makeText( mContext, "Download was not started.\nSome Network failure, Please try again later.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// A failed lookup clears the download progress bar of every row and returns
					// the default controls.
					for (int i = 0; i < mVideoBaseAdapter.getVideoList().size(); i++) {					
						VideoData vDataTemp = (VideoData) mVideoBaseAdapter.getItem(i);
						vDataTemp.mIsVisibleProgressBarDownload = false;						
						mVideoBaseAdapter.notifyDataSetChanged();
						showDefaultControl();
					}				
					return;
				}
				
				JdsuLog.i(TAG, "URLS:" + result.toString());
				
				String dirPath 			= FileUtils.getDocumentsDirPath(mContext);
				String videoDirPath 	= dirPath + "videos/";
				
				for (counter = 0; counter < result.size(); counter++) {
					
					// tempVideoId.get(counter) is the adapter row for the same index in videoUrls.
					// Here result and videoUrls are the same list.
					DownloadFile 	fl = new DownloadFile(tempVideoId.get(counter), videoDirPath);
					
					// The thread-pool executor runs the downloads in parallel rather than one
					// after another on the serial default executor.
					fl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrls.get(counter));
	
					downloadFileArray.add(fl);
				}
			}
			else
			{
				JdsuLog.i(TAG, "Downloading cancel step 1 Asynctask onPostexecute()");
			}
		}

		@Override
		protected void onCancelled(List<String> result) {
			super.onCancelled(result);
			// After a cancel, AsyncTask calls this instead of onPostExecute, so no DownloadFile is
			// started.
			isCancelled_2 = true;
			JdsuLog.i(TAG, "Downloading cancel step 1 Asynctask onCancelled()");
		}
	}
	
	/* Class 2 - Download Video file from sever */

	private class DownloadFile extends AsyncTask<String, String, String> {

		private static final String TAG = "DownlaodFile";
		/**
		 * Stage two: downloads one URL for the row at videoIndex into temp_<id>.mp4, copies it to
		 * <id>.mp4, then deletes the temp file.
		 */
		private int videoIndex;
		String videoDirPath;
		VideoData vData;
		String tempFilePath;
		String videoName;

		ProgressWheel pWheel;
		/**
		 * isCancelled repeats the cancel for the read loop. asyncTaskCompletionStatus becomes true
		 * only on the non-interrupted path. isDownloadInterrupt marks any stop, so onPostExecute
		 * deletes the temp file instead of saving it.
		 */
		boolean isCancelled = false;
		boolean asyncTaskCompletionStatus = false;
		boolean isDownloadInterrupt = false;

		public DownloadFile(int videoIndex, String videoDirPath) {
			this.videoIndex = videoIndex;
			// The row is taken by adapter index, so the list must keep its order while downloads
			// run.
			vData = (VideoData) (mVideoBaseAdapter.getItem(videoIndex));
			this.videoDirPath = videoDirPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			vData.mIsVisibleProgressWheelDownload = true;
			mVideoBaseAdapter.notifyDataSetChanged();
			
			// The row view is reached by a fixed child path: row, its child 0, child 3, child 0,
			// child 0. This must match the row layout built by VideoCatalogBaseAdapter. getChildAt
			// counts visible rows, not adapter positions, so the first visible position is
			// subtracted, and a row that is off screen has no wheel to update.
			RelativeLayout tempRel = (RelativeLayout)mListviewVideoCatalog.getChildAt(videoIndex - mListviewVideoCatalog.getFirstVisiblePosition());
			if (tempRel != null) {
				LinearLayout templin = (LinearLayout)((RelativeLayout)tempRel.getChildAt(0)).getChildAt(3);
				LinearLayout templin2 = (LinearLayout)templin.getChildAt(0);
				pWheel = (ProgressWheel)templin2.getChildAt(0);
				pWheel.setProgress(0);
				pWheel.setMax(100);
			}
						
			videoName = vData.mVideoId + ".mp4";
			// videoDirPath already ends in "/", so paths contain a double slash, for example
			// ".../videos//temp_123.mp4", which the file system reads as a single separator.
			tempFilePath = videoDirPath + "/" + "temp_" + videoName;
			JdsuLog.i(TAG, "Downloading initialising step 2 Asynctask onPreExecute()" + vData.mTitle);
			asyncTaskCompletionStatus = false;
		}

		@Override
		protected String doInBackground(String... params) {
			int count;
			boolean isNetwrokConnected = false;
			OutputStream output 	= null;
			InputStream input 		= null;
			try {
				// The network is checked once before connecting and again before each chunk is
				// written. A drop at either point marks the download interrupted.
				isNetwrokConnected	= InternalSettings.getNetworkStateManager().isIPConnected();
				if (isNetwrokConnected) {
					
					JdsuLog.i(TAG, "Downloading Start in step 2 Asynctask doInBackground()" + vData.mTitle);
					URL url = new URL(params[0]);
					URLConnection conection  	= url.openConnection();
					conection.connect();
					// The total byte count is used to turn bytes written into a percentage.
					int lenghtOfFile 			= conection.getContentLength();
	
					// url.openStream opens its own connection, so the connection above is used
					// only to get the length.
					input = new BufferedInputStream(url.openStream(), 8192);
					output = new FileOutputStream(tempFilePath);
	
					byte data[] = new byte[1024];
					long total = 0;
	
					while ((count = input.read(data)) != -1) {
						boolean isNetwrokConnectedTmp	= InternalSettings.getNetworkStateManager().isIPConnected();
						if (isNetwrokConnectedTmp) {
							// The AsyncTask cancel state and the field set in onCancelled both
							// stop the loop.
							if (!isCancelled() && !isCancelled) {
								total += count;
								output.write(data, 0, count);
								// Percent is bytes so far × 100 / length; for example, 512000 of
								// 2048000 bytes gives 25. total is a long, so the product does not
								// overflow for large files.
								publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							} else {
								isDownloadInterrupt = true;
								JdsuLog.i(TAG, "Downloading stop in step 2 Asynctask doInBackground()-(Cancel has been pressed so downloading was Interrupt. Breaking the loop.)" + vData.mTitle);
								break;
							}
						} else {
							isDownloadInterrupt = true;
							JdsuLog.i(TAG, "Downloading stop in step 2 Asynctask doInBackground()-(Network refused so downloading was Interrupt)" + vData.mTitle);
							break;
						}
					}					
				} else {
					isDownloadInterrupt = true;
					JdsuLog.i(TAG, "Downloading stop in step 2 Asynctask doInBackground()-(Network error.)" + vData.mTitle);
				}
				
				output.flush();
				output.close();
				input.close();
				
			} 
			catch (SocketTimeoutException e) {
				// Any exception, including a timeout, marks the download interrupted and returns
				// null. onPostExecute then removes the temp file.
				isDownloadInterrupt = true;
				JdsuLog.i(TAG, "Downloading stop in step 2 Asynctask doInBackground()-(Network Timeout.)" + vData.mTitle);				
			}
			catch (Exception e) {
				isDownloadInterrupt = true;
				JdsuLog.i(TAG, "Downloading stop in step 2 Asynctask doInBackground()-(Error while downloading file.)" + vData.mTitle);
				JdsuLog.i(TAG, e.getMessage());
			}
	
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			// Runs on the main thread. Progress is dropped when the row was off screen in
			// onPreExecute and no wheel was found.
			if (pWheel != null) {
				pWheel.setProgress(Integer.parseInt(progress[0]));
			}
			
		}

		@Override
		protected void onPostExecute(String file_url) {
			JdsuLog.i(VideoCatalogActivity.TAG, "Processing onPostExecute():" + vData.mTitle);
			File tempFile;
			
			// An interrupted download keeps nothing. The partial temp file is deleted and
			// asyncTaskCompletionStatus stays false.
			if (isDownloadInterrupt) {
				tempFile = new File(tempFilePath);
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
					JdsuLog.i(TAG, "Downloaded temp file has deleted:" + vData.mTitle);
				}
				
				JdsuLog.i(TAG, "Downloading stop in step 2 Asynctask onPostExecute()-(Downloading was Interrupted.)" + vData.mTitle);
				
			} else {
				File fileToStore 	= new File(videoDirPath + "/" + videoName);
				// An empty target file is created first, then copyTempFile fills it. If the copy
				// fails, the target is deleted, because the click handler would treat any existing
				// .mp4 as a downloaded video.
				if (!fileToStore.exists()) {
					try {
						fileToStore.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
					
				tempFile = new File(tempFilePath); 
				try {
							
					FileUtils.copyTempFile(tempFile, fileToStore);
					JdsuLog.i(TAG, "Downloading going to success in step 2 Asynctask onPostExecute()-(Downloaded file has saved:.)" + vData.mTitle);
					JdsuLog.i(TAG, "Downloaded file has saved:" + vData.mTitle);
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
						JdsuLog.i(TAG, "Downloaded temp file has deleted:onPostExecute" + vData.mTitle);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (fileToStore.exists()) {
						fileToStore.delete();
					}
				}
				// Deletes the temp file here when the try block did not.
				if (tempFile.exists()) {
					tempFile.delete();
					JdsuLog.i(TAG, "Downloaded temp file has deleted:onPostExecute" + vData.mTitle);
				}
				
				JdsuLog.i(TAG, "Downloading is success in step 2 Asynctask onPostExecute()-(Downloaded file has saved:.)" + vData.mTitle);
				asyncTaskCompletionStatus = true;
				
			}
			
			// Each finishing task scans the whole batch. With three tasks, the first two to finish
			// still see a false entry and leave the cancel control; the last one restores the
			// default controls only if every entry is true.
			boolean areAllDownloadsComplete = true;
			if (downloadFileArray.size() > 0) {
				for (int i = 0; i < downloadFileArray.size(); i++) {
					if (downloadFileArray.get(i).asyncTaskCompletionStatus == false) {
						areAllDownloadsComplete = false;
						break;
					}
				}
			}
			// This row's wheel and progress bar are cleared whatever the outcome.
			vData.mIsVisibleProgressWheelDownload 	= false;
			vData.mIsVisibleProgressBarDownload		= false;
			
			if (areAllDownloadsComplete) {
				showDefaultControl();
			}
			mVideoBaseAdapter.notifyDataSetChanged();
											
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			File tempFile;
			// Stops the read loop at its next chunk. The partial temp file is deleted here because
			// onPostExecute does not run after a cancel.
			isCancelled = true;
			JdsuLog.i(TAG, "Downloading stop in step 2 Asynctask onCancelled()-(Downloading was Interrupted.)" + vData.mTitle);
			tempFile = new File(tempFilePath);
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
				JdsuLog.i(TAG, "Downloaded temp file has deleted:onCancelled" + vData.mTitle);
			}
		}
	}

	/* Deletes video and thumbnail files that are no longer listed in the database */
	
	public static void removingUnlinkVideoAndThumbnail()
	{
		// Builds the expected file set from the database ("videos/<id>.mp4" and
		// "thumbnail/<id>.png") and the actual set by scanning both folders, subfolders included.
		// It then deletes every actual file that is not expected. File equality compares paths, so
		// with ids 5 and 7 in the database and 5.mp4 and 6.mp4 on disk, only 6.mp4 is deleted. A
		// leftover temp_<id>.mp4 also ends in .mp4 and is deleted too.
		ArrayList<File> fileVideoAll 		= new ArrayList<File>();
		ArrayList<File> fileVideoToShow 	= new ArrayList<File>();
			
		ArrayList<File> fileThumbnailAll 	= new ArrayList<File>();
		ArrayList<File> fileThumbnailToShow = new ArrayList<File>();
			
		String pathVideo 					= FileUtils.getDocumentsDirPath(mContext) +"videos/";
		String pathThumbnail 				= FileUtils.getDocumentsDirPath(mContext) +"thumbnail/";
		
		VideoDataDbAdaptor videoDataDbAdaptor=new VideoDataDbAdaptor(mContext);
		videoDataDbAdaptor.open();
		
		String whereCondition								= null;
		String orderBy										= null;
		ArrayList<VideoData>VideoList						= videoDataDbAdaptor.getList(whereCondition, orderBy);
		 
		for(int i=0;i<VideoList.size();i++)
		{
			fileVideoToShow.add(new File(pathVideo + VideoList.get(i).mVideoId + ".mp4"));
			fileThumbnailToShow.add(new File(pathThumbnail + VideoList.get(i).mVideoId +".png"));
		}
		
		videoDataDbAdaptor.close();
		
		fileVideoAll			= getListFiles(new File(pathVideo), ".mp4");
		fileThumbnailAll		= getListFiles(new File(pathThumbnail), ".png");

		// apply Collection.removeAll algorithms to have non matching elements in each list.
		fileVideoAll.removeAll(fileVideoToShow);
		fileThumbnailAll.removeAll(fileThumbnailToShow);
		
		// delete remaining elements	
		for(int i=0; i<fileVideoAll.size();i++)
		{
			File fileVideoTemp		= fileVideoAll.get(i);
			if(fileVideoTemp.exists())
			{
				fileVideoTemp.delete();
			}
		}
		
		for(int i=0; i<fileThumbnailAll.size();i++)
		{
			File fileThumbnailTemp		= fileThumbnailAll.get(i);
			if(fileThumbnailTemp.exists())
			{
				fileThumbnailTemp.delete();
			}
		}
	}
	
	private static ArrayList<File> getListFiles(File parentDir, String endsWith)
	{
		ArrayList<File> inFiles = new ArrayList<File>();
		// listFiles returns null for a missing or unreadable folder, and that gives an empty list.
		File[] files = parentDir.listFiles();
		
		if(files!=null)
		{
			for (File file : files) 
			{
				if (file.isDirectory()) 
				{
					// Recurses into subfolders and adds their matches to the same list.
					inFiles.addAll(getListFiles(file, endsWith));
				} 
				else 
				{
			 		if (file.getName().endsWith(endsWith)) {
						inFiles.add(file);
					}
				}
			}
		
		return inFiles;
		}
		else
		{
			return inFiles;
		}
	}

	@Override
	public void onVideoUpdate(int status) {
		JdsuLog.i("UILayer", "-------------------On Video Update, Status Received : " + status);
		// Clear Synch Manager
		releaseSynchManager();
		
		Message messageToParent = Message.obtain();
		Bundle messageData		= new Bundle();
		
		messageToParent.what 	= KEY_VIDEO_UPDATE_RESPONSE;
		// Status -1 is posted as failed and 0 as success. Any other value posts nothing, so the
		// refresh button stays hidden.
		switch (status) {
		case -1:
			messageData.putByte(KEY_REQUEST_BYTE, VIDEO_UPDATE_FAILED_REQUEST_BYTE);
			
			messageToParent.setData(messageData);
			if(mHandler != null) {
				// Posting through mHandler moves the list reload and view changes onto the
				// handler's looper, whichever thread called onVideoUpdate.
				mHandler.sendMessage(messageToParent);
			}

			break;
		case 0:
			messageData.putByte(KEY_REQUEST_BYTE, VIDEO_UPDATE_SUCCESS_REQUEST_BYTE);
			
			messageToParent.setData(messageData);
			if(mHandler != null) {
				mHandler.sendMessage(messageToParent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Release all resources allocated for Synch Manager
	 */
	private void releaseSynchManager() {
		if (mVideoSynchManager != null) {
			mVideoSynchManager.releaseObjects();
			mVideoSynchManager	= null;
		}
	}
	
	/**
	 * Method converts time (in milliseconds) to human-readable HH:MM:SS format
	 * @param milliseconds  The time in milliseconds
	 * @return  The time in HH:MM:SS format
	 */
	public static String splitSecondsToHHMMSS(final int milliseconds) {

		// Integer division drops leftover milliseconds. For example, 3725000 ms is 3725 s, which
		// is 1 h, 2 min and 5 s, giving "01 : 02 : 05". 65000 ms gives "01 : 05", with no hour
		// part.
		int seconds = milliseconds / 1000;
		final int hours		= seconds / 3600;
		final int minutes	= (seconds % 3600) / 60;
		seconds = seconds % 60;
		
		String mHHMMSS;
		if (hours > 0) {
			mHHMMSS = twoDigitString(hours) + " : " + twoDigitString(minutes) +  " : " + twoDigitString(seconds);
		} else {
			mHHMMSS = twoDigitString(minutes) +  " : " + twoDigitString(seconds);
		}
		
		return mHHMMSS;
    }
	
	/**
	 * Pads single digits with a zero, for example 7 gives "07" and 42 gives "42". Zero has its own
	 * branch but gives the same "00".
	 */
	private static String twoDigitString(final int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }
	
	private void registerNetworkStateBroadcast() {
		// Registered system-wide, unlike the sync status receiver, which goes through
		// LocalBroadcastManager.
		registerReceiver(mNetworkStateBroadcast, new IntentFilter("actiionnetworkchange"));		
	}
	
	private void unRegisterNetworkStateBroadcast() {
		unregisterReceiver(mNetworkStateBroadcast);
	}
		
	private void unRegisterVideoDownloadStatusBroadcast() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoDownloadStatusBroadcast);
	}
	
	private void registerVideoDownloadStatusLocalBroadcast() {
		if (mVideoDownloadStatusBroadcast != null) {
			// Registered through LocalBroadcastManager, so it receives only broadcasts sent in
			// this app's process.
			LocalBroadcastManager.getInstance(this).registerReceiver(mVideoDownloadStatusBroadcast, new IntentFilter("videoDwonloadStatus"));			
		}
	}
	
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		  // This action only cancels the downloads; the activity is not finished here.
		  if (intent.getAction().equals("com.mypackage.MyActivity.ACTION_FINISH")){
			  cancelAllDownloads();
		  }
		}
	}
	
}
