/*
 * Toggles a newspaper's mobilizer flag and writes it to the table the newspaper came from. It then
 * reopens the Custom Tab with the new setting and finishes on the next activity result it
 * receives.
 */
package se.welriro.customtabs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;

public class MobilizerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Newspaper newspaper = (Newspaper)getIntent().getSerializableExtra("se.welriro");
		boolean bookmark = getIntent().getBooleanExtra("se.bookmark", false);
		boolean favorite = getIntent().getBooleanExtra("se.favorite", false);

		// Bookmark wins over favorite when both flags are set. With neither set, the row in the
		// main newspaper table is updated; the newspaper id always picks the row.
		Uri uri;
		if (bookmark) {
			uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(newspaper.getId()));
		} else if (favorite) {
			uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(newspaper.getId()));
		} else {
			uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(newspaper.getId()));
		}
		
		ContentValues values = new ContentValues();
		
		String mobilizer;
		// A value equal to "Y" in any case switches the flag off, stored as an empty string. Null
		// or any other value switches it on as "Y". The in-memory newspaper is changed too, so the
		// reopened tab sees the new value.
		if((newspaper.getMobilizer() != null) && newspaper.getMobilizer().equalsIgnoreCase("Y")) {
			mobilizer = "";
			values.put("mobilizer", mobilizer);
			newspaper.setMobilizer(mobilizer);
		} else {
			mobilizer = "Y";
			values.put("mobilizer", mobilizer);
			newspaper.setMobilizer(mobilizer);
		}

		getContentResolver().update(uri, values, null, null);
		
		// reload Chrome Custom Tab with toggled mobilizer
		CustomTabActivityHelper.startCustomTab(this, true, newspaper, favorite, bookmark);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.finish();
	}
}
