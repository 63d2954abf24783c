/*
 * Lists countries by name and dialing code and narrows them as the user types: each getFilter call
 * makes a Filter whose worker-thread pass builds a new list from allList and whose main-thread
 * publish installs it as shownList. allList is never reassigned, so every query starts again from
 * all countries rather than from the previous result.
 */
package pws.nactus.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pws.nactus.R;
import pws.nactus.dto.CountryCode;
import pws.nactus.listener.OnCountryCodeChange;

/**
 * Countries in the picker dialog. The filter always runs over the caller's list as it is at that
 * moment; a tap hands the country to the context (an OnCountryCodeChange) and closes the dialog.
 */
public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> implements Filterable {
    private Context context;
    private Dialog dialog;
    private ArrayList<CountryCode> allList;
    /**
     * Starts as the very list in allList; after a filter run it is that run's own ArrayList.
     */
    private List<CountryCode> shownList;

    public CountryCodeAdapter(Context context, Dialog dialog, Object unused, ArrayList<CountryCode> list) {
        this.context = context;
        this.dialog = dialog;
        this.allList = list;
        this.shownList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_country_code, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CountryCode country = shownList.get(position);
        holder.tvName.setText(country.getName());
        holder.tvCode.setText(country.getDialing_code());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnCountryCodeChange) context).countryCodeChange(country);
                // The context must implement OnCountryCodeChange, or the cast above throws
                // ClassCastException before the dialog closes.
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Trimmed, lower-cased substring match on name or dialing code; e.g. "ind" keeps a
                // country named "India", and null or blank text keeps every country.
                String key = text == null ? "" : text.toString().trim().toLowerCase();
                ArrayList<CountryCode> found = new ArrayList<>();
                // Iterates a copy, since this runs off the main thread while the caller may still
                // change its list.
                for (CountryCode c : new ArrayList<>(allList)) {
                    // A null name or code only fails that one test instead of throwing.
                    if (key.isEmpty()
                            || (c.getName() != null && c.getName().toLowerCase().contains(key))
                            || (c.getDialing_code() != null && c.getDialing_code().toLowerCase().contains(key))) {
                        found.add(c);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of
                // CountryCode; swapping and notifying together on the main thread keeps
                // RecyclerView in step.
                shownList = (List<CountryCode>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvCode;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvCountryName);
            tvCode = (TextView) v.findViewById(R.id.tvDialingCode);
        }
    }
}
