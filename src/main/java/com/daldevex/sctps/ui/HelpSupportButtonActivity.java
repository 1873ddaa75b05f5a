/*
 * Shows the Support page of the help popup. onCreate places the support layout into the container
 * inherited from PopupBaseActivity, then sets the action bar title and a Help button. That button
 * closes the page with a right push animation, which leads back to the Help screen.
 */
package com.daldevex.sctps.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;

/**
 * Activity class for the Support activity
 */
public class HelpSupportButtonActivity extends PopupBaseActivity {


	private RelativeLayout.LayoutParams mLayoutParams;

	Button btnBackToHelp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout is added before the help button is looked up and wired below.
		addActivity(R.layout.help_support_page_layout);
		mActionBar.setTitle("Support ");
		mActionBar.setHelpBtn("Help");

		btnBackToHelp = (Button) findViewById(R.id.popup_action_bar_help_btn);
		btnBackToHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {      		
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	private void addActivity(int resourceLayout) {
		// The layout is inflated without a parent, so the MATCH_PARENT params created here decide
		// its size in the container.
		LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(resourceLayout, null);	
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// The container is emptied first, so only the support page is shown.
		mBaseActivityContainer.removeAllViews();	
		mBaseActivityContainer.addView(vg,mLayoutParams);
	}
}
