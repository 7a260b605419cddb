/*
 * Reads and writes app settings in SharedPreferences through static helpers. Every method takes an
 * optional SharedPreferences and falls back to the context's default shared preferences when it is
 * null, so callers that already hold one can pass it and others pass null. Keys come either from
 * string resources or from the constants declared here. Every setter uses apply, which updates
 * memory at once and writes to disk in the background. The browser choice and the start-up sync
 * option are stored as strings and parsed to int on read, and AdConsentHandler stores its consent
 * results here.
 */
package se.welriro.handler;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import se.welriro.R;

public class PreferenceHandler {
    /**
     * Private key used only by hwAccInform and setHWAccInformInPref, unlike the resource-based
     * keys.
     */
    private static final String SHARED_PREF_HW_ACC_INFORM = "informAbouthwAcc";
    /**
     * Public so code outside this class can use the same raw key names.
     */
    public static final String SHARED_PREF_REFRESH = "refresh";
    public static final String SHARED_PREF_US_STATE = "savedUSState";
    public static final String SHARED_PREF_CONTINENT = "savedContinent";
    /**
     * Written by both saveCountryCode and setCountryInPref, so those two have the same effect;
     * read by getCountryFromPref and isCountryInPrefSet.
     */
    public static final String SHARED_PREF_COUNTRY = "localePref";

    /**
     * The value is a string holding a number, and "0" is used when nothing is stored. A
     * non-numeric string makes Integer.parseInt throw NumberFormatException, so setBrowser must be
     * given digits.
     */
    private static int getBrowserFromPref(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }
        return Integer.parseInt(pref.getString(context.getString(R.string.browser_key), "0"));
    }

    /**
     * 0, which is also the default, selects Custom Tabs; 1 and 2 below select the internal and
     * external browser, and any other number makes all three checks false.
     */
    public static boolean isCustomTabsBrowser(@Nullable SharedPreferences sp, Context context) {
        return getBrowserFromPref(sp, context) == 0;
    }
    public static boolean isInternalBrowser(@Nullable SharedPreferences sp, Context context) {
        return getBrowserFromPref(sp, context) == 1;
    }

    public static boolean isExtenalBrowser(@Nullable SharedPreferences sp, Context context) {
        return getBrowserFromPref(sp, context) == 2;
    }

    /**
     * Defaults differ across the transparency flags: bookmarks, browser and refresh default to
     * false, while home and the option menu default to true.
     */
    public static boolean TransparentBookmarks(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.transparentbookmarks_key), false);
    }

    public static boolean TransparentBrowser(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.transparentbrowser_key), false);
    }

    public static boolean TransparentHome(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.transparenthome_key), true);
    }

    public static boolean TransparentOptionMenu(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.transparentmenu_key), true);
    }

    public static boolean TransparentRefresh(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.transparentrefresh_key), false);
    }

    /**
     * Defaults to true, so the drawer setting reads as on until something stores false.
     */
    public static boolean navigationDrawer(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.navigationdrawer_key), true);
    }

    public static boolean clearCacheOnexit(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.clear_cache_on_exit_key), false);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean fullscreen(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.fullscreen_key), true);
    }

    /**
     * Defaults to true; hwAccInform below is a separate flag stored under the private key.
     */
    public static boolean hardwareAcceleration(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.hardware_acceleration_key), true);
    }

    /**
     * True until setHWAccInformInPref stores false.
     */
    public static boolean hwAccInform(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(SHARED_PREF_HW_ACC_INFORM, true);
    }

    public static void setHWAccInformInPref(@Nullable SharedPreferences sp, Context context, boolean enable) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SHARED_PREF_HW_ACC_INFORM, enable);
        editor.apply();
    }

    /**
     * Stored as a string and parsed, with "1" as the default; non-numeric text throws
     * NumberFormatException.
     */
    public static int getSyncAtStartFromPref(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }
        return Integer.parseInt(pref.getString(context.getString(R.string.sync_at_start_pref_key), "1"));
    }

    /**
     * False until AdConsentHandler.setupConsentInfo stores the SDK's answer, so before the first
     * consent check this reports that ads may not be requested.
     */
    public static boolean canRequestAds(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.consent_Can_request_ads), false);
    }

    /**
     * Returns the int last stored by setConsentStatus, which AdConsentHandler fills from
     * ConsentInformation.getConsentStatus(); 0 when nothing has been stored.
     */
    public static int getPreviousConsentStatus(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getInt(context.getString(R.string.consent_Status), 0);
    }

    /**
     * Stores the value under SHARED_PREF_CONTINENT; no method in this class reads that key back.
     */
    public static void saveContinent(@Nullable SharedPreferences sp, String continent, Context context)
    {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHARED_PREF_CONTINENT, continent);
        editor.apply();
    }

    /**
     * Paired with getUSStateFromPref, which falls back to a resource string when nothing has been
     * saved.
     */
    public static void saveUSState(@Nullable SharedPreferences sp, String usStateName, Context context)
    {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHARED_PREF_US_STATE, usStateName);
        editor.apply();
    }

    /**
     * Same key and same behaviour as setCountryInPref.
     */
    public static void saveCountryCode(@Nullable SharedPreferences sp, String countryCode, Context context)
    {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHARED_PREF_COUNTRY, countryCode);
        editor.apply();
    }

    /**
     * Paired with isRefreshSet, which returns false until this stores true.
     */
    public static void setRefreshInPref(@Nullable SharedPreferences sp, Context context , boolean refresh) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(SHARED_PREF_REFRESH, refresh);
        edit.apply();
    }

    public static boolean isRefreshSet(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(SHARED_PREF_REFRESH, false);
    }

    /**
     * Defaults to true, so privacy options count as required until setPrivacyOptionsRequired
     * stores false.
     */
    public static boolean isPrivacyOptionsRequired(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.PrivacyOptionsRequired_key),true);
    }

    public static void setPrivacyOptionsRequired(@Nullable SharedPreferences sp, Context context , boolean consent) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(context.getString(R.string.PrivacyOptionsRequired_key), consent);
        edit.apply();
    }

    /**
     * Overwrites the previous status; getPreviousConsentStatus reads it back.
     */
    public static void setConsentStatus(@Nullable SharedPreferences sp, Context context , int consentStatus) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(context.getString(R.string.consent_Status), consentStatus);
        edit.apply();
    }

    /**
     * AdConsentHandler calls this right after sending the consent request and again when the form
     * flow ends, so the later value replaces the earlier one.
     */
    public static void setCanRequestAds(@Nullable SharedPreferences sp, Context context , boolean consent) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(context.getString(R.string.consent_Can_request_ads), consent);
        edit.apply();
    }

    /**
     * Returns an empty string when no country has been stored, which is the case
     * isCountryInPrefSet reports as false.
     */
    public static String getCountryFromPref(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }
        return pref.getString(SHARED_PREF_COUNTRY, "");
    }

    /**
     * Any non-empty stored value counts as set; an empty stored string counts as unset, just like
     * a missing key.
     */
    public static boolean isCountryInPrefSet(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }
        return !pref.getString(SHARED_PREF_COUNTRY, "").equals("");
    }

    public static void setCountryInPref(@Nullable SharedPreferences sp, String country, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHARED_PREF_COUNTRY, country);
        editor.apply();
    }

    /**
     * browserId must be a numeric string ("0", "1" or "2" for the choices checked above), because
     * getBrowserFromPref parses it.
     */
    public static void setBrowser(@Nullable SharedPreferences sp, Context context, String browserId) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.browser_key), browserId);
        editor.apply();
    }

    public static void setShowFlags(@Nullable SharedPreferences sp, Context context, boolean show)
    {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(context.getString(R.string.show_flags_key), show);
        edit.apply();
    }

    /**
     * Defaults to true; setShowFlags writes the same resource key.
     */
    public static boolean showFlags(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.show_flags_key), true);
    }

    /**
     * Defaults to false, unlike most of the display flags here.
     */
    public static boolean showNumberOfNewspapers(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.show_number_of_newspapers_key), false);
    }

    /**
     * Overview mode here and the wide view port below both default to true.
     */
    public static boolean overviewMode(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.overview_mode_key), true);
    }

    public static boolean startWithFavorite(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.startwithfavorite_key), true);
    }

    public static boolean wideViewPort(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return pref.getBoolean(context.getString(R.string.wide_view_port_key), true);
    }

    /**
     * The stored value is negated, so a missing key or a stored false gives true, and a stored
     * true gives false. IntentHandler passes this result to WebViewActivity as the mobileSite
     * extra.
     */
    public static boolean mobileSite(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        return !pref.getBoolean(context.getString(R.string.mobile_site_key), false);
    }

    /**
     * Falls back to the light theme id from resources when no theme has been stored; setTheme
     * writes the same key.
     */
    public static String getTheme(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }
        return pref.getString(context.getString(R.string.theme_key), context.getString(R.string.light_theme_id));
    }

    public static void setTheme(@Nullable SharedPreferences sp, Context context, String theme) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.theme_key), theme);
        editor.apply();
    }

    /**
     * Returns the resource's no-selection string when no state has been saved, so callers can
     * compare against it to detect an unset state.
     */
    public static String getUSStateFromPref(@Nullable SharedPreferences sp, Context context) {
        SharedPreferences pref;
        if (sp == null) {
            pref = getDefaultSharedPreferences(context);
        } else {
            pref = sp;
        }
        return pref.getString(SHARED_PREF_US_STATE, context.getString(R.string.us_state_spinner_no_selection));
    }

}
