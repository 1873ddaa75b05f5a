package com.daldevex.sctps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.instrument.Plist;

@RunWith(RobolectricTestRunner.class)
public class JobTableTest {

	static Map<String, Object> job(String ban, String ticket, int active, boolean exported) {
		Map<String, Object> job = new HashMap<String, Object>();
		job.put("active", active);
		job.put("ban", ban);
		job.put("cantEdit", exported);
		job.put("exported", exported);
		job.put("modified", new Date(1394040000000L));
		job.put("ticket", ticket);
		job.put("uuid", "tech1");
		return job;
	}

	static String jobListReply(Object... jobs) {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("jobs", new ArrayList<Object>(Arrays.asList(jobs)));
		return Plist.reply("jobList", reply, 0);
	}

	@Test
	public void jobListReplyReplacesTheJobTable() {
		Context context = RuntimeEnvironment.getApplication();
		SchJobManager manager = SchJobManager.getInstance(context);
		manager.onResponseReceived(1, jobListReply(job("C1", "T1", 1, false), job("C2", "T2", 0, true)), null);
		manager.onResponseReceived(1, jobListReply(job("C3", "T3", 0, false)), null);

		JobDataDbAdaptor table = new JobDataDbAdaptor(context);
		table.open();
		List<JobData> rows = table.getList(null, "modified_date");
		assertEquals(1, rows.size());
		assertEquals("C3", rows.get(0).mBan);
		assertEquals("T3", rows.get(0).mTicket);
		assertEquals(1, rows.get(0).mCanEdit);
	}

	@Test
	public void anEmptyJobListEmptiesTheTable() {
		Context context = RuntimeEnvironment.getApplication();
		SchJobManager manager = SchJobManager.getInstance(context);
		manager.onResponseReceived(1, jobListReply(job("C1", "T1", 1, true)), null);
		manager.onResponseReceived(1, jobListReply(), null);
		JobDataDbAdaptor table = new JobDataDbAdaptor(context);
		table.open();
		List<JobData> rows = table.getList(null, "modified_date");
		assertTrue(rows == null || rows.isEmpty());
	}
}
