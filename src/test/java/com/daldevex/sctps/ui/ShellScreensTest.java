package com.daldevex.sctps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's shell on a phone and on a tablet: main screen, help, device panel, bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

	private ActivityController<MainScreenActivity> mPhone;

	/**
	 * Each test is a fresh start of the app: static state of an earlier test is dropped, and the
	 * start-up connection attempt (no Wi-Fi here) runs at once, on the test's thread.
	 */
	@Before
	public void freshStart() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainScreenActivity.openActivityName = -1;
		InternalSettings.setNetworkStateManager(null);
		InternalSettings.mAppInitializing = false;
	}

	/** The main screen on a phone, or on a tablet (the phone screen of the test closed first). */
	MainScreenActivity main(boolean tablet) {
		if (tablet) {
			if (mPhone != null) {
				mPhone.pause().stop().destroy();
			}
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		ActivityController<MainScreenActivity> c = Robolectric.buildActivity(MainScreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		if (!tablet) {
			mPhone = c;
		}
		return c.get();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The class name of the activity that a started last. */
	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void mainScreenShowsTheButtonsOfEachDeviceKind() {
		MainScreenActivity phone = main(false);
		assertEquals("Controller", text(phone.getWindow().getDecorView(), R.id.action_bar_title_txt));
		assertEquals(View.VISIBLE, shown(phone, R.id.device_interface_btn));
		assertEquals(View.VISIBLE, shown(phone, R.id.vcc_btn));
		assertEquals(View.VISIBLE, shown(phone, R.id.job_manager_btn));
		assertEquals(View.GONE, shown(phone, R.id.smart_id_btn));
		assertEquals(View.INVISIBLE, shown(phone, R.id.help_window));
		assertEquals(View.INVISIBLE, shown(phone, R.id.device_window));
		assertEquals(View.VISIBLE, shown(phone, R.id.menu_controller_selected));

		MainScreenActivity tablet = main(true);
		assertEquals("Controller", text(tablet.getWindow().getDecorView(), R.id.action_bar_title_txt));
		assertEquals(View.GONE, shown(tablet, R.id.job_manager_btn));
		assertEquals(View.VISIBLE, shown(tablet, R.id.smart_id_btn));
		assertEquals(View.VISIBLE, shown(tablet, R.id.device_interface_btn));
	}

	@Test
	public void helpOpensThePopupOnPhonesAndThePanelOnTablets() {
		MainScreenActivity phone = main(false);
		phone.findViewById(R.id.action_bar_help).performClick();
		assertEquals(HelpActivity.class.getName(), started(phone));

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.right_arrow1).performClick();
		assertEquals(HelpSupportButtonActivity.class.getName(), started(help));
		help.findViewById(R.id.right_arrow2).performClick();
		assertEquals(HelpAboutButtonActivity.class.getName(), started(help));
		Robolectric.buildActivity(HelpSupportButtonActivity.class).setup();
		HelpAboutButtonActivity about = Robolectric.buildActivity(HelpAboutButtonActivity.class).setup().get();
		assertEquals("3.4.7", text(about.getWindow().getDecorView(), R.id.version_string_help_about));
		about.findViewById(R.id.acknowledgements).performClick();
		assertEquals(AcknowledgementActivity.class.getName(), started(about));
		AcknowledgementActivity ack = Robolectric.buildActivity(AcknowledgementActivity.class).setup().get();
		assertEquals("About", text(ack.getWindow().getDecorView(), R.id.popup_action_bar_help_btn));

		MainScreenActivity tablet = main(true);
		tablet.findViewById(R.id.action_bar_help).performClick();
		View panel = tablet.findViewById(R.id.help_window);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.help_page).getVisibility());
		panel.findViewById(R.id.right_arrow2).performClick();
		assertEquals("About", text(panel, R.id.title_text));
		assertEquals("3.4.7", text(panel, R.id.version_string_help_about));
		panel.findViewById(R.id.acknowledgements).performClick();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.ack_page).getVisibility());
		panel.findViewById(R.id.back_btn).performClick();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.about_page).getVisibility());
		panel.findViewById(R.id.left_space_layout).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertNull(started(tablet));
	}

	@Test
	public void deviceIconShowsTheDeviceStatus() {
		MainScreenActivity phone = main(false);
		phone.findViewById(R.id.action_bar_device).performClick();
		assertEquals(DeviceInfoActivity.class.getName(), started(phone));
		DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
		assertEquals("Not Connected", text(info.getWindow().getDecorView(), R.id.connectionStatus));
		assertEquals("--", text(info.getWindow().getDecorView(), R.id.deviceSerialTextView));
		info.findViewById(R.id.popup_action_bar_done_btn).performClick();
		assertTrue(info.isFinishing());

		MainScreenActivity tablet = main(true);
		tablet.findViewById(R.id.action_bar_device).performClick();
		View panel = tablet.findViewById(R.id.device_window);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Not Connected", text(panel, R.id.connectionStatus));
		tablet.findViewById(R.id.action_bar_help).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, shown(tablet, R.id.help_window));
	}

	@Test
	public void bottomBarJobManagerTabOpensTheJobManagerOnTablets() {
		assertEquals(View.GONE, shown(main(false), R.id.job_manger_layout));

		MainScreenActivity tablet = main(true);
		assertEquals(View.VISIBLE, shown(tablet, R.id.job_manger_layout));
		tablet.findViewById(R.id.menu_job_manager).performClick();
		assertEquals(ManageJobsActivity.class.getName(), started(tablet));
		assertEquals(View.VISIBLE, shown(tablet, R.id.menu_job_manger_selected));
		assertEquals(View.INVISIBLE, shown(tablet, R.id.menu_controller_selected));
	}

	@Test
	public void backOnTheMainScreenClosesTheApp() {
		MainScreenActivity phone = main(false);
		assertNotNull(InternalSettings.mSctpsInitializer);
		phone.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(InternalSettings.mSctpsInitializer);
		assertNull(InternalSettings.getNetworkStateManager());
		assertTrue(phone.isFinishing());
	}
}
