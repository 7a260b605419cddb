package se.welriro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class SettingsWebBrowserFragment extends PreferenceFragment {

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener
            sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                String newValue = value.toString();
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(newValue);

                // Set the summary to reflect the new value.
                String entry = index >= 0
                        ? listPreference.getEntries()[index].toString()
                        : "";

                if(entry.equals(getActivity().getString(R.string.custom_tabs))){
                    entry = getActivity().getString(R.string.custom_tabs_summary);
                }
                else if(entry.equals(getActivity().getString(R.string.internal_browser))){
                    entry = getActivity().getString(R.string.internal_browser_summary);
                }

                preference.setSummary(entry);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(value.toString());
            }
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.settings_web_browser);

        bindPreferenceSummaryToValue(findPreference(
                getActivity().getString(R.string.browser_key)));

        bindPreferenceSummaryToValue(findPreference(
                getActivity().getString(R.string.text_zoom_key)));

        bindPreferenceSummaryToValue(findPreference(
                getActivity().getString(R.string.web_cache_mode_key)));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePreferencesScreen();
        getActivity().setTitle(getString(R.string.title_web_browser));

        Preference myPref = findPreference(getString(R.string.pref_key_transparent_web_icons));
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra("fragment", getString(R.string.pref_key_transparent_web_icons));
                startActivity(intent);
                return true;
            }
        });
    }
}
