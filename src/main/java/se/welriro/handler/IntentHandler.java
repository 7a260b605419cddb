/*
 * Opens a newspaper in the in-app WebViewActivity, passing its id, the favorite and bookmark flags
 * and the mobile-site setting. It starts the activity for a result under
 * NewspaperActivity.VIEW_NEWSPAPER, so the caller is notified when it returns.
 */
package se.welriro.handler;

import android.app.Activity;
import android.content.Intent;

import se.welriro.NewspaperActivity;
import se.welriro.WebViewActivity;
import se.welriro.data.Newspaper;

public class IntentHandler {
    public static void startInternalBrowser(Activity activity, Newspaper newspaper, boolean favorite, boolean bookmark) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("id", newspaper.getId());
        intent.putExtra("favorite", favorite);
        intent.putExtra("bookmark", bookmark);
        intent.putExtra("mobileSite", PreferenceHandler.mobileSite(null,activity));
        activity.startActivityForResult(intent, NewspaperActivity.VIEW_NEWSPAPER);
    }
}
