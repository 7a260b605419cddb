/*
 * Loads the look-and-feel preferences from XML and sets the activity title. Outside the
 * world-newspaper version it removes the show-flags preference from the screen.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class SettingsLookAndFeelFragment extends
        PreferenceFragment {

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.settings_look_and_feel);

        if (!((NewspaperApplication) getActivity().getApplicationContext())
                .isWorldNewspaperVersion()) {
            // The lookup follows addPreferencesFromResource, since findPreference can only find
            // entries that are already loaded.
            Preference fakeHeader = getPreferenceManager()
                    .findPreference(getActivity().getString(R.string.show_flags_key));
            getPreferenceScreen().removePreference(fakeHeader);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePreferencesScreen();
        getActivity().setTitle(getString(R.string.title_look_and_feel));
    }
}
