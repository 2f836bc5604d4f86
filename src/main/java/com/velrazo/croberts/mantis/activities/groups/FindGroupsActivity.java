/*
 * Lets the user search groups by text and join one of the results. The shared results list starts
 * out holding predefined groups the user has not joined. Each search reply replaces that list, and
 * it is cleared whenever the query drops below two characters; the adapter reads the list
 * directly. Typing two or more characters, or pressing the keyboard's search action, calls
 * searchGroups(), and the reply is applied on the UI thread. Tapping a row calls joinGroup. When a
 * result arrives, the list and the field are cleared, and if the joined group is found locally
 * with messaging enabled, GroupMemberActivity opens for it.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.social.Group;
import app.social.SocialManager;
import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

/**
 * Activity that allows users to find groups.
 */
public class FindGroupsActivity extends BaseActivity
{
    private EditText searchField;
    private View noResultsView;
    private GroupAdapter adapter;
    /**
     * A raw list that the adapter reads live, casting each item to Group on bind. A search reply
     * replaces the reference itself rather than copying its contents into this list.
     */
    private ArrayList results = new ArrayList();

    private String logTag8 = "FindGroupsActivity";

    /**
     * Reads the field at call time and ignores queries of zero or one character, so "a" does
     * nothing while "ab" starts a search.
     */
    private void searchGroups()
    {
        String text = searchField.getText().toString();
        if(text.length() > 1) {
            Group.searchGroups(text, new Group.GroupsCallback() {
                @Override
                public void onError(String error) {
                    // On error the current results stay as they are; only a toast is shown, posted
                    // to the UI thread.
                    DebugLog.logInfo(logTag8, error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(error);
                        }
                    });
                }

                @Override
                public void onGroups(ArrayList groups) {
                    DebugLog.logInfo(logTag8, "We found " + groups.size() + " users");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Swapped on the main thread, where the adapter reads it, together
                            // with the refresh.
                            results = groups;
                            // An empty reply shows the no-results view, and any non-empty reply
                            // hides it.
                            if(results.size() == 0) {
                                noResultsView.setVisibility(View.VISIBLE);
                            }
                            else {
                                noResultsView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds the predefined groups the user has not joined yet to the results.
     */
    private void loadSampleGroups()
    {
        // All six groups are built first. Each one is then added only if SocialManager has no
        // group with that pk, so with none joined the order is 5421, 5422, 5425, 5426, 5423, 5424.
        Group group1 = new Group();
        group1.setPk(5421);
        group1.setName("Glock Shooters");

        Group group2 = new Group();
        group2.setPk(5422);
        group2.setName("Sig Shooters");

        Group group5 = new Group();
        group5.setPk(5425);
        group5.setName("S&W Shooters");

        Group group6 = new Group();
        group6.setPk(5426);
        group6.setName("Springfield Shooters");

        Group group3 = new Group();
        group3.setPk(5423);
        group3.setName("HK Shooters");

        Group group4 = new Group();
        group4.setPk(5424);
        group4.setName("Competition Pistol");

        if(SocialManager.getInstance().findGroup(5421) == null) {
            results.add(group1);
        }

        if(SocialManager.getInstance().findGroup(5422) == null) {
            results.add(group2);
        }

        if(SocialManager.getInstance().findGroup(5425) == null) {
            results.add(group5);
        }

        if(SocialManager.getInstance().findGroup(5426) == null) {
            results.add(group6);
        }

        if(SocialManager.getInstance().findGroup(5423) == null) {
            results.add(group3);
        }

        if(SocialManager.getInstance().findGroup(5424) == null) {
            results.add(group4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_find_groups);

        // Runs before the adapter is created, so the sample groups are already in results when the
        // RecyclerView first asks for its count.
        loadSampleGroups();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchField = findViewById(R.id.text_users);
        noResultsView = findViewById(R.id.no_results);

        RecyclerView recyclerView = findViewById(R.id.find_users_list);
        adapter = new GroupAdapter();
        // A grid with one column, which behaves as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every editor action, so all of them count as handled, not only
                // search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchGroups();
                }
                return true;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two or more characters start a search. Shorter text clears the list and hides
                // the no-results view, so the very first keystroke also removes the sample groups,
                // and nothing reloads them later.
                if(s.length() > 1) {
                    searchGroups();
                }
                else {
                    noResultsView.setVisibility(View.GONE);
                    results.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        searchField.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the activity's results list; it has no storage of its own.
     */
    public class GroupAdapter extends RecyclerView.Adapter
    {
        public class GroupViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nameView;
            private TextView actionView;

            GroupViewHolder(View itemView)
            {
                super(itemView);
                this.nameView = itemView.findViewById(R.id.name);
                this.actionView = itemView.findViewById(R.id.text_action);
            }

            public void bind(final Group group, int position)
            {
                this.nameView.setText(group.getName());
                DebugLog.logInfo(logTag8, group.getName() + " " + group.getPk());

                // The alpha is reset on every bind because a recycled view may still be dimmed
                // from a tap on a different group.
                this.itemView.setAlpha(1.0f);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Dims the row to 0.4 while the join is pending. Only the error path
                        // restores it; the result path clears the whole list instead.
                        itemView.setAlpha(0.4f);
                        group.joinGroup(new Group.JoinCallback() {
                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(logTag8, "Error: " +error);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemView.setAlpha(1.0f);
                                        Utilities.showToast(error);
                                    }
                                });
                            }

                            @Override
                            public void onResult(final boolean result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // True shows the joined message and false shows the
                                        // pending message. Either way, the list is then cleared
                                        // and the field emptied, and setText("") fires the
                                        // watcher, which clears results again with length 0.
                                        if(result) {
                                            Utilities.showToast(getString(R.string.joined_group));
                                        }
                                        else {
                                            Utilities.showToast(getString(R.string.pending_join));
                                        }
                                        results.clear();
                                        adapter.notifyDataSetChanged();
                                        searchField.setText("");
                                        // Looks the group up in SocialManager by pk instead of
                                        // using the tapped object. The member screen therefore
                                        // opens only when the join is reflected locally and that
                                        // local copy has messaging enabled; it receives "simple" =
                                        // true and the "groupId".
                                        Group joinedGroup = SocialManager.getInstance().findGroup(group.getPk());
                                        if(joinedGroup != null && joinedGroup.isMessagingEnabled()) {
                                            Intent intent = new Intent(FindGroupsActivity.this, GroupMemberActivity.class);
                                            intent.putExtra("simple", true);
                                            intent.putExtra("groupId", joinedGroup.getPk());
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching to the parent; the RecyclerView attaches the view itself.
            View view = layoutInflater.inflate(R.layout.item_group_find, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            // Reads the current results reference on every call, so notifyDataSetChanged() picks
            // up a list that was just swapped in.
            return results.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((GroupViewHolder) holder, position);
        }

        public void bindItem(GroupViewHolder holder, int position)
        {
            // Indexes the same list that getItemCount() sizes and casts each entry to Group.
            holder.bind((Group) results.get(position), position);
        }
    }
}
