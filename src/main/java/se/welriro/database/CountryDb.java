/*
 * Creates, reads, updates and deletes country rows through the content provider's countries URI.
 * Rows are matched by country code rather than by id, and cursor rows become Country objects.
 */
package se.welriro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import se.welriro.data.Country;

public class CountryDb {
	
	public static final String COUNTRY_TABLE = "country";
	public static final String COUNTRY_COLUMN_ID = "_id";
	public static final String COUNTRY_COLUMN_CODE = "code";
	public static final String COUNTRY_COLUMN_NAME = "name";
	public static final String COUNTRY_COLUMN_CONTINENT = "continent";
	public static final String COUNTRY_COLUMN_FAVORITE = "favorite";
	
	/**
	 * Favorite is not set, so the table default of 0 applies and the country reads back as not
	 * favorite. Returns the provider's insert result.
	 */
	public static Uri createCountry(Context context, String code, String name, String continent) {
		ContentValues values = new ContentValues();
		values.put(COUNTRY_COLUMN_CODE, code);
		values.put(COUNTRY_COLUMN_NAME, name);
		values.put(COUNTRY_COLUMN_CONTINENT, continent);

		return context.getContentResolver().insert(MyContentProvider.CONTENT_URI_COUNTRIES, values);
	}

	private static Country cursorToCountry(Cursor cursor) {
		Country country = new Country();
		country.setId(cursor.getLong(cursor.getColumnIndex(COUNTRY_COLUMN_ID)));
		country.setCode(cursor.getString(cursor.getColumnIndex(COUNTRY_COLUMN_CODE)));
		country.setName(cursor.getString(cursor.getColumnIndex(COUNTRY_COLUMN_NAME)));
		country.setContinent(cursor.getString(cursor.getColumnIndex(COUNTRY_COLUMN_CONTINENT)));
		
		// Favorite is stored as an integer: 0 reads as false and any positive value as true.
		boolean favorite = (cursor.getInt(cursor.getColumnIndex(COUNTRY_COLUMN_FAVORITE)) > 0);
		country.setFavorite(favorite);
			
		return country;
	}
	
	/**
	 * Deletes every row with this code, not just one.
	 */
	public static void deleteCountry(Context context, String code) {
		String where = COUNTRY_COLUMN_CODE + " = ?";
		String[] args = { code };
		context.getContentResolver().delete(MyContentProvider.CONTENT_URI_COUNTRIES, where, args);
	}
		
	public static List<Country> getAllCountries(Context context) {
		List<Country> countries = new ArrayList<>();
		
		// Results are sorted by name. A null cursor returns null, while an empty table returns an
		// empty list, so callers must handle both.
		Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_COUNTRIES, null, null, null, COUNTRY_COLUMN_NAME);
		if (cursor != null) {
			// On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
			// never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				countries.add(CountryDb.cursorToCountry(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			return null;
		}
		
		return countries;
	}

	/**
	 * Returns null for a null code, a null cursor or no match. The schema does not make code
	 * unique, so with several matches only the first row is used.
	 */
	public static Country getCountry(Context context, String code) {
		if (code == null) return null;
		
		Country country;
		
		String where = COUNTRY_COLUMN_CODE + " = ?";
		String[] args = {code};		
		
		Cursor cursor;
		
		cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_COUNTRIES, null, where, args, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				cursor.close();
				return null;
			}
			country = CountryDb.cursorToCountry(cursor);
			cursor.close();
		} else {
			return null;
		}
		
		return country;
	}
	
	/**
	 * Changes only name and continent; the favorite flag keeps its stored value.
	 */
	public static void updateCountry(Context context, String code, String name, String continent) {
		ContentValues values = new ContentValues();
		values.put(COUNTRY_COLUMN_NAME, name);
		values.put(COUNTRY_COLUMN_CONTINENT, continent);

		String where = COUNTRY_COLUMN_CODE + " = ?";
		String[] args = {code};

		context.getContentResolver().update(MyContentProvider.CONTENT_URI_COUNTRIES, values, where, args);
	}
}
