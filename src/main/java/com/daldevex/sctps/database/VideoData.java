/*
 * Holds one row of the video table along with display flags for a list item, covering the download
 * checkbox, progress indicators and arrow. Those flags have no column in the schema and live only
 * in memory. The constructor leaves only the right arrow visible. toString lists the id, title,
 * descriptions, duration, best asset and watched fields, but not the date, URL, image or extra
 * fields.
 */
package com.daldevex.sctps.database;

import java.util.Date;

public class VideoData {

	public static final String TABLE_NAME = "video";

	/**
	 * video_id is UNIQUE; this text must match the video table statement in AbstractDatabase's
	 * helper.
	 */
	public static final String VIDEO_TABLE_CREATE_STATEMENT = "CREATE TABLE "
			+ TABLE_NAME
			+ " ("
			+ "video_id TEXT UNIQUE, title TEXT, modified_date TEXT, long_description TEXT, "
			+ "short_description TEXT, best_asset_id TEXT, duration INTEGER, watched SHORT, "
			+ "video_url TEXT, image_uri TEXT, image_name TEXT, extra TEXT )";

	/**
	 * Flag to decide whether the video download is in "ticked" (i.e. video to
	 * be downloaded) state or not
	 */
	public boolean mIsDownloadChecked = false;

	public boolean mIsVisibleCheckboxDownload = false;

	public boolean mIsVisibleProgressBarVideoPlay = false;

	public boolean mIsVisibleProgressBarDownload = false;

	public boolean mIsVisibleProgressText = false;

	public boolean mIsVisibleProgressWheelDownload = false;

	public boolean mIsVisibleRightArrow = true;

	public String mVideoId = null;

	public String mTitle = null;

	public Date mModifiedDate = null;

	public String mLongDescription = null;

	public String mShortDescription = null;

	public String mBestAssetId = null;

	public int mDuration = 0;

	public short mWatched = 0;

	public String mVideoURL = null;

	public String mImageURI = null;

	public String mImageName = null;

	public String mExtra = null;

	/**
	 * Only the display flags are set here; the data fields keep their initializers, which are null
	 * strings and a zero duration and watched value.
	 */
	public VideoData() {
		mIsDownloadChecked = false;
		mIsVisibleCheckboxDownload = false;
		mIsVisibleProgressBarVideoPlay = false;
		mIsVisibleProgressBarDownload = false;
		mIsVisibleProgressText = false;
		mIsVisibleProgressWheelDownload = false;
		mIsVisibleRightArrow = true;
	}

	@Override
	public String toString() {
		String id = "ID : " + mVideoId + "\n";
		String title = "Ban : " + mTitle + "\n";
		String longDescription = "Ticket : " + mLongDescription + "\n";
		String shortDescription = "UUID : " + mShortDescription + "\n";
		String duration = "canEdit : " + mDuration + "\n";
		String bestAssetId = "isActive : " + mBestAssetId + "\n";
		String watched = "isExported : " + mWatched + "\n";
		String videoDetail = "Video Details : " + "\n" + id + title + longDescription
				+ shortDescription + duration + bestAssetId + watched;
		return videoDetail;
	}
}
