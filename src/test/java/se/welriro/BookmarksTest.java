/*
 * Follows a bookmark from the content provider to the screen and back. Two dated bookmarks are
 * inserted, and the drawer's bookmarks item starts the list for a result. The test checks that the
 * newest entry is first and how its date is formatted. Clicking that entry returns VIEW_NEWSPAPER,
 * and the result, handed back to the main screen, opens the in-app browser with the bookmark's id.
 * A long press followed by the first dialog item deletes the entry.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import se.welriro.database.MyContentProvider;

public class BookmarksTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes through the content provider, as the app does, and fills bookmark_name and name with
     * the same text.
     */
    private void bookmark(String name, String url, String date) {
        ContentValues values = new ContentValues();
        values.put("bookmark_name", name);
        values.put("name", name);
        values.put("url", url);
        values.put("date_updated", date);
        app.getContentResolver().insert(MyContentProvider.CONTENT_URI_BOOKMARKS, values);
    }

    @Test
    public void bookmarksShowNewestFirstOpenInTheMainScreenAndDelete() throws Exception {
        // UTC keeps the stored "2026-03-04 17:05:00" showing as 17:05 whatever the machine's time
        // zone is.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        NewspaperActivity activity = launch();
        // The older bookmark is inserted first, so finding "Newer" in row 0 proves the list sorts
        // by date, not by insertion order.
        bookmark("Older", "https://older.example", "2026-01-02 08:30:00");
        bookmark("Newer", "https://newer.example", "2026-03-04 17:05:00");
        // The drawer is opened and closed without animation around the menu action, so the action
        // runs as it would after a tap.
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_bookmarks, 0);
        activity.mDrawerLayout.closeDrawer(GravityCompat.START, false);
        // The bookmark list is started for a result, and its request code tells the main screen
        // where a returning result came from.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewspaperActivity.BOOKMARKS, started.requestCode);

        BookmarkListActivity bookmarks = Robolectric.buildActivity(BookmarkListActivity.class, started.intent).setup().get();
        settle();
        ListView list = bookmarks.findViewById(R.id.lv_bookmarks);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Newer", ((TextView) first.findViewById(R.id.tv_shortname)).getText().toString());
        // Traced: "2026-03-04 17:05:00" is shown as day, short month, then hours and minutes,
        // giving "04 Mar, 17:05".
        assertEquals("04 Mar, 17:05", ((TextView) first.findViewById(R.id.tv_dateupdated)).getText().toString());

        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        assertEquals(NewspaperActivity.VIEW_NEWSPAPER, shadowOf(bookmarks).getResultCode());
        // The list's result code and data are handed to the main screen here, which makes it start
        // the browser for the chosen bookmark.
        shadowOf(activity).receiveResult(started.intent, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(true, browser.getBooleanExtra("bookmark", false));
        // The id the browser receives is the adapter's id for row 0, with the bookmark flag set so
        // it is looked up among the bookmarks.
        assertEquals(list.getAdapter().getItemId(0), browser.getLongExtra("id", -1));

        // The long-click listener is called directly; item 0 of the dialog it opens is the delete
        // choice.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("Newer deleted", ShadowToast.getTextOfLatestToast());
        // Only "Older" remains in the adapter after the delete.
        assertEquals(1, list.getAdapter().getCount());
    }
}
