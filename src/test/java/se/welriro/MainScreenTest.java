package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.CountryDb;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.server.params.ServerParametersHandler;

public class MainScreenTest extends AppHost {
    /**
     * Serves as the Context for the database helpers and for reading string resources in the
     * assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Searches the adapter's items rather than the laid-out child views, so a country is found
     * even when it is scrolled out of view.
     */
    private static void clickCountry(Dialog dialog, String name) {
        ListView countries = dialog.findViewById(R.id.country_list_view);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (((Country) countries.getAdapter().getItem(i)).getName().equals(name)) {
                // The listener gets no row view, only the position, which is also passed as the
                // id.
                countries.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test by name when no adapter item matches, for example when the continent
        // filter hides the country.
        throw new AssertionError(name + " not in the country list");
    }

    @Test
    public void firstStartShowsTheNewspapersOfTheLocalesCountry() throws Exception {
        NewspaperActivity activity = launch();

        assertEquals("United States", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("NEWSPAPERS", tabs.getTabAt(0).getText().toString());
        assertEquals("FAVORITES", tabs.getTabAt(1).getText().toString());
        // The row text is built by AppHost.describe(): "[flag]" for a drawn image, then each
        // non-empty text, joined by " | ".
        assertEquals("[flag] | Chicago Tribune | Illinois", rows(activity, R.id.my_recycler_view).get(0));
        // countries and newspapers not touched by the sync come from the first-start data
        assertEquals(3, NewspaperDb.getAllNewspapers(app, "JP", null, null).size());
        assertEquals("Japan", CountryDb.getCountry(app, "JP").getName());
    }

    @Test
    public void aCountryMissingFromTheDataIsChosenInTheNotSupportedDialog() throws Exception {
        // The default locale picks the first country, so a country absent from the data makes the
        // activity ask the user instead.
        Locale.setDefault(new Locale("fi", "FI"));
        NewspaperActivity activity = launch();

        AlertDialog notSupported = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Country not supported", shadowOf(notSupported).getTitle());
        notSupported.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settle is needed before the country dialog is read; otherwise the latest dialog
        // could still be the alert.
        settle();
        clickCountry(ShadowDialog.getLatestDialog(), "Sweden");
        settle();

        assertEquals("Sweden", activity.getSupportActionBar().getTitle());
        assertEquals("[flag] | Aftonbladet", rows(activity, R.id.my_recycler_view).get(0));
    }

    @Test
    public void searchNarrowsTheListByName() throws Exception {
        NewspaperActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.myToolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // Passing false filters on the text change without submitting; settle() waits for the
        // filter thread to post its result.
        search.setQuery("Times", false);
        settle();

        assertEquals(Arrays.asList("[flag] | Los Angeles Times | California", "[flag] | The New York Times International | New York"),
                rows(activity, R.id.my_recycler_view));
    }

    @Test
    public void longPressAddsANewspaperToTheFavoritesOnce() throws Exception {
        NewspaperActivity activity = launch();

        for (int i = 0; i < 2; i++) {
            // The row is looked up again on each pass because the list may rebind its views after
            // the settle.
            row(activity, R.id.my_recycler_view, "Chicago Tribune").performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            settle();
        }

        // The second add stores nothing more; the duplicate is reported by a toast instead.
        assertEquals(1, NewspaperFavoriteDb.getAllNewspapers(app).size());
        assertEquals("Chicago Tribune is already one of your favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("FAVORITES", ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).getText().toString());
    }

    @Test
    public void reportBrokenLinkWritesAMail() throws Exception {
        NewspaperActivity activity = launch();

        row(activity, R.id.my_recycler_view, "Chicago Tribune").performLongClick();
        // No settle is needed here: the mail intent is recorded as soon as the item is clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI, the scheme-specific part is the address alone.
        assertEquals("newspapers@server.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Broken newspaper link", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body format, including the space before each line break and the blank line at the
        // end, must match exactly.
        assertEquals("Newspaper: Chicago Tribune \nCountry: US \nId: 100\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With checking on, Robolectric throws ActivityNotFoundException for an intent no activity
        // resolves, which the app turns into the toast below.
        shadowOf(app).checkActivities(true);
        row(activity, R.id.my_recycler_view, "Chicago Tribune").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("No e-mail app is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeCountryFiltersByContinentAndKeepsFavoriteCountries() throws Exception {
        NewspaperActivity activity = launch();
        activity.findViewById(R.id.fab_country_short).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner continents = dialog.findViewById(R.id.spinner);
        TextView heading = dialog.findViewById(R.id.heading);
        TextView emptyFavorites = dialog.findViewById(R.id.select_text);

        continents.setSelection(4); // Europe
        settle();
        // The heading reads shown count "of" total: 4 European countries are shown out of 10.
        assertEquals("4 of 10", heading.getText().toString());

        ListView countries = dialog.findViewById(R.id.country_list_view);
        // The listener is called directly with a null view; position 2 of the Europe list is
        // Sweden.
        countries.getOnItemLongClickListener().onItemLongClick(countries, null, 2, 2); // Sweden
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        continents.setSelection(0); // favorite countries
        settle();
        // After Sweden is marked, the favorites filter shows 1 of 10 and hides the empty-favorites
        // text.
        assertEquals("1 of 10", heading.getText().toString());
        assertEquals(View.GONE, emptyFavorites.getVisibility());

        // Position 0 is the only favorite, so confirming unmarks it; the count drops to 0 and the
        // empty text shows again.
        countries.getOnItemLongClickListener().onItemLongClick(countries, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("0 of 10", heading.getText().toString());
        assertEquals(View.VISIBLE, emptyFavorites.getVisibility());
        assertFalse(CountryDb.getCountry(app, "SE").isFavorite());

        continents.setSelection(1); // all
        settle();
        clickCountry(dialog, "Germany");
        settle();
        assertEquals("Germany", activity.getSupportActionBar().getTitle());
        assertEquals("[flag] | Der Spiegel", rows(activity, R.id.my_recycler_view).get(0));
        // The state filter button is no longer in the view tree once a country other than the
        // United States is chosen.
        assertNull(activity.findViewById(R.id.fab_list_state));
    }

    @Test
    public void usStateFilterNarrowsTheListAndTheSubtitle() throws Exception {
        NewspaperActivity activity = launch();

        activity.findViewById(R.id.fab_list_state).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // California
        settle();

        assertEquals("California", activity.getSupportActionBar().getSubtitle());
        // Only the two California papers remain, in this order, and the toolbar subtitle names the
        // state.
        assertEquals(Arrays.asList("[flag] | Los Angeles Times | California", "[flag] | San Francisco Chronicle | California"),
                rows(activity, R.id.my_recycler_view));

        activity.findViewById(R.id.fab_list_state).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // US and Canada
        settle();
        List<String> both = rows(activity, R.id.my_recycler_view);
        assertEquals(2, both.size());
        // The check uses contains() because these rows may carry texts besides the name.
        assertTrue(both.get(0).contains("The Wall Street Journal") && both.get(1).contains("USA Today"));
    }

    @Test
    public void refreshSyncsWithTheServerAndReportsErrors() throws Exception {
        // Stored before launch so the list still shows the first-start data, including Houston
        // Chronicle, until the explicit refresh replaces it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.sync_at_start_pref_key), "0").commit();
        NewspaperActivity activity = launch();
        List<String> before = rows(activity, R.id.my_recycler_view);
        assertTrue(before.contains("[flag] | Houston Chronicle | Texas"));
        // The favorite is a copy of newspaper 104 taken before the sync; the checks below show the
        // refresh also rewrites that copy.
        NewspaperFavoriteDb.createNewspaper(app, NewspaperDb.getNewspaper(app, 104));

        activity.onRefresh();
        settle();

        List<String> after = rows(activity, R.id.my_recycler_view);
        assertFalse(after.contains("[flag] | Houston Chronicle | Texas"));
        assertTrue(after.contains("[flag] | San Francisco Chronicle | California"));
        assertEquals("The New York Times International", NewspaperDb.getNewspaper(app, 104).getName());
        Newspaper favorite = NewspaperFavoriteDb.getAllNewspapers(app).get(0);
        assertEquals("The New York Times International", favorite.getName());
        assertEquals("https://www.nytimes.com", favorite.getUrlNonMobile());
        assertEquals("Norway", CountryDb.getCountry(app, "NO").getName());
        // The swipe indicator must be stopped once the sync has finished.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());

        // With the server gone, the next refresh fails and must report it by toast rather than
        // crash.
        server.stop(0);
        activity.onRefresh();
        settle();
        assertEquals("The newspapers could not be updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartStoresTheServersInterstitialInterval() throws Exception {
        launch();

        // The value 3 comes from the server parameters fetched during the first start.
        assertEquals(3, ServerParametersHandler.getInterstitialAdInterval(null, app));
    }
}
