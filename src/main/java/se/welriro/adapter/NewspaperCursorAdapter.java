/*
 * Backs a RecyclerView with a newspaper cursor and mixes banner-ad rows in at fixed view
 * positions, which are kept one-based in mBannerAdPositions. getCursorPosition turns a view
 * position into a cursor row, and getItemCount adds the ad rows to the cursor count.
 * onBindViewHolder chooses by view type: content rows get the paper's name, optional US state
 * names and flag, while ad rows get an AdView from the list given to setBannerAds. Row clicks go
 * to an ItemClickListener with the view position, which counts ad rows.
 */
package se.welriro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.NewspaperApplication;
import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.util.GlobalConstants;

import com.google.android.gms.ads.AdView;

public class NewspaperCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private static final int CONTENT_TYPE = 1;
    /**
     * View types; only AD_TYPE rows have no cursor row behind them.
     */
    private static final int AD_TYPE = 2;

    private ItemClickListener mClickListener;
    private List<String> mUSStateNames;
    private List<String> mUSStateValues;
    private String mStateSelected;
    private boolean mShowFlags;
    /**
     * One-based view positions of ad rows. getCursorPosition and getItemCount stop at the first
     * entry beyond their position, so the list must be in ascending order.
     */
    private List<Integer> mBannerAdPositions;
    /**
     * Ads to place, indexed by how many ad rows come before the row being bound.
     */
    private List<AdView> mBannerAds = new ArrayList<>();
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);

    public NewspaperCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * Only this constructor sets the state lists, the selected state, the flag setting and the ad
     * positions. mUSStateNames and mUSStateValues are parallel: the name at index i belongs to the
     * code at index i.
     */
    public NewspaperCursorAdapter(Context context, Cursor cursor, List<String> usStateNames, List<String> usStateValues, String stateSelected) {
        super(context, cursor);

        mUSStateNames = usStateNames;
        mUSStateValues = usStateValues;
        mStateSelected = stateSelected;

        mShowFlags = PreferenceHandler.showFlags(null, getContext());
        mBannerAdPositions = Arrays.asList(GlobalConstants.BANNER_AD_POSITIONS);
    }

    /**
     * Subtracts the ad positions at or below this view position. With ad positions 3 and 10, view
     * 3 gives 3 - 1 = 2 and view 9 gives 9 - 1 = 8. Because a zero-based view position is compared
     * with one-based entries, an ad row (view 2 or 9 here) maps to the cursor row that follows it.
     * onBindViewHolder relies on this to find the ad's index.
     */
    @Override
    public int getCursorPosition(int viewPosition) {
        // count number of ad positions up to and including position to compensate for the difference
        // in position
        int adPositions = 0;
        for (int adPosition : mBannerAdPositions) {
            if (viewPosition >= adPosition) {
                adPositions++;
            } else {
                break;
            }
        }
        return viewPosition - adPositions;
    }

    /**
     * <p>Retrieve the cursor at a position</p>
     *
     * This method aligns positions taking ads into account
     *
     * @param position view position
     */
    public Cursor getItem(int position) {
        // A null or closed cursor is returned unmoved. The returned cursor is the adapter's shared
        // one, so its row holds only until something moves it again.
        if (getCursor() != null && !getCursor().isClosed()) {
            int cursorPosition = getCursorPosition(position);
            getCursor().moveToPosition(cursorPosition);
        }

        return getCursor();
    }

    @Override
    public int getItemCount() {
        int items = super.getItemCount();
        int viewPositionOffset = 0;

        // Count the number of ad positions up to the last ad, this will be our position offset
        // as we add an ad box into the view.
        // Ad positions are compared with an offset of -1 as they are stored one-based (see isAdPosition)
        for (int adPosition: mBannerAdPositions) {
            // An ad is counted once the rows so far reach its zero-based slot. With 5 rows and ads
            // at 3 and 10, the check 5 >= 2 adds one, then 6 >= 9 fails, so the count is 6. With 2
            // rows, 2 >= 2 still adds the ad, which then sits after the last row. With 0 rows, no
            // ad is added.
            if (items + viewPositionOffset >= adPosition - 1) {
                viewPositionOffset++;
            } else {
                break;
            }
        }
        items = items + viewPositionOffset;

        return items;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = CONTENT_TYPE;

        if (isAdPosition(position)) {
            viewType = AD_TYPE;
        }

        return viewType;
    }

    @Override
    public boolean isAdPosition(int position) {
        // Converts the zero-based view position to the one-based form the list stores.
        return mBannerAdPositions.contains(position + 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        if (getItemViewType(position) == CONTENT_TYPE) {
            NewspaperHolder holder = (NewspaperHolder) viewHolder;
            Newspaper newspaper = NewspaperDb.cursorToNewspaper(cursor);
            String usStateNamesString = "";

            // State names are shown only when the paper has a state and the selection is one of
            // the two whole-United-States choices. A null selection always falls back to the
            // single-row title.
            if (newspaper.getUsState() == null || newspaper.getUsState().length() == 0 || (mStateSelected == null || (!mStateSelected.equals(getContext().getString(R.string.all_selections_united_states)) && !mStateSelected.equals(getContext().getString(R.string.selections_united_states_and_canada))))) {
                holder.titleOneRowView.setText(newspaper.getName());
                holder.titleTwoRowsView.setText("");
                holder.subtitleView.setText("");
            } else {
                boolean first = true;
                // Splits on commas with any surrounding whitespace and keeps only two-character
                // entries. A listed code is replaced by the name at the same index; an unlisted
                // one is shown as is. For example, "AB , CD, Other" yields AB and CD joined by ",
                // ", each swapped for its name if listed.
                List<String> usStates = Arrays.asList(newspaper.getUsState().split("\\s*,\\s*"));
                for (String usStateName : usStates) {
                    if (usStateName.length() == 2) {
                        int filterPosition = mUSStateValues.indexOf(usStateName);
                        if (filterPosition != -1) {
                            usStateName = mUSStateNames.get(filterPosition);
                        }
                        if (first) {
                            usStateNamesString += usStateName;
                            first = false;
                        } else
                            usStateNamesString += ", " + usStateName;
                    }
                }

                // If list is empty, use one row view
                if (usStateNamesString.length() > 0) {
                    holder.titleOneRowView.setText("");
                    holder.titleTwoRowsView.setText(newspaper.getName());
                    holder.subtitleView.setText(usStateNamesString);
                } else {
                    holder.titleOneRowView.setText(newspaper.getName());
                    holder.titleTwoRowsView.setText("");
                    holder.subtitleView.setText("");
                }
            }

            // Flags appear only in the world version with the flag setting on. A country with no
            // matching drawable gets the flag_zz image.
            if (((NewspaperApplication) getContext().getApplicationContext()).isWorldNewspaperVersion() && mShowFlags) {
                int resId = getContext().getResources().getIdentifier("flag_" + newspaper.getCountry().toLowerCase(Locale.ENGLISH), "drawable", getContext().getPackageName());

                if (resId > 0) {
                    holder.flagView.setImageResource(resId);
                } else {
                    holder.flagView.setImageResource(R.drawable.flag_zz);
                }
            } else {
                // Otherwise the flag view is shrunk to zero width and height and its image is
                // cleared. Every such row shares the same LayoutParams object.
                holder.flagView.setLayoutParams(mLayoutParams);
                holder.flagView.setImageResource(0);
            }
        } else if (getItemViewType(position) == AD_TYPE) {
            BannerAdViewHolder holder = (BannerAdViewHolder) viewHolder;
            int cursorPosition = getCursorPosition(position);

            // Translate cursor position to list position by counting the number of ads
            // up to position
            int adIndex = position - cursorPosition;
            ViewGroup adPanel = holder.adCardView;

            // With no ad for this index, the panel is hidden instead of being left as an empty
            // box.
            if (mBannerAds.isEmpty() || mBannerAds.size() <= adIndex) {
                adPanel.setVisibility(View.GONE);
            } else {
                try {
                    // An AdView can have only one parent, so it is detached from any earlier panel
                    // before being added here; otherwise addView throws.
                    AdView ad = mBannerAds.get(adIndex);
                    adPanel.setVisibility(View.VISIBLE);

                    // reuse previous banner ad object
                    if (adPanel.getChildCount() > 0) {
                        adPanel.removeAllViews();
                    }

                    // check if the banner ad already has a parent
                    if (ad.getParent() != null) {
                        ((ViewGroup) ad.getParent()).removeView(ad);
                    }

                    // add the banner view for the new ad
                    adPanel.addView(ad);
                } catch (IndexOutOfBoundsException e) {
                    // A missing index hides the panel, the same as the size check above.
                    adPanel.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        if (viewType == AD_TYPE) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_newspaper_banner_ad, viewGroup, false);
            holder = new BannerAdViewHolder(view);
        } else {
            view = View.inflate(viewGroup.getContext(), R.layout.listitem_newspaper, null);
            holder = new NewspaperHolder(view);
        }

        return holder;
    }

    public void setBannerAds(List<AdView> bannerAds) {
        // Replaces the ad list without notifying; ad rows use the new list when they are next
        // bound.
        mBannerAds = bannerAds;
    }

    public void setClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    class BannerAdViewHolder extends RecyclerView.ViewHolder {

        ViewGroup adCardView;

        BannerAdViewHolder(View itemView) {
            super(itemView);
            adCardView = itemView.findViewById(R.id.ad_unit_container);
        }
    }

    class NewspaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleOneRowView;
        TextView titleTwoRowsView;
        TextView subtitleView;
        ImageView flagView;

        NewspaperHolder(View row) {
            super(row);

            flagView = row.findViewById(R.id.imageView1);
            titleOneRowView = row.findViewById(R.id.textViewTitle);
            titleTwoRowsView = row.findViewById(R.id.textViewTitle2);
            subtitleView = row.findViewById(R.id.textViewSubtitle);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the adapter position, which counts ad rows. Map it with getItem or
            // getCursorPosition to reach the cursor row.
            if (mClickListener != null) mClickListener.onClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) mClickListener.onLongClick(view, getAdapterPosition());
            // Returning true marks the long click as handled.
            return true;
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
}
