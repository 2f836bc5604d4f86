/*
 * Shows a list of names as toggleable pills, tracking which are chosen in a caller-supplied list
 * of Integer positions. Tapping a pill adds or removes its position in that same list, passes the
 * list to the listener and redraws only that pill with the selected or plain border.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

// RecyclerView.Adapter Class

public class PillAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Elements are read as CharSequence when bound, and their count sets the item count.
     */
    private final ArrayList names;
    /**
     * Caller-owned list of Integer positions, changed in place on each tap; positions already in
     * it show as selected on first bind.
     */
    private final ArrayList selected;
    private final PillSelectionListener listener;




//---------------------------------------------------------------------
// Constructors
//---------------------------------------------------------------------

    public PillAdapter(PillSelectionListener listener, ArrayList selected, ArrayList names, Context context) {

        // Configurations
        this.names = names;
        this.selected = selected;
        this.listener = listener;
        this.context = context;
    }



//---------------------------------------------------------------------
// RecyclerView.Adapter default method implementations
//---------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return this.names.size();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {

        PillHolder pillHolder = (PillHolder)holder;
        bindHolder(pillHolder, index);
    }



    public void bindHolder(PillHolder holder, int index) {

        holder.bind(index);
    }



    @Override
    public PillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pill, parent, false);
        return new PillHolder(view);
    }



//---------------------------------------------------------------------
// Holders
//---------------------------------------------------------------------

    public class PillHolder extends RecyclerView.ViewHolder {

        private final TextView nameLabel;



        public PillHolder(View itemView) {
            super(itemView);

            this.nameLabel = itemView.findViewById(R.id.label_name);
        }



        public void bind(int index) {

            this.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // contains autoboxes the int, and remove is given an Integer so it removes
                    // that value rather than the element at position index. Example: with selected
                    // [3, 0], tapping position 0 removes the value 0 and leaves [3], whereas
                    // remove(0) would have dropped the 3.
                    if (selected.contains(index)) selected.remove(Integer.valueOf(index));
                    else selected.add(Integer.valueOf(index));
                    // The listener receives the live list itself.
                    if (listener != null) listener.onSelectionChanged(selected);
                    // Only this pill's look changes, so rebinding one item is enough.
                    notifyItemChanged(index);
                }
            });

            this.nameLabel.setText((CharSequence)names.get(index));
            // The border is set on every bind since a recycled pill may still carry the other one.
            if (selected.contains(index)) {
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_cell_selected));
            } else {
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_cell));
            }
        }
    }



//---------------------------------------------------------------------
// Listener
//---------------------------------------------------------------------

    public interface PillSelectionListener {

        public void onSelectionChanged(ArrayList selected);
    }
}
