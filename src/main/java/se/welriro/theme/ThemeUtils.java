/*
 * Applies the dark or light theme chosen in the preferences and records the matching primary
 * colour resources in static fields for other code to read. Until a call here switches them, the
 * fields keep the light colours.
 */
package se.welriro.theme;

import android.app.Activity;

import se.welriro.R;
import se.welriro.handler.PreferenceHandler;

public class ThemeUtils {
    /**
     * These hold colour resource ids, not colours. They are shared by every activity, so the last
     * activity to set its theme decides them.
     */
    public static int primaryColor = R.color.primary_light;
    public static int primaryColorDark = R.color.primary_dark_light;

    /**
     * Sets the theme chosen in the settings; called after super.onCreate and before
     * setContentView.
     */
    public static void onActivityCreateSetTheme(Activity activity, boolean settingsActivity) {
        // Any stored theme other than the dark theme id falls back to the light theme.
        if (PreferenceHandler.getTheme(null, activity).equals(activity.getString(R.string.dark_theme_id))) {
            activity.setTheme(R.style.AppTheme_Dark);
            primaryColor = R.color.primary_dark;
            primaryColorDark = R.color.primary_dark_dark;
        } else {
            activity.setTheme(R.style.AppTheme);
            primaryColor = R.color.primary_light;
            primaryColorDark = R.color.primary_dark_light;
        }
    }

    public static void changeToTheme(Activity activity) {
        // recreate rebuilds the activity, so its onCreate runs again and can apply a newly chosen
        // theme.
        activity.recreate();
    }
}
