package com.daldevex.sctps.network;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;

/**
 * Gives the SimpleDB client of the cloud licenser. The endpoint is the setting
 * "sctps.sdb.endpoint" (a system property), by default the SimpleDB service. The tree holds no
 * credentials, so the client signs nothing.
 */
public class AmazonClientManager {

	public static final String ENDPOINT_SETTING = "sctps.sdb.endpoint";
	public static final String DEFAULT_ENDPOINT = "https://sdb.amazonaws.com";

	private AmazonSimpleDBClient mSdbClient;

	/**
	 * The client is built once, on the first call. Synchronized, so concurrent callers share one
	 * client. The endpoint property is read only then, and later changes are ignored.
	 */
	public synchronized AmazonSimpleDBClient sdb() {
		if (mSdbClient == null) {
			mSdbClient = new AmazonSimpleDBClient(new AnonymousAWSCredentials());
			mSdbClient.setEndpoint(System.getProperty(ENDPOINT_SETTING, DEFAULT_ENDPOINT));
		}
		return mSdbClient;
	}
}
