/*
 * Creates and upgrades the SQLite database of countries, newspapers, favorite newspapers and
 * bookmarks. Country and newspaper rows are filled from SQL statements in asset files. onUpgrade
 * applies every step above the old version in order, so one call brings any old database current.
 * It keeps separate step lists chosen by isWorldNewspaperVersion and always rebuilds the country
 * table.
 */
package se.welriro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import se.welriro.NewspaperApplication;
import se.welriro.R;

public class DatabaseHelper extends SQLiteOpenHelper {

	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	/**
	 * Needed to open asset files, read string resources and reach the application object during
	 * upgrades.
	 */
	private final Context context;
	
	private static final String DATABASE_NAME = "newspaper.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new numbers the next
	 * time the database opens.
	 */
	private static final int DATABASE_VERSION = 8;

	private static final String CREATE_TABLE_COUNTRY = "create table " + CountryDb.COUNTRY_TABLE + " (" 
		    + CountryDb.COUNTRY_COLUMN_ID + " integer primary key, "
	        + CountryDb.COUNTRY_COLUMN_CODE + " text not null, "
		    + CountryDb.COUNTRY_COLUMN_NAME + " text not null, " 
		    + CountryDb.COUNTRY_COLUMN_CONTINENT + " text not null, "
			+ CountryDb.COUNTRY_COLUMN_FAVORITE + " boolean not null default 0" 
			+ ");";

	private static final String CREATE_TABLE_NEWSPAPER = "create table newspaper ("
		    + "_id integer primary key, "
			+ "country text not null, "
			+ "state text, "
		    + "name text not null, " 
		    + "url text not null, " 
		    + "url_non_mobile text, "
			+ "mobilizer text" 
			+ ");";
	
	private static final String CREATE_TABLE_NEWSPAPER_FAVORITE = "create table newspaper_favorite ("
		    + "_id integer primary key, " 
			+ "org_id integer default null, " 
			+ "country text, "
			+ "state text, "
		    + "name text not null, " 
		    + "url text not null, "
		    + "url_non_mobile text, "
			+ "mobilizer text, "
			+ "sort_id integer not null default 0"
			+ ");";

	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * Runs a whole asset file in one transaction. If a statement throws, setTransactionSuccessful
	 * is skipped and endTransaction rolls back every statement from that file.
	 */
	private void initDB(SQLiteDatabase database, String init_fileName) {
		database.beginTransaction();
		try {
			insertDefaultData(database, init_fileName);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Each line must be one complete SQL statement. An IOException is printed and not rethrown, so
	 * the caller's transaction still commits the lines already run.
	 */
	private void insertDefaultData(SQLiteDatabase database, String init_fileName) {
		String line;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(init_fileName), "UTF-8"))) {
			// each line of the asset file is one SQL statement
			while ((line = reader.readLine()) != null) {
				database.execSQL(line);
			}
		} catch (IOException e) {
				e.printStackTrace();
		}
	}	

	/**
	 * Creates all four tables before loading either asset file; each file gets its own
	 * transaction.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_COUNTRY);
		database.execSQL(CREATE_TABLE_NEWSPAPER);
		database.execSQL(CREATE_TABLE_NEWSPAPER_FAVORITE);
		BookmarkDb.onCreate(database, context);
		initDB(database, "db_init_country.txt");
		initDB(database, "db_init_newspaper.txt");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		
		if (((NewspaperApplication) context.getApplicationContext()).isWorldNewspaperVersion()) {
			// new table newspaper
			if(oldVersion < 4) {
				// Example, oldVersion 1: newspaper is rebuilt already holding mobilizer and state
				// and is reloaded, so later steps add those columns only to newspaper_favorite.
				if(oldVersion == 1) {
					// db version 1 need new table newspaper
					db.execSQL("DROP TABLE IF EXISTS newspaper");
					db.execSQL("ALTER TABLE newspaper_favorite ADD url_non_mobile TEXT AFTER url");
					db.execSQL(CREATE_TABLE_NEWSPAPER);
					initDB(db, "db_init_newspaper.txt");
				}
				// the table newspaper made new for db version 1 already has its columns mobilizer and state
				if(oldVersion != 1)
					db.execSQL("ALTER TABLE newspaper ADD mobilizer TEXT AFTER url_non_mobile");
				// newspaper_favorite is never rebuilt, so it gets the column for every old version
				// below 4, including 1.
				db.execSQL("ALTER TABLE newspaper_favorite ADD mobilizer TEXT AFTER url_non_mobile");
			}
			
			// Example, oldVersion 3: the step above adds mobilizer to both tables, this step adds
			// state to both, and then the bookmark table is created.
			if(oldVersion < 5) {
				// db version 4 need columns state
				if(oldVersion != 1)
					db.execSQL("ALTER TABLE newspaper ADD state TEXT AFTER country");
				db.execSQL("ALTER TABLE newspaper_favorite ADD state TEXT AFTER country");
			}
			
			if(oldVersion < 6) {
				// db version 5 need new table bookmark
				BookmarkDb.onUpgrade(db, oldVersion, newVersion);
			}
			
			// FIXME old table is dropped, no update possible
			db.execSQL("DROP TABLE IF EXISTS " + CountryDb.COUNTRY_TABLE);
			// Runs for every old version, so all country rows, including favorite flags, are
			// replaced by the asset file's contents.
			db.execSQL(CREATE_TABLE_COUNTRY);
			initDB(db, "db_init_country.txt");
		} else {
			// new table newspaper
			if(oldVersion == 1) {
				// db version 1 need new table newspaper
				db.execSQL("DROP TABLE IF EXISTS newspaper");
				db.execSQL("ALTER TABLE newspaper_favorite ADD url_non_mobile TEXT AFTER url");
				db.execSQL(CREATE_TABLE_NEWSPAPER);
				initDB(db, "db_init_newspaper.txt");
			}

			if(oldVersion < 3) {
				// the table newspaper made new for db version 1 already has its columns mobilizer, country and state
				if(oldVersion != 1)
					db.execSQL("ALTER TABLE newspaper ADD mobilizer TEXT AFTER url_non_mobile");
				db.execSQL("ALTER TABLE newspaper_favorite ADD mobilizer TEXT AFTER url_non_mobile");
			}

			if(oldVersion < 4) {
				// db version 3 need new table bookmark
				BookmarkDb.onUpgrade(db, oldVersion, newVersion);
			}
			
			// Example, oldVersion 5: only this step runs before the country rebuild, adding
			// country and state to both tables and filling newspaper.country.
			if(oldVersion < 7) {
				// older db versions need columns country and state
				if(oldVersion != 1)
					db.execSQL("ALTER TABLE newspaper ADD country TEXT AFTER _id");
				db.execSQL("ALTER TABLE newspaper_favorite ADD country TEXT AFTER _id");
				if(oldVersion != 1)
					db.execSQL("ALTER TABLE newspaper ADD state TEXT AFTER country");
				db.execSQL("ALTER TABLE newspaper_favorite ADD state TEXT AFTER country");

				final String country = context.getString(R.string.country_canada);
				// With no WHERE clause, every newspaper row gets the same country name, read from
				// the string resources.
				db.execSQL("UPDATE newspaper SET country = ?", new Object[]{country});
			}

			// FIXME old table is dropped, no update possible
			db.execSQL("DROP TABLE IF EXISTS " + CountryDb.COUNTRY_TABLE);
			db.execSQL(CREATE_TABLE_COUNTRY);
			initDB(db, "db_init_country.txt");
		}
	}
}
