/*
 * Finds a device on the Wi-Fi network over multicast DNS, checks its license options and brings up
 * the command channel to it. initializeAppliation starts a background task that resolves the
 * remote-control service first. When that service resolves, its callback derives a session secret
 * from the advertised seed and compares the unit's option level with a signed local license
 * database. It then starts a second resolution for the VNC service while SchCommunicator connects,
 * and the VNC result, a removal or a timeout ends the run through the InitializeListener. Once the
 * communicator reports ready, onInitialize queues a pending option key, an FTP configuration
 * request and a job-list fetch, and onResponseReceived handles the answers.
 */
package com.daldevex.sctps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldevex.sctps.cloudsync.CloudSyncManager;
import com.daldevex.sctps.cloudsync.RsaVerification;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.communication.JmdnsResolver;
import com.daldevex.sctps.communication.ResolveListener;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.communication.ScheduledExecutorService;
import com.daldevex.sctps.database.DatabaseHelper;
import com.daldevex.sctps.jobs.SchJobManager;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchInitListener;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.TpsOptionGenerator;
import com.garbedex.sctps.jni.EncryptOption;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

/**
 * Both listener interfaces are implemented so one instance can receive the communicator's ready
 * callback (onInitialize) and the responses to the commands queued from it.
 */
public class SctpsInitializer implements SchResponseListener,SchInitListener{
	
	/**
	 * Property names read from the resolved service's TXT record in updateDeviceInfo and in the
	 * seed derivation.
	 */
	private static final String KEY_SEED 			="seed";
	private static final String KEY_VERSION 		="version";
	private static final String KEY_SERIAL 			="serial";
	private static final String KEY_SERIAL_NUMBER 	="serialNo";
	private static final String KEY_BUILD_DATE 		="builddate";
	private static final String KEY_BUILD_NUMBER 	="build";
	private static final String KEY_REV_NUMBER 		="";
	private static final String KEY_MODEL_TYPE 		="model";
	private static final String KEY_OPT 			="opt";
	private static final String KEY_HARDWARE_ID 	="hardwareID";
	private static final String KEY_OPTION_INFO		="optionInfo";
	
	/**
	 * The resolved service's instance name must contain this text, or the pass is treated as a
	 * mismatch and initialization ends unsuccessfully.
	 */
	private static final String SERVICE_TYPE_MCS_KEY_STRING = "SmartClass TPS";
	private static final String SERVICE_TYPE_VNC_KEY_STRING = "SmartClass TPS";
	
	/**
	 * Values of mCurrentlyResolving, which the discovery callbacks switch on to tell the
	 * remote-control pass from the VNC pass.
	 */
	private static final int SERVICE_TYPE_NONE	= 0;
	private static final int SERVICE_TYPE_MCS	= 1;
	private static final int SERVICE_TYPE_VNC	= 2;
	
	/**
	 * 1000 * 60 * 60 * 2 = 7,200,000 ms, so the cloud sync alarm repeats every two hours.
	 */
	private static final int CLOUD_ALARM_REPEAT_INTERVAL = 1000*60*60*2;

	Context mContext											= null;
	InitializeListener 				mInitializeListener 		= null;
	JmdnsResolver 					mJmdnsResolver 				= null;
	NetworkStateManager 			mNetworkStateManager 		= null;
	AlarmManager 					mRepeatitiveScheduledServiceAlarm = null;
	PendingIntent					mPendingIntent = null;
	
	/**
	 * Static, so this state is shared by every instance and survives between runs; doInBackground
	 * resets the jmdns and closing flags at the start of each run.
	 */
	static int 			mCurrentlyResolving 		= 0;
	private static boolean		mIsInitializedSuccessfully 	= false;
	static boolean 				mIsJmdnsInitialized 		= false;
	static boolean			mClosingApplication = false;
	
	/**
	 * Option key produced by updateDeviceInfo and sent by updateOption once the communicator is
	 * ready; it is cleared only after the device accepts it, and updateOptInfoDict keeps the level
	 * and serial to record that acceptance.
	 */
	private String updateOptKey;
	private Hashtable<String, String> updateOptInfoDict;
	
	private String ATTEMPT_UNIT_OPT_KEY	= "unitOpt";
	private String ATTEMPT_DB_OPT_KEY	= "dbOpt";
	private String ATTEMPT_DATE_KEY		= "date";
	private String ATTEMPT_ATT_KEY		= "";

	/**
	 * The ten decoded option bytes from the last optionInfo property processed.
	 */
	char[] mTpsCurrentOpts = null; 
	
	/**
	 * Runs discovery off the main thread and serves as the ResolveListener for both passes, so
	 * each callback must check mCurrentlyResolving to know which service it is handling.
	 */
	private class initAppAsynchTask extends AsyncTask<Context, Void, Void> implements ResolveListener{

		/**
		 * Failure is reported at once only when Wi-Fi is down or jmdns cannot start; otherwise the
		 * outcome arrives later through the resolve callbacks.
		 */
		@Override
		protected Void doInBackground(Context... params) {
			boolean mcsResolveStarted = false;
			mIsJmdnsInitialized = false;
			mClosingApplication = false;
			mNetworkStateManager = InternalSettings.getNetworkStateManager();
				if(mNetworkStateManager.isWifiConnected()){
					mcsResolveStarted  = resolveMcsCommunicator();
				}
			
			if(!mcsResolveStarted){	
				if(mInitializeListener != null)
					mInitializeListener.onInitializationCompleted(false);
			}
			
			return null;
		}

		
		/**
		 * Second pass, started from the remote-control callback; it reports failure itself when
		 * the network is gone or jmdns cannot be started.
		 */
		private void resolveVncCommunicator(){
			JdsuLog.i("Application Initializer", "__VNC COMMUNICATION RESOLVE INITIATED..");									
			if(!mNetworkStateManager.isWifiConnected()){
				JdsuLog.w("Application Initializer", "__VNC RESOLVE FAILED, Check your network connection");
				if(mInitializeListener != null)
					mInitializeListener.onInitializationCompleted(false);
			}
			else{					
				JdsuLog.i("Application Initializer", "__VNC RESOLVE, Service Ready, Resolving..");
				
				// Unlike the first pass, this rebuilds the resolver when an earlier initialize()
				// failed, not only when none exists.
				if(mJmdnsResolver == null || mIsJmdnsInitialized == false) {
					mJmdnsResolver = new JmdnsResolver(mContext);
					mIsJmdnsInitialized = mJmdnsResolver.initialize();
				}
				if(mIsJmdnsInitialized){
					if(mJmdnsResolver != null){
						mJmdnsResolver.start(this, "_rfb._tcp.local.");
					}
				}
				else{
					JdsuLog.e("Application Initializer", "__VNC RESOLVE, Failed to initialize jmdns");
					releaseJmdns();
					if(mInitializeListener != null)
						mInitializeListener.onInitializationCompleted(false);
				}

				// Set after start, and also on the failure path, so later callbacks are routed to
				// the VNC branch.
				mCurrentlyResolving = SERVICE_TYPE_VNC;
			}
		}
		
		/**
		 * Returns true only when the browse actually started, which tells doInBackground not to
		 * report failure itself.
		 */
		private boolean resolveMcsCommunicator(){
			JdsuLog.i("Application Initializer", "__MCS COMMUNICATION RESOLVE INITIATED..");									
			boolean isSuccess = false;
			if(mNetworkStateManager.isWifiConnected()){
				JdsuLog.i("Application Initializer", "__MCS RESOLVE, Service Ready, Resolving..");
	
				// An existing resolver is reused as is, so a resolver whose initialize() failed
				// earlier leaves mIsJmdnsInitialized false and this pass fails.
				if(mJmdnsResolver == null ) {
					mJmdnsResolver = new JmdnsResolver(mContext);
					mIsJmdnsInitialized = mJmdnsResolver.initialize();
				}
				
				if(mIsJmdnsInitialized){
					if(mJmdnsResolver != null){
						mJmdnsResolver.start(this, "_jdsusctpsremote._tcp.local.");
					}

					isSuccess = true;
					mCurrentlyResolving = SERVICE_TYPE_MCS;
				}
				else{
					JdsuLog.e("Application Initializer", "__MCS RESOLVE, Failed to initialize jmdns");
					releaseJmdns();
					
				}
					
			}
			else{										
				JdsuLog.i("Application Initializer", "__MCS RESOLVE FAILED, Check your network connection");
			}
			
			return isSuccess;
		}

		/**
		 * The listener is registered so the communicator's onInitialize callback reaches this
		 * outer instance.
		 */
		private void initializeSchCommunicator(){										
			JdsuLog.i("Application Initializer", "__MCS COMMUNICATOR, initializing...");
			SchCommunicator schCommunicator = SchCommunicator.getInstance();
			schCommunicator.initialize();
			schCommunicator.setInitListener(SctpsInitializer.this);
		}
		
		
		@Override
		public void onServiceResolved(ServiceEvent event, String ipAddress, int port) {
			JdsuLog.i("Application Initializer", "==> SUCCESS, Service Resolved");
			
			// Only the two pass values have branches; an event arriving while mCurrentlyResolving
			// is 0 is ignored.
			switch(mCurrentlyResolving){
				case SERVICE_TYPE_MCS :
					JdsuLog.i("Application Initializer", "==> Service Type : _jdsusctpsremote._tcp.local.");
					JdsuLog.i("Application Initializer", "==> IP Address : " + ipAddress);
					JdsuLog.i("Application Initializer", "==> Port : " + port);

					String serviceType = event.getName();
					if (!serviceType.contains(SERVICE_TYPE_MCS_KEY_STRING)) {
						JdsuLog.i("Application Initializer", "Operation Resolve Failed, Service Type mismatch");
						JdsuLog.i("Application Initializer", "Service Found -> " + serviceType + " Searching For -> " + SERVICE_TYPE_MCS_KEY_STRING);

						removeJmdnsListener();
						onInitializationCompleted();
						break;
					}

					// Records the remote-control host; the VNC pass later overwrites it with the
					// VNC host's address.
					try {
						InternalSettings.setInetAddress(InetAddress.getByName(ipAddress));
					} catch (UnknownHostException e1) {
						JdsuLog.e("Application Initializer", "Failed to update IP Address " + e1);
					}
					event.getInfo().toString();
					// If the seed property is absent, digester.update throws, the catch below logs
					// it, and mSeed and mSecret keep their earlier values.
					byte[] arr = event.getInfo().getPropertyBytes(KEY_SEED);
					
					// Derive the session secret from the SHA-1 digest of the advertised seed
					try {
						MessageDigest digester = MessageDigest.getInstance("SHA-1");
						digester.reset();
						digester.update(arr);
						
						char[] hex = {};
						byte[] hexbyteArr = new byte[hex.length];
						int i;
						for (i=0; i<hex.length; i++) hexbyteArr[i] = (byte)(hex[i] & 0xFF);
						digester.update(hexbyteArr);

						byte[] orgDigest = digester.digest();
	
						long[] tempDigest = new long[5];
						long[] finalDigest = new long[4];

						long x;

						// Split the 20-byte digest into five unsigned 32-bit words
						for(i=0;i<5;++i){
							// Each four digest bytes go into the low half of an eight-byte buffer,
							// so getLong reads them as an unsigned big-endian value; bytes 80 00
							// 00 01 give 2147483649 rather than a negative number.
							byte[] value =new byte[8];
							System.arraycopy(orgDigest, 4*i, value, 4, 4);
							x = ByteBuffer.wrap(value).getLong(); 
							tempDigest[i] =x ;
						}
						
						// The secret is four of the five words: word 1, word 3, word 2 XOR word 1,
						// and word 4; word 0 is used only through nothing, it is dropped.
						finalDigest[0] = tempDigest[1];
						finalDigest[1] = tempDigest[3];
						finalDigest[2] = tempDigest[2] ^ tempDigest[1];
						finalDigest[3] = tempDigest[4];
						InternalSettings.mSeed   = arr;
						InternalSettings.mSecret = finalDigest;

					} catch (Exception e) {
						JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
					}	
					
					// The listener is removed before the next pass so this resolver's later events
					// do not reach this branch again.
					removeJmdnsListener();
					// A false result means the unit has no option level by either source, so
					// initialization ends as failed and the VNC pass never starts.
					boolean ret = updateDeviceInfo(event);
					if(ret){
						mCurrentlyResolving = SERVICE_TYPE_NONE;
						// mCurrentlyResolving is reset first and then set to the VNC value inside
						// resolveVncCommunicator, so the same listener object now serves the
						// second pass.
						resolveVncCommunicator();
						InternalSettings.setMcsPort(port);
						initializeSchCommunicator();
						
						String serviceName = event.getName();
				        // Keeps the part after the prefix only when the name starts with it and
				        // contains it once; "Remote Control on Unit 7" splits into "" and "Unit
				        // 7", and "Unit 7" is stored.
				        String[] serviceComponents = serviceName.split("Remote Control on ");
				        if(serviceComponents.length == 2 && serviceComponents[0].length() == 0) {
				        	InternalSettings.mServiceName = serviceComponents[1];
				        }
				        
					}
					else {
						onInitializationCompleted();
					}
					break;
					
				case SERVICE_TYPE_VNC :
					JdsuLog.i("Application Initializer", "==> Service Type : _rfb._tcp.local.");
					JdsuLog.i("Application Initializer", "==> IP Address : " + ipAddress);
					JdsuLog.i("Application Initializer", "==> Port : " + port);


					String serviceTypeVnc = event.getName();
					if (!serviceTypeVnc.contains(SERVICE_TYPE_VNC_KEY_STRING)) {
						JdsuLog.i("Application Initializer", "Operation Resolve Failed, Service Type mismatch");
						JdsuLog.i("Application Initializer", "Service Found -> " + serviceTypeVnc + " Searching For -> " + SERVICE_TYPE_VNC_KEY_STRING);

						removeJmdnsListener();
						onInitializationCompleted();
						break;
					}
					
					try {
						InternalSettings.setInetAddress(InetAddress.getByName(ipAddress));
					} catch (UnknownHostException e1) {
						JdsuLog.e("Application Initializer", "Failed to update IP Address " + e1);
					}	
					// This is the only place that marks success, so a run succeeds only after both
					// services resolve.
					InternalSettings.setVncPort(port);
					mIsInitializedSuccessfully = true;
					
					removeJmdnsListener();
					mCurrentlyResolving = SERVICE_TYPE_NONE;
					onInitializationCompleted();
					break; 
			}
		}

		/**
		 * Only logs; the work happens when the service resolves.
		 */
		@Override
		public void onServiceAdded(ServiceEvent event) {
			JdsuLog.i("Application Initializer", "==> SUCCESS, Service Added");
			
			switch(mCurrentlyResolving){
				case SERVICE_TYPE_MCS :
					JdsuLog.i("Application Initializer", "==> Service Type : _jdsusctpsremote._tcp.local.");
					break;
					
				case SERVICE_TYPE_VNC :
					JdsuLog.i("Application Initializer", "==> Service Type : _rfb._tcp.local.");
					break;
			}
			
		}

		/**
		 * Removal at any stage tears down discovery and reports failure, also clearing the success
		 * flag so a later onInitializationCompleted cannot report success.
		 */
		@Override
		public void onServiceRemoved(ServiceEvent event) {
			JdsuLog.i("Application Initializer", "WARNING Service Removed");
			removeJmdnsListener();
			releaseJmdns();
			if(mInitializeListener != null)
				mInitializeListener.onInitializationCompleted(false);
			mCurrentlyResolving = SERVICE_TYPE_NONE;
			mIsInitializedSuccessfully = false;
		}	

		/**
		 * Same teardown as removal, but mIsInitializedSuccessfully is left as it was.
		 */
		@Override
		public void onResolveTimeOut() {
			Log.w("Application Initializer", "WARNING Service Resolve timeout");
			removeJmdnsListener();
			releaseJmdns();
			if(mInitializeListener != null)
				mInitializeListener.onInitializationCompleted(false);
			mCurrentlyResolving = SERVICE_TYPE_NONE;			
		}
	 }

	public SctpsInitializer(Context context){
		mContext = context;
	}
	
	/**
	 * Clears the success flag and stores the listener before the task starts, because the task's
	 * callbacks read both.
	 */
	public void initializeAppliation(InitializeListener initializeListener){
		
		boolean logsEnabled = true;
		
        mIsInitializedSuccessfully = false;
        InternalSettings.mIsLogsEnabled = logsEnabled;
        
		mInitializeListener = initializeListener;
		
		JdsuLog.i("Application Initializer", "\tApplication Initialization Started....LOGIN TIME => " + new Date(System.currentTimeMillis()));
		initAppAsynchTask task = new initAppAsynchTask();
		task.execute(mContext);
	}

	/**
	 * Started only from a successful onInitializationCompleted.
	 */
	private void startScheduledExecutor(){
		JdsuLog.i("Application Initializer", "\tStarting service ScheduledExecutorService");
		Intent serviceIntent = new Intent(mContext,ScheduledExecutorService.class);
		mContext.startService(serviceIntent);
	}
	
	/**
	 * The first alarm fires immediately (current time) and then every CLOUD_ALARM_REPEAT_INTERVAL;
	 * RTC_WAKEUP wakes the device to start CloudSyncManager.
	 */
	private void start_CloudSync_channelUpdate() {
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(mContext, CloudSyncManager.class);
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
		mRepeatitiveScheduledServiceAlarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mRepeatitiveScheduledServiceAlarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), CLOUD_ALARM_REPEAT_INTERVAL, pendingIntent);
	}
	
	 /**
	  * Copies the device's identity into InternalSettings, works out the unit and database option
	  * levels, records the attempt, and prepares an option key when the database level is at least
	  * the unit level. Returns false only when both levels are below 1.
	  */
	 private boolean updateDeviceInfo(ServiceEvent event){
		 ServiceInfo serviceInfo = event.getInfo();
		 String serviceType = event.getType();
		 
	        // Falls back to the serialNo property when serial is missing or empty.
	        String serialNumber = serviceInfo.getPropertyString(KEY_SERIAL);
	        if (TextUtils.isEmpty(serialNumber)){
	            serialNumber = serviceInfo.getPropertyString(KEY_SERIAL_NUMBER);
	        }
	        String modelType 	= serviceInfo.getPropertyString(KEY_MODEL_TYPE);
	        String buildDate 	= serviceInfo.getPropertyString(KEY_BUILD_DATE);
	        String revisionNumber 		= serviceInfo.getPropertyString(KEY_REV_NUMBER);
	        String hardwareID 	= serviceInfo.getPropertyString(KEY_HARDWARE_ID);
	        String version 	= serviceInfo.getPropertyString(KEY_VERSION);
	        JdsuLog.i("Application Initializer", "Updating Device Info...");
	        InternalSettings.mSerialNumber	= serialNumber;
	        InternalSettings.mModel			= modelType;
	        InternalSettings.mBuildDate		= buildDate; 
	        InternalSettings.mVersion		= "" + revisionNumber + "" + version;
	        
	        // Both levels stay 0 unless a source below supplies a value.
	        int unitOptLevel = 0;
	        int dbOptLevel =0;
	        
	        byte[] optionInfo = serviceInfo.getPropertyBytes(KEY_OPTION_INFO);
	        
	        // The hex decoding needs at least 20 characters (ten pairs) and applies only to the
	        // remote-control service type; otherwise the plain opt property is used.
	        if( optionInfo != null && optionInfo.length >=20 && serviceType.contains("_jdsusctpsremote")){
	        	
				byte[] currentOptions = optionInfo;

				// Decode the hex-encoded option bytes; byte 6 carries the option level
				char[] proCfgBytes = new char[10];
				// indexOf on each byte maps the characters 0–9 and a–f to 0–15, so only lowercase
				// hex digits decode as values.
				String hex = "0123456789abcdef";

				int i,j;
				// Pair j, j+1 becomes one value: "3c" gives 3*16 + 12 = 60.
				for (i=0,j=0; i<proCfgBytes.length;i++,j+=2) {
					proCfgBytes[i] = (char) ( hex.indexOf(currentOptions[j])*16 + hex.indexOf(currentOptions[j+1]));  
				}

				// Byte 6 comes from characters 12 and 13; a value of 7 gives unit level 7 >> 1 =
				// 3, so the lowest bit is dropped.
				unitOptLevel = proCfgBytes[6]>>1;
				
				setTpsCurrentOpts(proCfgBytes);
	        }else{
		        // A missing or non-numeric opt property makes parseInt throw, which is logged and
		        // leaves the unit level at 0.
		        String optionStr = serviceInfo.getPropertyString(KEY_OPT);
		        
		        try { 
		        	unitOptLevel	= Integer.parseInt(optionStr);
		        } catch (NumberFormatException nfe) {
		        	JdsuLog.dumpException(nfe);
		        }
	        }
	        	        
	        // Comes from the signed license database; any failure there yields 0.
	        dbOptLevel = optionLevelForSerial(serialNumber);        	    
	        
	        // The flag is set only when this property is exactly one byte with value 1.
	        byte[] attByteArray 	= serviceInfo.getPropertyBytes(KEY_REV_NUMBER);
	        boolean isAttByteExists = false;
	        if( attByteArray != null && attByteArray.length == 1){
	        	int att = attByteArray[0];
	        	
	        	if(att == 1 ){
	        		isAttByteExists = true;
	        	}
	        	        	
	        }
	        
	        
			JdsuLog.i(SctpsInitializer.class.getSimpleName(), "UnitOptLevel : " + unitOptLevel + ";DbOptLevel : " + dbOptLevel);
	        // The attempt is recorded before the level check, so even unoptioned units are logged.
	        connectionAttemptedToSerial(serialNumber, unitOptLevel, dbOptLevel, isAttByteExists);

	        boolean isSuccess	= true;
	        
			// With unit 0 and database 0 the unit is marked unoptioned and a local broadcast lets
			// other components react; any level of 1 or more from either source continues.
			if(unitOptLevel<1 && dbOptLevel <1) {
				JdsuLog.i("Application Initializer", "Unit Not Optioned");
				InternalSettings.isUnitOptioned = false;
				
				
				Intent intent = new Intent("com.daldevex.sctps.ACTION_UNIT_OPTION_STATUS");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				
				isSuccess = false;
			}
			else{
				
				JdsuLog.i(SctpsInitializer.class.getSimpleName(), "UnitOptLevel : " + unitOptLevel + ";DbOptLevel : " + dbOptLevel);
				// Unit 2 with database 3 prepares a key for level 3; unit 3 with database 2
				// prepares none but still returns true.
				if(dbOptLevel >= unitOptLevel){
									        
					JdsuLog.i(SctpsInitializer.class.getSimpleName(), "Service type : "+ serviceType);
	                if(serviceType.contains("_jdsusctpsremote")){
	                	
	                	TpsOptionGenerator tpsOptionGenerator = new TpsOptionGenerator();
						
						JdsuLog.i(SctpsInitializer.class.getSimpleName(), "Generating challenge with hardware key : "+ hardwareID);
						// For the remote-control service the key is a challenge built from the
						// database level and the hardwareID bytes; the info dictionary is filled
						// only when the challenge is non-empty.
						updateOptKey  = tpsOptionGenerator.generateChallenge(dbOptLevel, hardwareID.getBytes());
						if (!TextUtils.isEmpty(updateOptKey)) {
							JdsuLog.i(SctpsInitializer.class.getSimpleName(), "Challenge generated successfully");
							JdsuLog.i(SctpsInitializer.class.getSimpleName(), "UpdateOptKey : "+ updateOptKey);
							updateOptInfoDict	= new Hashtable<String, String>();
							updateOptInfoDict.put("level", new StringBuilder().append(dbOptLevel).toString());
							updateOptInfoDict.put("serial", serialNumber);
						}						
	                }
	                else{
	                	// Other service types get a key from the native EncryptOption using the
	                	// serial property and the database level.
	                	updateOptKey = EncryptOption.encryptMobileOption(serviceInfo.getPropertyString(KEY_SERIAL), dbOptLevel);
	                	
	                	JdsuLog.i(SctpsInitializer.class.getSimpleName(), "UpdateOptKey : "+ updateOptKey);
						updateOptInfoDict			= new Hashtable<String, String>();
						updateOptInfoDict.put("level", new StringBuilder().append(dbOptLevel).toString());
						updateOptInfoDict.put("serial", serialNumber);
	                }      
				}
		        
				
			}           

	        return isSuccess;
	 }
	 
	 /**
	  * Command 13 carries the key; its reply returns to onResponseReceived under the same command
	  * number.
	  */
	 private void updateOption(){
		 JdsuLog.i(SctpsInitializer.class.getSimpleName(), "Queue sendOptionKey command");
		 Map<String, String> commandArgsHashMap = new HashMap<String, String>();
		 commandArgsHashMap.put("key", updateOptKey);
		 SchCommunicator.getInstance().queueCommand(13, McsCommands.getCommandWithXmlHeaderFooter(13, commandArgsHashMap), 3);
	 }
	 

	 /**
	  * Called at the end of a run, success or not; jmdns is released on both paths because
	  * discovery is finished either way.
	  */
	 private void onInitializationCompleted(){
		if(mIsInitializedSuccessfully){
			JdsuLog.i("Application Initializer", "==> System Ready to Use, App Initiated Successfully");
			
			startScheduledExecutor();	
			if(mInitializeListener != null)
				mInitializeListener.onInitializationCompleted(true);
			releaseJmdns();
		}
		else{
			JdsuLog.w("Application Initializer", "WARNING.....Something Went Wrong, initialization failed!");
			releaseJmdns();
			if(mInitializeListener != null)
				mInitializeListener.onInitializationCompleted(false);
		}
	}

	/**
	 * Nulls the field so a later pass builds a new resolver.
	 */
	private void releaseJmdns(){
		if(mJmdnsResolver != null){
			JdsuLog.i("Application Initializer", "Closing jmdns Resolver..");
			mJmdnsResolver.releaseJmdns();
			mJmdnsResolver = null;
		}
	}
	 
	 /**
	  * Stops callbacks but keeps the resolver, which the VNC pass can reuse.
	  */
	 private void removeJmdnsListener(){
			if(mJmdnsResolver != null){
				JdsuLog.i("Application Initializer", "Removing Listener");
				mJmdnsResolver.removeListener();
			}
	}
		
	/**
	 * The closing flag is set first, then the alarm, discovery and listener are cleared before the
	 * connection is aborted, the stored jobs are deleted, the scheduler is told to stop, and
	 * settings are reset.
	 */
	public void closeApplication(){
		SctpsInitializer.mClosingApplication = true;
		clearAll();
		JdsuLog.i("Network Utils", "WARNING...NETWORK PROBLEM, ABORTING MCS COMMUNICATION...");
		SchCommunicator.getInstance().abortConnection();
		
		if(mJmdnsResolver != null){
			JdsuLog.i("Application Initializer", "Closing jmdns Resolver..");
			mJmdnsResolver.releaseJmdns();
			mJmdnsResolver = null;
		}

		JdsuLog.i("Network Utils", "Deleting all jobs from DB");
		SchJobManager.getInstance(mContext).clearJobs();
		
		// Local broadcast, so only receivers in this app registered for STOP_SCHEDULER get it.
		Intent stopSchedulerIntent = new Intent("STOP_SCHEDULER");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(stopSchedulerIntent);
		
		JdsuLog.i("Application Initializer", "Closing Initializer....INTERNAL SETTINGS");
		InternalSettings.setToDefault(true);
		InternalSettings.releaseOnAppClose();
	}
	
	/**
	 * The alarm is cancelled only when both the AlarmManager and mPendingIntent are set.
	 */
	public void clearAll(){
		JdsuLog.i("Application Initializer", "Closing Initializer....");
		
		if(mRepeatitiveScheduledServiceAlarm != null &&	mPendingIntent != null){
			mRepeatitiveScheduledServiceAlarm.cancel(mPendingIntent);
			mRepeatitiveScheduledServiceAlarm = null;
		}

		JdsuLog.i("Application Initializer", "Closing Initializer....JMDNS");
		releaseJmdns();
		
		// Dropping the listener means no completion result is delivered after this call.
		if(mInitializeListener != null)
			mInitializeListener = null;
	}
	
	/**
	 * Dispatches by command number: the FTP configuration reply, the option key reply (13), and
	 * anything else is only logged.
	 */
	@Override
	public void onResponseReceived(int commandType, String response) {
		if (commandType == McsCommands.FTP_CONFIG_MCS_COMMAND) {
			onReceiveFTPConfig(response);
		}
		else if(commandType == 13){
			// Any parse exception leaves result false, so the key stays pending.
			boolean result = false;
			try {
				result = SchResponseParser.parseOptionKeyResponse(response);
			} catch (StringIndexOutOfBoundsException e) {
				
				JdsuLog.e("Application Initializer", "Error updating key", e);
			} catch (Exception e) {
				JdsuLog.e("Application Initializer", "Error updating key", e);
			}
			if (result) {
				JdsuLog.i("Application Initializer", "updated key okay");
				
				// On acceptance the attempt entry is marked updated and the key cleared, so the
				// next onInitialize does not resend it.
				optionLevel(updateOptInfoDict.get("level"), updateOptInfoDict.get("serial"));
				
				updateOptKey			= null;			
			} else {
				JdsuLog.i("Application Initializer", "Error updating key");				
			}
		} else {
			JdsuLog.i("Application Initializer", "Unhandled command response");
		}
	}
	
	/**
	 * Writes the accepted level under "updated" in the serial's attempt entry; nothing changes if
	 * the file has no entry for the serial or already holds 25 or more entries.
	 */
	private void optionLevel(String level, String serial){
		JdsuLog.i("Cloud Licneser", "Executing optionLevel Starts");
		
		Hashtable<String, Hashtable<String, String>> attemptsDictionary = FileUtils.getAttemptsDictionary(mContext);
		if(attemptsDictionary != null){
			Hashtable<String, String> obj =  attemptsDictionary.get(serial);
			
			if(obj != null && attemptsDictionary.size() < 25 ){
				obj.put("updated", level);
				FileUtils.saveAttemptsDictionary(mContext, attemptsDictionary);
				JdsuLog.i("Cloud Licneser", "Executing optionLevel Ends");
			}
		}
	}
	
	/**
	 * A parse failure leaves the map null, so nothing is stored and earlier FTP settings remain.
	 */
	private void onReceiveFTPConfig(String response){
		
		Map<String, String> ftpResponseHashMap = null;
		try {
			ftpResponseHashMap = SchResponseParser.parseFtpResponse(response);
		} catch (StringIndexOutOfBoundsException e) {
			
			JdsuLog.e("Application Initializer", "StringIndexOutOfBoundsException");
			JdsuLog.dumpException(e);
		} catch (Exception e) {
			
			JdsuLog.e("Application Initializer", "Parse Exception");
			JdsuLog.dumpException(e);
		}
		
		if ((ftpResponseHashMap != null)
				&& (ftpResponseHashMap.size() > 0)) {
			
			Iterator<Map.Entry<String,String>> itr= ftpResponseHashMap.entrySet().iterator();
			
			String FtpUsername= "", FtpPassword= "", FtpPath= "";
			String FtpServer="";
			
			while (itr.hasNext())
			{
				Map.Entry<String,String> entry= itr.next();
				String key 		= entry.getKey();
				String value 	= entry.getValue();
				
				// Keys are matched by substring; fields missing from the reply are stored as empty
				// strings.
				if (key.contains("<key>username</key>")) {
					FtpUsername= value;
				} else if (key.contains("<key>password</key>")) {
					FtpPassword= value;
				} else if (key.contains("<key>path</key>")) {
					FtpPath= value;
				} else if (key.contains("<key>server</key>")) {
					FtpServer= value;
				}
			}
			
			// Mode 0 is private to the app; commit writes synchronously before the values also go
			// to InternalSettings.
			SharedPreferences FTPsettings = mContext.getSharedPreferences("FTPsettings", 0);
			SharedPreferences.Editor prefEditor = FTPsettings.edit();
			
			prefEditor.putString("FtpServer", FtpServer);
			prefEditor.putString("FtpPath", FtpPath);
			prefEditor.putString("FtpUsername", FtpUsername);
			prefEditor.putString("FtpPassword", FtpPassword);
			prefEditor.commit();
			
			InternalSettings.setFTPConfigInfo(FtpServer, FtpPath, FtpUsername, FtpPassword);		

			
		}
	}
	
	/**
	 * Called by SchCommunicator once its connection attempt finishes; on failure nothing is
	 * queued.
	 */
	@Override
	public void onInitialize(boolean isSuccess) {
		if(isSuccess){
			// Registration comes before any command is queued so the replies are routed here.
			SchCommunicator.getInstance().registerListener(this, SchCallerID.SCTPS_INITIALIZER_CALLER_ID);
			if(updateOptKey != null){
				updateOption();
			}
			JdsuLog.e("Application Initializer", "Fetching FTP configuration");
			SchCommunicator.getInstance().queueCommand(McsCommands.FTP_CONFIG_MCS_COMMAND, McsCommands.getCommandWithXmlHeaderFooter(McsCommands.FTP_CONFIG_MCS_COMMAND, null),
						SchCallerID.SCTPS_INITIALIZER_CALLER_ID);
			
			JdsuLog.e("Application Initializer", "Fetching job list");
			SchJobManager.getInstance(mContext).fetchJobList();
			
			// A fresh smart ID model is installed with its init status reset to false.
			SCHSmartIDsModel schSmartIDsModel = new SCHSmartIDsModel(mContext);
			InternalSettings.setSmartIdModelObject(schSmartIDsModel);
			InternalSettings.setSmartIdInitStatus(false);
		}
	}


	/**
	 * Ignores userData and handles the reply exactly like the two-argument form.
	 */
	@Override
	public void onResponseReceived(int commandType, String response,
			Object userData) {
		onResponseReceived(commandType, response);
	}
	
	/**
	 * Timeouts are ignored, so a pending option key stays set and the attempt entry is not marked
	 * updated.
	 */
	@Override
	public void onResponseTimeout(int commandType, String response,
			Object userData) {
		
	}


	@Override
	public void onResponseTimeout(int commandType, String response) {
		
	}
	
	/**
	 * Returns the license database level for a serial, or 0 when the documents directory is
	 * missing, no signature is stored, the RSA check of license.db fails, the database cannot be
	 * opened, no row matches, or the value does not parse.
	 */
	public int optionLevelForSerial(String serialNumber){
		
    	JdsuLog.i("Application Initializer", "Reading OptLevel for serial : " + serialNumber);
		
    	String licenseFilePath;
    	String documentFilePath;
		int dbOptLevel				= 0;
		
		documentFilePath = CloudSyncuUtils.getDocumentsDirPath(mContext);
		
		if(documentFilePath != null && documentFilePath.length()>0 ){
			
			// The file name is appended directly, so the directory path must already end with a
			// separator.
			licenseFilePath	= documentFilePath.concat("license.db");						
			String signature = CloudSyncuUtils.getValueFromSharedPreference(mContext, "Sync_Cloud_Pref", "Signature");
			
			if(signature != null && signature.length() > 0){
				JdsuLog.i("Application Initializer", "Verify Signature -> " + signature);
				boolean isVerified = RsaVerification.verifySignature(licenseFilePath, signature);
				
				if(!isVerified) {
					
					JdsuLog.i("Application Initializer", "Signagure Verification Failed!");
					dbOptLevel			= 0;
				}
				else {
					
					JdsuLog.i("Application Initializer", "Signature Verification completed successfully");
					JdsuLog.i("Application Initializer", "Reading DataBase license.db");
					
					SQLiteDatabase sqLiteDatabase = null;
					Cursor cursor = null;
					
					try {

						sqLiteDatabase = DatabaseHelper.openDataBase(mContext);
						if(sqLiteDatabase != null){
							String query = "select * from options where serial = ?";
							
							JdsuLog.i("Application Initializer", "Reading DataBase, executing Query -> " + query);
							// The serial is bound as a query argument; a null serial becomes the
							// text "null".
							cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(serialNumber) });
							
							if (cursor != null && cursor.moveToFirst() ) {
								
								// Column 1 of the first matching row holds the level; later
								// matching rows are ignored.
								dbOptLevel  	= Integer.parseInt(cursor.getString(1));
								
							}
							else{
								
								JdsuLog.i("Application Initializer", "Read failed, database found empty");
								dbOptLevel 	= 0;
							}
							
						}
						else{
							dbOptLevel = 0;
						}
					} catch (Exception e) {
						
						JdsuLog.dumpException(e);
						dbOptLevel = 0;
					}
					finally{
						JdsuLog.i("Application Initializer", "Closing database..");
						// The finally block closes the database and cursor on every path,
						// including exceptions.
						DatabaseHelper.closedatabase();
						if(cursor != null){
							cursor.close();
							cursor =null;
						}
					}
				}				
			}
			else{
				dbOptLevel			= 0;
				JdsuLog.w("Application Initializer", "dbOptLevel, Signature not found, please download from server");
			}
			
		}
		else{
			dbOptLevel			= 0;
			JdsuLog.e("Application Initializer", "dbOptLevel, Something went wrong while reading Document directory");
		}
		
		return dbOptLevel;
    }
	
	/**
	 * Same decoding as updateDeviceInfo, exposed publicly; the input must hold at least 20 bytes,
	 * or the index goes past its end and throws.
	 */
	public int processUnitOptLevel( byte[] currentOptions ){

		
		int unitOptLevel = 0;
		
			// Decode the hex-encoded option bytes; byte 6 carries the option level
			char[] proCfgBytes = new char[10];
			String hex = "0123456789abcdef";

			int i,j;
			for (i=0,j=0; i<proCfgBytes.length;i++,j+=2) {
				proCfgBytes[i] = (char) ( hex.indexOf(currentOptions[j])*16 + hex.indexOf(currentOptions[j+1]));  
			}

			// A decoded byte 6 of 4 gives level 2.
			unitOptLevel = proCfgBytes[6]>>1;
			
			setTpsCurrentOpts(proCfgBytes);
			
			return unitOptLevel;
	}
	
	private void setTpsCurrentOpts(char[] proCfgBytes){
		mTpsCurrentOpts = proCfgBytes;
	}
	
	private char[] getTpsCurrentOpts(){
		return mTpsCurrentOpts;
	}
	
	/**
	 * Stores one attempt per serial with unit level, database level, timestamp and a flag. An
	 * existing serial is skipped once the dictionary holds 25 or more entries; otherwise its entry
	 * is replaced, and a new serial is added whatever the size.
	 */
	private void connectionAttemptedToSerial( String serial, int unitOptLevel, int dbOptLevel, boolean isAtt){

		JdsuLog.i("Application Initializer", "Generating attempt dictionary.....");
		
		JdsuLog.i("Application Initializer", "AttemptDictionary for values => Serial : " + serial 
				+ " UnitOption(OptionInfo) : " + unitOptLevel +" Database OptionLevel for serial : " + dbOptLevel + "" + isAtt);
		
		Hashtable<String, Hashtable<String, String>> attemptDictionary;
		
		try {

			attemptDictionary = FileUtils.getAttemptsDictionary( mContext );
			if( attemptDictionary != null && attemptDictionary.size() > 0 ){
				
				if( attemptDictionary.get(serial) != null && attemptDictionary.size() >= 25 ){
					JdsuLog.i("Application Initializer", "Ignore attempt request, no more than 25 in AWS batch put");
					return;
				}
		    }
			else{
				attemptDictionary 				= new Hashtable<String, Hashtable<String,String>>();
			}
			
			// Timestamp format in US locale, for example 2020/01/31 14:05:09.
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			Date date = new Date(System.currentTimeMillis());
					
			dateFormat.format(date);
			
			Hashtable<String, String> attempt 	= new Hashtable<String, String>(5);
			attempt.put(ATTEMPT_UNIT_OPT_KEY, Integer.toString(unitOptLevel));
			attempt.put(ATTEMPT_DB_OPT_KEY, Integer.toString(dbOptLevel));
			attempt.put(ATTEMPT_DATE_KEY,  dateFormat.format(date));
			attempt.put(ATTEMPT_ATT_KEY, Boolean.toString(true));
			
			// Replaces any earlier attempt for the same serial, so only the latest is kept.
			attemptDictionary.put(serial, attempt);
			
			JdsuLog.i("Application Initializer", "Dictionary generated successfully, storing locally");	
			// Errors while loading or saving are logged and the attempt is dropped.
			FileUtils.saveAttemptsDictionary( mContext , attemptDictionary );
			
		} catch (Exception e) {
			JdsuLog.i("Application Initializer", "Failed to generate the attemp dictionary, exception found");
			JdsuLog.dumpException( e );
		}
	
	}
	
}
