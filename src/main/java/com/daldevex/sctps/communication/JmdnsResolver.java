package com.daldevex.sctps.communication;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * <h1>JmdnsResolver</h1>
 * <p>
 * Thread Class to resolve for all the Services in the Application
 * </p>
 */
public class JmdnsResolver implements Runnable {
	private static final String ADDRESS_TYPE_NONE = "0.0.0.0";

	/** Service Resolve timeout value */
	private static final long RESOLVE_SERVICE_TIMEOUT_SEC = 3L;
	/** Add Service timeout, Seconds */
	private static final long ADD_SERVICE_TIMEOUT_SEC = 30L;
	/* Add Service timer interval, 1 Second */
	private static final long ADD_SERVICE_TIMER_INTERVAL = 1000L;
	/** Indicates that the Add Service is completed its execution */
	private static boolean mIsServiceAdded = false;

	/** JMNDS Object, to resolve the Service */
	private JmDNS mJmdns = null;
	/** Instance of the current Activity's Context */
	Context mContext = null;

	/** Service Type Object, used for resolving */
	String mServiceType = null;

	/** interface object for sending notifications to the caller */
	ResolveListener mResolveListener = null;

	/** Service Listener object for Add service */
	ServiceListener mServiceListener = null;

	/** Wifi Multicast Lock */
	WifiManager.MulticastLock mMulticastLock = null;

	/** Timer Counter, to be incremented on every seconds */
	int counter = 0;
	/** Add Service State timer */
	private Timer mAddServiceTimer = null;

	/**
	 * Constructor for Jmdns Resolver. <br>
	 * 
	 * @param context
	 *            , Activity's Context
	 */
	public JmdnsResolver(Context context) {
		mContext = context;
	}

	/**
	 * Initialize jmdns, with the System wifi address.
	 * 
	 * @param none
	 * @return true if Initialized successfully, or false.
	 */
	public boolean initialize() {
		JdsuLog.i("Jmdns Resolver", "\t Initializing Wifi Multicast....");
		boolean isSuccess = false;
		/* Verify the availability of the network Connection */
		NetworkUtils networkUtils = new NetworkUtils(mContext);
		InetAddress localAddress = networkUtils.getLocalIpAddress();
		if (localAddress != null && !localAddress.getHostAddress().contains(ADDRESS_TYPE_NONE)) {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			mMulticastLock = wifi.createMulticastLock("Jmdns Resolver");
			// With a reference-counted lock, each acquire needs a matching release. Calling
			// initialize twice creates a new lock and overwrites the field, so the first lock can
			// no longer be released here.
			mMulticastLock.setReferenceCounted(true);
			// The lock is held even if JmDNS.create fails below; releaseJmdns is still needed in
			// that case to release it.
			mMulticastLock.acquire();
	
			try {
				JdsuLog.i("Jmdns Resolver", "Creating jmdns object, wifiInetAddress : " + localAddress);
				// JmDNS is bound to the local Wi-Fi address found above; resolve() dereferences
				// mJmdns, so initialize must succeed before start.
				mJmdns = JmDNS.create(localAddress);
				isSuccess = true;
			} catch (Exception e) {
				Log.e("Jmdns Resolver", "Unable to create the object, Exception Found, " + e);
				isSuccess = false;
			}
		} else {
			JdsuLog.i("Jmdns Resolver", "Operation Aborted, local wifiInetAddress : null value found!");
		}
		return isSuccess;
	}

	/**
	 * Function to Initialize the start resolve process
	 * 
	 * @param resolveNotifier
	 *            , Callback object for sending notifications to the caller
	 * @param serviceType
	 *            , Type of the service to be resolved.
	 * @return none
	 */
	public void start(ResolveListener resolveNotifier, String serviceType) {
		mResolveListener = resolveNotifier;
		mServiceType = serviceType;

		/* Create a new thread and start executing the process */
		Thread thread = new Thread(this);
		// Each call starts a new thread and replaces the listener and service type fields, which
		// affects a resolve that is already running.
		thread.start();
	}

	/**
	 * Function to do post initialization operation, to Resolve the bonjour
	 * services of the requested type <br>
	 * 
	 * @param none
	 * @return none
	 * @throws IOException
	 *             , declared for failures while resolving
	 */
	private void resolve() throws IOException {
		JdsuLog.i("Jmdns Resolver", "\t ____Initializing Service Resolve...");
		JdsuLog.i("Jmdns Resolver", "\t Service Type : " + mServiceType);
		if (mServiceType != null && mServiceType.length() > 0) {
			/* Start the Add Service timer */
			JdsuLog.i("Jmdns Resolver", "Starting Add service timer, TIMEOUT : " + ADD_SERVICE_TIMEOUT_SEC + " sec");
			// The counter and flag are reset on each resolve so the 30-second window starts from
			// zero.
			counter = 0;
			mIsServiceAdded = false;
			mAddServiceTimer = new Timer();
			mAddServiceTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					JdsuLog.i("Jmdns Resolver", "Add service, waiting -> " + counter + "....");

					// The timer stops at the next tick after the first service is added, so no
					// timeout is reported.
					if (mIsServiceAdded) {
						closeAddServiceTimer();
					}

					/*
					 * Stop the timer and notify the timeout when no service
					 * was added in time
					 */
					if (++counter >= ADD_SERVICE_TIMEOUT_SEC && !mIsServiceAdded) {

						// The timer is closed before notifying, so the timeout callback runs at
						// most once per resolve.
						closeAddServiceTimer();

						// Notify the User about the timeout.
						if (mResolveListener != null) {
							mResolveListener.onResolveTimeOut();
						}
					}
				}
			}, 0, ADD_SERVICE_TIMER_INTERVAL);

			JdsuLog.i("Jmdns Resolver", "Adding Listener to mjnds Service..");
			// The listener is stored while it is registered so removeListener can unregister the
			// same instance.
			mJmdns.addServiceListener(mServiceType, mServiceListener = new ServiceListener() {

				@Override
				public void serviceAdded(ServiceEvent event) {
					/* Service Added, Stop the add Service timer. */
					mIsServiceAdded = true;
					/* Resolve Service details to get service details */
					mJmdns.requestServiceInfo(event.getType(), event.getName(), RESOLVE_SERVICE_TIMEOUT_SEC);
					Log.v("Jmdns Resolver", "Service Added");

					// Forward details
					if (mResolveListener != null) {
						mResolveListener.onServiceAdded(event);
					}
				}

				@Override
				public void serviceRemoved(ServiceEvent event) {
					// Forward details
					if (mResolveListener != null) {
						mResolveListener.onServiceRemoved(event);
					}
					Log.v("Jmdns Resolver", "Service removed: " + event.getName());
				}

				@Override
				public void serviceResolved(ServiceEvent event) {
					Log.v("Jmdns Resolver", "===> SUCCESS.. Service Resolved Successfully");
					// Only the first IPv4 address is used. A service with no IPv4 address is
					// skipped.
					InetAddress[] ipv4Addresses = event.getInfo().getInet4Addresses();
					if (ipv4Addresses.length == 0) {
						Log.w("Jmdns Resolver", "===> No IPv4 address found for : " + event.getName());
						return;
					}
					String ipAddressFound = ipv4Addresses[0].getHostAddress();
					int portFound = event.getInfo().getPort();

					Log.v("Jmdns Resolver", "===> Found, Qualified Name : " + event.getInfo().getQualifiedName());
					Log.v("Jmdns Resolver", "===> Found, ipAddress : " + ipAddressFound + " Port : " + portFound);

					// Forward details
					if (mResolveListener != null) {
						mResolveListener.onServiceResolved(event, ipAddressFound, portFound);
					}
				}
			});
		} else {
			Log.w("Jmdns Resolver", "Operation Aborted, Service Type Null value found!");
		}
	}

	@Override
	public void run() {
		Log.v("Jmdns Resolver", "Resolve Thread Initializing...");
		try {
			resolve();
		} catch (IOException e) {
			JdsuLog.e("Application Initializer", "Unable to start resolve, Exception Found " + e);
		}
	}

	/**
	 * Closes the add service timer.
	 * 
	 * @return None
	 */
	private void closeAddServiceTimer() {
		if (mAddServiceTimer != null) {
			JdsuLog.i("Jmdns Resolver", "Closing Add Service timer");
			mAddServiceTimer.cancel();
			mAddServiceTimer.purge();
			mAddServiceTimer = null;
		}
	}

	/**
	 * Function to stop the resolve thread execution. All the handlers, will be
	 * stopped from processing.
	 * 
	 * @param none
	 * @return none
	 */
	public void removeListener() {
		/* Remove jmdns listener */
		if (mJmdns != null) {
			JdsuLog.i("Jmdns Resolver", "Removing Service, Type : " + mServiceType);
			// The service type and listener must be the same pair used in addServiceListener for
			// the removal to match.
			mJmdns.removeServiceListener(mServiceType, mServiceListener);
		}

		/* Add Service Timer */
		closeAddServiceTimer();
	}

	/**
	 * Close JMDNS Objects and close the Wifi Multi Cast Look.
	 * 
	 * @param none
	 * @return none
	 */
	public void releaseJmdns() {
		JdsuLog.i("Jmdns Resolver", "Releasing Ojbects...");
		/* Close Open Objects */
		if (mJmdns != null) {
			try {
				mJmdns.close();
				// The field is cleared only when close succeeds, so after an IOException a later
				// call tries to close again.
				mJmdns = null;
			} catch (IOException e) {
				Log.e("Jmdns Resolver", "Failed to close objects " + e);
			}
		}

		/* Release the Multicast Lock */
		if (mMulticastLock != null) {
			JdsuLog.i("Jmdns Resolver", "Releasing Wifi Multicast Lock");
			// The isHeld guard keeps release from being called on a lock that is not held.
			if (mMulticastLock.isHeld()) {
				mMulticastLock.release();
			}
		}

		/* Stop Timers */
		closeAddServiceTimer();
	}
}
