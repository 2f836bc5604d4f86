/*
 * Represents one group chat message and its remote operations. Messages come from server JSON
 * through fromJson, which ping, update and send responses use, or through parseGroupMessages,
 * which fans one shared Session out into a message per group. Attached Sessions are kept in
 * descending pk order, and the first one drives summaryText. pingNewMessages, send, update and
 * deleteRemotely each build a JSON body, call ApiClient and report through ResultCallback or
 * PingCallback; all four stop with onError for a guest account before building a request. The
 * newest pinged id persists in PrefsStore and sets the next ping's last_id.
 */
package app.social;

import android.content.Context;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.core.DataController;
import app.training.Account;
import app.training.Session;

import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessage {
    public boolean isAnnouncement() {
        return announcement;
    }

    /**
     * Sent by send() and read from the announcement key; it is false when the key is absent.
     */
    private boolean announcement;

    public SocialUser getUser() {
        return user;
    }

    private SocialUser user;
    private int groupId;
    private int id; // PK of message
    /**
     * Stays null until a positive seconds value, setTimestamp or send sets it; getAgeSeconds, and
     * through it countsAsUnread, dereference it.
     */
    private Date timestamp;
    private Date updatedAt;
    private boolean editable;
    /**
     * Only setSessionFlag assigns this, and only for a non-guest account; otherwise it stays
     * false.
     */
    private boolean mine;
    public boolean isSessionFlag() {
        return sessionFlag;
    }

    private boolean sessionFlag;
    private String tag = "Message";
    private boolean visible = true;

    public int getId() {
        return id;
    }

    /**
     * Static, so all messages share one value; send() overwrites it before the request is
     * answered, whether or not the send succeeds.
     */
    public static String lastSentText;

    public ArrayList getSessions() {
        return sessions;
    }

    /**
     * Raw list holding Session objects; addSession keeps it in descending pk order.
     */
    private ArrayList sessions = new ArrayList();

    public GroupMessage() {

    }

    /**
     * Persists id under PingMessages so that the next pingNewMessages can ask only for newer
     * messages.
     */
    public static void saveLastMessageId(int id) {
        PrefsStore.putInt2(PingMessages, id);
    }

    // Read from API response
    public static GroupMessage fromJson(JSONObject Obj) {
        // A null input yields null, which the response handlers in pingNewMessages, update and
        // send check for.
        if (Obj == null)
            return null;

        GroupMessage msg = new GroupMessage();

        SocialUser user = new SocialUser();
        // The author fields sit at the top level of the message object, beside the message fields,
        // not in a nested user object.
        JSONObject userObj = Obj;

        user.setPrimaryKey(userObj.optInt("user_pk"));
        user.setUsername(userObj.optString("username"));
        user.setProfilePicUrl(userObj.optString("profile_pic"));

        msg.setId(Obj.optInt("pk"));
        msg.setText(Obj.optString("text"));
        msg.setGroupId(Obj.optInt("group_pk"));
        msg.setUser(user);
        // optLong gives 0 for a missing key, and both seconds setters ignore values at or below 0.
        // A missing time_stamp therefore leaves timestamp null, and a missing time_updated leaves
        // updatedAt null.
        msg.setTimestampSeconds(Obj.optLong("time_stamp"));
        msg.setUpdatedAtSeconds(Obj.optLong("time_updated"));
        msg.setAnnouncement(Obj.optBoolean("announcement"));

        // Each message may have a session attached to it
        JSONObject sessionObj = Obj.optJSONObject("session");

        if (sessionObj != null) {
            try {
                // gunType is copied onto the Session before readFromJson. A JSONException while
                // reading is logged, and the message is still returned, just without a session.
                int gunType = sessionObj.optInt("gun_type");
                Session attempt = Session.forGunType(gunType);
                attempt.gunType = gunType;

                attempt.readFromJson(sessionObj);

                msg.addSession(attempt);
            } catch (JSONException e) {
                DebugLog.logError("Message", ""+e,e);
            }
        }

        return msg;
    }

    /**
     * Orders sessions by descending pk: for pks 5 and 9, compare(5, 9) returns 1, so 9 sorts
     * ahead. When lhs.pk is 0 or less it returns -1 whatever rhs holds.
     */
    private class ScoreComparator implements Comparator {
        public int compareScores(Session lhs, Session rhs) {
            // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
            if (lhs.pk <= 0) {
                return -1;
            } else if (lhs.pk > rhs.pk) {
                return -1;
            } else if (lhs.pk < rhs.pk) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareScores((Session)lhs, (Session)rhs);
        }
    }

    /**
     * Re-sorts the whole list after every add, so index 0, which summaryText reads, holds the
     * highest pk.
     */
    public void addSession(Session attempt) {
        sessions.add(attempt);

        // sort sessions in descending order of pk
        Collections.sort(sessions, new ScoreComparator());

    }

    // Describe the session present in a message
    public String describeSessions(Context context) {
        // Shot counts are summed per fireType 1, 2 and 3 into the live, dry and CO2 segments. A
        // session of any other fireType still adds to the score average but to no count, and a
        // segment whose total is zero is left out.
        String description = "";
        int totalLive = 0;
        int totalDry = 0;
        int totalCO2 = 0;
        double totalScore = 0;
        double avgScore = 0;
        double scoreFactor = 100.0;

        int numSessions = sessions.size();

        for (Object o : sessions) {
            Session attempt = (Session)o;

            if (attempt.fireType == 1)
                totalLive += attempt.getShotCount();
            else if (attempt.fireType == 2)
                totalDry += attempt.getShotCount();
            else if (attempt.fireType == 3)
                totalCO2 += attempt.getShotCount();

            totalScore += attempt.averageScore;
        }

        // Rounds the mean to two decimals and avoids dividing by zero, leaving 0.0 when there are
        // no sessions. Scores 91.234 and 88.0 give 179.234 / 2 * 100 = 8961.7, which rounds to
        // 8962 and then becomes 89.62.
        if (numSessions > 0)
            avgScore = Math.round(totalScore / numSessions * scoreFactor) / scoreFactor;

        if (totalLive > 0)
            description += totalLive + " " + context.getString(R.string.live) + " • ";

        if (totalDry > 0)
            description += totalDry + " " + context.getString(R.string.dry) + " • ";

        if (totalCO2 > 0)
            description += totalCO2 + " " + context.getString(R.string.co2) + " • ";

        String sessionString = "";

        if (numSessions == 1)
            sessionString = context.getString(R.string.session);
        else
            sessionString = context.getString(R.string.sessions);

        String averageScoreString = context.getString(R.string.average_score);;
        // numSessions both selects the plural form and fills its format argument.
        String newSessionsString = context.getResources().getQuantityString(R.plurals.new_session, numSessions, numSessions);
        description += newSessionsString + " • " + avgScore + " " + averageScoreString;

        return description;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }


    public int getGroupId() {
        return groupId;
    }

    public static final String PingMessages = "last_message_id";
    // Returns the ID/PK of the last message read during message ping
    public static int loadLastMessageId() {
        return PrefsStore.getInt(PingMessages, 0);
    }

    /**
     * Divides the millisecond difference by 1000 with truncation: a message 90.7 s old gives 90,
     * and a timestamp in the future gives a negative age.
     */
    public long getAgeSeconds() {
        long messageTime = timestamp.getTime();
        Calendar now = Calendar.getInstance();

        long nowTime = now.getTimeInMillis();

        long diffMs = (nowTime - messageTime)/1000L;

        return diffMs;
    }

    // Member status, session, drill, etc
    public String summaryText() {
        // Without sessions the raw text is returned, which may be null. Otherwise the highest-pk
        // session is summarised as drill name, shot count, fire type, shots label and average
        // score. A fireType outside 1 to 3 leaves only a single space between the count and the
        // label.
        Context context = DataController.getInstance().context;

        if (sessions.size() == 0)
            return text;

        Session firstSession = (Session)sessions.get(0);

        String shotsString = context.getString(R.string.shots);
        String averageScoreString = context.getString(R.string.average_score);
        String fireTypeString = " ";

        if (firstSession.fireType == 3)
            fireTypeString = " " + context.getString(R.string.co2) + " ";
        else if (firstSession.fireType == 2)
            fireTypeString = " " + context.getString(R.string.dry) + " ";
        else if (firstSession.fireType == 1)
            fireTypeString = " " + context.getString(R.string.live) + " ";

        // Locale.US keeps a dot as the decimal separator whatever the device locale, and %.1f
        // rounds to one decimal, so 87.46 shows as 87.5.
        String theText = firstSession.drillName + " • " + firstSession.getShotCount() + fireTypeString + shotsString + " • " + String.format(Locale.US, "%.1f", firstSession.averageScore) + " " + averageScoreString;

        return theText;
    }

    // Show this message? Hide from user?
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Converts epoch seconds to milliseconds; zero or negative input is ignored and leaves the
     * previous timestamp.
     */
    public void setTimestampSeconds(long time) {
        if (time > 0L) {
            Calendar calTime = java.util.Calendar.getInstance();
            calTime.setTimeInMillis(((long)time) * 1000L);
            timestamp = calTime.getTime();
        }
    }

    /**
     * A null argument is replaced by the current time, so messages built by parseGroupMessages get
     * a timestamp even when timeStamp came back null.
     */
    public void setTimestamp(Date timestamp) {
        if (timestamp == null)
            this.timestamp = java.util.Calendar.getInstance().getTime();
        else
            this.timestamp = timestamp;
    }

    public void setUpdatedAtSeconds(long time) {
        if (time > 0L) {
            Calendar calTime = java.util.Calendar.getInstance();
            calTime.setTimeInMillis(((long)time) * 1000L);
            setUpdatedAt(calTime.getTime());
        }
    }

    /**
     * Accepts null; update() passes the returned message's value, which is null when time_updated
     * was missing.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads user.getPrimaryKey() for a non-guest account, so setUser must come first; for a guest,
     * mine keeps its old value.
     */
    public void setSessionFlag(boolean sessionFlag) {
        this.sessionFlag = sessionFlag;

        Account me = Account.getCurrent();
        if (!me.isGuest()) {
            this.mine = (me.getUserPk() == user.getPrimaryKey());
        }
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUser(SocialUser user) {
        this.user = user;
    }

    private String text;

    public boolean isMine() {
        return mine;
    }

    public boolean isEditable() {
        return editable;
    }

    // A message from another member that is less than a day old counts as unread
    public boolean countsAsUnread() {
        // A message that originated from a Session never counts
        if (sessions.size() > 0)
            return false;

        // Needs timestamp and user set, since getAgeSeconds and the author comparison dereference
        // them. 86400 s is 24 hours, and a message exactly that old still counts.
        long ageSeconds = getAgeSeconds();

        // Text message
        if (ageSeconds > 86400L)
            return false;
        else {
            boolean isMine = Account.getCurrent().getUserPk() == this.getUser().getPrimaryKey();
            return !isMine;
        }
    }


    /**
     * Both map values must be JSON text under the keys session and msg_to_group, which is what
     * parseGroupMessages reads. A parse failure is logged, and the object keeps whatever was put
     * before it, so a bad msg_to_group leaves only session. No time_stamp is copied, so parsing
     * this payload falls back to the session's time.
     */
    public static JSONObject buildPayload(Map map) {
        JSONObject Obj = new JSONObject();

        try {
            Obj.put("session", new JSONObject((String)map.get("session")));
            Obj.put("msg_to_group", new JSONObject((String)map.get("msg_to_group")));
        } catch (Exception e) {
            DebugLog.logError("Message", ""+e, e);
        }

        return Obj;
    }

    /**
     * msg_to_group maps message-id strings to group ids. One message is made for each id whose
     * group SocialManager knows, and every message shares the same Session and SocialUser
     * instances. Ids for unknown groups are skipped, and a non-numeric id makes Integer.valueOf
     * throw out of this method.
     */
    public static ArrayList parseGroupMessages(JSONObject Obj) {
        ArrayList list = new ArrayList();
        JSONObject group_messages = Obj.optJSONObject("msg_to_group");

        if (group_messages != null) {
            Iterator<?> keys = group_messages.keys();

            // We reference the session just once
            JSONObject sessionObj = Obj.optJSONObject("session");
            Session attempt = null;

            Date timeStamp = null;
            SocialUser user = null;

            // A missing session makes sessionObj null; the session is then skipped and an empty
            // list is returned.
            if (sessionObj != null) try {
                int gunType = sessionObj.optInt("gun_type");
                attempt = Session.forGunType(gunType);
                attempt.gunType = gunType;
                attempt.readFromJson(sessionObj);

                long unixTime = Obj.optLong("time_stamp");

                // Here time_stamp goes straight into Date.setTime, so it is read as epoch
                // milliseconds, unlike fromJson, which multiplies seconds by 1000.
                if (unixTime > 0L) {
                    DebugLog.logInfo("Message", "time_stamp: " + unixTime);
                    timeStamp = new Date();
                    timeStamp.setTime(unixTime);
                } else {
                    timeStamp = attempt.getTimeStamp();
                }

                // Builds the user/author object
                user = new SocialUser();

                // The author comes from the session object, and the picture key here is
                // profile_pic_url rather than fromJson's profile_pic.
                user.setPrimaryKey(sessionObj.optInt("user_pk"));
                user.setUsername(sessionObj.optString("username"));
                user.setProfilePicUrl(sessionObj.optString("profile_pic_url"));
            } catch (JSONException e) {
                DebugLog.logError("Message", ""+e, e);
            }

            // Create a unique message for each group
            if (sessionObj != null && attempt != null) {
                // If reading threw after attempt was assigned, messages are still built, with a
                // null user and a timestamp of now.
                while (keys.hasNext()) {
                    String msgID = (String) keys.next();

                    int groupId = group_messages.optInt(msgID);

                    Group group = SocialManager.getInstance().findGroup(groupId);

                    if (group != null) {
                        GroupMessage message = new GroupMessage();
                        message.setId(Integer.valueOf(msgID));
                        message.setGroupId(group.getPk());
                        message.setUser(user);
                        message.setTimestamp(timeStamp);
                        // SocialUser composed a session
                        message.addSession(attempt);

                        list.add(message);
                    }
                }
            } else {
                DebugLog.logInfo("Message", "Session is null");
            }
        }
        else {
            DebugLog.logInfo("Message", "msg_to_group is null");
        }

        return list;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public interface ResultCallback {
        void onSuccess();

        void onError(String message);
    }

    public interface PingCallback {
        void onList(ArrayList list);
        void onError(String message);
    }


    /**
     * Equality is by id alone, so text, group and sessions are ignored, and any two messages whose
     * id is still 0 compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GroupMessage)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        GroupMessage rhs = (GroupMessage)obj;
        boolean result = (rhs.getId() == this.getId());

        return result;
    }

    /**
     * Three gates run in order: the app must be in the foreground, SocialManager.hasUnread() must
     * be true, and the account must not be a guest. Each failure reports onError with a fixed
     * string and returns without a request. callback may be null at every step.
     */
    public static void pingNewMessages(PingCallback callback) {
        // Are we in the background?
        if (!BuildFlags.appInForeground) {
            if (callback != null)
                callback.onError("Ping disabled.  App is in the background");

            return;
        }

        // Are we in a group?
        SocialManager manager = SocialManager.getInstance();

        if (!manager.hasUnread()) {
            if (callback != null)
                callback.onError("Ping disabled.  Not in a group with messaging");

            return;
        }

        Account me = Account.getCurrent();
        if (me.isGuest()) {
            if (callback != null)
                callback.onError("Ping disabled.  Not logged in");

            return;
        }

        JSONObject inputJSON = new JSONObject();

        try {
            // V2 syntax for message-ping
            inputJSON.put("V2", true);

            int lastId = loadLastMessageId();

            // last_id is left out when nothing is stored (0); a stored 41 sends 42.
            if (lastId > 0)
                inputJSON.put("last_id", lastId + 1);
        } catch (Exception e) {
            DebugLog.logError("Message", ""+e, e);
        }

        ApiClient client = new ApiClient();

        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject Obj) {
                boolean ok = Obj.optBoolean("success");

                if (ok) {
                    ArrayList list = new ArrayList();

                    JSONArray messages = Obj.optJSONArray("messages");

                    if (messages != null) {
                        boolean savedId = false;

                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject messageJSON = messages.optJSONObject(i);
                            GroupMessage message = GroupMessage.fromJson(messageJSON);

                            if (message != null) {
                                list.add(message);

                                // Only the first message parsed has its id saved, so the stored
                                // value follows the server's ordering of the messages array.
                                if (!savedId) {
                                    savedId = true;

                                    GroupMessage.saveLastMessageId(message.getId());
                                }
                            }
                        }
                    }

                    // On success the callback always gets a list, which is empty when messages is
                    // missing or every entry failed to parse.
                    if (callback != null)
                        callback.onList(list);
                } else {
                    if (callback != null)
                        callback.onError(Obj.optString("error"));
                }
            }
        };

        client.request("ping-messages", inputJSON);
    }

    /**
     * Sends group_pk and pk to remove-message; only the callback learns the outcome, and this
     * object, including its id, is left as it is.
     */
    public void deleteRemotely(ResultCallback callback) {
        if (id <= 0) {
            if (callback != null)
                callback.onError("This message cannot be deleted");

            return;
        }

        if (Account.getCurrent().isGuest()) {
            if (callback != null)
                callback.onError(Utilities.getStringSafe(R.string.please_signin));

            return;
        }

        JSONObject Obj = new JSONObject();

        try {
            Obj.put("group_pk", groupId);
            Obj.put("pk", id);
        } catch (Exception e) {
            DebugLog.logError("Message", ""+e, e);
        }

        DebugLog.logInfo(tag, Obj.toString());

        ApiClient client = new ApiClient();

        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject Obj) {
                boolean ok = Obj.optBoolean("success");

                if (ok) {
                    if (callback != null)
                        callback.onSuccess();
                }
                else {
                    if (callback != null)
                        callback.onError(Obj.optString("error"));
                }
            }
        };

        client.request("remove-message", Obj);
    }

    /**
     * Sends pk and text to update-message. On success the local text becomes summaryText() of the
     * returned message. That is the message's text when it has no session and a session summary
     * otherwise, and updatedAt is copied even when null.
     */
    public void update(ResultCallback callback) {
        if (id <= 0) {
            if (callback != null)
                callback.onError("This message cannot be updated");

            return;
        }

        if (Account.getCurrent().isGuest()) {
            if (callback != null)
                callback.onError(Utilities.getStringSafe(R.string.please_signin));

            return;
        }

        JSONObject Obj = new JSONObject();

        try {
            Obj.put("pk", id);
            Obj.put("text", text);
        } catch (Exception e) {
            DebugLog.logError("Message", ""+e, e);
        }

        ApiClient client = new ApiClient();

        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject Obj) {
                boolean ok = Obj.optBoolean("success");

                if (ok) {
                    GroupMessage message = GroupMessage.fromJson(Obj.optJSONObject("message"));
                    if (message != null) {
                        setText(message.summaryText());
                        setUpdatedAt(message.getUpdatedAt());
                    }

                    if (callback != null)
                        callback.onSuccess();
                }
                else {
                    if (callback != null)
                        callback.onError(Obj.optString("error"));
                }
            }
        };

        client.request("update-message", Obj);
    }

    // Sends this message to the backend
    public void send(ResultCallback callback) {
        // Before the request, user becomes the current account's summary and timestamp becomes the
        // local time, so both are set even if sending fails. The server id is applied only on
        // success with a parseable message in the response; otherwise id keeps its old value.
        Account account = Account.getCurrent();

        if (account.isGuest()) {
            if (callback != null)
                callback.onError(Utilities.getStringSafe(R.string.please_signin));

            return;
        }

        // The message user is always the current account
        user = account.toSummary();

        // Local time
        timestamp = java.util.Calendar.getInstance().getTime();

        JSONObject Obj = new JSONObject();

        try {
            Obj.put("group_pk", groupId);
            Obj.put("text", text);
            Obj.put("announcement", announcement);
        } catch (Exception e) {
            DebugLog.logError("Message", "" + e, e);
        }

        lastSentText = text;

        ApiClient client = new ApiClient();

        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject Obj) {
                boolean ok = Obj.optBoolean("success");

                if (ok) {
                    GroupMessage message = GroupMessage.fromJson(Obj.optJSONObject("message"));

                    if (message != null) {
                        setId(message.getId());

                        // Prevent dupes
                        SocialManager.getInstance().seenMessageIds.add(GroupMessage.this.getId());

                        DebugLog.logInfo(tag, "Sent! " + getId());
                    }

                    if (callback != null)
                        callback.onSuccess();
                } else {
                    if (callback != null)
                        callback.onError(Obj.optString("error"));
                }
            }
        };

        client.request("send-message", Obj);
    }

    public void setAnnouncement(boolean announcement) {
        this.announcement = announcement;
    }
}
