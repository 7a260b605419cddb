/*
 * Defines the bookmark table's schema and maps its rows to Newspaper objects. DatabaseHelper calls
 * onCreate for a fresh database and onUpgrade when upgrading from older versions.
 */
package se.welriro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import se.welriro.data.Newspaper;

public class BookmarkDb {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_MOBILIZER = "mobilizer";
	public static final String COLUMN_BOOKMARK_NAME = "bookmark_name";
	/**
	 * When an insert gives no value, the table default fills this column with the insert time.
	 */
	public static final String COLUMN_DATE_UPDATED = "date_updated";

	public static final String SQLITE_TABLE = "bookmark";

	private static final String LOG_TAG = "BookmarkDb";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table if not exists "
		    + SQLITE_TABLE
			+ " (" 
		    + COLUMN_ID 
			+ " integer primary key, "
			+ COLUMN_DATE_UPDATED 
			+ " datetime default current_timestamp not null, "
			+ COLUMN_BOOKMARK_NAME 
			+ " text, "
			+ COLUMN_NAME 
			+ " text, "
			+ COLUMN_MOBILIZER 
			+ " text, "
			+ COLUMN_URL 
			+ " text not null);";

	/**
	 * The cursor must already sit on a row. Only id, name, url and mobilizer are read; the
	 * bookmark name, the date and all country fields stay unset.
	 */
	public static Newspaper cursorToNewspaper(Cursor cursor) {
		Newspaper newspaper = new Newspaper();
		newspaper.setId(cursor.getLong(cursor.getColumnIndex(BookmarkDb.COLUMN_ID)));
		newspaper.setName(cursor.getString(cursor.getColumnIndex(BookmarkDb.COLUMN_NAME)));
		newspaper.setUrl(cursor.getString(cursor.getColumnIndex(BookmarkDb.COLUMN_URL)));
		newspaper.setMobilizer(cursor.getString(cursor.getColumnIndex(BookmarkDb.COLUMN_MOBILIZER)));
		return newspaper;
	}

	public static void onCreate(SQLiteDatabase database, Context context) {
		Log.w(LOG_TAG, DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * The create statement uses "if not exists", so running it here adds the table where it is
	 * missing and does nothing otherwise.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
		db.execSQL(DATABASE_CREATE);
	}
}
