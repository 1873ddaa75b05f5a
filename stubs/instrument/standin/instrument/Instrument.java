// Stand-in instrument (test host): the device the app drives over Wi-Fi, announced on 127.0.0.1.
package standin.instrument;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

import com.daldevex.sctps.utils.InternalSettings;

/**
 * A stand-in for the field instrument, written from what the app sends and reads. On 127.0.0.1
 * it announces the MCS and RFB services over JmDNS, answers MCS commands from its own state,
 * serves its screen over RFB 3.3 and streams Dazzle video on the fixed Dazzle port.
 *
 * <pre>
 * Instrument i = new Instrument();
 * i.setOptionLevel(1);      // by default the unit is not optioned for remote use
 * i.jobs().add("C1", "T1", "tech1");
 * i.start();                // returns once both services are registered
 * ...
 * i.stop();                 // closes every socket, unregisters the services (goodbyes in the background)
 * </pre>
 */
public class Instrument {

	public static final String MCS_SERVICE_TYPE = "_jdsusctpsremote._tcp.local.";
	public static final String RFB_SERVICE_TYPE = "_rfb._tcp.local.";
	public static final String NAME_PREFIX = "Remote Control on ";
	private static final long ANNOUNCE_TIMEOUT_MS = 10000;
	private static final String APP_INITIALIZER = "com.daldevex.sctps.SctpsInitializer";

	private final McsServer mMcs = new McsServer(this);
	private final RfbServer mRfb = new RfbServer(this);
	private final DazzleServer mDazzle = new DazzleServer(this);
	private final JobStore mJobs = new JobStore();
	{ JobCommands.register(this); }
	/** The SmartID commands and the network they report: setNetwork, holdLock, setPollDelay. */
	public final SmartIdCommands smartIds = new SmartIdCommands(mMcs, mJobs);

	private int mMcsPortWanted = 0;
	private int mRfbPortWanted = 0;
	private int mDazzlePortWanted = InternalSettings.DEFAULT_DAZZLE_PORT;
	private static JmDNS sJmdns;
	private static Thread sGoodbye;
	private ServiceInfo[] mServices;
	private boolean mVerbose;

	// identity, as announced in the TXT records
	private volatile int mOptionLevel = 0;
	private volatile int mUnitNumber = 1;
	private volatile String mSerial = "SI0001234";
	private volatile String mModel = "Stand-in unit";
	private volatile String mVersion = "2.1.0";
	private volatile String mBuildDate = "2014-03-05";
	private volatile String mHardwareId = "00a1b2c3d4e5f607";
	private volatile String mSeed = "5eed5eed5eed5eed";

	// state the MCS commands report
	private volatile String mFtpServer = "127.0.0.1";
	private volatile String mFtpPath = "jobs";
	private volatile String mFtpUser = "tech";
	private volatile String mFtpPassword = "tech";
	private volatile int mBatteryPercent = 85;
	private volatile boolean mExternalPower = false;
	private volatile int mLedBatt = 3, mLedError = 0, mLedFrame = 1, mLedSync = 1;
	private volatile boolean mDazzlePresent = true;
	private volatile boolean mDazzleEnabled = false;
	private volatile int mDazzleInputPort = 0;
	private volatile int mDazzleStandard = 0;

	// screen
	private volatile int mLastKey = -1;
	private volatile int mKeyCount = 0;

	// ---- life cycle

	/** Opens the three servers, then announces the services; returns when registration is done. */
	public synchronized void start() throws IOException {
		int mcs = mMcs.start(mMcsPortWanted);
		int rfb = mRfb.start(mRfbPortWanted);
		try {
			mDazzle.start(mDazzlePortWanted);
		} catch (IOException e) {
			mMcs.stop();
			mRfb.stop();
			throw new IOException("Dazzle port " + mDazzlePortWanted + " is taken", e);
		}
		log("MCS port " + mcs + ", RFB port " + rfb + ", Dazzle port " + mDazzle.port());
		announce();
	}

	/**
	 * Registers both services with the current TXT values (again, if already announced) and waits
	 * until JmDNS has announced them: only then does it answer the app's queries.
	 */
	public synchronized void announce() throws IOException {
		unannounce();
		awaitGoodbye();
		long started = System.currentTimeMillis();
		JmDNS jmdns = jmdns();
		ServiceInfo mcs = ServiceInfo.create(MCS_SERVICE_TYPE, mcsServiceName(), getMcsPort(), 0, 0, txt());
		ServiceInfo rfb = ServiceInfo.create(RFB_SERVICE_TYPE, rfbServiceName(), getVncPort(), 0, 0, txt());
		jmdns.registerService(mcs);
		jmdns.registerService(rfb);
		mServices = new ServiceInfo[] { mcs, rfb };
		if (!((ServiceInfoImpl) mcs).waitForAnnounced(ANNOUNCE_TIMEOUT_MS)
				|| !((ServiceInfoImpl) rfb).waitForAnnounced(ANNOUNCE_TIMEOUT_MS)) {
			throw new IOException("services not announced within " + ANNOUNCE_TIMEOUT_MS + " ms");
		}
		log("announced '" + mcs.getName() + "' (option level " + mOptionLevel + ") in "
				+ (System.currentTimeMillis() - started) + " ms");
	}

	/**
	 * One JmDNS for all instruments of this class loader, bound to 127.0.0.1 and kept open: its own
	 * host name is probed and announced once (~5 s), later registrations take ~3 s.
	 */
	private static synchronized JmDNS jmdns() throws IOException {
		if (sJmdns == null) {
			sJmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "standin-instrument");
		}
		return sJmdns;
	}

	/** Sends the goodbyes on a thread of its own (JmDNS takes ~4 s over them). */
	private void unannounce() {
		final ServiceInfo[] services = mServices;
		mServices = null;
		if (services == null) {
			return;
		}
		Thread goodbye = new Thread(new Runnable() {
			@Override
			public void run() {
				for (ServiceInfo service : services) {
					sJmdns.unregisterService(service);
				}
			}
		}, "instrument goodbye");
		goodbye.setDaemon(true);
		goodbye.start();
		synchronized (Instrument.class) {
			sGoodbye = goodbye;
		}
	}

	/**
	 * Waits until the services of a stopped instrument are unregistered. A later start waits for
	 * this itself, since a late goodbye for the same name would make the app drop the new service.
	 */
	public static void awaitGoodbye() {
		Thread goodbye;
		synchronized (Instrument.class) {
			goodbye = sGoodbye;
		}
		if (goodbye != null) {
			try {
				goodbye.join(ANNOUNCE_TIMEOUT_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Losing the instrument: closes every server socket and connection at once and unregisters the
	 * services (the goodbyes go out in the background; see awaitGoodbye).
	 */
	public synchronized void stop() {
		mMcs.stop();
		mRfb.stop();
		mDazzle.stop();
		unannounce();
		log("stopped");
	}

	// ---- announcement

	/** The service key string the app looks for, read from the app (never spelled here). */
	public static String serviceKey(String constant) {
		try {
			Field field = Class.forName(APP_INITIALIZER).getDeclaredField(constant);
			field.setAccessible(true);
			return (String) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot read " + constant + " of the app", e);
		}
	}

	public String mcsServiceName() {
		return NAME_PREFIX + serviceKey("SERVICE_TYPE_MCS_KEY_STRING") + " " + mUnitNumber;
	}

	public String rfbServiceName() {
		return NAME_PREFIX + serviceKey("SERVICE_TYPE_VNC_KEY_STRING") + " " + mUnitNumber;
	}

	/** optionInfo: 10 bytes as 20 lowercase hex chars; byte 6 holds the level shifted left by one. */
	public static String optionInfo(int level) {
		byte[] options = new byte[10];
		options[6] = (byte) (level << 1);
		StringBuilder hex = new StringBuilder();
		for (byte b : options) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private Map<String, Object> txt() {
		Map<String, Object> txt = new HashMap<String, Object>();
		txt.put("seed", mSeed);
		txt.put("serial", mSerial);
		txt.put("model", mModel);
		txt.put("builddate", mBuildDate);
		txt.put("version", mVersion);
		txt.put("hardwareID", mHardwareId);
		txt.put("optionInfo", optionInfo(mOptionLevel));
		return txt;
	}

	// ---- what the servers call

	void keyPressed(int key) {
		mLastKey = key;
		mKeyCount++;
		log("key 0x" + Integer.toHexString(key));
	}

	synchronized void configDazzle(int inputPort, int standard) {
		mDazzleInputPort = inputPort;
		mDazzleStandard = standard;
	}

	String ledText() {
		return "Batt = " + mLedBatt + "; Error = " + mLedError + "; Frame = " + mLedFrame + "; Sync = " + mLedSync + ";";
	}

	void log(String text) {
		if (mVerbose) {
			System.out.println("[instrument] " + text);
		}
	}

	// ---- the screen: a background, a title strip and a band showing the last key

	public static final int SCREEN_BACKGROUND = 0x102030;
	public static final int SCREEN_TITLE = 0xC0C0C0;
	public static final int BAND_TOP = 16;
	public static final int BAND_HEIGHT = 28;

	/** Colour (0xRRGGBB) of the key band: red is the key's second byte, green its low byte. */
	public static int bandColour(int key) {
		return ((key >> 8) & 0xff) << 16 | (key & 0xff) << 8 | 0xc0;
	}

	/** Top row of the key band: one of eight places, picked by the key's low three bits. */
	public static int bandY(int key) {
		return BAND_TOP + (key & 7) * BAND_HEIGHT;
	}

	/** The screen as 0xRRGGBB pixels, row by row. */
	public int[] screenRgb() {
		int[] rgb = new int[RfbServer.WIDTH * RfbServer.HEIGHT];
		java.util.Arrays.fill(rgb, SCREEN_BACKGROUND);
		java.util.Arrays.fill(rgb, 0, RfbServer.WIDTH * 10, SCREEN_TITLE);
		int key = mLastKey;
		if (mKeyCount > 0) {
			int top = bandY(key);
			java.util.Arrays.fill(rgb, top * RfbServer.WIDTH, (top + BAND_HEIGHT) * RfbServer.WIDTH, bandColour(key));
		}
		return rgb;
	}

	byte[] screenBgrx() {
		int[] rgb = screenRgb();
		byte[] bgrx = new byte[rgb.length * 4];
		for (int i = 0; i < rgb.length; i++) {
			bgrx[4 * i] = (byte) rgb[i];
			bgrx[4 * i + 1] = (byte) (rgb[i] >> 8);
			bgrx[4 * i + 2] = (byte) (rgb[i] >> 16);
			bgrx[4 * i + 3] = (byte) 0xff;
		}
		return bgrx;
	}

	// ---- Dazzle video: eight colour bars, upright on input 0 (Video), across on input 1 (S-Video)

	static final int[] BARS = { 0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000 };

	int dazzleWidth() {
		return 160;
	}

	/** NTSC (standard 0) frames are 120 rows, PAL (1) 144. */
	int dazzleHeight() {
		return mDazzleStandard == 1 ? 144 : 120;
	}

	/** The colour (0xRRGGBB) of a Dazzle pixel. */
	public int dazzleRgb(int x, int y) {
		int bar = mDazzleInputPort == 1 ? y * BARS.length / dazzleHeight() : x * BARS.length / dazzleWidth();
		return BARS[bar];
	}

	byte[] dazzleYuyv(int width, int height) {
		byte[] yuyv = new byte[width * height * 2];
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x += 2) {
				int[] a = yuv(dazzleRgb(x, y));
				int[] b = yuv(dazzleRgb(x + 1, y));
				yuyv[i++] = (byte) a[0];
				yuyv[i++] = (byte) ((a[1] + b[1]) / 2);
				yuyv[i++] = (byte) b[0];
				yuyv[i++] = (byte) ((a[2] + b[2]) / 2);
			}
		}
		return yuyv;
	}

	/** Full-range BT.601, as the app's converter undoes it. */
	private static int[] yuv(int rgb) {
		int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
		double y = 0.299 * r + 0.587 * g + 0.114 * b;
		return new int[] { clamp(y), clamp(128 + (b - y) * 0.564), clamp(128 + (r - y) * 0.713) };
	}

	private static int clamp(double v) {
		return (int) Math.max(0, Math.min(255, Math.round(v)));
	}

	// ---- settings (before start) and state

	public void setPorts(int mcsPort, int rfbPort, int dazzlePort) {
		mMcsPortWanted = mcsPort;
		mRfbPortWanted = rfbPort;
		mDazzlePortWanted = dazzlePort;
	}

	/** Option level announced in optionInfo; 0 (the default) means not optioned for remote use. */
	public void setOptionLevel(int level) {
		mOptionLevel = level;
	}

	public int getOptionLevel() {
		return mOptionLevel;
	}

	public void setUnitNumber(int number) {
		mUnitNumber = number;
	}

	public void setIdentity(String serial, String model, String version, String buildDate) {
		mSerial = serial;
		mModel = model;
		mVersion = version;
		mBuildDate = buildDate;
	}

	public String getSerial() {
		return mSerial;
	}

	public String getModel() {
		return mModel;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVerbose(boolean verbose) {
		mVerbose = verbose;
	}

	public void setFtp(String server, String path, String user, String password) {
		mFtpServer = server;
		mFtpPath = path;
		mFtpUser = user;
		mFtpPassword = password;
	}

	public String getFtpServer() {
		return mFtpServer;
	}

	public String getFtpPath() {
		return mFtpPath;
	}

	public String getFtpUser() {
		return mFtpUser;
	}

	public String getFtpPassword() {
		return mFtpPassword;
	}

	public void setBattery(int percent, boolean externalPower) {
		mBatteryPercent = percent;
		mExternalPower = externalPower;
	}

	public int getBatteryPercent() {
		return mBatteryPercent;
	}

	public boolean isExternalPower() {
		return mExternalPower;
	}

	/** LED states: 0 off, 1 red on, 2 red blinking, 3 green, 4 amber, 5 amber blinking. */
	public void setLeds(int batt, int error, int frame, int sync) {
		mLedBatt = batt;
		mLedError = error;
		mLedFrame = frame;
		mLedSync = sync;
	}

	public void setDazzlePresent(boolean present) {
		mDazzlePresent = present;
	}

	public boolean isDazzlePresent() {
		return mDazzlePresent;
	}

	void setDazzleEnabled(boolean enabled) {
		mDazzleEnabled = enabled;
	}

	public boolean isDazzleEnabled() {
		return mDazzleEnabled;
	}

	public int getDazzleInputPort() {
		return mDazzleInputPort;
	}

	public int getDazzleStandard() {
		return mDazzleStandard;
	}

	public JobStore jobs() {
		return mJobs;
	}

	/** The command channel: handle(name, handler) adds or replaces a command. */
	public McsServer mcs() {
		return mMcs;
	}

	public int getMcsPort() {
		return mMcs.port();
	}

	public int getVncPort() {
		return mRfb.port();
	}

	public int getDazzlePort() {
		return mDazzle.port();
	}

	public int getMcsConnectCount() {
		return mMcs.connectCount();
	}

	/** The last key received over RFB (-1: none yet); key-up events are not counted. */
	public int lastKey() {
		return mLastKey;
	}

	public int keyCount() {
		return mKeyCount;
	}

	// ---- standalone

	/** Options: --optioned N, --ftp host:port, --mcs-port P, --rfb-port P, --dazzle-port P. */
	public static void main(String[] args) throws Exception {
		final Instrument instrument = new Instrument();
		instrument.setVerbose(true);
		int mcs = 0, rfb = 0, dazzle = InternalSettings.DEFAULT_DAZZLE_PORT;
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			switch (args[i]) {
			case "--optioned":
				instrument.setOptionLevel(Integer.parseInt(value));
				break;
			case "--ftp":
				instrument.setFtp(value, instrument.getFtpPath(), instrument.getFtpUser(), instrument.getFtpPassword());
				break;
			case "--mcs-port":
				mcs = Integer.parseInt(value);
				break;
			case "--rfb-port":
				rfb = Integer.parseInt(value);
				break;
			case "--dazzle-port":
				dazzle = Integer.parseInt(value);
				break;
			default:
				System.err.println("unknown option " + args[i]);
				System.exit(2);
			}
		}
		instrument.setPorts(mcs, rfb, dazzle);
		JobStore.Job job = instrument.jobs().add("1001", "TK-1", "tech1");
		job.active = 1;
		job.modified = new Date();
		instrument.jobs().add("1002", "TK-2", "tech1");
		instrument.start();
		System.out.println("MCS port " + instrument.getMcsPort());
		System.out.println("RFB port " + instrument.getVncPort());
		System.out.println("Dazzle port " + instrument.getDazzlePort());
		System.out.println("Option level " + instrument.getOptionLevel());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				instrument.stop();
				awaitGoodbye();
			}
		});
		Thread.currentThread().join();
	}
}
