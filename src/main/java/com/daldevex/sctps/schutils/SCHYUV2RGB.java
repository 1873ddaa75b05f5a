package com.daldevex.sctps.schutils;

/**
 * Converts YUV 4:2:2 frames to ARGB ints using fixed-point lookup tables.
 */
public class SCHYUV2RGB {

	/**
	 * Arrays used to hold the YUV to RGB conversion table.
	 */
	int[] YtoR;
	int[] YtoG;
	int[] YtoB;
	int[] UtoG;
	int[] UtoB;
	int[] VtoR;
	int[] VtoG;

    private static final int BPP = 24;
    
	public SCHYUV2RGB() {
		YtoR = new int[256];
		YtoG = new int[256];
		YtoB = new int[256];
		UtoG = new int[256];
		UtoB = new int[256];
		VtoR = new int[256];
		VtoG = new int[256];

	}

	/**
	 * This method calculates the YUV to RGB lookup tables. The factors are
	 * scaled by 128 (2^7) for fixed point math ...this just makes the #'s
	 * bigger until we bit-shift back to the correct size at the end of the
	 * equations.
	 */
	public void MakeConversionTable() {
		for (int j = 0; j < 256; j++) {
			YtoR[j] = j << 7;
			YtoG[j] = j << 7;
			YtoB[j] = j << 7;
			// Coefficients are scaled by 128; 180/128 ≈ 1.41 and 226/128 ≈ 1.77.
			VtoR[j] = 180 * j;
			VtoG[j] = 91 * j;
			UtoG[j] = 44 * j;
			UtoB[j] = 226 * j;
		}
	}

	/**
	 * This method assumes you're giving it a byte array of data in a YUV 422
	 * format and sction off the correct byte offsets as it loops though the
	 * whole image.
	 * 
	 * @param pSrc the length of the byte[] is Width * Height * 2(bytes for the
	 *        YUV)
	 */
	public int[] YUV2RGB(byte[] pSrc, int m_nWidth,int m_nHeight) {
		// pSrc must hold at least width*height*2 bytes, and width should be even because each
		// group of 4 bytes yields two pixels.
		int[] pDst = new int[m_nWidth*m_nHeight]; 
		int m_i32ImageSize = m_nWidth * m_nHeight;
		int nStride = m_nWidth * 2;
		int i = 2;
		int width = m_nWidth / 2;
		int height = m_nHeight;
		int y = m_i32ImageSize - m_nWidth;

		// The tables are rebuilt on every call; they are identical each time.
		MakeConversionTable();

		int k = nStride * (height - 1);
		// Rows are converted from the bottom one up, each into the same output row.
		for (int row = height - 1; row > -1; row--) {

			for (int l = 0; l < width; l++) {

				// Each 4-byte group holds Y0, U, Y1, V for two pixels
				int i32R0 = YtoR[pSrc[k + 0] & 0xFF] + VtoR[pSrc[k + 3] & 0xFF]
						- 22906;
				int i32G0 = YtoG[pSrc[k + 0] & 0xFF] - VtoG[pSrc[k + 3] & 0xFF]
						- UtoG[pSrc[k + 1] & 0xFF] + 17264;
				int i32B0 = YtoB[pSrc[k + 0] & 0xFF] + UtoB[pSrc[k + 1] & 0xFF]
						- 28928;
				int i32R1 = YtoR[pSrc[k + 2] & 0xFF] + VtoR[pSrc[k + 3] & 0xFF]
						- 22906;
				int i32G1 = YtoG[pSrc[k + 2] & 0xFF] - VtoG[pSrc[k + 3] & 0xFF]
						- UtoG[pSrc[k + 1] & 0xFF] + 17264;
				int i32B1 = YtoB[pSrc[k + 2] & 0xFF] + UtoB[pSrc[k + 1] & 0xFF]
						- 28928;
				i32R0 = i32R0 >> 7;
				i32G0 = i32G0 >> 7;
				i32B0 = i32B0 >> 7;
				i32R1 = i32R1 >> 7;
				i32G1 = i32G1 >> 7;
				i32B1 = i32B1 >> 7;
				i32R0 = clamp(i32R0);
				i32G0 = clamp(i32G0);
				i32B0 = clamp(i32B0);
				i32R1 = clamp(i32R1);
				i32G1 = clamp(i32G1);
				i32B1 = clamp(i32B1);

				pDst[y] = (i32B0 & 0xff) + ((i32G0 & 0xff) << 8)
						+ ((i32R0 & 0xff) << 16) - 16777216;
				pDst[y + 1] = (i32B1 & 0xff) + ((i32G1 & 0xff) << 8)
						+ ((i32R1 & 0xff) << 16) - 16777216;

				k += 4;
				y += 2;
			}
			y = m_i32ImageSize - (i * m_nWidth);
			i++;
			// Undoes this row's advance of nStride and then moves back one more stride, to the row
			// above.
			k -= nStride * 2;
		}      
		return pDst;

	}

	/**
	 * This method overcomes the codec producing values outside of the of 0-255
	 * range and clamps the values down to 0-255 scale
	 * @param x as int
	 * @return int (x&0xFF)
	 */
	private int clamp(int x) {
		// The result is already in 0..255, so the mask below changes nothing.
		int y = (x < 0 ? 0x00 : (x > 255 ? 255 : x));
		return (y & 0xFF);
	}

}
