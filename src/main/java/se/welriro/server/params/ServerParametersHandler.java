/*
 * Fetches server-side parameters over an authenticated HTTP POST and keeps the interstitial-ad
 * settings in the default shared preferences. getParametersFromServer stores the raw response in
 * an instance field and saveParameters then parses it, so the two must be called in that order on
 * the same instance. The static getters and setters read and write three preference keys.
 * showInterstitial combines them: an ad is allowed once the configured number of minutes has
 * passed since the stored time and a random wait count of 0 or 1 has run down to zero.
 */
package se.welriro.server.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerParametersHandler {

    /**
     * Preference keys shared by the static accessors. The interval is stored in minutes and the
     * showed date in milliseconds, compared against System.currentTimeMillis().
     */
    public final static String PREF_INTERSTITIAL_AD_INTERVAL = "interstitialAdInterval";
    public final static String PREF_INTERSTITIAL_WAIT_COUNT = "interstitialWaitCount";
    public final static String PREF_INTERSTITIAL_AD_SHOWED_DATE = "interstitialAdShowedDate";

    /**
     * Raw response body from the last getParametersFromServer call. It is null until then and an
     * empty string when the server did not answer with HTTP 200.
     */
    private String mServerData;

    private static final String username = "YOUR_USERNAME";
    private static final String password = "YOUR_PASSWORD";

    /*
     * Get string from HTTP.
     */
    private String getAllServerData(String packageName) throws IOException {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        // Credentials go in a Basic Authorization header, Base64-encoded with NO_WRAP because a
        // wrapped value would put line breaks inside the header.
        String info = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);

        try {
            // The base address can be overridden with the newspaper.server system property.
            URL url = new URL(System.getProperty("newspaper.server", "https://server.example") + "/ws/getServerParameters.php");
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setReadTimeout(10000 /*milliseconds*/);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Authorization", info);

            // The body is a single form field carrying the package name passed in.
            String postData = "package_name=" + packageName;
            urlConnection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            dos.writeBytes(postData);
            dos.flush();
            dos.close();

            // Any status other than 200 leaves the builder empty, so the caller gets an empty
            // string rather than an exception. Lines are joined without separators, which JSON
            // parsing does not need.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(
                        urlConnection.getInputStream());
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }


        } finally {
            // Streams and connection are released even when the request throws; the IOException
            // still reaches the caller.
            if (in != null) {
                in.close();
            }
            if (br != null) {
                br.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Returns -1 when no interval has been saved, which showInterstitial treats as never showing.
     * A null preferences argument falls back to the context's default preferences, as in every
     * accessor of this class.
     */
    public static int getInterstitialAdInterval(SharedPreferences sharedPreferences, Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getInt(PREF_INTERSTITIAL_AD_INTERVAL, -1);
    }

    /**
     * Returns 0 when unset; showInterstitial replaces 0 with the current time.
     */
    public static long getInterstitialAdShowedDate(SharedPreferences sharedPreferences, Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getLong(PREF_INTERSTITIAL_AD_SHOWED_DATE, 0);
    }

    /**
     * Returns -1 when unset, meaning a new random wait count must be drawn.
     */
    public static int getInterstitialWaitCount(SharedPreferences sharedPreferences, Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getInt(PREF_INTERSTITIAL_WAIT_COUNT, -1);
    }

    public static void setInterstitialAdInterval(SharedPreferences sharedPreferences, int value, Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_INTERSTITIAL_AD_INTERVAL, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in the same process sees the new value.
        editor.apply();
    }

    public static void setInterstitialAdShowedDate(SharedPreferences sharedPreferences, long value, Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREF_INTERSTITIAL_AD_SHOWED_DATE, value);
        editor.apply();
    }

    public static void setInterstitialWaitCount(SharedPreferences sharedPreferences, int value, Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_INTERSTITIAL_WAIT_COUNT, value);
        editor.apply();
    }

    /**
     * Decides whether an interstitial may be shown now. Example: with an interval of 5 and a
     * stored time T, the answer is false before T + 300000 ms. After that a wait count is drawn
     * once as 0 or 1. With 0 the answer is true; with 1 it is lowered to 0 and the answer is
     * false, so the next call returns true. A negative interval, such as the -1 default, never
     * allows a show. The long literal 60000L keeps minutes times milliseconds from overflowing
     * int. A true answer leaves the stored time and count unchanged.
     */
    public static boolean showInterstitial(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int adInterval = getInterstitialAdInterval(sharedPreferences, context);
        long lastShowed = getInterstitialAdShowedDate(sharedPreferences, context);
        boolean showInterstitial = false;
        // On the first call no time is stored yet, so the current time is saved and the interval
        // counts from now.
        if (lastShowed == 0) {
            lastShowed = System.currentTimeMillis();
            setInterstitialAdShowedDate(sharedPreferences, lastShowed, context);
        }
        // The interval is given in minutes
        if (adInterval >= 0 && System.currentTimeMillis() >= lastShowed + 60000L * adInterval) {
            Random random = new Random();
            int waitCount = getInterstitialWaitCount(null, context);
            // A negative count means none is stored yet; nextInt(2) yields 0 or 1.
            if (waitCount < 0) {
                waitCount = random.nextInt(2);
                setInterstitialWaitCount(null, waitCount, context);
            }
            if (waitCount == 0) {
                showInterstitial = true;
            } else if (waitCount > 0) {
                --waitCount;
                setInterstitialWaitCount(null, waitCount, context);
            }
        }

        return showInterstitial;
    }

    /**
     * Must run before saveParameters. If the request throws, the IOException reaches the caller
     * and the field keeps its previous value.
     */
    public void getParametersFromServer(String packageName) throws IOException {
        mServerData = getAllServerData(packageName);
    }

    /**
     * Parses the stored response and saves its interstitial_ad_interval value in minutes. If the
     * body is not JSON or lacks that key, the JSONException is swallowed and the stored interval
     * stays as it was. An empty body from a failed request ends the same way.
     */
    public void saveParameters(Context context) {
        try {
            JSONObject json = new JSONObject(mServerData);
            int intervalMinutes = json.getInt("interstitial_ad_interval");
            setInterstitialAdInterval(null, intervalMinutes, context);
        } catch (JSONException e) {}
    }
}
