/*
 * Lists the current user's followers from SocialManager and lets the user follow each one back or
 * remove them. The adapter keeps no list of its own: both the count and each bound row are read
 * from SocialManager.getInstance().getFollowers() at the moment RecyclerView asks. Follow-back and
 * removal run through SocialUser callbacks, and every view change is posted to the UI thread. A
 * row is dimmed while its request runs and restored on error; a result refreshes or removes the
 * row at the holder's current adapter position. A button in the layout opens
 * ManageProfileActivity.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.util.ResourceUtils;
import app.social.SocialManager;
import app.social.SocialUser;
import app.util.DebugLog;
import app.util.Utilities;

/**
 * Activity that displays the list of followers.
 */
public class FollowersActivity extends BaseActivity
{
    private String logTag10 = "FollowersActivity";
    /**
     * Created at field initialization, before onCreate, so the holders' refreshRow() and removal
     * handlers can reach it by name.
     */
    private FollowerAdapter adapter = new FollowerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_followers);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.followers_list);
        // A grid with one column, which behaves as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Opens ManageProfileActivity on top of this screen without finishing it.
        findViewById(R.id.manage_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(FollowersActivity.this, ManageProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The Up arrow closes the activity; the superclass still receives every item.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class FollowerAdapter extends RecyclerView.Adapter
    {
        public class FollowerViewHolder extends RecyclerView.ViewHolder
        {
            private TextView userNameView;
            private TextView followButton;
            private ImageView removeButton;

            public FollowerViewHolder(View itemView)
            {
                super(itemView);
                this.userNameView = itemView.findViewById(R.id.user_name);
                this.removeButton = itemView.findViewById(R.id.button_remove);
                this.followButton = itemView.findViewById(R.id.button_follow);
            }

            /**
             * Refreshes this row at the position the holder has when a result arrives; a row that
             * is no longer bound is left alone.
             */
            private void refreshRow()
            {
                int currentPosition = getAdapterPosition();
                if(currentPosition != RecyclerView.NO_POSITION) {
                    adapter.notifyItemChanged(currentPosition);
                }
            }

            public void bind(final SocialUser user)
            {
                this.userNameView.setText(user.getUsername());

                // The gray MULTIPLY tint is applied on every bind, so each recycled row gets the
                // same tint.
                this.removeButton.setColorFilter(ResourceUtils.getColor(FollowersActivity.this,
                        R.color.gray), PorterDuff.Mode.MULTIPLY);

                // The alpha is reset because a recycled view may still be dimmed from an earlier
                // tap.
                this.itemView.setAlpha(1.0f);

                // The follow button gets a listener only when canFollowBack() is true, and is hidden
                // otherwise. Visibility and listener are set on every bind, so recycled rows
                // reflect the current follower.
                if(user.canFollowBack()) {
                    this.followButton.setVisibility(View.VISIBLE);
                    this.followButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v)
                        {
                            // Dims the row to 0.4 while the follow request runs; the error path
                            // restores it.
                            itemView.setAlpha(0.4f);
                            user.follow(new SocialUser.FollowCallback() {
                                @Override
                                public void onError(final String error) {
                                    DebugLog.logInfo(logTag10, "Error: " +error);
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run()
                                        {
                                            itemView.setAlpha(1.0f);
                                            Utilities.showToast(error);
                                        }
                                    });
                                }

                                @Override
                                public void onResult(boolean result) {
                                    // canFollowBack is cleared before either outcome is handled.
                                    // The row then rebinds with the follow button hidden, for an
                                    // immediate follow and a pending request alike.
                                    user.setCanFollowBack(false);

                                    if(result) {
                                        DebugLog.logInfo(logTag10, user.getUsername() + " is now following you!");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshRow();
                                            }
                                        });
                                    }
                                    else {
                                        DebugLog.logInfo(logTag10, user.getUsername() + " needs to first accept.");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshRow();
                                                // A false result means the follow is pending, so the
                                                // user is also told about it.
                                                Utilities.showToast(getString(R.string.pending_following));
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    this.followButton.setOnClickListener(null);
                    this.followButton.setVisibility(View.GONE);
                }


                this.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Dims the row until the removal finishes; the error path sets the alpha
                        // back to 1.0.
                        itemView.setAlpha(0.4f);
                        user.removeFollower2(new SocialUser.SimpleCallback() {
                            @Override
                            public void onError(final String error) {
                                DebugLog.logInfo(logTag10, "Error: " +error);
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run()
                                    {
                                        itemView.setAlpha(1.0f);
                                        Utilities.showToast(error);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Position is read from the holder when the result arrives.
                                        int currentPosition = getAdapterPosition();
                                        if(currentPosition != RecyclerView.NO_POSITION) {
                                            // RecyclerView expects getItemCount(), which reads
                                            // getFollowers(), to return one fewer after this call.
                                            // The animation therefore relies on that list already
                                            // lacking the removed follower.
                                            adapter.notifyItemRemoved(currentPosition);
                                        }
                                        else {
                                            // When the holder is no longer bound there is no
                                            // position to remove, so the whole list is refreshed
                                            // instead.
                                            adapter.notifyDataSetChanged();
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
        public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_follower, parent, false);
            return new FollowerViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            // The count is read live from SocialManager on every call, not from a snapshot.
            return SocialManager.getInstance().getFollowers().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((FollowerViewHolder) holder, position);
        }


        public void bindItem(FollowerViewHolder holder, int position)
        {
            // Indexes the same getFollowers() list that getItemCount() sizes and casts each entry
            // to SocialUser.
            holder.bind((SocialUser)SocialManager.getInstance().getFollowers().get(position));
        }
    }
}
