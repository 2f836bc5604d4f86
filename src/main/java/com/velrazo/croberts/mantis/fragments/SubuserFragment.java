/*
 * Lists subusers in a single-column grid, optionally headed by a "show all users" row, and reports
 * taps through a SubuserListener. reloadSubusers asks SubuserManager to reload, rebuilds the row
 * list from the enabled subusers and refreshes the adapter; it runs on every resume. The selected
 * subuser is kept in this fragment, set by taps and read by each row bind to place its mark, with
 * null meaning the show-all row is selected. The setters only change fields, so their effect
 * appears at the next reload or rebind.
 */
package com.velrazo.croberts.mantis.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import subuser.Subuser;
import subuser.SubuserManager;

import java.util.ArrayList;

public class SubuserFragment extends Fragment {

    private String tag = "SubuserFragment";
    private SubuserAdapter adapter = new SubuserAdapter();
    /**
     * Rows behind the adapter, which reads this same list directly.
     */
    private ArrayList<SubuserRow> subusers = new ArrayList<>();
    private SubuserListener listener;
    /**
     * Whether inactive subusers get a remove button; active ones never do.
     */
    private boolean removable = true;
    /**
     * Null means the show-all row is the selected one.
     */
    private Subuser selectedSubuser;
    private boolean showAllOption = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subuser, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_subusers);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadSubusers();
    }

    public void setShowAllOption(boolean showAllOption) {
        this.showAllOption = showAllOption;
    }

    public void setListener(SubuserListener listener) { this.listener = listener; }

    public void setRemovable(boolean removable) { this.removable = removable; }

    public void setSelectedSubuser(Subuser selectedSubuser) {
        this.selectedSubuser = selectedSubuser;
    }

    public void reloadSubusers() {
        SubuserManager.getInstance().reload();

        // Cleared and refilled rather than replaced, since the adapter reads this same list.
        subusers.clear();

        if (showAllOption) {
            SubuserRow viewAllRow = new SubuserRow();
            viewAllRow.showAll = true;
            subusers.add(viewAllRow);
        }

        ArrayList<Subuser> fetchedSubusers = SubuserManager.getInstance().subusers;
        for (final Subuser subuser : fetchedSubusers) {

            // Disabled subusers are left out entirely, so here they can be neither selected nor
            // removed.
            if (!subuser.isEnabled()) continue;

            SubuserRow row = new SubuserRow();
            row.subuser = subuser;
            subusers.add(row);
        }

        adapter.notifyDataSetChanged();
    }

    //
    //Interfaces
    //

    public interface SubuserListener {
        /**
         * Receives null when the show-all row is tapped.
         */
        void onSelect(Subuser subuser);
        void onRemove(Subuser subuser);
    }


    //
    //Support classes
    //

    private class SubuserRow {
        /**
         * A row is either the show-all entry or one subuser, and bind checks showAll first.
         */
        private boolean showAll = false;
        private Subuser subuser;
    }

    //
    //Adapter
    //

    private class SubuserAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return subusers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, which makes only this type, so the cast
            // holds.
            SubuserViewHolder row = (SubuserViewHolder) holder;
            row.bind(subusers.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View subuserView = inflater.inflate(R.layout.item_subuser, parent, false);
            return new SubuserViewHolder(subuserView);
        }

        public class SubuserViewHolder extends RecyclerView.ViewHolder {

            private TextView nameLabel;
            private TextView removeButton;
            private View selectedMark;

            public SubuserViewHolder(View itemView) {
                super(itemView);
                nameLabel = (TextView) itemView.findViewById(R.id.label_name);
                removeButton = (TextView) itemView.findViewById(R.id.button_remove);
                selectedMark = itemView.findViewById(R.id.view_selected);
            }

            public void bind(SubuserRow row) {

                // Holders are reused, so the remove button is hidden first and shown again only
                // for rows that need it.
                removeButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);

                final boolean selected;

                if (row.showAll) {

                    selected = selectedSubuser == null;
                    nameLabel.setText(R.string.show_all_users);
                    nameLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedSubuser = null;
                            if (listener != null) listener.onSelect(null);
                            notifyDataSetChanged();
                        }
                    });


                } else {

                    final Subuser subuser = row.subuser;

                    // Subusers are matched by id, so a different object for the same subuser still
                    // counts as selected.
                    selected = selectedSubuser != null && selectedSubuser.id.equals(subuser.id);

                    boolean isActive = subuser.isActive();
                    if (!isActive && removable) {
                        removeButton.setVisibility(View.VISIBLE);
                    }

                    // A display name "Shooter 2" with account "club" shows as "Shooter 2 [club]".
                    String labelText = subuser.getDisplayName() + " [" + subuser.accountName + "]";
                    nameLabel.setText(labelText);
                    nameLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedSubuser = subuser;
                            if (listener != null) listener.onSelect(subuser);

                            // Rebinding every row moves the selection mark from the old row to the
                            // new one.
                            notifyDataSetChanged();
                        }
                    });


                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removal is left to the listener, and the list changes only on the
                            // next reload.
                            if (listener != null) listener.onRemove(subuser);
                        }
                    });

                }

                // INVISIBLE keeps the mark's space, so rows do not shift when the selection
                // changes.
                if (selected) selectedMark.setVisibility(View.VISIBLE);
                else selectedMark.setVisibility(View.INVISIBLE);
            }

        }



    }

}
