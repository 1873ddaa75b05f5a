package com.daldevex.sctps.cloudsync;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import standin.cloud.CloudStandIn;

/**
 * Runs the cloud stand-in for one test, on a copy of stubs/cloud/data that the test may edit as
 * the content's publisher would, and points the app's settings at it. The app's internet probe
 * reaches a loopback port of its own (the internet), so the internet can be up while the
 * stand-in is down.
 */
public class CloudRule extends ExternalResource {

	/** Last-Modified of the stand-in's channel and index files, unless a test sets another. */
	static final long SERVED_TIME = 1385113683000L;
	static final String PROBE = "sctps.probe.url";

	CloudStandIn mCloud;
	File mData;
	private ServerSocket mInternet;
	private final Map<String, String> mEarlier = new HashMap<String, String>();

	@Override
	protected void before() throws Throwable {
		mData = Files.createTempDirectory("cloud-data").toFile();
		Path from = new File("stubs/cloud/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, mData.toPath().resolve(from.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		CloudStandIn.trustForThisJvm();
		mCloud = new CloudStandIn(mData);
		mCloud.start();
		for (String path : new String[] { "/channel.plist", "/autoupdate/accessories.plist", "/autoupdate/manual.plist", "/autoupdate/quickcard.plist" }) {
			mCloud.setLastModified(path, SERVED_TIME);
		}
		for (Map.Entry<String, String> setting : mCloud.appSettings().entrySet()) {
			mEarlier.put(setting.getKey(), System.getProperty(setting.getKey()));
			System.setProperty(setting.getKey(), setting.getValue());
		}
		internet(true);
		// as a new process has them: the licenser keeps its SimpleDB client (and so the
		// endpoint) in a static field, the sync service its state
		CloudLicenser.mAmazonClientManager = null;
		CloudSyncManager.sState = 2;
	}

	/** The internet comes (a loopback port takes the probe's connections) or goes (it refuses them). */
	void internet(boolean up) throws IOException {
		if (mInternet != null) {
			mInternet.close();
			mInternet = null;
		}
		if (up) {
			mInternet = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			System.setProperty(PROBE, "http://127.0.0.1:" + mInternet.getLocalPort() + "/");
		}
	}

	@Override
	protected void after() {
		mCloud.stop();
		try {
			internet(false);
			try (Stream<Path> files = Files.walk(mData.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		} catch (IOException e) {
			// a temporary folder left behind
		}
		for (Map.Entry<String, String> setting : mEarlier.entrySet()) {
			if (setting.getValue() == null) {
				System.clearProperty(setting.getKey());
			} else {
				System.setProperty(setting.getKey(), setting.getValue());
			}
		}
	}
}
