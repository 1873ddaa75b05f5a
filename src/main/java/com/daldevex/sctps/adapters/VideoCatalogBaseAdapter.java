/*
 * Binds a list of VideoData items to rows inflated from video_row for a list view. Each row shows
 * a thumbnail read from the documents directory, a formatted duration, a title, and controls whose
 * visibility follows flags on the item. Child views are cached in a holder stored as the row's
 * tag, so recycled rows skip the lookups. The download checkbox writes its state back into the
 * item, which makes the list shared state that callers read through getVideoList. isEnabled lets a
 * row be tapped unless its video file already exists and it shows neither the checkbox nor the
 * arrow.
 */
package com.daldevex.sctps.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.database.VideoData;
import com.daldevex.sctps.ui.CircleView;
import com.daldevex.sctps.ui.Constants;
import com.daldevex.sctps.ui.VideoCatalogActivity;
import com.daldevex.sctps.utils.CompressBitmap;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

public class VideoCatalogBaseAdapter extends BaseAdapter {
	private ArrayList<VideoData> videoList;
	private final Context context;
	/**
	 * Both fields are overwritten on every getView call, so they only point at the holder of the
	 * row bound most recently.
	 */
	VideoViewHolder viewHolder;
	VideoViewHolder viewHolderObj;

	/**
	 * The list is kept by reference and must not be null, because getCount calls size on it
	 * directly.
	 */
	public VideoCatalogBaseAdapter(Context context,
			ArrayList<VideoData> videoList) {

		this.context = context;
		this.videoList = videoList;
	}

	/**
	 * Only swaps the reference; the list view redraws after the caller notifies the adapter that
	 * its data changed.
	 */
	public void addVideoList(ArrayList<VideoData> videoList) {
		this.videoList = videoList;
	}

	public ArrayList<VideoData> getVideoList() {
		return videoList;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows its index rather than a particular video.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View rowView;
		final VideoData vData = (VideoData) getItem(position);

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.video_row, null);

			viewHolder = new VideoViewHolder();

			viewHolder.relParentContainer = (RelativeLayout) rowView
					.findViewById(R.id.relParentContainer);

			viewHolder.imgVideoThumbnail = (ImageView) rowView
					.findViewById(R.id.imgVideoThumbnail);

			viewHolder.linSubProgressControlContainer = (LinearLayout) rowView
					.findViewById(R.id.linSubProgressControlContainer);

			viewHolder.progressWheel = (ProgressWheel) rowView
					.findViewById(R.id.progressWheel);

			viewHolder.proDownloadCircle = (ProgressBar) rowView
					.findViewById(R.id.proDownloadCircle);

			viewHolder.cvWatched = (CircleView) rowView
					.findViewById(R.id.cvWatched);

			viewHolder.tvVedioTitle = (TextView) rowView
					.findViewById(R.id.tvVedioTitle);

			viewHolder.videoDurationTextView = (TextView) rowView
					.findViewById(R.id.tvVideoDuration);

			viewHolder.checkboxDownload = (CheckBox) rowView
					.findViewById(R.id.checkboxDownload);
			viewHolder.imgArrowVideo = (ImageView) rowView
					.findViewById(R.id.imgArrowVideo);

			viewHolder.proVedioLoading = (ProgressBar) rowView
					.findViewById(R.id.proVedioLoading);

			// Storing the holder as the row tag lets a recycled convertView reuse the child views
			// found here.
			rowView.setTag(viewHolder);

			// The checkbox tag is set to the current item on both the new-row and recycled-row
			// paths, so it always names the video now shown.
			viewHolder.checkboxDownload.setTag(vData);

		} else {
			rowView = convertView;
			((VideoViewHolder) rowView.getTag()).checkboxDownload
					.setTag(vData);
		}

		viewHolderObj = (VideoViewHolder) rowView.getTag();
		// Row height and thumbnail width are reapplied on every bind from Constants, not taken
		// from the layout file.
		viewHolderObj.relParentContainer.getLayoutParams().height = Constants.VIDEO_ROW_HEIGHT;
		viewHolderObj.imgVideoThumbnail.getLayoutParams().width = Constants.THUMBNAIL_IMAGE_WIDTH;
		
		
		// The path is joined by plain concatenation, for example video id 42 gives documents path
		// + "thumbnail/42.png", so the documents path must end with a separator.
		String pngname = FileUtils.getDocumentsDirPath(context)
				+ "thumbnail/" + vData.mVideoId + ".png";

		File file = new File(pngname);

		// With no thumbnail file the ImageView gets the layout's video icon back, so a recycled row
		// does not keep the previous video's image.
		if (file.exists()) {
			// The file is decoded again, scaled to the thumbnail size, each time the row is bound;
			// no bitmap is cached here.
			Bitmap lImage = CompressBitmap.decodeBitmapFile(pngname,
					Constants.THUMBNAIL_IMAGE_WIDTH,
					Constants.THUMBNAIL_IMAGE_HEIGHT, true);
			viewHolderObj.imgVideoThumbnail.setImageBitmap(lImage);
		} else {
			viewHolderObj.imgVideoThumbnail.setImageResource(R.drawable.video_icon);
		}

		// Phones get 1.5 times the small text size, so a textSizeSmall of 20 px becomes 30 px.
		if (GuiUtils.isTablet(context)) {
			viewHolderObj.progressWheel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Constants.textSizeSmall);

		} else {
			viewHolderObj.progressWheel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (Constants.textSizeSmall * 1.5));
		}

		viewHolderObj.videoDurationTextView.setPadding(0, 0,
				Constants.paddingSize, 0);

		viewHolderObj.tvVedioTitle.setPadding(Constants.paddingSize, 0,
				Constants.paddingSize, 0);

		// The listener is replaced before setChecked is called further down. The callback that
		// setChecked fires therefore writes into this row's current item; the same value it
		// already holds is written back, not a value written into the item the recycled row showed
		// before.
		viewHolderObj.checkboxDownload
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						vData.mIsDownloadChecked = buttonView.isChecked();
					}
				});

		// Duration is in seconds and is formatted by a static helper on the catalog activity.
		viewHolderObj.videoDurationTextView.setText(VideoCatalogActivity
				.splitSecondsToHHMMSS(vData.mDuration));

		if (GuiUtils.isTablet(context)) {
			viewHolderObj.videoDurationTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, Constants.textSizeSmall);

		} else {
			viewHolderObj.videoDurationTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(float) (Constants.textSizeSmall * 1.5));
		}

		if (GuiUtils.isTablet(context)) {
			viewHolderObj.tvVedioTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, Constants.headingSizeMini);

		} else {
			viewHolderObj.tvVedioTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, Constants.headingSizeMini);
		}

		if (!GuiUtils.isTablet(context)) {
			if (vData.mTitle.length() > 15)
				viewHolderObj.tvVedioTitle.setText(vData.mTitle);
			else
				viewHolderObj.tvVedioTitle.setText(vData.mTitle);

		} else {

			if (vData.mTitle.length() > 53)
				viewHolderObj.tvVedioTitle.setText(vData.mTitle);
			else
				viewHolderObj.tvVedioTitle.setText(vData.mTitle);

		}

		viewHolderObj.checkboxDownload.setChecked(vData.mIsDownloadChecked);

		if (vData.mIsVisibleCheckboxDownload) {
			viewHolderObj.checkboxDownload.setVisibility(View.VISIBLE);
		} else {
			viewHolderObj.checkboxDownload.setVisibility(View.GONE);
		}

		if (vData.mIsVisibleRightArrow) {
			viewHolderObj.imgArrowVideo.setVisibility(View.VISIBLE);
		} else {
			viewHolderObj.imgArrowVideo.setVisibility(View.GONE);
		}

		if (vData.mIsVisibleProgressBarDownload) {
			viewHolderObj.proDownloadCircle.setVisibility(View.VISIBLE);
		} else {
			viewHolderObj.proDownloadCircle.setVisibility(View.GONE);
		}

		if (vData.mIsVisibleProgressWheelDownload) {
							viewHolderObj.progressWheel.setVisibility(View.VISIBLE);
		} else {
			viewHolderObj.progressWheel.setVisibility(View.GONE);
		}

		// cvWatched is set here and then set again below; the later block decides its final state.
		if (vData.mWatched >= 1) {
			viewHolderObj.cvWatched.setVisibility(View.VISIBLE);
		} else {
			viewHolderObj.cvWatched.setVisibility(View.INVISIBLE);
		}

		// While the play spinner is shown the watched marker is GONE. Otherwise the marker is
		// VISIBLE when mWatched is 1 or more, or INVISIBLE, which keeps its space in the layout.
		if (vData.mIsVisibleProgressBarVideoPlay) {
			viewHolderObj.proVedioLoading.setVisibility(View.VISIBLE);
			viewHolderObj.cvWatched.setVisibility(View.GONE);
		} else {
			viewHolderObj.proVedioLoading.setVisibility(View.GONE);
			viewHolderObj.cvWatched.setVisibility(View.VISIBLE);
			
			if (vData.mWatched >= 1) {
				viewHolderObj.cvWatched.setVisibility(View.VISIBLE);
			} else {
				viewHolderObj.cvWatched.setVisibility(View.INVISIBLE);
			}
		}

		return rowView;
	}

	/**
	 * Enabled when the mp4 is absent, or when the checkbox or arrow is visible. For example, a
	 * downloaded video with both flags false returns false, so the row cannot be tapped.
	 */
	@Override
	public boolean isEnabled(int position) {

		final VideoData vData = (VideoData) getItem(position);

		String vPath = FileUtils.getDocumentsDirPath(context) + "videos/"
				+ vData.mVideoId + ".mp4";

		File vFile = new File(vPath);

		if (!vFile.exists())
			return true;
		if (vData.mIsVisibleCheckboxDownload)
			return true;
		if (vData.mIsVisibleRightArrow)
			return true;
		return false;

	}

	/**
	 * Holds the child views of one row so they are looked up only once per inflated row.
	 */
	static class VideoViewHolder {
		RelativeLayout relParentContainer;
		ImageView imgVideoThumbnail;
		LinearLayout linSubProgressControlContainer;
		ProgressWheel progressWheel;
		ProgressBar proDownloadCircle;
		public CheckBox checkboxDownload;
		public ImageView imgArrowVideo;
		CircleView cvWatched;
		public TextView videoDurationTextView;
		public TextView tvVedioTitle;
		ProgressBar proVedioLoading;
		RelativeLayout relVedioLoading;
	}
}
