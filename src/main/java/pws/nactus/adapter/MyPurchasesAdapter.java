/*
 * Fills row_my_purchase rows with each purchase's title and price exactly as the strings arrive,
 * without formatting or click handling.
 */
package pws.nactus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pws.nactus.R;
import pws.nactus.dto.StoreItem;

/** The student's purchased e-courses. */
public class MyPurchasesAdapter extends RecyclerView.Adapter<MyPurchasesAdapter.ViewHolder> {
    private Context context;
    private List<StoreItem> list;

    public MyPurchasesAdapter(Context context, List<StoreItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_my_purchase, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(list.get(position).getTitle());
        // price is a String, so this is setText(CharSequence), not the resource-id overload; a
        // null price shows an empty view.
        holder.tvPrice.setText(list.get(position).getPrice());
    }

    @Override
    public int getItemCount() {
        // Unlike the class-list adapter, a null list is not treated as empty, so the caller must
        // pass one.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPrice;

        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            // Both lookups run once per created row, not on every bind.
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
        }
    }
}
