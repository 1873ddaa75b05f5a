/*
 * Holds one row of the job table in public fields. JobDataDbAdaptor copies these fields into
 * ContentValues and fills them from cursors by column position. toString lists the fields one per
 * line and leaves out the date.
 */
package com.daldevex.sctps.database;

import java.util.Date;

public class JobData {

	public static final String TABLE_NAME = "job";

	public static final String JOB_TABLE_CREATE_STATEMENT = "CREATE TABLE "
			+ TABLE_NAME + " ("
			+ "job_id INTEGER, ban TEXT UNIQUE, modified_date TEXT, ticket TEXT,"
			+ " uuid TEXT, active SHORT, can_edit SHORT, exported SHORT )";

	public int mJobId = 0;

	public String mBan = null;

	public Date mModifiedDate = null;

	public String mTicket = null;

	public String mUuid = null;

	public short mActive = 0;

	public short mCanEdit = 0;

	public short mExported = 0;

	/**
	 * By default editing is on and ban is "0". mModifiedDate stays null, yet insert and update
	 * both format it, so set a date before storing.
	 */
	public JobData() {
		mJobId = 0;
		mModifiedDate = null;
		mTicket = null;
		mUuid = null;
		mActive = 0;
		mCanEdit = 1;
		mExported = 0;
		mBan = "0";

	}

	@Override
	public String toString() {
		String jobId = "ID : " + mJobId + "\n";
		String ban = "Ban : " + mBan + "\n";
		String ticket = "Ticket : " + mTicket + "\n";
		String uuid = "UUID : " + mUuid + "\n";
		String canEdit = "canEdit : " + mCanEdit + "\n";
		String isActive = "isActive : " + mActive + "\n";
		String isExported = "isExported : " + mExported + "\n";
		String jobDetail = "Job Details : " + "\n" + jobId + ban + ticket + uuid
				+ canEdit + isActive + isExported;

		return jobDetail;

	}

}
