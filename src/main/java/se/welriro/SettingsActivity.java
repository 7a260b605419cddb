/*
 * Hosts one preference screen, chosen by the intent's "fragment" extra, and re-themes itself after
 * the theme preference changes. It listens to the default shared preferences: a change to the
 * theme key only sets mChangeTheme, and onResume consumes that flag and calls
 * ThemeUtils.changeToTheme. The theme is applied before the layout is inflated, and the Up button
 * closes the activity.
 */
package se.welriro;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import se.welriro.theme.ThemeUtils;

public class SettingsActivity extends AppCompatActivity
        implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by onSharedPreferenceChanged for the theme key; onResume clears it before applying the
     * new theme.
     */
    private boolean mChangeTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView so the inflated layout uses the chosen theme.
        ThemeUtils.onActivityCreateSetTheme(this, true);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SharedPreferences sP = PreferenceManager
                .getDefaultSharedPreferences(this);
        sP.registerOnSharedPreferenceChangeListener(this);

        String fragment;
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();

        Intent i = getIntent();
        // Each known preference key picks its screen; a missing extra or any other value falls
        // back to SettingsFragment. For example, SettingsWebBrowserFragment starts this activity
        // with pref_key_transparent_web_icons.
        fragment = i.getStringExtra("fragment");
        if(fragment == null) {
            fragmentTransaction.replace(R.id.content,
                    new SettingsFragment());
        }
        else if(fragment.equals(getString(R.string.pref_key_look_and_feel))) {
             fragmentTransaction.replace(R.id.content,
                    new SettingsLookAndFeelFragment());
        }
        else if(fragment.equals(getString(R.string.pref_key_synchronization))) {
            fragmentTransaction.replace(R.id.content,
                    new SettingsSyncronizationFragment());
        }
        else if(fragment.equals(getString(R.string.pref_key_web_browser))) {
            fragmentTransaction.replace(R.id.content,
                    new SettingsWebBrowserFragment());
        }
        else if(fragment.equals(getString(R.string.pref_key_transparent_web_icons))) {
            fragmentTransaction.replace(R.id.content,
                    new SettingsTransparentWebIconsFragment());
        }
        else if(fragment.equals(getString(R.string.pref_key_other))) {
            fragmentTransaction.replace(R.id.content,
                    new SettingsOtherFragment());
        }
        else {
            fragmentTransaction.replace(R.id.content,
                    new SettingsFragment());
        }

        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem menuItem) {
        final int itemId = menuItem.getItemId();

        if (itemId == android.R.id.home) {
            // Up simply closes this activity and returns to whatever started it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so one preference change applies the theme once, not on every
        // later resume.
        if(mChangeTheme){
            mChangeTheme = false;
            ThemeUtils.changeToTheme(this);
        }
    }

    /*
     * When the preference changes, it will recreate activity.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key.equals(getString(R.string.theme_key))) {
            mChangeTheme = true;
        }
    }
}
