/*
 * Models one social group on the client: its settings, members, pending join requests, goal and a
 * feed of messages, and wraps each server action on the group. Every server call first refuses
 * guests through its callback, then builds a JSON request and handles the reply in an ApiClient
 * response listener, updating this object or SocialManager where needed before notifying the
 * caller. Pages of messages from fetchMessages pass through addSession, which drops repeated ids,
 * folds a message carrying a session into an earlier message from the same user on the same day,
 * and otherwise keeps the list sorted newest id first. toJson and fromJson convert the group to
 * and from the server's JSON shape.
 */
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.training.Account;
import app.training.Session;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiCallback;
import com.velrazo.croberts.mantis.util.ApiClient;

import androidx.core.app.ShareCompat;

import java.nio.charset.StandardCharsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group {

    private String tag = "Group";
    private int groupPk;
    private String name;
    private String privacy = "open";
    private String visibility = "visible";
    /**
     * Holds SocialUser objects; the raw list is cast on every read, so adding anything else fails
     * at the first loop over it.
     */
    private ArrayList members;
    private boolean admin = false;
    private boolean messagingEnabled = false;
    /**
     * Filled by fromJson with SocialUser objects that carry only a primary key and a username.
     */
    private ArrayList pendingRequests;
    private String sortBy = "SHOTS";
    /**
     * Holds GroupMessage objects despite the name; addSession keeps it sorted by descending id,
     * except that messages with an id of zero or less are put at the front unsorted.
     */
    private ArrayList sessions;
    /**
     * Ids of positive-id messages already passed to addSession, including ones merged into another
     * message, so a re-fetched copy is refused with -2 instead of being counted twice.
     */
    private HashSet seenIds;
    private Goal goal = null;
    /**
     * Cleared by fetchMessages once a page holds fewer than 30 messages or an older-page fetch
     * adds nothing new.
     */
    private boolean hasMoreMessages = true;
    /**
     * Set false as each request goes out in fetchMessages; only setCanFetch turns it back on, so
     * automatic fetches stay blocked until a caller does so.
     */
    private boolean canFetch = true;
    /**
     * Smallest positive message id seen so far, -1 before any; sent as the paging cursor when
     * fetching older messages.
     */
    private int lastMessageId = -1;
    /**
     * Orders a message's sessions by pk, highest first: pks 3 and 7 compare as 1, so 7 comes
     * first.
     */
    private class PartScoreComparator implements Comparator{
        public int compareParts(Session a, Session b) {
            int aScore = a.pk;
            int bScore = b.pk;
            // A session whose pk is zero or less is placed before the other one whatever the
            // other's pk is.
            if (aScore <= 0) {
                return -1;
            }
            if (aScore > bScore) {
                return -1;
            }else if (aScore < bScore) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareParts((Session) lhs,(Session) rhs);
        }
    }
    /**
     * Orders group messages newest first by id: ids 12 and 40 compare as 1, so 40 is placed ahead
     * of 12.
     */
    private class DescendingIdComparator implements Comparator{
        public int compareSessions(GroupMessage a, GroupMessage b) {
            int aId = a.getId();

            int bId = b.getId();

            if (aId > bId) {
                return -1;
            }else if (aId < bId) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSessions((GroupMessage) lhs,(GroupMessage) rhs);
        }
    }

    /**
     * Result callbacks for the server calls below; each call reports either a result or an error
     * string, and guests get the sign-in message through onError.
     */
    public interface GroupsCallback {
        void onGroups(ArrayList groups);
        void onError(String error);
    }
    public interface ActionCallback{
        void onSuccess();
        void onError(String error);
    }
    public interface JoinCallback{
        void onResult(boolean isApproved);
        void onError(String error);
    }

    /**
     * Starts every collection empty so the getters and loops work on a new group before any JSON
     * is loaded.
     */
    public Group() {
        seenIds = new HashSet();
        sessions = new ArrayList();
        pendingRequests = new ArrayList();
        members = new ArrayList();

    }
    public int getPk() {
        return groupPk;
    }
    public void setPk(int pk) {
        groupPk = pk;
    }
    /**
     * Averages only members whose effective weekly score is above zero: scores 10, 0 and 20 give
     * 30 / 2 = 15. With no such member it returns 0 rather than dividing by zero.
     */
    public double getAverageScore() {
        double total = 0;
        int num = 0;
        for (Object o : members) {
            SocialUser u = (SocialUser) o;
            double score = u.getEffectiveWeeklyScore();
            if (score > 0) {
                num++;
                total += score;
            }
        }
        if (num > 0) {
            return total / num;
        }
        return 0;
    }
    public int getSessionCount() {
        return sessions.size();
    }
    /**
     * Returns null rather than throwing for an index outside the list, so callers must check the
     * result.
     */
    public GroupMessage getSession(int index) {
        if (index >= 0 && index < sessions.size()) {
            return (GroupMessage) sessions.get(index);
        }
        return null;
    }
    public String getName() {
        return name;
    }
    public void setCanFetch(boolean canFetch) {
        this.canFetch = canFetch;
    }
    /**
     * True only when no request is pending the reset of canFetch and the server has not signalled
     * the end of the history.
     */
    public boolean canFetchMore() {
        return (canFetch && hasMoreMessages);
    }
    /**
     * Sums each member's weekly session count.
     */
    public int getTotalShots() {
        int sum = 0;
        for (Object o : members) {
            SocialUser u = (SocialUser) o;
            sum += u.getWeeklySessionCount();
        }
        return sum;
    }
    /**
     * Sums each member's weekly shot count.
     */
    public int getTotalGoals() {
        int sum = 0;
        for (Object o : members) {
            SocialUser u = (SocialUser) o;
            sum += u.getWeeklyShotCount();
        }
        return sum;
    }
    public Goal getGoal() {
        return goal;
    }
    public int indexOfSession(GroupMessage session) {
        return sessions.indexOf(session);
    }
    public String getVisibility() {
        return visibility;
    }
    public String getPrivacy() {
        return privacy;
    }
    public ArrayList getPendingRequests() {
        return pendingRequests;
    }
    public String getSortBy() {
        return sortBy;
    }
    public boolean isMessagingEnabled() {
        return messagingEnabled;
    }
    public boolean isAdmin() {
        return admin;
    }
    public boolean hasMoreMessages() {
        return hasMoreMessages;
    }
    /**
     * Unlike getSession this is not bounds-checked; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeSession(int index) {
        sessions.remove(index);
    }
    public int findSessionIndex(GroupMessage message) {
        return sessions.indexOf(message);
    }
    public void setGoal(Goal goal) {
        this.goal = goal;
    }
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
    public void setMessagingEnabled(boolean messagingEnabled) {
        this.messagingEnabled = messagingEnabled;
    }
    public void setName(String s) {
        name = s;
    }
    /**
     * Any value other than "open" or "closed", including the empty string fromJson passes for a
     * missing key, falls back to "open"; a null argument throws on equals.
     */
    public void setPrivacy(String privacy) {
        if (privacy.equals("open") || privacy.equals("closed")) {
            this.privacy = privacy;
        }else{
            this.privacy = "open";
        }
    }
    private void addPendingRequest(SocialUser pendingRequest) {
        pendingRequests.add(pendingRequest);
    }
    // Finds the index of a message by the same user on the same day that the given one can be merged into.
    private Integer findMergeableSession(int startIndex, GroupMessage sessionGroup, boolean filter) {
        // Scans recursively from startIndex toward older messages; reaching the end of the list
        // returns null, meaning no merge target.
        if (startIndex < sessions.size()) {
            GroupMessage entry = (GroupMessage) sessions.get(startIndex);
            if (entry.getSessions().size() == 0) {
                // The filter flag is true only on the first call, so this check applies only to
                // the message at index 0: if it has no sessions and is older than the incoming
                // one, merging is refused outright.
                if (filter) {
                    if (sessionGroup.getId() > entry.getId()) {
                        return null;
                    }
                }
                return findMergeableSession(startIndex + 1, sessionGroup, false);
            }
            // Messages are only merged for the same user, compared by primary key.
            if (sessionGroup.getUser().getPrimaryKey() != entry.getUser().getPrimaryKey()) {
                return findMergeableSession(startIndex + 1, sessionGroup, false);
            }
            Calendar ourCal = Calendar.getInstance();
            Calendar theirCal = Calendar.getInstance();
            ourCal.setTime(entry.getTimestamp());
            theirCal.setTime(sessionGroup.getTimestamp());
            // Same day means same calendar year and day of year in the device's default time zone,
            // so two messages a minute apart across midnight are not merged.
            if (ourCal.get(Calendar.YEAR) != theirCal.get(Calendar.YEAR) || ourCal.get(Calendar.DAY_OF_YEAR) != theirCal.get(Calendar.DAY_OF_YEAR)) {
                return findMergeableSession(startIndex + 1, sessionGroup, false);
            }
            // A candidate is accepted only when no session-less message follows it or the first
            // one that does is not newer than the incoming message. For example, a candidate with
            // id 50, a following empty message with id 40 and an incoming id 45 merges, since 40
            // <= 45; an incoming id 30 does not.
            GroupMessage nextEmpty = findEmptySessionFrom(startIndex + 1);
            if (nextEmpty == null || nextEmpty.getId() <= sessionGroup.getId()) {
                // A message already holding 25 sessions is full, so the scan moves on to older
                // entries.
                if (entry.getSessions().size() >= 25) {
                    return findMergeableSession(startIndex + 1, sessionGroup, false);
                }
                return startIndex;
            }
            return findMergeableSession(startIndex + 1, sessionGroup, false);
        }
        return null;
    }
    /**
     * Returns the first message at or after startIndex that carries no sessions, or null if there
     * is none.
     */
    private GroupMessage findEmptySessionFrom(int startIndex) {
        if (startIndex < sessions.size()) {
            GroupMessage p = (GroupMessage) sessions.get(startIndex);
            if (p.getSessions().size() == 0) {
                return p;
            }
            return findEmptySessionFrom(startIndex + 1);
        }
        return null;
    }
    /**
     * Returns -2 for a repeated id, the index of the message it was merged into, or -1 when it was
     * added as its own entry.
     */
    public int addSession(GroupMessage session) {
        // Ids of zero or less skip both the repeat check and the cursor update, so such messages
        // are never rejected as repeats.
        if (session.getId() > 0) {
            if (seenIds.contains(session.getId())) {
                return -2;
            }
            seenIds.add(session.getId());
            // Keeps the smallest id seen: after ids 80 and 65 the cursor is 65, so the next older
            // page is requested from 65.
            if (lastMessageId == -1 || session.getId() < lastMessageId) {
                lastMessageId = session.getId();
            }
        }
        // Only a message that carries at least one session is a merge candidate; plain messages
        // always get their own entry.
        if (session.getSessions().size() > 0) {
            Integer mergeWith = findMergeableSession(0, session, true);
            if (mergeWith != null) {
                GroupMessage mergeSession = (GroupMessage) sessions.get(mergeWith);
                // Only the first session of the incoming message is moved into the target; the
                // incoming message itself is not added to the list.
                Session sc = (Session) session.getSessions().get(0);
                mergeSession.getSessions().add(sc);
                Collections.sort(mergeSession.getSessions(), new PartScoreComparator());
                // The merged entry takes the larger id, so it moves to its newer position when the
                // list is next sorted.
                if (session.getId() > mergeSession.getId()) {
                    mergeSession.setId(session.getId());
                }
                return mergeWith;
            }
        }
        // Positive-id messages are appended and the whole list re-sorted newest first; a
        // ConcurrentModificationException from the sort is logged instead of propagated.
        if (session.getId() > 0) {
            sessions.add(session);
            try {
                Collections.sort(sessions, new DescendingIdComparator());
            } catch (ConcurrentModificationException e) {
                DebugLog.logError(tag,"" + e,e);
            }
        }else{
            // Messages with no server id yet are put at the front without sorting.
            sessions.add(0, session);
        }
        return -1;
    }
    /**
     * Membership is decided by primary key, not object identity, so a separately loaded copy of a
     * user still matches.
     */
    public boolean hasMember(SocialUser u) {
        for (Object o : members) {
            if (((SocialUser) o).getPrimaryKey() == u.getPrimaryKey()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Null or empty falls back to "SHOTS", which also covers the empty string fromJson gets for a
     * missing "sort_by".
     */
    public void setSortBy(String sortBy) {
        if (sortBy == null || sortBy.equals("")) {
            this.sortBy = "SHOTS";
        }else{
            this.sortBy = sortBy;
        }
    }
    /**
     * Any value other than "hidden" or "visible" becomes "visible"; a null argument throws on
     * equals.
     */
    public void setVisibility(String visibility) {
        if (visibility.equals("hidden") || visibility.equals("visible")) {
            this.visibility = visibility;
        }else{
            this.visibility = "visible";
        }
    }
    /**
     * Marks every loaded message visible; messages fetched later are not affected.
     */
    public void markSessionsRead() {
        for (Object o : sessions) {
            GroupMessage meetv2 = (GroupMessage) o;
            meetv2.setVisible(true);
        }
    }
    public void sortSessions() {
        Collections.sort(sessions, new DescendingIdComparator());
    }
    /**
     * The unread counts for all groups share one JSON object in preferences, keyed per group: pk
     * 12 uses "GROUP_12_MSG_COUNT". Only this group's entry is zeroed before the object is written
     * back, and the group is then removed from the MessageBatch singleton.
     */
    public void resetMessageCount() {
        JSONObject ob = PrefsStore.getJsonObject("message_counts");
        if (ob == null) {
            ob = new JSONObject();
        }
        try {
            ob.put("GROUP_" + groupPk + "_MSG_COUNT", 0);
            DebugLog.logInfo(tag,"Setting count to 0 for " + groupPk);
            PrefsStore.putString2("message_counts", ob.toString());
            MessageBatch.getInstance().removeGroup(groupPk);
        } catch (JSONException e) {
            DebugLog.logError(tag,"" + e,e);
        }
    }
    /**
     * optInt yields 0 when this group's key is missing, so a group never counted reads as zero.
     */
    public int getMessageCount() {
        JSONObject ob = PrefsStore.getJsonObject("message_counts");
        if (ob != null) {
            return ob.optInt("GROUP_" + groupPk + "_MSG_COUNT");
        }
        return 0;
    }
    public ArrayList getMembers() {
        return members;
    }
    public void setMembers(ArrayList members) {
        this.members = members;
    }
    /**
     * Returns as soon as a second admin is found; an empty list or a single admin gives false.
     */
    public boolean hasMultipleAdmins() {
        int numAdmins = 0;
        for (Object o : members) {
            SocialUser one = (SocialUser) o;
            if (one.isAdmin()) {
                numAdmins++;
                if (numAdmins > 1) {
                    return true;
                }
            }
        }
        return numAdmins > 1;
    }
    /**
     * Returns the first member with the given primary key, or null when none matches.
     */
    public SocialUser findMemberByPk(int pk) {
        for (Object o : members) {
            SocialUser one = (SocialUser) o;
            if (one.getPrimaryKey() == pk) {
                return one;
            }
        }
        return null;
    }
    /**
     * Written in the server's shape (goal fields at the top level, pending requests by "pk"), so
     * fromJson reads it back.
     */
    private JSONObject toJson() {
        // Goal fields are written only when a goal is set; any exception is logged and the partly
        // filled object is still returned.
        JSONObject ob = new JSONObject();
        try {
            JSONObject settings = new JSONObject();
            settings.put("privacy", privacy);
            settings.put("visibility", visibility);
            ob.put("pk", groupPk);
            ob.put("name", name);
            ob.put("members", SocialUser.toJsonArray(members));
            ob.put("admin", admin);
            ob.put("settings", settings);
            ob.put("sort_by", sortBy);
            ob.put("messaging_enabled", messagingEnabled);
            if (goal != null) {
                ob.put("goal_name", goal.getGoalName());
                ob.put("goal_average", goal.getTarget());
                ob.put("goal_shots", goal.getTargetShots());
            }
            JSONArray pending = new JSONArray();
            JSONObject onePending;
            for (int c = 0; c < pendingRequests.size(); c++) {
                SocialUser user = (SocialUser) pendingRequests.get(c);
                onePending = new JSONObject();
                onePending.put("pk", user.getPrimaryKey());
                onePending.put("username", user.getUsername());
                pending.put(onePending);
            }
            ob.put("pending_member_requests", pending);
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        return ob;
    }
    /**
     * A null list gives an empty array; each element is cast to Group, so the list must hold only
     * groups.
     */
    static JSONArray toJsonArray(ArrayList list) {
        JSONArray arr = new JSONArray();
        if (list != null) {
            for (int c = 0; c < list.size(); c++) {
                arr.put(((Group) list.get(c)).toJson());
            }
        }
        return arr;
    }
    /**
     * Returns null for null input; missing keys fall back to org.json defaults such as 0, false
     * and the empty string, which the setters then map to their own defaults.
     */
    static Group fromJson(JSONObject groupdata) {
        if (groupdata == null) {
            return null;
        }
        Group group = new Group();
        // The goal is read from the same top-level object, matching the goal fields toJson writes
        // there.
        group.setGoal(Goal.fromJson(groupdata));
        group.setPk(groupdata.optInt("pk"));
        group.setSortBy(groupdata.optString("sort_by"));
        group.setName(groupdata.optString("name"));
        group.setMembers(SocialUser.listFromJson(groupdata.optJSONArray("members")));
        group.setAdmin(groupdata.optBoolean("admin"));
        group.setMessagingEnabled(groupdata.optBoolean("messaging_enabled"));
        JSONObject settings = groupdata.optJSONObject("settings");
        // Without a settings object the group keeps its default "open" privacy and "visible"
        // visibility.
        if (settings != null) {
            group.setPrivacy(settings.optString("privacy"));
            group.setVisibility(settings.optString("visibility"));
        }
        JSONArray pending = groupdata.optJSONArray("pending_member_requests");
        if (pending == null) {
            pending = new JSONArray();
        }
        for (int c = 0; c < pending.length(); c++) {
            JSONObject user = pending.optJSONObject(c);
            if (user != null) {
                SocialUser one = new SocialUser();
                one.setPrimaryKey(user.optInt("pk"));
                one.setUsername(user.optString("username"));
                // Entries whose pk is missing or zero are dropped, so every kept pending request
                // has a nonzero key.
                if (one.getPrimaryKey() != 0) {
                    group.addPendingRequest(one);
                }
            }
        }
        return group;
    }
    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped.
     */
    static ArrayList fromJsonArray(JSONArray array) {
        ArrayList list = new ArrayList();
        if (array != null) {
            for (int c = 0; c < array.length(); c++) {
                JSONObject one = array.optJSONObject(c);
                if (one != null) {
                    list.add(fromJson(one));
                }
            }
        }
        return list;
    }
    /**
     * Any reply is handed to onGroups with its "groups" array parsed; a reply without that key
     * gives an empty list, since there is no success check here.
     */
    static void fetchGroups(final GroupsCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        JSONObject request = new JSONObject();
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onGroups(Group.fromJsonArray(response.optJSONArray("groups")));
                }
            }
        };
        client.request("get-groups/",request);
    }
    /**
     * Unlike fetchGroups, the reply's "success" flag decides between delivering the "matches" list
     * and reporting the server's error text.
     */
    public static void searchGroups(String searchTerm, final GroupsCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("search_term", searchTerm);
        } catch (Exception e) {
            DebugLog.logError("Group", "" + e,e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success")) {
                    if (callback != null) {
                        callback.onGroups(Group.fromJsonArray(response.optJSONArray("matches")));
                    }
                } else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("search-groups/", request);
    }
    public void joinGroup(final JoinCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("group_pk", groupPk);
            request.put("V2", true);
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // "success" is read as a string because it can be "pending", which means the
                // request awaits approval and is reported as onResult(false); a JSON boolean true
                // also reads as "true".
                if (response.optString("success").equals("pending")) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }else if (response.optString("success").equals("true")) {
                    JSONObject groupJson = response.optJSONObject("group");
                    Group g = Group.fromJson(groupJson);
                    // Topic subscriptions depend on flags in the returned group JSON; g is
                    // non-null whenever groupJson is, so g.getPk() is reached only for a parsed
                    // group.
                    if (groupJson != null) {
                        if (groupJson.optBoolean("enabled_messages")) {
                            TopicManager.getInstance().addTopic(new SocialTopic("GROUP", g.getPk(), "MESSAGE"));
                        }
                        if (groupJson.optBoolean("enabled_announcements")) {
                            TopicManager.getInstance().addTopic(new SocialTopic("GROUP", g.getPk(), "ANNOUNCEMENT"));
                        }
                    }
                    if (g != null) {
                        SocialManager.getInstance().addGroup(g, false);
                    }
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("join-group/",request);
    }
    public void createGroup(final ActionCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        // Names are checked locally before any request: fewer than 5 or more than 50 characters,
        // or a null name, are rejected through the callback.
        if (name == null || name.length() < 5) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.group_error_short_name));
            }
            return;
        }else if (name.length() > 50) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.group_error_long_name));
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("name", name);
            request.put("privacy", privacy);
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success")) {
                    Group g = Group.fromJson(response.optJSONObject("group"));
                    SocialManager.getInstance().addGroup(g, false);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("create-group/",request);
    }
    /**
     * Sends the current settings and, when set, the goal; the local object is not changed by the
     * reply, only the callback is told.
     */
    public void editGroup(final ActionCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("group_pk", groupPk);
            request.put("privacy", privacy);
            request.put("visibility", visibility);
            request.put("sort_by", sortBy);
            if (goal != null) {
                request.put("goal_name", goal.getGoalName());
                request.put("goal_average", goal.getTarget());
                request.put("goal_shots", goal.getTargetShots());
            }
            // The name is only sent when it is within the allowed length
            if (name.length() >= 5 && name.length() <= 50) {
                request.put("name", name);
            }
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success")) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("edit-group/",request);
    }
    /**
     * Deleting is refused locally once the group has more than one member, and on success the
     * group is dropped from SocialManager.
     */
    public void deleteGroup(final ActionCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        if (members.size() > 1) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.ask_us_to_delete_group));
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("group_pk", groupPk);
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success")) {
                    SocialManager.getInstance().removeGroupEntry(Group.this);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("delete-group/", request);
    }
    /**
     * Inviting and adding are the same server call.
     */
    public void inviteMember(SocialUser newMemberWithIsAdmin, ActionCallback callback) {
        addMember(newMemberWithIsAdmin, callback);
    }
    /**
     * The admin flag sent for the new member is read from the passed user object.
     */
    public void addMember(final SocialUser newMemberWithIsAdmin, final ActionCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("group_pk", groupPk);
            request.put("user_to_add_pk", newMemberWithIsAdmin.getPrimaryKey());
            request.put("admin", newMemberWithIsAdmin.isAdmin());
            request.put("V2", true);
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                String success = response.optString("success");
                // "already a member" also counts as success but leaves the local member list
                // unchanged; only "true" adds the user returned by the server.
                if (success.equals("already a member") || success.equals("true")) {
                    if (success.equals("true")) {
                        SocialUser newMember = SocialUser.fromJson(response.optJSONObject("user"));
                        if (newMember != null) {
                            members.add(newMember);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("add-to-group/",request);
    }
    /**
     * The group name is URL-encoded as UTF-8; a null name makes encode throw.
     */
    public void shareInviteLink(Activity activity) throws UnsupportedEncodingException {
        String groupPkStr = String.valueOf(getPk());
        String groupName = getName();
        // The link carries the group pk and the encoded name as query parameters, and the message
        // text embeds both the plain name and the link.
        Uri dynamicLinkUri = Uri.parse(
                "https://train.example/join-group" +
                        "?group_pk=" + groupPkStr +
                        "&group_name=" + URLEncoder.encode(groupName, StandardCharsets.UTF_8.name()));
        String inviteMessage = "Hi,\n Click the below link to join " + groupName + ".\n" + dynamicLinkUri;
        Intent intent;
        // The share intent is typed as email text and offered through a chooser, so the user picks
        // the sending app.
        intent = ShareCompat.IntentBuilder.from(activity)
                .setType("message/rfc822")
                .setText(inviteMessage)
                .getIntent();
        intent.putExtra(Intent.EXTRA_SUBJECT, "Group Invite Link");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Send Group Invite"));
    }
    /**
     * Removes the first member with the same primary key; returning right after the removal ends
     * the for-each loop before it can throw ConcurrentModificationException.
     */
    public void removeMammal(SocialUser mammal) {
        for (Object o : members) {
            SocialUser one = (SocialUser) o;
            if (one.getPrimaryKey() == mammal.getPrimaryKey()) {
                members.remove(one);
                return;
            }
        }
    }
    public void leaveGroup(final ActionCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        // When this group's admin flag is set, leaving as the last member deletes the group
        // instead, and leaving as the only admin of a larger group is refused.
        if (isAdmin()) {
            if (members.size() == 1) {
                DebugLog.logInfo(tag,"I am the last member. We should delete this instead");
                deleteGroup(callback);
                return;
            }else if (!hasMultipleAdmins()) {
                DebugLog.logInfo(tag,"I am the only admin. STOP THIS!");
                if (callback != null) {
                    callback.onError(Utilities.getStringSafe(R.string.error_admin_leave));
                }
                return;
            }
        }
        JSONObject request = new JSONObject();
        try {
            request.put("group_pk", groupPk);
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success")) {
                    SocialManager.getInstance().removeGroupEntry(Group.this);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("leave-group/",request);
    }
    public void removeMember(final SocialUser user, boolean ignore, final ActionCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.please_signin));
            }
            return;
        }
        // With ignore false, removing someone from a one-member group deletes the group instead;
        // ignore true skips that shortcut.
        if (!ignore) {
            if (members.size() == 1) {
                deleteGroup(callback);
                return;
            }
        }
        // An admin cannot be removed unless at least two members are admins, so the group always
        // keeps one.
        if (user.isAdmin() && !hasMultipleAdmins()) {
            if (callback != null) {
                callback.onError(Utilities.getStringSafe(R.string.make_another_admin));
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("group_pk", groupPk);
            request.put("user_to_delete_pk", user.getPrimaryKey());
        } catch (Exception e) {
            DebugLog.logError(tag,"" + e,e);
        }
        DebugLog.logInfo(tag,"Removing " + user.getUsername() + " from " + getName());
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success")) {
                    // On success the change is passed to SocialManager by group pk; this object's
                    // member list is not edited here.
                    SocialManager.getInstance().updateGroupUser(groupPk, user);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }else if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        client.request("delete-from-group/",request);
    }
    public void fetchMessages(boolean getMore, boolean isManual, final ActionCallback onComplete) {
        int messageId;
        // Proceeds when loading the newest page or when older pages remain; a manual request may
        // skip the canFetch block, but an exhausted history stops older-page fetches either way.
        if (!getMore || hasMoreMessages) {
            if (isManual || canFetch) {
                if (Account.getCurrent().isGuest()) {
                    if (onComplete != null) {
                        onComplete.onError(Utilities.getStringSafe(R.string.please_signin));
                    }
                    return;
                }
                JSONObject request = new JSONObject();
                try {
                    request.put("group_pk", groupPk);
                    // Without a known cursor an older-page request is sent without message_id.
                    if (getMore) {
                        if (lastMessageId != -1) {
                            messageId = lastMessageId;
                            request.put("message_id", messageId);
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.logError(tag,"" + e,e);
                }
                // Cleared before the request goes out, so overlapping automatic fetches are
                // refused with "Fetch too soon"; a failed reply leaves it cleared.
                canFetch = false;
                DebugLog.logInfo(tag,"Get More!");
                ApiClient client = new ApiClient();
                client.callback = new ApiCallback.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("success")) {
                            boolean gotNew = false;
                            JSONArray messages = response.optJSONArray("messages");
                            if (messages != null) {
                                DebugLog.logInfo(tag,"I fetched " + messages.length() + " messages");
                                // A page below 30 messages is taken as the end of the history: 12
                                // messages clears hasMoreMessages.
                                if (messages.length() < 30) {
                                    hasMoreMessages = false;
                                }
                                for (int c = 0; c < messages.length(); c++) {
                                    JSONObject messageJson = messages.optJSONObject(c);
                                    GroupMessage meetv2 = GroupMessage.fromJson(messageJson);
                                    if (meetv2 != null) {
                                        // Messages the list already contains are skipped, so
                                        // gotNew records whether the page added anything.
                                        if (!sessions.contains(meetv2)) {
                                            gotNew = true;
                                            addSession(meetv2);
                                        }
                                    }
                                }
                                // An older-page fetch that adds nothing also ends paging, even if
                                // it returned 30 or more messages.
                                if (!gotNew && getMore) {
                                    hasMoreMessages = false;
                                }
                                sortSessions();
                            }
                            if (onComplete != null) {
                                onComplete.onSuccess();
                            }
                        }else if (onComplete != null) {
                            onComplete.onError(response.optString("error"));
                        }
                    }
                };
                client.request("get-messages",request);
                return;
            }
            DebugLog.logInfo(tag,"Fetch too soon");
            return;
        }
        DebugLog.logInfo(tag,"There are no more messages");
    }
}
