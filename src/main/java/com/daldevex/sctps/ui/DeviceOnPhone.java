/*
 * Hosts an on-screen device keypad: once inflated it loads the device_phone layout into itself,
 * looks up sixteen key buttons, four option buttons and two key panels, and wires click handlers.
 * The option buttons pick what fills the input area: nothing, the upper key panel, the lower key
 * panel or the system soft keyboard. The outside action bar is shown only for the none choice. The
 * isKeyboardVisible flag follows the soft-keyboard toggles so that switching to another choice
 * closes the keyboard. Every option click, and a click on the keypad bar itself, starts a
 * CustomAnimation on the bar while it is visible and records its height in the static
 * heightOfView.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daldevex.sctps.R;

public class DeviceOnPhone extends LinearLayout implements View.OnClickListener {

	private ImageButton mKeyUp, mKeyDown, mKeyLeft, mKeyRight, mKeyOK, mKeyCancel, mKey0, mKey1, mKey2, mKey3, mKey4,
	mKey5, mKey6, mKey7, mKey8, mKey9;
	/**
	 * Tracks whether this view last opened the soft keyboard; toggleSoftInputFromWindow flips the
	 * keyboard state, so this flag decides whether one more toggle would close it.
	 */
	private boolean isKeyboardVisible = false;
	/**
	 * Static, so one value is shared by every instance; each keypad-bar animation overwrites it
	 * with that animation's getHeight() just before the animation starts.
	 */
	public static int heightOfView;
	private LinearLayout keypad_actionbar;
	/**
	 * Set only through setActionBar; every option handler shows or hides it, so it must be set
	 * before any option button is clicked.
	 */
	private JDSUActionBar mActionBar;
	private LinearLayout mBtnNone,mBtnKeyboard,mBtnCenterKey,mBtnLowerKey, mCenterBtnLayout, mLowerBtnLayout;

	public DeviceOnPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActionBar(JDSUActionBar actionBar) {
		this.mActionBar = actionBar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		((Activity) getContext()).getLayoutInflater().inflate(R.layout.device_phone, this);


		// These lookups come after the inflate above, because the ids only exist in this view's
		// hierarchy once device_phone has been added; getContext() must be an Activity for that
		// inflate to work.
		mKeyUp = (ImageButton) findViewById(R.id.device_up);
		mKeyDown = (ImageButton) findViewById(R.id.device_down);
		mKeyLeft = (ImageButton) findViewById(R.id.device_left);
		mKeyRight = (ImageButton) findViewById(R.id.device_right);
		mKeyOK = (ImageButton) findViewById(R.id.device_ok);
		mKeyCancel = (ImageButton) findViewById(R.id.device_cancel);

		mKey0 = (ImageButton) findViewById(R.id.device_key_0);
		mKey1 = (ImageButton) findViewById(R.id.device_key_1);
		mKey2 = (ImageButton) findViewById(R.id.device_key_2);
		mKey3 = (ImageButton) findViewById(R.id.device_key_3);
		mKey4 = (ImageButton) findViewById(R.id.device_key_4);
		mKey5 = (ImageButton) findViewById(R.id.device_key_5);
		mKey6 = (ImageButton) findViewById(R.id.device_key_6);
		mKey7 = (ImageButton) findViewById(R.id.device_key_7);
		mKey8 = (ImageButton) findViewById(R.id.device_key_8);
		mKey9 = (ImageButton) findViewById(R.id.device_key_9);

		keypad_actionbar = (LinearLayout) findViewById(R.id.keypad_actionbar);
		mBtnNone = (LinearLayout)findViewById(R.id.keypad_none_btn);
		mBtnKeyboard = (LinearLayout)findViewById(R.id.keypad_systemkeypad_btn);
		mBtnCenterKey = (LinearLayout)findViewById(R.id.keypad_upper_keys_btn);
		mBtnLowerKey = (LinearLayout)findViewById(R.id.keypad_lower_keys_btn);
		mCenterBtnLayout = (LinearLayout)findViewById(R.id.upper_keys);
		mLowerBtnLayout = (LinearLayout)findViewById(R.id.lower_keys);
		
		// Both key panels start hidden, matching the none choice; only the option handlers make
		// them visible again.
		mCenterBtnLayout.setVisibility(View.GONE);
		mLowerBtnLayout.setVisibility(View.GONE);
		
		// To hide and show the device keypad
		keypad_actionbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener is registered on keypad_actionbar, so view and keypad_actionbar are
				// the same object here, and nothing happens while the bar is not visible.
				if (keypad_actionbar.getVisibility() == View.VISIBLE) {
					CustomAnimation animation = new CustomAnimation(view, 1000, 1);
					heightOfView = animation.getHeight();
					view.startAnimation(animation);
				}
			}
		}); 

		// Keyboard options
		// None button
		mBtnNone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The slide animation is started on the upper panel just before it is set GONE;
				// the lower panel is hidden with no animation.
				Animation slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
				mCenterBtnLayout.startAnimation(slideAnimation);
				mCenterBtnLayout.setVisibility(View.GONE);
				mLowerBtnLayout.setVisibility(View.GONE);
				// A toggle here closes a keyboard opened by the keyboard button; clearing the flag
				// lets a later keyboard click open it again.
				if(isKeyboardVisible){
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					isKeyboardVisible = false;	
                }	
				// Only the none choice restores the action bar; the other three choices hide it.
				mActionBar.setVisibility(View.VISIBLE);
				if(keypad_actionbar.getVisibility() == View.VISIBLE) {
					CustomAnimation animation = new CustomAnimation(keypad_actionbar, 1000, 1);				
					heightOfView = animation.getHeight();
					keypad_actionbar.startAnimation(animation);
				}
			}
		});
		
		//Upper keys button
		mBtnCenterKey.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The upper panel slides in from the bottom as it becomes visible, and the lower
				// panel is hidden so at most one panel shows.
				Animation slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
				mCenterBtnLayout.startAnimation(slideAnimation);
				mCenterBtnLayout.setVisibility(View.VISIBLE);
				mLowerBtnLayout.setVisibility(View.GONE);
				
				mActionBar.setVisibility(View.GONE);
				if(isKeyboardVisible){
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					isKeyboardVisible = false;	
                }	
				if(keypad_actionbar.getVisibility() == View.VISIBLE) {
					CustomAnimation animation = new CustomAnimation(keypad_actionbar, 1000, 1);				
					heightOfView = animation.getHeight();
					keypad_actionbar.startAnimation(animation);
				}
			}
		});
		
		//Lower keys button
		mBtnLowerKey.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the upper-keys handler, this one shows its panel without a slide
				// animation.
				mCenterBtnLayout.setVisibility(View.GONE);
				mLowerBtnLayout.setVisibility(View.VISIBLE);
				mActionBar.setVisibility(View.GONE);
				if(isKeyboardVisible){
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					isKeyboardVisible = false;	
                }	
				if(keypad_actionbar.getVisibility() == View.VISIBLE) {
					CustomAnimation animation = new CustomAnimation(keypad_actionbar, 1000, 1);				
					heightOfView = animation.getHeight();
					keypad_actionbar.startAnimation(animation);
				}
			}
		});

		//System keyboard button
		mBtnKeyboard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCenterBtnLayout.setVisibility(View.GONE);
				mLowerBtnLayout.setVisibility(View.GONE);
				mActionBar.setVisibility(View.GONE);
				// Toggles without checking the flag, so successive clicks alternate between
				// opening and closing the keyboard; the flag is flipped to stay in step.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				isKeyboardVisible = !isKeyboardVisible;
				if(keypad_actionbar.getVisibility() == View.VISIBLE) {
					CustomAnimation animation = new CustomAnimation(keypad_actionbar, 1000, 1);				
					heightOfView = animation.getHeight();
					keypad_actionbar.startAnimation(animation);
				}
			}
		});

		// Set listeners
		mKeyUp.setOnClickListener(this);
		// All sixteen key buttons share this view as listener, so every key press arrives at the
		// onClick below with the pressed button as its argument.
		mKeyDown.setOnClickListener(this);
		mKeyLeft.setOnClickListener(this);
		mKeyRight.setOnClickListener(this);
		mKeyOK.setOnClickListener(this);
		mKeyCancel.setOnClickListener(this);

		mKey0.setOnClickListener(this);
		mKey1.setOnClickListener(this);
		mKey2.setOnClickListener(this);
		mKey3.setOnClickListener(this);
		mKey4.setOnClickListener(this);
		mKey5.setOnClickListener(this);
		mKey6.setOnClickListener(this);
		mKey7.setOnClickListener(this);
		mKey8.setOnClickListener(this);
		mKey9.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
}
