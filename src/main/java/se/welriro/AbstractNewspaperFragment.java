/*
 * Base fragment that routes item selections to its host activity and manages a set of banner ads
 * across the fragment lifecycle. loadBannerAds destroys any old ads and starts a chain in which
 * each ad request, whether it succeeds or fails, starts the next one. When the chain ends, the
 * subclass's setBannerAdsAndRestart receives the finished mBannerAds list. onPause, onResume and
 * onDestroy forward pause, resume and destroy to every ad held, and onResume also reloads the ads
 * once the stored "time" preference is more than ten minutes old.
 */
package se.welriro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.welriro.data.Newspaper;
import se.welriro.handler.PreferenceHandler;
import se.welriro.util.GlobalConstants;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public abstract class AbstractNewspaperFragment extends Fragment {

    /**
     * No-op callbacks used while no activity is attached, so calls through mCallbacks after
     * onDetach do nothing instead of reaching a stale activity.
     */
    protected static Callbacks sActivityCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Newspaper newspaper, boolean addCommand) {
        }

        @Override
        public void syncAtStart() {
        }
    };
    /**
     * Ads that loaded successfully, in the order they finished; failed requests add nothing, so
     * the list can be shorter than the number of positions.
     */
    public List<AdView> mBannerAds =
            new ArrayList<>();
    protected Callbacks mCallbacks = sActivityCallbacks;

    private void loadBannerAd(final int index) {
        // A detached fragment has no activity to build views from, so the chain simply stops.
        if (getActivity() == null) {
            return;
        }
        // Indices start at 1, so with three positions the requests for 1, 2 and 3 run, and index 4
        // ends the chain and hands the ads over.
        if (index > GlobalConstants.BANNER_AD_POSITIONS.length) {
            setBannerAdsAndRestart();
            return;
        }

        final AdView adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.banner_home_footer));
        adView.setAdSize(AdSize.BANNER);
        // The next request starts only from these callbacks, so ads load one at a time rather than
        // in parallel.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mBannerAds.add(adView);
                loadBannerAd(index + 1);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("MainActivity", "The previous banner ad failed to load with error: "
                        + String.format(Locale.ENGLISH, "domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage())
                        + ". Attempting to load the next banner ad in the items list.");
                loadBannerAd(index + 1);
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    protected void loadBannerAds() {
        if (PreferenceHandler.canRequestAds(null, getActivity())) {
            for (AdView adView : mBannerAds) {
                adView.destroy();
            }
            // Old ads are destroyed and dropped first, so a reload does not keep earlier views
            // alongside the new ones.
            mBannerAds.clear();
            loadBannerAd(1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement Callbacks; otherwise attaching fails at once.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) getActivity();
    }

    @Override
    public void onDestroy() {
        for (AdView adView : mBannerAds) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = sActivityCallbacks;
    }

    //region BannerAd

    @Override
    public void onPause() {
        for (AdView adView : mBannerAds) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        long time = System.currentTimeMillis();
        long ad_time = settings.getLong("time", 0);
        // Example: with a stored time of 1,000,000 ms, a resume after 1,600,000 ms (ten minutes
        // later) reloads the ads. A stored 0 never triggers, and writing 0 back makes the reload
        // happen only once per stored time.
        if ((ad_time != 0) && (time > (ad_time + 10 * 60 * 1000))) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("time", 0);
            editor.apply();
            loadBannerAds();
        }
        for (AdView adView : mBannerAds) {
            adView.resume();
        }
        super.onResume();
    }
    //endregion

    protected abstract void setBannerAdsAndRestart();

    public interface Callbacks {

        void onItemSelected(Newspaper newspaper, boolean addCommand);

        void syncAtStart();
    }
}
