/*
 * A singleton that keeps one TCP connection to the MCS server, writes length-prefixed string
 * commands on a Handler thread and reads length-prefixed UTF-8 plist responses on a separate
 * receiver thread. initialize opens the socket in the background and, through onInitialize(true),
 * starts both threads, so queueCommand can only deliver commands after that. The sender appends
 * each written command to mCommandQueue and starts a 60-second wait timer. The receiver matches
 * each response to a queued command by command id, notifies the listener registered for the
 * command's caller id, and restarts the timer for the next command. When the timer fires or the
 * receiver exits, every pending command gets a timeout callback and the queue is cleared, and a
 * failed read makes the receiver reconnect through reEstabilishSchConnection.
 */
package com.daldevex.sctps.communication;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.dd.plist.NSObject;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchInitListener;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

public class SchCommunicator implements Serializable, SchInitListener{

	private static final long serialVersionUID = 1L;
	private static final String SCH_COMMAND_STRING = "command";
	private static final String END_OF_RESPOSNE_STRING =  "</plist>";
	private static final String TAG =  SchCommunicator.class.getSimpleName(); 
	/**
	 * Milliseconds an unanswered command may wait before every pending command is timed out.
	 */
	private static final long MAX_TIMEOUT_DELAY = 60000;
	private static final int EVENT_SEND_COMMAND = 1;

	/**
	 * Keeps at most one wait timer alive: startWaitTimer does nothing while this is true, and only
	 * cancelWaitTimer clears it.
	 */
	private boolean responseWaitTimerRunning;
	/**
	 * Commands already written to the socket, in send order, that are still waiting for a
	 * response; it is created in onInitialize and used as its own lock.
	 */
	private List<CommandParams> mCommandQueue = null;
	private Thread mRecieverThread = null;
	private McsCommandSender mSendingThread = null;
	private Socket mSocket = null;
	private DataOutputStream mDataOutputStream = null;
	private OutputStream mOutputStream = null;
	private DataInputStream mInputStream = null;
	private SchInitListener mSchInitListener = null;
	private NetworkStateManager mNetworkStateManager = null;
	private Timer mResponseWaitTimer = null;

	/**
	 * Static stop flag set by stopRunningThreads and read by readResponse and readBuffer between
	 * reads.
	 */
	private static boolean mDiscontinueThread = false;
	/**
	 * Incremented for each message posted by queueCommand, decremented when the sender handles it,
	 * and reset by abortConnection.
	 */
	private int mPendingRequestCount = 0;
	private static boolean mIsReadWriteRunning = false;
	/**
	 * Holds one listener per caller id, so registering again with the same id replaces the earlier
	 * listener.
	 */
	private SparseArray<SchResponseListener> mSchResponseListeners = new SparseArray<SchResponseListener>();

	/**
	 * One request; mSendTimestamp is set only once the command has actually been written to the
	 * socket.
	 */
	private class CommandParams{
		private int mCommandId;
		private int mCaller_id;
		private String mCommand;
		private long mSendTimestamp;
		private Object mUserdata;
	}

	private SchCommunicator() {
	}

	/**
	 * INSTANCE is built on the first getInstance call, and class initialization guarantees that
	 * happens once.
	 */
	private static class SchSingletonHolder {		
		public static final SchCommunicator INSTANCE = new SchCommunicator();
	}

	public static SchCommunicator getInstance() {
		return SchSingletonHolder.INSTANCE;
	}

	/**
	 * Negative caller ids are not stored, so commands queued with them never reach a listener.
	 */
	public void registerListener(SchResponseListener schResponseListener, int callerId){
		if(callerId >= 0){
			mSchResponseListeners.put(callerId, schResponseListener);
		}
	}

	/**
	 * Removal goes by callerId alone.
	 */
	public void unRegisterListener(SchResponseListener schResponseListener, int callerId){
		mSchResponseListeners.delete(callerId);
	}

	public void setInitListener(SchInitListener schInitListener){
		mSchInitListener = schInitListener;
	}

	/**
	 * Returns at once and reports the outcome through onInitialize from a new thread; when the
	 * network manager is null or Wi-Fi is off, that thread ends without calling onInitialize.
	 */
	public void initialize() {

		mDiscontinueThread = false;
		mIsReadWriteRunning = false;
		JdsuLog.i("Mcs Communicator", "__SCH COMMUNICATOR, INITIALIZING..." );
		mNetworkStateManager = InternalSettings.getNetworkStateManager();
		new Thread(){
			public void run(){
				if (mNetworkStateManager != null) {
					if (mNetworkStateManager.isWifiConnected()) {
						JdsuLog.i("Mcs Communicator", "Network State Enabled");
						InetAddress IPAddress = InternalSettings.getInetAddress();
						int port = InternalSettings.getMcsPort();
						if (IPAddress != null && port > 0) {
							JdsuLog.i("Mcs Communicator", "Creating Socket..");
							JdsuLog.i("Mcs Communicator", "IPADDRESS -> "+ IPAddress + " PORT -> " + port);
							try {
								// The Socket constructor connects, blocking this background thread
								// until it succeeds or throws.
								mSocket = new Socket(IPAddress,port);

								//Setting Socket send and receive buffer size to 16K
								mSocket.setSendBufferSize(16*1024);
								mSocket.setReceiveBufferSize(16*1024);

								if (mSocket != null) {
									JdsuLog.i("Mcs Communicator",
											"Creating DataOutputStream/OutputStream");
									// Both writers use the same socket stream: this one writes the
									// 4-byte length and mOutputStream writes the command body.
									mDataOutputStream = new DataOutputStream(
											mSocket.getOutputStream());
									mOutputStream = mSocket.getOutputStream();
									// readResponse takes the length with readInt and the body
									// through readBuffer from this 16 KB buffered stream.
									mInputStream = new DataInputStream(new BufferedInputStream(mSocket.getInputStream(),16*1024));
									onInitialize(true);
									// Returning here skips the failure report below.
									return;
								} else
									JdsuLog.e("Mcs Communicator",
											"Socket can't be created : Found Null");
							} catch (IOException exception) {
								JdsuLog.i("Mcs Communicator",
										"Unable to create socket, Exception Found! "	+ exception);	
							}
						} else
							JdsuLog.w("Mcs Communicator",
									"WARNING, Unable to resolve IpAddress/Port");
						// Reached when creating the socket throws or when the address or port
						// can't be resolved.
						onInitialize(false);
					}
				}
			}
		}.start();
	}

	@Override
	public void onInitialize(boolean isSuccess){
		JdsuLog.i("Mcs Communicator", "Initializaion Interface Called..");
		mDiscontinueThread =  false;
		if (!isSuccess) {
			JdsuLog.w("Mcs Communicator", "Initialization Failed, isSuccess : "	+ isSuccess);
			if (mSchInitListener != null) {
				mSchInitListener.onInitialize(isSuccess);
			}		
		} else {
			// initialize clears the static running flag, so each reconnect builds a fresh sender
			// HandlerThread and receiver thread; stopRunningThreads has already quit the old
			// looper.
			if (!mIsReadWriteRunning) {
				try {
					if (mCommandQueue == null) {
						mCommandQueue = new ArrayList<CommandParams>();
					}
					//Create a thread for sending data
					HandlerThread senderThread = new HandlerThread("McsCommandSender");
					senderThread.start();
					mSendingThread = new McsCommandSender(senderThread.getLooper());
					mRecieverThread = new Thread(new ReceivingThread());
					mRecieverThread.start();
				} catch (Exception exception) {
					JdsuLog.e("Mcs Communicator", "Start Sending Thread Exception",	exception);
				}
				// Set even when starting the threads threw.
				mIsReadWriteRunning = true;
			}
			if (mSchInitListener != null) {
				mSchInitListener.onInitialize(isSuccess);
			}		
		}
	}

	/**
	 * A false result from readResponse (any read or parse failure) makes this thread rebuild the
	 * connection; a true result ends it with no reconnect.
	 */
	class ReceivingThread implements Runnable{

		@Override
		public void run() {

			try {
				boolean retVal = readResponse();
				if(retVal == false){
					reEstabilishSchConnection();
				}
			} catch (InterruptedException interrupted) {
				JdsuLog.e("Mcs Communicator", "Reader Thread, Interrupted Exception", interrupted);
			}			
		}		
	}

	/**
	 * When the timer fires it times out every queued command, not just the oldest, then empties
	 * the queue.
	 */
	private void startWaitTimer(long waitTime){
		if(!responseWaitTimerRunning)
		{
			mResponseWaitTimer = new Timer();
			mResponseWaitTimer.schedule(new TimerTask(){
				public void run(){
					if(responseWaitTimerRunning){
						JdsuLog.i(TAG, "Response wait timer fired for pending commands");
						List<CommandParams> copy = new ArrayList<CommandParams>(mCommandQueue);
						for(CommandParams command : copy){
							notifyTimeout(command);
						}
						synchronized (mCommandQueue) {
							mCommandQueue.clear();
							return;
						}
					}else{
						JdsuLog.i(TAG, "The timer has already been cancelled");
					}
				}			
			}, waitTime);
			responseWaitTimerRunning = true;
		}
	}

	/**
	 * Cancel and purge discard the scheduled task, and clearing the flag lets the next send start
	 * a new timer.
	 */
	private void cancelWaitTimer(){
		if(responseWaitTimerRunning){
			if(mResponseWaitTimer != null){
				mResponseWaitTimer.cancel();
				mResponseWaitTimer.purge();
				mResponseWaitTimer = null;
			}
			responseWaitTimerRunning = false;
		}
	}

	public void queueCommand(int commandId, String command, int callerId){
		queueCommand(commandId, command, callerId, null);
	}

	/**
	 * Only packs the request and posts it; the socket write happens later on the sender thread, in
	 * post order. Before a successful initialize mSendingThread is null, so obtainMessage throws
	 * into the catch and the counter is not incremented.
	 */
	public void queueCommand(int commandId, String command, int callerId, Object userData){

		CommandParams commandParam = new CommandParams();
		commandParam.mCommandId = commandId;
		commandParam.mCommand = command;
		commandParam.mCaller_id = callerId;
		commandParam.mUserdata = userData;

		try {

			//Add command to the sending thread's message queue
			Message msg = mSendingThread.obtainMessage(EVENT_SEND_COMMAND , commandParam);
			mPendingRequestCount++;
			msg.sendToTarget();

		} catch (Exception exception) {
			JdsuLog.e("Mcs Communicator", "Command Adding to Sender Failed!");
			JdsuLog.dumpException(exception);
		}
	}

	/**
	 * Each frame is a 4-byte big-endian length followed by that many bytes of UTF-8 text. Every
	 * error path returns false, and the finally block runs on every exit.
	 */
	public boolean readResponse() throws InterruptedException {
		JdsuLog.i("Mcs Communicator", "Reading Response...");

		boolean retval = false;

		try {
			// The loop keeps going while either the stop flag is clear or the stream is still set,
			// and each pass blocks in readInt until a frame arrives.
			while (!mDiscontinueThread || mInputStream != null) {
				try {
					int rspLength = mInputStream.readInt();
					JdsuLog.w("Mcs Communicator", "Length of message from SCTPS is: " + rspLength);

					if (rspLength < 0) {
						JdsuLog.e("Mcs Communicator", "Invalid length of message from SCTPS: " + rspLength);
						return false;
					}

					//Buffer grows only as the bytes of the message actually arrive
					int chunkSize = Math.min(rspLength, 16*1024);
					ByteArrayOutputStream rspBuffer = new ByteArrayOutputStream(chunkSize);
					byte[] chunk = new byte[chunkSize];
					int redBytes = 0;
					while (redBytes < rspLength) {
						int toRead = Math.min(chunk.length, rspLength - redBytes);
						int chunkBytes = readBuffer(chunk, toRead);
						if (chunkBytes <= 0) {
							break;
						}
						rspBuffer.write(chunk, 0, chunkBytes);
						redBytes += chunkBytes;
						// A short read means readBuffer hit end of stream or saw the stop flag, so
						// the frame is incomplete.
						if (chunkBytes != toRead) {
							break;
						}
					}
					if(redBytes != rspLength){
						JdsuLog.e("Mcs Communicator", "Length of read buffer is not equal to expected length\n");
						return false;
					}

					String rspMessage = null;
					rspMessage = new String(rspBuffer.toByteArray(),"UTF-8");

					// A null or empty message, or one that parses to an empty map, also stops the
					// reader.
					retval = sendResponse(rspMessage);
					if(retval== false){
						return false;
					}
				} catch (NoSuchElementException exception) {
					JdsuLog.e("Mcs Communicator", "Read Response, NoSuchElementException", exception);
					JdsuLog.dumpException(exception);
					return false;
				} catch (IOException exception) {
					JdsuLog.e("Mcs Communicator", "Read Response, IOException", exception);
					JdsuLog.dumpException(exception);
					return false;
				} catch (Exception exception) {
					JdsuLog.e("Mcs Communicator", "Read Response, Exception Found",	exception);
					JdsuLog.dumpException(exception);
					return false;
				}
			}
			// Reached only when the loop condition fails, which means the receiver thread ends
			// without reconnecting.
			return true;
		} finally {
			//On every exit, time out pending commands and release the socket and streams
			JdsuLog.i(TAG, "Receiver thread terminated, clear command queue and send notifications");
			// The loop runs over a copy, so listener callbacks happen outside the queue lock.
			List<CommandParams> copy = new ArrayList<CommandParams>(mCommandQueue);
			for(CommandParams command : copy){
				notifyTimeout(command);
			}
			if(mCommandQueue != null && mCommandQueue.size() > 0){
				synchronized (mCommandQueue) {
					mCommandQueue.clear();
				}					
			}			
			try {
				if (mSocket != null && !mSocket.isClosed()) {
					mSocket.close();
				}
			} catch (IOException e) {
				JdsuLog.e("Mcs Communicator", "Read Response, IOException");
				JdsuLog.dumpException(e);
			}
			//Resetting connection fields
			mSocket = null;
			mDataOutputStream = null;
			mOutputStream = null;
			mInputStream = null;
		}
	}

	/**
	 * Runs on the receiver thread after a failed read: it stops the sender and timer and then
	 * starts a new connection attempt.
	 */
	public void reEstabilishSchConnection(){
		stopRunningThreads();
		initialize();
	}

	//Read up to "length" bytes into the buffer and return the number of bytes read.
	public int readBuffer(byte[] buffer, int length) throws IOException {
		int offset = 0;
		int maxBytesRead = length;
		int bytesRead = 0;
		boolean isAllBytesRead = false;
		while(!isAllBytesRead && !mDiscontinueThread){
			//Try to read "length" number of bytes and return the number of bytes read
			int noOfBytesRead = mInputStream.read(buffer, offset, length);
			//Number of bytes read should be greater than zero
			if( noOfBytesRead > 0 ){
				bytesRead += noOfBytesRead;
				//It means all the bytes requested by the client are read
				if(maxBytesRead == bytesRead){
					isAllBytesRead = true;
				}else{
					//This is to increase the offset in case perform another read during
					//the next iteration
					offset += noOfBytesRead;
					//The next read should be performed only up to number of bytes remaining to read
					length = maxBytesRead - offset;
				}				
			}else{
				JdsuLog.e("Mcs Communicator", "Read for SCH responce returned -ve value");
				isAllBytesRead = true;
			}
		}
		return bytesRead;
	}

	
	/**
	 * Looks up the "command" value of the parsed plist, maps it to an id, and removes the first
	 * queued command with that id, so two outstanding commands with the same id are answered in
	 * send order. A response with no match returns true so reading goes on.
	 */
	private boolean sendResponse(String response)  throws NoSuchElementException, Exception
	{
		boolean retval = false;
		CommandParams commandParam = null;
		if ((response != null) && (!response.isEmpty())) {
			Map<String, NSObject> responseMap = SchResponseParser.getHashMap(response);
			if ((responseMap != null) && (responseMap.size() != 0)) {
				String command = responseMap.get(SCH_COMMAND_STRING).toString();
				int commandId = McsCommands.getCommand(command);
				//Delete the command from list
				synchronized (mCommandQueue) {
					Iterator itr = mCommandQueue.iterator();
					boolean matchFound = false;
					while(itr.hasNext()){
						commandParam = (CommandParams)itr.next();
						if(commandParam.mCommandId == commandId){
							matchFound = true;
							//Cancel the 60 sec timer
							cancelWaitTimer();

							//Remove this entry from command queue
							itr.remove();

							// The iterator now points past the removed entry, so the new timer
							// runs for that next command's remaining time: sent 15000 ms ago gives
							// a wait of 45000 ms.
							if(itr.hasNext()){
								//Restart the timer for the next queued command, counting the time it has already waited
								CommandParams lastSentCommand = (CommandParams)itr.next();
								long timeSinceLastRequest = (System.currentTimeMillis() - lastSentCommand.mSendTimestamp);										
								JdsuLog.i(TAG, "Time since last request : "+timeSinceLastRequest);
								long waitTime = MAX_TIMEOUT_DELAY - timeSinceLastRequest;
								//Wait time is 60 seconds - (time that command has been waiting)
								startWaitTimer(waitTime);
							}
							break;
						}
					}

					if(matchFound == false){
						JdsuLog.w(TAG, "Matching command not found in list, Dropping response");
						return true;
					}
				}

				//This means the command was registered by a class and it needs to be notified on the response
				if(!(commandParam.mCaller_id < 0)){
					notifyResponseListeners(commandParam, response);
				}

				retval = true;
			}
			else{
				retval = false;
			}
		} else {
			//Null or empty response received
			retval = false;
		}
		return retval;
	}

	/**
	 * Runs on its own HandlerThread looper, so messages are handled one at a time in post order
	 * and command writes never interleave.
	 */
	class McsCommandSender extends Handler implements Runnable{

		public McsCommandSender(Looper looper) {
			super(looper);
		}

		@Override
		public void run() {}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_SEND_COMMAND:
				try {
					// Wi-Fi is checked for every message, and a command handled while Wi-Fi is off
					// is dropped without reaching the queue.
					if (mNetworkStateManager.isWifiConnected()) {
						CommandParams commandParam = (CommandParams)msg.obj;
						if(commandParam != null){
							if ((commandParam.mCommand != null)&& (commandParam.mCommand.length() > 0)) {
								if (mSocket != null && mSocket.isConnected()) {
									// A 4-byte big-endian length, taken from the string's
									// length(), comes before the command bytes.
									mDataOutputStream.writeInt(commandParam.mCommand.length());
									mDataOutputStream.flush();
									mOutputStream.write(commandParam.mCommand.getBytes());
									mOutputStream.flush();

									// Set after the write; sendResponse uses it to shorten the
									// timer for the next queued command.
									commandParam.mSendTimestamp = System.currentTimeMillis();
									//Add this command to the command queue
									synchronized (mCommandQueue) {
										mCommandQueue.add(commandParam);
									}									

									// A timer already running for an earlier command is left as
									// is.
									if(!responseWaitTimerRunning){
										//Start a timer with 60 seconds delay
										startWaitTimer(MAX_TIMEOUT_DELAY);										
									}
								} else {
									JdsuLog.w(TAG,"Socket not connected");
								}
							}
							else {
								JdsuLog.w(TAG,"Operation Sending Failed, params Null");
							}
						}
					} else {
						JdsuLog.w("Mcs Communicator", "__Sending data Operation Failed, Network not available. Dropping this command");
					}
				} catch (Exception exception) {
					JdsuLog.e(TAG, "Operation Failed, Exception Found!",	exception);

					// Closing the socket makes the receiver's blocked read fail, which takes the
					// receiver down its reconnect path.
					if(mSocket != null){
						try {
							mSocket.close();
						} catch (IOException e) {
							JdsuLog.e(TAG, "Caught exception : ", exception);
						}
						mSocket = null;
						mDataOutputStream = null;
						mOutputStream = null;
						mInputStream = null;
					}
				}
				finally{
					// Runs after every message, and the count never drops below zero.
					if(mPendingRequestCount > 0)
						mPendingRequestCount--;
				}	
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Only the caller ids listed below get a callback, and the rest fall to the default case and
	 * are ignored. Callers 5 and 8 get their userData back through the three-argument overload.
	 */
	private void notifyResponseListeners(CommandParams commandParam, String response){

		SchResponseListener listener = mSchResponseListeners.get(commandParam.mCaller_id);
		if(null != listener){
			//Callers 4 and 6 receive their caller id in place of the command id
			switch(commandParam.mCaller_id){
			case 0:
			case 1:
			case 3:
			case 7:
			case 10:
			case 11:
			case 12:
				listener.onResponseReceived(commandParam.mCommandId, response);
				break;
			case 4:
				listener.onResponseReceived(4, response);
				break;
			case 5:
			case 8:
				listener.onResponseReceived(commandParam.mCommandId, response, commandParam.mUserdata);
				break;
			case 6:
				listener.onResponseReceived(6, response);
				break;
			case 9:
				listener.onResponseReceived(commandParam.mCommandId, response);
				break;
			case 13:
				listener.onResponseReceived(commandParam.mCommandId, response);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Covers fewer caller ids than notifyResponseListeners: callers 10 to 13 get no timeout
	 * callback. The response argument is always null here.
	 */
	private void notifyTimeout(CommandParams commandParam){

		SchResponseListener listener = mSchResponseListeners.get(commandParam.mCaller_id);
		if(null != listener){
			switch(commandParam.mCaller_id){
			case 0:
			case 1:
			case 3:
			case 7:
				listener.onResponseTimeout(commandParam.mCommandId, null);
				break;
			case 4:
				listener.onResponseTimeout(4, null);
				break;
			case 5:
			case 8:
				listener.onResponseTimeout(commandParam.mCommandId, null, commandParam.mUserdata);
				break;
			case 6:
				listener.onResponseTimeout(6, null);
				break;
			case 9:
				listener.onResponseTimeout(commandParam.mCommandId, null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stops the sender looper, the read loop and the timer, and drops the init listener; response
	 * listeners stay registered.
	 */
	public void abortConnection(){
		JdsuLog.i("Mcs Communicator", "AbortConnection");
		stopRunningThreads();
		mPendingRequestCount = 0;
		mSchInitListener = null;

		JdsuLog.i("Mcs Communicator", "AbortConnection COMPLETED");
	}

	/**
	 * Quitting the looper drops messages still waiting in the sender's queue. The stop flag ends
	 * readBuffer at its next check, and cancelling the timer prevents a late mass timeout.
	 */
	private void stopRunningThreads(){
		if(mSendingThread != null){
			mSendingThread.getLooper().quit();
		}

		mDiscontinueThread = true;

		//If the timer was running then cancel the timer
		cancelWaitTimer();
	}

}
