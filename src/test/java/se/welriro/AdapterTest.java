/*
 * Robolectric tests for the list adapters, each run against the launched main activity. Two
 * helpers build a cursor-backed and a list-backed newspaper adapter with a chosen number of rows
 * and a fixed three-entry state list. The tests check where banner rows fall among the one-based
 * positions 4, 12 and 24, and how list indexes map back to data rows. They also check how the
 * entry adapter labels a favorite with its states, and how the country list filters and updates
 * its heading.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.adapter.CountryEntryAdapter;
import se.welriro.adapter.NewspaperCursorAdapter;
import se.welriro.adapter.NewspaperEntryAdapter;
import se.welriro.adapter.NewspaperFavoriteAdapter;
import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.CountryDb;
import se.welriro.database.NewspaperDb;

public class AdapterTest extends AppHost {
    /**
     * The names and codes are parallel lists: an "All" entry followed by two states. Each adapter
     * gets "All" as its last argument.
     */
    private static final List<String> NAMES = Arrays.asList("All states", "Kansas", "Missouri");
    private static final List<String> CODES = Arrays.asList("All", "KS", "MO");

    /**
     * Builds a one-column cursor with ids 0 to rows-1. Only the row count matters to the tests
     * that use it.
     */
    private static NewspaperCursorAdapter cursorAdapter(NewspaperActivity activity, int rows) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (int i = 0; i < rows; i++)
            cursor.addRow(new Object[]{i});
        NewspaperCursorAdapter adapter = new NewspaperCursorAdapter(activity, null, NAMES, CODES, "All");
        adapter.swapCursor(cursor);
        return adapter;
    }

    /**
     * Builds the list-backed counterpart, filled with blank Newspaper objects.
     */
    private static NewspaperFavoriteAdapter favoriteAdapter(NewspaperActivity activity, int rows) {
        ArrayList<Newspaper> newspapers = new ArrayList<>();
        for (int i = 0; i < rows; i++)
            newspapers.add(new Newspaper());
        NewspaperFavoriteAdapter adapter = new NewspaperFavoriteAdapter(activity, null, NAMES, CODES, "All");
        adapter.setListContent(newspapers);
        return adapter;
    }

    @Test
    public void theNewspaperListPlacesBannerRowsAtTheirPositions() throws Exception {
        NewspaperActivity activity = launch();

        // An empty cursor gives an empty list with no banner.
        assertEquals(0, cursorAdapter(activity, 0).getItemCount());
        // Two rows end before one-based position 4, and the cursor list then adds no banner.
        assertEquals("shorter than the first position: no banner", 2, cursorAdapter(activity, 2).getItemCount());
        // Three rows put the banner at zero-based index 3, right after the last row, for 4 items.
        NewspaperCursorAdapter three = cursorAdapter(activity, 3);
        assertEquals("one fewer than the first position: a banner last", 4, three.getItemCount());
        assertTrue(three.isAdPosition(3));
        // Nothing is asserted here. The test fails only if creating or binding the banner holder
        // at index 3 throws.
        three.onBindViewHolder(three.onCreateViewHolder(new FrameLayout(activity), three.getItemViewType(3)), 3); // binds past the last row
        // With 20 rows, banners sit at indexes 3 and 11, giving 22 items. Position 24 would be
        // index 23, past the last index of 21, so there is no third banner.
        NewspaperCursorAdapter twenty = cursorAdapter(activity, 20);
        assertEquals(22, twenty.getItemCount());
        assertTrue(twenty.isAdPosition(11));
        assertFalse(twenty.isAdPosition(4));
        // Mapping back subtracts the banners before an index: none before 2, one before 4 (row 3),
        // two before 12 (row 10).
        assertEquals(2, twenty.getCursorPosition(2));
        assertEquals(3, twenty.getCursorPosition(4));
        assertEquals(10, twenty.getCursorPosition(12));
    }

    @Test
    public void theFavoriteListPlacesBannerRowsAtTheirPositionsButNotWhileReordering() throws Exception {
        NewspaperActivity activity = launch();

        // An empty favorite list gets no banner either.
        assertEquals(0, favoriteAdapter(activity, 0).getItemCount());
        // Unlike the cursor list, two favorites still get a banner, placed last at index 2, for 3
        // items.
        NewspaperFavoriteAdapter two = favoriteAdapter(activity, 2);
        assertEquals("shorter than the first position: a banner last", 3, two.getItemCount());
        assertTrue(two.isAdPosition(2));
        NewspaperFavoriteAdapter three = favoriteAdapter(activity, 3);
        assertEquals(4, three.getItemCount());
        assertTrue(three.isAdPosition(3));
        // Eleven favorites: banners at indexes 3 and 11 push the last favorite to index 12, which
        // maps back to row 10.
        NewspaperFavoriteAdapter eleven = favoriteAdapter(activity, 11);
        assertEquals("the last favourite after the second banner", 13, eleven.getItemCount());
        assertTrue(eleven.isAdPosition(3) && eleven.isAdPosition(11));
        assertEquals(10, eleven.getCursorPosition(12));
        NewspaperFavoriteAdapter twenty = favoriteAdapter(activity, 20);
        assertEquals(22, twenty.getItemCount());
        assertEquals(10, twenty.getCursorPosition(12));

        // An action mode stored in the activity's field turns banners off. Twenty rows then give
        // 20 items, and indexes map one to one.
        activity.mActionMode = activity.startSupportActionMode(new androidx.appcompat.view.ActionMode.Callback() {
            public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, android.view.Menu menu) { return true; }
            public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, android.view.Menu menu) { return false; }
            public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, android.view.MenuItem item) { return false; }
            public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) { }
        });
        assertEquals(20, twenty.getItemCount());
        assertEquals(12, twenty.getCursorPosition(12));
    }

    @Test
    public void theEntryListNamesTheStatesOfFavoritesWhateverStateIsChosen() throws Exception {
        NewspaperActivity activity = launch();
        // The saved state is NY, which is neither of the entry's two states.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("savedUSState", "NY").commit();
        // Reads entry 103 from the newspaper table as the only list item.
        List<Newspaper> newspapers = Arrays.asList(NewspaperDb.getNewspaper(activity, 103));

        // The flag true selects the favorite form. The title goes in textViewTitle2 and both state
        // names, joined by a comma, go in the subtitle.
        View favorite = new NewspaperEntryAdapter(activity, R.layout.listitem_newspaper, newspapers, true).getView(0, null, null);
        assertEquals("The Kansas City Star", ((TextView) favorite.findViewById(R.id.textViewTitle2)).getText().toString());
        assertEquals("Kansas, Missouri", ((TextView) favorite.findViewById(R.id.textViewSubtitle)).getText().toString());

        // The flag false selects the plain form. The title goes in textViewTitle and the subtitle
        // stays empty.
        View listed = new NewspaperEntryAdapter(activity, R.layout.listitem_newspaper, newspapers, false).getView(0, null, null);
        assertEquals("The Kansas City Star", ((TextView) listed.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("", ((TextView) listed.findViewById(R.id.textViewSubtitle)).getText().toString());
    }

    @Test
    public void theCountryListFiltersByContinentFavoritesOrNothing() throws Exception {
        NewspaperActivity activity = launch();
        // Marks the first country as the only favorite, so the favorites filter below has exactly
        // one match.
        List<Country> countries = CountryDb.getAllCountries(activity);
        countries.get(0).setFavorite(true);
        TextView heading = new TextView(activity);
        TextView emptyFavorites = new TextView(activity);
        // The adapter writes into the heading and empty-favorites views passed to it, and starts
        // on the Europe continent.
        CountryEntryAdapter adapter = new CountryEntryAdapter(activity, countries, heading, emptyFavorites, "Europe");
        // settle lets the filter thread post its result before anything is read.
        settle();
        assertEquals("4 of 10", heading.getText().toString());

        // Filtering by the favorites label text switches to the favorites list.
        adapter.getFilter().filter(activity.getString(R.string.favorite_countries));
        settle();
        assertEquals(1, adapter.getCount());
        assertTrue(adapter.isFavoriteList());

        // Empty filter text shows all 10 countries and leaves favorites mode.
        adapter.getFilter().filter("");
        settle();
        assertEquals(10, adapter.getCount());
        assertFalse(adapter.isFavoriteList());
    }
}
