package com.daldevex.sctps.cloudsync;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.Map;

import standin.cloud.CloudStandIn;

/** Runs the cloud stand-in for one test and points the app's settings at it. */
public class CloudRule extends ExternalResource {

	/** Last-Modified of the stand-in's channel and index files, unless a test sets another. */
	static final long SERVED_TIME = 1385113683000L;

	public CloudStandIn mCloud;
	private final Map<String, String> mEarlier = new java.util.HashMap<String, String>();

	@Override
	protected void before() throws Throwable {
		CloudStandIn.trustForThisJvm();
		mCloud = new CloudStandIn(new File("stubs/cloud/data"));
		mCloud.start();
		for (String path : new String[] { "/channel.plist", "/autoupdate/accessories.plist", "/autoupdate/manual.plist", "/autoupdate/quickcard.plist" }) {
			mCloud.setLastModified(path, SERVED_TIME);
		}
		for (Map.Entry<String, String> setting : mCloud.appSettings().entrySet()) {
			mEarlier.put(setting.getKey(), System.getProperty(setting.getKey()));
			System.setProperty(setting.getKey(), setting.getValue());
		}
		// the licenser keeps its SimpleDB client (and so the endpoint) in a static field
		CloudLicenser.mAmazonClientManager = null;
	}

	@Override
	protected void after() {
		mCloud.stop();
		for (Map.Entry<String, String> setting : mEarlier.entrySet()) {
			if (setting.getValue() == null) {
				System.clearProperty(setting.getKey());
			} else {
				System.setProperty(setting.getKey(), setting.getValue());
			}
		}
	}
}
