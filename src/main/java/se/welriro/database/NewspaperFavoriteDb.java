/*
 * Keeps a user's favorite newspapers as copies in their own table, reached through
 * MyContentProvider.CONTENT_URI_FAVORITES. Each favorite has its own _id, and org_id holds the id
 * of the newspaper it was copied from. sort_id fixes the display order, and a new favorite is
 * given one more than the current maximum so it goes last. Reads map cursor rows to Newspaper
 * objects; updates match either a favorite's own _id or every favorite with a given org_id.
 */
package se.welriro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import se.welriro.data.Newspaper;

public class NewspaperFavoriteDb {

    // Database fields
    public static final String NEWSPAPER_TABLE = "newspaper_favorite";
    public static final String NEWSPAPER_COLUMN_ID = "_id";
    /**
     * Links a favorite to its source row in the newspaper table; the column may be NULL.
     */
    public static final String NEWSPAPER_COLUMN_ORIGINAL_ID = "org_id";
    public static final String NEWSPAPER_COLUMN_COUNTRY = "country";
    public static final String NEWSPAPER_COLUMN_US_STATE = "state";
    public static final String NEWSPAPER_COLUMN_NAME = "name";
    public static final String NEWSPAPER_COLUMN_URL = "url";
    public static final String NEWSPAPER_COLUMN_URL_NON_MOBILE = "url_non_mobile";
    public static final String NEWSPAPER_COLUMN_MOBILIZER = "mobilizer";
    public static final String NEWSPAPER_COLUMN_SORT_ID = "sort_id";
    
    
    /**
     * The source newspaper's id becomes org_id, and the favorite gets its own _id from the insert.
     */
    public static Uri createNewspaper(Context context, Newspaper newspaper) {
        
        return createNewspaper(
                context,
                newspaper.getCountry(),
                newspaper.getUsState(),
                newspaper.getName(),
                newspaper.getUrl(),
                newspaper.getUrlNonMobile(),
                newspaper.getId());
    }
    
    public static Uri createNewspaper(Context context, String country, String state, String name, String url, String urlNonMobile, Long originalId) {

        ContentValues values = new ContentValues();
        values.put(NEWSPAPER_COLUMN_ORIGINAL_ID, originalId);
        values.put(NEWSPAPER_COLUMN_COUNTRY, country);
        values.put(NEWSPAPER_COLUMN_US_STATE, state);
        values.put(NEWSPAPER_COLUMN_NAME, name);
        values.put(NEWSPAPER_COLUMN_URL, url);
        values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
        // Two calls are made here: a MAX query and then the insert. Example: if the largest
        // sort_id is 4, the new favorite gets 5.
        values.put(NEWSPAPER_COLUMN_SORT_ID, getMaxSortId(context) + 1);

        return context.getContentResolver().insert(MyContentProvider.CONTENT_URI_FAVORITES, values);
    }

    public static Newspaper cursorToNewspaper(Cursor cursor) {
        if (cursor == null || cursor.getPosition() == -1) {
            return null;
        }
        
        Newspaper newspaper = new Newspaper();
        newspaper.setId(cursor.getLong(cursor.getColumnIndex(NEWSPAPER_COLUMN_ID)));
        // setOrgId is called only when org_id is not NULL, so a favorite without a source keeps
        // whatever default the Newspaper object has.
        if (!cursor.isNull(cursor.getColumnIndex(NEWSPAPER_COLUMN_ORIGINAL_ID))) {
            newspaper.setOrgId(cursor.getLong(cursor.getColumnIndex(NEWSPAPER_COLUMN_ORIGINAL_ID)));
        }
        newspaper.setCountry(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_COUNTRY)));
        newspaper.setUsState(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_US_STATE)));
        newspaper.setName(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_NAME)));
        newspaper.setUrl(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_URL)));
        newspaper.setUrlNonMobile(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_URL_NON_MOBILE)));
        newspaper.setMobilizer(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_MOBILIZER)));

        return newspaper;
    }

    public static void deleteNewspaper(Context context, long id) {

      Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(id));
      // The provider puts the URI's "_id=?" ahead of this selection, so the final clause is "_id=?
      // AND (_id = ?)" with the id bound twice.
      context.getContentResolver().delete(uri, NewspaperFavoriteDb.NEWSPAPER_COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
  }

  public static ArrayList<Newspaper> getAllNewspapers(Context context) {
      
      ArrayList<Newspaper> lst_newspapers = new ArrayList<Newspaper>();

      // select all
      Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, null, null, null, NEWSPAPER_COLUMN_SORT_ID);
      
      Newspaper newspaper;

    if (cursor != null) {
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
   * Asks for one computed column, MAX(sort_id), over the whole favorites table.
   */
  public static int getMaxSortId(Context context) {
      Integer max = 0;
      
      Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, new String[] { "MAX(" + NEWSPAPER_COLUMN_SORT_ID + ")"}, null, null, null);
      
      if (cursor != null) {
          cursor.moveToFirst();
          
          // Column 0 is the only column, the MAX result.
          max = cursor.getInt(0);
          
          cursor.close();      
      }
      
      return max;
  }

  /**
   * Only the five given columns change; sort_id and _id are left as they are.
   */
  public static void updateNewspaper(Context context, long id, String country, String state, String name, String url, String urlNonMobile) {
      
      ContentValues values = new ContentValues();
      values.put(NEWSPAPER_COLUMN_COUNTRY, country);
      values.put(NEWSPAPER_COLUMN_US_STATE, state);
      values.put(NEWSPAPER_COLUMN_NAME, name);
      values.put(NEWSPAPER_COLUMN_URL, url);
      values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
      
      // id is the original newspaper id, so all favorites based on it are updated
      context.getContentResolver().update(MyContentProvider.CONTENT_URI_FAVORITES, values, NewspaperFavoriteDb.NEWSPAPER_COLUMN_ORIGINAL_ID + " = ?", new String[] { String.valueOf(id) });
    }
  
  public static void updateSortId(Context context, long id, int sortId) {
      
      // Changes one favorite's position; like deleteNewspaper, it passes its own "_id = ?" clause,
      // so the provider binds the id twice.
      Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(id));
      
      ContentValues values = new ContentValues();
      values.put(NEWSPAPER_COLUMN_SORT_ID, sortId);
      
      context.getContentResolver().update(uri, values, NewspaperFavoriteDb.NEWSPAPER_COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
    }

}
