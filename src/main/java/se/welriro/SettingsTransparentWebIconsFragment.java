package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsTransparentWebIconsFragment extends
        PreferenceFragment {

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(2132017157);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePreferencesScreen();
        getActivity().setTitle(getString(2131820904));
    }
}
