/*
 * Keeps one shared selection over the list of targets built from a session's shots, and turns
 * selection changes into auto-play flags and change notifications. setSession, setSessionWithShots
 * and removeShot change the list, then route through selectTarget. selectTarget mirrors the choice
 * into any active comparison, updates the flags and the selected target, and notifies
 * DataController. A static index cycling 0 to 3 chooses the score mode for getAverage and the heat
 * colour, and it is shared by all callers.
 */
package app.targets;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.training.Drill;
import app.training.Session;
import app.training.Shot;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.RunningStats;
import app.util.Utilities;

import java.util.ArrayList;

public class MultipleTargetController {
    private static MultipleTargetController instance;
    private String TAG = "MultipleTargetController";

    /**
     * selectTarget only ever sets these to true, except in range-only drills where pendingAdvance
     * copies the target's truncated flag; nothing in this class clears them.
     */
    public boolean pendingAdvance = false;
    public boolean pendingRefresh = false;

    public static float sizeFactor = 0.5f;
    public static float maxDistance = 400;
    public static int mode = 0;
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int offset = 0;
    public static float zoom = 2.5f;
    /**
     * advanceIndex keeps this in the range 0 to 3, but setIndex stores any value unchecked.
     */
    private static int index = 0;

    public static boolean enabled;

    private MultipleTargetAggregate targets = new MultipleTargetAggregate();
    /**
     * Null means nothing is selected; selectTarget sets selectedTarget to null together with it.
     */
    private Integer selectedIndex = null;
    private TraceMetrics selectedTarget;
    private Session session;

    public boolean suppressSelect = false;
    /**
     * True only while onRecoil rebuilds the list, so the selectTarget call that the rebuild
     * triggers skips notifyShotsCleared.
     */
    private boolean inRecoil = false;
    public boolean active = true;
    public boolean debug = false;

    public static void setIndex(int idx) {
        index = idx;
    }

    public static int getIndex() {
        return index;
    }

    /**
     * Cycles 0, 1, 2, 3 and back to 0: from 3 the pre-increment gives 4, which is reset to 0.
     */
    public static void advanceIndex() {
        if (++index > 3) index = 0;
    }

    public static MultipleTargetController getInstance() {
        if (instance == null) {
            instance = new MultipleTargetController();
        }
        return instance;
    }

    /**
     * Index 0 maps to whiteSlight, 2 to yellow and 3 to orange; 1 and any out-of-range value fall
     * through to blue.
     */
    public static int heatColorForIndex(int i) {
        if (i == 0) {
            return R.color.whiteSlight;
        }
        if (i == 3) {
            return R.color.heat_orange;
        }
        if (i == 2) {
            return R.color.heat_yellow;
        }
        return R.color.heat_blue;
    }

    public static int colorForValue(float val) {
        if (val == 0) {
            return R.color.whiteSlight;
        }
        if (val < 0) {
            return R.color.heat_red;
        }
        return R.color.heat_green;
    }

    /**
     * Only strictly positive values get "+"; zero and negatives get an empty prefix.
     */
    public static String signPrefix(float val) {
        if (val <= 0) {
            return "";
        }
        return "+";
    }

    public static boolean isAutoPlay() {
        return PrefsStore.getBoolean("MT_AUTO_PLAY", true);
    }

    public static boolean isIndexZero() {
        return index == 0;
    }

    public static boolean isIndexThree() {
        return index == 3;
    }

    public static boolean isIndexTwo() {
        return index == 2;
    }

    public static boolean isIndexOne() {
        return index == 1;
    }

    public static void setAutoPlay(boolean playOrNot) {
        PrefsStore.putBoolean("MT_AUTO_PLAY", playOrNot);
    }

    public void select(Integer index) {
        selectTarget(index, false);
    }

    /**
     * A null index clears the selection, and an index at or beyond the target count makes the
     * whole call do nothing.
     */
    public void selectTarget(Integer index, boolean stopAutoPlay) {
        if (index == null || index < targets.targets.size()) {
            MultipleTargetController comparison;
            // Unless suppressSelect is set, the active comparison receives the same call first.
            if (suppressSelect == false) {
                comparison = MultipleTargetCompareController.getInstance().getActiveComparison();
                if (comparison != null) {
                    comparison.selectTarget(index, stopAutoPlay);
                }
            }
            // Flags change only when auto-play is on and both the old and the new selection exist;
            // moving from 2 to 3 counts as sequential, while 3 to 1 does not.
            if (isAutoPlay() && selectedIndex != null && index != null) {
                boolean sequential = (index - selectedIndex == 1) ? true : false;
                boolean sameAngle = targets.sameAngle(selectedIndex, index);
                // In range-only drills only a step to the next target matters: it requests a
                // refresh and sets pendingAdvance to the new target's truncated flag, which can
                // clear an earlier true.
                if (getGameMode().isRangeOnly() == true) {
                    if (sequential == true) {
                        pendingRefresh = true;
                        pendingAdvance = ((TraceMetrics) targets.targets.get(index)).truncated;
                    }
                } else if (sameAngle == false || stopAutoPlay == true) {
                    pendingRefresh = true;
                } else if (sequential == true) {
                    pendingAdvance = true;
                }
            }
            selectedIndex = index;
            if (index == null) {
                selectedTarget = null;
            }
            else
            if (selectedIndex >= 0 && selectedIndex < targets.targets.size()) {
                selectedTarget = (TraceMetrics) targets.targets.get(selectedIndex);
            }
            if (inRecoil == false) {
                DataController.getInstance().notifyShotsCleared();
            }
        }
    }

    public void selectShot(Shot shot) {
        // Converts the one-based sequence number to a list index, so sequence 1 selects target 0.
        select(shot.sequence - 1);
    }

    /**
     * A null session is treated as having no shots, which yields an empty list and a null
     * selection; otherwise the first target is selected.
     */
    public void setSession(Session target) {
        ArrayList<Shot> shots;
        if (target == null) {
            shots = new ArrayList<>();
        }
        else {
            shots = target.getShots();
        }
        session = target;
        targets.processShots(shots);
        if (targets.targets.size() == 0) {
            DebugLog.logInfo(TAG, "setSession: selected null");
            select(null);
        }
        else {
            DebugLog.logInfo(TAG, "setSession: selected 0");
            select(0);
        }
    }

    /**
     * Rebuilds the list from only the highlighted shots of DataController's session, not from this
     * controller's own session.
     */
    public void onRecoil(Shot shot) {
        Session session = DataController.getInstance().session;
        ArrayList<Shot> shots = session.getShots();
        ArrayList<Shot> selected = new ArrayList<>();
        for (int i = 0; i < shots.size(); ++i) {
            Shot item = shots.get(i);
            if (item.highlighted) {
                // a highlighted shot followed by another highlighted shot gets truncated against it
                if (i + 1 < shots.size()) {
                    Shot nextShot = shots.get(i + 1);
                    if (nextShot.highlighted) {
                        Utilities.truncateShots(item, nextShot);
                    }
                }
                selected.add(item);
            }
        }
        DebugLog.logInfo(TAG, "Recoil received count: " + selected.size());
        // The flag brackets the rebuild so that no notifyShotsCleared is sent; onShotUpdated is
        // sent afterwards instead.
        inRecoil = true;
        setSessionWithShots(session, selected, true);
        inRecoil = false;
        DataController.getInstance().onShotUpdated(shot);
    }

    /**
     * Requires a session to be set: it stores the index-0 average as averageScore and, when timing
     * stats exist, their sum as the session time.
     */
    public void applyCurrentOffset() {
        float avg = getAverageForIndex(0);
        session.averageScore = avg;
        RunningStats timeStats = getCurrentStats().timeStats;
        if (timeStats != null) {
            float seconds = timeStats.getSum();
            session.setTimeSeconds(seconds);
        }
    }

    public void setSessionWithShots(Session target, ArrayList<Shot> shots, boolean isRecoil) {
        session = target;
        targets.processShots(shots);
        if (isRecoil) {
            // The last target is selected with stopAutoPlay set, so with auto-play on and a prior
            // selection a refresh is requested.
            selectTarget(getTargets().size() - 1, true);
            applyCurrentOffset();
        }
        else {
            // Re-applies the current index to the rebuilt list; an index now past the end makes
            // the call do nothing.
            select(selectedIndex);
        }
    }

    public void reset() {
        targets.reset();
        selectedTarget = null;
        selectedIndex = null;
        session = null;
        DataController.getInstance().notifyShotsCleared();
    }

    public void removeShot(Shot shot) {
        // The neighbour is chosen before deletion: prefer the previous target, else the next, else
        // clear. After removal the next target shifts down to index 0, so it is selected at the
        // removed target's index.
        int index = selectedIndex != null ? selectedIndex : -1;
        Integer newIndex = null;
        if (index >= 0) {
            if (index - 1 >= 0) {
                newIndex = index - 1;
            }
            else
            if (index + 1 < targets.targets.size()) {
                newIndex = index;
            }
        }
        // The shot is deleted from the session first, then the first target whose trace equals it
        // is dropped; if none matches, the list stays unchanged.
        session.deleteShot(shot);
        for (int i = 0; i < targets.targets.size(); ++i) {
            TraceMetrics item = (TraceMetrics) targets.targets.get(i);
            if (item.trace.equals(shot)) {
                targets.targets.remove(i);
                break;
            }
        }
        select(newIndex);
    }

    public MultipleTargetAggregate getTargetList() {
        return targets;
    }

    public float getAverage() {
        return getAverageForIndex(index);
    }

    /**
     * Scores of -1 are skipped as absent; with no scores the count becomes 1, so the result is 0.
     * For example, 8, -1 and 6 give 14 / 2 = 7.
     */
    public float getAverageForIndex(int index) {
        int count = 0;
        float total = 0;
        for (TraceMetrics target : (ArrayList<TraceMetrics>) targets.targets) {
            float val = target.getScoreForMode(index);
            if (val == -1) {
                continue;
            }
            ++count;
            total += val;
        }
        count = count == 0 ? 1 : count;
        return total / count;
    }

    public Drill getGameMode() {
        // A session with a nonzero sqlId supplies its own drill; otherwise the detection
        // controller is used.
        if (session != null && session.sqlId != 0) {
            return session.getDrill();
        }
        return DataController.getInstance().getDetectionController();
    }

    public TraceMetrics getSelectedTarget() {
        return selectedTarget;
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public Session getSession() {
        return session;
    }

    public int getSessionId() {
        return session == null ? -1 : session.sqlId;
    }

    public MultipleTargetAggregate.TargetStats getCurrentStats() {
        Drill gameMode = getGameMode();
        // Stats are rebuilt on every call, using the current drill's delay window.
        return targets.buildStats(gameMode.getDelayWindow());
    }

    public TraceMetrics getTargetAt(int index) {
        if (index < 0 || index >= targets.targets.size()) {
            return null;
        }
        return (TraceMetrics) targets.targets.get(index);
    }

    public int getTargetCount() {
        return targets.targets.size();
    }

    /**
     * Returns the aggregate's own list, so changes made through it alter the targets this
     * controller selects from.
     */
    public ArrayList getTargets() {
        return targets.targets;
    }

    public boolean isSession(Session target) {
        return session != null && session.equals(target);
    }
}
