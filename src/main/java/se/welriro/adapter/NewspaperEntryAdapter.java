/*
 * Fills a list view from a list of newspapers, showing each paper's name, optionally its US state
 * names as a subtitle, and its country flag. The constructor reads the state code and name arrays,
 * the saved US state choice and the flag setting once, so later changes to those settings show
 * only in a new adapter. getView reuses row holders and chooses a one-row or two-row title from
 * the saved choice and the favorites flag.
 */
package se.welriro.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import se.welriro.NewspaperApplication;
import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.handler.PreferenceHandler;

@SuppressLint("UseSparseArrays")
public class NewspaperEntryAdapter extends ArrayAdapter<Newspaper> {

    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);
    int layoutResourceId;
    Context context;

    /**
     * The same list passed to the ArrayAdapter base; getView reads rows from this field directly.
     */
    List<Newspaper> newspapers = new ArrayList<Newspaper>();
    HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
    List<String> usStateValues;
    List<String> usStateNames;
    private String savedUsState;
    private boolean mShowFlags;
    private boolean mFavoriteList;

    public NewspaperEntryAdapter(Context context, int layoutResourceId, List<Newspaper> newspapers, boolean favoriteList) {
        super(context, layoutResourceId, newspapers);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.newspapers = newspapers;
        this.mFavoriteList = favoriteList;

        // Codes and names are parallel arrays: the name at index i belongs to the code at index i.
        usStateValues = Arrays.asList(context.getResources().getStringArray(R.array.us_states_codes));
        usStateNames = Arrays.asList(context.getResources().getStringArray(R.array.us_states));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here; defaults to "ALL" when nothing has been saved.
        savedUsState = sharedPreferences.getString("savedUSState", "ALL");
        mShowFlags = PreferenceHandler.showFlags(sharedPreferences, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        NewspaperEntryHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new NewspaperEntryHolder();
            holder.flagView = row.findViewById(R.id.imageView1);
            holder.titleOneRowView = row.findViewById(R.id.textViewTitle);
            holder.titleTwoRowsView = row.findViewById(R.id.textViewTitle2);
            holder.subtitleView = row.findViewById(R.id.textViewSubtitle);

            row.setTag(holder);
        } else {
            holder = (NewspaperEntryHolder) row.getTag();
        }

        Newspaper newspaper = newspapers.get(position);

        // The single-row title is used when the paper has no state, or when this is not the
        // favorites list and the saved choice is neither whole-United-States selection (compared
        // ignoring case). The favorites list therefore shows a paper's states whenever it has any.
        if (newspaper.getUsState() == null || newspaper.getUsState().length() == 0 || ((!mFavoriteList) && (!(savedUsState.equalsIgnoreCase(context.getString(R.string.all_selections_united_states)) || savedUsState.equalsIgnoreCase(context.getString(R.string.selections_united_states_and_canada)))))) {
            holder.titleOneRowView.setText(newspaper.getName());
            holder.titleTwoRowsView.setText("");
            holder.subtitleView.setText("");
        } else {
            String usStateNamesString = "";
            boolean first = true;
            // Keeps only two-character entries after splitting on commas and surrounding
            // whitespace. Listed codes become names, and others stay as codes.
            List<String> usStates = Arrays.asList(newspaper.getUsState().split("\\s*,\\s*"));
            for (String usStateName: usStates) {
                if (usStateName.length() == 2) {
                    int filterPosition = usStateValues.indexOf(usStateName);
                    if (filterPosition != -1) usStateName = usStateNames.get(filterPosition);
                    if (first) {
                        usStateNamesString += usStateName;
                        first = false;
                    } else usStateNamesString += ", " + usStateName;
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

        // If no drawable is named flag_ plus the lower-cased country code, the flag_zz image is
        // used instead.
        if (((NewspaperApplication) context.getApplicationContext()).isWorldNewspaperVersion() && mShowFlags) {
            int resId = context.getResources().getIdentifier("flag_" + newspaper.getCountry().toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
            if (resId > 0) {
                holder.flagView.setImageResource(resId);
            } else {
                holder.flagView.setImageResource(R.drawable.flag_zz);
            }
        } else {
            // The flag is hidden by a zero-size layout and a cleared image; every such row shares
            // the same LayoutParams instance.
            holder.flagView.setLayoutParams(mLayoutParams);
            holder.flagView.setImageResource(0);
        }

        return row;
    }

    static class NewspaperEntryHolder {
        TextView titleOneRowView;
        TextView titleTwoRowsView;
        TextView subtitleView;
        ImageView flagView;
    }
}
