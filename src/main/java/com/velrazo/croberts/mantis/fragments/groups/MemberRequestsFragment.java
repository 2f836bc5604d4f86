/*
 * Shows up to three pending join requests for a group, each with accept and reject buttons, and
 * hides its whole view when there are none. The owner passes the group in through setGroup, and
 * onResume then calls updateVisibility, which shows or hides the root and refreshes the adapter.
 * The adapter reads the group's pending-request list directly, so that list is the shared state. A
 * button calls the group, and on success the callback removes the user from the list and posts a
 * view update to the UI thread, so the rows and visibility follow the shorter list.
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

import androidx.core.content.ContextCompat;

import app.social.Group;
import app.social.SocialUser;

import app.util.DebugLog;
import app.util.Utilities;

public class MemberRequestsFragment extends Fragment {

    private String tag = "MemberRequestsFragment";
    /**
     * Created with the fragment rather than in onCreateView, so the same adapter is attached again
     * whenever the view is rebuilt, and the callbacks can reach it through this field.
     */
    private RequestsAdapter adapter = new RequestsAdapter();
    /**
     * Stays null until setGroup; while it is null the adapter reports zero rows and
     * updateVisibility does nothing.
     */
    private Group group;

    public class RequestsAdapter
            extends RecyclerView.Adapter<RequestsAdapter.RequestViewHolder> {

        public class RequestViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private ImageView acceptButton;
            private ImageView rejectButton;

            RequestViewHolder(View root) {
                super(root);
                nameView = (TextView) root.findViewById(R.id.name);
                acceptButton = (ImageView) root.findViewById(R.id.button_accept);
                rejectButton = (ImageView) root.findViewById(R.id.button_reject);
            }

            /**
             * The listeners capture this user, so a recycled holder gets new listeners on each
             * bind and never acts on the previous row's user.
             */
            public void bind(final SocialUser user) {
                nameView.setText(user.getUsername());

                // Multiplying by gray tints the icon's own colors rather than replacing them.
                int color = ContextCompat.getColor(getContext(), R.color.gray);
                rejectButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row disappears only after the callback reports success; the click
                        // itself changes nothing locally.
                        group.removeMember(user, true, new Group.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                group.getPendingRequests().remove(user);

                                // The callback can arrive after the fragment has left its
                                // activity; the list entry is still removed, but no view work is
                                // attempted.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }

                                // updateVisibility notifies the adapter itself, so this path needs
                                // no separate notify; the view changes are posted to the main
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateVisibility();
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                // On failure the request stays in the pending list, so the row
                                // remains and the user can try again.
                                DebugLog.logInfo(tag, "Error: " + error);
                                Utilities.showToast(error);
                            }
                        });
                    }
                });

                int colorGreen = ContextCompat.getColor(getContext(), R.color.darkgreen);
                acceptButton.setColorFilter(colorGreen,
                        PorterDuff.Mode.MULTIPLY);

                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting goes through inviteMember; as with reject, the pending entry
                        // is removed only on success.
                        group.inviteMember(user, new Group.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                group.getPendingRequests().remove(user);

                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateVisibility();
                                        adapter.notifyDataSetChanged();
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

        @Override
        public int getItemCount() {
            // Returning zero before setGroup keeps onBindViewHolder from ever reading a null
            // group.
            if (group == null) {
                return 0;
            }
            int count = group.getPendingRequests().size();
            // Caps the list at three rows. For example, seven pending requests show only the first
            // three, and the rest move up as earlier ones are handled and removed.
            if (count > 3) {
                return 3;
            }
            return count;
        }

        @Override
        public void onBindViewHolder(MemberRequestsFragment.RequestsAdapter.RequestViewHolder holder,
                                     int position) {
            // The position indexes straight into the pending list, and each element is cast to
            // SocialUser.
            holder.bind((SocialUser) group.getPendingRequests().get(position));
        }

        @Override
        public MemberRequestsFragment.RequestsAdapter.RequestViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_follow_request, parent, false);
            return new MemberRequestsFragment.RequestsAdapter.RequestViewHolder(view);
        }
    }

    private void updateVisibility() {
        View root = getView();
        // onResume can run before setGroup, and a callback can arrive after the view is destroyed;
        // either case skips the update.
        if (root == null || group == null) {
            DebugLog.logInfo(tag, "NOT READY!");
            return;
        }

        if (group.getPendingRequests().size() == 0) {
            // Hides the fragment's whole root, not just the list, when nothing is pending.
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            DebugLog.logInfo(tag, group.getPendingRequests().size() + " requests to handle");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_member_requests,
                container, false);

        RecyclerView requestsRecyclerView = (RecyclerView) root.findViewById(R.id.requests_list);
        requestsRecyclerView.setAdapter(adapter);
        // A one-column grid lays the rows out like a vertical list.
        requestsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the visibility and rows match the pending list as it stands when
        // the screen returns.
        updateVisibility();
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
