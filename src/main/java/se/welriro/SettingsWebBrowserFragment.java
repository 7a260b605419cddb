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

                if(entry.equals(getActivity().getString(2131820651))){
                    entry = getActivity().getString(2131820652);
                }
                else if(entry.equals(getActivity().getString(2131821016))){
                    entry = getActivity().getString(2131821017);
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
        addPreferencesFromResource(2132017158);

        bindPreferenceSummaryToValue(findPreference(
                getActivity().getString(2131820884)));

        bindPreferenceSummaryToValue(findPreference(
                getActivity().getString(2131820891)));

        bindPreferenceSummaryToValue(findPreference(
                getActivity().getString(2131820897)));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePreferencesScreen();
        getActivity().setTitle(getString(2131820905));

        Preference myPref = (Preference) findPreference(getString(2131820893));
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra("fragment", getString(2131820893));
                startActivity(intent);
                return true;
            }
        });
    }
}
