package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;

/**
 * Popup title bar. The Done and Help buttons start hidden and appear only when their setters are
 * called.
 */
public class PopupActionBar extends RelativeLayout {
	
	// components
	private TextView mPopupTitle;
	private Button   mDoneBtn;
	private Button   mHelpBtn;
	
	public PopupActionBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.popup_action_bar_layout, this);
		
		mPopupTitle = (TextView) this.findViewById(R.id.popup_action_bar_title_txt);
		mDoneBtn    = (Button)   this.findViewById(R.id.popup_action_bar_done_btn);
		// INVISIBLE rather than GONE keeps the button's space, so the title does not shift when
		// the button is shown.
		mDoneBtn.setVisibility(View.INVISIBLE);
		mHelpBtn    = (Button)   this.findViewById(R.id.popup_action_bar_help_btn);
		mHelpBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Update the title displayed in the action bar
	 * @param title - string typed title reference
	 */
	public void setTitle(String title) {
		mPopupTitle.setText(title);
	}
	
	/**
	 * Display the help button
	 * @param backLable - not used
	 */
	public void setHelpBtn(String backLable) {
		mHelpBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Set the label of the done button and display it
	 * @param backLable - label text
	 */
	public void setDoneBtn(String backLable) {
		mDoneBtn.setText(backLable);
		mDoneBtn.setVisibility(View.VISIBLE);
	}
}
