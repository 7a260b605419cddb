/*
 * Sets up the Mobile Ads SDK when the application starts and tells which app variant is running
 * from the package name.
 */
package se.welriro;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.RequestConfiguration;

public class NewspaperApplication extends Application {

    public boolean isPaidVersion() {
        // Any package name containing "paid", in any letter case, counts as the paid variant.
        return getPackageName().toLowerCase(Locale.ENGLISH).contains("paid");
    }

    public boolean isWorldNewspaperVersion() {
        // True only for one of two exact package names, compared in lower case.
        return getPackageName().toLowerCase(Locale.ENGLISH).equals("se.welriro") ||
                getPackageName().toLowerCase(Locale.ENGLISH).equals("com.greenstream.newspaper.paid");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(getApplicationContext(), initializationStatus -> {
        });

        // Ads play muted.
        MobileAds.setAppVolume(0.0f);

        // Requests from these registered test devices receive test ads.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("9751C8B2AB2E07DAB3FF0C130AAFABDE");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(configuration);
    }
}
