package app.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.groups.GroupAdminActivity;
import com.velrazo.croberts.mantis.activities.groups.GroupMemberActivity;
import com.velrazo.croberts.mantis.activities.groups.GroupMessagesActivity;
import com.velrazo.croberts.mantis.fragments.groups.MemberRequestsFragment;
import com.velrazo.croberts.mantis.fragments.groups.UsersFragment;

import app.social.Group;
import app.social.SocialManager;
import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

/**
 * Shows one group: its members, pending member requests, a messages button with an unread badge,
 * settings and sharing. It keeps the group it was given and ignores updates for any other group.
 */
public class GroupFragment extends Fragment implements SocialManager.BatchListener {

    private String logTag = "GroupFragment";

    private boolean showShareButton = true;
    private Group group;
    private TextView alertCountView;
    private View shareButton;
    private UsersFragment membersFragment;
    private MemberRequestsFragment requestsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_group, container, false);

        // After recreation the group field is empty, so the group is looked up again by the id
        // saved in a2; an id of 0 or less means none was saved.
        if(group == null && savedInstanceState != null) {
            int groupId = savedInstanceState.getInt("group_id", 0);
            if(groupId > 0) group = SocialManager.getInstance().findGroup(groupId);
        }

        alertCountView = view.findViewById(R.id.alert_count);

        // Members and requests are child fragments declared in the layout and looked up by
        // container id.
        membersFragment = (UsersFragment) getChildFragmentManager().findFragmentById(R.id.container_users);
        requestsFragment = (MemberRequestsFragment) getChildFragmentManager().findFragmentById(R.id.container_requests);

        shareButton = view.findViewById(R.id.group_link_share_button);
        // The share button may be absent from the layout, hence the null check.
        if(!showShareButton && shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }

        // Without a group, no click handlers are attached and the buttons do nothing.
        if(group != null) {

            view.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Admins get the admin screen, members of groups with messaging get the member
                    // screen, and anyone else can only leave.
                    if(group.isAdmin()) {
                        Intent intent = new Intent(getActivity(), GroupAdminActivity.class);
                        intent.putExtra("groupId", group.getPk());
                        startActivity(intent);
                    }
                    else if(group.isMessagingEnabled()) {
                        Intent intent = new Intent(getActivity(), GroupMemberActivity.class);
                        intent.putExtra("groupId", group.getPk());
                        startActivity(intent);
                    }
                    else {
                        showLeaveDialog();
                    }
                }
            });

            if(group.isMessagingEnabled()) {
                View messagesButton = view.findViewById(R.id.button_messages);
                messagesButton.setVisibility(View.VISIBLE);
                messagesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This screen takes the id under "group_id", not "groupId" as the settings
                        // screens do.
                        Intent i = new Intent(getActivity(), GroupMessagesActivity.class);
                        i.putExtra("group_id", group.getPk());
                        startActivity(i);
                    }
                });
            }

            // Unlike the visibility check above, this assumes the share button exists whenever a
            // group is set.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Any failure while sharing is caught and shown as a toast rather than
                    // crashing the click.
                    try {
                        group.shareInviteLink(getActivity());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Utilities.showToast("Failed to share group");
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        SocialManager.getInstance().removeBatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SocialManager.getInstance().addBatch(this);
        // Pushes the current group to the child views on every resume; onGroupUpdated returns
        // early when the group is null.
        onGroupUpdated(group);

        // requestsFragment may receive a null group here if none was ever set.
        requestsFragment.setGroup(group);

        onRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the id; onCreateView uses it to look the group up again from SocialManager.
        super.onSaveInstanceState(outState);
        if(group != null) {
            outState.putInt("group_id", group.getPk());
        }
    }

    @Override
    public void updateFollowing(ArrayList users) {

    }

    @Override
    public void updateFollowers(ArrayList users) {

    }

    @Override
    public void updateGroups(ArrayList groups) {

    }

    @Override
    public void updateFollowRequests(ArrayList users) {

    }

    @Override
    public void onGroupUpdated(final Group group) {

        // Updates are broadcast for every group, so only one with the same pk as the held group is
        // accepted. The first non-null group is adopted.
        if(group == null) return;
        if(this.group != null && this.group.getPk() != group.getPk()) return;

        this.group = group;

        // The field is updated even with no activity, so the next resume shows the latest data.
        Activity activity = getActivity(); if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                membersFragment.setGroup(group);
                membersFragment.buildItems(group.getMembers(), group.getSortBy());
            }
        });
    }

    @Override
    public void onRefresh() {

        // The unread badge applies only to groups with messaging enabled.
        if(group == null) {
            DebugLog.logInfo(logTag, "refreshMessageCount: no group");
            return;
        }
        if(!group.isMessagingEnabled()) return;

        Activity activity = getActivity();
        if(activity == null) {
            DebugLog.logInfo(logTag, "refreshMessageCount: no activity");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int numNewMessages = group.getMessageCount();
                // The count is always written, but the badge is shown only when it is above zero.
                alertCountView.setText(""+numNewMessages);

                if(numNewMessages > 0) {
                    alertCountView.setVisibility(View.VISIBLE);
                }
                else {
                    alertCountView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows a leave-or-cancel dialog for members who have no other settings screen.
     */
    public void showLeaveDialog() {

        final Activity activity = getActivity();
        if(activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.view_group_settings, null);

        final AlertDialog dialog = builder.setView(view).show();

        view.findViewById(R.id.button_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The group is checked again because the dialog may outlive changes to the field.
                if(group == null) return;

                group.leaveGroup(new Group.ActionCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(final String message) {

                        DebugLog.logInfo(logTag, "Error: "+message);
                        // The error callback may arrive off the main thread, so the toast is
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(message);
                            }
                        });
                    }
                });
            }
        });

        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }
}
