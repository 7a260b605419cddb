/*
 * Shows one stored entry in an embedded WebView. onCreate applies the theme and the fullscreen
 * flag, then picks the newspaper, favorite or bookmark table from the intent extras. It loads the
 * row with the given id through the content provider and closes the activity when no row comes
 * back. It then configures the WebView from the user's preferences and loads either the mobile or
 * the non-mobile address. The menu fades icons according to preferences and offers reload,
 * bookmarking, an external browser and the browser settings. Back steps through the WebView
 * history before leaving, and onDestroy can clear the cache.
 */
package se.welriro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.DialogHandler;
import se.welriro.handler.PreferenceHandler;
import se.welriro.theme.ThemeUtils;

/**
 * The app's own browser: shows a newspaper, favorite or bookmark row by its id.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Alpha values on Drawable's 0 to 255 scale. 80 makes an icon faint when its transparency
     * preference is on.
     */
    private static final int TRANSPARENT = 80;
    private static final int OPAQUE = 255;

    /**
     * Stays null when no row is found, because onCreate returns before assigning it. onBackPressed
     * and onDestroy check for that.
     */
    private WebView mWebView;
    private Newspaper mNewspaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so that the layout inflates with it.
        ThemeUtils.onActivityCreateSetTheme(this, false);
        if (PreferenceHandler.fullscreen(null, this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home);
        toolbar.setNavigationContentDescription(R.string.home);
        toolbar.setNavigationOnClickListener(v -> finish());
        // mutate gives this drawable its own state, so the alpha change does not spread to other
        // users of the same icon resource.
        toolbar.getNavigationIcon().mutate().setAlpha(PreferenceHandler.TransparentHome(null, this) ? TRANSPARENT : OPAQUE);

        Intent intent = getIntent();
        boolean bookmark = intent.getBooleanExtra("bookmark", false);
        boolean favorite = intent.getBooleanExtra("favorite", false);
        // When both extras are true, bookmark wins over favorite. With neither, the main newspaper
        // table is used.
        Uri uri = bookmark ? MyContentProvider.CONTENT_URI_BOOKMARKS
                : favorite ? MyContentProvider.CONTENT_URI_FAVORITES : MyContentProvider.CONTENT_URI;
        // The row id becomes the last path segment of the chosen table's URI. A missing extra
        // gives -1.
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(uri, String.valueOf(intent.getLongExtra("id", -1))), null, null, null, null);
        if (cursor != null) {
            // Each table has its own converter, chosen by the same flags as the URI, because the
            // rows differ in layout.
            if (cursor.moveToFirst())
                mNewspaper = bookmark ? BookmarkDb.cursorToNewspaper(cursor)
                        : favorite ? NewspaperFavoriteDb.cursorToNewspaper(cursor) : NewspaperDb.cursorToNewspaper(cursor);
            cursor.close();
        }
        // A null or empty cursor leaves mNewspaper null, and the activity then closes without
        // building the browser.
        if (mNewspaper == null) {
            finish();
            return;
        }
        setTitle(mNewspaper.getName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mWebView = findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(PreferenceHandler.overviewMode(prefs, this));
        settings.setUseWideViewPort(PreferenceHandler.wideViewPort(prefs, this));
        // Both values are stored as strings. The defaults are 100 percent text zoom and -1, which
        // is WebSettings.LOAD_DEFAULT. A stored value that is not an integer makes parseInt throw.
        settings.setTextZoom(Integer.parseInt(prefs.getString(getString(R.string.text_zoom_key), "100")));
        settings.setCacheMode(Integer.parseInt(prefs.getString(getString(R.string.web_cache_mode_key), "-1")));
        // Software layering turns off hardware rendering for this view only.
        if (!PreferenceHandler.hardwareAcceleration(prefs, this))
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        String urlNonMobile = mNewspaper.getUrlNonMobile();
        boolean mobileSite = intent.getBooleanExtra("mobileSite", true);
        // The non-mobile address is used only when the intent sets mobileSite to false and the
        // entry has a non-empty one. Otherwise the regular URL loads.
        mWebView.loadUrl(!mobileSite && urlNonMobile != null && urlNonMobile.length() > 0 ? urlNonMobile : mNewspaper.getUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        // Each icon reads its own preference. mutate keeps the alpha local to this menu's icons.
        menu.findItem(R.id.action_refresh).getIcon().mutate().setAlpha(PreferenceHandler.TransparentRefresh(null, this) ? TRANSPARENT : OPAQUE);
        menu.findItem(R.id.action_bookmark).getIcon().mutate().setAlpha(PreferenceHandler.TransparentBookmarks(null, this) ? TRANSPARENT : OPAQUE);
        menu.findItem(R.id.action_browser).getIcon().mutate().setAlpha(PreferenceHandler.TransparentBrowser(null, this) ? TRANSPARENT : OPAQUE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The overflow icon belongs to the toolbar rather than to a menu item, so it is reached
        // through the toolbar.
        toolbar.getOverflowIcon().mutate().setAlpha(PreferenceHandler.TransparentOptionMenu(null, this) ? TRANSPARENT : OPAQUE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            mWebView.reload();
        } else if (id == R.id.action_bookmark) {
            DialogHandler.addBookmarkDialog(this, mWebView.getTitle(), mWebView.getUrl(), mNewspaper);
        } else if (id == R.id.action_browser) {
            // Hands the page now shown, not the entry's starting address, to whatever app handles
            // a view intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl())));
        } else if (id == R.id.action_settings) {
            // Opens the settings directly at the web browser screen by passing that screen's key
            // in the same extra that SettingsFragment uses.
            startActivity(new Intent(this, SettingsActivity.class).putExtra("fragment", getString(R.string.pref_key_web_browser)));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is nothing
        // left to go back to.
        if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Passing true also removes cached files on disk. This is skipped when the view was never
        // created.
        if (mWebView != null && PreferenceHandler.clearCacheOnexit(null, this))
            mWebView.clearCache(true);
        super.onDestroy();
    }
}
