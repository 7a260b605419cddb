/*
 * Loads the top settings screen from an XML resource and wires four of its entries. Clicking one
 * starts SettingsActivity with the clicked entry's key in the "fragment" extra.
 */
package se.welriro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        getActivity().setTitle(getString(R.string.settings));

        // each entry opens its own screen, keyed by the entry's key
        for (int key : new int[]{R.string.pref_key_look_and_feel, R.string.pref_key_synchronization,
                R.string.pref_key_web_browser, R.string.pref_key_other}) {
            // If a key has no entry in R.xml.settings, findPreference returns null and this call
            // throws.
            findPreference(getString(key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    intent.putExtra("fragment", preference.getKey());
                    startActivity(intent);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }
}
