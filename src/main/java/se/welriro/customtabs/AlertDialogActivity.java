/*
 * Shows the add-bookmark dialog for a newspaper. The newspaper comes from a serializable extra and
 * the page URL from the "url" extra. The activity sets no layout of its own.
 */
package se.welriro.customtabs;

import android.app.Activity;
import android.os.Bundle;

import se.welriro.data.Newspaper;
import se.welriro.handler.DialogHandler;

public class AlertDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Newspaper newspaper = (Newspaper)getIntent().getSerializableExtra("se.welriro");
		String url = getIntent().getStringExtra("url");
		
		DialogHandler.addBookmarkDialog(this, newspaper.getName(), url, newspaper);
	}
}
