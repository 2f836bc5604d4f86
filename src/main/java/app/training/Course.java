/*
 * Provides the shared behaviour of a multi-stage training course whose stages are Challenge
 * objects in the stages list, indexed by the challenge number that CourseManager reports.
 * Subclasses fill that list in their constructors and supply ids, names and resources, and
 * getStage, getCurrentStage and the scoring methods all read it. applyParScoring runs against a
 * finished Session: it first tags the session with the course and challenge number, then adds
 * invalid reasons when the current stage's limits are missed. Reminder flags are stored in
 * PrefsStore, and start and completion events go to analytics tagged with getTag.
 */
package app.training;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.DataController;
import app.util.AnalyticsLogger;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

public abstract class Course {

    protected String courseStartedKey = "course_started";
    protected String courseCompletedKey = "course_completed";
    /**
     * Holds Challenge entries, and a stage's position in the list is its challenge number, so
     * subclasses must add stages in course order.
     */
    protected ArrayList stages = new ArrayList();

    /**
     * Challenge number to auto-start after completion; zero or below means none.
     */
    protected int pendingChallenge = -1;

    public void setReminderHandled(boolean handled) {
        int stage3 = CourseManager.getChallengeNumber();
        // Only multi-day stages get a flag, and the key joins the course id and the challenge
        // number; for example, course 14 at challenge 9 gives "14_9_REMINDER_HANDLED".
        if (isMultiRound(stage3)) {
            int spec = this.getCourseIdNum();
            String key = spec + "_" + stage3 + "_REMINDER_HANDLED";
            PrefsStore.putBoolean2(key, handled);
        }
    }

    /**
     * Gives 0 when the session's gun type is not this course's. Otherwise a stage counted in days
     * reports its streak ratio, and any other stage reports its pass ratio over the matching
     * shots.
     */
    float scoreOf(Session session) {

        if (session.gunType != this.getCourseId()) {
            return 0;
        }

        Challenge challenge = this.getCurrentStage();
        if (challenge != null) {
            if (challenge.getDays() > 0) {
                return challenge.getStreakRatio();
            } else {
                return challenge.getPassRatio(challenge.getMatchingShots());
            }
        }
        return 0;
    }

    public int getCourseId() {
        return 0;
    }

    public void onStart() {}

    public abstract String getTag();
    public abstract int getTitleRes();

    public abstract int getCourseIdNum();

    public String[] getRequirements() {
        return null;
    }

    public abstract String getName();
    public abstract String getDescription();

    public boolean isAvailable() {
        return true;
    }

    public boolean isTimed() {
        return false;
    }

    /**
     * Returns null for any number outside the list instead of throwing.
     */
    public Challenge getStage(int number) {
        if (number >= 0 && number < stages.size()) {
            return (Challenge) stages.get(number);
        }
        return null;
    }

    public abstract int getHintRes();

    public boolean isStagePassed(int number) {
        Challenge stage = getCurrentStage();
        return (stage == null) ? false : stage.matches(number);
    }

    protected void logEvent(String action) {
        DataController controller = DataController.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("type", getTag());
        AnalyticsLogger.logEvent(controller.context, action, bundle);
    }

    public boolean isCurrentStageComplete() {
        return isMultiRound(CourseManager.getChallengeNumber());
    }

    /**
     * True only for a stage that spans more than one day; a missing stage counts as false.
     */
    public boolean isMultiRound(int number) {
        Challenge stage = this.getStage(number);
        return stage != null && stage.getDays() > 1;
    }

    /**
     * Yields a stage only when CourseManager reports this course's drill as completed, and then
     * takes the stage at the current challenge number; otherwise it returns null.
     */
    public Challenge getCurrentStage() {

        boolean completed = CourseManager.isDrillCompleted(getCourseIdNum());
        Challenge result = null;

        if (completed) {
            int challengeNum = CourseManager.getChallengeNumber();
            result = getStage(challengeNum);
        }

        return result;
    }

    /**
     * Returns null when the selected gun type belongs to another course or there is no current
     * stage; the challenge argument is passed to toJson unchanged.
     */
    public JSONObject getStageJson(int challenge) {
        int selected = AppSettings.getInstance().getGunType();

        if (selected != this.getCourseId()) {
            return null;
        }

        Challenge stage = this.getCurrentStage();

        return (stage == null) ? null : stage.toJson(challenge);
    }

    public String getStageText(int number) {
        DataController controller = DataController.getInstance();
        Context context = controller.context;
        Challenge stage = getStage(number);

        // An empty string is returned when there is no context yet or the stage number is unknown.
        return (context != null && stage != null) ? stage.describe(context, number) : "";
    }

    /**
     * Get the maximum number of rounds in this training course
     * @return max round number
     */
    public int getMaxRounds() {
        return 10;
    }

    public abstract int getPatchDrawable();
    public abstract String getPatchMessage();

    public void onCompleted(Account account) {
        account.markPatchStarted(this);

        logEvent(this.courseCompletedKey);

        // The default of -1 skips auto-starting.
        if (pendingChallenge > 0) {
            account.autoStartCourse(pendingChallenge);
        }
    }

    public void onStarted() {
        logEvent(this.courseStartedKey);
    }

    /**
     * The guards run in order: challenges disabled, a different gun type or a Konami drill each
     * leave the session untouched.
     */
    public void applyParScoring(Session session) {
        if (!CourseManager.isChallengeEnabled()) {
            return;
        }
        if (AppSettings.getInstance().getGunType() != this.getCourseId()) {
            return;
        }

        if (KonamiDrillBase.isKonamiDrill(session.drillId)) {
            return;
        }

        int challengeNumber = CourseManager.getChallengeNumber();
        // Tagging happens before the stage check, so any session at a positive challenge number
        // carries the course number and challenge_number; EliteRiflemanCourse's findShot reads
        // that extra back.
        if (challengeNumber > 0) {
            session.courseNumber = this.getCourseIdNum();

            try {
                session.extras.put("challenge_number", challengeNumber);
            } catch (JSONException ex) {
                // A failed put is only logged, and scoring continues.
                DebugLog.logError("Course", "" + ex, ex);
            }
        }

        Challenge challenge = this.getCurrentStage();
        // The limits apply only when the session's drill is the one the current stage matches.
        if (challenge == null || !challenge.matches(session.getDrill().drillId)) {
            return;
        }

        // Each limit is disabled when it is 0 or below, and each time limit fails only when it is
        // exceeded.
        if (challenge.averageSplit > 0) {
            float meanScore = session.getMeanScore();
            if (meanScore > challenge.averageSplit) {
                session.addInvalidReason("PAR_TIME");
            }
        }

        if (challenge.totalTime > 0) {
            float totalScore = session.getTotalScore();
            if (totalScore > challenge.totalTime) {
                session.addInvalidReason("PAR_TIME");
            }
        }

        if (challenge.averageScore > 0) {
            // The score is rounded to one decimal before the comparison; with averageScore 95, an
            // average of 94.96 rounds to 95.0 and passes, while 94.94 becomes 94.9 and adds SCORE.
            float roundedScore = Utilities.roundToOneDecimal(session.averageScore);
            if (roundedScore < challenge.averageScore) {
                session.addInvalidReason("SCORE");
            }
        }
    }
}
