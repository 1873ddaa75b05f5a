package com.daldevex.sctps.host;

import android.app.Activity;
import android.view.View;

import com.daldevex.sctps.ui.MainScreenActivity;
import com.daldevex.sctps.utils.InternalSettings;

import org.junit.Test;
import standin.cloud.CloudStandIn;
import standin.instrument.Instrument;

import java.io.File;
import java.util.Map;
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
 * -Dsctps.optioned gives it a level. Each step is click:ID (a view of the front screen, by its id name), wait:SECONDS, back,
 * stop (the instrument goes) or network:mobile / network:off (the device moves to a mobile network,
 * where the internet and the cloud stand-in are reached, or loses it).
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
		CloudStandIn.trustForThisJvm();
		CloudStandIn cloud = new CloudStandIn(new File("stubs/cloud/data"));
		cloud.start();
		for (Map.Entry<String, String> setting : cloud.appSettings().entrySet()) {
			System.setProperty(setting.getKey(), setting.getValue());
		}
		Instrument instrument = new Instrument();
		instrument.setOptionLevel(Integer.getInteger("sctps.optioned", 0));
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
			} else if (step.startsWith("network:")) {
				host.setNetwork(android.net.ConnectivityManager.TYPE_MOBILE, step.equals("network:mobile"));
			} else if (step.equals("stop")) {
				instrument.stop();
			}
			host.run(1000);
			System.out.println(step + " -> screen: " + host.screen());
		}
		System.out.println("picture: " + host.snapshot("screen").getAbsolutePath());
		instrument.stop();
		cloud.stop();
	}
}
