/*
 * Shows a list of newspapers for the country stored in preferences, and for the US also the state,
 * loaded from the content provider through a CursorLoader into a RecyclerView adapter. The search
 * box writes mCursorFilter and restarts the loader, and onCreateLoader turns the country, state
 * and filter into the query. A tap hands the chosen newspaper to mCallbacks. A long press opens a
 * dialog that either saves the newspaper to favorites or emails a broken-link report. Each
 * finished load swaps the cursor into the adapter and pushes the row count to NewspaperActivity
 * for its tab title.
 */
package se.welriro;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.adapter.NewspaperCursorAdapter;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;

public class NewspaperFragment extends AbstractNewspaperFragment
        implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener, NewspaperCursorAdapter.ItemClickListener{
    /**
     * The only loader id that onCreateLoader answers; any other id gets null.
     */
    public static final int URL_LOADER = 0;
    /**
     * Bundle key under which onSaveInstanceState stores mCursorFilter.
     */
    private static final String ID_CURSOR_FILTER = "CursorFilter";
    private RecyclerView mRecyclerView;
    private NewspaperCursorAdapter mNewspaperAdapter;
    private SearchView mSearchView;
    /**
     * Current search text, or null when the box is empty; onCreateLoader adds a name LIKE clause
     * only while it is non-empty.
     */
    String mCursorFilter;

    private void addToFavoriteDialog(final Newspaper newspaper) {
        CharSequence[] items = new CharSequence[]
                {getActivity().getString(R.string.add_to_favorites),
                        getActivity().getString(R.string.report_broken_link)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(newspaper.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the order of the items array, so 0 adds to favorites
                        // and 1 reports a broken link; reordering the array means changing these
                        // checks too.
                        if (which == 0) {
                            addNewspaperToFavorite(newspaper);
                        } else if (which == 1) {
                            reportBroken(newspaper);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    static NewspaperFragment newInstance() {
        return new NewspaperFragment();
    }

    private void reportBroken(Newspaper newspaper) {
        // Builds a mailto intent with a subject and a body listing the name, country and id, so
        // the report identifies the exact row.
        Intent emailIntent =
                new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto",
                                getActivity().getString(R.string.feedback_email), null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getActivity().getString(R.string.report_broken_link_subject));

        emailIntent.putExtra(Intent.EXTRA_TEXT,
                getActivity().getString(R.string.newspaper) + ": "
                        + newspaper.getName() + " \n"
                        + getActivity().getString(R.string.country) + ": "
                        + newspaper.getCountry() + " \n"
                        + getActivity().getString(R.string.id) + ": "
                        + newspaper.getId() + "\n\n");

        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    R.string.no_email_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void addNewspaperToFavorite(Newspaper newspaper) {
        // Looks up the favorites table by org_id, the newspaper's id, so the same newspaper is
        // never inserted twice from here; a null cursor means nothing is inserted and no toast is
        // shown.
        Cursor cursor = getActivity().getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, null,
                "org_id = ?",
                new String[]{String.valueOf(newspaper.getId())}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Toast.makeText(getActivity(),
                        newspaper.getName() + " "
                                + getActivity().getString(R.string.already_in_favorites),
                        Toast.LENGTH_SHORT).show();
            } else {
                NewspaperFavoriteDb.createNewspaper(getActivity(), newspaper);
                Toast.makeText(getActivity(),
                        newspaper.getName() + " "
                                + getActivity().getString(R.string.added_to_favorites),
                        Toast.LENGTH_SHORT).show();
            }
            // Closed after either branch, because both branches only test the cursor and do not
            // keep it.
            cursor.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on first creation, not after a restore: it clears the refresh flag and then
        // either syncs or, if show-flags just changed, consumes that flag and skips this one sync.
        if (savedInstanceState == null) {
            PreferenceHandler.setRefreshInPref(null, getActivity(), false);

            if(((NewspaperActivity)getActivity()).mShowFlagsChanged){
                ((NewspaperActivity)getActivity()).mShowFlagsChanged = false;
            }else{
                mCallbacks.syncAtStart();
            }
        }

        List<String> usStateValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_states_codes));
        List<String> usStateNames = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_states));

        // init Adapter
        mNewspaperAdapter = new NewspaperCursorAdapter(getActivity(),
                null,
                usStateNames,
                usStateValues,
                PreferenceHandler.getUSStateFromPref(null, getActivity()));
        // mRecyclerView is set in onCreateView, which runs before this callback.
        mRecyclerView.setAdapter(mNewspaperAdapter);
        mNewspaperAdapter.setClickListener(this);

        if (savedInstanceState != null) {
            mCursorFilter = savedInstanceState.getString(ID_CURSOR_FILTER);
        }

        // A restored filter is dropped and the loader restarted, so after recreation the list is
        // queried without a name filter; otherwise initLoader reuses an existing loader's data if
        // it has any.
        if (mCursorFilter == null) {
            getLoaderManager().initLoader(URL_LOADER, null, this);
        } else {
            mCursorFilter = null;
            getLoaderManager().restartLoader(URL_LOADER, null, this);
        }

        // Banner ads load only in the unpaid version; setBannerAdsAndRestart later hands them to
        // the adapter.
        if (!((NewspaperApplication) getActivity().getApplication()).isPaidVersion()) {
            loadBannerAds();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, which wires up the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Example: country "US", state "CA", filter "times" gives "country = ? AND state LIKE ?
        // AND name like ?" with args "US", "%CA%", "%times%", sorted by name.
        if (id == URL_LOADER) {
            SharedPreferences sP = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String country = PreferenceHandler.getCountryFromPref(sP, getActivity());
            String usState = PreferenceHandler.getUSStateFromPref(sP, getActivity());

            String where = "country = ?";
            List<String> wArgs = new ArrayList<>();
            wArgs.add(country);

            // The state clause applies only to the US, and is skipped for a null or empty state or
            // "All" in any letter case.
            if (country.equals(Locale.US.getCountry()) &&
                    usState != null && usState.length() > 0 && !usState.equalsIgnoreCase("All") ) {

                where = where + " AND state LIKE ?";
                wArgs.add("%" + usState + "%");
            }

            if (mCursorFilter != null && mCursorFilter.length() > 0) {
                where = where + " AND name like ?";
                wArgs.add("%" + mCursorFilter + "%");
            }

            // The argument list is filled in the same order as the ? marks are appended, which the
            // provider needs to bind them correctly.
            String[] whereArgs = wArgs.toArray(new String[wArgs.size()]);

            return new CursorLoader(getActivity(),
                    MyContentProvider.CONTENT_URI, null, where,
                    whereArgs, "name");
        }

        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Skipped when the fragment is not attached; the search item is looked up in a menu that
        // already holds action_search, as nothing here inflates it.
        if (isAdded()) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            mSearchView = (SearchView) searchItem.getActionView();

            mSearchView.setQueryHint(getActivity().getResources()
                    .getString(R.string.search_hint));

            mSearchView.setIconifiedByDefault(true);
            // Routes every keystroke to onQueryTextChange, which drives the live filtering.
            mSearchView.setOnQueryTextListener(this);

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_newspaper_list, container, false);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature gives an Object; casting picks the Cursor overload
        // below.
        onLoadFinished(loader, (Cursor) data);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor because the loader is about to discard its data.
        mNewspaperAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View view, int position) {
        // The adapter position maps to a cursor row, which is converted to a Newspaper before
        // handing it on.
        Newspaper newspaper = NewspaperDb
                .cursorToNewspaper(mNewspaperAdapter.getItem(position));

        mCallbacks.onItemSelected(newspaper, false);
    }

    @Override
    public void onLongClick(View view, int position) {
        Newspaper newspaper = NewspaperDb
                .cursorToNewspaper(mNewspaperAdapter.getItem(position));

        addToFavoriteDialog(newspaper);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Called when the action bar search text has changed. Update
        // the search filter, and restart the loader to do a new query
        // with this filter.
        mCursorFilter = !TextUtils.isEmpty(query) ? query : null;
        // An empty query was turned into null above, so this reload returns the unfiltered list.
        getLoaderManager().restartLoader(URL_LOADER, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // Hides the keyboard only; filtering already happened in onQueryTextChange, and
            // returning false lets the SearchView do its default submit handling.
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
        return false;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here, though onActivityCreated clears any restored value before reloading.
        outState.putString(ID_CURSOR_FILTER, mCursorFilter);
    }

    public void restart() {
        // Guarded so the loader manager is used only while the fragment is attached.
        if (isAdded()) {
            getLoaderManager().restartLoader(URL_LOADER, null, this);
        }
    }

    @Override
    protected void setBannerAdsAndRestart() {
        // Gives the inherited mBannerAds to the adapter and then reloads the cursor.
        mNewspaperAdapter.setBannerAds(mBannerAds);
        restart();
    }

    public void onLoadFinished(Loader loader, Cursor data) {
        // Besides swapping the cursor, records its row count in the activity and refreshes the tab
        // title.
        mNewspaperAdapter.swapCursor(data);
        ((NewspaperActivity) getActivity()).mNewspaperCount = data.getCount();
        ((NewspaperActivity) getActivity()).updateTabTitle();
    }
}
