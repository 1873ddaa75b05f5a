package com.daldevex.sctps.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldevex.sctps.InitializeListener;
import com.daldevex.sctps.SctpsInitializer;
import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.jobs.SchJobManager;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.instrument.Instrument;

/** Discover and connect: the app's own initializer against the stand-in instrument on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	private Context context;
	private Instrument instrument;
	private SctpsInitializer initializer;

	@Before
	public void wifiOnLoopback() throws Exception {
		context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals(0x0100007F, wifi.getIpAddress());
		// NetworkStateManager probes an outside URL on a network change: keep that on loopback
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		instrument = new Instrument();
	}

	@After
	public void loseInstrument() {
		if (initializer != null) {
			initializer.closeApplication();
		}
		instrument.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts the instrument and runs the initializer as MainScreenActivity.onResume does. */
	private Boolean connect() throws Exception {
		instrument.start();
		InternalSettings.mAppInitializing = true;
		InternalSettings.setNetworkStateManager(new NetworkStateManager(context));
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		initializer = new SctpsInitializer(context);
		long started = System.currentTimeMillis();
		initializer.initializeAppliation(new InitializeListener() {
			@Override
			public void onInitializationCompleted(boolean isSuccess) {
				result.set(isSuccess);
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result.get() != null;
			}
		});
		System.out.println("initialization took " + (System.currentTimeMillis() - started) + " ms");
		return result.get();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 40000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void unitNotOptionedIsRefused() throws Exception {
		assertEquals(Boolean.FALSE, connect());
		assertFalse(InternalSettings.isUnitOptioned);
		assertEquals(-999, InternalSettings.getVncPort());
		assertEquals(0, instrument.getMcsConnectCount());
	}

	@Test
	public void optionedUnitConnects() throws Exception {
		instrument.setOptionLevel(1);
		instrument.setFtp("127.0.0.1", "jobs", "tech", "secret");
		instrument.jobs().add("C1", "T1", "tech1").active = 1;
		instrument.jobs().add("C2", "T2", "tech1");

		final AtomicBoolean jobsStored = new AtomicBoolean();
		BroadcastReceiver jobListUpdate = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				jobsStored.set(true);
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(jobListUpdate,
				new IntentFilter(SchJobManager.ACTION_JOB_LIST_UPDATE));

		assertEquals(Boolean.TRUE, connect());
		assertEquals(instrument.getMcsPort(), InternalSettings.getMcsPort());
		assertEquals(instrument.getVncPort(), InternalSettings.getVncPort());

		final SharedPreferences ftp = context.getSharedPreferences("FTPsettings", 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return jobsStored.get() && ftp.getString("FtpServer", null) != null;
			}
		});
		LocalBroadcastManager.getInstance(context).unregisterReceiver(jobListUpdate);
		assertEquals("127.0.0.1", ftp.getString("FtpServer", null));
		assertEquals("secret", ftp.getString("FtpPassword", null));
		JobDataDbAdaptor table = new JobDataDbAdaptor(context);
		table.open();
		List<JobData> rows = table.getList(null, "ban");
		assertEquals(2, rows.size());
		assertEquals("C1", rows.get(0).mBan);
		assertEquals("T2", rows.get(1).mTicket);
		assertTrue(instrument.mcs().received().contains("jobList"));
	}
}
