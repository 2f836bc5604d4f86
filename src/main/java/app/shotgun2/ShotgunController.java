/*
 * Process-wide singleton holding the current session's shots grouped into pairs, the selected shot
 * and a score. It pushes changes to set listeners, to the threshold listener in chart, and to the
 * status listener. changeSession goes through rebuildAll, which regroups the shots, updates the
 * last pair at once and updates every pair in a background ComputeSetsTask under the controller's
 * lock. onRecoil instead regroups only the highlighted shots. onShotDetected acts only while the
 * flag set by suppressDetection is on.
 */
package app.shotgun2;

import android.os.AsyncTask;
import android.os.Handler;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.training.Shot;
import app.training.ShotgunTrainingMode;
import app.training.Sound;
import app.util.DebugLog;

import java.util.ArrayList;

public class ShotgunController {
    /**
     * Created on the first call; later calls return the same instance.
     */
    public static ShotgunController getInstance() {
        if (instance == null) {
            instance = new ShotgunController();
        }
        return instance;
    }

    public static String directionUp = "up";
    public static String directionDown = "down";
    public static String directionLeft = "left";
    public static String directionRight = "right";
    public static String totalKey = "TOTAL";
    public static String horizontalKey = "HORIZONTAL";
    public static String verticalKey = "VERTICAL";
    public static String velocitySummationKey = "Velocity Summation";
    public static String velocityDirectionKey = "Velocity Direction";

    public static float threshold = 5;
    private static ShotgunController instance;
    public StatusListener statusListener = null;
    public ShotgunAggregate aggregate;
    public ShotgunSession session;
    public ShotgunShot currentMotion;
    public boolean enabled;
    public boolean paused;
    public ThresholdListener chart;
    public static boolean useDecimal = true;
    /**
     * Added to the score on each setSession call.
     */
    public static int pointsPerShot = 2;
    public static int maxPoints = 100;
    public boolean recentlyDetected = false;
    private String tag = "ShotgunController";
    private Integer score = null;
    private ShotgunTrace sessionData = null;
    private ArrayList listeners;
    /**
     * The Handler binds to the looper of the thread that constructs the controller, so the
     * suppressDetection reset runs there.
     */
    private Handler handler = new Handler();

    public ShotgunController() {
        this.enabled = true;
        this.paused = false;
        this.listeners = new ArrayList();
        this.chart = null;
        this.aggregate = new ShotgunAggregate();
    }

    /**
     * Adopts the session and its drill, then regroups the shots. Only the last pair's shots
     * receive settings and position before that pair is updated. The last shot becomes current,
     * which notifies listeners. The method shares its lock with ComputeSetsTask.
     */
    private synchronized void applyMotions(ShotgunSession session, ArrayList list) {
        this.session = session;
        ShotgunTrainingMode settings = (ShotgunTrainingMode) session.getDrill();
        aggregate.settings = settings;
        aggregate.groupIntoSets(list);
        ShotgunShotPair last = aggregate.getLastSet();
        if (last != null) {
            for (Object motionObj : last.shots) {
                ShotgunShot shot = (ShotgunShot) motionObj;
                shot.settings = settings;
                shot.shotPosition = ShotgunSettings.getInstance().getPosition();
            }
            last.update();
        }
        DebugLog.logInfo("Mount", aggregate.sets.size() + " PAIRS");
        ShotgunShot current = aggregate.getLastMotion();
        this.setCurrentMotion(current);
    }

    /**
     * Sets currentMotion directly without notifying listeners. The last pair is updated here and
     * again in the background task.
     */
    private synchronized void rebuildAll(ArrayList motions) {
        DebugLog.logInfo(tag, "RECREATING EVERYTHING");
        aggregate.groupIntoSets(motions);
        DebugLog.logInfo(tag, "There are " + aggregate.sets.size() + " sets");
        ShotgunShotPair lastSet = aggregate.getLastSet();
        if (lastSet != null) {
            lastSet.update();
        }
        currentMotion = aggregate.getLastMotion();
        new ComputeSetsTask().execute(new ShotgunAggregate[]{aggregate});
    }

    private void notifyListeners() {
        // Resets the selection to the last shot before notifying.
        currentMotion = aggregate.getLastMotion();
        for (Object obj : listeners) {
            SetListener listener = (SetListener) obj;
            listener.onSetChanged(currentMotion, false);
        }
    }

    public void addListener(SetListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Finds the first pair that contains the shot, deletes the shot from the session if one
     * exists, and removes it from the pair. If the pair becomes empty, the pair is removed and
     * focus moves to a neighboring session shot; otherwise focus moves to the pair's first
     * remaining shot. The session's shots are renumbered even when no pair held the shot.
     */
    public synchronized void removeMotion(ShotgunShot motion) {
        if (motion == null) {
            return;
        }
        for (Object setObj : aggregate.sets) {
            ShotgunShotPair set = (ShotgunShotPair) setObj;
            if (set.shots.contains(motion)) {
                if (session != null) {
                    session.deleteShot(motion);
                }
                set.shots.remove(motion);
                if (set.shots.size() == 0) {
                    // Removing from aggregate.sets inside the loop is followed by break, so
                    // iteration does not continue over the changed list.
                    aggregate.sets.remove(set);
                    // Moves focus to the shot just before the removed one: sequence counts from 1
                    // and the removed shot is gone, so sequence minus 2 is that neighbor's list index.
                    int newIndex = motion.sequence - 1;
                    if (newIndex - 1 >= 0) {
                        newIndex -= 1;
                    } else {
                        // Sequence 1 or 2 both give index 0. Example: removing sequence 2 gives 1,
                        // then 0.
                        newIndex = 0;
                    }
                    ArrayList sessionMotions = session.getShots();
                    // If the index is out of range, for example when the session is empty, the
                    // current motion is left unchanged.
                    if (newIndex >= 0 && newIndex < sessionMotions.size()) {
                        ShotgunShot nextMotion = (ShotgunShot) sessionMotions.get(newIndex);
                        this.setCurrentMotion(nextMotion);
                    }
                } else {
                    ShotgunShot nextMotion2 = (ShotgunShot) set.shots.get(0);
                    this.setCurrentMotion(nextMotion2);
                }
                break;
            }
        }
        // renumber the remaining shots
        ArrayList sessionMotions3 = session.getShots();
        for (int i = 0; i < sessionMotions3.size(); i++) {
            Shot shot = (Shot) sessionMotions3.get(i);
            shot.sequence = i + 1;
        }
    }

    /**
     * Reads shots from DataController's session rather than from the argument. Every shot is
     * stamped with the argument's drill and the current position, but only highlighted shots are
     * kept. Grouping then renumbers sequence across the highlighted shots only.
     */
    public void onRecoil(ShotgunSession session) {
        // assign session settings to motions
        DebugLog.logInfo(tag, "Received Recoil!");
        ArrayList originalMotions = DataController.getInstance().session.getShots();
        ArrayList copy = new ArrayList();
        for (int i = 0; i < originalMotions.size(); i++) {
            ShotgunShot motion = (ShotgunShot) originalMotions.get(i);
            ShotgunTrainingMode settings = (ShotgunTrainingMode) session.getDrill();
            motion.settings = settings;
            motion.shotPosition = ShotgunSettings.getInstance().getPosition();
            if (motion.highlighted) {
                copy.add(motion);
            }
        }
        DebugLog.logInfo(tag, "Recoil receieved count: " + copy.size());
        applyMotions(session, copy);
    }

    public void suppressDetection() {
        recentlyDetected = true;
        // removeCallbacksAndMessages(null) cancels any pending reset, so the flag stays true until
        // 10000 ms after the latest call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recentlyDetected = false;
            }
        }, 10000);
    }

    public ShotgunTrainingMode getSettings() {
        if (session != null) {
            // A session counts as stored when either sqlId or pk is nonzero; otherwise the mode
            // comes from DataController's detection controller.
            if (session.sqlId != 0 || session.pk != 0) {
                return (ShotgunTrainingMode) session.getDrill();
            }
        }
        return (ShotgunTrainingMode) DataController.getInstance().getDetectionController();
    }

    public Integer getScore() {
        return score;
    }

    /**
     * Matches index against the 1-based sequence, so 1 finds the pair holding the first shot;
     * returns null when nothing matches.
     */
    public ShotgunShotPair findSetByIndex(int index) {
        for (Object setObj : aggregate.sets) {
            ShotgunShotPair set = (ShotgunShotPair) setObj;
            for (Object shotObj : set.shots) {
                Shot shot = (Shot) shotObj;
                if (shot.sequence == index) {
                    return set;
                }
            }
        }
        return null;
    }

    public ShotgunShotPair findCurrentSet() {
        if (currentMotion != null) {
            for (Object setObj : aggregate.sets) {
                ShotgunShotPair set = (ShotgunShotPair) setObj;
                if (set.containsShot(currentMotion)) {
                    return set;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is selected or when no pair contains the selected shot.
     */
    public Integer findCurrentSetIndex() {
        if (currentMotion != null) {
            for (int i = 0; i < aggregate.sets.size(); i++) {
                ShotgunShotPair set = (ShotgunShotPair) aggregate.sets.get(i);
                if (set.containsShot(currentMotion)) {
                    return i;
                }
            }
        }
        return null;
    }

    public boolean isScoreComplete() {
        // The score is complete once it reaches the number of motions in the stored trace.
        if (sessionData != null && score != null && score >= sessionData.motions.size()) {
            return true;
        }
        return false;
    }

    public boolean hasPositiveScore() {
        int value = score == null ? 0 : score;
        return value > 0;
    }

    /**
     * The first call starts from the trace's start index and later calls start from the current
     * score, adding pointsPerShot each time. Example: start index 0 gives 2, then 4. The trace is
     * stored first, so completeness is checked against it.
     */
    public void setSession(ShotgunTrace session) {
        sessionData = session;
        int current = score == null ? session.getStartIndex() : score;
        setScore(current + ShotgunController.pointsPerShot);
    }

    public void notifyMotionChanged() {
        for (Object obj : listeners) {
            SetListener listener = (SetListener) obj;
            listener.onSetChanged(currentMotion, false);
        }
    }

    public void removeListener(SetListener listener) {
        this.listeners.remove(listener);
    }

    public void setScore(Integer newScore) {
        // Two nulls, or the same Integer object, return without notifying the chart.
        if (score == newScore) {
            return;
        }
        score = newScore;
        if (isScoreComplete()) {
            // On completion the chart receives null.
            score = null;
            sessionData = null;
        }
        if (chart != null) {
            chart.onScore(score);
        }
    }

    public void setCurrentMotion(ShotgunShot motion) {
        currentMotion = motion;
        ShotgunShotPair currentSet = findCurrentSet();
        // A null motion finds no pair, so getSetIndex is skipped but listeners are still notified.
        if (currentSet != null) {
            currentSet.focusIndex = motion.getSetIndex();
        }
        notifyMotionChanged();
    }

    public void changeSession(ShotgunSession session) {
        this.currentMotion = null;
        if (session == null) {
            DebugLog.logInfo(tag, "TRAINING session");
            this.session = (ShotgunSession) DataController.getInstance().session;
        } else if (session.equals(this.session)) {
            DebugLog.logInfo(tag, "Already the same!");
            notifyListeners();
            return;
        } else {
            DebugLog.logInfo(tag, "Change! " + session.sqlId + " session");
            this.session = session;
        }
        // Also covers the case where DataController has no session.
        if (this.session == null) {
            this.session = new ShotgunSession();
        }
        rebuildAll(this.session.getShots());
    }

    public void onShotDetected() {
        // During the suppression window it plays an error sound, zeroes hitFlag on each shot of
        // the last pair and saves each one; outside the window it only logs.
        if (recentlyDetected) {
            Sound.getInstance().playSimple(R.raw.error);
            DebugLog.logInfo(tag, "Detected recently");
            ShotgunShotPair last = aggregate.sets.isEmpty() ? null : (ShotgunShotPair) aggregate.sets.get(aggregate.sets.size() - 1);
            if (last != null) {
                for (Object motionObj : last.shots) {
                    ShotgunShot shot = (ShotgunShot) motionObj;
                    shot.hitFlag = 0;
                    shot.updateDatabase();
                }
            }
            session.clearPkIfUnset();
            notifyMotionChanged();
        } else {
            DebugLog.logInfo(tag, "No shot detected recently");
        }
    }

    public void notifyStatusListener() {
        if (statusListener != null) {
            statusListener.onStatus(getSettings().getSubtitle());
        }
    }

    public interface SetListener {
        abstract void onSetChanged(ShotgunShot motion, boolean finish);
    }

    public interface ThresholdListener {
        abstract void onScore(Integer score);
    }

    public class ComputeSetsTask extends AsyncTask {

        protected String computeSets(ShotgunAggregate... params) {
            ShotgunAggregate aggregate = params[0];
            // Runs off the main thread; holds the controller lock so the sets are not changed meanwhile.
            synchronized (ShotgunController.this) {
                // Updates pairs from last to first while holding the controller lock.
                for (int i = aggregate.sets.size() - 1; i >= 0; i--) {
                    ShotgunShotPair set = (ShotgunShotPair) aggregate.sets.get(i);
                    set.update();
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because rebuildAll passes a ShotgunAggregate[] directly as the
            // varargs array.
            return computeSets((ShotgunAggregate[]) params);
        }
    }

    public interface StatusListener {
        abstract void onStatus(String message);
    }
}
