/*
 * Renders any CheckItem list as check-box rows and writes each tick straight into the item, so
 * choices are read back from the items (getList() returns the same list) rather than reported as
 * events.
 */
package pws.nactus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import pws.nactus.R;
import pws.nactus.dto.CheckItem;

/** Filter entries with a check box each, bound to the item's selected flag. */
public class CheckItemAdapter<T extends CheckItem> extends RecyclerView.Adapter<CheckItemAdapter.ViewHolder> {
    private Context context;
    /**
     * Shared with the caller, not copied, and must not be null since getItemCount uses it
     * directly.
     */
    private List<T> list;

    public CheckItemAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_check_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T item = list.get(position);
        // Rows are recycled: without clearing the old listener first, setChecked below would fire
        // it and overwrite the previous item's flag with this item's state.
        holder.cbItem.setOnCheckedChangeListener(null);
        holder.cbItem.setText(item.getName());
        holder.cbItem.setChecked(item.isSelected());
        holder.cbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // item is captured per bind, so the flag changes on the row's current item.
                item.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbItem;

        public ViewHolder(View v) {
            super(v);
            cbItem = (CheckBox) v.findViewById(R.id.cbItem);
        }
    }
}
