/*
 * Shows a phone-sized copy of a remote device. It displays screen bitmaps pushed by the
 * SCTPSConnection service, forwards on-screen and hardware key presses to that service, and paints
 * four status LEDs. The activity talks to the service through a pair of Messengers: on connection
 * it sends a registration message carrying its own Messenger, and the service then replies through
 * IncomingHandler with frames or a disconnect notice. Binding happens in onStart if the network
 * manager already reports a connection, or later when a local broadcast reports one. onStop
 * unbinds and unregisters the receiver.
 */
package com.daldevex.sctps.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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

/**
 * 
 * This class provides the device interface
 * 
 */
public class DeviceInterfaceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag used when the registration message to the service cannot be sent.
	 */
	public static final String TAG = "SCTPS";
	
	private DeviceOnPhone mDevice;
	private ImageView device_screen_ImageView = null;

	private LinearLayout keypad_actionbar;
	private ImageView syncImage;
	private ImageView battImage;
	private ImageView errorImage;
	private ImageView frameImage;

	/**
	 * LED state codes, compared against the Integer values of the map given to LedUpdate; any
	 * other value falls to each switch's default grey image.
	 */
	private static final int OFF = 0;
	private static final int RED_ON = 1;
	private static final int RED_BLINK = 2;
	private static final int GREEN_ON = 3;
	private static final int AMBER_ON = 4;
	private static final int AMBER_BLINK = 5;
	private Handler mDeviceInterfaceHandler;
	/**
	 * Sent as replyTo on every outgoing message so the service's replies reach IncomingHandler.
	 */
	private Messenger mMessenger;
	/**
	 * Set from the binder in onServiceConnected and cleared in onServiceDisconnected;
	 * sendKeyMessage drops keys while it is null.
	 */
	private Messenger mBoundService;
	/**
	 * True from the moment bindService is requested, before the connection completes, so repeated
	 * doBindService calls from onStart and the broadcast receiver bind once, and doUnbindService
	 * unbinds only what was bound.
	 */
	boolean mIsBound;
	private RelativeLayout.LayoutParams mLayoutParams;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = new Messenger(service);
			try {
				// Register this activity as a client of the service
				Message msg = Message.obtain(null, 1);
				// Without replyTo the service would have no Messenger to send frames back to.
				msg.replyTo = mMessenger;
				mBoundService.send(msg);
			} catch (RemoteException e) {
				// A failed registration is only logged; the binding itself stays in place.
				Log.e(TAG, "failed to send");
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	int SET_IMAGE = 1;

	@Override
	public void onClick(View v) {
		// Each keypad button maps to one KeyCodes value and sends DOWN then UP back to back, so
		// one tap is one complete press on the device; the device_key_error button sends KEY_STAR,
		// and any unlisted id sends nothing.
		int id = v.getId();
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
			sendKeyMessage(KeyCodes.KEY_STAR, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_STAR, KeyCodes.UP);
		} else if (id == R.id.device_key_info) {
			sendKeyMessage(KeyCodes.KEY_INFO, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_INFO, KeyCodes.UP);
		} else if (id == R.id.device_key_power) {
			sendKeyMessage(KeyCodes.KEY_POWER, KeyCodes.DOWN);
			sendKeyMessage(KeyCodes.KEY_POWER, KeyCodes.UP);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, because those views exist only once this
		// layout is inflated into the base container.
		addActivity(R.layout.device_interface_phone);

		mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		// Show device title on action bar
		mActionBar.setTitle("Device");
		mActionBar.setBackBtn("Controller");

		// Set DeviceOnPhone action bar which will draw and animate device
		// gradient
		mDevice = (DeviceOnPhone) findViewById(R.id.device);
		mDevice.setActionBar(mActionBar);
		device_screen_ImageView = (ImageView) findViewById(R.id.device_image_screenshot);
		device_screen_ImageView.setBackgroundColor(Color.BLACK);

		keypad_actionbar = (LinearLayout) findViewById(R.id.keypad_actionbar);
		syncImage = (ImageView) findViewById(R.id.sync);
		frameImage = (ImageView) findViewById(R.id.frame);
		errorImage = (ImageView) findViewById(R.id.error);
		battImage = (ImageView) findViewById(R.id.batt);

		// Handler to receive the screen bitmap from the service
		mDeviceInterfaceHandler = new IncomingHandler(this);
		// The handler was created on the main thread, so service replies delivered through this
		// Messenger are handled there and may touch views directly.
		mMessenger = new Messenger(mDeviceInterfaceHandler);

		// After the activity is recreated, reopens the device or help window if
		// onSaveInstanceState recorded it as VISIBLE.
		if (savedInstanceState != null) {
			 if(savedInstanceState.getInt("wasDeviceWindowShowing") == View.VISIBLE){
			  mDeviceWindow.showDevice();
			 }
			 if(savedInstanceState.getInt("wasHelpWindowShowing") == View.VISIBLE){
				  mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
			}
		 }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	 super.onSaveInstanceState(outState);
	 // Visibility ints saved here are compared with View.VISIBLE in onCreate.
	 outState.putInt("wasDeviceWindowShowing",mDeviceWindow.getVisibility());
	 outState.putInt("wasHelpWindowShowing",mHelpWindow.getVisibility());
	}
	 
	/**
	 * Called from onResume, so listeners are set again on every resume; setting a listener
	 * replaces the previous one, so no duplicates build up.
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

		ImageButton key_power = (ImageButton) findViewById(R.id.device_key_power);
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
		key_power.setOnClickListener(this);
		key_start.setOnClickListener(this);
		key_star.setOnClickListener(this);
		key_info.setOnClickListener(this);

		device_screen_ImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keypad bar is animated in only while it is GONE, so taps on the screen while
				// the bar is shown do nothing.
				if (keypad_actionbar.getVisibility() == View.GONE) {
					CustomAnimation animation = new CustomAnimation(
							keypad_actionbar, 1000, 0);
					animation.setHeight(DeviceOnPhone.heightOfView);
					keypad_actionbar.startAnimation(animation);
				}

			}
		});
	}
	
	private void addActivity(int resourceLayout) {

		// Inflating with a null root discards the layout's own root params; the match-parent,
		// centered params built below are used instead.
		LinearLayout vg = (LinearLayout) mLayoutInflater.inflate(
				resourceLayout, null);

        mLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams 
				.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
               
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);  
       
		// Clears the shared container first so this screen replaces whatever it held rather than
		// stacking on it.
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);
	}

	void doBindService() {
		
		// Guard keeps a second call from binding the same connection twice.
		if(!mIsBound){
			JdsuLog.i("UILayer", "	doBindService......");
			bindService(new Intent(this, SCTPSConnection.class), mConnection,
					Context.BIND_AUTO_CREATE);
			// Set immediately rather than in onServiceConnected, so a call arriving before the
			// connection completes is still refused.
			mIsBound = true;
	
		}
	}

	void doUnbindService() {
		JdsuLog.i("UILayer", "	doUnbindService......");
		// Unbinding is skipped if nothing was bound, so onStop and a disconnect can both call this
		// safely in either order.
		if(mIsBound){
		unbindService(mConnection);
		mIsBound = false;
		}
	}

	@Override
	protected void onStart() {
		
		JdsuLog.i("UILayer", "	DeviceInterfaceActivityTab : onStart");
		// Registered before the connection check, so a later good-connection broadcast can still
		// trigger the bind.
		registerLocalBroadcast();
		NetworkStateManager networkMgr = InternalSettings
				.getNetworkStateManager();
		// Binds right away only if a connection already exists; otherwise the broadcast receiver
		// binds when one is reported.
		if (networkMgr.isSctpsConnected()) {
			doBindService();
		}
		super.onStart();
		InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
	}

	/**
	 * onResume of an activity
	 */
	@Override
	protected void onResume() {
		JdsuLog.i("UILayer", "	DeviceInterfaceActivity : onResume");

		// Listeners are attached here rather than in onCreate, so they are in place each time the
		// screen returns to the foreground.
		setOnClickListener();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops the image view's reference to the last frame bitmap.
		device_screen_ImageView.setImageBitmap(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		MainScreenActivity.openActivityName = -1;
		super.onBackPressed();	
		
		// Called after super.onBackPressed so the slide-right animations replace the default
		// transition of the finishing activity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * onStop of an activity
	 */
	@Override
	protected void onStop() {
		// Mirrors onStart: each start/stop cycle registers the receiver once and unregisters it
		// once.
		doUnbindService();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mLocalBroadcast);
		super.onStop();
	}

	private void sendKeyMessage(int key, int upDown) {
		// While no service Messenger exists the key is silently dropped.
		if (mBoundService != null) {
			// Key event message to the service
			Message msg = Message.obtain(null, 7);
			msg.replyTo = mMessenger;
			msg.arg1 = key;
			msg.arg2 = upDown;

			try {
				mBoundService.send(msg);
			} catch (RemoteException e) {
				// A failed send is only printed, so that key press is lost.
				e.printStackTrace();
			}
		}
	}

	// Handler of incoming messages from the connection service.
	static class IncomingHandler extends Handler {
		/**
		 * Weak references let the activity and its image view be collected even while messages for
		 * this handler are still queued.
		 */
		private final WeakReference<DeviceInterfaceActivity> mActivity;
		private final WeakReference<ImageView> mDeviceScreenshotView;

		public IncomingHandler(DeviceInterfaceActivity activity) {
			mActivity = new WeakReference<DeviceInterfaceActivity>(activity);
			mDeviceScreenshotView = new WeakReference<ImageView>((ImageView)activity.findViewById(R.id.device_image_screenshot));
		}

		@SuppressWarnings("deprecation")
		@TargetApi(16)
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is gone, every message, including unknown codes, is ignored.
			if (mActivity.get() != null) {
				switch (msg.what) {
				case 3: // screen bitmap
					if (mDeviceScreenshotView.get() != null) {
						// msg.obj is cast to Bitmap, so the service must send a Bitmap under this
						// code; each frame replaces the previous one.
						mDeviceScreenshotView.get().setImageBitmap((Bitmap) msg.obj);
					}
					break;
					
					case 10: // server disconnected
						JdsuLog.e("Network Utils", "VNC Server Disconnected");
						if (mDeviceScreenshotView.get() != null) {
						mDeviceScreenshotView.get().setImageBitmap(null);	
						// setBackground needs API 16, hence TargetApi; getDrawable(int) is
						// deprecated, hence the SuppressWarnings.
						mDeviceScreenshotView.get().setBackground(mActivity.get().getResources().getDrawable(R.drawable.blank_screen));
						}
						
						// Unbinding the service from the view
						if (mActivity.get() != null) {
							// Unbinding resets mIsBound, so a later good-connection broadcast can
							// bind again.
							mActivity.get().doUnbindService();
						}
					break;

				default:
					// Other message codes go to the base Handler.
					super.handleMessage(msg);
				}
			}
		}
	}

	// Broadcast Receiver for listening to local broadcasts and responding
	// according to the event
	private BroadcastReceiver mLocalBroadcast = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@TargetApi(16)
		@Override
		public void onReceive(Context context, Intent intent) {
			// The default of -1 matches no case, so an intent without this extra is ignored.
			byte connectionState = intent.getByteExtra("brdmessage",
					(byte) -1);
			switch (connectionState) {
			case 1:
				JdsuLog.i("UILayer", "	Event received  : GOOD_CONNECTION");
				// If a bind is already in place, the mIsBound guard turns this into a no-op.
				doBindService();
				break;
			case 4:
				// The LED states come from InternalSettings.ledStatus, not from the intent.
				LedUpdate(InternalSettings.ledStatus);
				break;
			case 0:
			case 2:
				// Same clearing as IncomingHandler's server-disconnected case: blank the screen,
				// show the placeholder and unbind.
				device_screen_ImageView.setImageBitmap(null);
				device_screen_ImageView
				.setBackground(getResources().getDrawable(R.drawable.blank_screen));

				doUnbindService();
				break;
			}
		}
	};

	private void registerLocalBroadcast() {
		// Only intents with the action "broadcastevent" reach mLocalBroadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mLocalBroadcast, new IntentFilter("broadcastevent"));
	}

	/**
	 * Sets each LED image by key name (Batt, Sync, Error or Frame); other keys change nothing. A
	 * null or empty map does nothing. Any exception, such as a null value failing to unbox into
	 * stateInt, is caught and printed, which ends the loop for the remaining entries without
	 * crashing the activity.
	 */
	public void LedUpdate(Map<String, Integer> map) {
		
		
		try {
			
			if (map != null && map.size() > 0) {

				for (@SuppressWarnings("rawtypes")
				Iterator itr = map.entrySet().iterator(); itr.hasNext();) {

					@SuppressWarnings("unchecked")
					Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) itr
							.next();
					String key = entry.getKey();
					int stateInt = entry.getValue();

					// Batt has its own full switch, and the continue below skips the shared
					// handling used for the other three LEDs.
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
							// Change alpha from fully visible to invisible
							AlphaAnimation blinkanimation = new AlphaAnimation(1,
									0);
							blinkanimation.setDuration(300);
							// do not alter animation rate
							blinkanimation
									.setInterpolator(new LinearInterpolator());
							// Three repeats in REVERSE mode give four 300 ms passes (out, in, out,
							// in), so the LED blinks twice over 1200 ms and ends fully visible.
							blinkanimation.setRepeatCount(3);
							// Reverse animation at the end so the LED will fade back in
							blinkanimation.setRepeatMode(Animation.REVERSE);
							battImage.startAnimation(blinkanimation);
							break;
						case GREEN_ON:
							battImage.setImageResource(R.drawable.sch_led_green);
							break;
						case AMBER_ON:
							battImage.setImageResource(R.drawable.sch_led_amber);
							break;
						case AMBER_BLINK:
							battImage.setImageResource(R.drawable.sch_led_amber);
							// Change alpha from fully visible to invisible
							AlphaAnimation blinkanimation2 = new AlphaAnimation(1,
									0);
							blinkanimation2.setDuration(300);
							// do not alter animation rate
							blinkanimation2
									.setInterpolator(new LinearInterpolator());
							blinkanimation2.setRepeatCount(3);
							// Reverse animation at the end so the LED will fade back in
							blinkanimation2.setRepeatMode(Animation.REVERSE);
							battImage.startAnimation(blinkanimation2);
							break;
						default:
							// Any unrecognised state shows the grey image.
							battImage.setImageResource(R.drawable.sch_led_amber_grey);
							break;
						}
						continue;
					}

					// For Sync, Error and Frame a base image is set first, and the state switch
					// below may overwrite it; RED_ON leaves this base image in place.
					if (key.equals("Sync")) {
						syncImage.setImageResource(R.drawable.sch_led_green);
					} else if (key.equals("Error")) {
						errorImage.setImageResource(R.drawable.sch_led_red);
					} else if (key.equals("Frame")) {
						frameImage.setImageResource(R.drawable.sch_led_green);
					}

					switch (stateInt) {
					case OFF:
						if (key.equals("Sync")) {
							syncImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Error")) {
							errorImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Frame")) {
							frameImage.setImageResource(R.drawable.sch_led_amber_grey);
						}
						break;
					case RED_ON:
						break;
					case RED_BLINK:
						// Change alpha from fully visible to invisible
						AlphaAnimation blinkanimation = new AlphaAnimation(1, 0);
						blinkanimation.setDuration(300);
						// do not alter animation rate
						blinkanimation.setInterpolator(new LinearInterpolator());
						blinkanimation.setRepeatCount(3);
						// Reverse animation at the end so the LED will fade back in
						blinkanimation.setRepeatMode(Animation.REVERSE);
						if (key.equals("Sync")) {
							syncImage.setImageResource(R.drawable.sch_led_red);
							syncImage.startAnimation(blinkanimation);
						} else if (key.equals("Error")) {
							errorImage.setImageResource(R.drawable.sch_led_red);
							errorImage.startAnimation(blinkanimation);
						} else if (key.equals("Frame")) {
							frameImage.setImageResource(R.drawable.sch_led_red);
							frameImage.startAnimation(blinkanimation);
						}
						break;
					case GREEN_ON:
						if (key.equals("Sync")) {
							syncImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Error")) {
							errorImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Frame")) {
							frameImage.setImageResource(R.drawable.sch_led_amber_grey);
						}
						break;
					case AMBER_ON:
						if (key.equals("Sync")) {
							syncImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Error")) {
							errorImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Frame")) {
							frameImage.setImageResource(R.drawable.sch_led_amber_grey);
						}
						break;
					case AMBER_BLINK:
						if (key.equals("Sync")) {
							syncImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Error")) {
							errorImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Frame")) {
							frameImage.setImageResource(R.drawable.sch_led_amber_grey);
						}
						break;
					default:
						if (key.equals("Sync")) {
							syncImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Error")) {
							errorImage.setImageResource(R.drawable.sch_led_amber_grey);
						} else if (key.equals("Frame")) {
							frameImage.setImageResource(R.drawable.sch_led_amber_grey);
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent KEvent) {

		int keyaction = KEvent.getAction();
		// Passing the current meta state makes shifted keys yield their shifted character; keys
		// with no printable character yield 0.
		int keyunicode = KEvent.getUnicodeChar(KEvent.getMetaState());
		char character = (char) keyunicode;
		int code = mapKey(character);

		JdsuLog.i("UILayer", "	 dispatchKeyEvent : " + KEvent.getKeyCode());
		boolean isKeyConsumed = false;
		// Back and Home go straight to the default handling and are never forwarded to the device.
		if(KEvent.getKeyCode() == KeyEvent.KEYCODE_BACK ||
				KEvent.getKeyCode() == KeyEvent.KEYCODE_HOME){
			JdsuLog.i("UILayer", "	 dispatchKeyEvent : Pressed BACK or HOME KEY");
			isKeyConsumed = super.dispatchKeyEvent(KEvent);

		}else{

		if (KEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			// The Delete key is sent as KEY_DOWN, whatever character mapping it had.
			code = KeyCodes.KEY_DOWN;
		}
		
		// Only ACTION_DOWN forwards a key, and it sends both DOWN and UP at once, so the device
		// sees one complete press. The matching ACTION_UP sends nothing, which avoids a second
		// press. A key without a character (0, the Power code) is not forwarded.
		if (keyaction == KeyEvent.ACTION_DOWN && code != 0) {

			sendKeyMessage(code, KeyCodes.DOWN);
			sendKeyMessage(code, KeyCodes.UP);
		}

		// Enter pressed
		if (code == KeyCodes.KEY_OK) {
			// Returning true stops the event from reaching the views and the activity's default
			// handling; every other key still goes through super.
			isKeyConsumed = true;
		} else {
			isKeyConsumed = super.dispatchKeyEvent(KEvent);
		}
		}

		return isKeyConsumed;

	}

	/**
	 * Converts a character code to the key code sent to the service. Only 10 (line feed) is
	 * remapped, to 0xff0d; every other value, including 0 from a key with no printable character
	 * (which dispatchKeyEvent then drops), passes through unchanged.
	 */
	private int mapKey(int key) {
		switch (key) {
		case 10: // Return (X11)
			key = 0xff0d; // XK_Return
			break;
		}
		return key;
	}
}
