/*
 * Bottom tab bar of four fixed tabs in a horizontal list, each a quarter of the list's width. A
 * tap records the tapped index as selected and calls the matching TabListener method, then rebinds
 * every tab so only the selected one is tinted red. The groups tab first needs an account with a
 * user pk; without one it opens a signup screen and keeps the previous selection. The selection
 * survives recreation under the "selected" bundle key; setSelectedTab needs onCreateView to have
 * run, since the adapter is created there.
 */
package com.velrazo.croberts.mantis.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.training.Account;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.SignupActivity;
import com.velrazo.croberts.mantis.modules.military.SpecialSignupActivity;

import app.util.FeatureUnlocks;

public class MenuFragment extends Fragment {
    private RecyclerView tabList;
    private TabAdapter tabAdapter;
    private TabListener tabListener;
    private int selectedTab = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        if (savedInstanceState != null) {
            // A fresh creation starts on tab 0.
            this.selectedTab = savedInstanceState.getInt("selected", 0 );
        }
        this.tabList = v.findViewById(R.id.tabs);
        tabAdapter = new TabAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabList.setLayoutManager(layoutManager);
        tabList.setAdapter(tabAdapter);
        return v;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected", selectedTab);
    }

    public interface TabListener {
        void onTrainSelected();
        void onGroupsSelected();
        void onRetake();
        void onFinish();
    }


    public void setSelectedTab(int selectedTab) {
        // Rebinds all tabs to move the highlight; no listener method is called.
        this.selectedTab = selectedTab;
        tabAdapter.notifyDataSetChanged();
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public class TabAdapter extends RecyclerView.Adapter implements View.OnClickListener{


        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.item_tab_bottom, parent, false);
            // One listener, the adapter itself, serves every tab and finds the tab from the view's
            // adapter position.
            itemView.setOnClickListener(this);
            // Quarter of the parent's measured width, e.g. 1080 px gives 270 px per tab.
            itemView.getLayoutParams().width = parent.getMeasuredWidth() / 4;
            return new TabViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return 4;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindTab((TabViewHolder) holder, position);
        }

        public void bindTab(TabViewHolder holder, int index) {
            holder.bind(index);
        }
        @Override
        public void onClick(View v) {
            // A view with no adapter position matches no case, so only the rebind below happens.
            int position = MenuFragment.this.tabList.getChildAdapterPosition(v);
            // Position 0 calls onTrainSelected, 1 (history) onRetake, 2 (groups) onGroupsSelected,
            // 3 (settings) onFinish.
            switch (position) {
                case 0:
                    selectedTab = position;
                    if (tabListener != null) {
                        tabListener.onTrainSelected();
                    }
                    break;
                case 1:
                    selectedTab = position;
                    if (tabListener != null) {
                        tabListener.onRetake();
                    }
                    break;
                case 2:

                    // groups need an account; send the user to sign up first
                    if (!Account.getCurrent().hasUserPk()) {
                        // Full access goes to SpecialSignupActivity with forGroups set, otherwise
                        // to the ordinary signup.
                        if (FeatureUnlocks.hasFullAccess()) {
                            Intent startGroupSignup = new Intent(getActivity(), SpecialSignupActivity.class);
                            startGroupSignup.putExtra("forGroups", true);

                            startActivity(startGroupSignup);
                        } else {
                            Intent startSignup = new Intent(getActivity(), SignupActivity.class);
                            startActivity(startSignup);
                        }
                    }
                    else {
                        selectedTab = position;

                        if (tabListener != null) {
                            tabListener.onGroupsSelected();
                        }
                    }

                    break;
                case 3:
                    selectedTab = position;
                    if (tabListener != null) {
                        tabListener.onFinish();
                    }
                    break;
            }
            // Runs for every tap, including the signup path, so all four tabs rebind.
            tabAdapter.notifyDataSetChanged();
        }

        public class TabViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            public TextView labelView;

            public TabViewHolder(View itemView) {
                super(itemView);
                this.iconView = itemView.findViewById(R.id.tab_icon);
                this.labelView = itemView.findViewById(R.id.tab_text);
            }

            public void bind(int index) {
                Context context = getContext();
                // A detached fragment leaves the row as it was.
                if (context == null) {
                    return;
                }

                switch (index) {
                    case 0:
                        iconView.setImageResource(R.drawable.train);
                        // Only the train label is upper-cased; the others show their strings as
                        // they are.
                        labelView.setText(context.getText(R.string.train).toString().toUpperCase());
                        break;
                    case 1:
                        iconView.setImageResource(R.drawable.history);
                        labelView.setText(context.getText(R.string.history));
                        break;
                    case 2:
                        this.iconView.setImageResource(R.drawable.groups_tab);
                        this.labelView.setText(context.getText(R.string.groups));
                        break;
                    case 3:
                        iconView.setImageResource(R.drawable.settings);
                        labelView.setText(context.getText(R.string.settings));
                        break;
                }
                // Selected: red text and a red icon tint by multiply. Others get white text and no
                // filter, which clears any tint left on a recycled row.
                if (selectedTab == index) {

                    labelView.setTextColor(getResources().getColor(R.color.mantisRed));
                    iconView.setColorFilter(ContextCompat.getColor(context, R.color.mantisRed), PorterDuff.Mode.MULTIPLY);

                }
                else {
                    labelView.setTextColor(getResources().getColor(R.color.white));
                    this.iconView.setColorFilter(null);
                }
            }
        }
    }
}
