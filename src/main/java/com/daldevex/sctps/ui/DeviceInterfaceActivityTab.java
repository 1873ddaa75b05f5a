/*
 * Shows a remote device's screen and LED states and forwards key presses to it through a bound
 * service, talking over Messenger objects. onStart registers a local broadcast receiver and binds
 * to SCTPSConnection when the network manager reports a connection; on connect, a what-1 message
 * hands the service this activity's Messenger. The service then posts what-3 frame bitmaps and
 * what-10 disconnects to IncomingHandler on the main thread. Broadcast states bind, unbind or
 * refresh the LEDs from InternalSettings.ledStatus. Keypad buttons and hardware keys become
 * DOWN/UP pairs sent as what-7 messages, and the last frame survives a configuration change
 * through the retained non-configuration instance.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;
import com.daldevex.sctps.communication.vnc.SCTPSConnection;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.KeyCodes;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceInterfaceActivityTab extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reply address given to the service; it wraps mDeviceInterfaceHandler and stays null until
	 * onCreate builds it.
	 */
	private Messenger mMessenger = null;
	
	/**
	 * LED state codes matched against the values of the map passed to LedUpdate; any other value
	 * falls to the default branches, which show grey.
	 */
	private static final int OFF = 0;
	private static final int RED_ON = 1;			
	private static final int RED_BLINK = 2;		
	private static final int GREEN_ON = 3;
	private static final int AMBER_ON = 4;
	private static final int AMBER_BLINK = 5;
	
	private ImageView device_screen_ImageView;
	private LinearLayout activity_layout;

	/**
	 * Receives frames and disconnect notices from the service; it holds only weak references back
	 * to this activity.
	 */
	private IncomingHandler mDeviceInterfaceHandler;
	
	/** Messenger for communicating with the service. */
	private Messenger mBoundService;

	/**
	 * LED indicators; they are set in onCreate, and LedUpdate fills them from the values in a map.
	 */
	private ImageView syncImage, frameImage, errorImage, battImage;

	/**
	 * Main-looper handler used by onRestoreInstanceState to reopen the soft keyboard after a
	 * delay.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());
	/**
	 * Last frame received; shared with IncomingHandler and returned from
	 * onRetainNonConfigurationInstance.
	 */
	private Bitmap mBitmap;
	/**
	 * Set when bindService is requested, not when the connection arrives, so doBindService and
	 * doUnbindService each act at most once per bind.
	 */
	Boolean mIsBound = false;
	/**
	 * Kept current by the global layout listener and read by onSaveInstanceState to decide whether
	 * to save the keyboard view id.
	 */
	private boolean isSoftKeyboardVisible = false;

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			JdsuLog.i("DeviceInterface", "Service connected");
			// This is called when the connection with the service has been
			// established; register our messenger with the service.
			mBoundService = new Messenger(service);
			try {
				// replyTo lets the service answer into IncomingHandler. A failed send is only
				// logged; mBoundService stays set, so key messages are still tried.
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mBoundService.send(msg);
			} catch (RemoteException e) {
				Log.e("SCTPS", "failed to send");
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			JdsuLog.i("DeviceInterface", "Service disconnected");

			// With mBoundService null, sendKeyMessage drops key presses. mIsBound is left true, so
			// onStop still calls unbindService.
			mBoundService = null;
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// addActivity must run before any findViewById here, because it inflates the tab layout
		// into the base container.
		super.onCreate(savedInstanceState);
		/**
		 * add activity to layout as its a inflater.
		 */
		addActivity(R.layout.device_interface_tablet);
		mActionKeyboard.setVisibility(View.VISIBLE);
		

		mActionBar.setTitle("Device Interface");
		mActionBar.setBackBtn("Controller");

		device_screen_ImageView = (ImageView) findViewById(R.id.device_image_screenshot);
		activity_layout = (LinearLayout) findViewById(R.id.activity_layout);
		device_screen_ImageView.setBackgroundColor(Color.BLACK);

		syncImage = (ImageView) findViewById(R.id.sync);
		frameImage = (ImageView) findViewById(R.id.frame);
		errorImage = (ImageView) findViewById(R.id.error);

		battImage = (ImageView) findViewById(R.id.batt);
		// The retained bitmap is restored only when there is saved state, and before the handler
		// is built, which displays it.
		if (savedInstanceState != null) {
			mBitmap = (Bitmap) getLastNonConfigurationInstance();

			if (savedInstanceState.getInt("wasDeviceWindowShowing") == View.VISIBLE) {
				mDeviceWindow.showDevice();
			}

			if (savedInstanceState.getInt("wasHelpWindowShowing") == View.VISIBLE) {
				mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
			}
		}
		// The handler is created on the main thread in onCreate, so the messages the service sends
		// to mMessenger run on the UI thread.
		mDeviceInterfaceHandler = new IncomingHandler(this);
		mMessenger = new Messenger(mDeviceInterfaceHandler);
		// To detect the visibility of soft keyboard
		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						// Root height minus the visible frame height. For example, a 1200 px root
						// with a visible frame from 0 to 700 gives 500, so the keyboard counts as
						// visible; a 50 px gap gives 50, so it does not.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);
						if (heightDiff > 100) { // if more than 100 pixels,
												// its probably a keyboard...
							isSoftKeyboardVisible = true;
						} else {
							isSoftKeyboardVisible = false;
						}
					}
				});

	}

	



	@Override
	public void onBackPressed() {
		// Marks that no activity is running before leaving; onStart sets the marker to 9.
		InternalSettings.setCurrentlyRunningActivity(0);
		MainScreenActivity.openActivityName = -1;
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		InternalSettings.setCurrentlyRunningActivity(0);
		super.onPause();
	}

	/**
	 * Static, with weak references, so a message still queued does not keep a destroyed activity
	 * or its view alive.
	 */
	static class IncomingHandler extends Handler {
		private final WeakReference<DeviceInterfaceActivityTab> mActivity;
		private WeakReference<ImageView> mDeviceScreenshotView;

		public IncomingHandler(
				DeviceInterfaceActivityTab deviceInterfaceActivityTab) {
			mActivity = new WeakReference<DeviceInterfaceActivityTab>(
					deviceInterfaceActivityTab);
			setDeviceScreenshotView();
		}

		public void setDeviceScreenshotView() {
			if (mActivity.get() != null) {
				mDeviceScreenshotView = new WeakReference<ImageView>(
						(ImageView) mActivity.get().findViewById(
								R.id.device_image_screenshot));
				// Restores the bitmap kept over a configuration change, so onCreate must assign
				// mBitmap before creating the handler, as it does.
				if (mActivity.get().mBitmap != null) {
					mDeviceScreenshotView.get().setImageBitmap(
							mActivity.get().mBitmap);
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			if (mActivity.get() != null) {
				switch (msg.what) {
				// what 3 carries a frame Bitmap in msg.obj. It is stored in mBitmap so it survives
				// a configuration change.
				case 3:
					JdsuLog.i(DeviceInterfaceActivityTab.class.getSimpleName(),
							"MSG_SET_VALUE event received..");
					if (mDeviceScreenshotView.get() != null) {
						mDeviceScreenshotView.get().setBackgroundColor(
								Color.BLACK);
						mActivity.get().mBitmap = (Bitmap) msg.obj;
						mDeviceScreenshotView.get().setImageBitmap(
								mActivity.get().mBitmap);
					}
					break;
				// A disconnect clears the frame, shows the blank screen and releases the binding;
				// a later broadcast state 1 binds again.
				case 10:
					JdsuLog.e("Network Utils", "VNC Server Disconnected");
					if (mDeviceScreenshotView.get() != null) {
						mDeviceScreenshotView.get().setImageBitmap(null);
						mDeviceScreenshotView.get().setBackgroundResource(
								R.drawable.blank_screen);
					}
					if (mActivity.get() != null) {
						mActivity.get().doUnbindService();
					}
					break;
				default:
					super.handleMessage(msg);
					break;

				}
			}
		}
	}

	/**
	 * Reads each entry of the map and changes only the Batt, Sync, Error and Frame indicators; any
	 * other key is ignored. A null or empty map does nothing. A null value throws on unboxing, is
	 * caught below, and stops the rest of the entries from being processed.
	 */
	public void LedUpdate(Map<String, Integer> LedValue) {
		
		try{
		if ((LedValue != null)) {
				
			if (LedValue.size() > 0) {
				Set<Map.Entry<String, Integer>> keyset = LedValue.entrySet();
				Iterator<Map.Entry<String, Integer>> itr = keyset.iterator();
				while (itr.hasNext()) {
					Map.Entry<String, Integer> entry = itr.next();
					String key = entry.getKey();
					
					int stateInt = entry.getValue();
					
					// Batt has its own table: grey for OFF and unknown values, red for RED_ON,
					// green for GREEN_ON, amber for AMBER_ON, and red or amber with a blink for
					// the two blink states.
					if (key.equals("Batt")) {
						
						switch (stateInt) {
						case OFF:
							battImage.setImageResource(R.drawable.sch_led_amber_grey);
							break;

						case RED_ON:
							battImage.setImageResource(R.drawable.sch_led_red);
							break;

						case RED_BLINK:
							battImage.setImageResource(R.drawable.sch_led_red);
							// Duration 300 ms with repeat count 3 in REVERSE mode plays 1 to 0, 0
							// to 1, 1 to 0 and 0 to 1: four passes, about 1200 ms in all, ending
							// fully visible.
							AlphaAnimation blinkanimationforBATT = new AlphaAnimation(
									1, 0); // Change alpha from fully visible
											// to invisible
							blinkanimationforBATT.setDuration(300);
							blinkanimationforBATT
									.setInterpolator(new LinearInterpolator());
							// do not alter
							// animation
							// rate
							blinkanimationforBATT.setRepeatCount(3);
							blinkanimationforBATT
									.setRepeatMode(Animation.REVERSE);
												battImage.startAnimation(blinkanimationforBATT);
							break;

						case GREEN_ON:
							battImage.setImageResource(R.drawable.sch_led_green);
							break;

						case AMBER_ON:
							battImage.setImageResource(R.drawable.sch_led_amber);
							break;

						case AMBER_BLINK:
							battImage.setImageResource(R.drawable.sch_led_amber);
							AlphaAnimation blinkanimationforBATT1 = new AlphaAnimation(
									1, 0); // Change alpha from fully visible
											// to invisible
							blinkanimationforBATT1.setDuration(300);
							blinkanimationforBATT1
									.setInterpolator(new LinearInterpolator());
							// do not alter
							// animation
							// rate
							blinkanimationforBATT1.setRepeatCount(3);
							blinkanimationforBATT1
									.setRepeatMode(Animation.REVERSE);
															battImage.startAnimation(blinkanimationforBATT1);
							break;

						default:
							battImage
									.setImageResource(R.drawable.sch_led_amber_grey);
						}

					} else {
						// Each of the other three keys is first set to its lit colour (green for
						// Sync and Frame, red for Error). The switch below then overrides that
						// colour for every state except RED_ON.
						if (key.equals("Sync")) {
							syncImage.setImageResource(R.drawable.sch_led_green);
						} else if (key.equals("Error")) {
							errorImage.setImageResource(R.drawable.sch_led_red);
						} else if (key.equals("Frame")) {
							frameImage.setImageResource(R.drawable.sch_led_green);
						}
						
						// Worked cases: {"Sync":1} keeps the green set above; {"Sync":3} turns
						// Sync grey; {"Error":2} shows red and blinks; {"Frame":5} turns grey.
						switch (stateInt) {
						case OFF:
                           if (key.equals("Sync")) 
							                   syncImage.setImageResource(R.drawable.sch_led_amber_grey);
                           else if (key.equals("Error")) 
                        	                      errorImage.setImageResource(R.drawable.sch_led_amber_grey);
						   else if (key.equals("Frame"))
							                        frameImage.setImageResource(R.drawable.sch_led_amber_grey);
							break;

						// RED_ON keeps the lit colour chosen above.
						case RED_ON:		
							break;

						case RED_BLINK:
							
							// A new animation is built for each entry and started on just the one
							// view that matches the key.
							AlphaAnimation blinkanimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
				                    blinkanimation.setDuration(300);
				                    blinkanimation.setInterpolator(new LinearInterpolator());
				                    blinkanimation.setRepeatCount(3);
				                    blinkanimation.setRepeatMode(Animation.REVERSE);							
							
                           if (key.equals("Sync")) 
							                       {syncImage.setImageResource(R.drawable.sch_led_red);
							                      syncImage.startAnimation(blinkanimation);}
                           else if (key.equals("Error"))
                        	                       { errorImage.setImageResource(R.drawable.sch_led_red);
                        	                        errorImage.startAnimation(blinkanimation);}
						   else if (key.equals("Frame")) 
							                        { frameImage.setImageResource(R.drawable.sch_led_red);
							                        frameImage.startAnimation(blinkanimation);}
                           break;

						case GREEN_ON:
							if (key.equals("Sync")) 
								        syncImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Error"))
							            errorImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Frame"))
									     frameImage.setImageResource(R.drawable.sch_led_amber_grey);
							break;

						case AMBER_ON:
							if (key.equals("Sync")) 
							              syncImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Error"))
							               errorImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Frame")) 
								                frameImage.setImageResource(R.drawable.sch_led_amber_grey);
							break;

						case AMBER_BLINK:
							if (key.equals("Sync"))
								              syncImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Error")) 
								             errorImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Frame"))
									          frameImage.setImageResource(R.drawable.sch_led_amber_grey);
							break;

						default:
							if (key.equals("Sync")) 
								                   syncImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Error")) 
							                   errorImage.setImageResource(R.drawable.sch_led_amber_grey);
							else if (key.equals("Frame")) 
								                 frameImage.setImageResource(R.drawable.sch_led_amber_grey);
						}

						
					}
				}
			}
		}
	}catch (Exception e) {
		// Any exception from the view updates is logged, and the entries that follow are skipped.
		JdsuLog.e("UILayer", "Caught exception : ",  e);
	}
	}

	/**
	 * Replaces whatever the base container holds with the inflated layout, centred and filling the
	 * parent. The layout's root must be a LinearLayout, or the cast fails.
	 */
	private void addActivity(int resourceLayout) {
		LinearLayout activtyView = (LinearLayout) mLayoutInflater.inflate(
				resourceLayout, null);
		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(activtyView, mlp);
	}

	void doBindService() {
		if (!mIsBound) {
			// mIsBound is set whether or not bindService succeeds.
			bindService(new Intent(this, SCTPSConnection.class), mConnection,
					Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}

	void doUnbindService() {
		JdsuLog.i("UILayer", "\t TAB doUnbindService......");
		if (mIsBound) {
			JdsuLog.i("UILayer", "\tSending unbind");
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// Listeners are attached again on every resume; setting them again only replaces the
		// earlier ones.
		setOnClickListener();
	}

	@Override
	protected void onStart() {
		// The receiver is registered before binding, so later state broadcasts can bind or unbind.
		// Binding here happens only if the network manager reports a connection; otherwise
		// broadcast state 1 binds later.
		registerLocalBroadcast();
		NetworkStateManager networkMgr = InternalSettings.getNetworkStateManager();
		if (networkMgr != null && networkMgr.isSctpsConnected()) doBindService();
		super.onStart();
		InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		InternalSettings.setCurrentlyRunningActivity(9);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Undoes onStart: it unregisters the receiver registered there and releases the binding.
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(mLocalBroadcast);
		doUnbindService();

	}

	@Override
	protected void onDestroy() {

		// Detaches the bitmap from the view; the bitmap itself may still be retained in mBitmap
		// for the next instance.
		device_screen_ImageView.setImageBitmap(null);
		super.onDestroy();
	}

	/**
	 * Routes every keypad button and activity_layout to onClick. activity_layout matches no key,
	 * so tapping it only hides the overlays and the soft keyboard.
	 */
	void setOnClickListener() {
		ImageButton key_1 = (ImageButton) findViewById(R.id.device_key_1);
		ImageButton key_2 = (ImageButton) findViewById(R.id.device_key_2);
		ImageButton key_3 = (ImageButton) findViewById(R.id.device_key_3);
		ImageButton key_4 = (ImageButton) findViewById(R.id.device_key_4);
		ImageButton key_5 = (ImageButton) findViewById(R.id.device_key_5);
		ImageButton key_6 = (ImageButton) findViewById(R.id.device_key_6);
		ImageButton key_7 = (ImageButton) findViewById(R.id.device_key_7);
		ImageButton key_8 = (ImageButton) findViewById(R.id.device_key_8);
		ImageButton key_9 = (ImageButton) findViewById(R.id.device_key_9);
		ImageButton key_0 = (ImageButton) findViewById(R.id.device_key_0);
		ImageButton key_OK = (ImageButton) findViewById(R.id.device_ok);
		ImageButton key_cancel = (ImageButton) findViewById(R.id.device_cancel);
		ImageButton key_right = (ImageButton) findViewById(R.id.device_right);
		ImageButton key_left = (ImageButton) findViewById(R.id.device_left);
		ImageButton key_up = (ImageButton) findViewById(R.id.device_up);
		ImageButton key_down = (ImageButton) findViewById(R.id.device_down);
		ImageButton key_start = (ImageButton) findViewById(R.id.device_key_start);
		ImageButton key_star = (ImageButton) findViewById(R.id.device_key_error);
		ImageButton key_info = (ImageButton) findViewById(R.id.device_key_info);

		key_1.setOnClickListener(this);
		key_2.setOnClickListener(this);
		key_3.setOnClickListener(this);
		key_4.setOnClickListener(this);
		key_5.setOnClickListener(this);
		key_6.setOnClickListener(this);
		key_7.setOnClickListener(this);
		key_8.setOnClickListener(this);
		key_9.setOnClickListener(this);
		key_0.setOnClickListener(this);
		key_OK.setOnClickListener(this);
		key_cancel.setOnClickListener(this);
		key_right.setOnClickListener(this);
		key_left.setOnClickListener(this);
		key_up.setOnClickListener(this);
		key_down.setOnClickListener(this);
		key_start.setOnClickListener(this);
		key_star.setOnClickListener(this);
		key_info.setOnClickListener(this);
		activity_layout.setOnClickListener(this);

		// Hides the help and device windows, then toggles the soft keyboard, opening it if it is
		// closed and closing it if it is open.
		mActionKeyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (mHelpWindow.getVisibility() == View.VISIBLE) {
					mHelpWindow.setVisibility(View.INVISIBLE);
				}
				if (mDeviceWindow.getVisibility() == View.VISIBLE) {
					mDeviceWindow.setVisibility(View.INVISIBLE);
				}

				InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInputFromWindow(view
						.getWindowToken(), 0, 0);
			}

		});
	}

	/**
	 * Notify Device about Key press
	 * 
	 * @param keyCode
	 *            - keyCode
	 * @param keyState
	 *            - keyState
	 */
	private void sendKeyMessage(int keyCode, int keyState) {
			// Without a service connection the key is dropped silently. Otherwise a what-7 message
			// carries the key code in arg1 and the key state in arg2.
			if(mBoundService != null){
		         Message msg = Message.obtain(null, 7);
		         msg.replyTo = mMessenger;
		         msg.arg1 = keyCode;
		         msg.arg2 = keyState;
		         try {
					mBoundService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
	}

	@Override
	public void onClick(View v) {

		// Each click first hides the overlays and the soft keyboard, whether or not it maps to a
		// key.
		reSetVisibilityOfActionBarItem();

		int id = v.getId();

		// Each button sends DOWN and then UP at once, as a single tap; there is no press-and-hold.
		if (id == R.id.device_key_1) {
			sendKeyMessage(KeyCodes.KEY_ONE, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_ONE, KeyCodes.UP);
		} else if (id == R.id.device_key_2) {
			sendKeyMessage(KeyCodes.KEY_TWO, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_TWO, KeyCodes.UP);
		} else if (id == R.id.device_key_3) {
			sendKeyMessage(KeyCodes.KEY_THREE, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_THREE, KeyCodes.UP);
		} else if (id == R.id.device_key_4) {
			sendKeyMessage(KeyCodes.KEY_FOUR, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_FOUR, KeyCodes.UP);
		} else if (id == R.id.device_key_5) {
			sendKeyMessage(KeyCodes.KEY_FIVE, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_FIVE, KeyCodes.UP);
		} else if (id == R.id.device_key_6) {
			sendKeyMessage(KeyCodes.KEY_SIX, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_SIX, KeyCodes.UP);
		} else if (id == R.id.device_key_7) {
			sendKeyMessage(KeyCodes.KEY_SEVEN, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_SEVEN, KeyCodes.UP);
		} else if (id == R.id.device_key_8) {
			sendKeyMessage(KeyCodes.KEY_EIGHT, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_EIGHT, KeyCodes.UP);
		} else if (id == R.id.device_key_9) {
			sendKeyMessage(KeyCodes.KEY_NINE, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_NINE, KeyCodes.UP);
		} else if (id == R.id.device_key_0) {
			sendKeyMessage(KeyCodes.KEY_ZERO, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_ZERO, KeyCodes.UP);
		} else if (id == R.id.device_key_error) {
			// The button whose id is device_key_error sends KEY_STAR.
			sendKeyMessage(KeyCodes.KEY_STAR, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_STAR, KeyCodes.UP);		
		} else if (id == R.id.device_key_info) {
			sendKeyMessage(KeyCodes.KEY_INFO, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_INFO, KeyCodes.UP);		
		} else if (id == R.id.device_key_start) {
			sendKeyMessage(KeyCodes.KEY_START, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_START, KeyCodes.UP);	
		} else if (id == R.id.device_left) {
			sendKeyMessage(KeyCodes.KEY_LEFT, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_LEFT, KeyCodes.UP);		
		} else if (id == R.id.device_cancel) {
			sendKeyMessage(KeyCodes.KEY_CANCEL, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_CANCEL, KeyCodes.UP);			
		} else if (id == R.id.device_ok) {
			sendKeyMessage(KeyCodes.KEY_OK, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_OK, KeyCodes.UP);		
		} else if (id == R.id.device_up) {
			sendKeyMessage(KeyCodes.KEY_UP, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_UP, KeyCodes.UP);		
		} else if (id == R.id.device_down) {
			sendKeyMessage(KeyCodes.KEY_DOWN, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_DOWN, KeyCodes.UP);		
		} else if (id == R.id.device_right) {
			sendKeyMessage(KeyCodes.KEY_RIGHT, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_RIGHT, KeyCodes.UP);		
		}
	}
	
	
	


	/**
	 * Matches broadcasts whose action is "broadcastevent"; the state arrives in the "brdmessage"
	 * byte extra.
	 */
	private void registerLocalBroadcast() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mLocalBroadcast, new IntentFilter("broadcastevent"));
	}

	private BroadcastReceiver mLocalBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1, which reaches the default branch and does nothing.
			byte connectionState = intent.getByteExtra("brdmessage",
					(byte) -1);

			switch (connectionState) {
			// States 0 and 2 both show the blank screen and release the binding.
			case 0:
			case 2:
				device_screen_ImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.blank_screen));
				doUnbindService();
				break;
			case 1:
				doBindService();
				break;
			case 4:
				// The LED states are read from the shared InternalSettings.ledStatus map, not from
				// the intent.
				LedUpdate(InternalSettings.ledStatus);
				break;
			default:
				break;
			}
		}
	};
		/**
     * Map key into rfb Keys.
     *  
     */
   @Override
    public boolean dispatchKeyEvent(KeyEvent KEvent) {

        boolean returnFlag = true;
        // getUnicodeChar gives 0 for keys with no character. mapKey changes only 10 into 65293;
        // for example, 'a' stays 97.
        int keyaction = KEvent.getAction();     
        int keyunicode = KEvent.getUnicodeChar(KEvent.getMetaState());        
        char character = (char) keyunicode;
        int code=mapKey(character);
        
        
        // Back and Home are never forwarded to the device and keep their normal handling.
        if (KEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || KEvent.getKeyCode() == KeyEvent.KEYCODE_HOME) {
           returnFlag = super.dispatchKeyEvent(KEvent);
        } else {
        	
              // Delete is sent as KeyCodes.KEY_DOWN whatever character it produced.
              if (KEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) 
            	         code = KeyCodes.KEY_DOWN;             
                 
              // Only ACTION_DOWN is forwarded, as a DOWN+UP pair, so a key's own UP event sends
              // nothing more. A key without a character (0, the Power code) is not forwarded.
              if (keyaction == KeyEvent.ACTION_DOWN && code != 0) {   
            	    sendKeyMessage(code, KeyCodes.DOWN);
            	    sendKeyMessage(code, KeyCodes.UP);
                }

              // When the mapped code equals KeyCodes.KEY_OK, the event is consumed here and
              // returns true without reaching the views. Every other key is also passed on to the
              // normal dispatch.
              if (code != KeyCodes.KEY_OK) 
            	     returnFlag = super.dispatchKeyEvent(KEvent);                
          }
        return returnFlag;
    }

  // Newline is sent to the device as the Enter key.
  private int mapKey(int k) {
    switch (k) {   
    case 10: k = 65293;
    break;  
    }
    return k;
  }

    /**
     * Shared by every click: it hides both overlay windows and then the soft keyboard through the
     * base class.
     */
    private void reSetVisibilityOfActionBarItem() {
        if (mHelpWindow.getVisibility() == View.VISIBLE) {
              mHelpWindow.setVisibility(View.INVISIBLE);
        }
        if (mDeviceWindow.getVisibility() == View.VISIBLE) {
              mDeviceWindow.setVisibility(View.INVISIBLE);
        }
        makeSoftKeyInvisible();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw visibility ints are saved, and onCreate compares them with View.VISIBLE to
        // decide whether to reopen each window.
        outState.putInt("wasDeviceWindowShowing", mDeviceWindow
                        .getVisibility());
        outState.putInt("wasHelpWindowShowing", mHelpWindow
                        .getVisibility());
        // The keyboard view id is saved only while the keyboard is open; a missing key reads back
        // as 0 in onRestoreInstanceState.
        if (isSoftKeyboardVisible)
              outState.putInt("focusedViewForKeyboard", mActionKeyboard.getId());
  }

  // The last frame is kept over a configuration change here rather than in the saved state, which
  // a screen-sized bitmap could push past the binder's transaction limit.
  @Override
  public Object onRetainNonConfigurationInstance() {
        return mBitmap;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 0 means the keyboard was closed at save time, so nothing is posted.
        final int keyboardFocusViewId = savedInstanceState
                        .getInt("focusedViewForKeyboard");
        if (keyboardFocusViewId != 0) {
              // The 500 ms delay gives the new window time to get a token before the keyboard is
              // toggled.
              sHandler.postDelayed(new Runnable() {

                   @Override
                     public void run() {
                          showSoftKey(keyboardFocusViewId);
                     }
              }, 500);
              // Set at once so that a save before the next layout pass still records the keyboard
              // as open.
              isSoftKeyboardVisible = true;
        }
  }

  private void showSoftKey(int viewId) {
        View view = findViewById(viewId);
        InputMethodManager inputMgr = (InputMethodManager) this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // This toggles rather than forces, so it opens the keyboard only if the keyboard is closed
        // when it runs.
        inputMgr.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
  }

	
}
