/*
 * Helpers that read and write the newspaper table through the content resolver at
 * MyContentProvider.CONTENT_URI, rather than touching SQLite directly. Single-row operations
 * append the id to that URI, and the provider turns it into an "_id" filter. The shared
 * cursorToNewspaper maps the current cursor row to a Newspaper, and the query helpers call it in a
 * loop and then close the cursor.
 */
package se.welriro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import se.welriro.data.Newspaper;

public class NewspaperDb {

	  // Database fields
	  public static final String NEWSPAPER_TABLE = "newspaper"; 
	  /**
	   * Column names have to match the newspaper table that the provider reads and writes.
	   */
	  public static final String NEWSPAPER_COLUMN_ID = "_id";
	  public static final String NEWSPAPER_COLUMN_COUNTRY = "country";
	  public static final String NEWSPAPER_COLUMN_US_STATE = "state";
	  public static final String NEWSPAPER_COLUMN_NAME = "name";
      public static final String NEWSPAPER_COLUMN_URL = "url";
      public static final String NEWSPAPER_COLUMN_URL_NON_MOBILE = "url_non_mobile";
      /**
       * cursorToNewspaper reads this column, but createNewspaper and updateNewspaper never write
       * it.
       */
      public static final String NEWSPAPER_COLUMN_MOBILIZER = "mobilizer";

    /**
     * The caller supplies the _id explicitly. Returns the new row's URI, or null when the
     * provider's insert fails.
     */
    public static Uri createNewspaper(Context context, long id, String country, String state, String name, String url, String urlNonMobile) {
      
      ContentValues values = new ContentValues();
      values.put(NEWSPAPER_COLUMN_ID, id);
      values.put(NEWSPAPER_COLUMN_COUNTRY, country);
      values.put(NEWSPAPER_COLUMN_US_STATE, state);
      values.put(NEWSPAPER_COLUMN_NAME, name);
      values.put(NEWSPAPER_COLUMN_URL, url);
      values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
      
      return context.getContentResolver().insert(MyContentProvider.CONTENT_URI, values);
    }

    public static Newspaper cursorToNewspaper(Cursor cursor) {
        // A position of -1 means the cursor is still before its first row, so there is no row to
        // read.
        if (cursor == null || cursor.getPosition() == -1) {
            return null;
          }
        
        Newspaper newspaper = new Newspaper();
        // getColumnIndex is resolved by name, so the mapping works whatever column order the
        // projection gives.
        newspaper.setId(cursor.getLong(cursor.getColumnIndex(NEWSPAPER_COLUMN_ID)));
        newspaper.setCountry(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_COUNTRY)));
        newspaper.setUsState(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_US_STATE)));
        newspaper.setName(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_NAME)));
        newspaper.setUrl(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_URL)));
        newspaper.setUrlNonMobile(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_URL_NON_MOBILE)));
        newspaper.setMobilizer(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_MOBILIZER)));

        return newspaper;
      }

  public static void deleteNewspaper(Context context, long id) {

      // Example: id 12 gives ".../newspapers/12", which the provider limits to the row with that
      // _id.
      Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(id));
      context.getContentResolver().delete(uri, null, null);
  }

  /**
   * country must not be null because equals is called on it; state filters only when the country
   * is "US".
   */
  public static ArrayList<Newspaper> getAllNewspapers(Context context, String country, String state, String searchText) {
      
    ArrayList<Newspaper> lst_newspapers = new ArrayList<Newspaper>();

      
      ArrayList<String> lst_selectionArgs = new ArrayList<String>();
      String selection = NEWSPAPER_COLUMN_COUNTRY + " = ?";
      lst_selectionArgs.add(country);

      
      // A state that is null, empty or "All" skips the state filter, which in effect means every
      // state.
      if(country.equals("US") && state != null && state.length() > 0 && !state.equalsIgnoreCase("All")) {
          selection += " AND " + NEWSPAPER_COLUMN_US_STATE + " LIKE ?";
          // The state and search text are wrapped in "%" so LIKE matches them anywhere in the
          // column. Example: "US", "CA", "times" gives "country = ? AND state LIKE ? AND name like
          // ?" with args ["US", "%CA%", "%times%"].
          lst_selectionArgs.add("%" + state + "%");
      }
      
      if(searchText != null && searchText.length() > 0) {
          selection += " AND " + NEWSPAPER_COLUMN_NAME + " like ?";
          lst_selectionArgs.add("%" + searchText + "%");
      }
      
      String[] selectionArgs = lst_selectionArgs.toArray(new String[lst_selectionArgs.size()]);
      
      
      // A null projection reads all columns, and the rows are sorted by name.
      Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI, null, selection, selectionArgs, NewspaperDb.NEWSPAPER_COLUMN_NAME);
      Newspaper newspaper;
      
    if (cursor != null) {
      // On an empty cursor moveToFirst leaves it after the last row, so the loop does not run and
      // the list stays empty.
      cursor.moveToFirst();
      
      // iterate the whole cursor converting every row
      while (!cursor.isAfterLast()) {
          newspaper = cursorToNewspaper(cursor);
          lst_newspapers.add(newspaper);
        cursor.moveToNext();
      }

      cursor.close();      
    }

    return lst_newspapers;
  }
  

  /**
   * Returns null when the provider returns no cursor or no row has this id.
   */
  public static Newspaper getNewspaper(Context context, long id) {
      Newspaper newspaper;
      Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(id));

      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

      newspaper = null;
      if (cursor != null) {
        cursor.moveToFirst();
        
        if (cursor.isAfterLast()) {
            cursor.close();      
            return null;
        }

        newspaper = cursorToNewspaper(cursor);
        cursor.close();      
      }

      return newspaper;
    }
  

	  /**
	   * Only the five given columns change, and the row's _id and mobilizer are left untouched.
	   */
	  public static void updateNewspaper(Context context, long id, String country, String state, String name, String url, String urlNonMobile) {
	      
	      Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(id));
	      
	      ContentValues values = new ContentValues();
	      values.put(NEWSPAPER_COLUMN_COUNTRY, country);
	      values.put(NEWSPAPER_COLUMN_US_STATE, state);
	      values.put(NEWSPAPER_COLUMN_NAME, name);
	      values.put(NEWSPAPER_COLUMN_URL, url);
	      values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
	      
	      context.getContentResolver().update(uri, values, null, null);
	    }

}
