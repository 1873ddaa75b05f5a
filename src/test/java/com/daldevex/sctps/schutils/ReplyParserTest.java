package com.daldevex.sctps.schutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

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
}
