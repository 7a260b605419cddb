/*
 * Drives the favorites page through the UI. launchWithFavorites adds a favorite copied from
 * newspaper 100 and a link of the user's own, then switches the pager to the favorites page. The
 * tests check the rows shown, opening a favorite, the long-press menus (only own links can be
 * edited), and dragging by the grip in reorder mode, where the new order is saved only when the
 * action mode ends. The last test adds a link through the drawer's dialog, picks a country and
 * checks how the address is completed.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;

public class FavoritesTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches with a favorite copied from a newspaper and an own link, showing the favorites. */
    private NewspaperActivity launchWithFavorites() throws Exception {
        NewspaperActivity activity = launch();
        // The copy keeps a link to newspaper 100; the own link below is created directly and is
        // not copied from a newspaper.
        NewspaperFavoriteDb.createNewspaper(app, NewspaperDb.getNewspaper(app, 100));
        NewspaperFavoriteDb.createNewspaper(app, "US", null, "My paper", "http://my.example", "", null);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        return activity;
    }

    /**
     * Reduces favorites to their names so an order can be compared as a plain list.
     */
    private static List<String> names(List<Newspaper> newspapers) {
        List<String> names = new ArrayList<>();
        for (Newspaper newspaper : newspapers)
            names.add(newspaper.getName());
        return names;
    }

    @Test
    public void favoritesOpenDeleteAndEditOnlyOwnLinks() throws Exception {
        NewspaperActivity activity = launchWithFavorites();
        // A copied row shows its state after the name; the own link has none, and an ad row comes
        // last.
        assertEquals(Arrays.asList("[flag] | Chicago Tribune | Illinois", "[flag] | My paper", "Ad"), rows(activity, R.id.rv_newspaper));

        row(activity, R.id.rv_newspaper, "Chicago Tribune").performClick();
        android.content.Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(true, browser.getBooleanExtra("favorite", false));
        // The browser receives the favorite's own id with the favorite flag set, not the id of
        // newspaper 100.
        assertEquals(NewspaperFavoriteDb.getAllNewspapers(app).get(0).getId(), browser.getLongExtra("id", -1));

        row(activity, R.id.rv_newspaper, "Chicago Tribune").performLongClick();
        // An own link's menu has edit at index 1, so on a copy index 1 is the reorder choice used
        // in the next test.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount()); // no edit for a copy

        row(activity, R.id.rv_newspaper, "My paper").performLongClick();
        // Index 1 on the own link opens the edit dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.et_name)).setText("My own paper");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("My own paper edited", ShadowToast.getTextOfLatestToast());

        row(activity, R.id.rv_newspaper, "Chicago Tribune").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("Chicago Tribune deleted", ShadowToast.getTextOfLatestToast());
        // The deleted copy is gone, and the edited name was saved.
        assertEquals(Arrays.asList("[flag] | My own paper", "Ad"), rows(activity, R.id.rv_newspaper));
    }

    @Test
    public void reorderDragsByTheGripAndSavesWhenTheModeEnds() throws Exception {
        NewspaperActivity activity = launchWithFavorites();
        row(activity, R.id.rv_newspaper, "Chicago Tribune").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // reorder
        settle();
        View first = row(activity, R.id.rv_newspaper, "Chicago Tribune");
        View grip = first.findViewById(R.id.grip);
        // Reorder mode shows a grip on each row to drag it by.
        assertEquals(View.VISIBLE, grip.getVisibility());

        RecyclerView list = activity.findViewById(R.id.rv_newspaper);
        // The touch starts at the centre of the grip: x is half the grip's width past its left
        // edge, and y is half the grip's height below the row's top.
        float x = grip.getLeft() + grip.getWidth() / 2f;
        float y = first.getTop() + grip.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten steps of a fifth of a row height add up to two rows downward, given gradually so the
        // drag follows the finger.
        for (int step = 1; step <= 10; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 5f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, y + 2 * first.getHeight(), 0));
        settle();
        // While the mode is open, the database still holds the old order, and pull-to-refresh is
        // switched off.
        assertEquals(Arrays.asList("Chicago Tribune", "My paper"), names(NewspaperFavoriteDb.getAllNewspapers(app)));
        assertFalse(activity.mSwipeLayout.isEnabled());

        // Ending the action mode writes the dragged order: My paper is now ahead of Chicago
        // Tribune.
        activity.mActionMode.finish();
        settle();
        assertEquals(Arrays.asList("My paper", "Chicago Tribune"), names(NewspaperFavoriteDb.getAllNewspapers(app)));
        assertNull(activity.mActionMode);
        assertTrue("pull-to-refresh on again", activity.mSwipeLayout.isEnabled());
    }

    @Test
    public void addLinkCompletesTheAddressAndTakesTheChosenCountry() throws Exception {
        NewspaperActivity activity = launch();
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_add_link, 0);
        activity.mDrawerLayout.closeDrawer(GravityCompat.START, false); // as the drawer's closing animation ends
        settle();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog starts with United States selected.
        assertEquals("United States", ((TextView) add.findViewById(R.id.country_text)).getText().toString());

        add.findViewById(R.id.country_row).performClick();
        settle();
        android.widget.ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.country_list_view);
        for (int i = 0; i < countries.getCount(); i++) {
            // The country is chosen by its code, not by a fixed position, so a change in list
            // order does not affect the test.
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("SE"))
                countries.performItemClick(null, i, i);
        }
        ((EditText) add.findViewById(R.id.et_name)).setText("Lokal nytt");
        ((EditText) add.findViewById(R.id.et_url)).setText("nytt.example.se");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        Newspaper link = NewspaperFavoriteDb.getAllNewspapers(app).get(0);
        assertEquals("SE", link.getCountry());
        assertEquals("http://nytt.example.se", link.getUrl());
        // A link added by hand has no source newspaper, so its org id is null.
        assertNull(link.getOrgId());
        assertEquals("Lokal nytt added to favorites", ShadowToast.getTextOfLatestToast());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        // The new link appears as the first row once the favorites page is shown.
        assertEquals("[flag] | Lokal nytt", rows(activity, R.id.rv_newspaper).get(0));
    }
}
