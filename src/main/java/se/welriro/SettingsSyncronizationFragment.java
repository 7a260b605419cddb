/*
 * Loads the synchronization settings from their XML resource and sets the hosting activity's title
 * to match.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsSyncronizationFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_synchronization);
        getActivity().setTitle(getString(R.string.title_synchronization));
    }
}
