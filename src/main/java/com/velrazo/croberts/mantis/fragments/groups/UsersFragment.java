/*
 * Shows a weekly leaderboard of users, either for one group or, when no group is set, for a plain
 * user list. buildItems turns a user list into a flat items list of header cards, ranked user rows
 * and an optional add-member or no-followers row, sorting the users first. MembersAdapter maps
 * each item to one of six row types and holder classes. The group field, set through setGroup
 * before buildItems, decides which cards appear and what the add button does. finishRefresh stops
 * the pull-to-refresh spinner and redraws on the UI thread.
 */
package com.velrazo.croberts.mantis.fragments.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.groups.FindUsersActivity;
import com.velrazo.croberts.mantis.activities.groups.ViewUserActivity;

import app.social.Group;
import app.social.SocialManager;
import app.social.SocialUser;

import app.training.Account;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.DebugLog;
import app.util.Utilities;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class UsersFragment
        extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private String tag = "UsersFragment";
    /**
     * Ordered model of every row; buildItems rewrites it and the adapter only reads it, so its
     * order is the on-screen order.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in onCreateView, so it is null before the first view is built; finishRefresh checks
     * for that.
     */
    private MembersAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Null means the list is not for a group. Set it before buildItems, since that method and the
     * card binds read it.
     */
    private Group group;

    /**
     * One row: buildItems sets exactly one flag for a card or special row, or sets only user for a
     * member row. position is the rank among users alone, starting at 1.
     */
    private class ListItem {
        private SocialUser user;
        private int position = 0;
        private boolean isGoalHeader = false;
        private boolean isStatsHeader = false;
        private boolean isAddMemberRow = false;
        private boolean isNoFollowersRow = false;
    }

    public class MembersAdapter
            extends RecyclerView.Adapter {

        /**
         * Row type codes returned by getItemViewType and used by both onCreateViewHolder and
         * onBindViewHolder to pick the holder class, so all three must agree on them.
         */
        private final int TYPE_GOAL = 0;
        private final int TYPE_STATS = 1;
        private final int TYPE_INACTIVE = 2;
        private final int TYPE_USER = 3;
        private final int TYPE_NO_FOLLOWERS = 4;
        private final int TYPE_ADD_MEMBER = 5;

        @Override
        public int getItemCount() {
            // Counts cards and special rows as well as users, since they all live in the same
            // list.
            return items.size();
        }

        public class FindUsersHolder extends RecyclerView.ViewHolder {

            private TextView addButton;

            public FindUsersHolder(View root) {
                super(root);
                addButton = (TextView) root.findViewById(R.id.button_add);
            }

            /**
             * This row appears instead of any user row when the list holds nobody besides the
             * current user; the button opens the user search.
             */
            public void bind() {
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FindUsersActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

        public class AddMemberHolder extends RecyclerView.ViewHolder {

            private TextView addButton;
            private TextView memberCount;

            public AddMemberHolder(View root) {
                super(root);
                addButton = (TextView) root.findViewById(R.id.button_add);
                memberCount = (TextView) root.findViewById(R.id.member_count);
            }

            /**
             * Without a group, the button asks to add people to follow and the count is hidden.
             * With a group, it shows the member count and passes the group's key to the search
             * screen as group_id.
             */
            public void bind() {
                if (group == null) {
                    addButton.setText(R.string.add_following);
                    memberCount.setVisibility(View.GONE);
                    addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FindUsersActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    int members = group.getMembers().size();
                    // The plural form is chosen by the member count, which is also the format
                    // argument, so for example 1 and 5 can use different wordings.
                    String participants = getResources().getQuantityString(R.plurals.members_count,
                            members, members);
                    memberCount.setText(participants);
                    memberCount.setVisibility(View.VISIBLE);

                    addButton.setText(R.string.add_member);
                    addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FindUsersActivity.class);
                            if (group != null) {
                                intent.putExtra("group_id", group.getPk());
                            }
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        public class GoalHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView metricsView;
            private ProgressBar progressBar;

            public GoalHolder(View root) {
                super(root);
                titleView = (TextView) root.findViewById(R.id.label_title);
                metricsView = (TextView) root.findViewById(R.id.label_metrics);
                progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
            }

            public void bind() {
                // Bound only when buildItems added a goal card, which it does only for a non-null
                // goal.
                titleView.setText(group.getGoal().title());
                metricsView.setText(group.getGoal().describe(group));
                // The cast truncates the percentage, so for example 66.9 draws a bar at 66.
                progressBar.setProgress((int) group.getGoal().percentComplete(group));
            }
        }

        public class StatsHolder extends RecyclerView.ViewHolder {
            private TextView totalShots;
            private TextView totalSessions;
            private TextView averageScore;

            public StatsHolder(View root) {
                super(root);
                totalShots = (TextView) root.findViewById(R.id.total_shots);
                totalSessions = (TextView) root.findViewById(R.id.total_sessions);
                averageScore = (TextView) root.findViewById(R.id.average_score);
            }

            public void bind() {
                totalShots.setText("" + group.getTotalGoals());
                totalSessions.setText("" + group.getTotalShots());
                // Round to two decimal places
                double score = Math.round(group.getAverageScore() * 100.0);
                averageScore.setText("" + score / 100);
            }
        }

        public class UserHolder
                extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView scoreView;
            private ProgressBar progressBar;
            private TextView placeView;
            private TextView shotsView;
            private TextView scoreLabel;
            private ImageView pictureView;
            private TextView adminTag;

            public UserHolder(View root) {
                super(root);

                pictureView = (ImageView) root.findViewById(R.id.user_picture);
                nameView = (TextView) root.findViewById(R.id.user_name);
                scoreView = (TextView) root.findViewById(R.id.user_score);
                progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
                placeView = (TextView) root.findViewById(R.id.place);
                shotsView = (TextView) root.findViewById(R.id.user_shots);
                scoreLabel = (TextView) root.findViewById(R.id.text_score_label);
                adminTag = (TextView) root.findViewById(R.id.admin_tag);
            }

            public void bind(UsersFragment.ListItem listItem) {
                final SocialUser user = listItem.user;
                // Rank from buildItems counts users only, so the cards above do not shift it.
                placeView.setText("" + listItem.position);

                // The admin tag is optional in the layout, and a missing view is skipped.
                if (adminTag != null) {
                    if (user.isAdmin()) {
                        adminTag.setVisibility(View.VISIBLE);
                    } else {
                        adminTag.setVisibility(View.GONE);
                    }
                }

                // Tapping a row opens the user screen with this user and the current group, which
                // may be null, stored in the intent.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ViewUserActivity.class);
                        ViewUserActivity.putUserGroupExtras(intent, user, group);
                        startActivity(intent);
                        Log.i("jordan", "Loading user group");
                    }
                });
                nameView.setText(user.getUsername());
                // The label below says whether the shown score is a benchmark, used when one above
                // zero exists, or an average.
                scoreView.setText(Utilities.scoreFormat.format(user.getEffectiveWeeklyScore()));

                if (user.getWeeklyBenchmarkScore() > 0) {
                    scoreLabel.setText(getString(R.string.benchmark));
                } else {
                    scoreLabel.setText(getString(R.string.average));
                }

                shotsView.setText(user.getWeeklyShotCount() + " Shots");
                // Shot progress is scaled by 100 and truncated, so for example 0.755 shows as 75.
                progressBar.setProgress((int) (user.getWeeklyShotProgress() * 100d));

                // Users without a picture get the small logo, so a recycled view never keeps the
                // previous user's image.
                if (user.hasProfilePic()) {
                    ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), pictureView);
                } else {
                    pictureView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo_small));
                }
            }
        }

        /**
         * Simpler row for users with no shots this week: picture, name and admin tag only, but it
         * opens the same user screen.
         */
        public class InactiveUserHolder
                extends RecyclerView.ViewHolder {

            private ImageView pictureView;
            private TextView nameView;
            private View adminTag;

            public InactiveUserHolder(View root) {
                super(root);
                pictureView = (ImageView) root.findViewById(R.id.user_picture1);
                nameView = (TextView) root.findViewById(R.id.user_name1);
                adminTag = root.findViewById(R.id.admin_tag);
            }

            public void bind(final SocialUser user) {
                if (adminTag != null) {
                    if (user.isAdmin()) {
                        adminTag.setVisibility(View.VISIBLE);
                    } else {
                        adminTag.setVisibility(View.GONE);
                    }
                }

                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ViewUserActivity.class);
                        ViewUserActivity.putUserGroupExtras(intent, user, group);
                        startActivity(intent);
                    }
                });
                nameView.setText(user.getUsername());

                if (user.hasProfilePic()) {
                    ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), pictureView);
                } else {
                    pictureView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo_small));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The special-row flags are checked before the user test because those items carry no
            // user. A user with zero weekly shots is drawn as inactive.
            UsersFragment.ListItem listItem = items.get(position);
            if (listItem.isAddMemberRow) {
                return TYPE_ADD_MEMBER;
            } else if (listItem.isNoFollowersRow) {
                return TYPE_NO_FOLLOWERS;
            } else if (listItem.isGoalHeader) {
                return TYPE_GOAL;
            } else if (listItem.isStatsHeader) {
                return TYPE_STATS;
            } else if (listItem.user.getWeeklyShotCount() == 0) {
                return TYPE_INACTIVE;
            }
            return TYPE_USER;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Reads the type from the holder, which onCreateViewHolder built for that same type,
            // so each cast below matches.
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case TYPE_USER: {
                    ((UserHolder) holder).bind(items.get(position));
                    break;
                }
                case TYPE_INACTIVE: {
                    ((InactiveUserHolder) holder).bind(items.get(position).user);
                    break;
                }
                case TYPE_NO_FOLLOWERS: {
                    ((FindUsersHolder) holder).bind();
                    break;
                }
                case TYPE_GOAL: {
                    ((GoalHolder) holder).bind();
                    break;
                }
                case TYPE_STATS: {
                    ((StatsHolder) holder).bind();
                    break;
                }
                case TYPE_ADD_MEMBER: {
                    ((AddMemberHolder) holder).bind();
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type inflates its own layout, and its holder finds the child views once, here
            // at creation.
            if (viewType == TYPE_NO_FOLLOWERS) {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_no_followers, parent, false);
                return new FindUsersHolder(root);
            } else if (viewType == TYPE_ADD_MEMBER) {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_add_member, parent, false);
                return new AddMemberHolder(root);
            } else if (viewType == TYPE_GOAL) {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_group_goal, parent, false);
                return new GoalHolder(root);
            } else if (viewType == TYPE_STATS) {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_group_stats, parent, false);
                return new StatsHolder(root);
            } else if (viewType == TYPE_INACTIVE) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user_inactive, parent, false);
                return new InactiveUserHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user, parent, false);
                return new UserHolder(view);
            }
        }
    }

    /**
     * Does nothing when there is no view or activity, for example when buildItems runs before
     * onCreateView or after detachment. The items are still kept and shown the next time the
     * adapter lays out.
     */
    private void finishRefresh(View root) {
        final Activity activity = getActivity();
        if (root == null || activity == null) {
            return;
        }
        // Posting to the UI thread lets buildItems run on any thread; this stops the spinner and
        // redraws from items.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        DebugLog.logInfo(tag, "On Refresh!");
        // The spinner stays on until finishRefresh clears it, which buildItems triggers.
        refreshLayout.setRefreshing(true);
        SocialManager.getInstance().refresh(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_users, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.users_list);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.container_swipe);
        refreshLayout.setOnRefreshListener(this);

        // The pull distance needed to start a refresh is 200 dp, converted to pixels for this
        // screen.
        final int dp200 = Utilities.dpToPxInt(200f);
        refreshLayout.setDistanceToTriggerSync(dp200);

        adapter = new MembersAdapter();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Shows any items that already exist, for example from a buildItems call made before the
        // view existed.
        finishRefresh(root);

        TextView startDate = (TextView) root.findViewById(R.id.date_start);
        TextView endDate = (TextView) root.findViewById(R.id.date_end);

        // Week range: the calendar moves to the day after the locale's first weekday in the
        // current week (Monday when weeks start on Sunday), and the end label is seven days later.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK,
                calendar.getFirstDayOfWeek() + 1);
        startDate.setText(Utilities.shortDateFormat.format(calendar.getTime()));
        calendar.add(Calendar.DATE, 7);
        endDate.setText(Utilities.shortDateFormat.format(calendar.getTime()));
        return root;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Rebuilds items from users. sort is SCORE, SHOTS or anything else to keep the given order,
     * and sorting reorders the caller's list in place.
     */
    public void buildItems(ArrayList<SocialUser> users, String sort) {
        items.clear();

        boolean addMemberItem = false;
        // Without a group, a list that is empty or holds only the current user (matched by primary
        // key against the current account) gets a single no-followers row; otherwise an add-member
        // row is planned.
        if (group == null) {
            int count = users.size();
            boolean isCurrentUser = count == 1 && users.get(0).getPrimaryKey() ==
                    Account.getCurrent().getUserPk();
            if (count == 0 || isCurrentUser) {
                // SocialUser is by themselves.
                ListItem listItem = new ListItem();
                listItem.isNoFollowersRow = true;
                items.add(listItem);
            } else {
                addMemberItem = true;
            }
        } else {
            // In a group only admins get the add-member row, and the goal and stats cards go above
            // all users.
            addMemberItem = group.isAdmin();
            if (group.getGoal() != null) {
                // Add group goal card
                ListItem item = new ListItem();
                item.isGoalHeader = true;
                items.add(item);
            }

            // Add group stats card
            ListItem item = new ListItem();
            item.isStatsHeader = true;
            items.add(item);
        }

        // Only the users are sorted, so the cards already added stay on top.
        if (sort.equals("SCORE")) {
            Collections.sort(users, new ScoreComparator());
        } else if (sort.equals("SHOTS")) {
            Collections.sort(users, new ShotsComparator());
        }

        // Worked example for an admin with shots 5, 3, 0, 0 after sorting: stats card, ranks 1 and
        // 2, the add-member row, then ranks 3 and 4. The row is placed once, before the first user
        // with no shots.
        for (int i = 0; i < users.size(); i++) {
            SocialUser user = users.get(i);

            if (user.getWeeklyShotCount() == 0 && addMemberItem) {
                addMemberItem = false;
                ListItem listItem = new ListItem();
                listItem.isAddMemberRow = true;
                items.add(listItem);
            }

            ListItem listItem = new ListItem();
            listItem.user = user;
            listItem.position = i + 1;
            items.add(listItem);
        }

        // If every user had shots, the planned add-member row goes at the end.
        if (addMemberItem) {
            ListItem listItem = new ListItem();
            listItem.isAddMemberRow = true;
            items.add(listItem);
        }
        // getView may be null here, and finishRefresh then skips the redraw.
        finishRefresh(getView());
    }

    /**
     * Orders users by weekly shots, most first. Users tied at zero are ordered by username, and
     * other ties return 0, so the stable Collections.sort keeps their input order.
     */
    public class ShotsComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByShots((SocialUser) o1, (SocialUser) o2);
        }

        public int compareByShots(SocialUser user1, SocialUser user2) {
            if (user1.getWeeklyShotCount() > user2.getWeeklyShotCount()) {
                return -1;
            } else if (user1.getWeeklyShotCount() < user2.getWeeklyShotCount()) {
                return 1;
            }

            if (user1.getWeeklyShotCount() == 0
                    && user2.getWeeklyShotCount() == 0) {
                int compare = user1.getUsername().compareTo(user2.getUsername());
                return compare > 0 ? 1 : -1;
            }

            return 0;
        }
    }

    /**
     * Same scheme as ShotsComparator but on effective weekly score, most first, with zero-score
     * ties ordered by username.
     */
    public class ScoreComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByScore((SocialUser) o1, (SocialUser) o2);
        }

        public int compareByScore(SocialUser user1, SocialUser user2) {
            if (user1.getEffectiveWeeklyScore() > user2.getEffectiveWeeklyScore()) {
                return -1;
            } else if (user1.getEffectiveWeeklyScore() < user2.getEffectiveWeeklyScore()) {
                return 1;
            }

            if (user1.getEffectiveWeeklyScore() == 0
                    && user2.getEffectiveWeeklyScore() == 0) {
                int compare = user1.getUsername().compareTo(user2.getUsername());
                return compare > 0 ? 1 : -1;
            }

            return 0;
        }
    }
}
