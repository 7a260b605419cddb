/*
 * Opens the settings from the main screen's drawer and walks each settings sub-screen, checking
 * titles and preference summaries. Robolectric only records started activities, so each recorded
 * intent is built into a new SettingsActivity by hand. The second test changes look-and-feel
 * preferences, then feeds the settings result back to the main activity. It checks that the theme
 * color, flags, ad row and tab counts all change.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.TypedValue;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.theme.ThemeUtils;

public class SettingsTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    private static ShadowActivity.IntentForResult openSettings(NewspaperActivity activity) {
        // Opening and closing without animation keeps the drawer state final at once, with no
        // looper idling needed.
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        activity.mDrawerLayout.closeDrawer(GravityCompat.START, false);
        // Returns the startActivityForResult record, which holds both the intent and its request
        // code.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static PreferenceFragment screen(Activity settings) {
        // The current settings screen is the PreferenceFragment placed in the content container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
    }

    /** Clicks an entry of a settings screen and opens the screen it starts. */
    private SettingsActivity open(Activity settings, int key) {
        Preference entry = screen(settings).findPreference(app.getString(key));
        // The click listener is invoked directly; the started intent must carry the entry's key as
        // its "fragment" extra.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(app.getString(key), intent.getStringExtra("fragment"));
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void everySettingsScreenOpensFromTheDrawerAndTheRootScreen() throws Exception {
        NewspaperActivity activity = launch();
        ShadowActivity.IntentForResult started = openSettings(activity);
        // The request code must match, or the main activity would not react to the settings result
        // on return.
        assertEquals(NewspaperActivity.RESULT_SETTINGS_ACTIVITY, started.requestCode);
        SettingsActivity root = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        assertTrue(screen(root) instanceof SettingsFragment);

        assertEquals("Look and feel", open(root, R.string.pref_key_look_and_feel).getTitle());
        assertEquals("Synchronization", open(root, R.string.pref_key_synchronization).getTitle());
        assertEquals("Other", open(root, R.string.pref_key_other).getTitle());
        SettingsActivity browser = open(root, R.string.pref_key_web_browser);
        assertEquals("Web browser", browser.getTitle());
        assertEquals(app.getString(R.string.custom_tabs_summary),
                screen(browser).findPreference(app.getString(R.string.browser_key)).getSummary().toString());
        assertEquals("Transparent web icons", open(browser, R.string.pref_key_transparent_web_icons).getTitle());

        SettingsActivity sync = open(root, R.string.pref_key_synchronization);
        ((ListPreference) screen(sync).findPreference(app.getString(R.string.sync_at_start_pref_key))).setValue("2");
        // Setting "2" updates the summary to that entry's label.
        assertEquals("Only on Wi-Fi", screen(sync).findPreference(app.getString(R.string.sync_at_start_pref_key)).getSummary().toString());
    }

    @Test
    public void theDarkThemeNoFlagsAndCountsInOneVisitRestyleTheMainScreenOnReturn() throws Exception {
        // Two favorites are stored before launch so the favorites tab count has a known value of
        // 2.
        NewspaperFavoriteDb.createNewspaper(app, "US", null, "My paper", "http://my.example", "", null);
        NewspaperFavoriteDb.createNewspaper(app, "US", null, "Other paper", "http://other.example", "", null);
        ActivityController<NewspaperActivity> main = Robolectric.buildActivity(NewspaperActivity.class).setup();
        settle();
        ShadowActivity.IntentForResult started = openSettings(main.get());
        // built directly: Robolectric keys results by intents without their extras, as the root screen would start it
        SettingsActivity lookAndFeel = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(started.intent).putExtra("fragment", app.getString(R.string.pref_key_look_and_feel))).setup().get();
        ((ListPreference) screen(lookAndFeel).findPreference(app.getString(R.string.theme_key))).setValue(app.getString(R.string.dark_theme_id));
        ((SwitchPreference) screen(lookAndFeel).findPreference(app.getString(R.string.show_flags_key))).setChecked(false);
        ((SwitchPreference) screen(lookAndFeel).findPreference(app.getString(R.string.show_number_of_newspapers_key))).setChecked(true);
        // The result is delivered as cancelled with no data; the main screen still restyles, so a
        // plain return is enough.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        settle();
        NewspaperActivity after = main.get();

        // The primary color is held in a static field of ThemeUtils, which the dark theme
        // switches.
        assertEquals(R.color.primary_dark, ThemeUtils.primaryColor);
        TypedValue primary = new TypedValue();
        after.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.primary_dark), primary.data);
        List<String> rows = rows(after, R.id.my_recycler_view);
        // With flags turned off, rows start with the name and have no "[flag]" part.
        assertEquals("Chicago Tribune | Illinois", rows.get(0));
        // The "Ad" row is the placeholder banner drawn by the AdView stub.
        assertTrue(rows.contains("Ad"));
        TabLayout tabs = after.findViewById(R.id.sliding_tabs);
        // With counts turned on, each tab title ends in its number of newspapers.
        assertEquals("NEWSPAPERS (8)", tabs.getTabAt(0).getText().toString());
        assertEquals("FAVORITES (2)", tabs.getTabAt(1).getText().toString());
    }
}
