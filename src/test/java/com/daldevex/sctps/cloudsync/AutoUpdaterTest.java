package com.daldevex.sctps.cloudsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdaterTest {

	@Rule
	public CloudRule cloud = new CloudRule();

	final Context mContext = RuntimeEnvironment.getApplication();
	final File mDocuments = new File(mContext.getFilesDir(), "Documents");
	final List<String> mResults = new ArrayList<String>();

	void sync() {
		ChannelUpdater channel = new ChannelUpdater(mContext);
		channel.setListener(status -> mResults.add("channel " + status));
		channel.run();
		AutoUpdater updater = new AutoUpdater(mContext);
		updater.setListener((key, status) -> mResults.add(key + " " + status));
		updater.run();
	}

	static Map<String, String> contents(File dir) throws Exception {
		Map<String, String> contents = new TreeMap<String, String>();
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isDirectory()) {
				for (Map.Entry<String, String> inner : contents(file).entrySet()) {
					contents.put(file.getName() + "/" + inner.getKey(), inner.getValue());
				}
			} else {
				contents.put(file.getName(), new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
			}
		}
		return contents;
	}

	@Test
	public void accessoriesUpdateLandsNewFilesAndRewritesTheList() throws Exception {
		mDocuments.mkdirs();
		NSDictionary old = new NSDictionary();
		old.put("filename", "old_leads.png");
		PropertyListParser.saveAsXML(new NSArray(old), new File(mDocuments, "accessories.plist"));

		sync();

		assertEquals(Arrays.asList("channel 0", "0 0", "1 0", "2 0", "-1 102"), mResults);
		File served = new File("stubs/cloud/data/files/accessories");
		for (String name : new String[] { "test_leads.png", "carrying_case.png" }) {
			assertArrayEquals(Files.readAllBytes(new File(served, name).toPath()), Files.readAllBytes(new File(mDocuments, "accessories/" + name).toPath()));
		}
		NSArray list = (NSArray) PropertyListParser.parse(new File(mDocuments, "accessories.plist"));
		assertEquals(2, list.count());
		NSDictionary first = (NSDictionary) list.objectAtIndex(0);
		assertEquals("test_leads.png", first.objectForKey("filename").toString());
		assertEquals("Test lead set", first.objectForKey("name").toString());
		assertEquals("TL-150", first.objectForKey("part").toString());
		assertNull(first.objectForKey("url"));
		assertEquals("carrying_case.png", ((NSDictionary) list.objectAtIndex(1)).objectForKey("filename").toString());
	}

	@Test
	public void withTheCloudDownTheContentStaysAsItWas() throws Exception {
		sync();
		Map<String, String> before = contents(mDocuments);
		cloud.mCloud.setLastModified("/channel.plist", CloudRule.SERVED_TIME + 60000);
		cloud.mCloud.setLastModified("/autoupdate/accessories.plist", CloudRule.SERVED_TIME + 60000);
		cloud.mCloud.stop();
		mResults.clear();

		sync();

		assertEquals(Arrays.asList("channel -1", "0 -5", "1 -5", "2 -5", "-1 102"), mResults);
		assertEquals(before, contents(mDocuments));
		assertFalse(before.isEmpty());
	}
}
