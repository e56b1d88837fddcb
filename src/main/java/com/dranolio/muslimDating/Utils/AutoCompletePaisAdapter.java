/*
 * Array adapter for an autocomplete field of Pais entries, where each row shows a flag image and a
 * name cut to 27 characters. Its filter searches a private copy of the full list for names that
 * start with the typed text, ignoring case, and replaces the adapter's contents with the matches.
 * Picking a suggestion puts the country name into the field.
 */
package com.dranolio.muslimDating.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolio.muslimDating.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompletePaisAdapter extends ArrayAdapter<Pais> {

    /**
     * items is the list handed to the ArrayAdapter superclass and is what getItem and getCount
     * read, so clear() and add() in publishResults change it. tempItems is a separate copy of the
     * full list, made in the constructor, so later searches still see every country.
     */
    private List<Pais> items, tempItems, suggestions;
    private Context context;
    private int resourceId;

    public AutoCompletePaisAdapter(Context context, int resourceId, ArrayList<Pais> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        this.resourceId = resourceId;
        tempItems = new ArrayList<>(items);
        suggestions = new ArrayList<>();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // The context must be an Activity, because its layout inflater is used; a recycled
                // convertView skips inflation.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(resourceId, parent, false);
            }

            Pais country = getItem(position);

            TextView textView = convertView.findViewById(R.id.text_view_name);
            ImageView flag = convertView.findViewById(R.id.image_view_flag);

            flag.setImageResource(country.getImage());
            String paisName = country.getName();
            // Names longer than 27 characters keep their first 27 and gain "...": for example, a
            // 32-character name is shown as 30 characters.
            if (paisName.length() > 27) {
                paisName = paisName.substring(0, 27) + "...";
            }
            textView.setText(paisName);



        }  catch (Exception e) {
            // Any exception while binding is printed, and the view is returned in whatever state
            // it reached.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Pais getItem(int position) {
        return items.get(position);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return countryFilter;
    }

    private Filter countryFilter = new Filter() {

        public CharSequence convertResultToString(Object resultValue) {
            return ((Pais) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results, which clears the displayed list. Otherwise
            // a new suggestions list is built from tempItems on each call, so the results handed to
            // publishResults are never changed by a later pass.
            if (constraint != null) {
                suggestions = new ArrayList<>();
                for (Pais country : tempItems) {
                    // Case-insensitive prefix match: typing "ge" matches "Germany" but not
                    // "Niger".
                    if (country.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(country);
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
            ArrayList<Pais> filterList = (ArrayList<Pais>) results.values;
            // Matches replace the whole list; an empty result clears it, so the dropdown shows
            // nothing.
            if (results != null && results.count > 0) {
                clear();
                for (Pais country : filterList) {
                    add(country);
                    notifyDataSetChanged();
                }
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };
}
