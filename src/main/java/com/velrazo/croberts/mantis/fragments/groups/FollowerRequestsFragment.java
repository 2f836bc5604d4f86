/*
 * Shows up to three pending follow requests from the shared SocialManager in a one-column list,
 * with an accept and a reject button on each row. The fragment registers as a batch listener in
 * onResume and unregisters in onPause. In between, updateFollowRequests moves onto the UI thread
 * and calls updateRequestCount, which hides the whole fragment view when there are no requests and
 * otherwise refreshes the adapter. The adapter has no list of its own and reads
 * SocialManager.getFollowRequests() on every count and bind. Accept and reject callbacks remove
 * the user from that same list before refreshing.
 */
package com.velrazo.croberts.mantis.fragments.groups;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.social.Group;
import app.social.SocialManager;
import app.social.SocialUser;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.util.DebugLog;
import app.util.Utilities;

public class FollowerRequestsFragment extends Fragment implements SocialManager.BatchListener {

    private String tag = "FollowerRequestsFragment";

    /**
     * Created with the fragment, not the view, so the same adapter is reattached whenever
     * onCreateView runs again.
     */
    private RequestAdapter requestAdapter = new RequestAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follower_requests, container, false);

        // Get views
        RecyclerView requestsList = view.findViewById(R.id.requests_list);
        requestsList.setAdapter(requestAdapter);
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        requestsList.setLayoutManager(new GridLayoutManager(getContext(), 1));

        return view;
    }

    /**
     * Removing the batch listener here balances the addBatch in onResume, so each resume/pause
     * cycle registers exactly once.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Unregister for events
        SocialManager.getInstance().removeBatch(this);
    }

    /**
     * Must run on the main thread because it changes visibility and notifies the adapter; every
     * caller here is a lifecycle method or a runOnUiThread block. The list is only used for its
     * size, since the adapter reads SocialManager itself. For example, 0 requests hides the root
     * view, and 5 requests shows it, logs "5 requests to handle", and the adapter draws 3 rows.
     */
    private void updateRequestCount(ArrayList requests) {
        View button = getView();
        // getView is null before onCreateView and after the view is destroyed, so late callbacks
        // do nothing.
        if(button == null) {
            return;
        }

        if(requests.size() == 0) {
            button.setVisibility(View.GONE);
            DebugLog.logInfo(tag, "No follow requests to handle");

        } else {
            button.setVisibility(View.VISIBLE);
            DebugLog.logInfo(tag, requests.size() + " requests to handle");

        }
        requestAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateGroups(ArrayList groups) {}

    @Override
    public void onRefresh() {}

    @Override
    public void onGroupUpdated(Group group) {}

    @Override
    public void updateFollowing(ArrayList users) {}

    @Override
    public void updateFollowers(ArrayList users) {}

    /**
     * Batch callbacks are pushed onto the main thread before any view is touched; with no activity
     * the fragment is detached and the update is dropped.
     */
    @Override
    public void updateFollowRequests(ArrayList requests) {

        // Make sure activity still exists
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                updateRequestCount(requests);
            }
        });
    }

    @Override
    public void onResume() {
        // Registers first so later changes come through updateFollowRequests, then draws whatever
        // list SocialManager already holds without waiting for a callback.
        super.onResume();

        // Register for group changes
        SocialManager.getInstance().addBatch(this);

        // Update list
        updateRequestCount(SocialManager.getInstance().getFollowRequests());
    }

    /**
     * Count and bind both index SocialManager's live request list, so any change to that list must
     * be followed by notifyDataSetChanged or positions can go stale.
     */
    public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> {

        @Override
        public RequestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View requestView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_follow_request,
                    viewGroup, false);
            RequestViewHolder requestViewHolder = new RequestViewHolder(requestView);

            return requestViewHolder;
        }

        @Override
        public int getItemCount() {
            int size = SocialManager.getInstance().getFollowRequests().size();
            // Caps the list at three rows: with 7 requests only positions 0, 1 and 2 are shown.
            if(size > 3) {
                return 3;
            }

            return size;
        }

        /**
         * Casts the raw list entry to SocialUser; position is valid only while the list still
         * matches the last count the adapter saw.
         */
        public void bindRequest(RequestViewHolder requestViewHolder, int position) {

            // Request to bind
            SocialUser user = (SocialUser) SocialManager.getInstance().getFollowRequests().get(position);
            requestViewHolder.bindUser(user);
        }

        @Override
        public void onBindViewHolder(RequestAdapter.RequestViewHolder requestViewHolder, int position) {

            bindRequest(requestViewHolder, position);
        }

        public class RequestViewHolder extends RecyclerView.ViewHolder  {

            private TextView nameView;
            private ImageView acceptButton;
            private ImageView rejectButton;

            RequestViewHolder(View itemView) {
                super(itemView);

                // Get views
                nameView = itemView.findViewById(R.id.name);
                acceptButton = itemView.findViewById(R.id.button_accept);
                rejectButton = itemView.findViewById(R.id.button_reject);
            }

            /**
             * Called on every bind, so the listeners replace those of whatever user the recycled
             * holder showed before; user is final so the callbacks keep this row's user.
             */
            public void bindUser(final SocialUser user) {

                // Set name
                nameView.setText(user.getUsername());

                // Set buttons
                rejectButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.MULTIPLY);
                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // On success the user is dropped from the shared list before the activity
                        // check, so the list stays correct even if the fragment has gone; the
                        // redraw is posted to the main thread.
                        user.removeFollower(new SocialUser.SimpleCallback() {
                            @Override
                            public void onSuccess() {

                                // Remove from requests list
                                SocialManager.getInstance().getFollowRequests().remove(user);

                                // Make sure activity still exists
                                Activity activity = getActivity();
                                if(activity == null) {
                                    return;
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateRequestCount(SocialManager.getInstance().getFollowRequests());
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                // On failure the list is left as is, so the row stays and the
                                // message is shown as a toast.
                                DebugLog.logInfo(tag, "Error: " + error);
                                Utilities.showToast(error);
                            }
                        });
                    }
                });
                acceptButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.darkgreen), PorterDuff.Mode.MULTIPLY);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        user.acceptFollower(new SocialUser.SimpleCallback() {
                            @Override
                            public void onSuccess() {

                                // Remove from requests list
                                SocialManager.getInstance().getFollowRequests().remove(user);

                                // Make sure activity still exists
                                Activity activity = getActivity();
                                if(activity == null) {
                                    return;
                                }

                                // updateRequestCount already notifies the adapter when the view
                                // exists; the second notify below also covers the case where
                                // getView returns null and updateRequestCount returns early.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateRequestCount(SocialManager.getInstance().getFollowRequests());

                                        // Refresh list
                                        requestAdapter.notifyDataSetChanged();


                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(tag, "Error: " + error);
                                Utilities.showToast(error);
                            }
                        });
                    }
                });
            }
        }
    }
}
