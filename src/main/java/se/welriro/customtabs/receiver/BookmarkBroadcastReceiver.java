/*
 * Handles the add-bookmark Custom Tab menu broadcast. It turns the byte-array newspaper back into
 * an object and opens AlertDialogActivity with it and the tab's URL.
 */
package se.welriro.customtabs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.welriro.customtabs.AlertDialogActivity;
import se.welriro.data.Newspaper;
import se.welriro.util.ObjectUtils;

public class BookmarkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Intent intentFinished = new Intent(context, AlertDialogActivity.class);
		// Custom Tabs sends the page being viewed as the broadcast's data, so this URL can differ
		// from the newspaper's stored one.
		intentFinished.putExtra("url", intent.getDataString());
	    Newspaper newspaper = (Newspaper) ObjectUtils.deserialize(intent.getByteArrayExtra("se.welriro"));
		intentFinished.putExtra("se.welriro", newspaper);
		intentFinished.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentFinished.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intentFinished);
	}
}
