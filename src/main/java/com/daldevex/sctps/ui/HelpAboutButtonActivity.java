package com.daldevex.sctps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.utils.JDSUReleaseVersion;

/**
 * Activity class for about activity
 */
public class HelpAboutButtonActivity extends PopupBaseActivity {

	private RelativeLayout.LayoutParams mLayoutParams;

	Button btnBackToHelp = null;
	TextView versionLabel = null;
	TextView contentIdLabel = null;
	TextView copyrightLabel = null;
	private TextView acknowledgements;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The page layout is added before the findViewById calls below, which look up its views.
		addActivity(R.layout.help_about_page_layout);
		mActionBar.setTitle("About");
		mActionBar.setHelpBtn("Help");

		versionLabel = (TextView) findViewById(R.id.version_string_help_about);
		versionLabel.setText("3.4.7");
		contentIdLabel = (TextView) findViewById(R.id.contentId_string_help_about);
		contentIdLabel.setText("Public");
		copyrightLabel = (TextView) findViewById(R.id.copyright_string_help_about);
		copyrightLabel.setText(JDSUReleaseVersion.copyright);
		btnBackToHelp = (Button) findViewById(R.id.popup_action_bar_help_btn);
		btnBackToHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to the Help screen, and the right push animation reverses the
				// left push used to open this page.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		acknowledgements =(TextView) findViewById(R.id.acknowledgements);
		acknowledgements.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HelpAboutButtonActivity.this, AcknowledgementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}

	private void addActivity(int resourceLayout) {
		// The layout is inflated without a parent, so the layout params in its XML root are not
		// applied. Explicit MATCH_PARENT params are given when adding it.
		LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(
				resourceLayout, null);
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// Any view already in the container is removed, so the container holds only this page.
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);
	}
}
