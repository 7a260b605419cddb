/*
 * Feeds a RecyclerView with a list of favorite newspapers and inserts banner ad rows at fixed
 * positions, unless the host activity is in action mode. getItemCount, getItemViewType and
 * getCursorPosition convert between adapter positions, which count ad rows, and indices into the
 * newspaper list. onBindViewHolder uses that conversion to fill either a newspaper row or an ad
 * container. In action mode no ads are shown and a grip handle appears, so drags reorder the list
 * through onItemMove; persistChanges then writes the new order to the database on a background
 * thread. The context must be a NewspaperActivity, because its mActionMode field is read
 * throughout.
 */
package se.welriro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import se.welriro.NewspaperActivity;
import se.welriro.NewspaperApplication;
import se.welriro.R;
import se.welriro.common.view.GripView;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.itemtouchhelper.ItemTouchHelperAdapter;
import se.welriro.itemtouchhelper.ItemTouchHelperViewHolder;
import se.welriro.itemtouchhelper.OnStartDragListener;
import se.welriro.util.GlobalConstants;

import com.google.android.gms.ads.AdView;

public class NewspaperFavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter
{
    static private final int CONTENT_TYPE = 1;
    static private final int AD_TYPE = 2;

    private Context mContext;
    private List<Newspaper> mNewspapers = new ArrayList<Newspaper>();
    /**
     * Indexed by ad ordinal: the first ad row shows element 0, the second shows element 1, and so
     * on.
     */
    private List<AdView> mBannerAds = new ArrayList<AdView>();
    /**
     * Parallel to mUSStateValues: the name at index i belongs to the code at the same index.
     */
    private List<String> mUSStateNames;
    private List<String> mUSStateValues;
    private String mStateSelected;
    /**
     * Treated as one-based positions, since isAdPosition tests position + 1. The loops stop at the
     * first entry beyond the position, so the entries must be in ascending order.
     */
    private List<Integer> mAdPositions;
    private boolean mShowFlags;
    private ItemClickListener mClickListener;
    private final OnStartDragListener mDragStartListener;
    /**
     * A 0x0 size shared by every row that hides its flag.
     */
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);

    public interface ItemClickListener
    {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    public NewspaperFavoriteAdapter(Context context, OnStartDragListener dragListener, List<String> usStateNames, List<String> usStateValues, String stateSelected)
    {
        mContext = context;
        mDragStartListener = dragListener;
        mUSStateNames = usStateNames;
        mUSStateValues = usStateValues;
        mStateSelected = stateSelected;
        // Read once here, so a later change to the flag preference takes effect only in a new
        // adapter.
        mShowFlags = PreferenceHandler.showFlags(null, mContext);
        mAdPositions = Arrays.asList(GlobalConstants.BANNER_AD_POSITIONS);
    }

    public void setClickListener(ItemClickListener listener)
    {
        mClickListener = listener;
    }

    public void setListContent(ArrayList<Newspaper> newspapers)
    {
        // Stores the caller's list itself, so later swaps and the persisted order act on that same
        // list.
        mNewspapers = newspapers;
        notifyDataSetChanged();
    }

    public void setBannerAds(List<AdView> bannerAds)
    {
        // Calls no notify method, so the new ads appear only when ad rows are next bound.
        mBannerAds = bannerAds;
    }

    /**
     * Converts an adapter position into a newspaper index by subtracting the ad rows counted at or
     * before it. With ad positions 3 and 10, position 5 counts one ad and maps to 4. In action
     * mode no ads exist, so the mapping is the identity.
     */
    public int getCursorPosition(int position)
    {
        if (((NewspaperActivity) mContext).mActionMode != null)
        {
            return position;
        }
        else
        {
            int adsBeforePosition = 0;

            for (Integer item : mAdPositions)
            {
                if (position >= item)
                {
                    ++adsBeforePosition;
                }
                else
                {
                    break;
                }
            }

            return position - adsBeforePosition;
        }
    }

    /**
     * Returns null instead of throwing when the converted index falls outside the list.
     */
    public Newspaper getItem(int position)
    {
        try
        {
            return mNewspapers.get(getCursorPosition(position));
        }
        catch (IndexOutOfBoundsException e)
        {
            return null;
        }
    }

    public boolean isAdPosition(int position)
    {
        int numberOfItems = mNewspapers.size();

        // When the list is non-empty but shorter than the first ad position, one ad is appended
        // after the last item. For example, with one newspaper and a first position of 3, row 1 is
        // an ad.
        if ((numberOfItems > 0) && (numberOfItems < mAdPositions.get(0)) && (mNewspapers.size() == position))
        {
            return true;
        }
        else
        {
            // Adding 1 converts the zero-based row into the one-based positions stored in
            // mAdPositions. With 3 stored, row 2 is the ad.
            return mAdPositions.contains(position + 1);
        }
    }

    @Override
    public int getItemCount()
    {
        // In action mode no ads are counted, so rows match list indices one to one and drag moves
        // can index mNewspapers directly.
        if (((NewspaperActivity) mContext).mActionMode != null)
        {
            return mNewspapers.size();
        }
        else
        {
            int numberOfItems = mNewspapers.size();
            int adsBeforePosition = 0;

            for (Integer item : mAdPositions)
            {
                // Applies only on the first pass, where a short non-empty list gets a single
                // trailing ad. This matches the first branch of isAdPosition.
                if ((numberOfItems > 0) && (numberOfItems < item) && (adsBeforePosition == 0))
                {
                    return mNewspapers.size() + 1;
                }
                else if (numberOfItems + adsBeforePosition >= item - 1)
                {
                    adsBeforePosition++;
                }
                else
                {
                    break;
                }
            }

            return numberOfItems + adsBeforePosition;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Action mode forces every row to content, matching getItemCount's ad-free count there.
        if (((NewspaperActivity) mContext).mActionMode != null)
        {
            return CONTENT_TYPE;
        }
        else
        {
            if (isAdPosition(position))
            {
                return AD_TYPE;
            }
            else
            {
                return CONTENT_TYPE;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == AD_TYPE)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_banner_ad, parent, false);

            return new BannerAdViewHolder(view);
        }
        else
        {
            // create a new view
            @SuppressLint("InflateParams") View view = View.inflate(parent.getContext(), R.layout.listitem_newspaper_favorite, null);

            return new NewspaperHolder(view);
        }
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        if (getItemViewType(position) == CONTENT_TYPE)
        {
            NewspaperHolder newspaperHolder = (NewspaperHolder) holder;

            // Get element from data set, at this position.
            Newspaper newspaper = mNewspapers.get(getCursorPosition(position));

            // State names are shown only when the newspaper has state codes and the current
            // selection is one of the two United States selections.
            if ((newspaper.getUsState() != null) && (newspaper.getUsState().length() > 0) && (mStateSelected != null) && ((mStateSelected.equals(mContext.getString(R.string.all_selections_united_states))) || (mStateSelected.equals(mContext.getString(R.string.selections_united_states_and_canada)))))
            {
                boolean firstStateName = true;
                String stateNames = "";

                // Splits on commas and trims the whitespace around each, so "NY , XYZ" yields "NY"
                // and "XYZ".
                List<String> statesOfNewspaper = Arrays.asList(newspaper.getUsState().split("\\s*,\\s*"));

                for (String stateOfNewspaper : statesOfNewspaper)
                {
                    // U.S. states
                    if (stateOfNewspaper.length() == 2)
                    {
                        int index = mUSStateValues.indexOf(stateOfNewspaper);

                        if (index != -1)
                        {
                            stateOfNewspaper = mUSStateNames.get(index);
                        }

                        if (firstStateName)
                        {
                            firstStateName = false;

                            stateNames += stateOfNewspaper;
                        }
                        else
                        {
                            stateNames += ", " + stateOfNewspaper;
                        }
                    }
                }

                // Each branch sets all three text views, because a recycled holder would otherwise
                // keep the previous row's text.
                if (stateNames.length() > 0)
                {
                    newspaperHolder.titleOneRowView.setText("");
                    newspaperHolder.titleTwoRowsView.setText(newspaper.getName());
                    newspaperHolder.subtitleView.setText(stateNames);
                }
                else
                {
                    newspaperHolder.titleOneRowView.setText(newspaper.getName());
                    newspaperHolder.titleTwoRowsView.setText("");
                    newspaperHolder.subtitleView.setText("");
                }
            }
            else
            {
                newspaperHolder.titleOneRowView.setText(newspaper.getName());
                newspaperHolder.titleTwoRowsView.setText("");
                newspaperHolder.subtitleView.setText("");
            }

            if (((NewspaperApplication) mContext.getApplicationContext()).isWorldNewspaperVersion() && (mShowFlags))
            {
                // Locale.ENGLISH keeps the lowercase resource name the same in every device
                // locale. getIdentifier returns 0 when no drawable exists, which triggers the
                // flag_zz fallback.
                int id = mContext.getResources().getIdentifier("flag_" + newspaper.getCountry().toLowerCase(Locale.ENGLISH), "drawable", mContext.getPackageName());
                if (id > 0)
                {
                    newspaperHolder.flagView.setImageResource(id);
                }
                else
                {
                    newspaperHolder.flagView.setImageResource(R.drawable.flag_zz);
                }
            }
            else
            {
                // Shrinks the flag to zero size and clears its image, so no space is left for it.
                newspaperHolder.flagView.setLayoutParams(mLayoutParams);
                newspaperHolder.flagView.setImageResource(0);
            }

            // Replaced on every bind, so the listener always refers to the holder currently shown.
            newspaperHolder.dragView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    {
                        // A press on the grip starts a drag at once, without waiting for a long
                        // press.
                        mDragStartListener.onStartDrag(holder);
                    }
                    else if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    {
                        v.performClick();
                    }

                    // Returning false leaves the event unconsumed, so the grip view's own handling
                    // still runs.
                    return false;
                }
            });

            if (((NewspaperActivity) mContext).mActionMode == null)
            {
                newspaperHolder.dragView.setVisibility(View.GONE);
            }
            else
            {
                newspaperHolder.dragView.setVisibility(View.VISIBLE);
            }
        }
        else if (getItemViewType(position) == AD_TYPE)
        {
            BannerAdViewHolder bannerAdViewHolder = (BannerAdViewHolder) holder;
            // The difference between the adapter position and the newspaper index equals the
            // number of ads up to and including this row, minus one as a zero-based index. With
            // ads at 3 and 10, row 9 maps to newspaper index 8, giving ad index 1.
            int bannerAdIndex = position - getCursorPosition(position);
            ViewGroup layout = bannerAdViewHolder.adCardView;

            if (!mBannerAds.isEmpty() && (mBannerAds.size() > bannerAdIndex))
            {
                try
                {
                    View bannerAd = mBannerAds.get(bannerAdIndex);

                    layout.setVisibility(View.VISIBLE);

                    // Remove all views before filling with banner.
                    if (layout.getChildCount() > 0)
                    {
                        layout.removeAllViews();
                    }

                    // A view can have only one parent, and adding it while still attached
                    // elsewhere throws. An ad view that moves between recycled containers is
                    // detached first.
                    if (bannerAd.getParent() != null)
                    {
                        ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                    }

                    layout.addView(bannerAd);
                }
                catch (IndexOutOfBoundsException e)
                {
                    layout.setVisibility(View.GONE);
                }
            }
            else
            {
                // Hides the container when no ad view exists for this ordinal.
                layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemDismiss(int position)
    {
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // Swaps the list indices that equal the adapter positions. They match only while action
        // mode hides the ads.
        Collections.swap(mNewspapers, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    /**
     * Call this after reordering ends. It writes sort ids 0, 1, 2 and so on in the list's current
     * order.
     */
    public void persistChanges()
    {
        PersistSortOrderTask task = new PersistSortOrderTask();
        // The cast succeeds for the list set in the field initializer and for lists set through
        // setListContent, since both are ArrayLists.
        task.execute((ArrayList<Newspaper>) mNewspapers);
    }

    private class PersistSortOrderTask extends AsyncTask<ArrayList<Newspaper>, Void, String>
    {
        @Override
        protected String doInBackground(ArrayList<Newspaper>... newspapers)
        {
            int sortId = 0;

            for (Object object : newspapers[0])
            {
                if (object instanceof Newspaper)
                {
                    Newspaper newspaper = (Newspaper) object;

                    NewspaperFavoriteDb.updateSortId(mContext, newspaper.getId(), sortId);
                    sortId++;
                }
            }

            return "OK";
        }
    }

    class BannerAdViewHolder extends RecyclerView.ViewHolder
    {
        ViewGroup adCardView;

        BannerAdViewHolder(View itemView)
        {
            super(itemView);

            // The container into which onBindViewHolder places an ad view.
            adCardView = itemView.findViewById(R.id.bannerAdContainer);
        }
    }

    class NewspaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchHelperViewHolder
    {
        ImageView flagView;
        GripView dragView;
        TextView titleOneRowView;
        TextView titleTwoRowsView;
        TextView subtitleView;

        NewspaperHolder(View view)
        {
            super(view);

            flagView = view.findViewById(R.id.flag);
            titleOneRowView = view.findViewById(R.id.titleOneRow);
            titleTwoRowsView = view.findViewById(R.id.titleTwoRows);
            subtitleView = view.findViewById(R.id.subtitle);
            dragView = view.findViewById(R.id.grip);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (mClickListener != null)
            {
                // Reports the adapter position, which counts ad rows. Callers convert it with
                // getCursorPosition or getItem.
                mClickListener.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view)
        {
            if (mClickListener != null)
            {
                mClickListener.onLongClick(view, getAdapterPosition());
            }

            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        @Override
        public void onItemSelected()
        {
        }

        @Override
        public void onItemClear()
        {
        }
    }
}
