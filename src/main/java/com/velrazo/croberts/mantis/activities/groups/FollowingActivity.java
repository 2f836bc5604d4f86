/*
 * Shows the users in SocialManager's following list as a one-column list and lets each one be
 * opened or unfollowed. The adapter keeps no copy of that list: it reads getFollowing() for every
 * count and every bind. Tapping a name opens ViewUserActivity with no group. Tapping the remove
 * icon dims the row and calls unfollow. The callback then switches to the UI thread and either
 * restores the row and shows the error, or tells the adapter the row is gone.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.social.SocialManager;
import app.social.SocialUser;

import app.util.DebugLog;
import app.util.Utilities;

public class FollowingActivity extends BaseActivity
{
    private String tag = FollowingActivity.class.getSimpleName();
    private FollowingAdapter adapter;

    public FollowingActivity()
    {
        // Built in the constructor rather than in onCreate, so the adapter already exists when
        // onCreate attaches it and when the row callbacks reach it through the outer instance.
        adapter = new FollowingAdapter();
    }

    public class FollowingAdapter extends RecyclerView.Adapter
    {
        @Override
        public FollowingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_following, viewGroup, false);
            return new FollowingViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            // Read from the shared list on every call, so the list shows a change to it only once
            // the adapter is notified.
            return SocialManager.getInstance().getFollowing().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindItem((FollowingViewHolder) holder, position);
        }

        public void bindItem(FollowingViewHolder holder, final int position)
        {
            // The position indexes straight into the shared following list, and it is also handed
            // to the holder along with the user.
            holder.bindUser((SocialUser) SocialManager.getInstance().getFollowing().get(position), position);
        }

        public class FollowingViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nameView;
            private ImageView removeButton;

            public FollowingViewHolder(View view)
            {
                super(view);
                nameView = view.findViewById(R.id.user_name);
                removeButton = view.findViewById(R.id.button_remove);
            }

            public void bindUser(final SocialUser user, final int position)
            {
                nameView.setText(user.getUsername());

                // Holders are recycled, so a holder left dimmed by an earlier unfollow would stay
                // faded when it is reused for another user without this reset.
                this.itemView.setAlpha(1.0f);

                nameView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(FollowingActivity.this, ViewUserActivity.class);
                        ViewUserActivity.putUserGroupExtras(i, user, null);
                        startActivity(i);
                    }
                });

                // MULTIPLY blends the gray color into the icon's pixels, which tints it while
                // keeping its shape.
                removeButton.setColorFilter(ContextCompat.getColor(FollowingActivity.this, R.color.gray), PorterDuff.Mode.MULTIPLY);

                removeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Dim the row while the unfollow request runs
                        FollowingViewHolder.this.itemView.setAlpha(0.4f);

                        user.unfollow(new SocialUser.SimpleCallback()
                        {
                            @Override
                            public void onError(String error)
                            {
                                DebugLog.logInfo(tag, "Error: " + error);

                                // The callback is not assumed to run on the UI thread, so the view
                                // changes are posted through runOnUiThread.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Restores full opacity so the row looks active again
                                        // after the failed request.
                                        FollowingViewHolder.this.itemView.setAlpha(1.0f);

                                        Utilities.showToast(error);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Uses the holder's current position, not the position
                                        // captured when the row was bound.
                                        int current = FollowingViewHolder.this.getAdapterPosition();
                                        // getAdapterPosition() returns NO_POSITION when the holder
                                        // is no longer tied to a row, for example after a full
                                        // data change, and in that case the whole list is
                                        // refreshed instead.
                                        if (current != RecyclerView.NO_POSITION)
                                        {
                                            adapter.notifyItemRemoved(current);
                                        }
                                        else
                                        {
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById can locate the list below.
        super.setContentView(R.layout.activity_following);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView followingList = findViewById(R.id.following_list);
        // A GridLayoutManager with a span count of 1 lays the items out as a single vertical
        // column.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 1);
        followingList.setLayoutManager(manager);
        followingList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow just closes this screen. The item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
