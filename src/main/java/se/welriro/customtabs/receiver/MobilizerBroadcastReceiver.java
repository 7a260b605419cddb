/*
 * Handles the mobilizer menu broadcast from a Custom Tab. It starts MobilizerActivity with the
 * deserialized newspaper, the page URL, and the favorite and bookmark flags that choose which
 * table gets updated.
 */
package se.welriro.customtabs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.welriro.customtabs.MobilizerActivity;
import se.welriro.data.Newspaper;
import se.welriro.util.ObjectUtils;

public class MobilizerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Intent intentFinished = new Intent(context, MobilizerActivity.class);
		intentFinished.putExtra("url", intent.getDataString());
	    Newspaper newspaper = (Newspaper) ObjectUtils.deserialize(intent.getByteArrayExtra("se.welriro"));
		intentFinished.putExtra("se.welriro", newspaper);
		intentFinished.putExtra("se.bookmark", intent.getBooleanExtra("se.bookmark", false));
		intentFinished.putExtra("se.favorite", intent.getBooleanExtra("se.favorite", false));
		// Starting an activity from a receiver's context needs NEW_TASK; setFlags clears nothing
		// here because the intent is fresh.
		intentFinished.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentFinished.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intentFinished);
	}
}
