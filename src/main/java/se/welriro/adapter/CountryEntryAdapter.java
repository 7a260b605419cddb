/*
 * Shows a list of countries, each with its name and a flag image, narrowed by a filter to one
 * continent or to the favorites. The full list is kept in allCountries and the shown subset in
 * filteredCountries. The constructor starts filtering at once, and each filter pass replaces the
 * shown subset, updates a "shown of total" counter view and shows or hides an empty-favorites
 * message. Android's Filter builds the results off the UI thread and publishes them on it, so the
 * list reports zero rows until the first pass publishes.
 */
package se.welriro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.welriro.R;
import se.welriro.data.Country;

public class CountryEntryAdapter extends BaseAdapter implements Filterable {

    private int layoutResourceId = R.layout.listitem_country;
    private Context context;
    /**
     * Rows currently shown. getCount, getItem and getView all index into this list, and only
     * publishResults replaces it.
     */
    private List<Country> filteredCountries = new ArrayList<Country>();
    private List<Country> allCountries = new ArrayList<Country>();
    private TextView countryCountView;
    private TextView emptyFavoriteListView;
    /**
     * Set during each filter pass; true when that pass's constraint was the favorites label.
     */
    private boolean mIsFavoriteList;
    /**
     * Constraint of the last published pass. The next pass compares against it to choose between a
     * change notice and an invalidation notice.
     */
    private String mFilteredContintent = "";
    private ContinentFilter filter;

    public CountryEntryAdapter(Context context, List<Country> countries, TextView countryCountView, TextView emptyFavoriteListView,  String filteredContinent) {
        this.context = context;
        allCountries.addAll(countries);
        this.countryCountView = countryCountView;
        this.emptyFavoriteListView = emptyFavoriteListView;
        mFilteredContintent = filteredContinent;

        getFilter().filter(mFilteredContintent);
    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ContinentFilter();

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever a filter pass changes the shown subset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CountryEntryHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CountryEntryHolder();
            holder.titleView = row.findViewById(R.id.textViewTitle);
            holder.imageView = row.findViewById(R.id.imageView1);

            row.setTag(holder);
        } else {
            holder = (CountryEntryHolder) row.getTag();
        }

        Country country = filteredCountries.get(position);
        holder.titleView.setText(country.getName());
        // Flags are looked up by drawable name, so a code of "SE" becomes flag_se. Locale.ENGLISH
        // keeps the lower-casing the same on every device locale. getIdentifier returns 0 when no
        // such drawable exists.
        int resId = context.getResources().getIdentifier("flag_" + country.getCode().toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
        if (resId > 0) {
            holder.imageView.setImageResource(resId);
        } else {
            // Rows are recycled, so the image is cleared here to stop a row keeping the previous
            // country's flag.
            holder.imageView.setImageDrawable(null);
        }

        return row;
    }

    public boolean isFavoriteList() {
        return this.mIsFavoriteList;
    }

    public void setAllCountries(List<Country> countries) {
        // Replaces the source list without refiltering; the shown rows change only on the next
        // filter call.
        this.allCountries = countries;
    }

    private static class CountryEntryHolder {
        TextView titleView;
        ImageView imageView;
    }

    private class ContinentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The favorites label is a reserved constraint. Any other non-empty value is matched
            // as a substring of each country's continent, and an empty value keeps every country.
            mIsFavoriteList = constraint.equals(context.getString(R.string.favorite_countries));
            FilterResults results = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Country> filteredCountries = new ArrayList<>();
                int count = allCountries.size();
                for (int i = 0; i < count; i++) {
                    Country country = allCountries.get(i);
                    if (constraint.equals(context.getString(R.string.favorite_countries))) {
                        if (country.isFavorite()) {
                            filteredCountries.add(country);
                        }
                    } else {
                        if (country.getContinent().contains(constraint)) {
                            filteredCountries.add(country);
                        }
                    }
                }
                results.count = filteredCountries.size();
                results.values = filteredCountries;
            } else {
                synchronized (this) {
                    // The full list itself, not a copy, becomes the shown list.
                    results.values = allCountries;
                    results.count = allCountries.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            filteredCountries = (ArrayList<Country>) results.values;
            // A constraint equal to the previous one sends a change notice; a new constraint
            // invalidates the whole data set.
            if (mFilteredContintent.equals(constraint)) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            mFilteredContintent = constraint.toString();
            // The counter reads like "12 of 54": the matches in this pass, the "of" string, then
            // the size of the full list.
            countryCountView.setText(String.format(Locale.getDefault(), "%d %s %d", results.count, context.getString(R.string.of), allCountries.size()));

            if (emptyFavoriteListView != null) {
                emptyFavoriteListView.setVisibility(View.GONE);
                // The empty message appears only for the favorites filter with zero matches; every
                // other case leaves it hidden.
                if (mFilteredContintent.equals(context.getString(R.string.favorite_countries))) {
                    if (results.count == 0) {
                        emptyFavoriteListView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }
}
