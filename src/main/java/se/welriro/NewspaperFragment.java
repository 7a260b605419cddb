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
    public static final int URL_LOADER = 0;
    private static final String ID_CURSOR_FILTER = "CursorFilter";
    private RecyclerView mRecyclerView;
    private NewspaperCursorAdapter mNewspaperAdapter;
    private SearchView mSearchView;
    String mCursorFilter;

    private void addToFavoriteDialog(final Newspaper newspaper) {
        CharSequence[] items = new CharSequence[]
                {getActivity().getString(2131820576),
                        getActivity().getString(2131820918)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(newspaper.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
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
        NewspaperFragment f = new NewspaperFragment();

        return f;
    }

    private void reportBroken(Newspaper newspaper) {
        Intent emailIntent =
                new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto",
                                getActivity().getString(2131820690), null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getActivity().getString(2131820919));

        emailIntent.putExtra(Intent.EXTRA_TEXT,
                getActivity().getString(2131820822) + ": "
                        + newspaper.getName() + " \n"
                        + getActivity().getString(2131820646) + ": "
                        + newspaper.getCountry() + " \n"
                        + getActivity().getString(2131820707) + ": "
                        + newspaper.getId() + "\n\n");

        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    2131821004,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void addNewspaperToFavorite(Newspaper newspaper) {
        Cursor cursor = getActivity().getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, null,
                "org_id = ?",
                new String[]{String.valueOf(newspaper.getId())}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Toast.makeText(getActivity(),
                        newspaper.getName() + " "
                                + getActivity().getString(2131820586),
                        Toast.LENGTH_SHORT).show();
            } else {
                NewspaperFavoriteDb.createNewspaper(getActivity(), newspaper);
                Toast.makeText(getActivity(),
                        newspaper.getName() + " "
                                + getActivity().getString(2131820578),
                        Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            PreferenceHandler.setRefreshInPref(null, getActivity(), false);

            if(((NewspaperActivity)getActivity()).mShowFlagsChanged){
                ((NewspaperActivity)getActivity()).mShowFlagsChanged = false;
            }else{
                mCallbacks.syncAtStart();
            }
        }

        List<String> logos = Arrays.asList(getActivity().getResources().getStringArray(2130903053));
        List<String> webs = Arrays.asList(getActivity().getResources().getStringArray(2130903052));

        // init Adapter
        mNewspaperAdapter = new NewspaperCursorAdapter(getActivity(),
                null,
                webs,
                logos,
                PreferenceHandler.getUSStateFromPref(null, getActivity()));
        mRecyclerView.setAdapter(mNewspaperAdapter);
        mNewspaperAdapter.setClickListener(this);

        if (savedInstanceState != null) {
            mCursorFilter = savedInstanceState.getString(ID_CURSOR_FILTER);
        }

        if (mCursorFilter == null) {
            getLoaderManager().initLoader(URL_LOADER, null, this);
        } else {
            mCursorFilter = null;
            getLoaderManager().restartLoader(URL_LOADER, null, this);
        }

        if (!((NewspaperApplication) getActivity().getApplication()).isPaidVersion()) {
            loadBannerAds();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == URL_LOADER) {
            SharedPreferences sP = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String country = PreferenceHandler.getCountryFromPref(sP, getActivity());
            String usState = PreferenceHandler.getUSStateFromPref(sP, getActivity());

            String where = "country = ?";
            List<String> wArgs = new ArrayList<>();
            wArgs.add(country);

            if (country.equals(Locale.US.getCountry()) &&
                    usState != null && usState.length() > 0 && !usState.equalsIgnoreCase("All") ) {

                where = where + " AND state LIKE ?";
                wArgs.add("%" + usState + "%");
            }

            if (mCursorFilter != null && mCursorFilter.length() > 0) {
                where = where + " AND name like ?";
                wArgs.add("%" + mCursorFilter + "%");
            }

            String[] whereArgs = wArgs.toArray(new String[wArgs.size()]);

            return new CursorLoader(getActivity(),
                    MyContentProvider.CONTENT_URI, null, where,
                    whereArgs, "name");
        }

        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isAdded()) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            mSearchView = (SearchView) searchItem.getActionView();

            mSearchView.setQueryHint(getActivity().getResources()
                    .getString(2131820931));

            mSearchView.setIconifiedByDefault(true);
            mSearchView.setOnQueryTextListener(this);

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(2131492976, container, false);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished(loader, (Cursor) data);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        mNewspaperAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View view, int position) {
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
        getLoaderManager().restartLoader(URL_LOADER, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
        return false;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID_CURSOR_FILTER, mCursorFilter);
    }

    public void restart() {
        if (isAdded()) {
            getLoaderManager().restartLoader(URL_LOADER, null, this);
        }
    }

    @Override
    protected void setBannerAdsAndRestart() {
        mNewspaperAdapter.setBannerAds(mBannerAds);
        restart();
    }

    public void onLoadFinished(Loader loader, Cursor data) {
        mNewspaperAdapter.swapCursor(data);
        ((NewspaperActivity) getActivity()).mNewspaperCount = data.getCount();
        ((NewspaperActivity) getActivity()).updateTabTitle();
    }
}
