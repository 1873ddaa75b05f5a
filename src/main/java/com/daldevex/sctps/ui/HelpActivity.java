/*
 * Shows the Help popup as a small menu with two rows, one leading to the Support page and one to
 * the About page, plus a Done button. All three are routed to the single onClick method of this
 * activity, which chooses the action by view id. The two pages open with a left push animation.
 * Done and the back key both close the popup with the same hold and slide animations, so the exit
 * looks the same whichever way the user leaves.
 */
package com.daldevex.sctps.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;

/**
 * This class implements layout for Help popup window
 */
public class HelpActivity extends PopupBaseActivity implements View.OnClickListener {

	private RelativeLayout.LayoutParams mLayoutParams;
	TextView textViewSupport;
	TextView textViewAbout = null;
	Button btnDoneHelp = null;
	Context context = null;
	LinearLayout right_arrow1;
	LinearLayout right_arrow2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that onClick starts the pages from this activity.
		context = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The help layout is added to the inherited container before its rows and buttons are
		// looked up.
		addActivity(R.layout.help_activity_layout);
		mActionBar.setTitle("Help ");
		mActionBar.setDoneBtn("Done");

		textViewSupport = (TextView) findViewById(R.id.support_text_btn);

		right_arrow1 = (LinearLayout) findViewById(R.id.right_arrow1);
		right_arrow1.setOnClickListener(this);

		textViewAbout = (TextView) findViewById(R.id.about_text_btn);

		right_arrow2 = (LinearLayout) findViewById(R.id.right_arrow2);
		right_arrow2.setOnClickListener(this);

		btnDoneHelp = (Button) findViewById(R.id.popup_action_bar_done_btn);
		btnDoneHelp.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void addActivity(int resourceLayout) {
		// The layout is inflated without a parent, so it gets explicit MATCH_PARENT params when
		// added to the emptied container.
		LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(
				resourceLayout, null);
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);
	}

	@Override
	public void onClick(View view) {
		// Views are told apart by id. A click on any other view does nothing.
		switch (view.getId()) {

		// The first arrow row opens the Support page.
		case R.id.right_arrow1:
			Intent mHelpButtonIntent = new Intent();
			mHelpButtonIntent.setClass(this, HelpSupportButtonActivity.class);
			context.startActivity(mHelpButtonIntent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;

		// The second arrow row opens the About page.
		case R.id.right_arrow2:
			Intent mAboutButtonIntent = new Intent();
			mAboutButtonIntent.setClass(this, HelpAboutButtonActivity.class);
			context.startActivity(mAboutButtonIntent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;

		// Done closes the popup with the same animation as the back key below.
		case R.id.popup_action_bar_done_btn:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the exit uses the hold and slide animations instead
		// of the default transition.
		overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
	}
}
