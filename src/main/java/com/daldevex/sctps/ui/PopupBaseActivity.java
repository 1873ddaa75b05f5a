/*
 * Popup screens get popup_base_screen with its action bar and container, looked up in onCreate.
 * Subclasses fill mBaseActivityContainer after calling super.onCreate.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;

/**
 * Base of the popup screens (help pages, device info): a popup action bar over a container.
 */
public class PopupBaseActivity extends Activity {

	protected PopupActionBar mActionBar;
	protected RelativeLayout mBaseActivityContainer;
	protected LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before this call, or Android throws.
		setContentView(R.layout.popup_base_screen);
		mLayoutInflater = getLayoutInflater();
		mActionBar = (PopupActionBar) findViewById(R.id.popup_action_bar);
		mBaseActivityContainer = (RelativeLayout) findViewById(R.id.activity_container);
	}
}
