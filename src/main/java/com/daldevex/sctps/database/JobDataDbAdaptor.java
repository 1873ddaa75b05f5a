/*
 * Reads and writes the job table through the static connection in AbstractDatabase, so open() must
 * come before any call and close() after. Rows map to and from JobData by a fixed column order,
 * and dates go to and from text through dateFormat. Writes report 0 on success, -3 for a null job
 * and -4 when a caught exception was logged. Reads return null both on failure and when no row
 * matches.
 */
package com.daldevex.sctps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;

import com.daldevex.sctps.utils.JdsuLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JobDataDbAdaptor extends AbstractDatabase {
	/**
	 * Column names; they must match the CREATE TABLE text in JobData and AbstractDatabase.
	 */
	public static final String JOB_ID_KEY = "job_id";
	public static final String BAN_KEY = "ban";
	public static final String MODIFIED_DATE_KEY = "modified_date";
	public static final String TICKET_KEY = "ticket";
	public static final String UUID_KEY = "uuid";
	public static final String ACTIVE_KEY = "active";
	public static final String CAN_EDIT_KEY = "can_edit";
	public static final String EXPORTED_KEY = "exported";

	/**
	 * Dates are stored as text in this pattern and parsed back with it, for example "2014-03-05
	 * 17:20:00". One per adaptor: SimpleDateFormat is not thread-safe, and the loaders read on
	 * their own threads.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public JobDataDbAdaptor(Context context) {
		super(context);

		mTableName = JobData.TABLE_NAME;
	}

	/**
	 * Acts as an upsert keyed on ban. It tries a plain insert first. If the ban is already taken,
	 * the UNIQUE constraint throws and the existing row is updated with every field except job_id
	 * and ban. For example, inserting ban "42" when that ban already exists leaves the row count
	 * unchanged, overwrites the ticket, uuid, flags and date, and keeps the old job_id.
	 */
	public long insert(JobData job) {
		if (job == null)
			return -3;

		int ret = -4;

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(JOB_ID_KEY, job.mJobId);
			initialValues.put(MODIFIED_DATE_KEY,
					dateFormat.format(job.mModifiedDate));

			initialValues.put(TICKET_KEY, job.mTicket);
			initialValues.put(UUID_KEY, job.mUuid);
			initialValues.put(ACTIVE_KEY, job.mActive);
			initialValues.put(CAN_EDIT_KEY, job.mCanEdit);
			initialValues.put(EXPORTED_KEY, job.mExported);
			initialValues.put(BAN_KEY, job.mBan);

			sSqliteDatabase
					.insertOrThrow(JobData.TABLE_NAME, null, initialValues);
			ret = 0;

		} catch (SQLiteConstraintException exception) {
			// the ban already exists, so update that row instead
			ContentValues initialValues = new ContentValues();

			initialValues.put(MODIFIED_DATE_KEY,
					dateFormat.format(job.mModifiedDate));

			initialValues.put(TICKET_KEY, job.mTicket);
			initialValues.put(UUID_KEY, job.mUuid);
			initialValues.put(ACTIVE_KEY, job.mActive);
			initialValues.put(CAN_EDIT_KEY, job.mCanEdit);
			initialValues.put(EXPORTED_KEY, job.mExported);
			sSqliteDatabase.update(JobData.TABLE_NAME, initialValues,
					BAN_KEY + "=?",
					new String[] { String.valueOf(job.mBan) });
			ret = 0;
		} catch (Exception exception) {
			JdsuLog.dumpException("Database", exception);
		}
		return ret;

	}

	/**
	 * Runs a single statement that returns no rows. It returns true only when execSQL completes.
	 * Only SQLException is caught, so other exceptions, such as a null connection before open(),
	 * propagate.
	 */
	public boolean execRawQuery(String query) {
		boolean ret = false;
		try {
			sSqliteDatabase.execSQL(query);
			ret = true;
		} catch (SQLException exception) {
			JdsuLog.dumpException("Database", exception);
		}

		return ret;
	}

	/**
	 * Matches the row by banId, so the row's ban itself can be changed to job.mBan; the
	 * row keeps its active flag. Returns 0 even when no row matched.
	 */
	public long update(JobData job, String banId) {
		if (job == null)
			return -3;

		int ret = -4;
		try {
			ContentValues args = new ContentValues();

			args.put(JOB_ID_KEY, job.mJobId);
			args.put(MODIFIED_DATE_KEY,
					dateFormat.format(job.mModifiedDate));

			args.put(TICKET_KEY, job.mTicket);
			args.put(UUID_KEY, job.mUuid);
			args.put(CAN_EDIT_KEY, job.mCanEdit);
			args.put(EXPORTED_KEY, job.mExported);
			args.put(BAN_KEY, job.mBan);

			// If job.mBan already belongs to a different row, the UNIQUE constraint throws here,
			// and the method logs it and returns -4.
			sSqliteDatabase.update(JobData.TABLE_NAME, args, BAN_KEY + "=?",
					new String[] { String.valueOf(banId) });
			ret = 0;

		} catch (Exception exception) {
			JdsuLog.dumpException("Database", exception);
		}

		return ret;
	}

	/**
	 * The where text is used as raw SQL with no bound arguments. A null or empty clause deletes
	 * all rows and returns the count, which is 0 for an empty table. A clause that matches nothing
	 * returns -4, the same as a failure; for example, delete("ban='7'") with no such row gives -4.
	 */
	public long delete(String where) {
		int ret = -4;
		try {
			int count = sSqliteDatabase.delete(JobData.TABLE_NAME, where, null);

			if (count > 0)
				return count;

			if ((where == null || where.length() <= 0) && count == 0)
				return count;

		} catch (Exception exception) {
			JdsuLog.dumpException("Database", exception);
		}

		return ret;

	}

	/**
	 * Runs a DISTINCT query with raw where and orderBy clauses. It returns null rather than an
	 * empty list when no row matches. Cursor indexes 0 to 7 follow the projection array, and
	 * getData uses the same order.
	 */
	public ArrayList<JobData> getList(String where, String orderBy) {
		Cursor cursor = null;

		try {
			cursor = sSqliteDatabase.query(true, JobData.TABLE_NAME,
					new String[] { JOB_ID_KEY, MODIFIED_DATE_KEY, TICKET_KEY,
							UUID_KEY, ACTIVE_KEY, CAN_EDIT_KEY, EXPORTED_KEY,
							BAN_KEY }, where, null, null, null, orderBy, null);
		} catch (Exception e) {
			JdsuLog.dumpException("Database", e);
		}

		if (cursor == null)
			return null;

		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}

			return null;
		}

		ArrayList<JobData> list = new ArrayList<JobData>();

		do {
			JobData jobData = new JobData();

			jobData.mJobId = cursor.getInt(0);
			Date modifiedDate = null;

			try {
				// A date text that does not match the pattern leaves mModifiedDate null, and the
				// row is still added.
				modifiedDate = dateFormat.parse(cursor.getString(1));
			} catch (ParseException e) {

				e.printStackTrace();
			}
			jobData.mModifiedDate = modifiedDate;
			jobData.mTicket = cursor.getString(2);
			jobData.mUuid = cursor.getString(3);
			jobData.mActive = cursor.getShort(4);
			jobData.mCanEdit = cursor.getShort(5);
			jobData.mExported = cursor.getShort(6);
			jobData.mBan = cursor.getString(7);
			list.add(jobData);
		} while (cursor.moveToNext());

		cursor.close();

		return list;
	}

	/**
	 * Returns only the first matching row and applies no ordering, so when several rows match,
	 * which one comes back is not fixed.
	 */
	public JobData getData(String where) {
		Cursor cursor = null;

		try {
			cursor = sSqliteDatabase.query(true, JobData.TABLE_NAME,
					new String[] { JOB_ID_KEY, MODIFIED_DATE_KEY, TICKET_KEY,
							UUID_KEY, ACTIVE_KEY, CAN_EDIT_KEY, EXPORTED_KEY,
							BAN_KEY }, where, null, null, null, null, null);
		} catch (Exception e) {
			JdsuLog.dumpException("Database", e);
		}

		if (cursor == null)
			return null;

		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}

			return null;
		}

		JobData jobData = new JobData();

		jobData.mJobId = cursor.getInt(0);
		Date modifiedDate = null;

		try {
			modifiedDate = dateFormat.parse(cursor.getString(1));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		jobData.mModifiedDate = modifiedDate;
		jobData.mTicket = cursor.getString(2);
		jobData.mUuid = cursor.getString(3);
		jobData.mActive = cursor.getShort(4);
		jobData.mCanEdit = cursor.getShort(5);
		jobData.mExported = cursor.getShort(6);
		jobData.mBan = cursor.getString(7);

		cursor.close();
		return jobData;
	}

}
