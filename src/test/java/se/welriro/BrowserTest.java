/*
 * Covers how a newspaper row opens a browser: a Custom Tab when a browser offers the Custom Tabs
 * service, the in-app WebViewActivity with a toast otherwise, and a plain VIEW intent when the
 * browser setting is "2". Further tests cover the interstitial counters on return, the in-app
 * browser's settings and menu, and the Custom Tab menu's bookmark and mobilizer items, which reach
 * the app through pending intents. installCustomTabsBrowser must run before launch so the app
 * finds the fake browser. Results are handed back to the main screen by hand.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import se.welriro.customtabs.AlertDialogActivity;
import se.welriro.customtabs.MobilizerActivity;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersHandler;

public class BrowserTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers one fake package that resolves an http VIEW intent and also the Custom Tabs
     * service action, which is what the app looks for to decide whether Custom Tabs can be used.
     */
    private static void installCustomTabsBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Only the http scheme matters for resolving a browser, so the URI carries no host.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "org.example.browser";
        service.serviceInfo.name = "org.example.browser.Tabs";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.example.browser"), service);
    }

    private void setBrowser(String browser) {
        // commit writes synchronously, so the next click already reads the new browser choice.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.browser_key), browser).commit();
    }

    /**
     * favorite and bookmark are false, so the id refers to the newspapers table; mobileSite
     * chooses between the row's two addresses.
     */
    private static WebViewActivity openInAppBrowser(long id, boolean mobileSite) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("id", id).putExtra("favorite", false).putExtra("bookmark", false).putExtra("mobileSite", mobileSite);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void aNewspaperOpensInACustomTabOfABrowserThatHasThem() throws Exception {
        // Installed before launch, so the app sees a Custom Tabs browser from the start.
        installCustomTabsBrowser();
        NewspaperActivity activity = launch();

        row(activity, R.id.my_recycler_view, "Chicago Tribune").performClick();

        ShadowActivity.IntentForResult tab = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("org.example.browser", tab.intent.getPackage());
        // The tab is aimed at the fake browser and opens the row's address; the request code
        // brings the return back through the main screen.
        assertEquals("https://www.chicagotribune.com", tab.intent.getDataString());
        assertEquals(NewspaperActivity.VIEW_NEWSPAPER, tab.requestCode);
        // Three menu items; the later tests use index 1 to add a bookmark and index 2 to toggle
        // the mobilizer.
        assertEquals(3, tab.intent.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).size());
    }

    @Test
    public void withoutCustomTabsTheInAppBrowserOpensWithANote() throws Exception {
        // Nothing resolves the Custom Tabs service here, so the app falls back to its own browser.
        NewspaperActivity activity = launch();

        row(activity, R.id.my_recycler_view, "Chicago Tribune").performClick();

        assertEquals(app.getString(R.string.default_browser_info), ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        // The in-app browser receives the row's id, 100 for Chicago Tribune.
        assertEquals(100, browser.getLongExtra("id", -1));
    }

    @Test
    public void theExternalBrowserSettingSendsAViewIntent() throws Exception {
        NewspaperActivity activity = launch();
        setBrowser("2");

        row(activity, R.id.my_recycler_view, "Chicago Tribune").performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.chicagotribune.com", view.getDataString());
    }

    /** Opens a newspaper and comes back from the browser. */
    private static void openAndReturn(NewspaperActivity activity) throws Exception {
        row(activity, R.id.my_recycler_view, "Chicago Tribune").performClick();
        settle();
        // Returns from the browser with RESULT_OK and no data, which is where the main screen
        // decides whether to show an interstitial.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle();
    }

    @Test
    public void theInterstitialShowsOnReturnOnceItsIntervalHasPassed() throws Exception {
        NewspaperActivity activity = launch();
        setBrowser("1");
        // A wait count of 0 gives every case below the same starting point.
        ServerParametersHandler.setInterstitialWaitCount(null, 0, app);

        openAndReturn(activity);
        // With the interval as it stood, the count is left at 0, so no interstitial was shown.
        assertEquals("not shown within the interval", 0, ServerParametersHandler.getInterstitialWaitCount(null, app));

        ServerParametersHandler.setInterstitialAdInterval(null, 0, app);
        openAndReturn(activity);
        // With the interval set to 0, the ad is due, and showing it leaves the count at -1.
        assertEquals("shown", -1, ServerParametersHandler.getInterstitialWaitCount(null, app));

        PreferenceHandler.setCanRequestAds(null, app, false);
        ServerParametersHandler.setInterstitialWaitCount(null, 0, app);
        openAndReturn(activity);
        // With the consent flag off, the count stays at 0 even with a zero interval, so no ad is
        // shown.
        assertEquals("none without consent", 0, ServerParametersHandler.getInterstitialWaitCount(null, app));
    }

    @Test
    public void theInAppBrowserShowsTheRowAndOffersItsActions() throws Exception {
        NewspaperActivity main = launch();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The alpha is read before the transparent refresh setting is turned on, so the later
        // check shows that the setting left the drawer's icon untouched.
        int drawerIconAlpha = drawer.getMenu().findItem(R.id.menu_refresh).getIcon().getAlpha();
        // With mobileSite true, row 104 loads its mobile address.
        assertEquals("https://mobile.nytimes.com", shadowOf((WebView) openInAppBrowser(104, true).findViewById(R.id.webview)).getLastLoadedUrl());
        // These are stored before the second browser opens, because the assertions below read them
        // from the newly created activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.fullscreen_key), false)
                .putBoolean(app.getString(R.string.transparentrefresh_key), true)
                .putString(app.getString(R.string.text_zoom_key), "150").commit();

        WebViewActivity browser = openInAppBrowser(104, false);
        WebView page = browser.findViewById(R.id.webview);
        assertEquals("https://www.nytimes.com", shadowOf(page).getLastLoadedUrl());
        assertEquals(150, page.getSettings().getTextZoom());
        // Fullscreen off leaves the FLAG_FULLSCREEN bit clear, so the masked value is 0.
        assertEquals(0, browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("the drawer's icon stays opaque", drawerIconAlpha, drawer.getMenu().findItem(R.id.menu_refresh).getIcon().getAlpha());

        shadowOf(browser).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        shadowOf(browser).clickMenuItem(R.id.action_bookmark);
        // The positive button confirms the bookmark; settle runs before the provider is queried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Cursor bookmarks = app.getContentResolver().query(MyContentProvider.CONTENT_URI_BOOKMARKS, null, null, null, null);
        assertTrue(bookmarks.moveToFirst());
        // The bookmark stores the desktop address that was loaded.
        assertEquals("https://www.nytimes.com", bookmarks.getString(bookmarks.getColumnIndex("url")));
        bookmarks.close();

        shadowOf(browser).clickMenuItem(R.id.action_browser);
        Intent external = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.nytimes.com", external.getDataString());

        // Back steps back through the page's history only while it can go back; once it cannot,
        // the goBack count stays at 1.
        shadowOf(page).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        browser.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void theCustomTabsBookmarkItemStoresThePageWithoutTheTranslationPrefix() throws Exception {
        installCustomTabsBrowser();
        NewspaperActivity activity = launch();
        row(activity, R.id.my_recycler_view, "Los Angeles Times").performClick();
        ArrayList<Bundle> menu = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
        // Menu index 1 is the add-bookmark item, sent as a pending intent, just as the browser
        // would send it.
        PendingIntent addBookmark = menu.get(1).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);

        addBookmark.send(app, 0, new Intent().setData(Uri.parse("https://googleweblight.com/?lite_url=https://www.latimes.com/sports")));
        settle();
        // The pending intent starts the dialog activity from the application, so the started
        // intent is read from the application's shadow.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        AlertDialogActivity dialogActivity = Robolectric.buildActivity(AlertDialogActivity.class, dialogIntent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        Cursor bookmarks = app.getContentResolver().query(MyContentProvider.CONTENT_URI_BOOKMARKS, null, null, null, null);
        assertTrue(bookmarks.moveToFirst());
        assertEquals("Los Angeles Times", bookmarks.getString(bookmarks.getColumnIndex("bookmark_name")));
        assertEquals("https://www.latimes.com/sports", bookmarks.getString(bookmarks.getColumnIndex("url")));
        bookmarks.close();
        // Confirming the dialog also finishes its host activity.
        assertTrue(dialogActivity.isFinishing());
    }

    /** Sends the tab's third menu item as the browser does and gives the tab that the mobilizer reopens. */
    private Intent toggleMobilizer(Intent tab) throws Exception {
        ArrayList<Bundle> menu = tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
        PendingIntent mobilizerItem = menu.get(2).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
        // The tab's own address goes back as data, so the mobilizer knows which page to reopen.
        mobilizerItem.send(app, 0, new Intent().setData(tab.getData()));
        settle();
        Intent mobilizer = shadowOf(app).getNextStartedActivity();
        assertEquals(MobilizerActivity.class.getName(), mobilizer.getComponent().getClassName());
        MobilizerActivity activity = Robolectric.buildActivity(MobilizerActivity.class, mobilizer).setup().get();
        // The mobilizer activity starts a new tab for a result; that tab's intent is what this
        // method returns.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theTabsMobilizerItemTogglesTheFavoriteAndReopensAtTheOtherAddress() throws Exception {
        installCustomTabsBrowser();
        NewspaperActivity activity = launch();
        // The favorite is a copy of row 102, so the toggle can be checked on the favorite while
        // the source row stays unchanged.
        NewspaperFavoriteDb.createNewspaper(app, NewspaperDb.getNewspaper(app, 102));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // settle lets the pager switch to the favorites page before its rows are read.
        settle();
        row(activity, R.id.rv_newspaper, "Los Angeles Times").performClick();

        Intent prefixed = toggleMobilizer(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals("Y", NewspaperFavoriteDb.getAllNewspapers(app).get(0).getMobilizer());
        assertNotEquals("Y", NewspaperDb.getNewspaper(app, 102).getMobilizer());
        // Turning the mobilizer on reopens the page behind the googleweblight prefix.
        assertEquals("https://googleweblight.com/?lite_url=https://www.latimes.com", prefixed.getDataString());

        // A second toggle strips the prefix again and leaves the favorite's flag empty.
        assertEquals("https://www.latimes.com", toggleMobilizer(prefixed).getDataString());
        assertEquals("", NewspaperFavoriteDb.getAllNewspapers(app).get(0).getMobilizer());
    }
}
