/*
 * Supplies tehsil suggestions from an ArrayAdapter, such as for an auto-complete field, showing
 * each record's tehsil name. A copy of the starting list is kept in filteredList as the fixed
 * source for filtering, so each query is matched against every tehsil rather than against the
 * previous results. publishResults then clears the adapter and adds the matches back one by one.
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

import pojoClasses.TehsilPojo;

public class AdapterTehsil extends ArrayAdapter<TehsilPojo.Record> {
    ArrayList<TehsilPojo.Record> listItems;
    Context context;
    int resource, textViewResourceId;

    ArrayList<TehsilPojo.Record> suggestions = new ArrayList<>();
    ArrayList<TehsilPojo.Record> filteredList = new ArrayList<>();

    public AdapterTehsil(Context context, int resource, int textViewResourceId, List<TehsilPojo.Record> list) {
        super(context, resource, textViewResourceId, list);
        this.listItems = (ArrayList<TehsilPojo.Record>) list;
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        // This separate copy keeps every tehsil available for later queries after clear() has
        // emptied the adapter's contents.
        filteredList = new ArrayList<TehsilPojo.Record>(list);
        suggestions = new ArrayList<TehsilPojo.Record>();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.tehsil_layout, parent, false);
        }
        // Rows are read from listItems, the same list object that was handed to the superclass.
        TehsilPojo.Record country = listItems.get(position);
        if (country != null) {
            TextView textView = (TextView) view.findViewById(R.id.tv_show_tehsil);
            if (textView != null) {
                textView.setText(country.getTehsilName());
            }
        }
        return view;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Picking a suggestion puts its tehsil name into the text field rather than the
            // record's toString output.
            return ((TehsilPojo.Record) resultValue).getTehsilName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null query returns empty results with count 0, which publishResults treats the
            // same as no match.
            if (constraint != null) {
                suggestions = new ArrayList<>();
                for (TehsilPojo.Record record : filteredList) {
                    if (record.getTehsilName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(record);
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
            List<TehsilPojo.Record> filterList = (List<TehsilPojo.Record>) results.values;
            // When nothing matches, the adapter keeps its previous entries instead of being
            // emptied: typing "zzz" after "ra" still shows the matches for "ra".
            if (results != null && results.count > 0) {
                clear();
                for (TehsilPojo.Record record : filterList) {
                    add(record);
                    notifyDataSetChanged();
                }
            }
        }
    };
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

}
