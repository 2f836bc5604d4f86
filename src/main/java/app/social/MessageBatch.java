/*
 * Collects incoming group messages into one shared batch so that a single delayed notification can
 * summarize them. addMessage drops stale and self-sent messages and starts a timer on the first
 * message it accepts. shouldNotify reports when that timer has run long enough and no recording or
 * shot-holding session is active. getSummary, getGroupNames and the two index finders then read
 * the batch to build notification text, resolving groups through SocialManager. clear and
 * removeGroup empty it and reset the timer.
 */
package app.social;

import android.content.Context;

import app.core.DataController;
import app.training.Account;
import app.training.Session;
import app.util.DebugLog;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class MessageBatch {
    private static MessageBatch instance;
    private String logTag = "MessageBundle";
    /**
     * Raw list that must hold only GroupMessage objects; the casts in getMessage, getSummary and
     * both finders depend on that.
     */
    private ArrayList messages = new ArrayList();
    /**
     * Time the first message of the current batch was accepted; null means the batch is empty or
     * was cleared, and then shouldNotify returns false.
     */
    private Calendar startTime;

    public MessageBatch() {
    }

    public static MessageBatch getInstance() {
        if (instance == null) {
            instance = new MessageBatch();
        }
        return instance;
    }

    public void addMessage(GroupMessage groupMessage) {
        // Ignore messages older than 12 seconds and messages sent by the current user
        Date date = Calendar.getInstance().getTime();
        // 12000 ms cutoff: a message stamped 15 seconds ago gives 15000 > 12000 and is dropped,
        // while a future timestamp gives a negative difference and is kept.
        if (date.getTime() - groupMessage.getTimestamp().getTime() > 12000) {
            return;
        }
        Account current = Account.getCurrent();
        SocialUser user = groupMessage.getUser();
        // Messages with no user are kept; only those whose sender key equals the signed-in
        // account's key are dropped.
        if (user != null && current.getUserPk() == user.getPrimaryKey()) {
            return;
        }
        // Only the first accepted message sets startTime, so the wait in shouldNotify runs from
        // the oldest message in the batch, not the newest.
        if (startTime == null) {
            startTime = Calendar.getInstance();
        }

        this.messages.add(groupMessage);
    }


    /**
     * Copies the message references but not startTime, so the copy's shouldNotify returns false
     * until addMessage is called on it.
     */
    public MessageBatch(MessageBatch other) {
        Iterator it = other.messages.iterator();
        while (it.hasNext()) {
            this.messages.add((GroupMessage) it.next());
        }
    }

    public int size() {
        return this.messages.size();
    }

    public boolean shouldNotify() {
        try {
            if (this.messages.size() == 0) {
                return false;
            }
            if (this.startTime == null) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            if (now == null) {
                return false;
            }
            // Integer division on elapsed milliseconds: 299999 ms gives 299 and keeps waiting,
            // while 300000 ms gives 300 and lets the check pass.
            if ((now.getTimeInMillis() - this.startTime.getTimeInMillis()) / 1000 < 300) {
                return false;
            }
            if (DataController.getInstance().recording) {
                return false;
            }
            Session attempt = DataController.getInstance().session;
            // Notifies only when there is no session or the session has no shots yet; any
            // exception along the way yields false.
            if (attempt == null || attempt.getShots().size() <= 0) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    public void clear() {
        this.startTime = null;
        this.messages.clear();
    }

    public GroupMessage getMessage(int index) {
        return (GroupMessage) this.messages.get(index);
    }

    /**
     * A message with at least one session counts as a session and any other as a plain message.
     * For example, 3 text messages and 1 session give the new_message plural for 3, then " • ",
     * then the new_session plural for 1. An empty batch returns an empty string.
     */
    public String getSummary(Context context) {
        StringBuilder sb = new StringBuilder();
        int messageCount = 0;
        int sessionCount = 0;
        for (GroupMessage groupMessage : (ArrayList<GroupMessage>) this.messages) {
            if (groupMessage.getSessions().size() > 0) {
                sessionCount++;
            } else {
                messageCount++;
            }
        }
        if (messageCount > 0) {
            sb.append(context.getResources().getQuantityString(R.plurals.new_message, messageCount, new Object[]{Integer.valueOf(messageCount)}));
        }
        if (sessionCount > 0) {
            if (sb.length() > 0) {
                sb.append(" • ");
            }
            sb.append(context.getResources().getQuantityString(R.plurals.new_session, sessionCount, new Object[]{Integer.valueOf(sessionCount)}));
        }
        return sb.toString();
    }

    public String getGroupNames() {
        StringBuilder sb = new StringBuilder();
        ArrayList listedGroupIds = new ArrayList();
        for (GroupMessage groupMessage : (ArrayList<GroupMessage>) this.messages) {
            // Group ids whose group cannot be found are neither named nor recorded, so they are
            // looked up again for each later message from that group.
            if (!listedGroupIds.contains(Integer.valueOf(groupMessage.getGroupId()))) {
                Group group = SocialManager.getInstance().findGroup(groupMessage.getGroupId());
                if (group != null) {
                    listedGroupIds.add(Integer.valueOf(groupMessage.getGroupId()));
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(group.getName());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Index of the first session-bearing message whose group is known, or -1; the result is meant
     * for getMessage.
     */
    public int findSessionIndex() {
        for (int i = 0; i < this.messages.size(); i++) {
            GroupMessage groupMessage = (GroupMessage) this.messages.get(i);
            if (groupMessage.getSessions().size() > 0 && SocialManager.getInstance().findGroup(groupMessage.getGroupId()) != null) {
                return i;
            }
        }
        return -1;
    }

    public int findMessageIndex() {
        DebugLog.logInfo(this.logTag, "messages size " + this.messages.size());
        for (int i = 0; i < this.messages.size(); i++) {
            GroupMessage groupMessage = (GroupMessage) this.messages.get(i);
            // Mirror of findSessionIndex for messages that carry no sessions.
            if (groupMessage.getSessions().size() == 0 && SocialManager.getInstance().findGroup(groupMessage.getGroupId()) != null) {
                return i;
            }
        }
        return -1;
    }

    public void removeGroup(int groupId) {
        try {
            for (int index = 0; index < this.messages.size(); index++) {
                GroupMessage groupMessage = (GroupMessage) this.messages.get(index);
                if (groupId == groupMessage.getGroupId()) {
                    this.messages.remove(groupMessage);
                    // remove(Object) shifts later elements left, so the index steps back to
                    // re-examine the slot the next message moved into; without this, adjacent
                    // messages of the same group would be skipped.
                    index--;
                }
            }
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
        // Resetting startTime once the batch is empty makes the next accepted message start a
        // fresh 300-second wait.
        if (this.messages.size() == 0) {
            this.startTime = null;
        }
    }
}
