/*
 * Loads the transparent web icon preferences from XML and titles the activity. SettingsActivity
 * shows it when its fragment extra equals pref_key_transparent_web_icons.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsTransparentWebIconsFragment extends
        PreferenceFragment {

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.settings_transparent_web_icons);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePreferencesScreen();
        getActivity().setTitle(getString(R.string.title_transparent_web_icons));
    }
}
