package rapid;

import app.training.Session;
import app.training.Shot;
import app.util.DebugLog;

import java.util.ArrayList;

/**
 * Manages the state of what the user is looking at. For example, it takes a list of shots to view, keeps track of which
 * one we're viewing, and can generate the aggregate trace of the session.
 */
    public class ShotController {
    public interface SelectionListener {
        void onSelectionChanged(ShotTrace shot, boolean fromUser);
    }

    private static ShotController instance;
    public static float traceScale = 1 + (1/16f);
    /// how many samples are taken each second
    public static float samplesPerSecond = 400;
    /// degrees kept around the shown shot when the view zooms to it
    public static float shotRadius = 0.5f;
    private Session session;
    private ShotTrace selectedShot;
    private String logTag = "RapidController";
    private Integer selectedIndex = null;
    private ShotAggregate aggregate = new ShotAggregate();

    private ArrayList listeners = new ArrayList();
    public boolean stepped = false;  // set once a selection steps forward by exactly one shot

    public static ShotController getInstance() {
        if (instance == null)
            instance = new ShotController();
        return instance;
    }

    private void loadSessionShots(Session session, ArrayList shots) {
        this.session = session;
        aggregate.loadShots(shots, session);
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void reset() {
        aggregate.reset();
        selectedShot = null;
        selectedIndex = null;
        session = null;
        for (SelectionListener listener : (ArrayList<SelectionListener>) listeners) {
            listener.onSelectionChanged(null, false);
        }
    }

    public void removeShot(Shot shot) {
        // A null selection becomes -1 so the comparisons below can run without unboxing null.
        Integer selectedIndex = this.selectedIndex != null ? this.selectedIndex : -1;
        Integer selectAfterDelete = null;
        if (selectedIndex>= 0) {
            // The shot before the deleted one is preferred. Failing that, the shot after it is
            // used, and if neither exists the selection is cleared.
            selectAfterDelete = selectedIndex - 1;
            if (selectAfterDelete < 0) {
                // This size is read before the removal, so selectedIndex + 1 still points at the
                // shot that follows the deleted one; after the removal that shot sits at selectedIndex.
                if (selectedIndex + 1 < aggregate.shots.size())
                    selectAfterDelete = selectedIndex;
                else
                    selectAfterDelete = null;
            }
        }
        // The session gets the delete before the local list does. Only the first trace whose shot
        // equals the argument is removed.
        session.deleteShot(shot);
        for (int i = 0; i < aggregate.shots.size(); i++) {
            ShotTrace t = (ShotTrace) aggregate.shots.get(i);
            if (t.shot.equals(shot)) {
                aggregate.shots.remove(i);
                break;
            }
        }
        select(selectAfterDelete);
    }

    public ShotAggregate getAggregate() {
        return aggregate;
    }

    public ShotTrace getSelectedShot() {
        return selectedShot;
    }

    public ArrayList getShots() {
        return aggregate.shots;
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public void selectNext() {
        if (selectedIndex == null)
            return;
        if (selectedIndex + 1 < aggregate.shots.size())
            select(selectedIndex + 1);
    }

    public void selectPrevious() {
        if (selectedIndex == null)
            return;
        if (selectedIndex - 1 >= 0)
            select(selectedIndex - 1);
    }

    public void select(Integer idx) {
        // Only a move of exactly +1 sets stepped. Nothing in this class clears it again, and
        // reset() leaves it set.
        if (idx != null && selectedIndex != null && idx - selectedIndex == 1) {
            stepped = true;
        }
        selectedIndex = idx;
        DebugLog.logInfo(logTag, "SELECTED IS " + selectedIndex);
        // An index outside the list keeps the previous selectedShot while selectedIndex changes.
        // Listeners are told either way.
        if (selectedIndex == null) {
            selectedShot = null;
        } else if (selectedIndex >= 0 && selectedIndex < aggregate.shots.size()) {
            selectedShot = (ShotTrace) aggregate.shots.get(selectedIndex);
        }

        for (SelectionListener listener : (ArrayList<SelectionListener>) listeners) {
            listener.onSelectionChanged(selectedShot, false);
        }
    }

    /// loads shots from a session
    public void loadSessionData(Session session) {
        ArrayList sessionShots = session.getShots();
        DebugLog.logInfo(logTag, "Session has " + sessionShots.size() + " shots" );
        loadSessionAndSelectLast(session, sessionShots);
    }


    public void loadSessionAndSelectLast(Session session, ArrayList shots) {
        loadSessionShots(session, shots);
        // For an empty session the selection is cleared.
        select(getShots().isEmpty() ? null : getShots().size() -1);
    }
}
