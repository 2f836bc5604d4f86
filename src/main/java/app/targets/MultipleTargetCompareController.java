/*
 * Keeps a MultipleTargetController for a second session that is compared with the one in
 * MultipleTargetController.getInstance(). The compared session's id is stored under
 * "COMPARING_SESSION" and restored on the first getInstance call. Static methods separately keep a
 * JSON array of session ids under "COMPARE_LIST": they add to it, test membership and load it as
 * Session objects, putting sessions of the current drill first. removeFromCompareList also drops
 * the active comparison when it points at the removed session.
 */
package app.targets;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.training.Drill;
import app.training.Session;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

//Keeps track of the ongoing comparison between sessions

public class MultipleTargetCompareController {
    private static MultipleTargetCompareController instance;
    private String logTag = "MultipleTargetCompareController";

    private MultipleTargetController activeComparison = null;

    public static MultipleTargetCompareController getInstance() {
        if (instance == null) {
            instance = new MultipleTargetCompareController();
            instance.restoreComparingSession(PrefsStore.getInt("COMPARING_SESSION", 0));
        }
        return instance;
    }

    /**
     * True when the two sessions differ by sqlId, or when they are the same session and its
     * "repeat_count" extra is above 1. For example, the same id with a repeat_count of 3 counts as
     * active.
     */
    public boolean hasActiveComparison() {
        if (activeComparison == null) {
            return false;
        }

        Session existing = activeComparison != null ? activeComparison.getSession() : null;
        Session target = MultipleTargetController.getInstance().getSession();

        if (existing == null || target == null) {
            return false;
        }

        if (existing.sqlId != target.sqlId || existing.extras.optInt("repeat_count", 1) > 1) {
            return true;
        }
        return false;
    }

    public boolean isComparisonDifferent() {
        if (activeComparison == null) {
            return false;
        }

        Session comparison = activeComparison.getSession();
        Session primary = MultipleTargetController.getInstance().getSession();
        return comparison != null && primary != null && comparison.sqlId != primary.sqlId;
    }

    public MultipleTargetController getActiveComparison() {
        return hasActiveComparison() ? activeComparison : null;
    }

    /**
     * Null clears the comparison and stores 0. Any other session stores its id and gets a new
     * controller with selection suppressed.
     */
    public void setComparingSession(Session session) {
        if (session == null) {
            activeComparison = null;
            PrefsStore.putInt2("COMPARING_SESSION", 0);
            return;
        }
        PrefsStore.putInt2("COMPARING_SESSION", session.sqlId);

        activeComparison = new MultipleTargetController();
        activeComparison.suppressSelect = true;
        activeComparison.setSession(session);
    }

    /**
     * With no comparison the id is -1, so any saved session compares false; compare must not be
     * null.
     */
    public boolean isActive(Session compare) {
        int activeId = activeComparison == null ? -1 : activeComparison.getSessionId();
        return activeId == compare.sqlId;
    }

    /**
     * An id of 0 or below skips the lookup and clears the comparison.
     */
    public void restoreComparingSession(int id) {
        Session session = id > 0 ? Session.findById(id) : null;
        setComparingSession(session);
    }

    /**
     * Sessions not saved yet (sqlId of 0 or below) and ids already in the list are rejected with a
     * toast. Otherwise the id is appended and the whole array is written back.
     */
    public static void addToCompareList(Session target) {
        if (target.sqlId <= 0) {
            Utilities.showToast(Utilities.getStringSafe(R.string.finish_session_first));
            return;
        }

        JSONArray list = getCompareList();
        for (int i = 0; i < list.length(); i++) {
            if (list.optInt(i) == target.sqlId) {
                Utilities.showToast(Utilities.getStringSafe(R.string.session_already_included));
                return;
            }
        }
        list.put(target.sqlId);
        PrefsStore.putString2("COMPARE_LIST", list.toString());
    }

    /**
     * Membership is checked against the sessions that getCompareSessions loads, not against the
     * raw stored ids.
     */
    public static boolean isInCompareList(Session target) {
        if (target == null || target.sqlId == 0) {
            return false;
        }

        ArrayList sessions = getCompareSessions();
        for (Iterator it = sessions.iterator(); it.hasNext(); ) {
            Session session = (Session) it.next();
            if (target.sqlId == session.sqlId) {
                return true;
            }
        }
        return false;
    }

    public static JSONArray getCompareList() {
        JSONArray list = PrefsStore.getJsonArray("COMPARE_LIST");
        return list == null ? new JSONArray() : list;
    }

    /**
     * Builds a filter such as "id IN (3, 7)" from the stored ids and skips the query when the list
     * is empty. Sessions of the current drill are then moved to the front one at a time at index
     * 0, which reverses their order. For example, [A(d1), B(d2), C(d1)] with current drill d1
     * becomes [C, A, B].
     */
    public static ArrayList getCompareSessions() {
        ArrayList sessions = new ArrayList();
        JSONArray list = getCompareList();
        if (list.length() > 0) {
            StringBuilder filter = new StringBuilder();
            for (int i = 0; i < list.length(); i++) {
                if (filter.length() > 0) {
                    filter.append(", ");
                }
                filter.append(list.optInt(i));
            }
            sessions = Session.querySessions("id IN (" + filter + ")", null, null, null);
        }

        Drill currentDrill = MultipleTargetController.getInstance().getGameMode();
        ArrayList drillSession = new ArrayList();
        for (Iterator it = sessions.iterator(); it.hasNext(); ) {
            Session maybe = (Session) it.next();
            if (maybe.drillId == currentDrill.drillId) {
                drillSession.add(maybe);
            }
        }
        sessions.removeAll(drillSession);
        for (Iterator it = drillSession.iterator(); it.hasNext(); ) {
            Session maybe = (Session) it.next();
            sessions.add(0, maybe);
        }
        return sessions;
    }

    /**
     * The active comparison is cleared first, with listeners notified, when it shows the removed
     * session. The list is then rebuilt without every occurrence of that id.
     */
    public void removeFromCompareList(Session target) {
        JSONArray list = getCompareList();

        int comparisonId = activeComparison == null ? -1 : activeComparison.getSessionId();
        if (target.sqlId == comparisonId) {
            setComparingSession(null);
            DataController.getInstance().notifyShotsCleared();
        }

        JSONArray reduced = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            int id = list.optInt(i);
            if (id == target.sqlId) {
                continue;
            }
            reduced.put(id);
        }
        PrefsStore.putString2("COMPARE_LIST", reduced.toString());
    }
}
