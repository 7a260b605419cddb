/*
 * Exposes four SQLite tables (newspaper, newspaper_favorite, bookmark, country) to other
 * components through content URIs. A UriMatcher maps each URI to a table and says whether it names
 * the whole table or one row by the trailing path segment. delete and update turn a row URI into
 * an "_id=?" clause placed ahead of the caller's selection. query adds the row id through the
 * query builder. Each write notifies observers of the URI used, and each query cursor watches its
 * own URI, so lists refresh after changes. The authority string is resolved once, before the
 * matcher is built, and every URI and MIME type is built from it.
 */
package se.welriro.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class MyContentProvider extends ContentProvider {
    
    /**
     * Created in onCreate and shared by every operation; each call asks it for a writable
     * database.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Match codes returned by mUriMatcher: odd values name a whole table, and the even value after
     * each names one row of that table.
     */
    private static final int ALL_NEWSPAPERS          = 1;
    private static final int SINGLE_NEWSPAPER        = 2;
    private static final int ALL_NEWSPAPER_FAVORITES = 3;
    private static final int SINGLE_NEWSPAPER_FAVORITE = 4;
    private static final int ALL_BOOKMARKS = 5;
    private static final int SINGLE_BOOKMARK = 6;
    private static final int ALL_COUNTRIES = 7;
    private static final int SINGLE_COUNTRY = 8;
    
    // content URIs
    private static final String AUTHORITY = initAuthority();
    /**
     * These constants are built from AUTHORITY, so its initializer has to run first; the static
     * field order above makes sure it does.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/newspapers");
    public static final Uri CONTENT_URI_FAVORITES = Uri.parse("content://" + AUTHORITY + "/newspaper_favorites");        
    public static final Uri CONTENT_URI_BOOKMARKS = Uri.parse("content://" + AUTHORITY + "/bookmarks");        
    public static final Uri CONTENT_URI_COUNTRIES = Uri.parse("content://" + AUTHORITY + "/countries");        
    
    /**
     * Filled by the static block below, which runs after AUTHORITY is set, so every pattern uses
     * the resolved authority.
     */
    private static final UriMatcher mUriMatcher;
    
    // reads the authority from an optional app-specific class, falling back to the default one
    private static String initAuthority() {
        
        // Default authority, kept when the lookup below fails for any of the caught reasons.
        String authority = "com.greenstream.newspaper.dddddd.contentprovider";
        try {
            // The class is loaded by name through reflection, so this code compiles even when no
            // such class exists; a missing class ends in ClassNotFoundException and keeps the
            // default.
            Class<?> authorityClass = MyContentProvider.class.getClassLoader().loadClass("com.greenstream.newspaper.MyContentProviderAuthority");
            
            Field field = authorityClass.getDeclaredField("AUTHORITY");
            // field.get(null) reads a static field; its value is turned into text with toString.
            authority = field.get(null).toString();
        } 
        catch (ClassNotFoundException e) {}
        catch (NoSuchFieldException e) {}
        catch (IllegalArgumentException e) {}
        catch (IllegalAccessException e) {}

        return authority;
    }

    // map the content URIs
    static {
      // NO_MATCH is the code for the root, so any URI not added below matches as NO_MATCH and
      // falls to the default branches that throw.
      mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      mUriMatcher.addURI(AUTHORITY, "newspapers",   ALL_NEWSPAPERS);
      // "*" matches any single path segment, so "newspapers/abc" is SINGLE_NEWSPAPER too; the
      // segment reaches SQL only as a bound argument or an escaped literal.
      mUriMatcher.addURI(AUTHORITY, "newspapers/*", SINGLE_NEWSPAPER);
      mUriMatcher.addURI(AUTHORITY, "newspaper_favorites", ALL_NEWSPAPER_FAVORITES);
      mUriMatcher.addURI(AUTHORITY, "newspaper_favorites/*", SINGLE_NEWSPAPER_FAVORITE);
      mUriMatcher.addURI(AUTHORITY, "bookmarks", ALL_BOOKMARKS);
      mUriMatcher.addURI(AUTHORITY, "bookmarks/*", SINGLE_BOOKMARK);
      mUriMatcher.addURI(AUTHORITY, "countries", ALL_COUNTRIES);
      mUriMatcher.addURI(AUTHORITY, "countries/*", SINGLE_COUNTRY);
    }

    
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id;
        SQLiteDatabase db;
        int rowsDeleted = 0;

        // Opening the database happens before the URI is checked, so an unsupported URI still
        // opens it before the exception.
        db = mDbHelper.getWritableDatabase();
        int uriType = mUriMatcher.match(uri);
        
        // get the table to operate on
        String table;
        // For a row URI, getPathSegments().get(1) is the segment after the table path. Example:
        // "bookmarks/7" with selection "title = ?" and args ["X"] becomes "_id=? AND (title = ?)"
        // with args ["7", "X"]. The caller's clause is wrapped in parentheses so an OR inside it
        // cannot escape the id filter.
        switch (uriType) {
        case ALL_BOOKMARKS:
            table = "bookmark";
            break;
        case SINGLE_BOOKMARK:
            // extract idx from URI
            id = uri.getPathSegments().get(1);
            
            // modify the selection...
            selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            // The id goes first because its "?" is now the first placeholder in the selection.
            selectionArgs = prependArg(id, selectionArgs);
            table = "bookmark";
            break;
        case ALL_NEWSPAPER_FAVORITES:
            table = "newspaper_favorite";
            break;
        case SINGLE_NEWSPAPER_FAVORITE:
            // extract idx from URI
            id = uri.getPathSegments().get(1);
            
            // modify the selection...
            selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            selectionArgs = prependArg(id, selectionArgs);
            table = "newspaper_favorite";
            break;
        case ALL_NEWSPAPERS:
            table = "newspaper";
            break;
        case SINGLE_NEWSPAPER:
            // extract idx from URI
            id = uri.getPathSegments().get(1);
            
            // modify the selection...
            selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            selectionArgs = prependArg(id, selectionArgs);
            table = "newspaper";
            break;
        case ALL_COUNTRIES:
            table = "country";
            break;
        case SINGLE_COUNTRY:
            // extract idx from URI
            id = uri.getPathSegments().get(1);
            
            // modify the selection...
            selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            selectionArgs = prependArg(id, selectionArgs);
            table = "country";
            break;
            
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        
        // SQLiteDatabase.delete returns the number of rows removed; a null selection on a table
        // URI deletes every row.
        rowsDeleted = db.delete(table, selection, selectionArgs);
        // Observers of this exact URI are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
      // Returns a "dir" MIME type for table URIs and an "item" type for row URIs, both built from
      // the authority and the table path.
      int uriType = mUriMatcher.match(uri);
      
      switch(uriType) {
      case ALL_NEWSPAPERS:
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".newspapers";
      case SINGLE_NEWSPAPER:
        return "vnd.android.cursor.item/vnd." + AUTHORITY + ".newspapers";
      case ALL_NEWSPAPER_FAVORITES:
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".newspaper_favorites";
      case SINGLE_NEWSPAPER_FAVORITE:
          return "vnd.android.cursor.item/vnd." + AUTHORITY + ".newspaper_favorites";
      case ALL_BOOKMARKS:
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".bookmarks";
      case SINGLE_BOOKMARK:
          return "vnd.android.cursor.item/vnd." + AUTHORITY + ".bookmarks";
      case ALL_COUNTRIES:
          return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".countries";
      case SINGLE_COUNTRY:
          return "vnd.android.cursor.item/vnd." + AUTHORITY + ".countries";
          
      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Both the table URI and the row URI insert into the same table; the id in a row URI is
        // ignored, and the row id comes from the values or from SQLite.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String table;
        
        switch (mUriMatcher.match(uri)) {
        case ALL_NEWSPAPERS:
        case SINGLE_NEWSPAPER:
            table = "newspaper";
            break;
        case ALL_NEWSPAPER_FAVORITES:
        case SINGLE_NEWSPAPER_FAVORITE:
            table = "newspaper_favorite";
            break;
        case ALL_BOOKMARKS:
        case SINGLE_BOOKMARK:
            table = "bookmark";
            break;
        case ALL_COUNTRIES:
        case SINGLE_COUNTRY:
            table = "country";
            break;
            
        default:
          throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        
        // db.insert returns -1 on failure, which returns no URI.
        long id = db.insert(table, null, values);
        // The notification goes out even when the insert failed and null is returned.
        getContext().getContentResolver().notifyChange(uri, null);
        
        // The returned URI is built on the path of the table written.
        return id == -1 ? null : Uri.parse("content://" + AUTHORITY + "/" + uri.getPathSegments().get(0) + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the platform the provider loaded.
        mDbHelper = new DatabaseHelper(getContext());
        // The database itself opens lazily on first use.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        // The row URI's id is added to the builder's WHERE. The builder joins it to the caller's
        // selection with AND, so both apply.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

      // set the table
      switch (mUriMatcher.match(uri)) {
      case ALL_NEWSPAPERS:
        table = "newspaper";
        queryBuilder.setTables(table);
        break;
      case SINGLE_NEWSPAPER:
          table = "newspaper";
        queryBuilder.setTables(table);
        // adding the ID to the original query
        queryBuilder.appendWhere("_id=");
        // The segment is added as a quoted SQL string literal. Example: "countries/5" gives the
        // clause _id='5'.
        queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
        break;
      case ALL_NEWSPAPER_FAVORITES:
          table = "newspaper_favorite";
          queryBuilder.setTables(table);
          break;
      case SINGLE_NEWSPAPER_FAVORITE:
          table = "newspaper_favorite";
          queryBuilder.setTables(table);
          // adding the ID to the original query
          queryBuilder.appendWhere("_id=");
          queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
          break;
      case ALL_BOOKMARKS:
        table = "bookmark";
        queryBuilder.setTables(table);
        break;
        case SINGLE_BOOKMARK:
            table = "bookmark";
          queryBuilder.setTables(table);
          // adding the ID to the original query
          queryBuilder.appendWhere("_id=");
          queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
        break;
      case ALL_COUNTRIES:
          table = "country";
          queryBuilder.setTables(table);
          break;
      case SINGLE_COUNTRY:
          table = "country";
          queryBuilder.setTables(table);
        // adding the ID to the original query
        queryBuilder.appendWhere("_id=");
        queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
        break;
          
      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
      }

      // There is no grouping or having. Passing a null projection returns all columns.
      Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
      // make sure that potential listeners are getting notified
      cursor.setNotificationUri(getContext().getContentResolver(), uri);

      // The cursor is handed to the caller, who must close it.
      return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      String id;
      SQLiteDatabase db;
      int rowsUpdated = 0;

      db = mDbHelper.getWritableDatabase();
      // The update logic mirrors delete: a table URI applies the caller's selection as given, or
      // to every row when the selection is null, and a row URI adds "_id=?" ahead of it.
      int uriType = mUriMatcher.match(uri);
      
        // get the table to operate on
        String table;
        switch (uriType) {
        case ALL_BOOKMARKS:
            table = "bookmark";
            break;
        case SINGLE_BOOKMARK:
        // extract idx from URI
        id = uri.getPathSegments().get(1);
        
        // modify the selection...
        selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
        // Keeps the id's argument in the first slot, so it matches the first "?" of the rewritten
        // selection.
        selectionArgs = prependArg(id, selectionArgs);
        table = "bookmark";
        break;
        case ALL_NEWSPAPER_FAVORITES:
            table = "newspaper_favorite";
            break;
        case SINGLE_NEWSPAPER_FAVORITE:
            // extract idx from URI
            id = uri.getPathSegments().get(1);
            
            // modify the selection...
            selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            selectionArgs = prependArg(id, selectionArgs);
            table = "newspaper_favorite";
            break;
        case ALL_NEWSPAPERS:
            table = "newspaper";
            break;
      case SINGLE_NEWSPAPER:
        // extract idx from URI
        id = uri.getPathSegments().get(1);
        
        // modify the selection...
        selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
        selectionArgs = prependArg(id, selectionArgs);
        table = "newspaper";
        break;
        case ALL_COUNTRIES:
            table = "country";
            break;
        case SINGLE_COUNTRY:
            // extract idx from URI
            id = uri.getPathSegments().get(1);
            
            // modify the selection...
            selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            selectionArgs = prependArg(id, selectionArgs);
            table = "country";
            break;
          
      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      
      // SQLiteDatabase.update returns the number of rows changed, which is passed back to the
      // caller as is.
      rowsUpdated = db.update(table, values, selection, selectionArgs);
      getContext().getContentResolver().notifyChange(uri, null);
      
      return rowsUpdated;
    }

    /**
     * Builds a new array with arg first and the caller's args after, in their original order.
     * Example: arg "7" and args ["a", "b"] gives ["7", "a", "b"].
     */
    private static String[] prependArg(String arg, String[] args) {
        // A null args array means the caller had no placeholders, so the result holds only the id.
        if (args == null) {
            return new String[] { arg };
        }
        String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }
    
}
