package com.daldevex.sctps.cloudsync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelUpdaterTest {

	@Rule
	public CloudRule cloud = new CloudRule();

	static String key(File plist, String key) throws Exception {
		return ((NSDictionary) PropertyListParser.parse(plist)).objectForKey(key).toString();
	}

	@Test
	public void theChannelIsReplacedOnlyWhenItsLastModifiedChanges() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File channel = new File(context.getFilesDir(), "Documents/Channel.plist");
		String served = cloud.mCloud.baseUrl() + "autoupdate/accessories.plist";
		final List<Integer> results = new ArrayList<Integer>();
		ChannelUpdater updater = new ChannelUpdater(context);
		updater.setListener(status -> results.add(status));

		updater.run();
		assertEquals(served, key(channel, "accessoriesURL"));

		// the shipped channel again: kept while the server's time is the same, replaced after
		PropertyListParser.saveAsXML(PropertyListParser.parse(context.getAssets().open("initialchannel.plist")), channel);
		updater.run();
		assertEquals("https://content-store.example/autoupdate/accessories.plist", key(channel, "accessoriesURL"));
		cloud.mCloud.setLastModified("/channel.plist", CloudRule.SERVED_TIME + 60000);
		updater.run();
		assertEquals(served, key(channel, "accessoriesURL"));
		assertEquals(Arrays.asList(0, 1, 0), results);
	}
}
