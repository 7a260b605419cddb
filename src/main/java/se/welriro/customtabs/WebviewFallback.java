/*
 * Used when no Custom Tabs browser is found; it hands the newspaper and its favorite and bookmark
 * flags to the internal browser.
 */
package se.welriro.customtabs;

import android.app.Activity;

import se.welriro.data.Newspaper;
import se.welriro.handler.IntentHandler;

public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {
	
	@Override
	public void openUri(Activity activity, Newspaper newspaper, boolean favorite, boolean bookmark) {
		IntentHandler.startInternalBrowser(activity, newspaper, favorite, bookmark);
	}
}
