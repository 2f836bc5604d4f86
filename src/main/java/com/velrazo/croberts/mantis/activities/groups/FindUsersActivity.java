/*
 * Searches users by text, then either follows a tapped user or adds them to a group, depending on
 * whether a group was resolved at startup. The group id comes from the "group_id" intent extra on
 * first launch and from the saved state after recreation, and onSaveInstanceState writes it back
 * so the mode survives. The shared results list is replaced by each search reply on the UI thread,
 * cleared when the query is under two characters, and read directly by the adapter. Each tapped
 * row is dimmed until its callback either restores it on error or clears the list and the search
 * text.
 */
package com.velrazo.croberts.mantis.activities.groups;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.util.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.social.Group;
import app.social.SocialManager;
import app.social.SocialUser;
import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

/**
 * Activity that allows users to find other users.
 */
public class FindUsersActivity extends BaseActivity
{
    private EditText searchField;
    private View noResultsView;
    private UserAdapter adapter;
    /**
     * Starts with one placeholder user added in onCreate. It is a raw list that the adapter casts
     * to SocialUser on bind.
     */
    private ArrayList results = new ArrayList();
    /**
     * Null selects follow mode; non-null means a row tap adds that user to this group. It stays
     * null when the id is 0 or when SocialManager has no group with that id.
     */
    private Group group;

    private String logTag9 = "FindUsersActivity";

    /**
     * Uses the same two-character minimum as the watcher: "a" is ignored and "ab" searches.
     */
    private void searchUsers()
    {
        String text = searchField.getText().toString();

        if(text.length() > 1) {
            SocialUser.searchPeople(text, new SocialUser.UserListCallback() {
                @Override
                public void onError(String error) {
                    // Search errors leave the current list untouched; only a toast is shown, on
                    // the UI thread.
                    DebugLog.logInfo(logTag9, error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(error);
                        }
                    });
                }

                @Override
                public void onUsers(final ArrayList users) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply list replaces results on the UI thread, where the adapter
                            // reads it. The no-results view is then toggled and the list
                            // refreshed.
                            results = users;
                            DebugLog.logInfo(logTag9, "We found " + users.size() + " users");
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_find_users);

        // A single placeholder user with primary key 205 is placed in results before the list
        // exists. The first keystroke clears it through the watcher below.
        SocialUser user = new SocialUser();
        user.setPrimaryKey(205);
        user.setUsername("demo_user");
        results.add(user);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The intent extra is read only on first creation; after recreation the bundle value is
        // used instead. Both default to 0 when the key is absent.
        int groupId = 0;
        if(savedInstanceState == null) {
            groupId = getIntent().getIntExtra("group_id", 0);
        }
        else {
            groupId = savedInstanceState.getInt("group_id", 0);
        }

        // An id of 0 or below leaves group null, so the screen stays in follow mode.
        if(groupId > 0) {
            group = SocialManager.getInstance().findGroup(groupId);
        }

        searchField = findViewById(R.id.text_users);
        noResultsView = findViewById(R.id.no_results);

        RecyclerView recyclerView = findViewById(R.id.find_users_list);
        adapter = new UserAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUsers();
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
                // Two or more characters search. Shorter text empties the list and hides the
                // no-results view, which also removes the placeholder user.
                if(s.length() > 1) {
                    searchUsers();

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
     * Writes the group's pk under the same "group_id" key that onCreate reads back. When there is
     * no group, nothing is written and the restore falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if(group != null){
            bundle.putInt("group_id", group.getPk());
        }
    }

    public class UserAdapter extends RecyclerView.Adapter
    {
        public class UserViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nameView;
            private TextView actionView;
            private ImageView pictureView;
            private TextView descriptionView;

            UserViewHolder(View itemView)
            {
                super(itemView);
                this.nameView = itemView.findViewById(R.id.name);
                this.actionView = itemView.findViewById(R.id.text_action);
                this.pictureView = itemView.findViewById(R.id.user_picture);
                this.descriptionView = itemView.findViewById(R.id.description);
            }

            public void bind(final SocialUser user, int position)
            {
                // The label is chosen on every bind because holders are recycled between rows:
                // "add" in group mode, "follow" otherwise.
                if(group != null) {
                    actionView.setText(getString(R.string.add));
                }
                else {
                    actionView.setText(getString(R.string.follow));
                }

                // Loads the profile picture from its URL or falls back to logo_small. Both
                // branches set the image, so a recycled row never keeps the previous user's
                // picture.
                if(user.hasProfilePic()) {
                    ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), pictureView);
                }
                else {
                    pictureView.setImageDrawable(ResourceUtils.getDrawable(FindUsersActivity.this, R.drawable.logo_small));
                }

                // Flattens a multi-line description onto one line by replacing each newline with a
                // bullet separator, so "a\nb" shows as "a  •  b". An empty description hides the
                // view.
                if(user.getDescription().length() > 0) {
                    descriptionView.setText(user.getDescription().replace("\n", "  •  "));
                    descriptionView.setVisibility(View.VISIBLE);
                }
                else {
                    descriptionView.setVisibility(View.GONE);
                }

                this.nameView.setText(user.getUsername());

                // The alpha is reset on every bind because the view may be recycled from a row
                // that was dimmed by a tap.
                this.itemView.setAlpha(1.0f);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.setAlpha(0.4f);
                        // The branch is taken at tap time: group mode calls addMember on the
                        // group, otherwise the user is followed.
                        if(group != null) {
                            group.addMember(user, new Group.ActionCallback() {
                                @Override
                                public void onError(final String error) {
                                    DebugLog.logInfo(logTag9, "Error: " +error);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemView.setAlpha(1.0f);
                                            Utilities.showToast(error);
                                        }
                                    });
                                }

                                @Override public void onSuccess() {
                                    DebugLog.logInfo(logTag9, user.getUsername() + " was invited to group");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success the search text is cleared and the list
                                            // emptied; setText("") also fires the watcher, which
                                            // clears results again.
                                            searchField.setText("");
                                            results.clear();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        }
                        else {
                            user.follow(new SocialUser.FollowCallback() {
                                @Override
                                public void onError(final String error) {
                                    DebugLog.logInfo(logTag9, "Error: " + error);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemView.setAlpha(1.0f);
                                            Utilities.showToast(error);
                                        }
                                    });

                                }

                                @Override
                                public void onResult(boolean result) {
                                    // The tapped user is removed from results at once in the
                                    // callback. The UI-thread block below then empties the field
                                    // and the whole list.
                                    results.remove(user);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A true result only logs; a false result also shows
                                            // the pending-following toast.
                                            if(result) {
                                                DebugLog.logInfo(logTag9, "You are not following: " + user.getUsername());
                                            }
                                            else {
                                                DebugLog.logInfo(logTag9, user.getUsername() + " needs to first accept.");
                                                Utilities.showToast(getString(R.string.pending_following));
                                            }
                                            searchField.setText("");
                                            results.clear();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching to the parent; the RecyclerView attaches the view itself.
            View view = layoutInflater.inflate(R.layout.item_user_find, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            // Reads the current results reference, so a list swapped in by a search reply is
            // counted after notifyDataSetChanged().
            return results.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((UserViewHolder) holder, position);
        }

        public void bindItem(UserViewHolder holder, int position)
        {
            // Indexes the same list that getItemCount() sizes and casts each entry to SocialUser.
            holder.bind((SocialUser) results.get(position), position);
        }
    }
}
