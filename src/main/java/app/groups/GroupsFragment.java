/*
 * Shows a horizontal strip of tabs above a ViewPager, both driven by one list, tabItems. The list
 * holds a following tab first, one tab per group from SocialManager, and a trailing add tab that
 * opens a create-or-join dialog instead of a page. selectedGroupId marks the highlighted tab (0
 * for the following tab); page swipes and tab taps keep it in step, and it is saved across
 * recreation. While resumed the fragment is registered with SocialManager, and updateGroups
 * rebuilds tabItems, swaps it in on the UI thread and then notifies both adapters. A join link in
 * the hosting activity's intent data is confirmed in a dialog, joined, and then cleared.
 */
package app.groups;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.groups.CreateGroupActivity;
import com.velrazo.croberts.mantis.activities.groups.FindGroupsActivity;
import com.velrazo.croberts.mantis.activities.groups.GroupMemberActivity;

import app.training.Account;
import app.training.EventLogger;

import app.social.Group;
import app.social.SocialManager;
import app.social.TopicManager;

import app.ui.MessageDialog;

import app.util.AnalyticsLogger;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import com.velrazo.croberts.mantis.util.ApiCallback;

import java.util.ArrayList;

public class GroupsFragment extends Fragment implements SocialManager.BatchListener {

    private String logTag = "GroupsFragment";
    /**
     * Static, so the analytics view event is sent only on the first onCreateView after the class
     * is loaded, shared by every instance of this fragment.
     */
    private static boolean firstViewLogged = true;
    /**
     * 0 means the following tab is selected; any other value is the pk of the selected group tab.
     */
    private int selectedGroupId = 0;
    private RecyclerView tabsList;
    private GroupTabsAdapter tabsAdapter;
    private ViewPager viewPager;
    /**
     * Layout is [following, group 1 … group n, add], read by both adapters by position; it is only
     * replaced on the UI thread in updateGroups.
     */
    private ArrayList tabItems = new ArrayList();
    private GroupsPagerAdapter pagerAdapter;
    private View loadingView;

    /**
     * True only when selectedGroupId is non-zero and some group tab has that pk; the following and
     * add tabs carry no group, so they never match.
     */
    private boolean hasSelectedGroupTab() {

        if(selectedGroupId != 0) {
            for(int i=0; i<tabItems.size(); i++) {

                TabItem tabItem = (TabItem) tabItems.get(i);
                if(tabItem.group != null && tabItem.group.getPk() == selectedGroupId) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopicManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        if(firstViewLogged) {
            firstViewLogged = false;

            Bundle params = new Bundle();
            params.putString("type", "viewed");
            AnalyticsLogger.logEvent(getContext(), "groups", params);

            Account account = Account.getCurrent();
            // Guests are skipped, and the stored LOG_GROUPS_ACTIVITY flag keeps this event from
            // being sent again once it has been set to true.
            if(!account.isGuest()) {
                if (!PrefsStore.getBoolean("LOG_GROUPS_ACTIVITY", false)) {
                    PrefsStore.putBoolean2("LOG_GROUPS_ACTIVITY", true);
                    EventLogger.logEvent("INFO", "VIEWED_GROUPS", "Android", Utilities.getWeaponTypeName(), String.valueOf(account.getUserPk()), "");
                }
            }
        }

        if(savedInstanceState != null) {
            // Only group selections above 0 are saved, so the current value is the default when
            // the key is absent.
            selectedGroupId = savedInstanceState.getInt("group_id", selectedGroupId);
        }

        tabsList = view.findViewById(R.id.tabs_list);
        tabsAdapter = new GroupTabsAdapter();
        tabsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tabsList.setAdapter(tabsAdapter);

        loadingView = view.findViewById(R.id.loading_view);

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pager positions equal tabItems indexes, because the pager shows every tab except
                // the trailing add tab.
                TabItem tabItem = (TabItem) tabItems.get(position);
                if(tabItem.followingTab) {
                    selectedGroupId = 0;
                }
                else {
                    selectedGroupId = tabItem.group.getPk();
                }

                tabsAdapter.notifyDataSetChanged();

                // on the last group page, also bring the add tab into view
                if(position == tabItems.size()-2) {
                    tabsList.scrollToPosition(position+1);
                }
                else {
                    tabsList.scrollToPosition(position);
                }
            }
        });
        pagerAdapter = new GroupsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Starts on the following page; a restored selectedGroupId is not turned into a page
        // position here.
        viewPager.setCurrentItem(0);

        // The join link, if any, arrives as the data of the activity's intent.
        Uri link = requireActivity().getIntent().getData();
        if(link != null) {
            handleJoinLink(link);
        }

        return view;
    }

    private void handleJoinLink(Uri link) {

        // A missing or non-numeric group_pk is ignored; the group name is shown as given,
        // possibly null.
        String groupPk = link.getQueryParameter("group_pk");
        String groupName = link.getQueryParameter("group_name");
        if(groupPk != null && groupPk.matches("\\d+")) {

            boolean alreadyInGroup = false;
            // A group that SocialManager can already find counts as already joined, so no dialog
            // is shown and a toast says so instead.
            Group currentGroup = SocialManager.getInstance().findGroup(Integer.parseInt(groupPk));
            if(currentGroup != null) {
                alreadyInGroup = true;
            }

            if(!alreadyInGroup) {
                // The join request is made on a fresh Group that carries only the pk parsed from
                // the link.
                final Group group = new Group();
                group.setPk(Integer.parseInt(groupPk));

                // Of the two Runnables, the first does nothing and the second shows the loading
                // view and starts the join.
                MessageDialog.show2(getLayoutInflater(), getContext(),
                        "Confirmation",
                        "Are you sure you want to join "+groupName+"?",
                        "No",
                        "Yes",
                        new Runnable() {
                            @Override
                            public void run() {

                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {

                                loadingView.setVisibility(View.VISIBLE);
                                joinGroup(group);
                            }
                        });
            }
            else {
                Utilities.showToast("You are already a member of "+groupName);
            }
        }

        // Clearing the data keeps a later onCreateView in the same activity from handling the same
        // link again.
        requireActivity().getIntent().setData(null);
    }

    private void joinGroup(final Group group) {

        // Both callbacks hide the loading view on the UI thread and return early if the fragment
        // has lost its activity in the meantime.
        group.joinGroup(new Group.JoinCallback() {
            @Override
            public void onError(final String error) {

                DebugLog.logInfo("Group_error", "error "+error);
                // The fragment may have detached before the callback arrived.
                Activity activity = getActivity(); if(activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResult(final boolean joined) {

                Activity activity = getActivity(); if(activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingView.setVisibility(View.GONE);

                        // A false result shows the pending-join text instead, so the join has not
                        // taken effect yet.
                        if (joined) {
                            Utilities.showToast(getString(R.string.joined_group));
                        }
                        else {
                            Utilities.showToast(getString(R.string.pending_join));
                        }

                        // The group is looked up again in SocialManager; the member screen opens
                        // only if the group is found there with messaging enabled.
                        Group currentGroup = SocialManager.getInstance().findGroup(group.getPk());
                        if (currentGroup != null && currentGroup.isMessagingEnabled()) {

                            Intent intent = new Intent(getContext(), GroupMemberActivity.class);
                            intent.putExtra("simple", true);
                            intent.putExtra("groupId", currentGroup.getPk());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addBatch in onResume, so SocialManager holds this fragment only while it is
        // resumed.
        SocialManager.getInstance().removeBatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SocialManager.getInstance().addBatch(this);

        // Rebuilds the tabs from the manager's current groups rather than waiting for a callback.
        updateGroups(SocialManager.getInstance().getGroups());

        onRefresh();

        // Both adapters are notified again here, in addition to the notifications posted by
        // updateGroups and onRefresh.
        pagerAdapter.notifyDataSetChanged();
        tabsAdapter.notifyDataSetChanged();

        // Without a connection, an information dialog with only a done button and no actions is
        // shown.
        if(!ApiCallback.hasConnection() && getActivity() != null) {
            MessageDialog.show2(getLayoutInflater(), getContext(),
                    getString(R.string.no_internet),
                    getString(R.string.no_group_internet),
                    null,
                    getString(R.string.done),
                    null,
                    null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The following tab (0) is not saved; on restore the default of 0 selects it anyway.
        if(selectedGroupId > 0) {
            outState.putInt("group_id", selectedGroupId);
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

        // The new tabs are built here and swap in for tabItems on the UI thread, where the
        // adapters read it and are notified.
        final ArrayList items = new ArrayList();

        // add the following tab
        TabItem followingTabItem = new TabItem();
        followingTabItem.followingTab = true;

        items.add(followingTabItem);

        // add all the group tabs
        for(Object object: groups) {

            // Group tabs follow the order of the groups list passed in.
            TabItem tabItem = new TabItem();
            tabItem.group = (Group) object;
            items.add(tabItem);
        }

        // add the add groups tab
        TabItem addTabItem = new TabItem();
        addTabItem.addTab = true;
        items.add(addTabItem);

        Activity activity = getActivity(); if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tabItems = items;
                // If the selected group is gone, for example because the user left it, the
                // selection falls back to 0 and the pager returns to page 0 after the adapters are
                // notified.
                boolean hasGroupTab = hasSelectedGroupTab();
                if(!hasGroupTab) {
                    selectedGroupId = 0;
                }

                // Adapters are checked for null because they are created in onCreateView.
                if(pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                if(tabsAdapter != null) tabsAdapter.notifyDataSetChanged();

                if(!hasGroupTab) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    public void updateFollowRequests(ArrayList users) {

    }

    @Override
    public void onGroupUpdated(Group group) {

    }

    @Override
    public void onRefresh() {

        // Only the tab strip is redrawn; the pager pages are left as they are.
        Activity activity = getActivity(); if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tabsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each item is one of three kinds: the following tab (followingTab set), a group tab (group
     * set), or the add tab (addTab set).
     */
    private class TabItem {

        private Group group;
        private boolean followingTab = false;
        private boolean addTab = false;
    }

    public class GroupTabsAdapter extends RecyclerView.Adapter {

        private final int viewTypeAdd = 0;
        private final int viewTypeTab = 1;

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The add tab has its own layout; the following and group tabs share item_group_tab
            // and one holder class.
            if(viewType == viewTypeAdd) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_tab_add, parent, false);
                return new TabViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_tab, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {

            // Only the add tab gets viewTypeAdd; the following and group tabs both report
            // viewTypeTab.
            TabItem tabItem = (TabItem) tabItems.get(position);
            if(tabItem.addTab) {
                return viewTypeAdd;
            }

            return viewTypeTab;
        }

        @Override
        public int getItemCount() {

            return tabItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindTab((TabViewHolder) holder, position);
        }

        public void bindTab(TabViewHolder tabHolder, int position) {

            tabHolder.bind((TabItem) tabItems.get(position));
        }

        public class TabViewHolder extends RecyclerView.ViewHolder {

            private TextView alertCountView;
            private View borderView;
            private TextView nameView;
            private ImageView iconView;

            public TabViewHolder(View itemView) {
                super(itemView);

                borderView = itemView.findViewById(R.id.border_view);
                nameView = itemView.findViewById(R.id.name);
                iconView = itemView.findViewById(R.id.icon);
                alertCountView = itemView.findViewById(R.id.alert_count);
            }

            /**
             * Holders are reused, so every visual property a tab kind uses is set on each bind
             * rather than left from an earlier item.
             */
            public void bind(final TabItem item) {

                // The add tab only gets a click listener; its visuals come entirely from its
                // layout.
                if(item.addTab) {
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            showCreateOrJoinDialog();
                        }
                    });
                }
                else if(item.followingTab) {

                    alertCountView.setVisibility(View.GONE);

                    // The following tab is highlighted when selectedGroupId is 0; otherwise it is
                    // dimmed to 0.4 alpha.
                    if(selectedGroupId == 0) {
                        borderView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_group_tab_selected));
                        nameView.setAlpha(1f);
                        iconView.setAlpha(1f);
                    }
                    else {
                        borderView.setBackground(null);
                        nameView.setAlpha(0.4f);
                        iconView.setAlpha(0.4f);
                    }

                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_person_white_24dp));
                    nameView.setText(getString(R.string.following));

                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            selectedGroupId = 0;
                            viewPager.setCurrentItem(0);
                            tabsAdapter.notifyDataSetChanged();
                        }
                    });
                }
                else {
                    final Group group = item.group;

                    // The count text is always set, but the badge is visible only for groups with
                    // messaging enabled and a count above 0; with 0 messages it stays hidden.
                    int numNewMessages = group.getMessageCount();
                    alertCountView.setText(""+numNewMessages);
                    if(group.isMessagingEnabled() && numNewMessages > 0) {
                        alertCountView.setVisibility(View.VISIBLE);
                    }
                    else {
                        alertCountView.setVisibility(View.GONE);
                    }
                    if(selectedGroupId == group.getPk()) {
                        borderView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_group_tab_selected));
                        nameView.setAlpha(1f);
                        iconView.setAlpha(1f);
                    }
                    else {
                        borderView.setBackground(null);
                        nameView.setAlpha(0.4f);
                        iconView.setAlpha(0.4f);
                    }

                    nameView.setText(group.getName());
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_group_white_36dp));

                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                selectedGroupId = group.getPk();
                                // indexOf finds the tab's position in the current tabItems, which
                                // is also its pager position.
                                viewPager.setCurrentItem(tabItems.indexOf(item));
                                tabsAdapter.notifyDataSetChanged();
                            } catch (IllegalStateException exception) {
                                DebugLog.logError(logTag, "" + exception, exception);
                            }
                        }
                    });
                }
            }
        }
    }

    private class GroupsPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList fragments = new ArrayList();

        public GroupsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so
            // pages follow the rebuilt tabItems instead of keeping fragments for groups that moved
            // or left.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            TabItem tabItem = (TabItem) tabItems.get(position);
            if(tabItem.followingTab) {
                // A new following page is created each time the pager asks for position 0.
                FollowingFragment followingFragment = new FollowingFragment();
                return followingFragment;
            }

            GroupFragment groupFragment = new GroupFragment();
            // The page's group is handed to the new GroupFragment through onGroupUpdated.
            groupFragment.onGroupUpdated(tabItem.group);
            return groupFragment;
        }

        /**
         * With two groups, tabItems holds 4 entries (following, 2 groups, add), so the pager has 3
         * pages.
         */
        @Override
        public int getCount() {

            // the trailing add tab has no page
            return tabItems.size()-1;
        }
    }

    /**
     * Opened from the add tab; each of the two buttons dismisses the dialog and starts its own
     * activity.
     */
    public void showCreateOrJoinDialog() {

        final Activity activity = getActivity(); if(activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.view_create_or_join, null);

        // The dialog returned by show() is kept so the button listeners can dismiss it.
        final AlertDialog dialog = builder.setView(view).show();

        view.findViewById(R.id.button_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Intent intent = new Intent(getActivity(), FindGroupsActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                startActivity(intent);
            }
        });
    }
}
