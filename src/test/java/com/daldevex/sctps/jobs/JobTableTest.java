/*
 * Drives SchJobManager the way instrument replies would: each call to onResponseReceived passes a
 * command code, a plist reply built by Plist.reply and the job the request was about, and the
 * app's job table is then read back through JobDataDbAdaptor. Each test first loads a jobList
 * (code 1) to set the table, then checks which later replies change rows. A reply's result of 0
 * applies the change and 1 leaves the table as it was, as the activate, add and export tests show.
 */
package com.daldevex.sctps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.host.Host;
import com.daldevex.sctps.utils.FileUtils;

import org.junit.Before;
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

	/**
	 * One job dictionary as a jobList reply lists it; cantEdit follows exported, and a job sent
	 * with exported false reads back with mCanEdit 1.
	 */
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

	/**
	 * All given jobs go under the jobs key of a jobList reply with result 0; with no arguments the
	 * list is empty, which clears the table.
	 */
	static String jobListReply(Object... jobs) {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("jobs", new ArrayList<Object>(Arrays.asList(jobs)));
		return Plist.reply("jobList", reply, 0);
	}

	/** The job manager keeps its first Context: each test starts as a fresh process. */
	@Before
	public void freshStart() {
		new Host();
	}

	/**
	 * Opens a fresh adaptor and looks the row up by its ban; the tests take a null result to mean
	 * no such row.
	 */
	static JobData row(Context context, String ban) {
		JobDataDbAdaptor table = new JobDataDbAdaptor(context);
		table.open();
		return table.getData("ban='" + ban + "'");
	}

	/**
	 * A reply carrying a datetime, for commands whose stored row takes its modified date from the
	 * instrument; result is passed through so a test can make the command fail.
	 */
	static String dated(String command, int result) {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("datetime", new Date(1394040000000L));
		return Plist.reply(command, reply, result);
	}

	@Test
	public void activateMovesTheMarkerOnlyOnSuccess() {
		Context context = RuntimeEnvironment.getApplication();
		SchJobManager manager = SchJobManager.getInstance(context);
		manager.onResponseReceived(1, jobListReply(job("C1", "T1", 1, false), job("C2", "T2", 0, false)), null);
		// Result 1 fails, so C1 keeps the active marker.
		manager.onResponseReceived(8, Plist.reply("activateJob", null, 1), "C2");
		assertEquals(1, row(context, "C1").mActive);
		// Result 0 succeeds: the marker leaves C1 and lands on C2, the ban given with the reply.
		manager.onResponseReceived(8, Plist.reply("activateJob", null, 0), "C2");
		assertEquals(0, row(context, "C1").mActive);
		assertEquals(1, row(context, "C2").mActive);
	}

	@Test
	public void addStoresTheJobWithTheInstrumentsTime() {
		Context context = RuntimeEnvironment.getApplication();
		SchJobManager manager = SchJobManager.getInstance(context);
		manager.onResponseReceived(1, jobListReply(), null);
		JobData job = new JobData();
		job.mBan = "C5";
		job.mTicket = "T5";
		job.mUuid = "tech5";
		// A failed newJob stores nothing.
		manager.onResponseReceived(3, dated("newJob", 1), job);
		assertEquals(null, row(context, "C5"));
		manager.onResponseReceived(3, dated("newJob", 0), job);
		assertEquals("T5", row(context, "C5").mTicket);
		assertTrue(row(context, "C5").mModifiedDate != null);
	}

	@Test
	public void editUpdatesTheRowByItsOldBanAndKeepsItActive() {
		Context context = RuntimeEnvironment.getApplication();
		SchJobManager manager = SchJobManager.getInstance(context);
		manager.onResponseReceived(1, jobListReply(job("C1", "T1", 1, false)), null);
		JobData old = new JobData();
		old.mBan = "C1";
		old.mTicket = "T1";
		JobData edited = new JobData();
		edited.mBan = "C7";
		edited.mTicket = "T7";
		edited.mUuid = "tech7";
		// The pair is the old job, then the edited one; the row is found by the old ban C1, so C1
		// is gone afterwards and C7 keeps C1's active 1.
		manager.onResponseReceived(5, dated("editJob", 0), new Pair<JobData, JobData>(old, edited));
		assertEquals(null, row(context, "C1"));
		JobData c7 = row(context, "C7");
		assertEquals("T7 tech7", c7.mTicket + " " + c7.mUuid);
		assertEquals(1, c7.mActive);
	}

	@Test
	public void getJobWritesTheQueueFileAndMarkJobExportedMarksTheRow() {
		Context context = RuntimeEnvironment.getApplication();
		SchJobManager manager = SchJobManager.getInstance(context);
		manager.onResponseReceived(1, jobListReply(job("C1", "T1", 1, false)), null);
		JobData c1 = row(context, "C1");
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("data", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<job dateTime=\"2014-03-05_17:20:00\"\n"
				+ "\tticket=\"T1\"\n\tcircuit=\"C1\"\n\ttechid=\"tech1\">\n\t<meter>\n\t</meter>\n</job>\n");
		// The getJob data goes to the export queue, and the queued job carries ban, ticket and a
		// modified date.
		manager.onResponseReceived(25, Plist.reply("getJob", reply, 0), c1);
		List<JobData> queue = FileUtils.getExportJobList(context);
		assertEquals(1, queue.size());
		assertEquals("C1 T1", queue.get(0).mBan + " " + queue.get(0).mTicket);
		assertTrue(queue.get(0).mModifiedDate != null);

		// A failed mark leaves mExported at 0, and the test expects no C1_T1_tech1.xml in the
		// files directory.
		manager.onResponseReceived(6, Plist.reply("markJobExported", null, 1), c1);
		assertEquals(0, row(context, "C1").mExported);
		assertFalse(new java.io.File(context.getFilesDir(), "C1_T1_tech1.xml").exists());
		// The job is fetched again before the mark that succeeds and sets mExported to 1.
		manager.onResponseReceived(25, Plist.reply("getJob", reply, 0), c1);
		manager.onResponseReceived(6, Plist.reply("markJobExported", null, 0), c1);
		assertEquals(1, row(context, "C1").mExported);
	}

	@Test
	public void jobListReplyReplacesTheJobTable() {
		Context context = RuntimeEnvironment.getApplication();
		SchJobManager manager = SchJobManager.getInstance(context);
		manager.onResponseReceived(1, jobListReply(job("C1", "T1", 1, false), job("C2", "T2", 0, true)), null);
		// The second list replaces the whole table rather than adding C3 to it.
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
		// An empty table may come back as null or as an empty list; both pass.
		manager.onResponseReceived(1, jobListReply(), null);
		JobDataDbAdaptor table = new JobDataDbAdaptor(context);
		table.open();
		List<JobData> rows = table.getList(null, "modified_date");
		assertTrue(rows == null || rows.isEmpty());
	}
}
