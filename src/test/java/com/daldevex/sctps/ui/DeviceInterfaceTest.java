/*
 * Checks the Device Interface screen end to end against an Instrument the test starts: the
 * instrument's 320x240 screen is mirrored in an ImageView, each key path (upper keys, digit keys,
 * the device keyboard) delivers exactly one key, and the four LEDs follow the instrument's state.
 * The instrument is static and shared by the tests; setup creates it only when it is absent, one
 * test stops and clears it, and the AfterClass hook stops whatever is left. Each test owns one
 * InstrumentApp, which is closed after it.
 */
package com.daldevex.sctps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.KeyCodes;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.instrument.Instrument;

/** Device Interface on a phone and a tablet: the instrument's screen, its keys and LEDs, its loss. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceInterfaceTest {

	/**
	 * Flat pairs of a view id and the key code the instrument must receive, which press walks two
	 * at a time. The first pair is Power, and the tablet test skips it by copying from index 2.
	 */
	private static final int[] UPPER_KEYS = { R.id.device_key_power, KeyCodes.KEY_POWER, R.id.device_key_start,
			KeyCodes.KEY_START, R.id.device_key_error, KeyCodes.KEY_STAR, R.id.device_key_info, KeyCodes.KEY_INFO,
			R.id.device_cancel, KeyCodes.KEY_CANCEL, R.id.device_up, KeyCodes.KEY_UP, R.id.device_left,
			KeyCodes.KEY_LEFT, R.id.device_ok, KeyCodes.KEY_OK, R.id.device_right, KeyCodes.KEY_RIGHT,
			R.id.device_down, KeyCodes.KEY_DOWN };
	/**
	 * Digit buttons in order 0 to 9; digits() pairs index d with KEY_ZERO + d.
	 */
	private static final int[] DIGITS = { R.id.device_key_0, R.id.device_key_1, R.id.device_key_2,
			R.id.device_key_3, R.id.device_key_4, R.id.device_key_5, R.id.device_key_6, R.id.device_key_7,
			R.id.device_key_8, R.id.device_key_9 };

	private static Instrument instrument; // one for the class, until a test takes it away
	private InstrumentApp app;

	@Before
	public void instrument() throws Exception {
		if (instrument == null) {
			instrument = new Instrument();
			instrument.setPorts(0, 0, 0); // no video here
			instrument.setUnitNumber(21); // not the name whose goodbyes another class's instrument sends
			instrument.setOptionLevel(1);
			instrument.start();
		}
		// Reset before every test, because ledsFollow changes the LEDs and expects to start from
		// Sync, Frame and Batt lit with Error off.
		instrument.setLeds(3, 0, 1, 1);
	}

	@After
	public void closeApp() {
		if (app != null) {
			// Runs after each test, including one that fails, so no app outlives its test.
			app.close();
		}
	}

	@AfterClass
	public static void loseInstrument() {
		// The null check covers losingTheInstrumentBlanksTheScreen, which has already stopped and
		// cleared the instrument.
		if (instrument != null) {
			instrument.stop();
			instrument = null;
		}
	}

	private boolean showsInstrument(ImageView screen) {
		int[] rgb = instrument.screenRgb();
		// The instrument's frame is read row-major as y * 320 + x, so pixel (5, 2) is rgb[645].
		return InstrumentApp.shows(screen, 320, 240, (x, y) -> rgb[y * 320 + x]);
	}

	/** Taps Device Interface on the main screen; the instrument's screen shows. */
	private ImageView open(Class<? extends Activity> screenClass) {
		// The tap's condition is that the front activity is of the requested class, the phone or
		// the tablet variant.
		assertTrue(app.tap(R.id.device_interface_btn, () -> screenClass.isInstance(app.host.front())));
		ImageView screen = (ImageView) app.host.front().findViewById(R.id.device_image_screenshot);
		// Allows up to 15000 ms for the first mirrored frame to match.
		assertTrue("the instrument's screen shows", app.host.runUntil(() -> showsInstrument(screen), 15000));
		return screen;
	}

	/** Each key reaches the instrument once and its screen, with the key's band, shows. */
	private void press(ImageView screen, int... idAndCode) {
		for (int i = 0; i < idAndCode.length; i += 2) {
			// count is read before the tap so the condition can require exactly one more key, the
			// matching code and a refreshed screen; a doubled or lost key fails the assertion.
			int count = instrument.keyCount(), code = idAndCode[i + 1];
			assertTrue("key 0x" + Integer.toHexString(code), app.tap(idAndCode[i], () -> instrument.keyCount() == count + 1
					&& instrument.lastKey() == code && showsInstrument(screen)));
		}
	}

	private static int[] digits() {
		// Twenty entries: for d = 3, keys[6] is the 3 button and keys[7] is KEY_ZERO + 3.
		int[] keys = new int[20];
		for (int d = 0; d < 10; d++) {
			keys[2 * d] = DIGITS[d];
			keys[2 * d + 1] = KeyCodes.KEY_ZERO + d;
		}
		return keys;
	}

	/** The device's keyboard: characters and Enter reach the instrument, Shift alone does not. */
	private void type(Activity device, ImageView screen) {
		// Each row holds an Android key code and the last key the instrument must then show. 'a'
		// and '7' arrive as characters and Enter as 0xFF0D. Shift expects 0xFF0D too because it
		// sends nothing, so Enter stays the last key.
		int[][] typed = { { KeyEvent.KEYCODE_A, 'a' }, { KeyEvent.KEYCODE_7, '7' }, { KeyEvent.KEYCODE_ENTER, 0xFF0D },
				{ KeyEvent.KEYCODE_SHIFT_LEFT, 0xFF0D } };
		for (int[] key : typed) {
			int count = instrument.keyCount();
			device.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key[0]));
			device.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key[0]));
			int sent = key[0] == KeyEvent.KEYCODE_SHIFT_LEFT ? 0 : 1;
			// Shift waits only 500 ms for a key that should not arrive, and the other keys wait up
			// to 5500 ms; the exact count is asserted either way.
			app.host.runUntil(() -> instrument.keyCount() > count && showsInstrument(screen), sent * 5000 + 500);
			assertEquals(count + sent, instrument.keyCount());
			assertEquals(key[1], instrument.lastKey());
		}
	}

	private static int drawn(Drawable drawable) {
		// Uses Robolectric's shadow to read the resource id the drawable was created from, giving
		// 0 when there is no drawable.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	private static boolean leds(Activity a, int sync, int frame, int error, int batt) {
		return drawn(((ImageView) a.findViewById(R.id.sync)).getDrawable()) == sync
				&& drawn(((ImageView) a.findViewById(R.id.frame)).getDrawable()) == frame
				&& drawn(((ImageView) a.findViewById(R.id.error)).getDrawable()) == error
				&& drawn(((ImageView) a.findViewById(R.id.batt)).getDrawable()) == batt;
	}

	/** Sync, Frame and Batt lit and Error off, then the instrument's new states. */
	private void ledsFollow(Activity device) {
		// sch_led_amber_grey is the drawable an unlit LED shows, as the Error LED does here.
		assertTrue(app.host.runUntil(() -> leds(device, R.drawable.sch_led_green, R.drawable.sch_led_green,
				R.drawable.sch_led_amber_grey, R.drawable.sch_led_green), 10000));
		instrument.setLeds(4, 1, 0, 2); // batt amber, error red, frame off, sync blinking red
		// The blinking red sync is matched against the plain red drawable.
		assertTrue(app.host.runUntil(() -> leds(device, R.drawable.sch_led_red, R.drawable.sch_led_amber_grey,
				R.drawable.sch_led_red, R.drawable.sch_led_amber), 10000));
	}

	@Test
	public void onAPhone() throws Exception {
		app = new InstrumentApp(instrument);
		ImageView screen = open(DeviceInterfaceActivity.class);
		Activity device = app.host.front();
		View bar = device.findViewById(R.id.keypad_actionbar);
		View upper = device.findViewById(R.id.upper_keys);
		View lower = device.findViewById(R.id.lower_keys);
		View actionBar = device.findViewById(R.id.jdsu_action_bar);

		// Picking a keypad hides the keypad bar, and tapping the screen image brings it back for
		// the next pick.
		assertTrue(app.tap(R.id.keypad_upper_keys_btn, () -> bar.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, upper.getVisibility());
		assertEquals(View.GONE, lower.getVisibility());
		assertEquals(View.GONE, actionBar.getVisibility());
		press(screen, UPPER_KEYS);

		assertTrue(app.tap(R.id.device_image_screenshot, () -> bar.getVisibility() == View.VISIBLE));
		assertTrue(app.tap(R.id.keypad_lower_keys_btn, () -> bar.getVisibility() == View.GONE));
		assertEquals(View.GONE, upper.getVisibility());
		assertEquals(View.VISIBLE, lower.getVisibility());
		press(screen, digits());

		assertTrue(app.tap(R.id.device_image_screenshot, () -> bar.getVisibility() == View.VISIBLE));
		assertTrue(app.tap(R.id.keypad_systemkeypad_btn, () -> bar.getVisibility() == View.GONE));
		assertEquals(View.GONE, lower.getVisibility());
		type(device, screen);

		assertTrue(app.tap(R.id.device_image_screenshot, () -> bar.getVisibility() == View.VISIBLE));
		// With no keypad chosen, the upper keys hide and the action bar shows, then the LEDs are
		// checked.
		assertTrue(app.tap(R.id.keypad_none_btn, () -> bar.getVisibility() == View.GONE));
		assertEquals(View.GONE, upper.getVisibility());
		assertEquals(View.VISIBLE, actionBar.getVisibility());
		ledsFollow(device);
	}

	@Test
	public void onATablet() throws Exception {
		// Set before InstrumentApp is built, so the tablet resources and
		// DeviceInterfaceActivityTab are the ones in use.
		RuntimeEnvironment.setQualifiers("xlarge-land-xhdpi");
		app = new InstrumentApp(instrument);
		ImageView screen = open(DeviceInterfaceActivityTab.class);
		Activity device = app.host.front();
		// The margin is 7.81 percent of WIDTH_SCREEN, truncated to an int: a width of 1280 gives
		// 99.
		assertEquals("the LEDs sit by the screen's width at any density", (int) (BaseActivity.WIDTH_SCREEN * 7.81 / 100),
				((ViewGroup.MarginLayoutParams) device.findViewById(R.id.sync).getLayoutParams()).rightMargin);
		press(screen, java.util.Arrays.copyOfRange(UPPER_KEYS, 2, UPPER_KEYS.length)); // no Power key here
		press(screen, digits());
		type(device, screen);
		ledsFollow(device);
	}

	@Test
	public void losingTheInstrumentBlanksTheScreen() throws Exception {
		app = new InstrumentApp(instrument);
		ImageView screen = open(DeviceInterfaceActivity.class);
		Activity device = app.host.front();
		// Stopped and cleared here, so a later setup builds a new instrument and the AfterClass
		// hook has nothing to stop.
		instrument.stop();
		instrument = null;
		// The screen counts as blank once its bitmap is gone and its background is blank_screen.
		assertTrue(app.host.runUntil(() -> ((BitmapDrawable) screen.getDrawable()).getBitmap() == null
				&& drawn(screen.getBackground()) == R.drawable.blank_screen, 10000));
		// and it says so: the action bar's device icon turns grey, not connected
		assertTrue(app.host.runUntil(() -> InternalSettings.getConnectionStateOnMainUi() == 0 && drawn(
				((ImageView) device.findViewById(R.id.action_bar_device)).getDrawable()) == R.drawable.sch_gray, 20000));
	}
}
