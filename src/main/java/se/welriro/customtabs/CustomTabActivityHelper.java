package se.welriro.customtabs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import se.welriro.BookmarkListActivity;
import se.welriro.NewspaperActivity;
import se.welriro.R;
import se.welriro.customtabs.receiver.BookmarkBroadcastReceiver;
import se.welriro.customtabs.receiver.MobilizerBroadcastReceiver;
import se.welriro.data.Newspaper;
import se.welriro.theme.ThemeUtils;
import se.welriro.util.ObjectUtils;

/**
 * Helper class to open a newspaper in a Custom Tab.
 */
public class CustomTabActivityHelper{

	/**
	 * Opens the newspaper URL on a Custom Tab if possible, otherwise in the internal browser.
	 *
	 * @param activity The host activity.
	 * @param clearTop
	 * @param newspaper The newspaper whose URL is loaded.
	 * @param favorite
	 * @param bookmark
	 */
	public static void startCustomTab(Activity activity, boolean clearTop, Newspaper newspaper, boolean favorite, boolean bookmark) {
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		
	    // Menu item Bookmark
		Intent intentBookmark = new Intent(activity.getApplicationContext(), BookmarkListActivity.class);
		intentBookmark.putExtra("fromChromeCustomTabs", true);

		final int requestCode = 0;
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE; 
		final PendingIntent pendingIntentBookmarks = PendingIntent.getActivity(activity, requestCode, intentBookmark, flags);
		builder.addMenuItem(activity.getString(R.string.menu_bookmarks_manage), pendingIntentBookmarks);


	    // add Bookmark
		Intent intentMenuItem = new Intent(activity.getApplicationContext(), BookmarkBroadcastReceiver.class);
		intentMenuItem.putExtra("se.welriro", ObjectUtils.serialize(newspaper));
		final PendingIntent pendingIntentBookmark = PendingIntent.getBroadcast(activity, 0, intentMenuItem, flags);
		builder.addMenuItem(activity.getString(R.string.menu_bookmarks_add), pendingIntentBookmark);

	    // toggle mobilizer
		Intent intentMobilizer = new Intent(activity.getApplicationContext(), MobilizerBroadcastReceiver.class);
		intentMobilizer.putExtra("se.welriro", ObjectUtils.serialize(newspaper));
		intentMobilizer.putExtra("se.favorite", favorite);
		intentMobilizer.putExtra("se.bookmark", bookmark);
		final PendingIntent pendingIntentMobilizer = PendingIntent.getBroadcast(activity, 1, intentMobilizer, flags);
		builder.addMenuItem(activity.getString(R.string.menu_mobilizer), pendingIntentMobilizer);

	    // Set toolbar color and/or setting custom actions before invoking build()
	    builder.setToolbarColor(ContextCompat.getColor(activity, ThemeUtils.primaryColor));
	    builder.enableUrlBarHiding();
	    	    
	    builder.setShowTitle(true);
	    
	    builder.addDefaultShareMenuItem();
	    
	    builder.setInstantAppsEnabled(true);
	    
		final CustomTabActivityHelper.CustomTabFallback CUSTOM_TAB_FALLBACK = new WebviewFallback();

	    CustomTabsIntent customTabsIntent = builder.build();

	    openCustomTab(activity, customTabsIntent, clearTop, newspaper, favorite, bookmark, CUSTOM_TAB_FALLBACK);
	}

	private static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, boolean clearTop, Newspaper newspaper, boolean favorite, boolean bookmark, CustomTabFallback customTabFallback) {
	    // If we cant find a package name, it means theres no browser that supports
	    // Chrome Custom Tabs installed. So, we fallback to the webview
		String packageName = CustomTabsHelper.getPackageNameToUse(activity);

	    if (packageName == null) {
			if (customTabFallback != null) {
	            Toast.makeText(activity, activity.getString(R.string.default_browser_info), Toast.LENGTH_LONG).show();	            
	            customTabFallback.openUri(activity, newspaper, favorite, bookmark);
	    	}
	    } else {
			customTabsIntent.intent.setPackage(packageName);
			if(clearTop){
				customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			String url = newspaper.getUrl();
			if ((newspaper.getMobilizer() != null) && newspaper.getMobilizer().equalsIgnoreCase("Y")) {
				url = "https://googleweblight.com/?lite_url=" + url;
			}
			customTabsIntent.intent.setData(Uri.parse(url));
			activity.startActivityForResult(customTabsIntent.intent, NewspaperActivity.VIEW_NEWSPAPER);
	    }
	}

	/**
	 * To be used as a fallback to open the Uri when Custom Tabs is not available.
	 */
	public interface CustomTabFallback {
	    /**
	     * @param activity The Activity that wants to open the Uri.
	     */
	    void openUri(Activity activity, Newspaper newspaper, boolean favorite, boolean bookmark);
	}

}
