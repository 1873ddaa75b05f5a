package com.daldevex.sctps.schutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daldevex.sctps.database.JobData;

import standin.instrument.Plist;

public class ReplyParserTest {

	@Test
	public void ftpConfigReplyGivesEachField() throws Exception {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("password", "secret");
		reply.put("path", "jobs");
		reply.put("server", "127.0.0.1");
		reply.put("username", "tech");
		Map<String, String> ftp = SchResponseParser.parseFtpResponse(Plist.reply("FTPconfig", reply, 0));
		assertEquals("secret", ftp.get(SchResponseParser.KEY_PASSWORD_FTP));
		assertEquals("jobs", ftp.get(SchResponseParser.KEY_PATH_FTP));
		assertEquals("127.0.0.1", ftp.get(SchResponseParser.KEY_SERVER_FTP));
		assertEquals("tech", ftp.get(SchResponseParser.KEY_USERNAME_FTP));
	}

	@Test
	public void resultIsReadFromTheReply() throws Exception {
		assertTrue(SchResponseParser.parseResponseSuccess(Plist.reply("activateJob", null, 0)));
		assertFalse(SchResponseParser.parseResponseSuccess(Plist.reply("activateJob", null, 102)));
	}

	@Test
	public void newJobAndEditJobRepliesGiveTheInstrumentsTime() throws Exception {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("datetime", new Date(1394040000000L));
		assertEquals("2014-03-05 17:20:00", SchResponseParser.parseNewJobResponse(Plist.reply("newJob", reply, 0)).trim());
		assertEquals(null, SchResponseParser.parseNewJobResponse(Plist.reply("editJob", null, 1)));
	}

	@Test
	public void deleteAndExportRepliesGiveTheResult() throws Exception {
		assertTrue(SchResponseParser.parseDelete_ExportJobResponse(Plist.reply("deleteJob", null, 0)));
		assertFalse(SchResponseParser.parseDelete_ExportJobResponse(Plist.reply("markJobExported", null, 1)));
	}

	@Test
	public void jobListReplyGivesEachJobsFields() {
		Map<String, Object> job = new HashMap<String, Object>();
		job.put("active", 1);
		job.put("ban", "C1");
		job.put("cantEdit", true);
		job.put("exported", true);
		job.put("modified", new Date(1394040000000L));
		job.put("ticket", "T1");
		job.put("uuid", "tech1");
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("jobs", Arrays.asList((Object) job));
		List<JobData> jobs = SchResponseParser.parseJobListResponse(Plist.reply("jobList", reply, 0));
		assertEquals(1, jobs.size());
		JobData c1 = jobs.get(0);
		assertEquals("C1 T1 tech1", c1.mBan + " " + c1.mTicket + " " + c1.mUuid);
		assertEquals(1, c1.mActive);
		assertEquals(0, c1.mCanEdit);
		assertEquals(1, c1.mExported);
		assertTrue(c1.mModifiedDate != null);
	}
}
