package com.daldevex.sctps.network.requesthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.daldevex.sctps.cloudsync.CloudRule;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.utils.InternalSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/** What the app makes of the video service's replies that are not its data. */
@RunWith(RobolectricTestRunner.class)
public class VideoRequestHandlerCatalogTest {

	@Rule
	public CloudRule cloud = new CloudRule();

	/** On a mobile network whose internet probe (the stand-in) answers. */
	@Before
	public void online() throws Exception {
		Host host = new Host();
		host.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		NetworkStateManager network = new NetworkStateManager(host.app);
		InternalSettings.setNetworkStateManager(network);
		// isIPConnected turns true only after a while, so this polls every 20 ms for up to 10 s;
		// the assert then fails the setup instead of letting a test run offline.
		for (long end = System.currentTimeMillis() + 10000; !network.isIPConnected() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(network.isIPConnected());
	}

	/** The message of the error result a find_video_by_id gets when the service answers so. */
	private String errorFor(CloudStandIn.Handler service) throws Exception {
		// Each call replaces the handler for POST /services/library before the request is made.
		cloud.mCloud.route("POST", "/services/library", service);
		JSONObject result = new VideoRequestHandlerCatalog("token").getVideoJSON("3001").getJSONObject("result");
		assertEquals("error", result.getString("status"));
		return result.getString("message");
	}

	@Test
	public void aReplyNotInJsonIsASystemError() throws Exception {
		assertEquals("System error. Please try again later.",
				errorFor(ex -> ex.reply(200, "text/html", "<html><body>Service unavailable</body></html>")));
	}

	@Test
	public void aStatusOtherThan200IsASystemError() throws Exception {
		assertEquals("System error. Please try again later.",
				errorFor(ex -> ex.reply(500, "application/json;charset=UTF-8", "{\"error\":\"internal\"}")));
	}

	@Test
	public void aBodyThatIsNoJsonObjectCannotConnect() throws Exception {
		assertEquals("Unable to connect to server. Please try again later.",
				errorFor(ex -> ex.reply(200, "application/json;charset=UTF-8", "null")));
	}

	@Test
	public void aServiceDownTimesOut() throws Exception {
		cloud.mCloud.stop();
		assertEquals("Connection time out. Please try after some time.", errorFor(ex -> ex.reply(200, "text/plain", "")));
	}
}
