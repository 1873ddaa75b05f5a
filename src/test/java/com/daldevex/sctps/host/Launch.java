package com.daldevex.sctps.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.Test;
import standin.cloud.CloudStandIn;
import standin.instrument.Instrument;

import java.io.File;
import java.util.Map;
import standin.instrument.SmartIdNetwork;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device would: Wi-Fi on 127.0.0.1, the stand-ins on loopback, the
 * manifest's launcher activity under the Application, then the steps of -Dsctps.steps.
 *
 *   mvn -q test -Dtest=Launch [-Dsctps.device=tablet|tablet-port] [-Dsctps.optioned=1] [-Dsctps.seconds=8]
 *       [-Dsctps.steps=click:vcc_btn,wait:3,back]
 *
 * The stand-in instrument announces a unit not optioned for remote use unless this try's
 * -Dsctps.optioned gives it a level (-Dsctps.smartid.poll=MS slows its SmartID status replies,
 * -Dsctps.smartid.network=FILE gives it another SmartID network). Each step is click:ID (a view of
 * the front screen, by its id name), wait:SECONDS, key:NAME (a key of the device's keyboard, e.g.
 * key:A, key:ENTER), back, type:ID=TEXT (into a text field), row:ID=N
 * (taps row N of a list or cell N of a grid, also in a popup window), touch:ID=X;Y (a finger down
 * and up at X;Y of the view; a map knows its tappable parts once drawn by a shot), item:N (row N of
 * the open list dialog), outside (a tap outside the popup window), dialog:yes or dialog:no (the open
 * dialog's buttons), network:mobile / network:off (the device leaves the instrument's Wi-Fi for
 * mobile data with Internet, where the cloud stand-in answers, or loses it), stop (the instrument
 * goes away) or shot:NAME (target/NAME.png, with the popups and dialogs over the screen).
 * A disabled view takes a tap and does nothing; a row's view with its own click listener takes a row: tap.
 * After each step it prints what the screen shows (with the page of a web view and the video of a video view)
 * and the last toast; when the app has closed it says so and ends. At the end it writes target/screen.png
 * and prints the FTP server's files, the cloud stand-in's answered requests and its SimpleDB's attempts.
 * The instrument holds two jobs (1001, active, and 1002) and names an FTP server that the launcher runs on
 * 127.0.0.1:21 (home target/ftp-launch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Qualifiers are set before the Host or any activity exists, so the first inflation
		// already uses this screen. Without a device property it is a 360x640dp xhdpi phone.
		if ("tablet".equals(System.getProperty("sctps.device"))) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		} else if ("tablet-port".equals(System.getProperty("sctps.device"))) {
			RuntimeEnvironment.setQualifiers("xlarge-port");
		} else {
			RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		}
		Host host = new Host();
		// Log output reaches the console only with -Dsctps.log=true. Boolean.getBoolean is false
		// when the property is absent.
		InternalSettings.mIsLogsEnabled = Boolean.getBoolean("sctps.log");
		if (InternalSettings.mIsLogsEnabled) {
			ShadowLog.stream = System.out;
		}
		host.giveWifi();
		CloudStandIn.trustForThisJvm();
		CloudStandIn cloud = new CloudStandIn(new File("stubs/cloud/data"));
		cloud.start();
		// Copied into system properties before the activity starts, so code that reads them at
		// start-up sees the cloud's values.
		for (Map.Entry<String, String> setting : cloud.appSettings().entrySet()) {
			System.setProperty(setting.getKey(), setting.getValue());
		}
		FtpHost ftp = FtpHost.start("ftp-launch");
		System.out.println("FTP server on 127.0.0.1:21, uploads go to " + ftp.uploads());
		Instrument instrument = new Instrument();
		// Absent or unparsable gives 0, which leaves the unit not optioned for remote use.
		instrument.setOptionLevel(Integer.getInteger("sctps.optioned", 0));
		instrument.setFtp("127.0.0.1", FtpHost.PATH, FtpHost.USER, FtpHost.PASSWORD);
		// add returns the new job; only 1001 is marked active, and 1002 keeps its default.
		instrument.jobs().add("1001", "TK-1", "tech1").active = 1;
		instrument.jobs().add("1002", "TK-2", "tech1");
		// Absent means 0, so SmartID status replies come without delay.
		instrument.smartIds.setPollDelay(Long.getLong("sctps.smartid.poll", 0));
		if (System.getProperty("sctps.smartid.network") != null) {
			instrument.smartIds.setNetwork(SmartIdNetwork.load(System.getProperty("sctps.smartid.network")));
		}
		// The instrument runs before the activity starts, so the app can find it during the first
		// run.
		Host.start(instrument);
		long seconds = Long.getLong("sctps.seconds", 8);
		host.start(MainScreenActivity.class);
		// The app runs for this long before any step, e.g. 8 s = 8000 ms by default.
		host.run(seconds * 1000);
		System.out.println("screen: " + host.screen());
		// An empty property splits to one empty string, which the isEmpty check skips, as it skips
		// the gap in "a,,b".
		String steps = System.getProperty("sctps.steps", "");
		for (String step : steps.split(",")) {
			if (step.isEmpty()) {
				continue;
			}
			// Read again for each step, since the previous step may have opened or closed an
			// activity.
			Activity front = host.front();
			if (step.startsWith("click:")) {
				int id = host.app.getResources().getIdentifier(step.substring(6), "id", host.app.getPackageName());
				View view = front.findViewById(id);
				if (view == null) {
					System.out.println("no view " + step.substring(6) + " on " + front.getClass().getSimpleName());
				} else {
					// a tap on a view that takes no clicks goes to the clickable group around it
					while (!view.isClickable() && view.getParent() instanceof View) {
						view = (View) view.getParent();
					}
					// Enabled is checked on the view that would take the click, after the climb.
					if (view.isEnabled()) {
						view.performClick();
					} else {
						System.out.println(step.substring(6) + " is disabled: the tap does nothing");
					}
				}
			} else if (step.startsWith("wait:")) {
				// wait:N runs N seconds, on top of the 1 s that follows every step.
				host.run(Long.parseLong(step.substring(5)) * 1000);
			} else if (step.startsWith("key:")) {
				// The name is prefixed, so key:ENTER means KEYCODE_ENTER. Down then up, so
				// listeners acting on either see one press.
				int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
				front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
				front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
			} else if (step.equals("back")) {
				front.onBackPressed();
			} else if (step.startsWith("network:")) {
				// Only network:mobile turns mobile data on; any other network: step turns it off.
				host.setNetwork(android.net.ConnectivityManager.TYPE_MOBILE, step.equals("network:mobile"));
			} else if (step.startsWith("type:") || step.startsWith("row:") || step.startsWith("touch:")) {
				// Limit 2 keeps later '=' in the value, so type:f=a=b types "a=b". These steps
				// need "=VALUE" after the id.
				String[] idValue = step.substring(step.indexOf(':') + 1).split("=", 2);
				View view = host.find(host.app.getResources().getIdentifier(idValue[0], "id",
						host.app.getPackageName()));
				// touch is tested before enabled, so a disabled view still gets the events and
				// handles them itself.
				if (step.startsWith("touch:") && view != null) {
					// a finger down and up at X;Y of the view
					String[] xy = idValue[1].split(";");
					for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
						// The coordinates are in the view's own frame, because the event goes
						// straight to this view. Each event is recycled once it has been
						// dispatched.
						MotionEvent e = MotionEvent.obtain(0, 0, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
						view.dispatchTouchEvent(e);
						e.recycle();
					}
				} else if (view != null && !view.isEnabled()) {
					System.out.println(idValue[0] + " is disabled: the tap does nothing");
				} else if (view instanceof TextView) {
					((TextView) view).setText(idValue[1]);
				} else if (view instanceof AbsListView && Integer.parseInt(idValue[1]) < ((AbsListView) view).getCount()) {
					AbsListView list = (AbsListView) view;
					int row = Integer.parseInt(idValue[1]);
					// Children hold only the visible rows: row 5 with first visible 3 is child 2.
					// An off-screen row gets a fresh, unattached view from the adapter.
					View item = list.getChildAt(row - list.getFirstVisiblePosition());
					if (item == null) {
						item = list.getAdapter().getView(row, null, list);
					}
					// the finger lands on the row: a view of it with its own click listener takes the tap
					View own = null;
					for (View v : Host.views(item, new java.util.ArrayList<View>())) {
						if (v.hasOnClickListeners()) {
							own = v;
							break;
						}
					}
					if (own != null) {
						own.performClick();
					} else {
						// The row number also serves as the item id.
						list.performItemClick(item, row, row);
					}
				}
			} else if (step.startsWith("item:")) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// The latest dialog may already be dismissed, and only list dialogs take item:
				// steps.
				if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
					ListView list = ((AlertDialog) dialog).getListView();
					int row = Integer.parseInt(step.substring(5));
					list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
				}
			} else if (step.startsWith("dialog:")) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog instanceof AlertDialog && dialog.isShowing()) {
					((AlertDialog) dialog).getButton(step.endsWith("yes") ? DialogInterface.BUTTON_POSITIVE
							: DialogInterface.BUTTON_NEGATIVE).performClick();
				}
			} else if (step.equals("outside") && !Host.popups().isEmpty()) {
				// a tap outside the topmost popup window
				MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
				Host.popups().get(Host.popups().size() - 1).dispatchTouchEvent(e);
				e.recycle();
			} else if (step.equals("stop")) {
				instrument.stop();
			} else if (step.startsWith("shot:")) {
				System.out.println("picture: " + host.snapshot(step.substring(5)).getAbsolutePath());
			}
			// Every step is followed by 1 s of run time, so posted work is done before the screen
			// is read.
			host.run(1000);
			// No front activity means the app has closed; later steps are skipped.
			if (host.front() == null) {
				System.out.println(step + " -> the app has closed");
				break;
			}
			System.out.println(step + " -> screen: " + host.screen() + " | toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (host.front() != null) {
			System.out.println("picture: " + host.snapshot("screen").getAbsolutePath());
		}
		// File.list gives null when the upload directory does not exist.
		String[] uploaded = ftp.uploads().list();
		System.out.println("on the FTP server: " + (uploaded == null ? "[]" : java.util.Arrays.toString(uploaded)));
		System.out.println("cloud stand-in answered: " + cloud.answered() + " | SimpleDB attempts: "
				+ cloud.simpleDb().items("sctpsreport"));
		// Stopped in the reverse order of starting.
		instrument.stop();
		ftp.stop();
		cloud.stop();
	}
}
