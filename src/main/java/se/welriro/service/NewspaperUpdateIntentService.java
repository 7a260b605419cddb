/*
 * Mirrors the server's list of countries and newspapers into the local database and reports the
 * outcome by broadcast. onHandleIntent resets the shared mError flag.
 * syncLocalNewspapersWithServerNewspapers then makes one authenticated POST for the country stored
 * under localePref and passes the same JSON body to updateCountries and updateNewspapers. Each of
 * these inserts, updates and deletes local rows to match the server and returns whether anything
 * changed. Network and parse failures set mError instead of throwing, and the final broadcast
 * carries the change flag and, when set, the error flag.
 */
package se.welriro.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.CountryDb;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;

public class NewspaperUpdateIntentService extends IntentService {

    /**
     * Extra key of the incoming request; only the value newspapers is acted on.
     */
    public static final String PARAM_IN_MSG = "imsg";
    /**
     * Broadcast extra holding true when any local row changed.
     */
    public static final String PARAM_OUT_MSG = "omsg";
    /**
     * Broadcast extra that is present, set to true, only when the sync hit an error.
     */
    public static final String PARAM_OUT_ERROR = "error";

    private static final String username = "YOUR_USERNAME";
    private static final String password = "YOUR_PASSWORD";

    /**
     * Set by any network or parse failure of the current sync; reported in the result broadcast.
     */
    private boolean mError = false;

    public NewspaperUpdateIntentService() {
        super("SimpleIntentService");
    }

    /*
     * Identify possible differences, changes and deletions between local database content and
     * content on the server. Changes is handled in local database.
     */
    private boolean syncLocalNewspapersWithServerNewspapers() {
        boolean refreshed = false;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // An empty string is sent when no locale preference is stored.
        String country = sharedPreferences.getString("localePref", "");

        String data = getAllServerData(country);
        // An empty body comes from a non-200 reply or a failed request, which already set mError;
        // the database is then left untouched.
        if (data != null && !data.equals("")) {

            // The non-short-circuit |= still calls updateNewspapers when updateCountries has
            // already reported a change; with || it would be skipped.
            refreshed |= updateCountries(data);

            refreshed |= updateNewspapers(country, data);
        }

        return refreshed;
    }

    /*
     * Parse JSON string for available countries and identify possible differences, changes and
     * deletions between local and server data. Changes is handled in local database.
     */
    private boolean updateCountries(String data) {
        boolean refreshed = false;

        try {
            // Local countries start as candidates for deletion. Each one matched by a server row
            // is taken out of the list, and whatever is left afterwards is not on the server.
            List<Country> countries = CountryDb.getAllCountries(this);

            JSONObject jObject = new JSONObject(data);
            JSONArray array = jObject.getJSONArray("countries");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject row = array.getJSONObject(i);
                Country country = CountryDb.getCountry(this, row.getString("code"));
                if (country == null) {
                    CountryDb.createCountry(this, row.getString("code"), row.getString("name"), row.getString("continent"));
                    refreshed = true;
                } else {
                    // A stored country is rewritten only when its code, name or continent differ,
                    // so an unchanged list reports no refresh.
                    if (!country.getCode().equals(row.getString("code")) ||
                            !country.getName().equals(row.getString("name")) ||
                            !country.getContinent().equals(row.getString("continent"))) {
                        CountryDb.updateCountry(this, row.getString("code"), row.getString("name"), row.getString("continent"));
                        refreshed = true;
                    }
                    // List.remove uses equals, so the row leaves the candidates only if the
                    // Country from getCountry equals the one from getAllCountries.
                    countries.remove(country);
                }
            }

            /* Remove remaining countries in the list, that is NOT available at the server */
            for (Country country : countries) {
                // Deletions run only after the whole array has been read. If parsing fails part
                // way, the catch skips them, so a broken response deletes no countries, though
                // rows already created or updated stay.
                CountryDb.deleteCountry(this, country.getCode());
                refreshed = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            mError = true;
        }

        return refreshed;
    }

    /*
     * Parse JSON string for available newspapers and identify possible differences, changes and
     * deletions between local and server data. Changes is handled in local database.
     */
    private boolean updateNewspapers(String country, String data) {
        boolean refreshed = false;
        try {
            ArrayList<ContentValues> newspapers = new ArrayList<ContentValues>();
            // Local newspapers for the selected country are the deletion candidates, as with
            // countries.
            List<Newspaper> remaining = NewspaperDb.getAllNewspapers(this, country, null, null);

            JSONObject jObject = new JSONObject(data);
            JSONArray array = jObject.getJSONArray("newspapers");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject row = array.getJSONObject(i);
                // Existing rows are looked up by the server id, independent of country.
                Newspaper newspaper = NewspaperDb.getNewspaper(this, row.getLong("id"));
                if (newspaper == null) {
                    // New rows are only collected here and inserted together after the loop. A
                    // JSON null for state or url_non_mobile is stored as a null value.
                    ContentValues values = new ContentValues();
                    values.put("_id", row.getLong("id"));
                    values.put("country", row.getString("country"));
                    values.put("state", row.isNull("state") ? null : row.getString("state"));
                    values.put("name", row.getString("name"));
                    values.put("url", row.getString("url"));
                    values.put("url_non_mobile", row.isNull("url_non_mobile") ? null : row.getString("url_non_mobile"));
                    newspapers.add(values);
                    refreshed = true;
                } else {
                    // Null-aware comparison: the values count as the same when both are null or
                    // both are equal strings. Example: local null with server "x" fails both
                    // branches, as does local "x" with server null, so either marks the newspaper
                    // as changed.
                    boolean sameUrlNonMobile = false;
                    if (newspaper.getUrlNonMobile() != null && newspaper.getUrlNonMobile().equals(
                            row.isNull("url_non_mobile") ? null : row.getString("url_non_mobile")))
                    {
                        sameUrlNonMobile = true;
                    } else if (newspaper.getUrlNonMobile() == null &&
                            row.isNull("url_non_mobile"))
                    {
                        sameUrlNonMobile = true;
                    }
                    boolean sameUsState = false;
                    if (newspaper.getUsState() != null && newspaper.getUsState().equals(
                            row.isNull("state") ? null : row.getString("state")))
                    {
                        sameUsState = true;
                    } else if (newspaper.getUsState() == null &&
                            row.isNull("state"))
                    {
                        sameUsState = true;
                    }
                    if (!newspaper.getCountry().equals(row.getString("country")) ||
                        !newspaper.getName().equals(row.getString("name")) ||
                        !newspaper.getUrl().equals(row.getString("url")) ||
                        !sameUrlNonMobile ||
                        !sameUsState)
                    {
                        NewspaperDb.updateNewspaper(this, row.getLong("id"), row.getString("country"), row.isNull("state") ? null : row.getString("state"), row.getString("name"), row.getString("url"), row.isNull("url_non_mobile") ? null : row.getString("url_non_mobile"));
                        // The favourites table gets the same values, so a saved favourite reflects
                        // the server's current data.
                        NewspaperFavoriteDb.updateNewspaper(this, row.getLong("id"), row.getString("country"), row.isNull("state") ? null : row.getString("state"), row.getString("name"), row.getString("url"), row.isNull("url_non_mobile") ? null : row.getString("url_non_mobile"));
                        refreshed = true;
                    }
                    remaining.remove(newspaper);
                }
            }

            /* Insert new newspapers, that is available in the JSON string */
            if (newspapers.size() > 0) {
                ContentValues[] cvArr = newspapers.toArray(new ContentValues[newspapers.size()]);
                getContentResolver().bulkInsert(MyContentProvider.CONTENT_URI, cvArr);
                refreshed = true;
            }

            /* Remove remaining newspapers in the list, that is NOT available at the server */
            for (Newspaper paper : remaining) {
                NewspaperDb.deleteNewspaper(this, paper.getId());
                refreshed = true;
            }

        } catch (Exception e) {
            // Any exception, including a missing key or a failed database call, ends the method
            // keeping the changes made before it and marks the sync as failed; the returned flag
            // may still be true.
            e.printStackTrace();
            mError = true;
        }

        return refreshed;
    }

    /*
     * Get JSON string from HTTP.
     */
    public String getAllServerData(String country)
    {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String info = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);

        try {
            // The base address comes from the newspaper.server system property when set. The
            // response must hold both a countries and a newspapers array, since both update
            // methods parse it.
            URL url = new URL(System.getProperty("newspaper.server", "https://server.example") + "/newspaper/ws/getAllNewspapers.php");
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Read timeout 18 s and connect timeout 20 s; a timeout throws and is caught below.
            urlConnection.setReadTimeout(18000 /*milliseconds*/);
            urlConnection.setConnectTimeout(20000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Authorization", info);

            String postData = "country=" + country + "&countries=true";
            urlConnection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            dos.writeBytes(postData);
            dos.flush();
            dos.close();

            // Lines are concatenated without separators. A non-200 status marks an error and
            // returns an empty string.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(
                        urlConnection.getInputStream());
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } else {
                mError = true;
            }


        } catch (Exception e) {
            // Any failure marks the error and returns what had been read so far. That may be an
            // empty or partial body, and a partial body then fails JSON parsing in the update
            // methods.
            mError = true;
        } finally {
            // Close failures are recorded as errors instead of being thrown, so the method never
            // throws a checked exception.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    mError = true;
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    mError = true;
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, which is why the instance
     * field mError can be reset per intent. The intent must carry PARAM_IN_MSG, since equals is
     * called on the extra's value without a null check.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        boolean refreshed = false;

        if (intent.getStringExtra(PARAM_IN_MSG).equals("newspapers")) {
            mError = false;
            refreshed = syncLocalNewspapersWithServerNewspapers();

            // This write happens whether or not the sync succeeded.
            PreferenceHandler.setRefreshInPref(null, this, false);

            // create event to notify the caller
            Intent msgIntent = new Intent();
            msgIntent.setAction("se.welriro.intent.action.MESSAGE_PROCESSED");
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Restricting the broadcast to this package keeps it to the app's own receivers;
            // CATEGORY_DEFAULT lets filters that declare that category match.
            msgIntent.setPackage(getPackageName());
            msgIntent.putExtra(PARAM_OUT_MSG, refreshed);
            // The error extra is absent on success, so receivers must read it with a false
            // default.
            if (mError) {
                msgIntent.putExtra(PARAM_OUT_ERROR, true);
            }
            sendBroadcast(msgIntent);
        }

    }

}
