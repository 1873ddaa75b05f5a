/*
 * Drives an RFB (VNC) session over one socket through a VNCProtocolImP, one protocol step per
 * method. SCTPSConnection calls the handshake steps in order through readServerInit, which
 * supplies the framebuffer size, then setPixelFormatRequest, which allocates the pixel array later
 * steps need. The receiver calls frameBufferUpdate to read one server message; raw rectangles are
 * written into that shared array, turned into a Bitmap and sent to the app's Messenger, which
 * setSCTPSConnection must set first. The sender calls FrameUpdateRequest and keyPressed to write
 * requests.
 */
package com.daldevex.sctps.communication.vnc;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.daldevex.sctps.utils.JdsuLog;

import java.net.Socket;

public class VNCController{

	private VNCProtocolImP mVNCProto;
	boolean isConnected = true;
	/**
	 * Row scratch buffer, reused across rectangles and grown when one row needs more bytes than it
	 * holds.
	 */
	private byte[] mHandleRectBuffer = new byte[128];
	
	/**
	 * Starts at 1 and becomes 4 once 32-bit pixels are requested; readRawRect picks its decoding
	 * branch by this value.
	 */
	private int mBytesPerPixel = 1;
	private int[] mColorPalette = null;
	private FrameBufferPixelData mBitmapData;
	Bitmap mBitmap = null;
	
	Messenger mAppMsgr = null;
	Messenger mServiceMsgr = null;
	private int[] mPixels;
	
	
	public VNCController(Socket socket_) throws VNCProtoException{
		mVNCProto = new VNCProtocolImP(socket_);
	}

	public void protocolPhase() throws VNCProtoException {
		mVNCProto.readProtocolVersion();
		mVNCProto.writeProtocolVersion();
	}

	public void protocolServerProtoPhase() throws VNCProtoException {
		mVNCProto.readProtocolVersion();
	}

	public void protocolClientProtoPhase() throws VNCProtoException {
		mVNCProto.writeProtocolVersion();
	}

	public void readServerSecurity() throws VNCProtoException {
		mVNCProto.selectSecurityType(0);
	}

	public void readServerSecurityResult() throws VNCProtoException {
	    mVNCProto.selectSecurityResult();
	}
	public void writeClientSecurityType() throws VNCProtoException {
	    mVNCProto.writeClientSecurityType();
	}

	public void clientInit() throws VNCProtoException {
	    mVNCProto.writeClientInit();
	}
	
	public void readServerInit() throws VNCProtoException {
	    mVNCProto.readServerInit();
	}
	
	public void setPixelFormatRequest() throws VNCProtoException {
		// Must follow readServerInit, since the pixel array is sized from the dimensions it read;
		// replacing it here discards any earlier frame.
		mBitmapData = new FrameBufferPixelData(mVNCProto);
        
		mVNCProto.writeSetPixelFormat(32, 24, false, true, 255, 255, 255, 16, 8, 0, false);
		mBytesPerPixel = 4;
	}
	
	public void setEncodingRequest() throws VNCProtoException {
		mVNCProto.setEncodingRequest();
	}
	
	public void FrameUpdateRequest(boolean incr) throws VNCProtoException {
	    // Always covers the whole framebuffer from origin 0,0; incr selects an incremental update,
	    // and the sender passes false.
	    mVNCProto.writeFramebufferUpdateRequest(0
				, 0
				, mBitmapData.mFrameBufferWidth
				, mBitmapData.mFrameBufferHeight
				, incr);
	    
	 
	}
	
	public void frameBufferUpdate() throws VNCProtoException {
		int msgType = mVNCProto.readServerMsgType();
		switch (msgType) {
		    case SCTPSConstants.FRAME_BUFFER_UPDATE:
		    	// Reads the rectangle count; each header then fills the mRect fields for the
		    	// rectangle that follows, and every rectangle is decoded as raw pixels.
		    	mVNCProto.readFramebufferRects( );
    			 
		    	int rx, ry, rwidth, rheight;
		    	
				for (int i = 0; i < mVNCProto.numberOfRects; i++)
				{
					mVNCProto.readFramebufferUpdateHeader();
					rx = mVNCProto.mRectXpos;
					ry = mVNCProto.mRectYpos;
					rwidth = mVNCProto.mRectWidth;
					rheight = mVNCProto.mRectHeight;
										
					JdsuLog.i("SCTPS","Reading next rectangle : "+ System.currentTimeMillis());
					readRawRect(rx, ry, rwidth, rheight);
				}
				
				JdsuLog.i("SCTPS","Read rect complete : "+ System.currentTimeMillis());
				
				// One Bitmap is built after all rectangles, so the app receives one image per
				// update message.
				mBitmap = null;
				mBitmap = createBitmap(mPixels);
				sendBitmaptoUI();
			break;
			case SCTPSConstants.SET_COLOR_MAP_ENTRIES:
				JdsuLog.e("SCTPS VNC", "\t *********"	+" readFrameBufferUpdateResponse: Server Color Map Message Received ");
				break;
			case SCTPSConstants.SERVER_BELL:
				JdsuLog.e("SCTPS VNC", "\t ******"	+"readFrameBufferUpdateResponse: Server Bell Message Received ");
				break;
			case SCTPSConstants.SERVER_CUT_TEXT:
				JdsuLog.e("SCTPS VNC", "\t ******"	+ " readFrameBufferUpdateResponse: SERVER_CUT_TEXT Message Received ");
				// Cut text carries a payload that must be read before the next message type; the
				// other cases only log and read nothing more.
				mVNCProto.readServerCutText();
				break;
				
			case SCTPSConstants.JDSUScreenMsg:
				JdsuLog.e("SCTPS VNC", "\t ******"	+ " readFrameBufferUpdateResponse: SCTPSConstants.JDSUScreenMsg Message Received ");
				break;
				
			case SCTPSConstants.JDSULEDMsg:
				JdsuLog.e("SCTPS VNC", "\t ******"	+ " readFrameBufferUpdateResponse: SCTPSConstants.JDSULEDMsg Message Received ");
				break;

			default:
				JdsuLog.e("SCTPS VNC", "\t ******"	+" readFrameBufferUpdateResponse: Message type : " + msgType);
				break;
		}
	}
	
	private void sendBitmaptoUI() {
		if (mBitmap != null) { 
			// The bitmap travels in obj with the service messenger as replyTo.
			Message msg = Message.obtain(null, SCTPSConnection.MSG_SET_VALUE );
			msg.replyTo = mServiceMsgr;
			msg.obj = mBitmap;	

			try {
				mAppMsgr.send(msg); 
			} catch (RemoteException e) {

				e.printStackTrace();
			}
		} else {
			JdsuLog.i("SCTPS VNC",	"\tmBitmap is  null....");
		}
	}
	
	public void setSCTPSConnection( Messenger AppMsgr, Messenger ServiceMsgr)
	{
		mAppMsgr = AppMsgr;
		mServiceMsgr = ServiceMsgr;
	}

	public void setPixelFormat() throws VNCProtoException
	{
		mVNCProto.writeSetPixelFormat(32,24,false, true, 255, 255, 255, 16,8,0, false);
		mBytesPerPixel = 4;
	
	}
	
	/**
	 * Rejects rectangles outside the framebuffer before touching the array. For an 800x480
	 * framebuffer and a 100x50 rectangle at 10,20, rows 20 to 69 are read and the first row starts
	 * at index 10 + 800*20 = 16010.
	 */
	void readRawRect(int x, int y, int w, int h) throws VNCProtoException 
	{
		int offset, dx, dy, i;
		int[] pixels = mBitmapData.mBitmapPixels;
		int fbWidth = mVNCProto.mFrameBufferWidth;
		int fbHeight = mVNCProto.mFramBufferHeight;
		if (x < 0 || y < 0 || w < 0 || h < 0
				|| x > fbWidth - w || y > fbHeight - h
				|| (long) fbWidth * fbHeight > pixels.length)
		{
			throw new IndexOutOfBoundsException("Rectangle " + x + "," + y + " " + w + "x" + h
					+ " outside framebuffer " + fbWidth + "x" + fbHeight);
		}
		
		if (mBytesPerPixel == 1) 
		{
			if (w > mHandleRectBuffer.length)
			{
				mHandleRectBuffer = new byte[w];
			}
			for (dy = y; dy < y + h; dy++)
			{
			    mVNCProto.readBuffer(mHandleRectBuffer, 0, w);
				offset = x + mVNCProto.mFrameBufferWidth * dy;
				for (i = 0; i < w; i++)
				{
					// Masking with 0xFF turns byte values 128 to 255 into indices 128 to 255
					// instead of negatives.
					pixels[offset + i] = mColorPalette[mHandleRectBuffer[i] & 0xFF];
				}
			}
		} 
		else 
		{
			// Four bytes per pixel, so a 100-pixel row reads 400 bytes.
			int l = w * 4;
			if (l > mHandleRectBuffer.length)
			{
				mHandleRectBuffer = new byte[l];
			}
			for (dy = y; dy < y + h; dy++)
			{
			    mVNCProto.readBuffer(mHandleRectBuffer, 0, l);
				offset = x + mVNCProto.mFrameBufferWidth * dy;
				for (i = 0; i < w; i++)
				{
					// Byte 0 becomes the low byte and byte 3 the top byte; the masks strip sign
					// extension, so bytes 0x10, 0x20, 0x80, 0x00 give 0x00802010 instead of
					// spilling ones into higher bytes.
					pixels[offset + i] = (0xff << 24 & (mHandleRectBuffer[i * 4 + 3] << 24)) | (0x00ff0000 & (mHandleRectBuffer[i * 4 + 2] << 16)) | (0x0000ff00 & (mHandleRectBuffer[i * 4 + 1] << 8)) | (0x000000ff & (mHandleRectBuffer[i * 4]));
				}
			}

		}
		
		// mPixels refers to the same array as mBitmapData, so it keeps every rectangle received so
		// far.
		mPixels = pixels;


	}

	public Bitmap createBitmap(int[] pixels) {
		 
		// Uses the framebuffer dimensions, so the array must hold at least width times height
		// entries, as the FrameBufferPixelData allocation provides.
		return Bitmap.createBitmap(pixels,mVNCProto.mFrameBufferWidth,mVNCProto.mFramBufferHeight,Bitmap.Config.RGB_565);

	}
	
	public void keyPressed( int key , int upDown) throws VNCProtoException
	{
		mVNCProto.keyEventRequest(key,upDown);
		
	}
	
	public void closeConnection() {
		if(mVNCProto != null) {
			JdsuLog.i("SCTPS VNC", "closeConnection: Closing connection with VNC server");	
		}
		 mVNCProto.close();

	}

}
