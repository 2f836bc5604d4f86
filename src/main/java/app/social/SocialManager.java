package app.social;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;

import app.training.Account;
import app.training.Session;
import app.util.DebugLog;
import app.util.PrefsStore;

import com.velrazo.croberts.mantis.activities.groups.GroupMessagesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the cached groups, followers, following and follow requests, persists them under
 * SOCIAL_SPACE, and polls for new group messages.
 */
public class SocialManager {
    private static SocialManager instance;
    private ArrayList batches = new ArrayList();
    private ArrayList followRequests;
    private ArrayList followers;
    private ArrayList following;
    private ArrayList groups;
    private Handler handler;
    private ManagerCallback listener;
    private long lastRefresh;
    private String logTag;
    /**
     * Ids of messages already processed; a repeated id is ignored by processMessage.
     */
    public ArrayList seenMessageIds;

    private void handleMessage(GroupMessage groupMessage) {
        processMessage(groupMessage, true);
    }

    private class GroupNameComparator implements Comparator {
        private GroupNameComparator() {
        }

        /**
         * Case-insensitive name order used to keep the groups list sorted.
         */
        public int compareByName(Group group, Group group2) {
            if (group.getName().toLowerCase().compareTo(group2.getName().toLowerCase()) < 0) {
                return -1;
            }
            return group.getName().toLowerCase().compareTo(group2.getName().toLowerCase()) > 0 ? 1 : 0;
        }

        public int compare(Object obj, Object obj2) {
            return compareByName((Group) obj, (Group) obj2);
        }
    }

    public interface BatchListener {
        void onGroupUpdated(Group group);

        void onRefresh();

        void updateFollowRequests(ArrayList arrayList);

        void updateFollowers(ArrayList arrayList);

        void updateFollowing(ArrayList arrayList);

        void updateGroups(ArrayList arrayList);
    }

    public interface ManagerCallback {
        Group getCurrentGroup();

        void onMessagesChanged(GroupMessage groupMessage);
    }

    private void refreshBatches() {
        Iterator it = this.batches.iterator();
        while (it.hasNext()) {
            ((BatchListener) it.next()).onRefresh();
        }
    }

    private void sortGroups() {
        Collections.sort(this.groups, new GroupNameComparator());
    }

    private JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("groups", Group.toJsonArray(this.groups));
            jSONObject.put("following", SocialUser.toJsonArray(this.following));
            jSONObject.put("followers", SocialUser.toJsonArray(this.followers));
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
        return jSONObject;
    }

    /**
     * Per-group counter kept in the message_counts preference, capped at 9, e.g. a count of 9
     * stays 9 after another message.
     */
    private void incrementMessageCount(int i) {
        JSONObject jsonObject = PrefsStore.getJsonObject("message_counts");
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            int i2 = jsonObject.optInt("GROUP_" + i + "_MSG_COUNT") + 1;
            if (i2 > 9) {
                i2 = 9;
            }
            jsonObject.put("GROUP_" + i + "_MSG_COUNT", i2);
            PrefsStore.putString2("message_counts", jsonObject.toString());
        } catch (JSONException e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    /**
     * The flag decides whether the message also joins the notification batch. A new id is recorded
     * before anything else so the same message is handled at most once.
     */
    private void processMessage(GroupMessage groupMessage, boolean z) {
        if (GroupMessage.lastSentText != null && GroupMessage.lastSentText.equals(groupMessage.summaryText())) {
            GroupMessage.lastSentText = null;
        } else {
            GroupMessage.lastSentText = null;
            if (!this.seenMessageIds.contains(groupMessage.getId())) {
                this.seenMessageIds.add(Integer.valueOf(groupMessage.getId()));
                if (groupMessage.countsAsUnread()) {
                    incrementMessageCount(groupMessage.getGroupId());
                }
                if (z) {
                    MessageBatch.getInstance().addMessage(groupMessage);
                }
                ManagerCallback managerCallback = this.listener;
                if (managerCallback != null) {
                    managerCallback.onMessagesChanged(groupMessage);
                }
            }
        }
    }

    /**
     * Rebuilds state from saved JSON; with null input the lists stay empty. Follow requests are
     * not saved and always start empty.
     */
    private static SocialManager fromJson(JSONObject jSONObject) {
        SocialManager socialManager = new SocialManager();
        if (jSONObject != null) {
            socialManager.groups = Group.fromJsonArray(jSONObject.optJSONArray("groups"));
            socialManager.sortGroups();
            socialManager.following = SocialUser.listFromJson(jSONObject.optJSONArray("following"));
            socialManager.followers = SocialUser.listFromJson(jSONObject.optJSONArray("followers"));
        }
        return socialManager;
    }

    public void addFollower(SocialUser socialUser) {
        this.followers.add(socialUser);
        notifyFollowers();
    }

    public void addFollowRequest(SocialUser socialUser) {
        this.followRequests.add(socialUser);
        notifyFollowRequests();
    }

    /**
     * With notification on, notifyGroups both informs listeners and saves; otherwise only the save
     * happens.
     */
    public void addGroup(Group group, boolean z) {
        this.groups.add(group);
        sortGroups();
        if (z) {
            notifyGroups();
            return;
        }
        saveState();
    }

    public void clear() {
        this.groups.clear();
        this.following.clear();
        this.followRequests.clear();
        this.followers.clear();
        saveState();
    }

    /**
     * A forced refresh always runs; otherwise it runs on the first call after start-up or when
     * more than 1800000 ms (30 min) have passed since the last one.
     */
    public void refresh(boolean z) {
        if (!z) {
            if (this.lastRefresh == 0) {
                DebugLog.logInfo(this.logTag, "App just opened. Refresh");
                z = true;
            } else if (System.currentTimeMillis() - this.lastRefresh > 1800000) {
                DebugLog.logInfo(this.logTag, "It has been more than 30 minutes");
                z = true;
            }
        }
        if (z) {
            // The time is stored before the requests start, so calls made while they are pending
            // do not trigger them again.
            this.lastRefresh = System.currentTimeMillis();
            refreshFollowing();
            refreshGroups();
            refreshFollowRequests();
            refreshFollowers();
        }
    }

    public ArrayList getFollowRequests() {
        return this.followRequests;
    }

    public SocialUser findFollower(int i) {
        Iterator it = this.followers.iterator();
        while (it.hasNext()) {
            SocialUser socialUser = (SocialUser) it.next();
            if (socialUser.getPrimaryKey() == i) {
                return socialUser;
            }
        }
        return null;
    }

    public SocialUser findFollowing(int i) {
        Iterator it = this.following.iterator();
        while (it.hasNext()) {
            SocialUser socialUser = (SocialUser) it.next();
            if (socialUser.getPrimaryKey() == i) {
                return socialUser;
            }
        }
        return null;
    }

    public SocialUser findFollowRequest(int i) {
        Iterator it = this.followRequests.iterator();
        while (it.hasNext()) {
            SocialUser socialUser = (SocialUser) it.next();
            if (socialUser.getPrimaryKey() == i) {
                return socialUser;
            }
        }
        return null;
    }

    public ArrayList getFollowers() {
        return this.followers;
    }

    public ArrayList getFollowing() {
        return this.following;
    }

    /**
     * Ids of zero or below are never matched.
     */
    public Group findGroup(int i) {
        if (i > 0) {
            Iterator it = this.groups.iterator();
            while (it.hasNext()) {
                Group group = (Group) it.next();
                if (group.getPk() == i) {
                    return group;
                }
            }
        }
        DebugLog.logInfo(this.logTag, "Could not find group " + i);
        return null;
    }

    public ArrayList getGroups() {
        return this.groups;
    }

    public SocialManager() {
        this.groups = new ArrayList();
        this.following = new ArrayList();
        this.followers = new ArrayList();
        this.followRequests = new ArrayList();
        this.logTag = "Social";
        this.seenMessageIds = new ArrayList();
        this.handler = new Handler();
    }

    /**
     * True when any group has messaging enabled.
     */
    public boolean hasUnread() {
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            if (((Group) it.next()).isMessagingEnabled()) {
                return true;
            }
        }
        return false;
    }

    public void notifyFollowRequests() {
        try {
            for (int i = 0; i < this.batches.size(); i++) {
                ((BatchListener) this.batches.get(i)).updateFollowRequests(this.followRequests);
            }
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    public void notifyFollowers() {
        try {
            markFollowBack();
            for (int i = 0; i < this.batches.size(); i++) {
                ((BatchListener) this.batches.get(i)).updateFollowers(this.followers);
            }
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    public void notifyFollowing() {
        try {
            markFollowBack();
            for (int i = 0; i < this.batches.size(); i++) {
                ((BatchListener) this.batches.get(i)).updateFollowing(this.following);
            }
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    public void notifyGroupChanged(Group group) {
        try {
            for (int i = 0; i < this.batches.size(); i++) {
                ((BatchListener) this.batches.get(i)).onGroupUpdated(group);
            }
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    public void notifyGroups() {
        try {
            for (int i = 0; i < this.batches.size(); i++) {
                ((BatchListener) this.batches.get(i)).updateGroups(this.groups);
            }
            saveState();
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    /**
     * Opens the group message screen for a tapped push. Returns true only when an activity was
     * started; missing extras, other models or methods, and parse errors give false.
     */
    public static boolean openFromIntent(Activity activity, Intent intent) {
        if (intent != null) {
            BaseBundle extras = intent.getExtras();
            if (extras == null) {
                return false;
            }
            String string = extras.getString("model", "");
            String string2 = extras.getString("method", "");
            DebugLog.logInfo("Social", "model: " + string + " method: " + string2);
            if (string.equals("groups")) {
                if (string2.equals("addMessage") || string2.equals("addAnnouncement")) {
                    try {
                        GroupMessage fromJson = GroupMessage.fromJson(new JSONObject(extras.getString("message")));
                        DebugLog.logInfo("Social", "Go to message " + fromJson.summaryText());
                        Intent intent2 = new Intent(activity, GroupMessagesActivity.class);
                        intent2.putExtra("group_id", fromJson.getGroupId());
                        activity.startActivity(intent2);
                        return true;
                    } catch (Exception e) {
                        DebugLog.logError("Social", "" + e, e);
                    }
                } else if (string2.equals("addSession")) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("session", new JSONObject(extras.getString("session")));
                        jSONObject.put("msg_to_group", new JSONObject(extras.getString("msg_to_group")));
                        Iterator it = GroupMessage.parseGroupMessages(jSONObject).iterator();
                        while (it.hasNext()) {
                            GroupMessage groupMessage = (GroupMessage) it.next();
                            DebugLog.logInfo("Social", "group_id: " + groupMessage.getGroupId());
                            Group findGroup = getInstance().findGroup(groupMessage.getGroupId());
                            if (findGroup != null) {
                                // Only the first session of the first message whose group is known
                                // is used; it is stored in session_obj before the screen opens.
                                Session attempt = (Session) groupMessage.getSessions().get(0);
                                PrefsStore.putString2("session_obj", attempt.toJson().toString());
                                Intent intent3 = new Intent(activity, GroupMessagesActivity.class);
                                intent3.putExtra("group_id", groupMessage.getGroupId());
                                intent3.putExtra("session_id", attempt.pk);
                                activity.startActivity(intent3);
                                return true;
                            }
                        }
                        DebugLog.logInfo("Social", "I did not find a message I can use");
                    } catch (Exception e2) {
                        DebugLog.logError("Social", "" + e2, e2);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Dispatches a push by its method name; any parse or lookup error is logged and the push is
     * dropped.
     */
    public void handlePush(String str, Map map) {
        try {
            if (str.equals("addFollower")) {
                handlePushFollower(new JSONObject((String) map.get("user")));
            } else if (str.equals("addFollowerRequest")) {
                handlePushFollowerRequest(new JSONObject((String) map.get("user")));
            } else if (str.equals("addMember")) {
                handlePushMember(Integer.valueOf((String) map.get("group_pk")).intValue(), new JSONObject((String) map.get("user")));
            } else if (str.equals("addGroup")) {
                handlePushGroup(new JSONObject((String) map.get("group")));
            } else if (str.equals("addMessage") || str.equals("addAnnouncement")) {
                handleMessage(GroupMessage.fromJson(new JSONObject((String) map.get("message"))));
                refreshBatches();
            } else if (str.equals("addSession")) {
                handleMessages(GroupMessage.parseGroupMessages(GroupMessage.buildPayload(map)));
            }
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    /**
     * Sets each follower's can-follow-back flag to true only when the user is not in the following list.
     */
    public void markFollowBack() {
        HashSet hashSet = new HashSet();
        Iterator it = this.following.iterator();
        while (it.hasNext()) {
            hashSet.add(((SocialUser) it.next()).getPrimaryKey());
        }
        Iterator it2 = this.followers.iterator();
        while (it2.hasNext()) {
            SocialUser socialUser = (SocialUser) it2.next();
            socialUser.setCanFollowBack(!hashSet.contains(socialUser.getPrimaryKey()));
        }
    }

    public void refreshFollowRequests() {
        // Every refresh swaps in a new list from its callback, so references returned earlier by
        // the getters keep the old list. Errors leave the current data as it is.
        SocialUser.loadFollowRequests(new SocialUser.UserListCallback() {
            public void onUsers(ArrayList arrayList) {
                SocialManager.this.followRequests = arrayList;
                SocialManager.this.notifyFollowRequests();
            }

            public void onError(String str) {
            }
        });
    }

    public void refreshFollowers() {
        SocialUser.loadFollowers(new SocialUser.UserListCallback() {
            public void onUsers(ArrayList arrayList) {
                SocialManager.this.followers = arrayList;
                SocialManager.this.saveState();
                SocialManager.this.notifyFollowers();
            }

            public void onError(String str) {
            }
        });
    }

    public void refreshFollowing() {
        SocialUser.loadFollowing(new SocialUser.UserListCallback() {
            public void onUsers(ArrayList arrayList) {
                SocialManager.this.following = arrayList;
                SocialManager.this.saveState();
                SocialManager.this.notifyFollowing();
            }

            public void onError(String str) {
            }
        });
    }

    public void refreshGroups() {
        Group.fetchGroups(new Group.GroupsCallback() {
            public void onGroups(ArrayList arrayList) {
                SocialManager.this.groups = arrayList;
                SocialManager.this.sortGroups();
                SocialManager.this.saveState();
                SocialManager.this.notifyGroups();
            }

            public void onError(String str) {
            }
        });
    }

    /**
     * Listeners are held until removed here, so each addBatch needs a matching removeBatch.
     */
    public void removeBatch(BatchListener batchListener) {
        this.batches.remove(batchListener);
    }

    public void removeFollower(SocialUser socialUser) {
        Iterator it = this.followers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SocialUser socialUser2 = (SocialUser) it.next();
            if (socialUser2.getPrimaryKey() == socialUser.getPrimaryKey()) {
                this.followers.remove(socialUser2);
                break;
            }
        }
        saveState();
        notifyFollowers();
    }

    public void removeFollowing(SocialUser socialUser) {
        Iterator it = this.following.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SocialUser socialUser2 = (SocialUser) it.next();
            if (socialUser2.getPrimaryKey() == socialUser.getPrimaryKey()) {
                this.following.remove(socialUser2);
                break;
            }
        }
        DebugLog.logInfo(this.logTag, "We now have " + this.following.size() + " following");
        saveState();
        notifyFollowing();
    }

    public void removeGroupEntry(Group group) {
        TopicManager.getInstance().removeTopicsMatching(group);
        Iterator it = this.groups.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Group group2 = (Group) it.next();
            if (group2.getPk() == group.getPk()) {
                DebugLog.logInfo(this.logTag, "Removing " + group2.getName());
                this.groups.remove(group2);
                break;
            }
        }
        saveState();
        notifyGroups();
    }

    public void saveState() {
        PrefsStore.putString2("SOCIAL_SPACE", toJson().toString());
    }

    public void setListener(ManagerCallback managerCallback) {
        this.listener = managerCallback;
    }

    /**
     * First use loads saved state and starts polling after 10000 ms; later polls repeat every
     * 60000 ms whether or not the request fails.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            instance = fromJson(PrefsStore.getJsonObject("SOCIAL_SPACE"));
            instance.schedulePoll(10000);
        }
        return instance;
    }

    public void addBatch(BatchListener batchListener) {
        this.batches.add(batchListener);
    }

    /**
     * While a group is open, its messages are handled first and their session ids remembered; then
     * one pass adds only the first message that is not a repeated session to the notification
     * batch. With no open group, only the first message in the list is batched.
     */
    private void handleMessages(ArrayList arrayList) {
        Group currentGroup;
        if (arrayList.size() > 0) {
            ManagerCallback managerCallback = this.listener;
            if (managerCallback != null) {
                currentGroup = managerCallback.getCurrentGroup();
            } else {
                currentGroup = null;
            }
            int i = 0;
            if (currentGroup != null) {
                ArrayList arrayList2 = new ArrayList();
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    GroupMessage groupMessage = (GroupMessage) arrayList.get(i2);
                    if (currentGroup.getPk() == groupMessage.getGroupId()) {
                        handleMessage(groupMessage);
                        if (groupMessage.getSessions().size() > 0) {
                            Session attempt = (Session) groupMessage.getSessions().get(0);
                            arrayList2.add(Integer.valueOf(attempt.pk));
                        }
                    }
                }
                // Only the first message that is not a repeated session gets batched
                boolean notify = true;
                for (int i3 = 0; i3 < arrayList.size(); i3++) {
                    GroupMessage groupMessage2 = (GroupMessage) arrayList.get(i3);
                    if (groupMessage2.getSessions().size() > 0) {
                        Session attempt2 = (Session) groupMessage2.getSessions().get(0);
                        if (arrayList2.contains(Integer.valueOf(attempt2.pk))) {
                            processMessage(groupMessage2, false);
                            continue;
                        }
                        arrayList2.add(Integer.valueOf(attempt2.pk));
                    }
                    processMessage(groupMessage2, notify);
                    notify = false;
                }
            } else {
                while (i < arrayList.size()) {
                    processMessage((GroupMessage) arrayList.get(i), i == 0);
                    i++;
                }
            }
        }
        // Listeners and the callback are told even when the list is empty.
        refreshBatches();
        ManagerCallback managerCallback2 = this.listener;
        if (managerCallback2 != null) {
            managerCallback2.onMessagesChanged((GroupMessage) null);
        }
    }

    private void pollMessages() {
        GroupMessage.pingNewMessages(new GroupMessage.PingCallback() {
            public void onError(String str) {
                SocialManager.this.schedulePoll(60000);
            }

            public void onList(ArrayList arrayList) {
                SocialManager.this.handleMessages(arrayList);
                SocialManager.this.schedulePoll(60000);
            }
        });
    }

    private void schedulePoll(int i) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                SocialManager.this.pollMessages();
            }
        }, (long) i);
    }

    /**
     * Adds the follower only when it has a non-zero id and is not yet listed.
     */
    private void handlePushFollower(JSONObject jSONObject) {
        DebugLog.logInfo(this.logTag, "Push Follower" + jSONObject);
        if (jSONObject != null) {
            SocialUser socialUser = new SocialUser();
            socialUser.setPrimaryKey(jSONObject.optInt("id"));
            socialUser.setUsername(jSONObject.optString("username"));
            if (socialUser.getPrimaryKey() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid user id");
            } else if (findFollower(socialUser.getPrimaryKey()) != null) {
                DebugLog.logInfo(this.logTag, "User is already a follower");
            } else {
                DebugLog.logInfo(this.logTag, "Adding Follower!");
                addFollower(socialUser);
            }
        }
    }

    private void handlePushFollowerRequest(JSONObject jSONObject) {
        DebugLog.logInfo(this.logTag, "Push Follower Request");
        if (jSONObject != null) {
            SocialUser socialUser = new SocialUser();
            socialUser.setPrimaryKey(jSONObject.optInt("id"));
            socialUser.setUsername(jSONObject.optString("username"));
            if (socialUser.getPrimaryKey() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid user id");
            } else if (findFollowRequest(socialUser.getPrimaryKey()) != null) {
                DebugLog.logInfo(this.logTag, "Follower Request already exists");
            } else {
                DebugLog.logInfo(this.logTag, "Adding follower Request!");
                addFollowRequest(socialUser);
            }
        }
    }

    private void handlePushGroup(JSONObject jSONObject) {
        DebugLog.logInfo(this.logTag, "Push Group");
        if (jSONObject != null) {
            Group fromJson = Group.fromJson(jSONObject);
            if (fromJson.getPk() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid group id");
            } else if (findGroup(fromJson.getPk()) != null) {
                DebugLog.logInfo(this.logTag, "Group already added");
            } else {
                DebugLog.logInfo(this.logTag, "Adding Group!");
                addGroup(fromJson, true);
            }
        }
    }

    /**
     * Ignores pushes for a zero or unknown group, invalid users and existing members.
     */
    private void handlePushMember(int i, JSONObject jSONObject) {
        DebugLog.logInfo(this.logTag, i + ": Push Member " + jSONObject);
        if (i != 0 && jSONObject != null) {
            Group findGroup = findGroup(i);
            if (findGroup == null) {
                DebugLog.logInfo(this.logTag, "Group does not exists");
                return;
            }
            SocialUser fromJson = SocialUser.fromJson(jSONObject);
            if (fromJson == null) {
                DebugLog.logInfo(this.logTag, "Invalid user data");
            } else if (fromJson.getPrimaryKey() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid user id");
            } else if (findGroup.hasMember(fromJson)) {
                DebugLog.logInfo(this.logTag, "Group already contains this member");
            } else {
                DebugLog.logInfo(this.logTag, "Added Member to group");
                findGroup.getMembers().add(fromJson);
                notifyGroupChanged(findGroup);
            }
        }
    }

    /**
     * Removes the user from the matching group; when that user is the signed-in non-guest account,
     * the whole group entry is removed as well.
     */
    public void updateGroupUser(int i, SocialUser socialUser) {
        Group group;
        Iterator it = this.groups.iterator();
        while (true) {
            if (!it.hasNext()) {
                group = null;
                break;
            }
            group = (Group) it.next();
            if (group.getPk() == i) {
                group.removeMammal(socialUser);
                break;
            }
        }
        if (group != null) {
            saveState();
            notifyGroupChanged(group);
            Account current = Account.getCurrent();
            if (!Account.getCurrent().isGuest() && current.getUserPk() == socialUser.getPrimaryKey()) {
                removeGroupEntry(group);
            }
        }
    }
}
