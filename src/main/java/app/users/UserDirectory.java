package app.users;

import android.os.Handler;
import android.os.Looper;

import app.social.Group;
import app.social.SocialManager;
import app.social.SocialUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users the app keeps copies of: the members of the cached groups and the followed users
 * (SocialManager). After a session sync the server sends the users whose stats changed.
 */
public class UserDirectory {
    private static UserDirectory instance;

    public static UserDirectory getInstance() {
        if (instance == null) {
            instance = new UserDirectory();
        }
        return instance;
    }

    /**
     * Replaces each held copy of a sent user (matched by pk), keeping the group's admin flag and
     * the follow-back flag of the copy it replaces. A null or empty array changes nothing. The
     * sync reply arrives on a network thread, so the lists are changed on the main thread.
     */
    public void updateUsers(final JSONArray users) {
        if (users == null || users.length() == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                replaceUsers(users);
            }
        });
    }

    /**
     * Runs on the main thread, posted from updateUsers. A user can sit in several groups and in
     * the following list, and every list holding that pk gets its copy replaced. State is saved
     * and listeners notified once per batch, and only when something was replaced.
     */
    private void replaceUsers(JSONArray users) {
        SocialManager manager = SocialManager.getInstance();
        boolean changed = false;
        for (int i = 0; i < users.length(); i++) {
            // Entries that are not JSON objects give null here and are skipped.
            JSONObject json = users.optJSONObject(i);
            if (json == null) {
                continue;
            }
            for (Object group : manager.getGroups()) {
                changed |= replace(((Group) group).getMembers(), json);
            }
            changed |= replace(manager.getFollowing(), json);
        }
        if (changed) {
            manager.saveState();
            manager.notifyGroups();
            manager.notifyFollowing();
        }
    }

    /**
     * Only the first held user with a matching pk is replaced in this list. Returns false if
     * fromJson gives null or no pk matches.
     */
    private static boolean replace(ArrayList list, JSONObject json) {
        SocialUser user = SocialUser.fromJson(json);
        if (user == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            SocialUser held = (SocialUser) list.get(i);
            if (held.getPrimaryKey() == user.getPrimaryKey()) {
                // The sent user does not carry these two flags, so they are copied from the held
                // user before it is swapped in.
                user.setAdmin(held.isAdmin());
                user.setCanFollowBack(held.canFollowBack());
                list.set(i, user);
                return true;
            }
        }
        return false;
    }
}
