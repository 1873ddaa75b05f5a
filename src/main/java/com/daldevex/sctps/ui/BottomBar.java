/*
 * A custom bottom bar with six tabs, each a container whose click passes a fixed tab id to
 * handleMenu. handleMenu runs only when the tapped id differs from the current tab stored in
 * InternalSettings. It moves the highlight, stores the new tab and starts that tab's activity. The
 * Quick Card and Manual tabs first read a list of file names through AutoUpdateUtils and copy the
 * first file from assets. If that list is missing or empty, they show a toast and put both the
 * highlight and the stored tab back. The hosting context must be an Activity, because it is cast
 * to one for inflation and for launching screens.
 */
package com.daldevex.sctps.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.R;
import com.daldevex.sctps.cloudutils.AutoUpdateUtils;
import com.daldevex.sctps.cloudutils.AutoUpdaterFileKeys;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.ArrayList;

/**
 * The child views exist only after onFinishInflate has run, so resetAllMenu and handleMenuSeletion
 * must not be called before that.
 */
@SuppressLint("ResourceAsColor")
public class BottomBar extends LinearLayout {


	/**
	 * Kept from the constructor and used to start activities; handleMenu also casts it to Activity
	 * to call overridePendingTransition.
	 */
	private Context mContext;
	private LinearLayout mMenuController;
	private LinearLayout mMenuJobManager;
	private LinearLayout mMenuQuickCards;
	private LinearLayout mMenuManual;
	private LinearLayout mMenuVideo;
	private LinearLayout mMenuAccessories;
	/**
	 * Selection markers, one per tab; resetAllMenu makes them all INVISIBLE and handleMenuSeletion
	 * shows only the chosen one.
	 */
	private LinearLayout mMenuControllerSel;
	private LinearLayout mMenuJobManagerSel;
	private LinearLayout mMenuQuickCardsSel;
	private LinearLayout mMenuManualSel;
	private LinearLayout mMenuVideoSel;
	private LinearLayout mMenuAccessoriesSel;
	/**
	 * Each icon switches between its normal drawable and its _active drawable together with the
	 * matching marker.
	 */
	ImageView mImgMenuController;
	ImageView mImgMenuJobManager;
	ImageView mImgMenuQuickCards;
	ImageView mImgMenuManual;
	ImageView mImgMenuVideo;
	ImageView mImgMenuAccessories;
	/**
	 * Shown or hidden only through JobMangerVisible.
	 */
	RelativeLayout mJobMangerLayout;

	/**
	 * Tab ids used both as switch cases and as the value stored in InternalSettings, so they must
	 * stay distinct.
	 */
	public static final int CONTROLLER_BOTTOM_BAR_TAB = 0;
	public static final int JOB_MANAGER_BOTTOM_BAR_TAB = 1;
	public static final int QUICK_CARD_BOTTOM_BAR_TAB = 2;
	public static final int MANUAL_BOTTOM_BAR_TAB = 3;
	public static final int VIDEOS_BOTTOM_BAR_TAB = 4;
	public static final int ACCESSORIES_BOTTOM_BAR_TAB = 5;
	/**
	 * File names filled by the last getDataFromNSArray call, in array order; null when no array
	 * was returned.
	 */
	private ArrayList<String> mParsedData;

	/**
	 * This is the two-argument constructor that layout inflation calls; the children are not
	 * inflated here.
	 */
	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// The layout is inflated into this view, and the casts below assume
		// R.layout.bottom_bar_layout defines every id with the matching view class.
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.bottom_bar_layout, this);
		// A missing id would leave a field null, and resetAllMenu would then fail at the end of
		// this method.
		mMenuControllerSel = (LinearLayout) findViewById(R.id.menu_controller_selected);
		mMenuAccessoriesSel = (LinearLayout) findViewById(R.id.menu_accessories_selected);
		mMenuQuickCardsSel = (LinearLayout) findViewById(R.id.menu_quick_cards_selected);
		mMenuJobManagerSel = (LinearLayout) findViewById(R.id.menu_job_manger_selected);
		mMenuVideoSel = (LinearLayout) findViewById(R.id.menu_videos_selected);
		mMenuManualSel = (LinearLayout) findViewById(R.id.menu_manual_selected);
		mImgMenuController = (ImageView) findViewById(R.id.menu_controller_image);
		mImgMenuAccessories = (ImageView) findViewById(R.id.menu_accessories_image);
		mImgMenuQuickCards = (ImageView) findViewById(R.id.menu_quick_cards_image);
		mImgMenuJobManager = (ImageView) findViewById(R.id.menu_job_manger_image);
		mImgMenuVideo = (ImageView) findViewById(R.id.menu_videos_image);
		mImgMenuManual = (ImageView) findViewById(R.id.menu_manual_image);
		mJobMangerLayout = (RelativeLayout) findViewById(R.id.job_manger_layout);

		// The six listeners differ only in the tab constant they pass to handleMenu.
		mMenuController = (LinearLayout) findViewById(R.id.menu_controller);
		mMenuController
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenu(CONTROLLER_BOTTOM_BAR_TAB);
					}
				});

		mMenuJobManager = (LinearLayout) findViewById(R.id.menu_job_manager);
		mMenuJobManager
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenu(JOB_MANAGER_BOTTOM_BAR_TAB);
					}
				});

		mMenuQuickCards = (LinearLayout) findViewById(R.id.menu_quick_cards);
		mMenuQuickCards
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenu(QUICK_CARD_BOTTOM_BAR_TAB);
					}
				});

		mMenuManual = (LinearLayout) findViewById(R.id.menu_manual);
		mMenuManual.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleMenu(MANUAL_BOTTOM_BAR_TAB);
			}
		});

		mMenuVideo = (LinearLayout) findViewById(R.id.menu_videos);
		mMenuVideo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleMenu(VIDEOS_BOTTOM_BAR_TAB);
			}
		});

		mMenuAccessories = (LinearLayout) findViewById(R.id.menu_accessories);
		mMenuAccessories
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleMenu(ACCESSORIES_BOTTOM_BAR_TAB);
					}
				});
		// Every tab starts unhighlighted; the bar stays that way until some caller invokes
		// handleMenuSeletion or handleMenu.
		resetAllMenu();
	}

	/**
	 * The value is passed through unchanged, so View.VISIBLE, INVISIBLE or GONE work as usual.
	 */
	public void JobMangerVisible(int visibility) {
		mJobMangerLayout.setVisibility(visibility);
	}

	/**
	 * For example, with tab 0 current, tapping tab 2 while no Quick Card data exists highlights
	 * and stores 2, shows the toast, then restores 0 in both. Tapping the current tab does
	 * nothing.
	 */
	public void handleMenu(int menuid) {
		if (InternalSettings.getCurrentTab() != menuid) {
			// The highlight and the stored current tab are updated before the launch; if the Quick
			// Card or Manual data is missing, both go back to the tab that was current.
			int previousTab = InternalSettings.getCurrentTab();
			handleMenuSeletion(menuid);
			InternalSettings.setCurrentTab(menuid);
			JdsuLog.i("UILayer", "Current Tab : " + menuid);
			Intent intent;
			switch (menuid) {
			case CONTROLLER_BOTTOM_BAR_TAB:
				intent = new Intent();

				// REORDER_TO_FRONT brings an existing instance of the target activity forward
				// instead of stacking a new one. The zero transition below removes the switch
				// animation.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(mContext, MainScreenActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(0, 0);
				break;
			case JOB_MANAGER_BOTTOM_BAR_TAB:
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(mContext, ManageJobsActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(0, 0);
				break;
			case QUICK_CARD_BOTTOM_BAR_TAB:				
				intent = new Intent();
				intent.setClass(mContext, QuickCardActivity.class);
				// The array read under this key supplies the Quick Card file names; only the first
				// one is copied before launch.
				String quickCardTabName = AutoUpdaterFileKeys
						.getKeyString(2);
				getDataFromNSArray(quickCardTabName);
				// This covers both failure cases: null means no array was found, and size 0 means
				// the array was empty.
				if (mParsedData != null && mParsedData.size() > 0) {
					FileUtils.copyFileFromAssetsToApp(mContext,
							mParsedData.get(0));
					intent.putExtra("title", "Quick Card");
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(0, 0);
				} else {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(mContext,
							"" + "Quick Cards not available", 0).show();
					// The highlight is restored first, then the stored tab, so the bar matches the
					// screen that is still showing.
					handleMenuSeletion(previousTab);
					InternalSettings.setCurrentTab(previousTab);
				}
				break;
			case MANUAL_BOTTOM_BAR_TAB:				
				intent = new Intent();
				intent.setClass(mContext, ManualTabActivity.class);
				// Same flow as Quick Cards, but with the Manual key and title.
				String manualTabName = AutoUpdaterFileKeys
						.getKeyString(1);
				getDataFromNSArray(manualTabName);
				if (mParsedData != null && mParsedData.size() > 0) {
					FileUtils.copyFileFromAssetsToApp(mContext,
							mParsedData.get(0));
					intent.putExtra("title", "User Manual");
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(0, 0);
				} else {
					Toast.makeText(mContext, "" + "Manuals are not available",
							0).show();
					handleMenuSeletion(previousTab);
					InternalSettings.setCurrentTab(previousTab);
				}
				break;
			// Videos and Accessories launch without any data check, so they never roll back.
			case VIDEOS_BOTTOM_BAR_TAB:
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(mContext, VideoCatalogActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(0, 0);
				break;
			case ACCESSORIES_BOTTOM_BAR_TAB:
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(mContext, AccessoriesActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(0, 0);
				break;
			}

		}
	}

	/**
	 * Only the visuals change here; InternalSettings is not touched, so handleMenu stores the tab
	 * separately. An unknown id leaves every tab reset.
	 */
	public void handleMenuSeletion(int menuid) {
		resetAllMenu();
		switch (menuid) {
		case CONTROLLER_BOTTOM_BAR_TAB:
			mMenuControllerSel.setVisibility(View.VISIBLE);
			mImgMenuController
					.setImageResource(R.drawable.bottom_bar_controller_active);
			break;
		case JOB_MANAGER_BOTTOM_BAR_TAB:
			mMenuJobManagerSel.setVisibility(View.VISIBLE);
			mImgMenuJobManager
					.setImageResource(R.drawable.bottom_bar_job_manager_active);
			break;
		case QUICK_CARD_BOTTOM_BAR_TAB:
			mMenuQuickCardsSel.setVisibility(View.VISIBLE);
			mImgMenuQuickCards
					.setImageResource(R.drawable.bottom_bar_quick_card_active);
			break;
		case MANUAL_BOTTOM_BAR_TAB:
			mMenuManualSel.setVisibility(View.VISIBLE);
			mImgMenuManual.setImageResource(R.drawable.bottom_bar_manual_active);
			break;
		case VIDEOS_BOTTOM_BAR_TAB:
			mMenuVideoSel.setVisibility(View.VISIBLE);
			mImgMenuVideo.setImageResource(R.drawable.bottom_bar_video_active);
			break;
		case ACCESSORIES_BOTTOM_BAR_TAB:
			mMenuAccessoriesSel.setVisibility(View.VISIBLE);
			mImgMenuAccessories
					.setImageResource(R.drawable.bottom_bar_accessories_active);
		default:
			break;
		}
	}

	/**
	 * Clears all six markers and icons so that at most one tab appears active after
	 * handleMenuSeletion.
	 */
	private void resetAllMenu() {
		mMenuControllerSel.setVisibility(View.INVISIBLE);
		mMenuQuickCardsSel.setVisibility(View.INVISIBLE);
		mMenuVideoSel.setVisibility(View.INVISIBLE);
		mMenuAccessoriesSel.setVisibility(View.INVISIBLE);
		mMenuManualSel.setVisibility(View.INVISIBLE);
		mMenuJobManagerSel.setVisibility(View.INVISIBLE);

		mImgMenuController.setImageResource(R.drawable.bottom_bar_controller);
		mImgMenuAccessories
				.setImageResource(R.drawable.bottom_bar_accessories);
		mImgMenuQuickCards
				.setImageResource(R.drawable.bottom_bar_quick_card);
		mImgMenuJobManager
				.setImageResource(R.drawable.bottom_bar_job_manager);
		mImgMenuVideo.setImageResource(R.drawable.bottom_bar_video);
		mImgMenuManual.setImageResource(R.drawable.bottom_bar_manual);
	}

	/**
	 * mParsedData is cleared first, so a list left from an earlier tab is never reused when the
	 * lookup returns null.
	 */
	private void getDataFromNSArray(String tabName) {
		mParsedData = null;
		NSArray mArray = AutoUpdateUtils.getDataArray(tabName, mContext);
		if (mArray != null) {
			mParsedData = new ArrayList<String>();
			for (int i = 0; i < mArray.count(); i++) {
				NSObject x = mArray.objectAtIndex(i);
				// Each entry must be a dictionary; any other plist type throws ClassCastException
				// here.
				NSDictionary obj = (NSDictionary) x;
				String fileName = obj.objectForKey("filename").toString();
				mParsedData.add(fileName);
			}
		}
	}

}
