/*
 * Holds one int per framebuffer pixel, sized from the width and height VNCProtocolImP read at
 * server init; VNCController decodes received rectangles into this array and builds bitmaps from
 * it.
 */
package com.daldevex.sctps.communication.vnc;

class FrameBufferPixelData {
	VNCProtocolImP mVNCProtocol;
	int mFrameBufferWidth;
	int mFrameBufferHeight;
	int mBitmapWidth;
	int mBitmapHeight;
	int[] mBitmapPixels;
	
	public FrameBufferPixelData(VNCProtocolImP proto_) {
		mVNCProtocol = proto_;
		mFrameBufferWidth = mVNCProtocol.mFrameBufferWidth;
		mFrameBufferHeight = mVNCProtocol.mFramBufferHeight;
		
		mBitmapWidth = mFrameBufferWidth;
    	mBitmapHeight = mFrameBufferHeight;
    	int pixelCount = mFrameBufferWidth * mFrameBufferHeight;
		mBitmapPixels = new int[pixelCount];


	}



}
