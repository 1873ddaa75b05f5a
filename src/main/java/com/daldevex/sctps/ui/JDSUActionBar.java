/*
 * A custom action bar that inflates its own layout and exposes setters that reveal optional
 * controls: the title, back, done and select-chapter buttons, and the refresh, save and grid
 * icons. The back, done and select-chapter buttons start hidden until a caller sets them.
 * onAttachedToWindow decides whether the screen is extra-large, and the help and device icon
 * handlers use that flag to choose their behaviour. On extra-large screens they toggle panels
 * inside the hosting activity. On other screens they start separate activities with a slide-up
 * animation. setActivity must be called before any icon or back click, because every handler
 * dereferences mBaseActivity.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;

public class JDSUActionBar extends RelativeLayout {

	public ImageView mActionSaveJob;
	public ImageView mActionRefresh;
	private TextView mTitle;
	public Button mBackBtn;
	public Button mDoneBtn;
	public Button mSeclectChapterBtn;
	private ImageView mActionHelp;
	private ImageView mActionGrid;
	private ImageView mActionDevice;

	private BaseActivity mBaseActivity;
	private LinearLayout action_bar_layout_locate_test;
	private static final String TAG = "JDSUActionBar";
    /**
     * These are defaults only. All three are replaced when the view is attached to a window.
     */
    protected float  mScreenDensity = 1.0f;
    protected float  mScreenSize = 2.0f;
    protected boolean isXlargeDevice = false;
    
	public JDSUActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        
        mScreenDensity = getResources().getDisplayMetrics().density;
        Log.i(TAG, "screen density is " +mScreenDensity );

        // Masking screenLayout yields Android's size class, from 1 (small) to 4 (extra-large). It
        // is stored as a float.
        mScreenSize =getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        Log.i(TAG, " screen size is " +mScreenSize );
        
        // 4 is Configuration.SCREENLAYOUT_SIZE_XLARGE. Until the view is attached the flag stays
        // false, so clicks then take the separate-activity path.
        isXlargeDevice = mScreenSize == 4.0;    
	}



    /**
     * This reveals the locate-test section. The view must be found in onFinishInflate first, or
     * this call fails.
     */
    public void setLayoutLocateTest(){
        action_bar_layout_locate_test.setVisibility(View.VISIBLE);
    }


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.jdsu_action_bar_layout, this);

        action_bar_layout_locate_test = (LinearLayout) findViewById(
                R.id.action_bar_layout_locate_test);
		mTitle = (TextView) findViewById(R.id.action_bar_title_txt);

		mBackBtn = (Button) findViewById(R.id.action_bar_back_btn);
		mBackBtn.setVisibility(View.INVISIBLE);

		mDoneBtn = (Button) findViewById(R.id.action_bar_done_btn);
		mDoneBtn.setVisibility(View.INVISIBLE);

		mSeclectChapterBtn = (Button) findViewById(R.id.action_bar_select_chapter_btn);
		mSeclectChapterBtn.setVisibility(View.INVISIBLE);

		mActionHelp = (ImageView) findViewById(R.id.action_bar_help);
		mActionRefresh = (ImageView) findViewById(R.id.action_bar_refresh);
		mActionSaveJob = (ImageView) findViewById(R.id.savejob);
		mActionGrid = (ImageView) findViewById(R.id.grid);
		mActionDevice = (ImageView) findViewById(R.id.action_bar_device);

		
		mActionHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				// On extra-large screens a second tap closes the help panel. Otherwise the device
				// panel and soft keys are hidden first, so only the help panel is shown, and then
				// showHelp is called with 0.
				if(isXlargeDevice)
				{
					if (mBaseActivity.mHelpWindow.getVisibility() == View.VISIBLE) {
						mBaseActivity.mHelpWindow.setVisibility(View.INVISIBLE);;
					 	} 
					else 
					{
						mBaseActivity.mDeviceWindow.invisible();
						mBaseActivity.makeSoftKeyInvisible();
						mBaseActivity.mHelpWindow.showHelp(0);
					}
				}
				else
				{
					// On smaller screens HelpActivity is launched with the default animation
					// turned off, and the slide-in-from-bottom transition is applied in its place.
					Intent intent = new Intent();
					intent.setClass(getContext(), HelpActivity.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            getContext().startActivity(intent);
			        mBaseActivity.overridePendingTransition(
			                R.anim.slide_in_bottom,
			                R.anim.hold);
				}
				}
		});

		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // The screen marker is reset to -1 before finishing, so the main screen does not
			    // treat this activity as still open.
			    MainScreenActivity.openActivityName = -1;  //set to invalid
				mBaseActivity.finish();
		        mBaseActivity.overridePendingTransition(
		                R.anim.push_right_in,
		                R.anim.push_right_out);
			}
		});

		mActionDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This mirrors the help icon: it toggles the device panel on extra-large screens
				// and opens DeviceInfoActivity elsewhere.
				if(isXlargeDevice)
				{
					if (mBaseActivity.mDeviceWindow.getVisibility() == View.VISIBLE) {
						mBaseActivity.mDeviceWindow.setVisibility(View.INVISIBLE);;
					}
					else {
						mBaseActivity.mHelpWindow.invisible();
						mBaseActivity.makeSoftKeyInvisible();
						mBaseActivity.mDeviceWindow.showDevice();
				}
				}
				else
				{
					Intent intent = new Intent();
			        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			              intent.setClass(getContext(), DeviceInfoActivity.class);
			              getContext().startActivity(intent);
			        mBaseActivity.overridePendingTransition(
			                R.anim.slide_in_bottom,
			                R.anim.hold);
				}
			     }
		});

	}

	public void setActivity(BaseActivity activity) {
		mBaseActivity = activity;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * The label is set and the button made visible. Nothing here hides it again.
	 */
	public void setBackBtn(String backLable) {
		mBackBtn.setText(backLable);
		mBackBtn.setVisibility(View.VISIBLE);
	}
	public void setRefreshButton()
	{
		mActionRefresh.setVisibility(View.VISIBLE);
	}
	public void setSaveTojobButton()
	{
		mActionSaveJob.setVisibility(View.VISIBLE);
	}
	public void setGridButton()
	{
		mActionGrid.setVisibility(View.VISIBLE);
	}
	public void setDoneBtn(String backLable) {
		mDoneBtn.setText(backLable);
		mDoneBtn.setVisibility(View.VISIBLE);
	}

	public void setSelectChapterBtn(String backLable) {
		mSeclectChapterBtn.setText(backLable);
		mSeclectChapterBtn.setVisibility(View.VISIBLE);
	}

}
