/*
 * Speaks the client side of the RFB (VNC) protocol over one socket: it reads the server's version,
 * security and init messages, sends the client's version, security choice, pixel format,
 * encodings, update requests and key events, and parses framebuffer update headers. All reads
 * share one buffered DataInputStream and all writes go to the socket's own output stream. Each
 * method assumes the stream sits exactly at the start of the message it handles, so calls must
 * follow protocol order. Values parsed from ServerInit are kept in fields that later steps read,
 * and read or write failures surface as VNCProtoException.
 */
package com.daldevex.sctps.communication.vnc;

import android.util.Log;

import com.daldevex.sctps.utils.JdsuLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Holds per-connection state, so one instance serves one socket and is not reused after close.
 */
public class VNCProtocolImP
{

	static final int MAX_NORMAL_ENCODING = 0xff;

	private Socket mSocket;
	private DataInputStream mInputStream;
	private OutputStream mOutputStream;
	int mServerMajorVer, mServerMinorVer, mClientMajorVer, mClientMinorVer;
	/**
	 * Set by readServerInit; readFramebufferUpdateHeader checks every rectangle against this width
	 * and mFramBufferHeight.
	 */
	public int mFrameBufferWidth;
	public int mFramBufferHeight;
	int mBitsPerPixel;
	int mDepth;
	boolean isBigEndian, isTrueColour;
	int mRedMax, mGreenMax, mBlueMax, mRedShift, mGreenShift, mBlueShift;
	String mVNCServerName;

	/**
	 * Reused on every key event; keyEventRequest overwrites all eight bytes before sending them.
	 */
	byte[] mKeyEventBuffer = new byte[8];
	int mPointerBufferLen = 0;
	int numberOfRects, mRectEncoding, mRectHeight, mRectWidth, mRectXpos, mRectYpos;
	/**
	 * Reused by each update request; all ten bytes are rewritten per call, so no stale values are
	 * sent.
	 */
	byte[] mFrameBufferUpdateReq = new byte[10];

	/**
	 * The 16 KB buffer lets the many small readInt and readUnsignedShort calls be served from
	 * memory rather than each reaching the socket.
	 */
	VNCProtocolImP(Socket socket) throws VNCProtoException
	{
		mSocket = socket;
		try
		{
			mInputStream = new DataInputStream(new BufferedInputStream(mSocket.getInputStream(), 16 * 1024));
			mOutputStream = mSocket.getOutputStream();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("VNCProtocolImP: " + e.getMessage());
		}
	}

	/**
	 * Expects exactly 12 bytes in the form "RFB xxx.yyy\n" with decimal digits; any other byte
	 * makes it throw before the version fields are set.
	 */
	public void readProtocolVersion() throws VNCProtoException
	{

		byte[] tempByte = new byte[12];
		readBuffer(tempByte);

		if (tempByte[0] != 'R' || tempByte[1] != 'F' || tempByte[2] != 'B' || tempByte[3] != ' ' || tempByte[4] < '0' || tempByte[4] > '9' || tempByte[5] < '0'
				|| tempByte[5] > '9' || tempByte[6] < '0' || tempByte[6] > '9' || tempByte[7] != '.' || tempByte[8] < '0' || tempByte[8] > '9' || tempByte[9] < '0'
				|| tempByte[9] > '9' || tempByte[10] < '0' || tempByte[10] > '9' || tempByte[11] != '\n')
		{
			throw new VNCProtoException("VNC Server is not an RFB server");
		}

		// Each ASCII digit minus '0' gives its value, so "RFB 003.008\n" yields major 3 and minor
		// 8.
		mServerMajorVer = (tempByte[4] - '0') * 100 + (tempByte[5] - '0') * 10 + (tempByte[6] - '0');

		mServerMinorVer = (tempByte[8] - '0') * 100 + (tempByte[9] - '0') * 10 + (tempByte[10] - '0');

		// Check if Server can support protocol version 3

		if (mServerMajorVer < 3)
		{
			throw new VNCProtoException("VNC Server does not support protocol version 3");
		}

	}

	/**
	 * Fills the whole array, blocking until buffer.length bytes have arrived.
	 */
	public void readBuffer(byte[] buffer) throws VNCProtoException
	{
		readBuffer(buffer, 0, buffer.length);
	}

	/**
	 * Loops because one read may return fewer bytes than asked; each pass moves offset forward and
	 * shrinks length to what is still missing.
	 */
	public void readBuffer(byte[] buffer, int offset, int length) throws VNCProtoException
	{

		int maxBytesRead = length, noOfBytesRead;
		boolean isAllBytesRead = false;
		int bytesRead = 0;

		while (!isAllBytesRead)
		{
			try
			{
				noOfBytesRead = mInputStream.read(buffer, offset, length);

			}
			catch (IOException e)
			{
				throw new VNCProtoException("Failed to read buffer from VNC Server:" + e.getMessage());
			} // End Of Catch(Exception e)

			// Check if read block sucessfull
			if (noOfBytesRead > 0)
			{
				// Example: for length 12, a first read of 5 makes offset 5 and length 7, then a
				// read of 7 reaches 12 and ends the loop.
				bytesRead = bytesRead + noOfBytesRead;

				if (maxBytesRead == bytesRead)
				{
					isAllBytesRead = true;

				} // End Of Check if more buffer to be read
				else
				{
					offset = offset + noOfBytesRead;
					length = maxBytesRead - bytesRead;
				}

			} // End Of Check if read block sucessful

			else
				isAllBytesRead = true;

		} // End Of While(!isAllBytesRead)

	}

	/**
	 * Always offers version 3.3 as 12 ASCII bytes, whatever version the server sent.
	 */
	public void writeProtocolVersion() throws VNCProtoException
	{
		mClientMajorVer = 3;
		try
		{
			mOutputStream.write("RFB 003.003\n".getBytes()); // Send ProtocolVersion to Server.
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to write Protocol vesion:" + e.getMessage());
		}
		return;
	}

	/**
	 * Returns the 32-bit security type read from the server; bitPref does not affect the result.
	 */
	public int selectSecurityType(int bitPref) throws VNCProtoException
	{

		int nSecType;

		try
		{
			// Reads the 4-byte security type as a big-endian 32-bit value.
			nSecType = mInputStream.readInt();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read VNC Sec Type:" + e.getMessage());
		}
		Log.e("SCTPS   nSecType = ", nSecType + "");
		return nSecType;

	}

	/**
	 * Reads the 4-byte security result and only logs it, without checking its value.
	 */
	public void selectSecurityResult() throws VNCProtoException
	{

		int nSecResult;
		try
		{
			nSecResult = mInputStream.readInt();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read VNC Sec Type:" + e.getMessage());
		}
		JdsuLog.i("SCTPS VNC", "\t" + nSecResult);

	}

	/**
	 * Sends a single byte, 1, as the client's chosen security type.
	 */
	public void writeClientSecurityType() throws VNCProtoException
	{

		try
		{
			mOutputStream.write(0x01);
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to write Client Sec Type:" + e.getMessage());
		}
	}

	// Read Why connection Failed if Any
	private void connFailedReason() throws VNCProtoException
	{
		// The server sends a 4-byte length and then that many bytes of reason text; this method
		// always ends by throwing that text as the exception message.
		int reasonLength;

		try
		{
			reasonLength = mInputStream.readInt();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read conn fail reason:" + e.getMessage());
		}

		// Read Failed reason in Buffer
		byte[] reason = readLengthPrefixed(reasonLength);
		throw new VNCProtoException(new String(reason));
	}

	// Read the rest of a ServerCutText message: three padding bytes, the text length and the text
	public void readServerCutText() throws VNCProtoException
	{
		// The text is read and dropped, which still consumes it so the next read starts at the
		// following message.
		int textLength;

		readBuffer(new byte[3]);
		try
		{
			textLength = mInputStream.readInt();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read cut text length:" + e.getMessage());
		}
		readLengthPrefixed(textLength);
	}

	/**
	 * Reads in chunks of at most 8192 bytes into a growing stream, so a large length from the
	 * server does not allocate its full size before any data arrives. Example: 20000 is read as
	 * 8192, 8192 and 3616. A length of 0 returns an empty array; a negative length throws.
	 */
	private byte[] readLengthPrefixed(int length) throws VNCProtoException
	{
		if (length < 0)
			throw new VNCProtoException("Invalid length from VNC Server: " + length);
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0)
		{
			int n;
			try
			{
				n = mInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			}
			catch (IOException e)
			{
				throw new VNCProtoException("Failed to read buffer from VNC Server:" + e.getMessage());
			}
			// End of stream stops the loop, so the result can be shorter than length.
			if (n <= 0)
				break;
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Sends the one-byte ClientInit message.
	 */
	public void writeClientInit() throws VNCProtoException
	{
		try
		{
			mOutputStream.write(1); // Sharedesktop Flag to share VNCserver Framebuffer
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read conn fail reason:" + e.getMessage());
		}
		Log.i("SCTPS", "Share destop request done");
		return;
	}

	/**
	 * Reads the ServerInit fields in wire order: width, height, the pixel format bytes, three
	 * padding bytes and then the length-prefixed desktop name.
	 */
	public void readServerInit() throws VNCProtoException
	{
		byte[] pad = new byte[3];

		int nameLength;
		try
		{
			mFrameBufferWidth = mInputStream.readUnsignedShort();
			mFramBufferHeight = mInputStream.readUnsignedShort();
			mBitsPerPixel = mInputStream.readUnsignedByte();

			mBitsPerPixel = 32;
			mDepth = mInputStream.readUnsignedByte();
			// Any nonzero flag byte counts as true.
			isBigEndian = mInputStream.readUnsignedByte() == 0 ? false : true;
			isTrueColour = mInputStream.readUnsignedByte() == 0 ? false : true;
			mRedMax = mInputStream.readUnsignedShort();
			mGreenMax = mInputStream.readUnsignedShort();
			mBlueMax = mInputStream.readUnsignedShort();
			mRedShift = mInputStream.readUnsignedByte();
			mGreenShift = mInputStream.readUnsignedByte();
			mBlueShift = mInputStream.readUnsignedByte();
			readBuffer(pad);
			nameLength = mInputStream.readInt();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read conn fail reason:" + e.getMessage());
		}

		// A failure while reading the name is only printed, so the method returns normally and
		// mVNCServerName keeps its earlier value.
		try
		{

			byte[] name = readLengthPrefixed(nameLength);
			mVNCServerName = new String(name);

			JdsuLog.i("SCTPS VNC", "\tServerInit message.....mVNCServerName = " + mVNCServerName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void vncAuthentication() throws VNCProtoException
	{

		// The security result is read only when mClientMinorVer is 8 or more; otherwise nothing is
		// read here.
		if (mClientMinorVer >= 8)
		{

			readSecurityResult("No authentication");
		}
	}

	/**
	 * Result 0 lets the handshake go on; 1 and 2 and any other value throw, with authType naming
	 * the step in the message.
	 */
	public void readSecurityResult(String authType) throws VNCProtoException
	{
		int securityResult;
		try
		{
			securityResult = mInputStream.readInt();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read security result from VNC :" + e.getMessage());
		}

		switch (securityResult)
		{
		case 0:
			JdsuLog.i("SCTPS VNC", "\tVNC_AUTHENTICATION_OK  authType " + authType);
			break;
		case 1:
			// For minor version 8 or more the server's reason text is read and thrown by
			// connFailedReason, so the generic failure below is reached only otherwise.
			if (mClientMinorVer >= 8)
				connFailedReason();
			throw new VNCProtoException(authType + ": failed");
		case 2:
			throw new VNCProtoException(authType + ": failed, too many tries");
		default:
			throw new VNCProtoException(authType + ": unknown result " + securityResult);
		}
	}

	/**
	 * Builds message type 3: an incremental flag and then x, y, w and h, each as a 16-bit
	 * big-endian value. Example: x = 300 (0x012C) is sent as 0x01, 0x2C. Only the low 16 bits of
	 * each argument are sent.
	 */
	public void writeFramebufferUpdateRequest(int x, int y, int w, int h, boolean incremental) throws VNCProtoException
	{
		mFrameBufferUpdateReq[0] = 3;
		mFrameBufferUpdateReq[1] = (byte) (incremental ? 1 : 0);
		mFrameBufferUpdateReq[2] = (byte) (x >> 8 & 0xff);
		mFrameBufferUpdateReq[3] = (byte) (x & 0xff);
		mFrameBufferUpdateReq[4] = (byte) (y >> 8 & 0xff);
		mFrameBufferUpdateReq[5] = (byte) (y & 0xff);
		mFrameBufferUpdateReq[6] = (byte) (w >> 8 & 0xff);
		mFrameBufferUpdateReq[7] = (byte) (w & 0xff);
		mFrameBufferUpdateReq[8] = (byte) (h >> 8 & 0xff);
		mFrameBufferUpdateReq[9] = (byte) (h & 0xff);
		try
		{
			mOutputStream.write(mFrameBufferUpdateReq);
			mOutputStream.flush();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read number of Rect from VNC :" + e.getMessage());
		}
	}

	/**
	 * Reads one rectangle header (x, y, width, height and a 32-bit encoding) and rejects any
	 * rectangle reaching past the framebuffer size from ServerInit.
	 */
	public void readFramebufferUpdateHeader() throws VNCProtoException
	{
		try
		{
			mRectXpos = mInputStream.readUnsignedShort();
			mRectYpos = mInputStream.readUnsignedShort();
			mRectWidth = mInputStream.readUnsignedShort();
			mRectHeight = mInputStream.readUnsignedShort();
			mRectEncoding = mInputStream.readInt();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read number of Rect from VNC :" + e.getMessage());
		}

		// The values are unsigned 16-bit, so their sums cannot overflow an int. Example:
		// framebuffer width 800, x 700 and w 200 give 900, which throws.
		if (mRectXpos + mRectWidth > mFrameBufferWidth || mRectYpos + mRectHeight > mFramBufferHeight)
			throw new VNCProtoException("Framebuffer update rectangle too large: " + mRectWidth + "x" + mRectHeight + " at (" + mRectXpos + "," + mRectYpos + ")");

	}

	/**
	 * Reads the padding byte and the rectangle count that follow the message-type byte of a
	 * framebuffer update; readFramebufferUpdateHeader is then called once for each rectangle.
	 */
	public void readFramebufferRects() throws VNCProtoException
	{

		try
		{
			mInputStream.readByte(); // Padding
			// Read number of Rects in server response
			numberOfRects = mInputStream.readUnsignedShort();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to read number of Rect from VNC :" + e.getMessage());
		}

	}

	/**
	 * Reads one unsigned byte, 0 to 255, that selects how the rest of the message is parsed.
	 */
	public int readServerMsgType() throws VNCProtoException
	{
		int nServerMsgType;
		try
		{
			JdsuLog.i("SCTPS VNC", "\tReading readServerMsgType.......");
			nServerMsgType = mInputStream.readUnsignedByte();
			JdsuLog.i("SCTPS VNC", "\tRead.... readServerMsgType  done ......");
		}
		catch (Exception e)
		{
			throw new VNCProtoException("Failed to read server message type from VNC :" + e.getMessage(), e);
		}

		return nServerMsgType;

	}

	/**
	 * Any exception while closing is discarded, so this method never throws.
	 */
	public void close()
	{

		try
		{

			if (mSocket != null)
			{
				mSocket.close();
				Log.e("SCTPS", "Socket is closed: " + mSocket.isConnected());
			}
		}
		catch (Exception e1)
		{

		}

	}

	/**
	 * Message type 0 with three padding bytes, followed by the 16-byte pixel format. The max
	 * values are sent big-endian, so redMax 255 becomes 0x00, 0xFF. fGreyScale is not written.
	 */
	public void writeSetPixelFormat(int bitsPerPixel, int depth, boolean bigEndian, boolean trueColour, int redMax, int greenMax, int blueMax, int redShift, int greenShift,
			int blueShift, boolean fGreyScale) throws VNCProtoException
	{

		byte data[] = new byte[20];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 0;
		data[4] = (byte) bitsPerPixel;
		data[5] = (byte) depth;
		data[6] = (byte) (bigEndian ? 1 : 0);
		data[7] = (byte) (trueColour ? 1 : 0);
		data[8] = (byte) (redMax >> 8 & 0xff);
		data[9] = (byte) (redMax & 0xff);
		data[10] = (byte) (greenMax >> 8 & 0xff);
		data[11] = (byte) (greenMax & 0xff);
		data[12] = (byte) (blueMax >> 8 & 0xff);
		data[13] = (byte) (blueMax & 0xff);
		data[14] = (byte) redShift;
		data[15] = (byte) greenShift;
		data[16] = (byte) blueShift;
		data[17] = 0;
		data[18] = 0;
		data[19] = 0;
		try
		{
			mOutputStream.write(data);
			mOutputStream.flush();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to write writeSetPixelFormat to VNC :" + e.getMessage());
		}
	}

	/**
	 * Sends message type 2, one padding byte and a 16-bit count of 3, followed by three 4-byte
	 * big-endian encoding numbers, 16 bytes in all.
	 */
	public void setEncodingRequest() throws VNCProtoException
	{

		byte[] data = new byte[16];
		data[0] = 2;
		data[1] = 0;
		data[2] = (byte) 0;
		data[3] = (byte) 3;
		data[4] = (byte) 0;
		data[5] = (byte) 0;
		data[6] = (byte) 0;
		data[7] = (byte) 0;
		data[8] = (byte) 0xff;
		data[9] = (byte) 0xff;
		data[10] = (byte) 0x63;
		data[11] = (byte) 0xc1;
		data[12] = (byte) 0xff;
		data[13] = (byte) 0xff;
		data[14] = (byte) 0x63;
		data[15] = (byte) 0xc0;

		try
		{
			mOutputStream.write(data);
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to write setEncodingRequest to VNC :" + e.getMessage());
		}
	}

	/**
	 * Message type 4 with the down flag, two padding bytes and the 32-bit key sent high byte
	 * first. Example: key 0x41 becomes 00 00 00 41.
	 */
	public void keyEventRequest(int key, int upDown) throws VNCProtoException
	{

		mPointerBufferLen = 0;
		mKeyEventBuffer[mPointerBufferLen++] = 4;
		mKeyEventBuffer[mPointerBufferLen++] = (byte) upDown;
		mKeyEventBuffer[mPointerBufferLen++] = 0; // padding
		mKeyEventBuffer[mPointerBufferLen++] = 0; // padding;
		mKeyEventBuffer[mPointerBufferLen++] = (byte) (key >> 24);
		mKeyEventBuffer[mPointerBufferLen++] = (byte) (key >> 16);
		mKeyEventBuffer[mPointerBufferLen++] = (byte) (key >> 8);
		mKeyEventBuffer[mPointerBufferLen++] = (byte) key;
		try
		{
			mOutputStream.write(mKeyEventBuffer, 0, 8);
			mOutputStream.flush();
		}
		catch (IOException e)
		{
			throw new VNCProtoException("Failed to write KeyRequest to VNC :" + e.getMessage());
		}
	}

}
