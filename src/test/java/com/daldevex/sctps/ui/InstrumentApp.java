package com.daldevex.sctps.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.utils.InternalSettings;

import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import standin.instrument.Instrument;

/** The app started as a user starts it, on Wi-Fi that reaches an optioned stand-in instrument. */
final class InstrumentApp {

	final Host host = new Host();
	MainScreenActivity main;

	/** Starts the app and waits until it has connected to this (running, optioned) instrument. */
	InstrumentApp(Instrument instrument) throws Exception {
		// Wi-Fi is given before the start, so the app finds the instrument on its first look.
		host.giveWifi();
		main = host.start(MainScreenActivity.class);
		// Connected only counts once the VNC port is no longer -999 and the MCS port is this
		// instrument's, so an app attached elsewhere fails here.
		assertTrue("connected", host.runUntil(() -> InternalSettings.getConnectionStateOnMainUi() == 1
				&& InternalSettings.getVncPort() != -999 && InternalSettings.getMcsPort() == instrument.getMcsPort(), 30000));
	}

	/** Taps a view of the front screen and waits until the condition holds. */
	boolean tap(int id, BooleanSupplier until) {
		host.front().findViewById(id).performClick();
		return host.runUntil(until, 10000);
	}

	/**
	 * Leaves the open screens and closes the app with Back on the main screen, so that no screen
	 * of this start stays to take the broadcasts of the next.
	 */
	void close() {
		// At most six Backs; the loop stops as soon as no screen is left.
		for (int i = 0; i < 6 && host.front() != null; i++) {
			host.front().onBackPressed();
			host.run(100);
		}
		assertTrue("closed: " + host.screen(), host.front() == null);
		// the end of its process would stop the app's mDNS threads, whose late resolve events
		// would otherwise reach the next start: wait until they have ended
		host.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("JmDNS") && !t.getName().contains("standin")), 20000);
	}

	/** True when the view's picture is w x h and each pixel is the given colour, to RGB 565 precision. */
	static boolean shows(ImageView view, int w, int h, IntBinaryOperator rgbAt) {
		Drawable drawable = view.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			return false;
		}
		// The three low bytes (blue, green, red) are compared; alpha is ignored. RGB 565 keeps 5
		// or 6 bits per channel, so a widened channel can be off by up to 7, and 12 leaves margin.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int want = rgbAt.applyAsInt(x, y), got = pixels[y * w + x];
				for (int shift = 0; shift < 24; shift += 8) {
					if (Math.abs((want >> shift & 0xFF) - (got >> shift & 0xFF)) > 12) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
