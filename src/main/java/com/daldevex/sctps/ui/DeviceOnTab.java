/*
 * Lays out a tablet device picture: after inflation it loads device_tablet into itself and gives
 * the device_part container fill-parent params. It then places the LED row and the sync, frame,
 * error and battery images with margins computed as percentages of BaseActivity.WIDTH_SCREEN and
 * HEIGHT_SCREEN. Margins are worked out once, from the orientation at inflation time, and applied
 * right after. In portrait, each measure pass copies the device image's measured size into the
 * container's params.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;

public class DeviceOnTab extends LinearLayout{

	public ImageView battImage;
	private int battMarginLeft;
	private int battMarginRight;
	public ImageView errorImage;
	private int errorMarginRight;
	public ImageView frameImage;
	public LinearLayout leds;
	private int linLayoutMarginTop;

	public ImageView syncImage;
	private int syncMarginRight;
	private LinearLayout device_partition;
	private ImageView device_image;

	/**
	 * The same object is set on device_partition, so the size written in onMeasure changes that
	 * container's params directly.
	 */
	private ViewGroup.LayoutParams devicePartLayoutParam;
	private int frameMarginRight;

	public DeviceOnTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* To adjust the size of layout
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// In portrait the partition is sized to the image as just measured.
		if(MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)){
			// Written after super.onMeasure, so the copied size takes effect on a later layout
			// pass rather than the one in progress.
			devicePartLayoutParam.height = device_image.getMeasuredHeight();
			devicePartLayoutParam.width = device_image.getMeasuredWidth();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.device_tablet,this);

		// Starts as fill-parent in both directions; onMeasure replaces width and height in
		// portrait.
		devicePartLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		device_partition = (LinearLayout) findViewById(R.id.device_part);
		device_partition.setLayoutParams(devicePartLayoutParam);

		device_image = (ImageView) findViewById(R.id.device_image);
		// Must run before the margin setters below, which read the fields it fills.
		calculateMarginBasedOnOrientation();   // calculate the margin based on the device orientation

		leds = (LinearLayout) findViewById(R.id.leds);
		setMarginTop(leds,linLayoutMarginTop);

		syncImage = (ImageView) findViewById(R.id.sync);
		setMarginRight(syncImage,syncMarginRight,0);

		frameImage = (ImageView) findViewById(R.id.frame);
		setMarginRight(frameImage,frameMarginRight,0);

		errorImage = (ImageView) findViewById(R.id.error);
		setMarginRight(errorImage,errorMarginRight,0);

		battImage = (ImageView) findViewById(R.id.batt);
		// The battery is the only image given a left margin; each orientation branch sets only one
		// of its two margins, so the other stays at its default 0.
		setMarginRight(battImage,battMarginRight,battMarginLeft);
	}

	private void setMarginRight(ImageView imageView, int imageMargin, int battMarginLeft){
		// The cast needs the parent to supply margin-aware params; left and right come from the
		// arguments, top and bottom are forced to 0.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		((ViewGroup.MarginLayoutParams) params).setMargins(battMarginLeft, 0, imageMargin, 0);
		imageView.setLayoutParams(params);
	}

	/**
	 *  To set margin top of LED's based on screen orientation (portrait & landscape)
	 * @param linLayout
	 * @param linLayoutMargin
	 */
	private void setMarginTop(LinearLayout linLayout,int linLayoutMargin){
		// Works on the leds field rather than its argument, which is why it is called only after
		// leds is assigned.
		ViewGroup.LayoutParams params = leds.getLayoutParams();
		((ViewGroup.MarginLayoutParams) params).setMargins(0, linLayoutMargin, 0 ,0);
		leds.setLayoutParams(params);
	}

	/** 
	 * To find margin values based on device screen size for sync,error,frame,battery images
	 * and also margin top for LED's based on screen orientation (portrait & landscape)
	 */
	private void calculateMarginBasedOnOrientation(){

		// If the orientation is neither portrait nor landscape, every margin keeps its default 0.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// Integer arithmetic truncates: a 1280 px height gives 64 px here.
			linLayoutMarginTop = ((BaseActivity.HEIGHT_SCREEN*5)/100);

			// For a 720-wide portrait screen: sync 72, frame (int)66.96 = 66, error 54, battery
			// right (int)1.8 = 1.
			syncMarginRight = ((BaseActivity.WIDTH_SCREEN*10)/100);
			frameMarginRight = (int)((BaseActivity.WIDTH_SCREEN*9.3)/100);
			errorMarginRight= (int)((BaseActivity.WIDTH_SCREEN*7.5)/100);
			battMarginRight = (int)((BaseActivity.WIDTH_SCREEN*0.25)/100);
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape takes the top margin from the width: 1280 gives 51, then sync (int)99.968
			// = 99, frame and error 75, battery left (int)19.968 = 19.
			linLayoutMarginTop = ((BaseActivity.WIDTH_SCREEN*4)/100);

			syncMarginRight = (int)((BaseActivity.WIDTH_SCREEN*7.81)/100);
			frameMarginRight = (int)((BaseActivity.WIDTH_SCREEN*5.86)/100);
			errorMarginRight = (int)((BaseActivity.WIDTH_SCREEN*5.86)/100);
			battMarginLeft = (int)((BaseActivity.WIDTH_SCREEN*1.56)/100);
		}
	}

}
