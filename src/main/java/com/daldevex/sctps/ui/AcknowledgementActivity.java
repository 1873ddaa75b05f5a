/*
 * Shows the acknowledgements layout as a popup screen titled "Acknowledgements", with the action
 * bar help button relabelled "About". Tapping that button finishes this activity with a
 * slide-right animation, going back to the screen that opened it.
 */
package com.daldevex.sctps.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;

/**
 *	AcknowledgementActivity displays the screens acknowledgements content
 *
 */
public class AcknowledgementActivity extends PopupBaseActivity {
	private RelativeLayout.LayoutParams mLayoutParams;
	Button btnBackToHelp = null;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		addActivity(R.layout.acknowledgements_screen);
		mActionBar.setTitle("Acknowledgements");
		mActionBar.setHelpBtn("About");
		// The button set by setHelpBtn is fetched again to give it this screen's own click
		// handler.
		btnBackToHelp = (Button) findViewById(R.id.popup_action_bar_help_btn);
		btnBackToHelp.setText("About");
		btnBackToHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * Replaces anything in the popup container with the inflated layout, filling it in both
	 * directions; onCreate calls it before the title and button are set.
	 */
	private void addActivity(int resourceLayout) {
		RelativeLayout vg = (RelativeLayout) mLayoutInflater.inflate(
				resourceLayout, null);
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);
	}
}
