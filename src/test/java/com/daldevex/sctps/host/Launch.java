package com.daldevex.sctps.host;

import android.app.Activity;
import android.view.View;

import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.Test;
import standin.instrument.Instrument;
import standin.instrument.SmartIdNetwork;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: Wi-Fi on 127.0.0.1, the stand-ins on loopback, the
 * manifest's launcher activity under the Application, then the steps of -Dsctps.steps.
 *
 *   mvn -q test -Dtest=Launch [-Dsctps.device=tablet] [-Dsctps.optioned=1] [-Dsctps.seconds=8]
 *       [-Dsctps.steps=click:vcc_btn,wait:3,back]
 *
 * The stand-in instrument announces a unit not optioned for remote use unless this try's
 * -Dsctps.optioned gives it a level (-Dsctps.smartid.poll=MS slows its SmartID status
 * replies, -Dsctps.smartid.network=FILE gives it another SmartID network). Each step is
 * click:ID (a view of the front screen, by its id name), wait:SECONDS, back or shot:NAME (target/NAME.png).
 * After each step it prints what the screen shows; at the end it writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		if ("tablet".equals(System.getProperty("sctps.device"))) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		Host host = new Host();
		InternalSettings.mIsLogsEnabled = Boolean.getBoolean("sctps.log");
		host.giveWifi();
		Instrument instrument = new Instrument();
		instrument.setOptionLevel(Integer.getInteger("sctps.optioned", 0));
		instrument.smartIds.setPollDelay(Long.getLong("sctps.smartid.poll", 0));
		if (System.getProperty("sctps.smartid.network") != null) {
			instrument.smartIds.setNetwork(SmartIdNetwork.load(System.getProperty("sctps.smartid.network")));
		}
		instrument.start();
		long seconds = Long.getLong("sctps.seconds", 8);
		host.start(MainScreenActivity.class);
		host.run(seconds * 1000);
		System.out.println("screen: " + host.screen());
		String steps = System.getProperty("sctps.steps", "");
		for (String step : steps.split(",")) {
			if (step.isEmpty()) {
				continue;
			}
			Activity front = host.front();
			if (step.startsWith("click:")) {
				int id = host.app.getResources().getIdentifier(step.substring(6), "id", host.app.getPackageName());
				View view = front.findViewById(id);
				if (view == null) {
					System.out.println("no view " + step.substring(6) + " on " + front.getClass().getSimpleName());
				} else {
					view.performClick();
				}
			} else if (step.startsWith("wait:")) {
				host.run(Long.parseLong(step.substring(5)) * 1000);
			} else if (step.equals("back")) {
				front.onBackPressed();
			} else if (step.startsWith("shot:")) {
				System.out.println("picture: " + host.snapshot(step.substring(5)).getAbsolutePath());
			}
			host.run(1000);
			System.out.println(step + " -> screen: " + host.screen());
		}
		System.out.println("picture: " + host.snapshot("screen").getAbsolutePath());
		instrument.stop();
	}
}
