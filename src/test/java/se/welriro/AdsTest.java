/*
 * Robolectric tests for ad behaviour. They cover whether ads may be requested on first start, the
 * custom consent dialog and its countdown, the IAB TCF consent strings that allow ads, and the
 * rule that spaces interstitials by a time interval and a wait count. Consent strings are written
 * into the default preferences under the standard IABTCF keys before the handler is asked.
 */
package se.welriro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import se.welriro.handler.AdConsentHandler;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersHandler;
import se.welriro.util.GlobalConstants;

public class AdsTest extends AppHost {
    /**
     * Both fields point at the test application's default preferences, where the consent strings
     * are placed.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Returns length zeros with '1' at each one-based position. For example, withOnesAt(10, 1, 2)
     * gives 1100000000.
     */
    private static String withOnesAt(int length, int... positions) {
        StringBuilder sb = new StringBuilder("0".repeat(length));
        for (int position : positions)
            sb.setCharAt(position - 1, '1');
        return sb.toString();
    }

    /**
     * Writes all four strings in a single commit, so they are stored before the next check.
     */
    private void consentStrings(String purposes, String vendors, String purposesLI, String vendorsLI) {
        prefs.edit().putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_VendorConsents", vendors)
                .putString("IABTCF_PurposeLegitimateInterests", purposesLI).putString("IABTCF_VendorLegitimateInterests", vendorsLI).commit();
    }

    @Test
    public void firstStartMayRequestAdsAndShowsBannerRowsAtTheirPositions() throws Exception {
        NewspaperActivity activity = launch();

        assertTrue(PreferenceHandler.canRequestAds(null, app));
        // Banner positions are one-based, so the first banner is the shown row at index 3.
        assertEquals("Ad", rows(activity, R.id.my_recycler_view).get(GlobalConstants.BANNER_AD_POSITIONS[0] - 1));
    }

    @Test
    public void refusingConsentStringsShowTheCustomDialogWithItsCountdown() throws Exception {
        NewspaperActivity activity = launch();
        // Ten zeros refuse every purpose, which calls for the custom dialog.
        consentStrings("0000000000", "", "", "");
        AdConsentHandler handler = new AdConsentHandler();

        // 3000 ms is the countdown length. A second call made while the dialog is still up returns
        // false.
        assertTrue(handler.showCustomConsentDialogIfRequired(activity, 3000));
        assertFalse("already showing", handler.showCustomConsentDialogIfRequired(activity, 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button lite = dialog.findViewById(R.id.LiteVersionButtonInDialog);
        // Advances the main looper by 200 ms, which stays within the first second of the 3000 ms
        // countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(lite.isEnabled());
        assertEquals("Use the free version (3)", lite.getText().toString());

        // Three more seconds pass the end of the countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(lite.isEnabled());
        assertEquals("Use the free version", lite.getText().toString());
        // Clicking the enabled button closes the dialog.
        lite.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void canShowAdsFollowsTheIabConsentStrings() {
        AdConsentHandler handler = new AdConsentHandler();
        // With no strings stored, ads are allowed.
        assertTrue("nothing stored", handler.canShowAds(app));

        // Only vendor position 755 of 800 is set. The checks below turn on that bit and on
        // purposes 1, 2, 7, 9 and 10.
        String vendor = withOnesAt(800, 755);
        consentStrings(withOnesAt(10, 1, 2, 7, 9, 10), vendor, "", "");
        assertTrue("all by consent", handler.canShowAds(app));
        // Purpose 1 comes from consent, and purposes 2, 7, 9 and 10 come from legitimate interest.
        // Here the vendor bit is set in both vendor strings.
        consentStrings(withOnesAt(10, 1), vendor, withOnesAt(10, 2, 7, 9, 10), vendor);
        assertTrue("purposes 2, 7, 9, 10 by legitimate interest", handler.canShowAds(app));
        consentStrings(withOnesAt(10, 1), vendor, withOnesAt(10, 2, 7, 9), vendor);
        assertFalse("purpose 10 missing", handler.canShowAds(app));
        // The other four purposes, consented, do not make up for a missing purpose 1.
        consentStrings(withOnesAt(10, 2, 7, 9, 10), vendor, "", "");
        assertFalse("purpose 1 missing", handler.canShowAds(app));
        // A vendor string of only 754 characters has no position 755 at all.
        consentStrings(withOnesAt(10, 1, 2, 7, 9, 10), withOnesAt(754), "", "");
        assertFalse("vendor 755 missing", handler.canShowAds(app));
    }

    @Test
    public void interstitialsWaitForTheIntervalAndTheWaitCount() {
        // With no interval stored, nothing is shown, yet this call records the current time as the
        // last-shown date.
        assertFalse("no interval yet", ServerParametersHandler.showInterstitial(app));
        assertTrue("first use starts the clock", ServerParametersHandler.getInterstitialAdShowedDate(null, app) > 0);

        // Interval 5 with a zero wait count. Last shown 4 minutes ago is too soon, and 6 minutes
        // ago is late enough.
        ServerParametersHandler.setInterstitialAdInterval(null, 5, app);
        ServerParametersHandler.setInterstitialWaitCount(null, 0, app);
        ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis() - 4 * 60000L, app);
        assertFalse("within the interval", ServerParametersHandler.showInterstitial(app));

        ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis() - 6 * 60000L, app);
        assertTrue(ServerParametersHandler.showInterstitial(app));

        // A wait count of 1 holds back this call even past the interval, and is counted down to 0.
        ServerParametersHandler.setInterstitialWaitCount(null, 1, app);
        assertFalse("one more to wait", ServerParametersHandler.showInterstitial(app));
        assertEquals(0, ServerParametersHandler.getInterstitialWaitCount(null, app));

        // Starting from -1, the count ends at 0 after one call, whichever of the two new waits is
        // chosen.
        ServerParametersHandler.setInterstitialWaitCount(null, -1, app);
        ServerParametersHandler.showInterstitial(app);
        assertEquals("a new wait of 0 or 1 calls, counted down", 0, ServerParametersHandler.getInterstitialWaitCount(null, app));
    }
}
