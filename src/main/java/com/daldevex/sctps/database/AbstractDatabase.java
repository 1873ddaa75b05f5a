/*
 * Shares one writable SQLite connection to Sctps.db, and the open helper behind it, across every
 * subclass instance through static fields guarded by a static reference count. open() builds or
 * reopens the connection only when the count is zero, then increments it. close() releases one
 * reference. forceClose() drops everything at once. Subclasses set mTableName in their constructor
 * so that aggregate can run a single-value query on their own table. The nested helper creates the
 * job and video tables, and on a version change it drops both tables and recreates them empty.
 */
package com.daldevex.sctps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldevex.sctps.utils.JdsuLog;

public abstract class AbstractDatabase {

	public static final String DATABASE_NAME = "Sctps.db";
	/**
	 * Raising this makes the helper's onUpgrade run, and that drops every stored job and video
	 * row.
	 */
	public static final int DATABASE_VERSION = 2;
	/**
	 * These references persist after close(): close() shuts them but only forceClose() sets them
	 * to null, so open() checks isOpen() before reusing the connection.
	 */
	public static DatabaseHelper sDatabaseHelper = null;
	public static SQLiteDatabase sSqliteDatabase = null;

	/**
	 * Static, so it counts unmatched open() calls over all adaptor instances together. For
	 * example, two adaptors each call open() and the count is 2; the first close() brings it to 1
	 * and the connection stays open.
	 */
	private static int mRefenenceNumber = 0;
	protected String mTableName = null;

	public final Context mContext;

	public AbstractDatabase(Context context) {
		mContext = context;
	}

	public AbstractDatabase open() throws SQLException {
		if (mRefenenceNumber == 0) {
			if (sDatabaseHelper == null)
				sDatabaseHelper = new DatabaseHelper(mContext);

			if (sSqliteDatabase == null || !sSqliteDatabase.isOpen())
				sSqliteDatabase = sDatabaseHelper.getWritableDatabase();
		}
		mRefenenceNumber++;
		return this;
	}

	/**
	 * Builds, for example, "select count(job_id) from job where active=1"; all three strings go in
	 * as raw SQL text. Returns the first column of the first row as an int, or 0 when the query
	 * throws, for instance on a null connection before open(), or when it yields no row.
	 */
	public int aggregate(String aFunction, String aField, String aPredicate) {
		String query = " select " + aFunction + "(" + aField + ") from "
				+ mTableName;

		if (aPredicate != null && aPredicate.length() > 0)
			query += " where " + aPredicate;

		Cursor cursor = null;
		int retValue = 0;

		try {
			cursor = sSqliteDatabase.rawQuery(query, null);
		} catch (Exception e) {
			JdsuLog.e("Database", mTableName + " query execution failed ");
			JdsuLog.dumpException(e);
		}

		if (cursor != null && cursor.moveToFirst()) {
			retValue = cursor.getInt(0);
			cursor.close();
		}
		return retValue;
	}

	/**
	 * Does nothing when the count is already 0; otherwise decrements first, and only the call that
	 * brings the count to 0 closes the database and the helper.
	 */
	public void close() {
		if (mRefenenceNumber == 0)
			return;
		--mRefenenceNumber;
		if (mRefenenceNumber == 0) {
			sSqliteDatabase.close();
			sDatabaseHelper.close();
		}
	}

	/**
	 * Ignores the count and closes and nulls both objects, so the next open() starts from a new
	 * helper and connection.
	 */
	public static void forceClose() {
		mRefenenceNumber = 0;

		if (sSqliteDatabase != null) {
			sSqliteDatabase.close();
			sSqliteDatabase = null;
		}

		if (sDatabaseHelper != null) {
			sDatabaseHelper.close();
			sDatabaseHelper = null;
		}
	}

	/**
	 * Inside AbstractDatabase this name means this nested class and not the package's top-level
	 * DatabaseHelper, which opens license.db.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			JdsuLog.i("Database", "Creating Database, Version: "
					+ DATABASE_VERSION);

			// These statements repeat JobData.JOB_TABLE_CREATE_STATEMENT and
			// VideoData.VIDEO_TABLE_CREATE_STATEMENT, and they must stay the same. The UNIQUE
			// constraint on ban is what JobDataDbAdaptor.insert relies on to turn a repeated ban
			// into an update.
			db
					.execSQL("CREATE TABLE "
							+ JobData.TABLE_NAME
							+ " ("
							+ "job_id INTEGER, ban TEXT UNIQUE, modified_date TEXT, ticket TEXT,"
							+ " uuid TEXT, active SHORT, can_edit SHORT, exported SHORT )");
			db
					.execSQL("CREATE TABLE "
							+ VideoData.TABLE_NAME
							+ " ("
							+ "video_id TEXT UNIQUE, title TEXT, modified_date TEXT, long_description TEXT, "
							+ "short_description TEXT, best_asset_id TEXT, duration INTEGER, watched SHORT, "
							+ "video_url TEXT, image_uri TEXT, image_name TEXT, extra TEXT )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			JdsuLog.i("Database", "Upgrading database from version "
					+ oldVersion + " to " + newVersion);

			db.execSQL("DROP TABLE IF EXISTS " + JobData.TABLE_NAME);
			db
					.execSQL("CREATE TABLE "
							+ JobData.TABLE_NAME
							+ " ("
							+ "job_id INTEGER, ban TEXT UNIQUE, modified_date TEXT, ticket TEXT,"
							+ " uuid TEXT, active SHORT, can_edit SHORT, exported SHORT )");

			db.execSQL("DROP TABLE IF EXISTS " + VideoData.TABLE_NAME);
			db
					.execSQL("CREATE TABLE "
							+ VideoData.TABLE_NAME
							+ " ("
							+ "video_id TEXT UNIQUE, title TEXT, modified_date TEXT, long_description TEXT, "
							+ "short_description TEXT, best_asset_id TEXT, duration INTEGER, watched SHORT, "
							+ "video_url TEXT, image_uri TEXT, image_name TEXT, extra TEXT )");

		}
	}
}
