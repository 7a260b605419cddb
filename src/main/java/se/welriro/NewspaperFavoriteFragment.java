/*
 * Lists the user's favorite newspapers in a RecyclerView and lets the user open, delete, edit or
 * reorder entries, sharing state with the host NewspaperActivity. A CursorLoader on the favorites
 * URI acts as a change trigger: each load result starts GetNewspaperFavoritesTask, which reads the
 * whole list in the background and hands it to the adapter and the activity's tab title.
 * Reordering runs inside an action mode whose handle is stored in the activity's mActionMode;
 * while it is set, taps and long presses are ignored, and closing it persists the new order.
 * Banner ads loaded by the base class are passed to the adapter, after which the loader restarts.
 */
package se.welriro;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.adapter.NewspaperFavoriteAdapter;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.itemtouchhelper.OnStartDragListener;
import se.welriro.itemtouchhelper.SimpleItemTouchHelperCallback;
import se.welriro.theme.ThemeUtils;

public class NewspaperFavoriteFragment extends AbstractNewspaperFragment implements
        LoaderManager.LoaderCallbacks,
        NewspaperFavoriteAdapter.ItemClickListener, OnStartDragListener {

    /**
     * Loader id for the favorites query; onCreateLoader builds nothing for any other id.
     */
    public static final int URL_LOADER = 1;

    private NewspaperFavoriteAdapter mNewspaperAdapter;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Callbacks for the reorder action mode: the navigation drawer is locked and pull-to-refresh
     * disabled while it is open, and both are restored when it closes.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any action item simply ends reorder mode, which runs onDestroyActionMode.
            mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), ThemeUtils.primaryColorDark));
            // Lock the drawer closed while reordering
            ((NewspaperActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Unlock the drawer and pull-to-refresh again
            ((NewspaperActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ((NewspaperActivity) getActivity()).mSwipeLayout.setEnabled(true);
            ((NewspaperActivity) getActivity()).mActionMode = null;
            // Writes the order produced by dragging back through the adapter; in this fragment,
            // this is the only place the new order is saved.
            mNewspaperAdapter.persistChanges();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ((NewspaperActivity) getActivity()).mSwipeLayout.setEnabled(false);

            mode.setTitle(R.string.reorder_mode_title);
            mode.setSubtitle(R.string.reorder_mode_subtitle);

            // Returning false reports that the menu was not changed.
            return false;
        }

    };

    /**
     * Entries with an organisation id offer Delete and Reorder; entries without one also offer
     * editing the link URL.
     */
    private void longClickAction(final Newspaper newspaper) {
        final List<CharSequence> options = new ArrayList<>();
        if (newspaper.getOrgId() != null) {
            options.add(getActivity().getString(R.string.delete));
            options.add(getActivity().getString(R.string.reorder));
        } else {
            options.add(getActivity().getString(R.string.delete));
            options.add(getActivity().getString(R.string.edit_link_url));
            options.add(getActivity().getString(R.string.reorder));
        }

        CharSequence[] items = options.toArray(new CharSequence[options.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(newspaper.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index is matched against each label's position in options,
                        // because positions shift with the entry type. With an org id, index 1 is
                        // Reorder, and indexOf for the absent edit label is -1, which no tap
                        // matches.
                        if (which == options.indexOf(getString(R.string.delete))) {
                            // Deletes by the newspaper's database id appended to the favorites
                            // URI.
                            Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(newspaper.getId()));
                            getActivity().getContentResolver().delete(uri, null, null);
                            Toast.makeText(getActivity(), newspaper.getName() + " " + getActivity().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                        } else if (which == options.indexOf(getString(R.string.edit_link_url))) {
                            if (newspaper.getOrgId() != null) {
                                Toast.makeText(getActivity(), R.string.no_link_to_edit, Toast.LENGTH_SHORT).show();
                            } else {
                                ((NewspaperActivity) getActivity()).addLink(newspaper);
                            }
                        } else if (which == options.indexOf(getString(R.string.reorder))) {
                            startActionMode();
                        }
                    }
                });
        builder.create().show();
    }

    private void startActionMode() {
        ((NewspaperActivity) getActivity()).mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);

        // Forces every row to rebind once the action mode is active.
        mNewspaperAdapter.notifyDataSetChanged();
    }

    static NewspaperFavoriteFragment newInstance() {
        return new NewspaperFavoriteFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // State abbreviations and names come from two parallel resource arrays and are passed to
        // the adapter together with the stored state preference.
        List<String> usStateValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_states_abbr));
        List<String> usStateNames = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_states_array));
        mNewspaperAdapter = new NewspaperFavoriteAdapter(getActivity(), this, usStateNames, usStateValues, PreferenceHandler.getUSStateFromPref(null, getActivity()));
        // mRecyclerView was set in onCreateView, which runs before onActivityCreated.
        mRecyclerView.setAdapter(mNewspaperAdapter);
        mNewspaperAdapter.setClickListener(this);

        // The ItemTouchHelper drives drag gestures on the adapter's rows; onStartDrag forwards
        // drag starts to it.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mNewspaperAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        getLoaderManager().initLoader(URL_LOADER, null, this);

        // Only the unpaid variant requests banners; when the chain finishes,
        // setBannerAdsAndRestart passes them to the adapter.
        if (!((NewspaperApplication) getActivity().getApplication()).isPaidVersion()) {
            loadBannerAds();
        }
    }

    @Override
    public void onClick(View view, int position) {
        // Taps are ignored during reorder mode; otherwise the newspaper goes to the activity
        // through mCallbacks with addCommand set.
        if (((NewspaperActivity) getActivity()).mActionMode == null) {
            Newspaper newspaper = mNewspaperAdapter.getItem(position);
            mCallbacks.onItemSelected(newspaper, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onOptionsItemSelected to receive the reorder menu action.
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == URL_LOADER) {
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            // Favorites come back in their stored sort_id order.
            String sortOrder = "sort_id";

            return new CursorLoader(getActivity(), MyContentProvider.CONTENT_URI_FAVORITES,
                    projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newspaper, container, false);

        mRecyclerView = view.findViewById(R.id.rv_newspaper);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished(loader, (Cursor) data);
    }

    /**
     * Nothing needs releasing, because the adapter holds the list built by the task rather than
     * the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLongClick(View view, int position) {
        if (((NewspaperActivity) getActivity()).mActionMode == null) {
            Newspaper newspaper = mNewspaperAdapter.getItem(position);
            longClickAction(newspaper);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_reorder:
                startActionMode();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag for the holder the adapter reports.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void restart() {
        // Discards the current loader and queries again, which ends in onLoadFinished and a fresh
        // read of the list.
        getLoaderManager().restartLoader(URL_LOADER, null, this);
    }

    @Override
    protected void setBannerAdsAndRestart() {
        mNewspaperAdapter.setBannerAds(mBannerAds);
        restart();
    }

    /**
     * The cursor is not read; its arrival only starts a background task that loads the full
     * Newspaper list from NewspaperFavoriteDb.
     */
    public void onLoadFinished(Loader loader, Cursor data) {
        new GetNewspaperFavoritesTask().execute();
    }

    private class GetNewspaperFavoritesTask extends AsyncTask<String, Void, ArrayList<Newspaper>> {

        @Override
        protected ArrayList<Newspaper> doInBackground(String... params) {
            return NewspaperFavoriteDb.getAllNewspapers(getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<Newspaper> data) {
            super.onPostExecute(data);

            // Runs on the main thread after the background read has finished.
            mNewspaperAdapter.setListContent(data);

            // The count and tab title live on the activity. Any exception here, for example when
            // getActivity() returns null after the fragment detaches, is swallowed, so only those
            // two updates are skipped.
            try {
                ((NewspaperActivity) getActivity()).mFavoriteCount = data.size();
                ((NewspaperActivity) getActivity()).updateTabTitle();
            } catch (Exception ignored) {

            }
        }
    }
}
