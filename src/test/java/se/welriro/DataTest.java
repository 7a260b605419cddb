/*
 * Tests the data layer directly. The content provider's insert, query, update, getType and delete
 * are run on each table, and an unknown path must be refused. New favorites must be placed after
 * the highest sort id. The update service must sync edited rows into favorites copied from them,
 * and a version-1 database must upgrade without losing its favorites. Each test goes through the
 * provider, the Db helpers or the service, as the app does, rather than opening tables itself.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.service.NewspaperUpdateIntentService;

public class DataTest extends AppHost {
    /**
     * The provider authority, used here to rebuild the MIME types that getType should return.
     */
    private static final String AUTHORITY = "com.greenstream.newspaper.dddddd.contentprovider";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Takes alternating keys and values; an odd number of arguments runs past the end of the
     * array.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor after counting; the provider must return a cursor,
        // not null, for known URIs.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theContentProviderServesEachTable() {
        // Each row holds the collection URI, the table suffix expected in its MIME type, and the
        // values for one insert.
        Object[][] tables = {
                {MyContentProvider.CONTENT_URI, "newspapers", values("country", "SE", "name", "Ny", "url", "https://ny.example")},
                {MyContentProvider.CONTENT_URI_FAVORITES, "newspaper_favorites", values("name", "Fav", "url", "https://fav.example")},
                {MyContentProvider.CONTENT_URI_BOOKMARKS, "bookmarks", values("bookmark_name", "Mark", "url", "https://mark.example")},
                {MyContentProvider.CONTENT_URI_COUNTRIES, "countries", values("code", "NO", "name", "Norway", "continent", "Europe")},
        };
        for (Object[] table : tables) {
            Uri all = (Uri) table[0];
            int before = count(all);
            long id = ContentUris.parseId(resolver.insert(all, (ContentValues) table[2]));
            // The item URI is the collection URI with the new id appended, as ContentUris.parseId
            // read it back.
            Uri one = Uri.withAppendedPath(all, String.valueOf(id));
            assertEquals(before + 1, count(all));
            assertEquals(1, count(one));
            // Setting _id to its own value changes nothing in the row but must still report one
            // row updated.
            assertEquals(1, resolver.update(one, values("_id", String.valueOf(id)), null, null));
            // Traced for the first row:
            // "vnd.android.cursor.dir/vnd.com.greenstream.newspaper.dddddd.contentprovider.newspapers";
            // the item type differs only in "item".
            assertEquals("vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table[1], resolver.getType(all));
            assertEquals("vnd.android.cursor.item/vnd." + AUTHORITY + "." + table[1], resolver.getType(one));
            assertEquals(1, resolver.delete(one, null, null));
            // After the delete, the count is back to what it was before the insert, so the loop
            // leaves each table as it found it.
            assertEquals(before, count(all));
        }
        try {
            resolver.query(Uri.parse("content://" + AUTHORITY + "/unknown"), null, null, null, null);
            fail("an unsupported URI is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void eachNewFavoriteGoesAfterTheLast() {
        // An empty favorites table reports 0 as its highest sort id.
        assertEquals(0, NewspaperFavoriteDb.getMaxSortId(app));
        NewspaperFavoriteDb.createNewspaper(app, "SE", null, "A", "https://a.example", null, null);
        NewspaperFavoriteDb.createNewspaper(app, "SE", null, "B", "https://b.example", null, null);
        assertEquals(2, NewspaperFavoriteDb.getMaxSortId(app));
        // Row A, the first in list order, moves to sort id 7, so the order becomes B (2), then A
        // (7).
        NewspaperFavoriteDb.updateSortId(app, NewspaperFavoriteDb.getAllNewspapers(app).get(0).getId(), 7);
        NewspaperFavoriteDb.createNewspaper(app, "SE", null, "C", "https://c.example", null, null);
        assertEquals("C", NewspaperFavoriteDb.getAllNewspapers(app).get(2).getName());
        // C goes one past the highest, 7 + 1 = 8, and therefore lands last, at index 2.
        assertEquals(8, NewspaperFavoriteDb.getMaxSortId(app));
    }

    @Test
    public void theSyncComparesNullStatesAndDesktopAddresses() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("localePref", "SE").commit();
        // Copies of rows 300 to 302 are renamed "mine", so a favorite that the sync overwrites
        // shows the source's name again.
        for (long id : new long[]{300, 301, 302}) {
            Newspaper copy = NewspaperDb.getNewspaper(app, id);
            copy.setName("mine");
            NewspaperFavoriteDb.createNewspaper(app, copy);
        }
        // Row 300 now holds a mobile address, and the sync is expected to store the www address as
        // its non-mobile URL. Row 301 gains state "XX", which the sync clears to null. Row 302 is
        // left as it was.
        NewspaperDb.updateNewspaper(app, 300, "SE", null, "Aftonbladet", "https://m.aftonbladet.se", null);
        NewspaperDb.updateNewspaper(app, 301, "SE", "XX", "Dagens Nyheter", "https://www.dn.se", null);

        // The "newspapers" message starts the sync; settle lets the service run before its results
        // are read.
        app.startService(new Intent(app, NewspaperUpdateIntentService.class).putExtra("imsg", "newspapers"));
        settle();

        assertEquals("https://www.aftonbladet.se", NewspaperDb.getNewspaper(app, 300).getUrlNonMobile());
        assertNull(NewspaperDb.getNewspaper(app, 301).getUsState());
        Newspaper[] favorites = NewspaperFavoriteDb.getAllNewspapers(app).toArray(new Newspaper[0]);
        assertEquals("Aftonbladet", favorites[0].getName());
        assertEquals("Dagens Nyheter", favorites[1].getName());
        // For row 302 both sides have no state, so nothing differs and the favorite keeps the name
        // "mine".
        assertEquals("both null: unchanged", "mine", favorites[2].getName());
    }

    @Test
    public void aVersionOneDatabaseUpgradesAndKeepsItsFavorites() {
        // openOrCreateDatabase needs the databases directory to exist.
        app.getDatabasePath("newspaper.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("newspaper.db"), null);
        old.execSQL("create table newspaper (_id integer primary key, name text not null, url text not null)");
        old.execSQL("create table newspaper_favorite (_id integer primary key, org_id integer default null, country text, "
                + "name text not null, url text not null, sort_id integer not null default 0)");
        old.execSQL("create table country (_id integer primary key, code text not null)");
        old.execSQL("insert into newspaper_favorite (country, name, url, sort_id) values (?, ?, ?, ?)", new Object[]{"SE", "Kept", "https://kept.example", 1});
        // Version 1 with these older tables makes the app's helper run its upgrade when it next
        // opens the file.
        old.setVersion(1);
        old.close();

        // This first read opens the database through the app, which runs the upgrade; the favorite
        // inserted above survives it.
        assertEquals("Kept", NewspaperFavoriteDb.getAllNewspapers(app).get(0).getName());
        // Row 301 being present shows that the newspapers table was filled during the upgrade.
        assertEquals("Dagens Nyheter", NewspaperDb.getNewspaper(app, 301).getName());
    }
}
