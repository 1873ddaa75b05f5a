/*
 * Shows the user manual: the bundled manual HTML is copied into the documents folder and the
 * selected chapter's page is loaded into a WebView. The screen layout is inflated into the base
 * activity's container. In portrait, a chapter list drawer slides in from the left when the select
 * button is tapped, and it closes on the next touch on the page. The selected chapter index and
 * the visibility of the device and help overlays are saved in onSaveInstanceState and read back in
 * onCreate.
 */
package com.daldevex.sctps.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;
import com.daldevex.sctps.bean.ChapterBean;
import com.daldevex.sctps.schutils.ConstantMethod;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;

import java.util.ArrayList;

public class ManualTabActivity extends BaseActivity {

	private FrameLayout.LayoutParams mLayoutParams;
	private ListView leftListVw;
	public ChapterAdapter adapLeftList;
	private ArrayList<ChapterBean> lstLeft;
	public WebView wWiew;
	private Display display;
	private Button select_chapter;
	public FrameLayout frameDrawer;
	// store current selected position of chapter detail screen list box
	public int itemClickedPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores the chapter index and overlay state saved by onSaveInstanceState. On a first
		// launch itemClickedPos keeps its default of 0, so the first chapter is shown.
		if(savedInstanceState != null ) {
			itemClickedPos = savedInstanceState.getInt("itemClickedPos");
		
			if(savedInstanceState != null) {
				int wasDeviceShowing = savedInstanceState.getInt("wasDeviceWindowShowing");
				int wasHelpShowing = savedInstanceState.getInt("wasHelpWindowShowing");
				
				// The saved values are View visibility codes, so only an exact VISIBLE match
				// reopens an overlay; INVISIBLE or GONE leave it closed.
				if(wasDeviceShowing == View.VISIBLE) {
					mDeviceWindow.showDevice();
				}
				if(wasHelpShowing == View.VISIBLE) {
					mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
				}	
			}
		}
		
		// Must run before the findViewById calls below, since the WebView, list and drawer come
		// from the layout inflated here.
		addActivity(R.layout.activity_manual_tab);
		mActionBar.setSelectChapterBtn("Select Chapter");
		mActionBar.setTitle("User Manual");
		
		display = getWindowManager().getDefaultDisplay();
		// copy html folder to documents
		if (!PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("installed", false)) {
			PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).edit()
					.putBoolean("installed", true).commit();
			ConstantMethod.copyAssetFolder(getAssets(), "html/manual",
					FileUtils.getDocumentsDirPath(this));

		}
		// Runs on every creation and fills the html/manual folder that the page URL below is built
		// from.
		ConstantMethod.copyAssetFolder(getAssets(), "html/manual",
				FileUtils.getDocumentsDirPath(this) + "html/manual");

		wWiew = (WebView) findViewById(R.id.webViewForDocument);
		// Wide viewport with overview mode fits the page width to the screen; pinch zoom stays on
		// while the on-screen zoom buttons are hidden.
		final WebSettings webSettings = wWiew.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.enableSmoothTransition();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		select_chapter = (Button) findViewById(R.id.action_bar_select_chapter_btn);
		leftListVw = (ListView) findViewById(R.id.leftListVw);

		// When getChapterList returns null, the list gets no adapter and no page is loaded.
		lstLeft = ConstantMethod.getChapterList(this);
		if (lstLeft != null) {
			adapLeftList = new ChapterAdapter(this, lstLeft);
			leftListVw.setAdapter(adapLeftList);
			// Marks the restored or default chapter so the adapter can highlight it, then loads
			// its file. For example, with itemClickedPos 2 the third chapter's trimmed html name
			// is appended to the html/manual/ path.
			ChapterBean bean=(ChapterBean) adapLeftList.getItem(itemClickedPos);
			bean.isSelected = true;
			adapLeftList.notifyDataSetChanged();
			wWiew.loadUrl("file:///"
		            + FileUtils.getDocumentsDirPath(this)
		            + "html/manual/"
		            + bean.html.trim());
		}

		// frameDrawer is only looked up in portrait; in other orientations it stays null, which
		// the touch listener checks before closing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			onPotrait();
		}
		
		wWiew.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch that closes an open drawer, so that tap does
				// not also reach the page; otherwise the WebView handles it as usual.
				boolean retVal = false;
				if (frameDrawer != null) {
					if (frameDrawer.getVisibility() == View.VISIBLE) {
						closeDrawer();
						retVal = true;
					}
				}
				return retVal;
			}
		});
		
		// ensure bottom bar has manual tab highlighted when this activity is started
		mBottomBar.handleMenuSeletion(BottomBar.MANUAL_BOTTOM_BAR_TAB);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("itemClickedPos", itemClickedPos);
		outState.putInt("wasDeviceWindowShowing", mDeviceWindow.getVisibility());
		outState.putInt("wasHelpWindowShowing", mHelpWindow.getVisibility());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Clears the base container and adds the given layout so that it fills the container in both
	 * directions.
	 */
	private void addActivity(int resourceLayout) {
		RelativeLayout vg = (RelativeLayout) mLayoutInflater.inflate(
				resourceLayout, null);
		mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);

	}

	@Override
	protected void onStart() {
		super.onStart();
				
		// Records the current tab and repeats the highlight, so returning to this screen from
		// another activity selects the manual tab again.
		InternalSettings.setCurrentTab(BottomBar.MANUAL_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.MANUAL_BOTTOM_BAR_TAB);
	}

	private void onPotrait() {
		frameDrawer = (FrameLayout) findViewById(R.id.frameDrawer);
		// set frame width to half of screen width
		RelativeLayout.LayoutParams prm = (RelativeLayout.LayoutParams) frameDrawer
				.getLayoutParams();
		// Half the screen width minus 100 pixels; a 1080-pixel-wide screen gives a 440-pixel
		// drawer.
		prm.width = (display.getWidth() / 2) - 100;
		frameDrawer.setLayoutParams(prm);

		select_chapter.setText("Select Chapter");
		select_chapter.setVisibility(View.VISIBLE);
		select_chapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens only from GONE, so further taps while the drawer is shown do nothing.
				if (frameDrawer.getVisibility() == View.GONE)
					openDrawer();
			}
		});
	}

	public void openDrawer() {
		// Slides the drawer from one full screen width off to the left into place over 300 ms.
		// Visibility is set first so the animation is drawn.
		TranslateAnimation animation = new TranslateAnimation(-display
				.getWidth(), 0, 0, 0);
		frameDrawer.setVisibility(View.VISIBLE);
		animation.setDuration(300);
		frameDrawer.startAnimation(animation);

	}

	public void closeDrawer() {
		// The drawer is set to GONE first and then plays the reverse slide, from 0 to minus the
		// screen width.
		TranslateAnimation animation = new TranslateAnimation(0, -display
				.getWidth(), 0, 0);
		frameDrawer.setVisibility(View.GONE);
		animation.setDuration(300);
		frameDrawer.startAnimation(animation);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// disable transition animation
		overridePendingTransition(0, 0);
	}
}
