/*
 * Shows the user's following list in a child UsersFragment, plus labels with the following and
 * followers counts; tapping either label opens its own activity. The fragment is a
 * SocialManager.BatchListener: onResume hands it to addBatch and onPause hands it to removeBatch.
 * On resume it also reads the manager's current following and followers lists, so the views are
 * filled without waiting for a callback. Both update callbacks post their view changes through
 * runOnUiThread, and the group-related callbacks are left empty.
 */
package app.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.groups.FollowersActivity;
import com.velrazo.croberts.mantis.activities.groups.FollowingActivity;
import com.velrazo.croberts.mantis.fragments.groups.UsersFragment;

import app.social.Group;
import app.social.SocialManager;
import app.util.DebugLog;

import java.util.ArrayList;

public class FollowingFragment extends Fragment implements SocialManager.BatchListener {

    private String logTag = "FollowingFragment";
    private TextView followingCountView, followersCountView;
    private UsersFragment usersFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_following, container, false);

        followingCountView = view.findViewById(R.id.text_following);
        followersCountView = view.findViewById(R.id.text_followers);
        followersCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), FollowersActivity.class);
                startActivity(intent);
            }
        });
        followingCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), FollowingActivity.class);
                startActivity(intent);
            }
        });

        // Looked up under the container id in the child fragment manager after inflation;
        // updateFollowing later hands this fragment the list to show.
        usersFragment = (UsersFragment) getChildFragmentManager().findFragmentById(R.id.container_users);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the addBatch from onResume, so SocialManager only holds this fragment between
        // resume and pause.
        SocialManager.getInstance().removeBatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SocialManager manager = SocialManager.getInstance();
        manager.addBatch(this);

        // Fills the views from the lists the manager holds now; later changes arrive through these
        // same two methods.
        updateFollowing(manager.getFollowing());
        updateFollowers(manager.getFollowers());
    }

    @Override
    public void updateFollowing(final ArrayList users) {

        // Skips updates when isAdded() is false, before touching the list or the activity.
        if(!isAdded()) return;

        DebugLog.logInfo(logTag, "We are setting "+users.size()+" following");

        Activity activity = getActivity();
        // getActivity() returns null once the fragment is detached, and runOnUiThread needs an
        // activity to post to.
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The child list is rebuilt from the same users list whose size the label shows.
                usersFragment.buildItems(users, "SHOTS");

                int count = users.size();
                try {
                    // The plural picks its form from count and also formats count into the text,
                    // e.g. 1 gives the singular form and 3 the plural. getResources() can throw
                    // IllegalStateException once the fragment is detached, which is logged instead
                    // of crashing.
                    String text = getResources().getQuantityString(R.plurals.following_count, count, count);
                    followingCountView.setText(text);
                }
                catch (IllegalStateException exception) {
                    DebugLog.logError(logTag, ""+exception, exception);
                }
            }
        });
    }

    @Override
    public void updateFollowers(final ArrayList users) {

        // Like updateFollowing, this posts its work to the UI thread and returns early when the
        // fragment has no activity.
        Activity activity = getActivity();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An empty list hides the followers label with INVISIBLE, which keeps its space in
                // the layout, unlike GONE.
                if(users.size() == 0) {
                    followersCountView.setVisibility(View.INVISIBLE);
                }
                else {

                    try {
                        // The count is passed twice: once to pick the plural form and once as the
                        // format argument, so 2 followers selects the plural text with 2 in it.
                        String text = getResources().getQuantityString(R.plurals.followers_count, users.size(), users.size());
                        // Made visible again here because an earlier empty list may have hidden
                        // the label.
                        followersCountView.setVisibility(View.VISIBLE);
                        followersCountView.setText(text);
                    }
                    catch (IllegalStateException exception) {
                        DebugLog.logError(logTag, ""+exception, exception);
                    }
                }
            }
        });
    }

    /**
     * These callbacks belong to BatchListener, but this fragment only reacts to following and
     * followers changes.
     */
    @Override
    public void updateGroups(ArrayList groups) {
    }

    @Override
    public void updateFollowRequests(ArrayList users) {
    }

    @Override
    public void onGroupUpdated(Group group) {

    }

    @Override
    public void onRefresh() {

    }
}
