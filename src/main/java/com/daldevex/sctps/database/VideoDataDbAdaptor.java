/*
 * Maps VideoData objects to and from rows of the "video" table through the shared sSqliteDatabase
 * handle. Writes pack twelve fields into ContentValues and store the modified date as text in one
 * fixed pattern, or as an empty string when absent. Reads request the same twelve columns and read
 * them back by position, turning empty date text back into null. Failures are logged through
 * JdsuLog and reported as codes (-3 for null input, -4 for failure) or as null or empty results,
 * not thrown.
 */
package com.daldevex.sctps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.daldevex.sctps.utils.JdsuLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VideoDataDbAdaptor extends AbstractDatabase {

    /**
     * Column names of the video table; getList and getData request them in this declared order and
     * read results by index 0 to 11, so adding or reordering a column means changing the
     * projection and every index read together.
     */
    public static final String VIDEO_ID_KEY = "video_id";
    public static final String MODIFIED_DATE_KEY = "modified_date";
    public static final String LONG_DESCRIPTION_KEY = "long_description";
    public static final String SHORT_DESCRIPTION_KEY = "short_description";
    public static final String BEST_ASSET_ID_KEY = "best_asset_id";
    public static final String DURATION_KEY = "duration";
    public static final String WATCHED_KEY = "watched";
    public static final String TITLE_KEY = "title";
    public static final String VIDEO_URL_KEY = "video_url";
    public static final String IMAGE_URI_KEY = "image_uri";
    public static final String IMAGE_NAME_KEY = "image_name";
    public static final String EXTRA_KEY = "extra";
    /**
     * Writing and parsing share this pattern so stored dates round-trip, but only to the second:
     * milliseconds are dropped when formatting, so a date read back can be up to a second earlier
     * than the one written.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public VideoDataDbAdaptor(Context context) {
        super(context);
        // The methods below also name the table as the literal "video", so renaming it means
        // changing those calls as well.
        mTableName = "video";
    }

    /**
     * Returns -3 for null data, -4 if an exception was caught or the insert failed, and 0 otherwise; the row id that
     * insert produces is never returned.
     */
    public long insert(VideoData data) {

        boolean bFail = true;
        long rowId = -1;

        if (null == data) {
            return -3;
        }

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(VIDEO_ID_KEY, data.mVideoId);
            // A null date is stored as an empty string, which getList and getData read back as
            // null.
            if (null != data.mModifiedDate) {
                initialValues.put(MODIFIED_DATE_KEY, mDateFormat.format(data.mModifiedDate));
            } else {
                initialValues.put(MODIFIED_DATE_KEY, "");
            }
            initialValues.put(LONG_DESCRIPTION_KEY, data.mLongDescription);
            initialValues.put(SHORT_DESCRIPTION_KEY, data.mShortDescription);
            initialValues.put(BEST_ASSET_ID_KEY, data.mBestAssetId);
            initialValues.put(DURATION_KEY, data.mDuration);
            initialValues.put(WATCHED_KEY, data.mWatched);
            initialValues.put(TITLE_KEY, data.mTitle);
            initialValues.put(VIDEO_URL_KEY, data.mVideoURL);
            initialValues.put(IMAGE_URI_KEY, data.mImageURI);
            initialValues.put(IMAGE_NAME_KEY, data.mImageName);
            initialValues.put(EXTRA_KEY, data.mExtra);

            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so that value is treated as a failure.
            if (sSqliteDatabase.insert("video", null, initialValues) != -1) {
                bFail = false;
            }

        } catch (Exception e) {
            JdsuLog.e("Database", "Insert failed, exception found");
            JdsuLog.dumpException(e);
        }
        // Collapses the outcome to -4 on failure or 0 on success.
        rowId = bFail ? -4 : 0;

        return rowId;
    }

    /**
     * Runs one SQL statement that returns no rows; only SQLException is caught and turned into
     * false, so any other exception reaches the caller.
     */
    public boolean execRawQuery(String sql) {
        boolean bReturn = true;
        try {
            sSqliteDatabase.execSQL(sql);
        } catch (SQLException exception) {
            bReturn = false;
            JdsuLog.e("Database", "Raw Query Execution failed, exception found");
            JdsuLog.dumpException(exception);
        }
        return bReturn;
    }

    /**
     * Targets rows by a numeric id rather than by the data's own video id.
     */
    public long update(VideoData data, long id) {

        boolean bFail = true;
        long rowId = -1;

        if (null == data) {
            return -3;
        }

        try {
            ContentValues initialValues = new ContentValues();
            // video_id is rewritten too, so the matched row takes data.mVideoId as its new id.
            initialValues.put(VIDEO_ID_KEY, data.mVideoId);
            if (null != data.mModifiedDate) {
                initialValues.put(MODIFIED_DATE_KEY, mDateFormat.format(data.mModifiedDate));
            } else {
                initialValues.put(MODIFIED_DATE_KEY, "");
            }
            initialValues.put(LONG_DESCRIPTION_KEY, data.mLongDescription);
            initialValues.put(SHORT_DESCRIPTION_KEY, data.mShortDescription);
            initialValues.put(BEST_ASSET_ID_KEY, data.mBestAssetId);
            initialValues.put(DURATION_KEY, data.mDuration);
            initialValues.put(WATCHED_KEY, data.mWatched);
            initialValues.put(TITLE_KEY, data.mTitle);
            initialValues.put(VIDEO_URL_KEY, data.mVideoURL);
            initialValues.put(IMAGE_URI_KEY, data.mImageURI);
            initialValues.put(IMAGE_NAME_KEY, data.mImageName);
            initialValues.put(EXTRA_KEY, data.mExtra);

            // The id is concatenated as a numeric literal, so id 42 gives the clause video_id=42;
            // the affected-row count is discarded, so matching no row still returns 0.
            sSqliteDatabase.update("video", initialValues, VIDEO_ID_KEY + "=" + id, null);
            bFail = false;

        } catch (Exception e) {
            JdsuLog.e("Database", "Update failed, exception found");
            JdsuLog.dumpException(e);
        }
        rowId = bFail ? -4 : 0;

        return rowId;
    }

    /**
     * Targets the row whose video_id equals data.mVideoId; the returned 0 means no exception was
     * thrown, not that a row changed.
     */
    public long update(VideoData data) {

        boolean bFail = true;
        long rowId = -1;

        if (null == data) {
            return -3;
        }

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(VIDEO_ID_KEY, data.mVideoId);
            if (null != data.mModifiedDate) {
                initialValues.put(MODIFIED_DATE_KEY, mDateFormat.format(data.mModifiedDate));
            } else {
                initialValues.put(MODIFIED_DATE_KEY, "");
            }
            initialValues.put(LONG_DESCRIPTION_KEY, data.mLongDescription);
            initialValues.put(SHORT_DESCRIPTION_KEY, data.mShortDescription);
            initialValues.put(BEST_ASSET_ID_KEY, data.mBestAssetId);
            initialValues.put(DURATION_KEY, data.mDuration);
            initialValues.put(WATCHED_KEY, data.mWatched);
            initialValues.put(TITLE_KEY, data.mTitle);
            initialValues.put(VIDEO_URL_KEY, data.mVideoURL);
            initialValues.put(IMAGE_URI_KEY, data.mImageURI);
            initialValues.put(IMAGE_NAME_KEY, data.mImageName);
            initialValues.put(EXTRA_KEY, data.mExtra);

            // The id is bound as an argument, so it is compared as a string value.
            sSqliteDatabase.update("video", initialValues, VIDEO_ID_KEY + "=?", new String[]{data.mVideoId});
            bFail = false;

        } catch (Exception e) {
            JdsuLog.e("Database", "Update failed, exception found");
            JdsuLog.dumpException(e);
        }
        rowId = bFail ? -4 : 0;

        return rowId;
    }

    /**
     * Returns the number of deleted rows, or -4 on an exception or when a condition matched
     * nothing.
     */
    public long delete(String where, String... whereArgs) {
        long numOfRows = -1;
        try {
            numOfRows = sSqliteDatabase.delete("video", where, whereArgs);

            // Zero deleted rows only counts as success when no condition was given
            if (numOfRows > 0 || ((where == null || where.length() <= 0) && numOfRows == 0)) {
                return numOfRows;
            } else {
                numOfRows = -4;
            }
        } catch (Exception e) {
            JdsuLog.e("Database", "Delete failed, exception found");
            JdsuLog.dumpException(e);
            numOfRows = -4;
        }
        return numOfRows;
    }

    /**
     * selection is raw SQL with no bound arguments and sortOrder may be null; the result list is
     * never null.
     */
    public ArrayList<VideoData> getList(String selection, String sortOrder) {

        Cursor c = null;
        ArrayList<VideoData> result = new ArrayList<VideoData>();
        try {
            // The leading true makes this a SELECT DISTINCT, so rows equal in all twelve columns
            // come back once.
            c = sSqliteDatabase.query(true, "video", new String[]{VIDEO_ID_KEY, MODIFIED_DATE_KEY, LONG_DESCRIPTION_KEY, SHORT_DESCRIPTION_KEY, BEST_ASSET_ID_KEY, DURATION_KEY, WATCHED_KEY, TITLE_KEY, VIDEO_URL_KEY, IMAGE_URI_KEY, IMAGE_NAME_KEY, EXTRA_KEY}, selection, null, null, null, sortOrder, null);

        } catch (Exception e) {
            JdsuLog.e("Database", "Read List failed, exception found");
            JdsuLog.dumpException(e);
        }

        // A failed query leaves c null and an empty result makes moveToFirst false; both fall
        // through to returning the empty list.
        if ((c != null) && c.moveToFirst()) {
            do {
                VideoData data = new VideoData();
                data.mVideoId = c.getString(0);
                Date date = null;
                try {
                    String strDate = c.getString(1);
                    if (strDate != null && strDate.length() > 0) {
                        // A date that fails to parse only leaves mModifiedDate null; the row is
                        // still added.
                        date = mDateFormat.parse(strDate);
                    }
                } catch (ParseException pe) {
                    JdsuLog.e("Database", "Read list failed, date parsing exception");
                    JdsuLog.dumpException(pe);
                    date = null;
                }
                data.mModifiedDate = date;
                data.mLongDescription = c.getString(2);
                data.mShortDescription = c.getString(3);
                data.mBestAssetId = c.getString(4);
                // Duration is read as an int and watched as a short, matching the field types
                // written by insert and update.
                data.mDuration = c.getInt(5);
                data.mWatched = c.getShort(6);
                data.mTitle = c.getString(7);
                data.mVideoURL = c.getString(8);
                data.mImageURI = c.getString(9);
                data.mImageName = c.getString(10);
                data.mExtra = c.getString(11);
                // Every row from a list read is flagged as download-checked; getData leaves this
                // flag untouched.
                data.mIsDownloadChecked = true;
                result.add(data);

            } while (c.moveToNext());
            // Closing here and in the else branch covers every case that reached a cursor.
            c.close();
        } else {
            if (null != c) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns only the first matching row, or null when the query threw or matched nothing.
     */
    public VideoData getData(String selection) {

        Cursor c = null;
        VideoData result = null;
        try {
            // No sort order is given, so when several rows match, which one comes first is not
            // fixed.
            c = sSqliteDatabase.query(true, "video", new String[]{VIDEO_ID_KEY, MODIFIED_DATE_KEY, LONG_DESCRIPTION_KEY, SHORT_DESCRIPTION_KEY, BEST_ASSET_ID_KEY, DURATION_KEY, WATCHED_KEY, TITLE_KEY, VIDEO_URL_KEY, IMAGE_URI_KEY, IMAGE_NAME_KEY, EXTRA_KEY}, selection, null, null, null, null, null);

        } catch (Exception e) {
            JdsuLog.e("Database", "Read data failed, exception found");
            JdsuLog.dumpException(e);
        }

        if (c == null) {
            result = null;
        } else if ((c != null) && c.moveToFirst()) {
            result = new VideoData();
            result.mVideoId = c.getString(0);
            Date date;
            try {
                String strDate = c.getString(1);
                if (strDate != null && strDate.length() > 0) {
                    date = mDateFormat.parse(strDate);
                } else {
                    // Empty or null date text maps to a null date, as in getList.
                    date = null;
                }
            } catch (ParseException pe) {
                JdsuLog.e("Database", "Read data failed, date parsing exception");
                JdsuLog.dumpException(pe);
                date = null;
            }
            result.mModifiedDate = date;
            result.mLongDescription = c.getString(2);
            result.mShortDescription = c.getString(3);
            result.mBestAssetId = c.getString(4);
            result.mDuration = c.getInt(5);
            result.mWatched = c.getShort(6);
            result.mTitle = c.getString(7);
            result.mVideoURL = c.getString(8);
            result.mImageURI = c.getString(9);
            result.mImageName = c.getString(10);
            result.mExtra = c.getString(11);
            c.close();
        } else {
            if (null != c) {
                c.close();
            }
            result = null;
        }

        return result;
    }
}
