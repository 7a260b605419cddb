package se.welriro;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class SettingsLookAndFeelFragment extends
        PreferenceFragment {

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(2132017154);

        if (!((NewspaperApplication) getActivity().getApplicationContext())
                .isWorldNewspaperVersion()) {
            Preference fakeHeader = getPreferenceManager()
                    .findPreference(getActivity().getString(2131820886));
            getPreferenceScreen().removePreference(fakeHeader);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePreferencesScreen();
        getActivity().setTitle(getString(2131820900));
    }
}
