/*
 * Covers the app's shell from a start with no network, so no instrument is reached: main screen
 * buttons, help pages, the device status panel, the bottom bar and closing with Back. Most tests
 * check the phone layout first and then call startOnATablet, which backs out of every screen and
 * starts a new Host with xlarge-land qualifiers. The same taps open separate activities on a phone
 * but panels over the main screen on a tablet. Every helper acts through Host.find or front on the
 * current host.
 */
package com.daldevex.sctps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's shell from its start, on a phone and on a tablet: main screen, help, device panel, bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

	/**
	 * Replaced by start, so after startOnATablet every helper acts on the tablet app.
	 */
	private Host host;

	/** Starts the app as a user does, on a device with no network (so no instrument). */
	private void start() {
		host = new Host();
		host.setNetwork(ConnectivityManager.TYPE_WIFI, false);
		host.start(MainScreenActivity.class);
		host.run(300);
	}

	/** Back until the app closes, then the app started again on a tablet. */
	private void startOnATablet() {
		// Backs out one screen at a time until no activity is in front, so the tablet start begins
		// from a closed app.
		while (host.front() != null) {
			host.front().onBackPressed();
			host.run(100);
		}
		// Set after the phone app has closed and before the next start, so only the new activities
		// get tablet resources.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		start();
	}

	private void tap(int id) {
		// Each tap is followed by a short run so that the screen it opens or changes is in place
		// before the next check.
		host.find(id).performClick();
		host.run(200);
	}

	private int shown(int id) {
		return host.find(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	private String front() {
		return host.front().getClass().getSimpleName();
	}

	@Test
	public void mainScreenShowsTheButtonsOfEachDeviceKindAndSaysThereIsNoConnection() {
		start();
		assertEquals("MainScreenActivity | title: Controller", host.screen());
		assertEquals(View.VISIBLE, shown(R.id.job_manager_btn));
		assertEquals(View.GONE, shown(R.id.smart_id_btn));
		assertEquals(View.VISIBLE, shown(R.id.menu_controller_selected));

		startOnATablet();
		// The tablet hides the Job Manager button and reaches the jobs from the bottom bar
		// instead.
		assertEquals(View.GONE, shown(R.id.job_manager_btn));
		assertEquals(View.VISIBLE, shown(R.id.vcc_btn));
		tap(R.id.device_interface_btn);
		// With no connection, device buttons raise a No Connection dialog and open nothing.
		assertTrue(host.screen(), host.screen().contains("| dialog: No Connection - You are not connected"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(R.id.smart_id_btn);
		assertTrue(host.screen(), host.screen().contains("| dialog: No Connection"));
		assertEquals("MainScreenActivity", front());
	}

	@Test
	public void helpOpensItsPagesOnPhonesAndThePanelOnTablets() {
		start();
		tap(R.id.action_bar_help);
		tap(R.id.right_arrow1);
		// The title is matched as shown, including its trailing space.
		assertEquals("HelpSupportButtonActivity | title: Support ", host.screen());
		tap(R.id.popup_action_bar_help_btn);
		assertEquals("HelpActivity", front());
		tap(R.id.right_arrow2);
		assertEquals("3.4.7", text(R.id.version_string_help_about));
		tap(R.id.acknowledgements);
		assertEquals("AcknowledgementActivity", front());
		assertEquals("About", text(R.id.popup_action_bar_help_btn));

		startOnATablet();
		tap(R.id.action_bar_help);
		// On a tablet, help opens as a panel over the main screen, and its pages follow one
		// another inside it.
		assertEquals(View.VISIBLE, shown(R.id.help_page));
		tap(R.id.right_arrow2);
		assertEquals("About", text(R.id.title_text));
		assertEquals("3.4.7", text(R.id.version_string_help_about));
		tap(R.id.acknowledgements);
		assertEquals(View.VISIBLE, shown(R.id.ack_page));
		tap(R.id.back_btn);
		assertEquals(View.VISIBLE, shown(R.id.about_page));
		// Tapping the space beside the panel closes the help window.
		tap(R.id.left_space_layout);
		assertEquals(View.INVISIBLE, shown(R.id.help_window));
		assertEquals("MainScreenActivity", front());
	}

	@Test
	public void deviceIconShowsTheDeviceStatus() {
		start();
		tap(R.id.action_bar_device);
		assertEquals("Not Connected", text(R.id.connectionStatus));
		// The "--" serial shows that no device is known.
		assertEquals("--", text(R.id.deviceSerialTextView));
		tap(R.id.popup_action_bar_done_btn);
		assertEquals("MainScreenActivity", front());

		startOnATablet();
		tap(R.id.action_bar_device);
		assertEquals(View.VISIBLE, shown(R.id.device_window));
		assertEquals("Not Connected", text(R.id.connectionStatus));
		tap(R.id.action_bar_help);
		// Opening help hides the device panel, so the two windows do not show together here.
		assertEquals(View.INVISIBLE, shown(R.id.device_window));
		assertEquals(View.VISIBLE, shown(R.id.help_window));
	}

	@Test
	public void bottomBarSwitchesBetweenTheControllerAndTheJobManagerOnTablets() {
		start();
		assertEquals(View.GONE, shown(R.id.job_manger_layout));

		startOnATablet();
		tap(R.id.menu_job_manager);
		assertEquals("ManageJobsActivity", front());
		assertEquals(View.VISIBLE, shown(R.id.menu_job_manger_selected));
		// The bottom bar's markers follow the tab: Job Manager is visible and Controller
		// invisible.
		assertEquals(View.INVISIBLE, shown(R.id.menu_controller_selected));
		tap(R.id.menu_controller);
		assertEquals("MainScreenActivity | title: Controller", host.screen());
		assertEquals(View.VISIBLE, shown(R.id.menu_controller_selected));
	}

	@Test
	public void backOnTheMainScreenClosesTheApp() {
		start();
		host.front().onBackPressed();
		host.run(200);
		// Back on the main screen finishes it, leaving no screen in front, and clears the
		// initializer and network state manager held in InternalSettings.
		assertNull(host.front());
		assertNull(InternalSettings.mSctpsInitializer);
		assertNull(InternalSettings.getNetworkStateManager());
	}
}
