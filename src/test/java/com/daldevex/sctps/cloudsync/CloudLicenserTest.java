package com.daldevex.sctps.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.daldevex.sctps.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudLicenserTest {

	@Rule
	public CloudRule cloud = new CloudRule();

	@Test
	public void attemptsAreReportedAndTheLicenceIsRefused() {
		Context context = RuntimeEnvironment.getApplication();
		Hashtable<String, String> attempt = new Hashtable<String, String>();
		attempt.put("unitOpt", "2");
		attempt.put("dbOpt", "3");
		attempt.put("date", "2026/01/02 03:04:05");
		attempt.put("", "true");
		Hashtable<String, Hashtable<String, String>> attempts = new Hashtable<String, Hashtable<String, String>>();
		attempts.put("SN12345", attempt);
		FileUtils.saveAttemptsDictionary(context, attempts);

		final List<Integer> results = new ArrayList<Integer>();
		CloudLicenser licenser = new CloudLicenser(context);
		licenser.setListener(status -> results.add(status));
		licenser.updateData();

		Map<String, String> stored = cloud.mCloud.simpleDb().items("sctpsreport").get("SN12345");
		assertEquals("2", stored.get("unitOpt"));
		assertEquals("3", stored.get("dbOpt"));
		assertEquals("2026/01/02 03:04:05", stored.get("date"));
		assertFalse(new File(context.getFilesDir(), "sctpsreport/attempts.obj").exists());
		assertEquals(Arrays.asList(-1), results);
		for (String request : cloud.mCloud.requests()) {
			assertFalse(request, request.contains("license"));
		}
		assertFalse(new File(context.getCacheDir(), "license.db").exists());
	}
}
