/*
 * Shows the quick cards: the bundled quickcard HTML is copied into the documents folder, and the
 * page for the chosen card is opened in a WebView. The title differs between tablets and phones.
 * The screen layout replaces the base activity's container content. In portrait, a card list
 * drawer slides in from the left when the select button is tapped and closes on a touch on the
 * page. The chosen index and the visibility of the device and help overlays go into the saved
 * state and are read back on recreation.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;
import com.daldevex.sctps.bean.ChapterBean;
import com.daldevex.sctps.schutils.ConstantMethod;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;

import java.util.ArrayList;

public class QuickCardActivity extends BaseActivity  implements
		AdapterView.OnItemClickListener {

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
		
		// Reads the card index and overlay visibilities stored by onSaveInstanceState. Without
		// saved state, itemClickedPos stays 0 and the first card is opened.
		if(savedInstanceState != null ) {
			itemClickedPos = savedInstanceState.getInt("itemClickedPos");
		
			if(savedInstanceState != null) {
				int wasDeviceShowing = savedInstanceState.getInt("wasDeviceWindowShowing");
				int wasHelpShowing = savedInstanceState.getInt("wasHelpWindowShowing");
				
				// The stored ints are View visibility codes; an overlay is reopened only when its
				// code equals VISIBLE.
				if(wasDeviceShowing == View.VISIBLE) {
					mDeviceWindow.showDevice();
				}
				if(wasHelpShowing == View.VISIBLE) {
					mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
				}	
			}
		}
		
		// Inflation has to come first, because every findViewById below looks up views from this
		// layout.
		addActivity(R.layout.activity_quick_card);
		mActionBar.setSelectChapterBtn("Select Card");
		
		// phone and tablet has different labeling
		if (GuiUtils.isDeviceTypeTablet(this)){
			mActionBar.setTitle("Quick Starter Guide");
		}else{
			mActionBar.setTitle("Quick Cards");
		}
		
		display = getWindowManager().getDefaultDisplay();
		// copy html folder to documents
		if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("installed", false))
		{
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("installed", true).commit();
			ConstantMethod.copyAssetFolder(getAssets(), "html/quickcard", FileUtils.getDocumentsDirPath(this));

		}
		// Runs every time and fills the html/quickcard folder, which is the base of the URL loaded
		// below.
		ConstantMethod.copyAssetFolder(getAssets(), "html/quickcard",
				FileUtils.getDocumentsDirPath(this) + "html/quickcard");
		
		wWiew = (WebView)findViewById(R.id.webViewForDocument);
		final WebSettings webSettings = wWiew.getSettings();
		// Overview mode with a wide viewport scales the page to the screen width; pinch zoom works
		// while the zoom buttons stay hidden.
		webSettings.setJavaScriptEnabled(true);
		webSettings.enableSmoothTransition();
		webSettings.setBuiltInZoomControls(true);		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);		

		select_chapter = (Button) findViewById(R.id.action_bar_select_chapter_btn);
		leftListVw=(ListView)findViewById(R.id.leftListVw);
		
		// A null list leaves the list view without an adapter and the WebView empty.
		lstLeft = ConstantMethod.getChapterList(this);
		if (lstLeft != null) {
			adapLeftList = new ChapterAdapter(this, lstLeft);
			leftListVw.setAdapter(adapLeftList);
			leftListVw.setOnItemClickListener(this);
			// Flags the card at itemClickedPos as selected for the adapter's highlight and loads
			// its trimmed html name under html/quickcard/; for example, index 0 opens the first
			// card's page.
			ChapterBean bean=(ChapterBean) adapLeftList.getItem(itemClickedPos);
			bean.isSelected = true;
			adapLeftList.notifyDataSetChanged();
			wWiew.loadUrl("file:///"
		            + FileUtils.getDocumentsDirPath(this)
		            + "html/quickcard/"
		            + bean.html.trim());
		}
		
		// frameDrawer is assigned only here, so in landscape it remains null and the touch
		// listener skips the close.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			onPotrait();
		}
		
		wWiew.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that closes an open drawer is consumed and does not reach the page; any
				// other touch returns false and the WebView handles it.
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
		
		// enforce quick cards tab is highlighted for bottom bar menu
		mBottomBar.handleMenuSeletion(BottomBar.QUICK_CARD_BOTTOM_BAR_TAB);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Visibility codes are saved as plain ints and compared with View.VISIBLE when the
		// activity is recreated.
		outState.putInt("itemClickedPos", itemClickedPos);
		outState.putInt("wasDeviceWindowShowing", mDeviceWindow.getVisibility());
		outState.putInt("wasHelpWindowShowing", mHelpWindow.getVisibility());
	}
		
	/**
	 * Removes any existing children of the base container, then adds the inflated layout sized to
	 * match its parent.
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
				
		// Runs on each start, so returning from another screen records the quick card tab as
		// current and highlights it again.
		InternalSettings.setCurrentTab(BottomBar.QUICK_CARD_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.QUICK_CARD_BOTTOM_BAR_TAB);
	}
	private void onPotrait() {
		frameDrawer = (FrameLayout) findViewById(R.id.frameDrawer);
		//set frame width to half of screen width
		RelativeLayout.LayoutParams prm = (RelativeLayout.LayoutParams) frameDrawer
				.getLayoutParams();
		// Half the screen width less 100 pixels; an 800-pixel-wide screen gives a 300-pixel
		// drawer.
		prm.width = (display.getWidth() / 2) - 100;
		frameDrawer.setLayoutParams(prm);
		
		select_chapter.setText("Select a card");
		select_chapter.setVisibility(View.VISIBLE);
		select_chapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The drawer opens only from GONE, so taps while it is visible are ignored.
				if(frameDrawer.getVisibility()==View.GONE) 
					openDrawer();
			}
		});
	}
	
	public void openDrawer() {
		// Makes the drawer visible, then slides it in from a full screen width off to the left
		// over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(-display
				.getWidth(), 0, 0, 0);
		frameDrawer.setVisibility(View.VISIBLE);
		animation.setDuration(300);
		frameDrawer.startAnimation(animation);

	}

	public void closeDrawer() {
		// Hides the drawer at once with GONE and plays a 300 ms slide out toward the left edge.
		TranslateAnimation animation = new TranslateAnimation(0, -display
				.getWidth(), 0, 0);
		frameDrawer.setVisibility(View.GONE);
		animation.setDuration(300);
		frameDrawer.startAnimation(animation);
	}

	/**
	 * Registered as the list's item listener in onCreate; its body is empty, so tapping a card
	 * changes neither the selection nor the loaded page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// disable transition animation
		overridePendingTransition(0, 0);
	}
	
}
