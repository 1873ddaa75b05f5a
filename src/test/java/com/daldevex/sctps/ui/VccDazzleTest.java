/*
 * Checks VCC Dazzle against an Instrument started inside the test, whose video frames are compared
 * pixel by pixel with instrument::dazzleRgb through InstrumentApp.shows. The test picks inputs and
 * standards, checks the commands the instrument received and that the choice is kept in the
 * dazzleVideoSettings preferences, then removes the Dazzle device and reopens the screen. The
 * After method closes the app before stopping the instrument, and stops the instrument even when
 * no app was started.
 */
package com.daldevex.sctps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevex.sctps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.instrument.Instrument;

/** VCC Dazzle: the chosen input and standard go to the instrument, whose video shows; no device, it says so. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VccDazzleTest {

	/**
	 * JUnit creates a new test object for each test, so each test gets its own instrument.
	 */
	private final Instrument instrument = new Instrument(); // video on the app's fixed port
	private InstrumentApp app;

	@After
	public void close() {
		if (app != null) {
			app.close();
		}
		instrument.stop();
	}

	private boolean showsVideo(ImageView video, int input, int standard) {
		// Both the instrument's settings and the frame must match; frames are 160 wide, and 144
		// high for standard 1 (PAL in the test's labels) or 120 high otherwise.
		return instrument.getDazzleInputPort() == input && instrument.getDazzleStandard() == standard
				&& InstrumentApp.shows(video, 160, standard == 1 ? 144 : 120, instrument::dazzleRgb);
	}

	@Test
	public void chosenVideoShowsAndIsKept() throws Exception {
		instrument.setOptionLevel(1);
		instrument.setUnitNumber(22); // not the name whose goodbyes another class's instrument sends
		instrument.start();
		app = new InstrumentApp(instrument);
		assertTrue(app.tap(R.id.vcc_btn, () -> app.host.front() instanceof VCCDazzleActivity));
		Activity vcc = app.host.front();
		ImageView video = (ImageView) vcc.findViewById(R.id.image_dazzle_video);
		assertTrue("Video, NTSC", app.host.runUntil(() -> showsVideo(video, 0, 0), 15000));
		List<String> sent = instrument.mcs().received();
		// indexOf gives -1 for a missing command; with enableDazzle present, each later index must
		// exceed an earlier non-negative one, so all three commands are required, in the order
		// enable, status, config.
		assertTrue(sent.toString(), sent.indexOf("enableDazzle") < sent.indexOf("getDazzleStatus")
				&& sent.indexOf("getDazzleStatus") < sent.indexOf("configDazzle") && sent.contains("enableDazzle"));

		assertTrue("S-Video, NTSC", app.tap(R.id.svediounsel, () -> showsVideo(video, 1, 0)));
		assertTrue("S-Video, PAL", app.tap(R.id.palunsel, () -> showsVideo(video, 1, 1)));
		vcc.onBackPressed();
		assertTrue(app.host.runUntil(() -> app.host.front() == app.main, 5000));
		// Input 1 and standard 1, named S-Video and PAL in the labels above, are saved on leaving
		// the screen.
		SharedPreferences kept = app.main.getSharedPreferences("dazzleVideoSettings", 0);
		assertEquals(1, kept.getInt("vdotype", -1));
		assertEquals(1, kept.getInt("vdoformat", -1));

		// With no Dazzle the screen shows the error, yet it still marks the saved S-Video and PAL
		// choices as selected.
		instrument.setDazzlePresent(false);
		assertTrue(app.tap(R.id.vcc_btn, () -> app.host.front() instanceof VCCDazzleActivity
				&& "Dazzle device not connected".equals(((TextView) app.host.front()
						.findViewById(R.id.communication_error_text)).getText().toString())));
		assertEquals(View.VISIBLE, app.host.front().findViewById(R.id.svediosel).getVisibility());
		assertEquals(View.VISIBLE, app.host.front().findViewById(R.id.palsel).getVisibility());
	}
}
