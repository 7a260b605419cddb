/*
 * Checks when the rating prompt appears by writing launch counters into the "apprater"
 * preferences, launching the app and reading the newest alert dialog. Tapping the neutral button
 * resets the launch count, so the next launch shows no new dialog. Tapping the negative button
 * keeps the prompt away, even at counts far past those that first raised it.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppRaterTest extends AppHost {
    /**
     * Uses the same preferences file the app reads and writes, so the test can both set the
     * counters and check them.
     */
    private final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);

    private void launchedBefore(int launches, int daysAgo) {
        // The 24L keeps the product in long arithmetic: 30 days is 2,592,000,000 ms, which would
        // overflow an int. commit writes synchronously, so the next launch already sees the
        // values.
        rater.edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000).commit();
    }

    @Test
    public void theRatingDialogComesPastTheThresholdAgainAfterLaterAndNeverAfterNoThanks() throws Exception {
        launchedBefore(6, 4);
        launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the app", shadowOf(rate).getTitle());

        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals("later starts counting anew", 0, rater.getLong("launch_count", -1));
        launch();
        // The latest dialog is still the one already clicked, which shows that this launch opened
        // no new one.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

        launchedBefore(6, 4);
        launch();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the app", shadowOf(again).getTitle());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Twenty launches over thirty days is well past the 6 launches over 4 days that raised the
        // prompt before, so a new dialog here would mean the negative choice had not been stored.
        launchedBefore(20, 30);
        launch();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
