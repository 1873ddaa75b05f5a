package com.daldevex.sctps.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldevex.sctps.utils.FileUtils;

import java.io.IOException;

/**
 * Opens the license database, which is shipped in the assets and copied into the app before it is
 * opened.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final Context myContext;
	public static final String LICENSE_DB_NAME = "license.db";
	public static final String LICENSE_DB_TABLE_NAME = "options";
	public static SQLiteDatabase _database;

	public DatabaseHelper(Context context) {

		// Version 1 with empty onCreate/onUpgrade: the schema comes from the copied file, not from
		// this helper.
		super(context, LICENSE_DB_NAME, null, 1);

		this.myContext = context;
		// copy the db file from the assets into the app
		try {
			// The copy runs on every construction; a failed copy is only printed, and the helper
			// is still built.
			copyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// shall be overwritten if the database version is changed
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	// shall be overwritten if the database version is changed
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * copy the db file from the assets into the app
	 * 
	 * @throws java.io.IOException
	 */
	public void copyDataBase() throws IOException {
		FileUtils.copyFileFromAssetsToApp(myContext, LICENSE_DB_NAME);
	}

	/**
	 * @throws android.database.SQLException
	 */
	public static SQLiteDatabase openDataBase(Context context)
			throws SQLException {

		// Open the database
		String myPath = FileUtils.getDocumentsDirPath(context);
		Log.d(DatabaseHelper.class.getSimpleName(),
				"DBPath : " + myPath);
		// The first open is read-only; an open after closedatabase() reuses the static field and
		// opens read-write.
		if(_database == null)
		{
			// The path is the documents directory plus the file name, so getDocumentsDirPath must
			// end with a separator.
			_database = SQLiteDatabase.openDatabase(myPath + LICENSE_DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READONLY);
		}
		else if(!_database.isOpen())
				{
			_database = SQLiteDatabase.openDatabase(myPath + LICENSE_DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
				}
		return _database;
	}

	/**
	 * close database connection.
	 */
	public static void closedatabase() {
		// Leaves _database non-null but closed, which openDataBase detects through isOpen().
		if(_database != null)
			_database.close();
	}
}
