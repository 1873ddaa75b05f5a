/*
 * Runs a three-step command handshake over the shared SchCommunicator channel, then opens a TCP
 * socket and turns the framed video stream it receives into RGB pixel arrays for a UI Handler.
 * Callers set the video type and format and the UI handler, then call initialize. Each reply
 * advances the static mResponseCounter, which decides whether to enable, query status or configure
 * next. A successful third reply starts a socket thread, whose onInitialize callback launches
 * ReceivingThread to loop over readDPStream until the shared mDiscontinueThread flag is set by
 * abortConnection. Failures at any step are reported to the handler as message codes from
 * GuiConstants.
 */
package com.daldevex.sctps.dazzle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SCHYUV2RGB;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SchDazzleTransceiver implements SchResponseListener, DazzleInitListener {

	Socket mSocket = null;
	DataOutputStream mDataOutputStream = null;
	OutputStream mOutputStream = null;
	Thread mRecieverThread = null;
	/**
	 * Receives every failure, abort and frame message, so it must be set before initialize is
	 * called or the first send will fail.
	 */
	private Handler mUpdateViewHandler = null;
	
	/**
	 * Static, so it is shared by all instances; it counts replies since the last sendInitCommand
	 * and selects the handshake step in onResponseReceived.
	 */
	static int mResponseCounter = 0;
	static boolean mIsInitialized = false;
	/**
	 * Checked by the reader loop and frame parser between reads; setting it true is the only stop
	 * signal the receiver thread obeys.
	 */
	private static boolean mDiscontinueThread = false;
	static boolean mIsReadWriteRunning = false;
	private static int mVideoFormat = -1;
	private static int mVideoType = -1;
	/**
	 * Updated from each frame header and passed to the YUV to RGB conversion, so they always hold
	 * the size of the most recent frame.
	 */
	public static int mHeight = 0;
	public static int mWidth = 0;
	
	private static final String VIDEO_CLIENT_TYPE = "4";
	
	public static final int VIDEO_TYPE_NONE = -1;	
	public static final int VIDEO_TYPE_VIDEO = 0;
	public static final int VIDEO_TYPE_S_VIDEO = 1;
	
	public static final int VIDEO_FORMAT_NONE = -1;
	public static final int VIDEO_FORMAT_NTSC = 0;
	public static final int VIDEO_FORMAT_PAL = 1;

	// Actual Data port sync byte
	private static final int DP_SYNC_BYTE_1 = 0x1;
	private static final int DP_SYNC_BYTE_2 = 0x2;

	// Sync flag to detect the sync byte
	private static final int DP_SYNC_FLAG_1 = 0x55;
	private static final int DP_SYNC_FLAG_2 = 0xAA;

	private static final int DP_FRAME_WIDTH_1 = 0x3;

	// Once a frame is read successfully the stream is looking for one of
	// these
	private static final int DP_END_BYTE_1 = 0x0C;
	private static final int DP_END_BYTE_2 = 0x0D;

	// Data port frame constants
	private static final int DP_FRAME_PAYLOAD = 0x0B;

	public static final String CLIENT_TYPE_DAZZLE_KEY = "clienttype";
	public static final String INPUT_PORT_DAZZLE_KEY = "inputport";
	public static final String STANDARD_DAZZLE_KEY = "standard";

	private static final String DAZZLE_ENABLED = "Enabled";
	private static final String DAZZLE_DEVICE_PRESENT = "Yes";
		
	private static final int FIRST_RESPONSE_SEQUENCE = 1;
	private static final int SECOND_RESPONSE_SEQUENCE = 2;
	private static final int FINAL_RESPONSE_SEQUENCE = 3;
	
	
	/**
	 * Without an SCTPS connection nothing is sent and no message reaches the UI handler; only a
	 * log line records it.
	 */
	public void initialize() {

		NetworkStateManager networkMgr = InternalSettings.getNetworkStateManager();
		if(networkMgr.isSctpsConnected()){
			sendInitCommand();
		}else{
		    JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, initialization failed, No Connection!");

		}

	}

	public void setUiUpdateHandler(Handler updateViewHandler) {
		mUpdateViewHandler  = updateViewHandler;
	}

	public void setVideoParams(int videoType, int videoFormat) {
		mVideoType = videoType;
		mVideoFormat = videoFormat;
	}
	
	/**
	 * Both checks must pass before anything is queued; either one set to -1 posts
	 * KEY_DAZZLE_VIDEO_UPDATE_FAILED instead of starting the handshake.
	 */
	public void sendInitCommand() {
		JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, INITIALIZING...");
		JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Video Type : " + mVideoType + 
					" Video Format : " + mVideoFormat);
		if (mVideoType == VIDEO_TYPE_NONE) {
			JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Operation Failed! Video type -> " 
					+ mVideoType + " not allowed");
			Message messageToParent = Message.obtain();
			Bundle messageData = new Bundle();
			messageToParent.what = GuiConstants.KEY_DAZZLE_VIDEO_UPDATE_FAILED;
			messageToParent.setData(messageData);
			mUpdateViewHandler.sendMessage(messageToParent);
		} else if (mVideoFormat == VIDEO_FORMAT_NONE) {
			JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Operation Failed! Video Format -> " 
					+ mVideoFormat + " not allowed");
			Message messageToParent = Message.obtain();
			Bundle messageData = new Bundle();
			messageToParent.what = GuiConstants.KEY_DAZZLE_VIDEO_UPDATE_FAILED;
			messageToParent.setData(messageData);
			mUpdateViewHandler.sendMessage(messageToParent);
		} else {
			// Resetting here makes the next reply count as step 1, so a repeated init restarts the
			// sequence instead of continuing an old one.
			mResponseCounter = 0;
			
			Map<String, String> commandArgs = null;

			SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_DAZZLE_TRANSCEIVER);
			String command = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.ENABLE_DAZZLE_MCS_COMMAND, commandArgs);
			SchCommunicator.getInstance().queueCommand(McsCommands.ENABLE_DAZZLE_MCS_COMMAND, command, SchCallerID.SCH_DAZZLE_TRANSCEIVER);
		}
	}

	@Override
	public void onResponseReceived(int responseTypes, String responseData) {

		// Replies are matched to steps by arrival order only: 1 is the enable reply, 2 the status
		// reply, 3 the config reply; a fourth or later reply falls to default and is ignored.
		mResponseCounter++;
		JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Response Received "+mResponseCounter);

		Message messageToParent = Message.obtain();
		Bundle messageData = new Bundle();
		switch (mResponseCounter) {

		case FIRST_RESPONSE_SEQUENCE:
			boolean isSuccess = false;
			// A parse exception leaves isSuccess false, so a malformed reply is treated like a
			// failed one.
			try {
				isSuccess = SchResponseParser.parseResponseSuccess(responseData);
				
			} catch (StringIndexOutOfBoundsException e) {
				JdsuLog.e("Sch DazzleTransceiver", "StringIndexOutOfBoundsException");
				JdsuLog.dumpException(e);
			} catch (Exception e) {
				JdsuLog.e("Sch DazzleTransceiver", "Parse Exception");
				JdsuLog.dumpException(e);
			}
			
			if(isSuccess) {	
				Map<String, String> commandArgs = null;

				// The listener is registered again before each queued command, the same way as in
				// sendInitCommand.
				SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_DAZZLE_TRANSCEIVER);
				String command = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.GET_DAZZLE_STATUS_MCS_COMMAND, commandArgs);
				SchCommunicator.getInstance().queueCommand(McsCommands.GET_DAZZLE_STATUS_MCS_COMMAND, command, SchCallerID.SCH_DAZZLE_TRANSCEIVER);
				
			} else {
				JdsuLog.w("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Respoonse Status -> Failure!");
				messageToParent.what =  GuiConstants.KEY_DAZZLE_VIDEO_HANDSHAKING_FAILED;
				messageToParent.setData(messageData);
				mUpdateViewHandler.sendMessage(messageToParent);
			}
			break;
			
		case SECOND_RESPONSE_SEQUENCE:
			Map<String, String> dazzleStatusHashMap = null;
			try {
				
				dazzleStatusHashMap = SchResponseParser.parseDazzleStatus(responseData);
				
			} catch (StringIndexOutOfBoundsException e) {
				JdsuLog.e("Sch DazzleTransceiver", "StringIndexOutOfBoundsException");
				JdsuLog.dumpException(e);
			} catch (Exception e) {
				JdsuLog.e("Sch DazzleTransceiver", "Parse Exception");
				JdsuLog.dumpException(e);
			}
			// A null map (parse exception) and an empty map both take the else branch and report
			// handshake failure.
			if ((dazzleStatusHashMap != null) && (dazzleStatusHashMap.size() > 0)) {				
				Iterator<Map.Entry<String, String>> itr = dazzleStatusHashMap.entrySet().iterator();				
				String connection = "";
				String devicePresent = "";
				String status = "";
				String synch = "";				
				while (itr.hasNext()) {
					Map.Entry<String, String> entry = itr.next();
					String key = entry.getKey();
					String value = entry.getValue();
					
					// Keys are matched by substring against the raw XML key text; connection and
					// sync are only logged and do not affect the decision.
					if (key.contains("<key>connection</key>")) {
						connection = value;
					} else if (key.contains("<key>devicepresent</key>")) {
						devicePresent = value;
					} else if (key.contains("<key>status</key>")) {
						status = value;
					} else if (key.contains("<key>sync</key>")) {
						synch = value;
					}
				}				
				JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Connection : " +connection+
						"devicePresent : "+devicePresent +"status"+status+"synch"+synch);
				// The device must report "Yes" and status must contain "Enabled"; for example,
				// status "Disabled" contains neither and stops the handshake here.
				if (devicePresent.equals("") || (!devicePresent.contains(DAZZLE_DEVICE_PRESENT)) || status.equals("") || 
						(!status.contains(DAZZLE_ENABLED))) {
					JdsuLog.e("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Connection : " +connection+
							"devicePresent : "+devicePresent +"status"+status+"synch"+synch);
					messageToParent.what =  GuiConstants.KEY_DAZZLE_VIDEO_HANDSHAKING_FAILED;
					messageToParent.setData(messageData);
					mUpdateViewHandler.sendMessage(messageToParent);				
					return;
				}
				// The config command carries client type "4", the input port taken from mVideoType
				// and the standard taken from mVideoFormat, e.g. S-video with PAL gives inputport
				// "1" and standard "1".
				Map<String, String> commandArgs = new HashMap<String, String>();
				commandArgs.put(CLIENT_TYPE_DAZZLE_KEY, getClientType());
				commandArgs.put(INPUT_PORT_DAZZLE_KEY, getDazzlePort());
				commandArgs.put(STANDARD_DAZZLE_KEY, getVideoFormat());
	
				SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_DAZZLE_TRANSCEIVER);
				String command = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.CONFIG_DAZZLE_MCS_COMMAND, commandArgs);
				SchCommunicator.getInstance().queueCommand(McsCommands.CONFIG_DAZZLE_MCS_COMMAND, command, SchCallerID.SCH_DAZZLE_TRANSCEIVER);				
			} else {
				JdsuLog.w("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Failed to read dazzle status");
				messageToParent.what =  GuiConstants.KEY_DAZZLE_VIDEO_HANDSHAKING_FAILED;
				messageToParent.setData(messageData);
				mUpdateViewHandler.sendMessage(messageToParent);				
			}
			break;
			
		case FINAL_RESPONSE_SEQUENCE:
			boolean isSuccessHandshake = false;
			try {
				
				isSuccessHandshake = SchResponseParser.parseResponseSuccess(responseData);
				
			} catch (StringIndexOutOfBoundsException e) {
				JdsuLog.e("Sch DazzleTransceiver", "StringIndexOutOfBoundsException");
				JdsuLog.dumpException(e);
			} catch (Exception e) {
				JdsuLog.e("Sch DazzleTransceiver", "Parse Exception");
				JdsuLog.dumpException(e);
			}
			if(isSuccessHandshake) {
				JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Handshaking completed successfully");
				JdsuLog.i("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Initializing Socket...");
				// Only a successful config reply opens the video socket; the socket work itself
				// runs on a separate thread.
				initializeSocket();
			} else {
				JdsuLog.w("Sch DazzleTransceiver", "__SCH DAZZLE TRANSCEIVER, Operation Failed, unable to connect to dazzle");
				messageToParent.what =  GuiConstants.KEY_DAZZLE_VIDEO_HANDSHAKING_FAILED;
				messageToParent.setData(messageData);
				mUpdateViewHandler.sendMessage(messageToParent);
			}
			break;
			
		default:
			break;
		}

	}

	/**
	 * Both overloads route to the two-argument version, so the caller object is not used.
	 */
	@Override
	public void onResponseReceived(int responseTypes, String responseData, Object caller) {
		onResponseReceived(responseTypes, responseData);
	}

	/**
	 * Timeouts are not handled, so a step that never gets a reply leaves the handshake waiting
	 * with no message to the UI.
	 */
	@Override
	public void onResponseTimeout(int responseTypes, String responseData) {

	}

	@Override
	public void onResponseTimeout(int responseTypes, String responseData, Object caller) {
	}

	private String getClientType() {
		return VIDEO_CLIENT_TYPE;
	}

	private String getVideoFormat() {
		JdsuLog.i("Sch DazzleTransceiver", "Received Video Format : " + mVideoFormat);
		// The numeric constant is sent as text, e.g. VIDEO_FORMAT_NTSC gives "0".
		return "" + mVideoFormat;
	}

	private String getDazzlePort() {
		JdsuLog.i("Sch DazzleTransceiver", "Received Dazzle Port : " + mVideoType);
		return "" + mVideoType;
	}


	/**
	 * Clears the three status flags before connecting so a reconnect starts a fresh receiver; the
	 * blocking socket connect runs off the calling thread.
	 */
	public void initializeSocket() {
		mIsInitialized = false;
		mDiscontinueThread = false;
		mIsReadWriteRunning = false;
		final SchDazzleTransceiver transceiver = this;
		new Thread(){
			public void run() {
				NetworkStateManager networkMgr = InternalSettings.getNetworkStateManager();
				// If Wi-Fi is not connected the thread ends without calling onInitialize, so no
				// result reaches the UI.
				if(networkMgr.isWifiConnected()){
					JdsuLog.i("Sch DazzleTransceiver", "Network State Enabled");
					
					InetAddress IPAddress = InternalSettings.getInetAddress();
					int port = InternalSettings.getDazzlePort();
					if((IPAddress != null) && (port > 0)) {
					
						JdsuLog.i("Sch DazzleTransceiver", "Creating Socket..");
						JdsuLog.i("Sch DazzleTransceiver", "IPADDRESS -> "+IPAddress+ " PORT -> "+port);
						try {
							
							mSocket = new Socket(IPAddress, port);
							if(mSocket != null) {
								
								JdsuLog.i("Sch DazzleTransceiver", "Creating DataOutputStream/OutputStream");
								
				                mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());
				                mOutputStream = mSocket.getOutputStream();
				                // A 16 KiB buffered stream feeds the frame parser; mOutputStream
				                // and mDataOutputStream wrap the same socket output.
				                mInputStream = new DataInputStream(new BufferedInputStream(mSocket.getInputStream(), 16*1024));

								mIsInitialized = true;
								transceiver.onInitialize(mIsInitialized);
								
							} else {
								JdsuLog.e("Sch DazzleTransceiver", "Socket can't be created : Found Null");
								mIsInitialized = false;
								transceiver.onInitialize(mIsInitialized);
							}
							
						
						} catch (IOException e) {
							
							mIsInitialized = false;
							transceiver.onInitialize(mIsInitialized);
							JdsuLog.i("Sch DazzleTransceiver", "Unable to create socket, Exception Found! "+e);
						}

					} else {
						JdsuLog.w("Sch DazzleTransceiver", "Unable to resolve IpAddress/Port");
						mIsInitialized = false;
						transceiver.onInitialize(mIsInitialized);
					}

				}
			};
		}.start();

	}

	@Override
	public void onInitialize(boolean isSuccess) {
		
		JdsuLog.i("Sch DazzleTransceiver", "Initializaion Interface Called..");
		mDiscontinueThread = false;
		
		if(isSuccess == false) {
		    JdsuLog.w("Sch DazzleTransceiver", "Initialization Failed, isSuccess : " + isSuccess);
		} else {
			
			// mIsReadWriteRunning guards against a second receiver thread; it is set true after
			// the start attempt even if that attempt threw.
			if(!mIsReadWriteRunning) {
				
				try {
					
					mRecieverThread = new Thread(new ReceivingThread());
					mRecieverThread.setPriority(Thread.MAX_PRIORITY);
					mRecieverThread.start();
					
					
				} catch (Exception e) {
					JdsuLog.e("Sch DazzleTransceiver", "Receiver Thread init Exception");
					JdsuLog.dumpException(e);
				}

				mIsReadWriteRunning = true;
			}
		}
		
	}
	
	/**
	 * Runs readResponse on its own thread, at maximum priority as set in onInitialize.
	 */
	class ReceivingThread implements Runnable {

		@Override
		public void run() {

			try {
				readResponse();
			} catch (InterruptedException e) {
				JdsuLog.e("Sch DazzleTransceiver", "Reader Thread, Interrupted Exception");
				JdsuLog.dumpException(e);
			}
		}		
	}
	
	/**
	 * Parser state kept in fields so readDPStream can resume at mFramePosition on each call;
	 * dpBuff holds the latest payload.
	 */
	private DataInputStream mInputStream;
	int dpFrameWidth;
	int dpFrameHeight;
	int dpFrameLength;
	int dpSyncFlag;
	int dpEndFlag;
	int mFramePosition;
	int payloadReadIndex;
	byte[] dpBuff = null;
    SCHYUV2RGB mSchyuv2rgb = null;
	int[] imgRGBBuff = null;

	/**
	 * Reads frames one at a time until the thread is interrupted, mDiscontinueThread is set, or an
	 * IOException ends the stream.
	 */
	public void readResponse() throws InterruptedException {

		JdsuLog.i("Sch DazzleTransceiver", "Reading Response...");

		// A null stream is only logged; the first read then fails before the IOException handler
		// can log it.
		if (mInputStream == null) {
			JdsuLog.w("Sch DazzleTransceiver", "Read Failed! InputStream : NULL");
		}

		int noOfResponseFound = 0;
		
		try {
            // State 1 means searching for the first header byte; the YUV converter is created once
            // per reader run and reused for every frame.
            mFramePosition = 1;
            mSchyuv2rgb = new SCHYUV2RGB();
            
			while(!Thread.currentThread().isInterrupted()) {		
				if(mDiscontinueThread) {

					JdsuLog.i("Sch DazzleTransceiver", "Stoping Reader Thread!");
					break;
				}
				readDPStream();
				// Counts returns from readDPStream, which happen after one frame is sent or when a
				// stop is requested.
				noOfResponseFound++;
			}
		}
		catch (IOException e) {
			// Closing the input stream in abortConnection makes a blocked read throw, so with the
			// flag set this exception is the normal stop path.
			if (mDiscontinueThread)
			{
				JdsuLog.w("Sch DazzleTransceiver", "Force close Reader thread");
			}
			else {
				JdsuLog.e("Sch DazzleTransceiver", "Read Failed, Exception Found!");
				JdsuLog.dumpException(e);
			}
		}

		if(noOfResponseFound <= 0) {
		
			JdsuLog.i("Sch DazzleTransceiver", "Reading Response, No Data Found!");
		}
	}
	
	
	/**
	 * Byte-level state machine over one frame: 0x55, 0xAA, width, height, length, payload, then
	 * 0xAA, 0x55. It returns once a converted frame is posted or a stop is requested.
	 */
	private void readDPStream() throws IOException
	{
		boolean loopFlag = true;
		while(loopFlag && !mDiscontinueThread)
		{
			switch (mFramePosition) {
			case 1:
	            // Bytes other than 0x55 are discarded, so the parser resynchronises on the next
	            // header after any junk.
	            if (mInputStream.readUnsignedByte() == DP_SYNC_FLAG_1)
	            {
	            	mFramePosition = 2;
	            }
				break;
	
			case 2:
	            // A byte other than 0xAA keeps the state at 2, so reading continues until 0xAA
	            // arrives.
	            if (mInputStream.readUnsignedByte() == DP_SYNC_FLAG_2)
	            {
	            	mFramePosition = 3;
	            	dpFrameWidth = 0;
	            }
				break;
				
			case 3: {
				// Header fields are big-endian: bytes 0x01 0x40 give width 320, and 0x00 0xF0 give
				// height 240.
				dpFrameWidth = mInputStream.readUnsignedShort();
	            dpFrameHeight = 0;
	            mWidth = dpFrameWidth;

	            dpFrameHeight = mInputStream.readUnsignedShort();	            
	            dpFrameLength = 0;
	            mHeight = dpFrameHeight;

	            // readInt is signed, so any length of 2^31 bytes or more appears negative and is
	            // rejected, ending the reader loop.
	            dpFrameLength = mInputStream.readInt();
	            if (dpFrameLength < 0) {
	            	throw new IOException("Invalid frame length: " + dpFrameLength);
	            }

	            mFramePosition = DP_FRAME_PAYLOAD;
	            payloadReadIndex = 0;
				break;
			}
			
			case DP_FRAME_PAYLOAD:
				
                // Read the payload into the buffer
                dpBuff = readFrame(mInputStream, dpFrameLength); 
                payloadReadIndex = 0;
                mFramePosition = DP_END_BYTE_1;
				break;

			case DP_END_BYTE_1:
	             // Bytes before the 0xAA trailer byte are skipped rather than treated as an error.
	             if (mInputStream.readUnsignedByte() == DP_SYNC_FLAG_2)
	             {
	            	 mFramePosition = DP_END_BYTE_2;
	             }
				break;
	
			case DP_END_BYTE_2:
				if (mInputStream.readUnsignedByte() == DP_SYNC_FLAG_1)
				{
					// Returns to state 1 so the next call searches for a new header.
					mFramePosition = DP_SYNC_BYTE_1;
					// The flag is checked before and after conversion so an abort during
					// conversion skips the post to the UI.
					if(!mDiscontinueThread)
					{
						int[] data = mSchyuv2rgb.YUV2RGB(dpBuff, mWidth, mHeight);
						
						if(!mDiscontinueThread)
						{
							sendUpdateToGUI(data);
							loopFlag = false;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Reads in chunks of at most 16 KiB: a length of 40000 needs at least three reads of 16384,
	 * 16384 and 7232 bytes, and more if the stream returns less.
	 */
	private static byte[] readFrame(DataInputStream inStream, int length) throws IOException {
		byte[] chunk = new byte[16 * 1024];
		ByteArrayOutputStream frame = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int bytesRead = inStream.read(chunk, 0, Math.min(chunk.length, remaining));
			// A -1 from read means the stream closed mid-payload, which becomes an EOFException
			// that ends readResponse.
			if (bytesRead < 0) {
				throw new EOFException("Stream ended before the full length of data was read");
			}
			frame.write(chunk, 0, bytesRead);
			remaining -= bytesRead;
		}
		return frame.toByteArray();
	}
	
	/** Reads bytes from the stream until the byte array is full.
     * 
     * @param inStream the stream to read from.
     * @param buffer the byte buffer to be filled.
     * @throws IOException
     */
    public void readBuffer(DataInputStream inStream, byte[] buffer) throws IOException {
        readBuffer(inStream, buffer, 0, buffer.length);
    }
    
    /** Reads the read length of bytes and writes onto the provided byte array
     * starting at a specific position.
     * 
     * @param inStream the stream to read from.
     * @param buffer the byte buffer to be filled. It must have space equal to or
     *                  greater than the read length.
     * @param offset the position from which the bytes are to be inserted into
     *                  the array.
     * @param readLen the length of bytes to be read.
     * @throws IOException
     */
    public void readBuffer(DataInputStream inStream, byte[] buffer, int offset, int readLen) throws IOException {
        // Loops until readLen bytes are read; for example, with offset 0 and readLen 10, a first
        // read of 4 sets offset to 4 and asks for the remaining 6.
        int expectedLen = readLen;
        int offsetOfReading = 0;
        int remainingData = readLen;
        int bytesRead = 0;

        while(true)
        {
            bytesRead = inStream.read(buffer, offset, remainingData);
            // A closed stream throws rather than returning a partly filled buffer.
            if(bytesRead < 0) {
                throw new EOFException("Stream ended before the full length of data was read");
            }

            offsetOfReading += bytesRead;
            if(expectedLen == offsetOfReading) {
                break;
            }
            offset = offsetOfReading;
            remainingData = expectedLen - offsetOfReading;
        }
    }
	
	/**
	 * The UI receives the pixels under key "rgbdata" with code KEY_DAZZLE_VIDEO_UPDATE.
	 */
	private void sendUpdateToGUI(int[] data) {
		
		Message messageToParent = Message.obtain();
		Bundle messageData = new Bundle();
		messageToParent.what =  GuiConstants.KEY_DAZZLE_VIDEO_UPDATE;
		messageData.putIntArray("rgbdata", data);
		messageToParent.setData(messageData);
		mUpdateViewHandler.sendMessage(messageToParent);
		
	}

	/**
	 * Requests a stop, waits briefly, closes the streams so a blocked read fails, and finally
	 * reports KEY_DAZZLE_VIDEO_UPDATE_FAILED to the UI.
	 */
	public void abortConnection() {
		JdsuLog.i("Sch DazzleTransceiver", "AbortConnection");
		stopRunningThreads();
		try {
			// The 200 ms pause gives the reader time to notice the flag; an interrupted sleep is
			// ignored and closing continues.
			Thread.sleep(200);
		} catch (InterruptedException e) {

		}
		
		if(mInputStream != null) {
			
			try {
				mInputStream.close();
				// The field is cleared only if close succeeds; after a failed close it still
				// points to the old stream.
				mInputStream = null;
			} catch (IOException e) {
				JdsuLog.e("Sch DazzleTransceiver", "Closing Input Stream, Failed!");
			}
		}
		
		if(mOutputStream != null) {
			
		    try {
		    	
				mOutputStream.close();
				mOutputStream = null;
				
		        
			} catch (IOException e) {
				
				JdsuLog.e("Sch DazzleTransceiver", "Closing Output Stream, Failed!");
			}
			
		}
		
		Message messageToParent = Message.obtain();
		Bundle messageData = new Bundle();
		messageToParent.what =  GuiConstants.KEY_DAZZLE_VIDEO_UPDATE_FAILED;
		messageToParent.setData(messageData);
		mUpdateViewHandler.sendMessage(messageToParent);	
		JdsuLog.i("Sch DazzleTransceiver", "AbortConnection COMPLETED");
	}

	/**
	 * Only sets the flag; the reader exits at its next flag check or when a blocked read fails.
	 */
	private void stopRunningThreads() {

		mDiscontinueThread = true;
	} 

}
