/*
 * Shows the saved bookmarks from the content provider, newest update first, and lets the user open
 * or delete one. A CursorLoader queries the bookmarks URI, and its cursor is swapped into a
 * SimpleCursorAdapter that maps three columns onto three row views, with CustomViewBinder
 * reformatting the update time. A tap either opens the bookmark in a custom tab, when the activity
 * was started with the fromChromeCustomTabs extra, or returns its _id and url to the caller as a
 * VIEW_NEWSPAPER result. A long press offers deletion.
 */
package se.welriro;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.MyContentProvider;
import se.welriro.theme.ThemeUtils;

public class BookmarkListActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks {

    private static final int URL_LOADER = 0;
    private SimpleCursorAdapter mAdapter;

    /**
     * Shows a one-item menu titled with the bookmark name; choosing it deletes the row addressed
     * by the id appended to the bookmarks URI and confirms with a toast.
     */
    private void bookmarkDialog(final long id, final String name) {
        CharSequence[] items = new CharSequence[1];
        items[0] = getApplicationContext().getString(R.string.delete);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(id));
                            getContentResolver().delete(uri, null, null);
                            Toast.makeText(getApplicationContext(), name + " " + getApplicationContext().getString(R.string.bookmark_deleted), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.onActivityCreateSetTheme(this, false);

        setContentView(R.layout.activity_bookmark_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Registers this activity as the loader's callbacks, so the query is built in
        // onCreateLoader and its result arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(URL_LOADER, null, this);

        // Column names and view ids pair up by position: bookmark_name fills tv_shortname, name
        // fills tv_link and date_updated fills tv_dateupdated.
        final String[] fields = new String[]{
                "bookmark_name",
                "name",
                "date_updated",
        };
        final int[] id = new int[]{
                R.id.tv_shortname,
                R.id.tv_link,
                R.id.tv_dateupdated,
        };
        // The adapter starts with no cursor, so rows appear only once onLoadFinished swaps one in.
        mAdapter = new SimpleCursorAdapter(this, R.layout.activity_bookmark_list_row, null, fields, id, 0);

        ListView listView = findViewById(R.id.lv_bookmarks);
        mAdapter.setViewBinder(new CustomViewBinder());
        listView.setAdapter(mAdapter);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                // This extra decides whether this screen opens the bookmark itself or only reports
                // the choice back to the activity that started it.
                Boolean chromeCustomTabs = getIntent().getBooleanExtra("fromChromeCustomTabs", false);

                if (chromeCustomTabs) {
                    boolean launchInstantly = true;
                    boolean isBookmarkPage = false;
                    Newspaper newspaper = BookmarkDb.cursorToNewspaper(cursor);
                    CustomTabActivityHelper.startCustomTab(BookmarkListActivity.this, launchInstantly, newspaper, isBookmarkPage, true);
                    finish();
                } else {
                    Intent intent = new Intent();
                    // The caller receives the row id and URL under the VIEW_NEWSPAPER result code,
                    // and this screen closes.
                    intent.putExtra("id", cursor.getLong(cursor.getColumnIndex("_id")));
                    intent.putExtra("url", cursor.getString(cursor.getColumnIndex("url")));
                    setResult(NewspaperActivity.VIEW_NEWSPAPER, intent);
                    finish();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // The database _id, not the list position, identifies the row to delete.
                long dbId = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("bookmark_name"));
                bookmarkDialog(dbId, name);
                return true;
            }
        });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        // Newest updates come first; a null projection and selection fetch every column of every
        // bookmark.
        String sortOrder = "date_updated" + " DESC";
        return new CursorLoader(this, MyContentProvider.CONTENT_URI_BOOKMARKS,
                projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface passes an Object, so this casts it to a Cursor and
        // delegates to the typed overload.
        onLoadFinished(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the adapter's cursor so the loader can close it.
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up arrow behaves like Back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onLoadFinished(Loader loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    private class CustomViewBinder implements SimpleCursorAdapter.ViewBinder {

        /**
         * Stored update times are parsed in the long pattern as UTC and then shown in the short
         * pattern in the device's default time zone, so a stored 12:30:00 UTC appears as 13:30 in
         * a zone one hour ahead.
         */
        DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        DateFormat dateTimeShortFormat = new SimpleDateFormat("dd MMM, HH:mm", Locale.US);

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            int id = view.getId();

            Date date;
            switch (id) {
                // Only the date view is handled here; returning false for the other views lets the
                // adapter bind their text as usual.
                case R.id.tv_dateupdated:
                    TextView text = (TextView) view;
                    dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String source = cursor.getString(cursor.getColumnIndex("date_updated"));
                    try {
                        date = dateTimeFormat.parse(source);
                        text.setText(dateTimeShortFormat.format(date));
                    } catch (ParseException e) {
                        // A value that does not match the pattern is shown unchanged.
                        text.setText(source);
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
