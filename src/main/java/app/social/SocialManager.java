/*
 * Holds the app's social state: groups kept sorted by name, followed users, followers and pending
 * follow requests. It persists groups, following and followers as JSON under the SOCIAL_SPACE
 * preference and pushes changes to registered BatchListener objects. getInstance restores the
 * saved state and starts a Handler-driven poll that fetches new messages after 10 seconds and then
 * every 60 seconds. Push data enters through handlePush and notification taps through
 * openFromIntent. Incoming messages pass through handleMessages and processMessage, which
 * de-duplicate them by id, bump per-group unread counters, feed MessageBatch and tell the single
 * ManagerCallback. refresh reloads all four lists from the server, and each load replaces its list
 * in its own callback.
 */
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

public class SocialManager {
    private static SocialManager instance;
    /**
     * Registered BatchListener objects, added by addBatch and removed by removeBatch; every notify
     * method and refreshBatches walk this list.
     */
    private ArrayList batches = new ArrayList();
    private ArrayList followRequests;
    private ArrayList followers;
    private ArrayList following;
    private ArrayList groups;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the manager, and the poll runnables run on that thread.
     */
    private Handler handler;
    /**
     * Single callback; each setListener call replaces the previous one.
     */
    private ManagerCallback listener;
    /**
     * Epoch milliseconds of the last forced refresh; it stays 0 until the first one, which refresh
     * treats as app start.
     */
    private long lastRefresh;
    private String logTag;
    /**
     * Ids of messages already processed. toJson does not write it, so a new instance starts with
     * an empty list.
     */
    public ArrayList seenMessageIds;

    private void handleMessage(GroupMessage groupMessage) {
        // Always requests batching; used for pushed messages and for messages belonging to the
        // group the listener currently shows.
        processMessage(groupMessage, true);
    }

    /**
     * Orders groups by lowercased name, so "alpha" and "Alpha" compare as 0; sortGroups applies it
     * after groups are loaded or added.
     */
    private class GroupNameComparator implements Comparator {
        private GroupNameComparator() {
        }

        public int compareByName(Group group, Group other) {
            if (group.getName().toLowerCase().compareTo(other.getName().toLowerCase()) < 0) {
                return -1;
            }
            return group.getName().toLowerCase().compareTo(other.getName().toLowerCase()) > 0 ? 1 : 0;
        }

        public int compare(Object obj, Object obj2) {
            return compareByName((Group) obj, (Group) obj2);
        }
    }

    /**
     * Each update method receives the manager's own list object rather than a copy.
     */
    public interface BatchListener {
        void onGroupUpdated(Group group);

        void onRefresh();

        void updateFollowRequests(ArrayList followRequests);

        void updateFollowers(ArrayList followers);

        void updateFollowing(ArrayList following);

        void updateGroups(ArrayList groups);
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

    /**
     * Follow requests and seen ids are not written, so a restored instance has no follow requests
     * until refreshFollowRequests completes.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("groups", Group.toJsonArray(this.groups));
            json.put("following", SocialUser.toJsonArray(this.following));
            json.put("followers", SocialUser.toJsonArray(this.followers));
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
        return json;
    }

    /**
     * Keeps a per-group unread counter in the message_counts preference under
     * GROUP_<pk>_MSG_COUNT. A missing key reads as 0, so the first message stores 1. The counter
     * is capped at 9, so a stored 9 stays 9.
     */
    private void incrementMessageCount(int groupPk) {
        JSONObject jsonObject = PrefsStore.getJsonObject("message_counts");
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            int count = jsonObject.optInt("GROUP_" + groupPk + "_MSG_COUNT") + 1;
            if (count > 9) {
                count = 9;
            }
            jsonObject.put("GROUP_" + groupPk + "_MSG_COUNT", count);
            PrefsStore.putString2("message_counts", jsonObject.toString());
        } catch (JSONException e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    private void processMessage(GroupMessage groupMessage, boolean notify) {
        // lastSentText is compared with only one incoming message, because both branches clear it.
        // A matching message is skipped without being marked seen.
        if (GroupMessage.lastSentText != null && GroupMessage.lastSentText.equals(groupMessage.summaryText())) {
            GroupMessage.lastSentText = null;
        } else {
            GroupMessage.lastSentText = null;
            // The seen check comes before counting, batching and the callback, so a message
            // arriving by both poll and push is counted and batched once.
            if (!this.seenMessageIds.contains(groupMessage.getId())) {
                this.seenMessageIds.add(Integer.valueOf(groupMessage.getId()));
                if (groupMessage.countsAsUnread()) {
                    incrementMessageCount(groupMessage.getGroupId());
                }
                if (notify) {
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
     * A null JSON leaves the empty lists from the constructor; otherwise groups are sorted right
     * after loading so findGroup and the listeners see name order.
     */
    private static SocialManager fromJson(JSONObject json) {
        SocialManager manager = new SocialManager();
        if (json != null) {
            manager.groups = Group.fromJsonArray(json.optJSONArray("groups"));
            manager.sortGroups();
            manager.following = SocialUser.listFromJson(json.optJSONArray("following"));
            manager.followers = SocialUser.listFromJson(json.optJSONArray("followers"));
        }
        return manager;
    }

    public void addFollower(SocialUser follower) {
        this.followers.add(follower);
        notifyFollowers();
    }

    public void addFollowRequest(SocialUser requester) {
        this.followRequests.add(requester);
        notifyFollowRequests();
    }

    /**
     * With notify, notifyGroups updates the listeners and then saves; without it, the change is
     * only saved.
     */
    public void addGroup(Group group, boolean notify) {
        this.groups.add(group);
        sortGroups();
        if (notify) {
            notifyGroups();
            return;
        }
        saveState();
    }

    /**
     * Lists are cleared in place, so holders of the returned list objects see them empty;
     * listeners are not notified.
     */
    public void clear() {
        this.groups.clear();
        this.following.clear();
        this.followRequests.clear();
        this.followers.clear();
        saveState();
    }

    /**
     * Without force, this reloads only on the first call or after more than 1800000 ms (30
     * minutes). For example, a refresh 20 minutes ago is skipped. lastRefresh is stamped before
     * the loads, and their onError handlers do nothing, so a failed load still counts as a
     * refresh.
     */
    public void refresh(boolean force) {
        if (!force) {
            if (this.lastRefresh == 0) {
                DebugLog.logInfo(this.logTag, "App just opened. Refresh");
                force = true;
            } else if (System.currentTimeMillis() - this.lastRefresh > 1800000) {
                DebugLog.logInfo(this.logTag, "It has been more than 30 minutes");
                force = true;
            }
        }
        if (force) {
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

    public SocialUser findFollower(int userPk) {
        Iterator it = this.followers.iterator();
        while (it.hasNext()) {
            SocialUser follower = (SocialUser) it.next();
            if (follower.getPrimaryKey() == userPk) {
                return follower;
            }
        }
        return null;
    }

    public SocialUser findFollowing(int userPk) {
        Iterator it = this.following.iterator();
        while (it.hasNext()) {
            SocialUser user = (SocialUser) it.next();
            if (user.getPrimaryKey() == userPk) {
                return user;
            }
        }
        return null;
    }

    public SocialUser findFollowRequest(int userPk) {
        Iterator it = this.followRequests.iterator();
        while (it.hasNext()) {
            SocialUser requester = (SocialUser) it.next();
            if (requester.getPrimaryKey() == userPk) {
                return requester;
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
     * A pk of 0 or below always returns null and logs a miss.
     */
    public Group findGroup(int groupPk) {
        if (groupPk > 0) {
            Iterator it = this.groups.iterator();
            while (it.hasNext()) {
                Group group = (Group) it.next();
                if (group.getPk() == groupPk) {
                    return group;
                }
            }
        }
        DebugLog.logInfo(this.logTag, "Could not find group " + groupPk);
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
     * Returns true as soon as one group reports messaging enabled; the message_counts counters are
     * not consulted.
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

    /**
     * An exception from one listener is logged and ends the loop, so later listeners miss that
     * update.
     */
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
            // markFollowBack runs first so listeners receive followers whose flags match the
            // current following list.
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
            // The save follows the listener loop inside the try, so a listener exception skips it.
            saveState();
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    /**
     * Handles a notification tap from the intent extras. For groups addMessage or addAnnouncement,
     * it opens the messages screen for that message's group. For addSession, it rebuilds a payload
     * from the session and msg_to_group strings and opens the first parsed message whose group is
     * known. Returns true only when an activity was started; parse errors are logged and yield
     * false.
     */
    public static boolean openFromIntent(Activity activity, Intent intent) {
        if (intent != null) {
            BaseBundle extras = intent.getExtras();
            if (extras == null) {
                return false;
            }
            String model = extras.getString("model", "");
            String method = extras.getString("method", "");
            DebugLog.logInfo("Social", "model: " + model + " method: " + method);
            if (model.equals("groups")) {
                if (method.equals("addMessage") || method.equals("addAnnouncement")) {
                    try {
                        GroupMessage message = GroupMessage.fromJson(new JSONObject(extras.getString("message")));
                        DebugLog.logInfo("Social", "Go to message " + message.summaryText());
                        Intent messagesIntent = new Intent(activity, GroupMessagesActivity.class);
                        messagesIntent.putExtra("group_id", message.getGroupId());
                        activity.startActivity(messagesIntent);
                        return true;
                    } catch (Exception e) {
                        DebugLog.logError("Social", "" + e, e);
                    }
                } else if (method.equals("addSession")) {
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("session", new JSONObject(extras.getString("session")));
                        payload.put("msg_to_group", new JSONObject(extras.getString("msg_to_group")));
                        Iterator it = GroupMessage.parseGroupMessages(payload).iterator();
                        while (it.hasNext()) {
                            GroupMessage groupMessage = (GroupMessage) it.next();
                            DebugLog.logInfo("Social", "group_id: " + groupMessage.getGroupId());
                            Group group = getInstance().findGroup(groupMessage.getGroupId());
                            if (group != null) {
                                // An empty session list throws here; the catch below logs it and
                                // the method returns false without trying later messages.
                                Session attempt = (Session) groupMessage.getSessions().get(0);
                                // The first session's JSON is stored in the session_obj preference
                                // and its pk is passed as session_id alongside group_id.
                                PrefsStore.putString2("session_obj", attempt.toJson().toString());
                                Intent messagesIntent = new Intent(activity, GroupMessagesActivity.class);
                                messagesIntent.putExtra("group_id", groupMessage.getGroupId());
                                messagesIntent.putExtra("session_id", attempt.pk);
                                activity.startActivity(messagesIntent);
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
     * Dispatches on the push method name, parsing each needed data value as a JSON string. Any
     * parse, cast or lookup failure is logged and that push is dropped, and unknown methods are
     * ignored. Only the single-message branch calls refreshBatches here, because handleMessages
     * already does it for addSession.
     */
    public void handlePush(String method, Map data) {
        try {
            if (method.equals("addFollower")) {
                handlePushFollower(new JSONObject((String) data.get("user")));
            } else if (method.equals("addFollowerRequest")) {
                handlePushFollowerRequest(new JSONObject((String) data.get("user")));
            } else if (method.equals("addMember")) {
                // group_pk arrives as a decimal string; a non-numeric value throws and is caught
                // below.
                handlePushMember(Integer.valueOf((String) data.get("group_pk")).intValue(), new JSONObject((String) data.get("user")));
            } else if (method.equals("addGroup")) {
                handlePushGroup(new JSONObject((String) data.get("group")));
            } else if (method.equals("addMessage") || method.equals("addAnnouncement")) {
                handleMessage(GroupMessage.fromJson(new JSONObject((String) data.get("message"))));
                refreshBatches();
            } else if (method.equals("addSession")) {
                handleMessages(GroupMessage.parseGroupMessages(GroupMessage.buildPayload(data)));
            }
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
    }

    /**
     * Sets each follower's can-follow-back flag to true only when the user is not in the following list.
     */
    public void markFollowBack() {
        // A set of followed keys turns each follower's check into one lookup instead of a scan of
        // the following list.
        HashSet followingPks = new HashSet();
        Iterator it = this.following.iterator();
        while (it.hasNext()) {
            followingPks.add(((SocialUser) it.next()).getPrimaryKey());
        }
        Iterator followerIt = this.followers.iterator();
        while (followerIt.hasNext()) {
            SocialUser follower = (SocialUser) followerIt.next();
            follower.setCanFollowBack(!followingPks.contains(follower.getPrimaryKey()));
        }
    }

    public void refreshFollowRequests() {
        SocialUser.loadFollowRequests(new SocialUser.UserListCallback() {
            public void onUsers(ArrayList users) {
                // Follow requests are replaced and announced but not saved, since toJson does not
                // store them; on error the old list stays.
                SocialManager.this.followRequests = users;
                SocialManager.this.notifyFollowRequests();
            }

            public void onError(String errorMessage) {
            }
        });
    }

    public void refreshFollowers() {
        SocialUser.loadFollowers(new SocialUser.UserListCallback() {
            public void onUsers(ArrayList users) {
                // A successful load replaces the whole list, then saves and notifies; onError
                // leaves the previous list in place.
                SocialManager.this.followers = users;
                SocialManager.this.saveState();
                SocialManager.this.notifyFollowers();
            }

            public void onError(String errorMessage) {
            }
        });
    }

    public void refreshFollowing() {
        SocialUser.loadFollowing(new SocialUser.UserListCallback() {
            public void onUsers(ArrayList users) {
                SocialManager.this.following = users;
                SocialManager.this.saveState();
                SocialManager.this.notifyFollowing();
            }

            public void onError(String errorMessage) {
            }
        });
    }

    public void refreshGroups() {
        Group.fetchGroups(new Group.GroupsCallback() {
            public void onGroups(ArrayList groups) {
                // Server groups replace the local list and are re-sorted before saving so
                // persisted and announced order match.
                SocialManager.this.groups = groups;
                SocialManager.this.sortGroups();
                SocialManager.this.saveState();
                SocialManager.this.notifyGroups();
            }

            public void onError(String error) {
            }
        });
    }

    public void removeBatch(BatchListener batchListener) {
        this.batches.remove(batchListener);
    }

    public void removeFollower(SocialUser follower) {
        Iterator it = this.followers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SocialUser existing = (SocialUser) it.next();
            if (existing.getPrimaryKey() == follower.getPrimaryKey()) {
                // The loop breaks right after removal, so the iterator is not advanced past the
                // change. Saving and notifying happen even when no follower matched.
                this.followers.remove(existing);
                break;
            }
        }
        saveState();
        notifyFollowers();
    }

    public void removeFollowing(SocialUser user) {
        Iterator it = this.following.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SocialUser existing = (SocialUser) it.next();
            if (existing.getPrimaryKey() == user.getPrimaryKey()) {
                // Same first-match removal as removeFollower, applied to the following list.
                this.following.remove(existing);
                break;
            }
        }
        DebugLog.logInfo(this.logTag, "We now have " + this.following.size() + " following");
        saveState();
        notifyFollowing();
    }

    public void removeGroupEntry(Group group) {
        // Topics matching the group are removed before the group entry itself.
        TopicManager.getInstance().removeTopicsMatching(group);
        Iterator it = this.groups.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Group existing = (Group) it.next();
            if (existing.getPk() == group.getPk()) {
                DebugLog.logInfo(this.logTag, "Removing " + existing.getName());
                this.groups.remove(existing);
                break;
            }
        }
        saveState();
        notifyGroups();
    }

    public void saveState() {
        PrefsStore.putString2("SOCIAL_SPACE", toJson().toString());
    }

    public void setListener(ManagerCallback listener) {
        this.listener = listener;
    }

    public static SocialManager getInstance() {
        if (instance == null) {
            // The first call restores saved state and schedules the first poll 10 seconds later.
            instance = fromJson(PrefsStore.getJsonObject("SOCIAL_SPACE"));
            instance.schedulePoll(10000);
        }
        return instance;
    }

    public void addBatch(BatchListener batchListener) {
        this.batches.add(batchListener);
    }

    /**
     * When the listener shows a group, that group's messages are handled first with batching and
     * their session pks are recorded. The second pass then processes every message: one whose
     * session pk was already recorded is processed without batching, so a session shared to
     * several groups is batched once. Only the first other message reaching processMessage is
     * batched, even if it was already seen and has no effect. Without a current group, only index
     * 0 is batched. Listeners are refreshed and onMessagesChanged(null) fires even for an empty
     * list.
     */
    private void handleMessages(ArrayList messages) {
        Group currentGroup;
        if (messages.size() > 0) {
            ManagerCallback managerCallback = this.listener;
            if (managerCallback != null) {
                currentGroup = managerCallback.getCurrentGroup();
            } else {
                currentGroup = null;
            }
            int i = 0;
            if (currentGroup != null) {
                ArrayList sessionPks = new ArrayList();
                for (int index = 0; index < messages.size(); index++) {
                    GroupMessage groupMessage = (GroupMessage) messages.get(index);
                    if (currentGroup.getPk() == groupMessage.getGroupId()) {
                        handleMessage(groupMessage);
                        if (groupMessage.getSessions().size() > 0) {
                            Session attempt = (Session) groupMessage.getSessions().get(0);
                            sessionPks.add(Integer.valueOf(attempt.pk));
                        }
                    }
                }
                // Only the first message that is not a repeated session gets batched
                boolean notify = true;
                for (int index = 0; index < messages.size(); index++) {
                    GroupMessage groupMessage = (GroupMessage) messages.get(index);
                    if (groupMessage.getSessions().size() > 0) {
                        Session attempt = (Session) groupMessage.getSessions().get(0);
                        if (sessionPks.contains(Integer.valueOf(attempt.pk))) {
                            processMessage(groupMessage, false);
                            continue;
                        }
                        sessionPks.add(Integer.valueOf(attempt.pk));
                    }
                    processMessage(groupMessage, notify);
                    notify = false;
                }
            } else {
                while (i < messages.size()) {
                    processMessage((GroupMessage) messages.get(i), i == 0);
                    i++;
                }
            }
        }
        refreshBatches();
        ManagerCallback managerCallback = this.listener;
        if (managerCallback != null) {
            managerCallback.onMessagesChanged((GroupMessage) null);
        }
    }

    /**
     * Each poll reschedules itself 60 seconds later on both success and error, so the loop
     * continues after failures.
     */
    private void pollMessages() {
        GroupMessage.pingNewMessages(new GroupMessage.PingCallback() {
            public void onError(String message) {
                SocialManager.this.schedulePoll(60000);
            }

            public void onList(ArrayList messages) {
                SocialManager.this.handleMessages(messages);
                SocialManager.this.schedulePoll(60000);
            }
        });
    }

    private void schedulePoll(int delayMillis) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                SocialManager.this.pollMessages();
            }
        }, (long) delayMillis);
    }

    /**
     * Builds a follower from id and username only. An id of 0, which optInt also returns for a
     * missing or non-numeric value, is rejected, and existing followers are skipped.
     */
    private void handlePushFollower(JSONObject userJson) {
        DebugLog.logInfo(this.logTag, "Push Follower" + userJson);
        if (userJson != null) {
            SocialUser follower = new SocialUser();
            follower.setPrimaryKey(userJson.optInt("id"));
            follower.setUsername(userJson.optString("username"));
            if (follower.getPrimaryKey() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid user id");
            } else if (findFollower(follower.getPrimaryKey()) != null) {
                DebugLog.logInfo(this.logTag, "User is already a follower");
            } else {
                DebugLog.logInfo(this.logTag, "Adding Follower!");
                addFollower(follower);
            }
        }
    }

    /**
     * Same checks as handlePushFollower, applied to the follow-request list.
     */
    private void handlePushFollowerRequest(JSONObject userJson) {
        DebugLog.logInfo(this.logTag, "Push Follower Request");
        if (userJson != null) {
            SocialUser requester = new SocialUser();
            requester.setPrimaryKey(userJson.optInt("id"));
            requester.setUsername(userJson.optString("username"));
            if (requester.getPrimaryKey() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid user id");
            } else if (findFollowRequest(requester.getPrimaryKey()) != null) {
                DebugLog.logInfo(this.logTag, "Follower Request already exists");
            } else {
                DebugLog.logInfo(this.logTag, "Adding follower Request!");
                addFollowRequest(requester);
            }
        }
    }

    private void handlePushGroup(JSONObject groupJson) {
        DebugLog.logInfo(this.logTag, "Push Group");
        if (groupJson != null) {
            // A pk of 0 is rejected and a group already known by pk is ignored; a new group is
            // added, sorted, announced and saved.
            Group group = Group.fromJson(groupJson);
            if (group.getPk() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid group id");
            } else if (findGroup(group.getPk()) != null) {
                DebugLog.logInfo(this.logTag, "Group already added");
            } else {
                DebugLog.logInfo(this.logTag, "Adding Group!");
                addGroup(group, true);
            }
        }
    }

    private void handlePushMember(int groupPk, JSONObject userJson) {
        DebugLog.logInfo(this.logTag, groupPk + ": Push Member " + userJson);
        if (groupPk != 0 && userJson != null) {
            Group group = findGroup(groupPk);
            if (group == null) {
                DebugLog.logInfo(this.logTag, "Group does not exists");
                return;
            }
            SocialUser member = SocialUser.fromJson(userJson);
            if (member == null) {
                DebugLog.logInfo(this.logTag, "Invalid user data");
            } else if (member.getPrimaryKey() == 0) {
                DebugLog.logInfo(this.logTag, "Invalid user id");
            } else if (group.hasMember(member)) {
                DebugLog.logInfo(this.logTag, "Group already contains this member");
            } else {
                DebugLog.logInfo(this.logTag, "Added Member to group");
                // The member is added to the group's list in memory and announced, but saveState
                // is not called here, so it is written only by a later save.
                group.getMembers().add(member);
                notifyGroupChanged(group);
            }
        }
    }

    /**
     * Finds the group by pk and passes the user to removeMammal; when no group matches, nothing is
     * saved or announced. If the user is the signed-in non-guest account, the whole group entry is
     * removed too, which also drops its topics.
     */
    public void updateGroupUser(int groupPk, SocialUser user) {
        Group group;
        Iterator it = this.groups.iterator();
        while (true) {
            if (!it.hasNext()) {
                group = null;
                break;
            }
            group = (Group) it.next();
            if (group.getPk() == groupPk) {
                group.removeMammal(user);
                break;
            }
        }
        if (group != null) {
            saveState();
            notifyGroupChanged(group);
            Account current = Account.getCurrent();
            if (!Account.getCurrent().isGuest() && current.getUserPk() == user.getPrimaryKey()) {
                removeGroupEntry(group);
            }
        }
    }
}
