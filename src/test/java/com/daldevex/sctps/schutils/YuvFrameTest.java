package com.daldevex.sctps.schutils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A YUYV 4:2:2 Dazzle frame converted by the app's SCHYUV2RGB: each row lands in its own row. */
public class YuvFrameTest {

	/** Full-range BT.601 Y, U, V of white, red, blue and black. */
	private static final int[][] YUV = { { 255, 128, 128 }, { 76, 85, 255 }, { 29, 255, 107 }, { 0, 128, 128 } };
	/**
	 * RGB[y] is the expected colour of every pixel in row y.
	 */
	private static final int[] RGB = { 0xFFFFFF, 0xFF0000, 0x0000FF, 0x000000 };

	@Test
	public void everyRowKeepsItsPlaceAndColour() {
		int width = 4, height = YUV.length;
		// YUYV uses 2 bytes a pixel, so a 4x4 frame is 32 bytes.
		byte[] frame = new byte[width * height * 2];
		int i = 0;
		for (int[] yuv : YUV) {
			for (int x = 0; x < width; x += 2) {
				// Each group Y0 U Y1 V covers two pixels. Both get the same Y here, so a whole row
				// has one colour.
				frame[i++] = (byte) yuv[0];
				frame[i++] = (byte) yuv[1];
				frame[i++] = (byte) yuv[0];
				frame[i++] = (byte) yuv[2];
			}
		}
		int[] argb = new SCHYUV2RGB().YUV2RGB(frame, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int got = argb[y * width + x];
				assertTrue("row " + y + " pixel " + x + ": " + Integer.toHexString(got),
						(got >>> 24) == 0xFF && close(got, RGB[y]));
			}
		}
	}

	static boolean close(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			// Shifts 0, 8 and 16 compare blue, green and red. A difference of up to 3 allows for
			// rounding.
			if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 3) {
				return false;
			}
		}
		return true;
	}
}
