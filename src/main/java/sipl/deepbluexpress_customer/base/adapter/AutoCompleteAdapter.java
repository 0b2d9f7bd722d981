/*
 * Adapter for an autocomplete field: it shows strings in the tvText view of the given layout and
 * filters them by a case-insensitive prefix. On the first filter pass it copies the full list.
 * Each later pass builds matches from that copy, and publishResults swaps them into
 * autoCompleteModelList. getCount and getItem read that field instead of the ArrayAdapter's own
 * storage, so the filtered list is what appears on screen.
 */
package sipl.deepbluexpress_customer.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sipl.deepbluexpress_customer.R;

public class AutoCompleteAdapter extends ArrayAdapter {
    private int resourceId;
    private Context context;
    private List<String> autoCompleteModelList;
    private ListFilter listFilter = new ListFilter();
    /**
     * Snapshot of the unfiltered items, made on the first filter pass. Changes the caller makes to
     * the original list afterwards are not seen by the filter.
     */
    private List<String> dataListAllItems;


    public AutoCompleteAdapter(Context context, int resourceId, List<String> autoCompleteModelList) {
        super(context, resourceId, autoCompleteModelList);
        this.context = context;
        this.resourceId = resourceId;
        this.autoCompleteModelList = autoCompleteModelList;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            if (convertView == null) {
                // The context must be an Activity for this cast. Any exception in this block is
                // printed and the view is returned as it stands, which is null if inflation never
                // happened.
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                view = layoutInflater.inflate(resourceId, parent, false);
            } else
                view = convertView;
            TextView layoutName = (TextView) view.findViewById(R.id.tvText);
            layoutName.setText(getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the current filtered list, so it shrinks and grows with each published filter
        // result.
        return autoCompleteModelList.size();
    }

    @Override
    public String getItem(int position) {
        return autoCompleteModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }


    public class ListFilter extends Filter {

        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Filter runs performFiltering on a worker thread. The lock guards creating the
            // snapshot and reading it for an empty prefix.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<>(autoCompleteModelList);
                }
            }

            // A null or empty prefix returns the whole snapshot, which restores the full list
            // after the text is cleared.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<String> matchValues = new ArrayList<>();

                for (String dataItem : dataListAllItems) {
                    // Both sides are lowercased and only the start is compared. For example, "ap"
                    // matches "Apple" and "apricot" but not "Green apple".
                    if (dataItem.toLowerCase().startsWith(searchStrLowerCase)) {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread and replaces the list that getCount and getItem
            // read.
            if (results.values != null) {
                autoCompleteModelList = (ArrayList<String>) results.values;
            } else {
                autoCompleteModelList = null;
            }
            // With zero matches the adapter is invalidated instead of merely reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }

}
