package se.welriro.customtabs;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public class CustomTabsHelper {

    /**
     * @return the package of an installed browser that supports Custom Tabs, the default browser
     * first, or null when there is none.
     */
    public static String getPackageNameToUse(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
