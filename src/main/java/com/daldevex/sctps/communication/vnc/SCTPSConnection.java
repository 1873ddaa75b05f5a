/*
 * Android bound service that connects to an RFB (VNC) server and relays between it and one
 * registered app over Messengers. onCreate starts a thread that opens the socket, builds a
 * VNCController and runs the handshake in startProtocol, which waits for the app to register
 * before starting two worker threads. The receiver reads one server message per pass and queues a
 * fresh update request, while the sender drains the shared queue, writing update requests and key
 * events in arrival order. The handler, unbind and both workers share the mStopThread flag, and
 * several of them can tell the app the connection ended.
 */
package com.daldevex.sctps.communication.vnc;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SCTPSConnection extends Service{

	private static final String TAG = "SCTPSConnection";
	private Thread mSenderThread, mRecieverThread;
	private Socket mSocket = null;
	/**
	 * Requested size for both the socket send and receive buffers, 16384 bytes, applied right
	 * after connecting.
	 */
	private static final int SOCKET_BUFFSIZE = 1024 * 16;

	private VNCController mController = null;
	Thread initProtocolThread = null;
	/**
	 * Read by both worker loops and set by the handler, unbind and any thread that fails;
	 * startProtocol resets it just before starting the workers.
	 */
	private boolean mStopThread = false;

	/**
	 * The app sends register, unregister, key and network-down codes; the service sends
	 * MSG_VNC_SERVER_NOT_CONNECTED, and VNCController sends MSG_SET_VALUE carrying a bitmap, which
	 * this service's handler ignores.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_VALUE = 3;
	public static final int MSG_KEY_PRESSED = 7;
	public static final int MSG_NETWORKDISCONNECTED_CLIENT = 9;
	public static final int MSG_VNC_SERVER_NOT_CONNECTED = 10;

	/**
	 * Created by the SendingThread constructor, so it stays null until startProtocol succeeds; key
	 * presses before then only show a toast, and closeObjects sets it back to null.
	 */
	private BlockingQueue<VNCEvent> mMessageQueue;

	/**
	 * Its handler is created with the service object, so messages run on the thread that
	 * constructed the service; onBind hands out this messenger's binder.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * Reply messenger of the registered app; startProtocol polls it, and disconnect notices are
	 * sent through it.
	 */
	Messenger mClient = null;

	@Override
	public void onDestroy() {
		JdsuLog.i(TAG,"SCTPSConnection :: onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onCreate() 
	{
		mStopThread = false;
		super.onCreate();

		JdsuLog.i("Network Utils","SCTPSConnection :: onCreate()");
		Initialize();
	}

	@Override
	public IBinder onBind(Intent intent) {
		JdsuLog.i("Network Utils","SCTPSConnection :: onBind called\n");
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		JdsuLog.i("Network Utils","SCTPSConnection :: onUnbind called\n");
		// The flag plus the interrupt makes the sender's blocked take() throw, ending that loop;
		// the receiver is not interrupted and stops when it next checks the flag or its read
		// throws.
		mStopThread = true;
		if (mSenderThread != null )
		{
			mSenderThread.interrupt();
		}

		closeObjects();
		// Returning true asks Android to call onRebind rather than onBind when a client binds
		// again.
		return true;
	}
	
	/**
	 * After this, keyPressed finds a null queue and only shows the toast, and getSocket returns
	 * null.
	 */
	private void closeObjects() {
		if (mMessageQueue != null) {
			mMessageQueue.clear();
			mMessageQueue = null;
		}
		if (mClient != null) {
			mClient = null;
		}
		if (mSocket != null) {
			try {
				if (!mSocket.isClosed()) {
					mSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
	}
	
	
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				// Stores the app's reply messenger; startProtocol waits for this field to become
				// non-null.
				mClient = msg.replyTo;
				break;
			case MSG_UNREGISTER_CLIENT:
				mClient = null;
				break;
			case MSG_SET_VALUE:
				break;
			case MSG_KEY_PRESSED:
				// arg1 carries the key code and arg2 the up/down direction, both passed unchanged
				// into the queued event.
				int key = msg.arg1;
				int upDown = msg.arg2;
				keyPressed(key,upDown);
				break;
			case MSG_NETWORKDISCONNECTED_CLIENT:
				JdsuLog.i("Network Utils","WARNING...NETWORK PROBLEM In Service. Stoping Threads...");
				// Only sets the flag; each worker exits at its next check, so a sender blocked in
				// take() stays there until another event is queued.
				mStopThread = true;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * put blocks once 100 events are pending, so a full queue stalls the handler's thread until
	 * the sender takes one.
	 */
	private void keyPressed( int key, int upDown) {
		
		try {
			if(mMessageQueue != null  )
			{
				VNCEvent queEvent = new VNCEvent("KeyEvent",key, upDown);
				
				JdsuLog.i("SCTPS VNC", "Added Key Event to que; Key Name:"+key + " direction:"+ upDown);
				mMessageQueue.put(queEvent);
			} else {
				JdsuLog.i("SCTPS VNC", "\tkeyPressed: Message queue not initialized yet");
				showToastOnUi();

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void showToastOnUi() {
		Toast.makeText(getBaseContext(), "Device interface not ready", Toast.LENGTH_SHORT).show();
	}

	public void Initialize() {
		// Constructing SCTPSClient starts the connect-and-handshake thread; the object itself is
		// not kept.
		SCTPSClient client = new SCTPSClient();
	}

	/**
	 * Synchronized because the init, sender and receiver threads can each call it; with no
	 * registered client nothing is sent.
	 */
	synchronized void sendDisconnectMsgToUI() {
		JdsuLog.i("SCTPS VNC", "\tsendDisconnectMsgToUI");
		try {
			if (mClient != null) {
				Message msg = Message.obtain(null,MSG_VNC_SERVER_NOT_CONNECTED);
				msg.replyTo = mMessenger;
				mClient.send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the init thread. The handshake calls must keep this order, since
	 * setPixelFormatRequest sizes its buffer from what readServerInit read. Returns false, with no
	 * workers started, when no app registered during the wait.
	 */
	public boolean startProtocol() throws VNCProtoException {
		boolean isProtocolStarted = false;
		JdsuLog.i("SCTPS VNC", "\tProtocol phase  starts.....");
		mController.protocolPhase();
		JdsuLog.i("SCTPS VNC", "\tSecurity phase starts.....");
		mController.readServerSecurity();
		JdsuLog.i("SCTPS VNC", "\tSecurity phase ends.....");
		mController.clientInit();
		mController.readServerInit();
		mController.setPixelFormatRequest();
		mController.setEncodingRequest();
		// Getting handle to phone UI
		for (int i = 0; i < 10; i++) { // 10 seconds time out
			if (mClient != null) {
				break;
			}
			try {
				Thread.sleep(1000);// Allowing some time to Application to finish Binding.
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		if( mClient == null){
			// Binding did not happen. Application might have not launched.
			JdsuLog.e("SCTPS VNC", "\t Application is still not bound with service.....");
			JdsuLog.e("SCTPS VNC", "\t VNC Interface will not work...");
		} else{
			// Passing Reference to VNC Controller
			// So that whenever VNC controller get Bitmap to show , it can send it to UI
			JdsuLog.i("SCTPS VNC", "\t calling setSCTPSConnection.....");
			// The controller needs these messengers before the receiver decodes a frame, because
			// each bitmap is sent to mClient.
			mController.setSCTPSConnection(mClient, mMessenger );

			mStopThread = false;
			// The sender must be constructed first: its constructor creates mMessageQueue and
			// seeds the first update request, which the receiver then relies on.
			mSenderThread = new Thread(new SendingThread());
			mSenderThread.start();
			JdsuLog.i("SCTPS VNC", "\tSender thread started");
			mRecieverThread = new Thread(new ReceivingThread());
			mRecieverThread.start();
			JdsuLog.i("SCTPS VNC", "\tReceiver thread started");

			isProtocolStarted = true;
		}

		return isProtocolStarted;
	}

	/**
	 * Closes any previous open socket before replacing it; a null argument is logged and still
	 * stored.
	 */
	private void setSocket(Socket sock_ ) throws VNCProtoException
	{
		if (sock_ == null) {
			Log.d(TAG, "Setting a null socket.");
		}
		if( mSocket != null && !mSocket.isClosed() )
		{
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocket = sock_;
	}

	private Socket getSocket()
	{
		return mSocket;
	}

	private class SCTPSClient {
		private InetAddress mAddress;
		private int PORT;

		public SCTPSClient() {

			JdsuLog.i("SCTPS VNC", "\tCreating VNCClient Socket");
			initProtocolThread = new Thread(){
				public void run() {

					Socket socket = null;

					// Address and port are read from InternalSettings on each run; with a null
					// address no socket is made, mSocket stays null, and no controller or
					// handshake follows.
					mAddress = InternalSettings.getInetAddress();
					PORT = InternalSettings.getVncPort();
					try {

						// An existing socket is reused instead of opening a new connection.
						if (getSocket() == null) { 
							if (mAddress != null) {

								socket = new Socket(mAddress, PORT);
								JdsuLog.i("SCTPS","Default recv buffer size : "+ socket.getReceiveBufferSize() + ";Default send buffer size : " +socket.getSendBufferSize());
								socket.setSendBufferSize(SOCKET_BUFFSIZE);
								socket.setReceiveBufferSize(SOCKET_BUFFSIZE);
								JdsuLog.i("SCTPS","Updated recv buffer size : "+ socket.getReceiveBufferSize() + ";Updated send buffer size : " +socket.getSendBufferSize());

								setSocket(socket);
								JdsuLog.i("SCTPS VNC", "\tVNC Client-side socket initialized.");
							} else {
								JdsuLog.i("SCTPS VNC", "\tVNC Client-side socket failed to initialize.");
							}
						}

						if (mSocket != null) {
							mController = new VNCController(getSocket());
						}
					} catch (Exception e) {
						JdsuLog.e("SCTPS VNC", "\tInitializing socket failed." + e.getMessage());
						return;
					}
					
					 
					if ( mController != null ) {	
						try {
							startProtocol();
						} catch (VNCProtoException e) {
							JdsuLog.e("SCTPS VNC", "\tVNC StartProtocol Failed: " + e.getMessage());
							mStopThread = true;
							sendDisconnectMsgToUI();
						}
					}
				}
			};
			initProtocolThread.start();
		}
	}

	class ReceivingThread implements Runnable {
		public void run() {
			JdsuLog.i("SCTPS VNC", "\tExecuting ReceivingThread");
			try {
				// Each pass reads exactly one server message and then queues one full-frame
				// request, so requests and replies alternate with the sender.
				while(!mStopThread) {
					JdsuLog.i("SCTPS VNC", "\tReading input data");  
					mController.frameBufferUpdate(); 
					JdsuLog.i("SCTPS VNC", "\tFramebuffer Read. Queueing request for another");
					if(mMessageQueue != null){
						VNCEvent event = new VNCEvent ("FrameBufferUpdateRequest",-1,-1);
						mMessageQueue.put(event);
					} else {
						JdsuLog.i("SCTPS VNC", "\tReceivingThread:run:Message queue is not initialized");
						showToastOnUi();
					}
				}
				// Reached when the flag was set elsewhere; the app is still told the connection
				// ended.
				mStopThread = true;
				Log.e(TAG, "Receiving Thread interrupted and stopped");
				sendDisconnectMsgToUI();
			} catch (Exception ie) {
				Log.e(TAG,"VNC Receiver Loop error:" + ie.getMessage(),ie);
				mStopThread = true;
				try{
					if(mSocket != null && !mSocket.isClosed())
					{
						mSocket.close();
						mSocket = null;
					}
				}
				catch(IOException close_ex){
					Log.e(TAG,"VNC Receiver Loop error:" + ie.getMessage());
				}
				sendDisconnectMsgToUI();
				return;
			}
		}
	}

	class SendingThread implements Runnable 
	{
		/**
		 * Queue bound; put calls block once 100 events are pending.
		 */
		private int capacity = 100;
		public SendingThread()
		{
			// Runs on the init thread before either worker starts; the seeded request makes the
			// server send the first frame the receiver waits for.
			mMessageQueue = new ArrayBlockingQueue<VNCEvent>(capacity);
			try {
				JdsuLog.i("SCTPS","Queue request FrameBufferUpdateRequest");
				VNCEvent event = new VNCEvent ("FrameBufferUpdateRequest",-1,-1);
				mMessageQueue.put(event);
			} catch (InterruptedException e) {
				e.printStackTrace();
				mStopThread = true;
			}
		}

		public void run() 
		{
			VNCEvent message;
			// The interrupt and the stop flag are checked only between events.
			while( !(Thread.currentThread().isInterrupted())&&!mStopThread)
			{
				try {
					message  = mMessageQueue.take();
					// Events are told apart by name; update requests ask for the whole frame
					// non-incrementally, and any other name is dropped.
					if( message.eventName.equals("FrameBufferUpdateRequest") )  {
						mController.FrameUpdateRequest(false);
					} else if( message.eventName.equals("KeyEvent")) {
						mController.keyPressed(message.keyValue, message.upDown );
						JdsuLog.i("SCTPS VNC", "Removed Key Event from queue; Key Name:"+message.keyValue + " direction:"+ message.upDown);
					}
				} catch (Exception ie) {
					Log.e(TAG,"VNC MSG sending loop interrupted.....:",ie );
					mStopThread =true;
					sendDisconnectMsgToUI();
					return;
				}

			}
			JdsuLog.i("SCTPS VNC", "\tStoping  SendingThread...");
			sendDisconnectMsgToUI();
			
		}
	}

	/**
	 * For key events keyValue and upDown come from the handler's arg1 and arg2; update requests
	 * use -1 for both.
	 */
	private class VNCEvent
	{
		String eventName;
		int upDown;
		int keyValue;

		public VNCEvent(String name, int val, int pressed)
		{
			eventName = name;
			keyValue = val;
			upDown = pressed;
		}
	}
}
