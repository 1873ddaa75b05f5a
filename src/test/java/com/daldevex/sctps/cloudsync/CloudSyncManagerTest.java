package com.daldevex.sctps.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.utils.LocalBroadcast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncManagerTest {

	@Rule
	public CloudRule cloud = new CloudRule();

	static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSyncStartedByTheProbeTellsTheTabsAndNotTheConnectionListeners() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> heard = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction() + " " + intent.getByteExtra("brdmessage", (byte) -1));
			}
		};
		IntentFilter filter = new IntentFilter("broadcastevent");
		filter.addAction(LocalBroadcast.ACTION_AUTO_UPDATE);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

		new NetworkStateManager(app);
		final List<Intent> started = new ArrayList<Intent>();
		idleUntil(() -> {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null) {
				started.add(next);
			}
			return started.size() == 2;
		});
		Intent sync = started.get(1);
		assertEquals(CloudSyncManager.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(CloudSyncManager.class, sync).create().startCommand(0, 1);
		// the licenser runs alongside: its version lookup reaches the stand-in too
		idleUntil(() -> CloudSyncManager.sState == 3 && heard.size() == 3 && cloud.mCloud.requests().contains("POST /sdb/"));

		assertEquals(Arrays.asList("autoupdateevent 0", "autoupdateevent 1", "autoupdateevent 2"), heard);
		assertTrue(new File(app.getFilesDir(), "Documents/accessories/test_leads.png").exists());
	}
}
