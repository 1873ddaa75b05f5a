package com.daldevex.sctps.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.ui.DeviceInfoActivity;
import com.daldevex.sctps.ui.DeviceInterfaceActivity;
import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.instrument.Instrument;

/** Discovery, the option check, status polling and network changes, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentConnectionTest {

	private Host host;
	private Instrument instrument;

	@Before
	public void device() throws Exception {
		host = new Host();
		host.giveWifi();
		instrument = new Instrument();
		instrument.setPorts(0, 0, 0); // no video here: any free port for it
		instrument.setIdentity("SN4711", "Model 7", "4.2", "2020-01-31");
		instrument.setFtp("127.0.0.1", "jobs", "tech", "secret");
		// The first job is marked active and the second keeps its default.
		instrument.jobs().add("C1", "T1", "tech1").active = 1;
		instrument.jobs().add("C2", "T2", "tech1");
	}

	@After
	public void loseInstrument() {
		instrument.stop();
	}

	private boolean connected() {
		// -999 is the VNC port the app holds when there is no session, as the refusal and
		// network-change tests show.
		return InternalSettings.getConnectionStateOnMainUi() == 1 && InternalSettings.getVncPort() != -999;
	}

	private MainScreenActivity startConnected() throws Exception {
		// The option level must be set before start so the first check sees it.
		instrument.setOptionLevel(1);
		instrument.start();
		MainScreenActivity main = host.start(MainScreenActivity.class);
		assertTrue(host.runUntil(this::connected, 30000));
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aUnitNotOptionedIsRefused() throws Exception {
		instrument.start();
		host.start(MainScreenActivity.class);
		// The unit is refused: a dialog shows, no VNC port is set, and the MCS port is never
		// dialled.
		assertTrue(host.runUntil(() -> host.screen().contains("dialog: Unit Not Optioned"), 30000));
		assertFalse(InternalSettings.isUnitOptioned);
		assertEquals(-999, InternalSettings.getVncPort());
		assertEquals(0, instrument.getMcsConnectCount());
	}

	@Test
	public void anOptionedUnitConnects() throws Exception {
		MainScreenActivity main = startConnected();
		assertEquals(instrument.getMcsPort(), InternalSettings.getMcsPort());
		SharedPreferences ftp = main.getSharedPreferences("FTPsettings", 0);
		// The FTP settings arrive after connecting, hence the wait. The password is the one set in
		// device().
		assertTrue(host.runUntil(() -> "secret".equals(ftp.getString("FtpPassword", null)), 10000));
		assertEquals("127.0.0.1", ftp.getString("FtpServer", null));
		JobDataDbAdaptor table = new JobDataDbAdaptor(main);
		table.open();
		// The job table fills on its own thread, and the wait treats null as not yet filled.
		assertTrue(host.runUntil(() -> table.getList(null, "ban") != null, 10000));
		List<JobData> rows = table.getList(null, "ban");
		assertEquals(2, rows.size());
		// Rows are ordered by ban, so C1 comes first.
		assertEquals("C1", rows.get(0).mBan);
		// Status polling has begun once the instrument receives a battery query.
		assertTrue(host.runUntil(() -> instrument.mcs().received().contains("queryBatteryStatus"), 10000));
		ImageView device = (ImageView) main.findViewById(R.id.action_bar_device);
		assertEquals(R.drawable.schgreen, shadowOf(device.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.action_bar_wifi).getVisibility());

		main.findViewById(R.id.device_interface_btn).performClick();
		// peekNextStartedActivity reads the started intent without removing it.
		assertEquals(DeviceInterfaceActivity.class.getName(),
				shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDevicePanelFollowsTheInstrumentUntilItIsLost() throws Exception {
		// Battery and LEDs are set before start so the first status reads carry them.
		instrument.setBattery(42, true);
		instrument.setLeds(1, 0, 3, 1);
		MainScreenActivity main = startConnected();
		main.findViewById(R.id.action_bar_device).performClick();
		// The wait needs both the info screen in front and the battery text built from 42 and
		// charging: "42% (Charging)".
		assertTrue(host.runUntil(() -> host.front() instanceof DeviceInfoActivity
				&& text(host.front(), R.id.batteryStrengthTextView).equals("42% (Charging)"), 15000));
		Activity info = host.front();
		assertEquals("Good Connection", text(info, R.id.connectionStatus));
		assertEquals("Model 7", text(info, R.id.deviceModelTextView));
		// the revision before the version is read under a blank key, so it stands as the code makes it
		assertTrue(text(info, R.id.deviceBuildTextView).endsWith("4.2"));
		assertEquals("SN4711", text(info, R.id.deviceSerialTextView));
		// Of the four LED values set, only the third is 3, and it is read back under Frame.
		assertEquals(Integer.valueOf(3), InternalSettings.ledStatus.get("Frame"));

		instrument.stop();
		// Once the instrument is gone, the panel changes to "Not Connected" within 20 seconds.
		assertTrue(host.runUntil(() -> text(info, R.id.connectionStatus).equals("Not Connected"), 20000));
	}

	@Test
	public void aNetworkChangeTearsDownAndWifiReconnects() throws Exception {
		startConnected();
		// Moving to mobile takes the main screen back to state 0 and clears the VNC port.
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(host.runUntil(() -> InternalSettings.getConnectionStateOnMainUi() == 0, 10000));
		assertEquals(-999, InternalSettings.getVncPort());
		host.giveWifi();
		host.setNetwork(ConnectivityManager.TYPE_WIFI, true);
		assertTrue(host.runUntil(this::connected, 30000));
	}
}
