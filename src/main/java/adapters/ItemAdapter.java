/*
 * Binds a list of option items to rows of a recycler view: each row shows the item's integer
 * value, and its background colour shows whether the item is selected. A tap sends the row's
 * current adapter position to the listener. The adapter never changes a selection itself, so the
 * listener must update the items and notify the adapter before the colours change.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnelor.mahamrityunjaya.R;

import interfaces.ItemClickListener;
import models.OptionItem;

import java.util.ArrayList;

/**
 * One row per option showing its value; the selected row has its own colour, and a tap reports
 * the row's position.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<OptionItem> items;
    private final ItemClickListener listener;

    public ItemAdapter(Context context, ArrayList<OptionItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OptionItem item = items.get(position);
        // String.valueOf is needed because passing an int to setText would be read as a string
        // resource id.
        holder.valueText.setText(String.valueOf(item.getValue()));
        holder.valueText.setBackgroundColor(ContextCompat.getColor(context,
                item.isSelected() ? R.color.option_selected : R.color.option_normal));
        // The position is read when the tap happens, not captured from position, so it stays
        // correct after rows move. It can be RecyclerView.NO_POSITION while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView valueText;

        ViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.tvValue);
        }
    }
}
