/*
 * Counts app starts in a private preferences file and, once there have been at least seven starts
 * and at least three days have passed since the first recorded start, shows a dialog that asks for
 * a store rating. app_launched is the entry point. It updates the shared counters and calls
 * showRateDialog when both thresholds are met. The dialog's buttons write back to the same
 * preferences: rating or declining stops the prompts for good, and postponing restarts both the
 * count and the clock.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating in the store once the app has been started often enough over enough days.
 */
public class AppRater {
    private static final String PREFS_NAME = "apprater";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_FIRST_LAUNCH = "date_firstlaunch";

    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the never-again flag is set, this start is neither counted nor able to show the
        // dialog.
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false))
            return;

        // The stored value counts earlier starts, so adding one counts this start. The very first
        // start yields 1.
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH, 0);
        // Zero means no first start has been recorded. This start becomes the reference time and
        // is saved together with the count below.
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong(PREF_LAUNCH_COUNT, launchCount).putLong(PREF_FIRST_LAUNCH, firstLaunch).apply();

        // Both limits must hold. The day limit is in milliseconds: 3 * 24L * 60 * 60 * 1000 =
        // 259,200,000. Dismissing the dialog without a button writes nothing, so it appears again
        // on each later start.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
            showRateDialog(context, prefs);
    }

    /**
     * Each button writes its choice into the prefs passed in, so later calls to app_launched see
     * it.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // The flag is saved before the store is opened, so prompting ends even when no
                    // app can open the store link.
                    prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
                    try {
                        // The address is a string resource followed by this app's package name. If
                        // no activity handles the view intent, the exception is swallowed and
                        // nothing opens.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(context.getString(R.string.ggl_market_address) + context.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNeutralButton(R.string.rate_later, (dialog, which) -> prefs.edit()
                        .putLong(PREF_LAUNCH_COUNT, 0)
                        .putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis()).apply())
                .setNegativeButton(R.string.rate_never, (dialog, which) ->
                        prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply())
                .show();
    }
}
