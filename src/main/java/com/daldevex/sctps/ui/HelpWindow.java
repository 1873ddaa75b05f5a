/*
 * A side panel that inflates the tablet help layout into itself and shows one of four pages at a
 * time (help, support, about, acknowledgements), each with its own title and, for sub-pages, a
 * labelled back button. Every page switch goes through showHelp, which hides everything before
 * revealing the chosen page. The static mCurrentWindow records the page on screen, and the back
 * button reads it to step up one level: support and about return to help, and acknowledgements
 * returns to about. Taps on the surrounding space hide the whole panel. Taps on the content area
 * itself do not. showHelp, hideAll and the back button handler all use views looked up in
 * onFinishInflate, so they work only after inflation has finished.
 */
package com.daldevex.sctps.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.JDSUReleaseVersion;

public class HelpWindow extends LinearLayout {
	/**
	 * Static, so the value is shared by every instance. The back button handler switches on it to
	 * decide which page to go back to.
	 */
	public static int mCurrentWindow = HelpWindow.HELP_WINDOW;
	private boolean backPressed = false;
	public static final int HELP_WINDOW = 0;
	private static final int SUPPORT_WINDOW = 1;
	private static final int ABOUT_WINDOW = 2;
	private static final int ACK_WINDOW = 3;

	private Button mBackBtn;
	private LinearLayout mHelpPage;
	private LinearLayout mSupportPage;
	private LinearLayout mAboutPage;
	private LinearLayout mAckPage;
	LinearLayout ActulaHelpLayout;
	private TextView mTitle;
	private Context mContext;

	public HelpWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * windowId is expected to be one of the four page constants. Any other value leaves the panel
	 * visible with every page hidden and the old title still shown.
	 */
	public void showHelp(final int windowId) {
		setVisibility(View.VISIBLE);
		// Hiding first also hides the back button. The help page never shows it again, while each
		// sub-page turns it back on with its parent's name.
		hideAll();
		mCurrentWindow = windowId;
		switch (windowId) {
		case HELP_WINDOW:
			mHelpPage.setVisibility(View.VISIBLE);
			setTitle("Help");
			if (backPressed) {
				backPressed = false;
			}
			break;

		case SUPPORT_WINDOW:
			mSupportPage.setVisibility(View.VISIBLE);
			setTitle("Support");
			setBackBtn("Help");
			break;

		case ABOUT_WINDOW:
			mAboutPage.setVisibility(View.VISIBLE);
			setTitle("About");
			setBackBtn("Help");

			// Set the version id.
			final TextView tv_version = (TextView) findViewById(R.id.version_string_help_about);
			tv_version.setText("3.4.7");

			// Set the content id.
			final TextView tv_contentId = (TextView) findViewById(R.id.contentId_string_help_about);
			tv_contentId.setText("Public");

			// Set the copyright.
			final TextView tv_copyRight = (TextView) findViewById(R.id.copyright_string_help_about);
			tv_copyRight.setText(JDSUReleaseVersion.copyright);

			if (backPressed) {
				backPressed = false;
			}
			break;
		case ACK_WINDOW:
			mAckPage.setVisibility(View.VISIBLE);
			setTitle("Acknowledgements");
			setBackBtn("About");
			// The height is recomputed each time the page opens, so it follows the current display
			// size.
			setHeightOfAckWindow();
			break;
		}
	}

	/**
	 * INVISIBLE keeps the back button's space in the layout, while GONE removes each page
	 * entirely, so only the chosen page takes space.
	 */
	public void hideAll() {
		mBackBtn.setVisibility(View.INVISIBLE);
		mHelpPage.setVisibility(View.GONE);
		mSupportPage.setVisibility(View.GONE);
		mAboutPage.setVisibility(View.GONE);
		mAckPage.setVisibility(View.GONE);
	}

	public void invisible() {
		setVisibility(View.INVISIBLE);
	}

	private void setBackBtn(final String text) {
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setText(text);
	}

	private void setTitle(final String text) {
		mTitle.setText(text);
	}

	@Override
	protected void onFinishInflate() {
		// All view fields are null until this runs. It inflates the layout into this view, caches
		// the pages and wires every click handler.
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.help_layout_tablet, this);
		
		LinearLayout LeftSideSpaceLayout=(LinearLayout)findViewById(R.id.left_space_layout);
		LinearLayout EntireSpaceLayout=(LinearLayout)findViewById(R.id.help_layout);
		ActulaHelpLayout=(LinearLayout)findViewById(R.id.actual_help_layout);
		backPressed = false;
		mHelpPage = (LinearLayout) findViewById(R.id.help_page);

		mSupportPage = (LinearLayout) findViewById(R.id.support_page);

		mAboutPage = (LinearLayout) findViewById(R.id.about_page);

		mAckPage = (LinearLayout) findViewById(R.id.ack_page);

		mTitle = (TextView) findViewById(R.id.title_text);

		mBackBtn = (Button) findViewById(R.id.back_btn);

		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mCurrentWindow) {
				// Help is the top page, so there is nothing to go back to. The button is hidden
				// there anyway.
				case HELP_WINDOW:

					break;

				case SUPPORT_WINDOW:
					backPressed = true;
					showHelp(HELP_WINDOW);
					break;

				case ABOUT_WINDOW:
					backPressed = true;
					showHelp(HELP_WINDOW);
					break;
				case ACK_WINDOW:
					backPressed = true;
					showHelp(ABOUT_WINDOW);
					break;
				}

			}
		});
		
		// Tapping the left margin or the whole backdrop hides the panel without changing
		// mCurrentWindow, so the next showHelp call picks the page afresh.
		LeftSideSpaceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				invisible();
			}
		});
		
		EntireSpaceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				invisible();
			}
		});
		
		// Swallow clicks on the help content so they don't close the window.
		ActulaHelpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		final LinearLayout right_arrow1 = (LinearLayout) findViewById(R.id.right_arrow1);
		final LinearLayout right_arrow2 = (LinearLayout) findViewById(R.id.right_arrow2);
		final TextView ackBtn = (TextView) findViewById(R.id.acknowledgements);

		// The two arrow rows open the support and about pages. The acknowledgements text opens its
		// own page.
		right_arrow1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(SUPPORT_WINDOW);
			}
		});
		
		
		right_arrow2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(ABOUT_WINDOW);
			}
		});
		
		ackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(ACK_WINDOW);
			}
		});

	}

	@SuppressLint("NewApi")
	private void setHeightOfAckWindow() {
		// The height is set to 70% of the display height in pixels, using integer math. For
		// example, 1280 px gives 1280 * 70 / 100 = 896.
		ViewGroup.LayoutParams params = mAckPage.getLayoutParams();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		params.height = (size.y * 70) / 100;
		mAckPage.setLayoutParams(params);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On tablets the content weight is read again from resources after a configuration change,
		// such as rotation, so the value for the new configuration is applied.
		if (GuiUtils.isDeviceTypeTablet(getContext())) {
			LinearLayout llDeviceWindow = (LinearLayout) findViewById(R.id.actual_help_layout);
			LinearLayout.LayoutParams llDevWndowParam = (LinearLayout.LayoutParams) llDeviceWindow
					.getLayoutParams();
			llDevWndowParam.weight = getResources().getInteger(
					R.integer.help_layout_weight);
			llDeviceWindow.setLayoutParams(llDevWndowParam);
		}

	}

}
