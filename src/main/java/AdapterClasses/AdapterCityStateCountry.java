/*
 * Adapts city, state and country records for an autocomplete field, with each suggestion showing
 * the city above "state , country". The filter matches the typed text against a private copy of
 * all records. It then clears and refills the adapter's own list with the matches. Because
 * ArrayAdapter keeps the list passed to it, listItems always holds the current suggestions, while
 * filteredList keeps the full set. Choosing a suggestion puts only its city into the text field.
 */
package AdapterClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import bravabex.nailed.them.R;

import java.util.ArrayList;
import java.util.List;

import pojoClasses.CityStateCountryPojo;

public class AdapterCityStateCountry extends ArrayAdapter<CityStateCountryPojo.Record> {
    Context context;
    int resource, textViewResourceId;
    /**
     * suggestions is rebuilt on every filter pass; filteredList is the full source copy that
     * filtering reads.
     */
    ArrayList<CityStateCountryPojo.Record> listItems, suggestions = new ArrayList<>(), filteredList = new ArrayList<>();

    public AdapterCityStateCountry(Context context, int resource, int textViewResourceId, List<CityStateCountryPojo.Record> objects) {
        super(context, resource, textViewResourceId, objects);
        this.listItems = (ArrayList<CityStateCountryPojo.Record>) objects;
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        // The copy is needed because publishResults clears and refills the list passed to super,
        // which is listItems itself. Filtering from listItems would only ever search the previous
        // suggestions.
        this.filteredList = new ArrayList<>(objects);
        suggestions = new ArrayList<>();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.city_state_country_layout, parent, false);
        }

        // Indexes the same list that ArrayAdapter holds, so it reflects the latest published
        // suggestions.
        CityStateCountryPojo.Record temp = listItems.get(position);
        if (temp != null) {
            TextView city = (TextView) view.findViewById(R.id.tv_show_city);
            TextView state_country = (TextView) view.findViewById(R.id.tv_show_state_country);
            if (state_country != null) {
                city.setText(temp.getCity());
            }
            // Produces text such as "Texas , United States", with a space on both sides of the
            // comma.
            state_country.setText(temp.getState() + " , " + temp.getCountry());

        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text field receives the city alone, not the state or country.
            return ((CityStateCountryPojo.Record) resultValue).getCity();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns an empty FilterResults whose count is 0, so publishResults
            // leaves the current items in place.
            if (constraint != null) {
                suggestions = new ArrayList<>();
                for (CityStateCountryPojo.Record range : filteredList) {
                    if (range.getCity().toLowerCase().contains(constraint.toString().toLowerCase())
                            || range.getState().toLowerCase().contains(constraint.toString().toLowerCase())
                            || range.getCountry().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(range);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<CityStateCountryPojo.Record> filterList = (List<CityStateCountryPojo.Record>) results.values;

            // Items are replaced only when at least one record matched; a query with no matches
            // keeps the previous suggestions showing.
            if (results != null && results.count > 0) {
                clear();
                for (CityStateCountryPojo.Record c : filterList) {
                    add(c);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
