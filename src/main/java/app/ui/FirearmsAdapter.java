/*
 * Builds a flat list of rows from two firearm lists and displays it in a RecyclerView as three row
 * kinds: section headers, firearm entries and a trailing add button. Callers hand in the lists and
 * display flags through the setters, then call rebuild, which regenerates rows and refreshes the
 * view; the setters alone change nothing on screen. Row order is an optional pinned section, one
 * header chosen by the mode flags, every firearm from the main list, then the add row. Taps are
 * forwarded to a FirearmsListener, while the delete button on pinned rows clears the arsenal flag
 * and drops the row from rows directly.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.training.Firearm;
import app.training.AppSettings;

import java.util.ArrayList;

/**
 * Uses raw collection types, so every read of rows, pinned or firearms casts to Row or Firearm;
 * those lists must hold only such objects.
 */
public class FirearmsAdapter extends RecyclerView.Adapter {

    private String tag = "FirearmsAdapter";

    // View types
    private final int typeHeader = 0;
    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder maps each value to a layout and
     * holder class, and onBindViewHolder casts the holder back by the same value, so the three
     * must stay distinct.
     */
    private final int typeItem = 1;
    private final int typeAdd = 2;

    // Data
    private ArrayList rows = new ArrayList<Row>();
    /**
     * Firearms shown in the main section; rebuild marks their rows as non-arsenal, so only pinned
     * entries get the delete button.
     */
    private ArrayList firearms = new ArrayList<Firearm>();
    /**
     * Firearms for the leading arsenal section, skipped entirely while a search is active;
     * setPinned stores the caller's list itself.
     */
    private ArrayList pinned = new ArrayList<Firearm>();

    // Configuration
    private boolean showHeaders = true;
    /**
     * Mode flags read by rebuild to pick the main section's header; showModels also changes the
     * label text in FirearmHolder.bind.
     */
    private boolean showCalibers = false;
    private boolean showModels = false;
    /**
     * While true, rebuild leaves out the pinned section and titles the main section as search
     * results unless calibers mode is on.
     */
    private boolean searchActive = false;

    // Listener
    private FirearmsListener listener;


//---------------------------------------------------------------------
// Constructors
//---------------------------------------------------------------------

    public FirearmsAdapter() {};



    /**
     * Rebuild the row data to properly display the 
     * pinned or calibers sections, plus all firearms.
     */
    public void rebuild(Context context) {

        // Starts from empty each time, so calling rebuild twice never duplicates rows.
        this.rows.clear();

        // Pinned (Arsenal)
        if (!searchActive) {
            // With no pinned firearms neither the arsenal header nor any pinned row is added.
            if (this.pinned.size() > 0) {
                if(this.showHeaders) {
                    Row arsenalRow = new Row();
                    arsenalRow.title = context.getString(R.string.arsenal);
                    this.rows.add(arsenalRow);
                }
                for (Firearm firearm : (ArrayList<Firearm>)this.pinned) {
                    var row = new Row();
                    row.firearm = firearm;
                    // Copies the firearm's own flag, so a pinned firearm whose arsenal flag is
                    // false still appears but gets no delete button.
                    row.arsenal = firearm.arsenal;
                    this.rows.add(row);   
                }
            }
        }

        // Calibers or Models or All Firearms
        if (this.showCalibers) {
            Row calibersRow = new Row();
            calibersRow.title = context.getString(R.string.calibers);
            this.rows.add(calibersRow);
        } else if (this.searchActive) {
            Row calibersRow = new Row();
            calibersRow.title = context.getString(R.string.search);
            this.rows.add(calibersRow);
        } else if (this.showModels) {
            Row modelsRow = new Row();
            modelsRow.title = context.getString(R.string.models);
            this.rows.add(modelsRow);
        } else if (this.showHeaders) {
            Row differentRow = new Row();
            differentRow.title = context.getString(R.string.all_firearms);
            this.rows.add(differentRow);
        }
        for (Firearm firearm : (ArrayList<Firearm>)this.firearms) {
            var row = new Row();
            // A firearm in both lists is one shared object, so only this row is marked, leaving
            // the firearm's own flag and its pinned row untouched.
            row.arsenal = false;
            row.firearm = firearm;
            this.rows.add(row);
        }

        // Add Row
        if (this.showHeaders) {
            var addRow = new Row();
            addRow.addRow = true;
            this.rows.add(addRow);
        }

        // Every row is rebound, since the count and order of rows may have changed in any way.
        notifyDataSetChanged();
    }



    /**
     * Takes effect at the next rebuild, as with the other setters here.
     */
    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }



    /**
     * Keeps a reference to the caller's list; later changes to it show after the next rebuild.
     */
    public void setPinned(ArrayList pinned) {
        this.pinned = pinned;
    }

    
    
    public void setShowCalibers(boolean showCalibers) {
        this.showCalibers = showCalibers;
    }



    /**
     * Keeps a reference to the caller's list; later changes to it show after the next rebuild.
     */
    public void setFirearms(ArrayList firearms) {
        this.firearms = firearms;
    }

    
    
    public void setListener(FirearmsListener listener) {
        this.listener = listener;
    }



    public void setShowModels(boolean showModels) {
        this.showModels = showModels;
    }



    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }



//---------------------------------------------------------------------
// RecyclerView.Adapter default method implementations
//---------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return rows.size();
    }



    @Override
    public int getItemViewType(int position) {

        // A title outranks the add flag, so a row is a header whenever its title is set; rows with
        // neither are firearm entries.
        Row row = (Row)rows.get(position);

        if (row.title != null) return typeHeader;
        if (row.addRow) return typeAdd;
        return typeItem;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Row row = (Row)rows.get(position);
        // The type decides the cast below and matches the holder onCreateViewHolder built for the
        // same type.
        int type = getItemViewType(position);

        if (type == typeHeader) {
            HeaderHolder holderHeader = (HeaderHolder)holder;
            holderHeader.bind(row.title);

        } else if (type == typeItem) {
            FirearmHolder holderFirearm = (FirearmHolder)holder;
            holderFirearm.bind(row);

        } else {
            AddHolder addHolder = (AddHolder)holder;
            addHolder.bind();
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == typeHeader) {
            // Inflated without attaching to the parent, because RecyclerView adds the view itself.
            var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderHolder(view);

        } else if (viewType == typeItem) {
            var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_firearm, parent, false);
            return new FirearmHolder(view);

        } else {
            var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_firearm_add, parent, false);
            return new AddHolder(view);
        }
    }



//---------------------------------------------------------------------
// FirearmsAdapter Holders
//---------------------------------------------------------------------

    public class FirearmHolder extends RecyclerView.ViewHolder {

        private TextView primaryLabel;
        private TextView secondaryLabel;
        private TextView deleteButton;
        private View container;



        public FirearmHolder(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.firearm_container);
            this.primaryLabel = itemView.findViewById(R.id.label_primary);
            this.secondaryLabel = itemView.findViewById(R.id.label_secondary);
            this.deleteButton = itemView.findViewById(R.id.button_delete);
        }



        public void bind(Row row) {

            Firearm firearm = row.firearm;
            // Both branches set the button's visibility and the container listener because holders
            // are recycled: a holder that showed a pinned row may next show a plain one, so the
            // delete button must be hidden again.
            if (row.arsenal) {

                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Check selected
                        Firearm selected = AppSettings.getInstance().getSelectedFirearm();
                        // Clears the app-wide selection first when the deleted firearm is the
                        // selected one, matched by id rather than by object.
                        if (selected != null) {
                            if (firearm.id == selected.id) {
                                AppSettings.getInstance().setSelectedFirearm(null);
                            }
                        }
                        
                        // Remove from rows
                        int index = rows.indexOf(row);
                        if (index >= 0) rows.remove(index);
                        
                        // Remove from arsenal
                        firearm.arsenal = false;
                        firearm.updateArsenal();

                        // Adjust table
                        notifyDataSetChanged(); 
                    }
                });

                // A pinned row's body still selects the firearm, like any other row.
                container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (listener != null) listener.onFirearmSelected(firearm);
                    }
                });
                
            } else {

                deleteButton.setVisibility(View.GONE);
                container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (listener != null) listener.onFirearmSelected(firearm);
                    }
                });
            }

            // Apply styles
            secondaryLabel.setVisibility(View.VISIBLE);
            // Visibility is reset just before this because the INVISIBLE set further down would
            // otherwise persist on a recycled holder.
            secondaryLabel.setText(firearm.make);

            // Label choice, for a firearm with make M, model X and caliber Y: the secondary line
            // starts as M; in models mode or with no caliber the primary line is X, or M with the
            // secondary line hidden when X is empty; otherwise the primary line reads "X, Y".
            if (showModels || firearm.caliber.isEmpty()) {
                if (firearm.model.isEmpty() == false) {
                    primaryLabel.setVisibility(View.VISIBLE);
                    primaryLabel.setText(firearm.model);
                    primaryLabel.setText(firearm.model);
                } else {
                    // INVISIBLE rather than GONE keeps the line's space in the layout.
                    secondaryLabel.setVisibility(View.INVISIBLE);
                    primaryLabel.setText(firearm.make);
                }
            } else {
                primaryLabel.setVisibility(View.VISIBLE);
                primaryLabel.setText(firearm.model + ", " + firearm.caliber);                
            }
        }
    }



//---------------------------------------------------------------------

    public class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView label;



        public HeaderHolder(View itemView) {
            super(itemView);

            this.label = (TextView)itemView.findViewById(R.id.label_header);
        }



        public void bind(String title) {

            // Title
            this.label.setText(title);
        }
    }



//---------------------------------------------------------------------

    public class AddHolder extends RecyclerView.ViewHolder {

        private TextView addButton;



        public AddHolder(View itemView) {
            super(itemView);

            this.addButton = itemView.findViewById(R.id.button_add);
        }



        /**
         * The listener field is read at tap time, so a setListener call made after binding still
         * takes effect.
         */
        public void bind() {

            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    
                    if (listener != null) listener.onAddClicked();
                }
            });
        }
    }



//---------------------------------------------------------------------

    private class Row {

        /**
         * Row fields: title marks a header, addRow marks the add button, and firearm plus arsenal
         * describe an entry, with arsenal deciding whether the delete button shows.
         */
        private String title;
        private Firearm firearm;
        private boolean arsenal = false;
        private boolean addRow = false;
    }



//---------------------------------------------------------------------
// Listeners
//---------------------------------------------------------------------

    public interface FirearmsListener {

        /**
         * Called when any firearm row's body is tapped, pinned or not.
         */
        public void onFirearmSelected(Firearm firearm);
        /**
         * Called from the add row's button.
         */
        public void onAddClicked();
    }
}
