/*
 * Drives the active training course for the current Account: which Course is active, which
 * numbered challenge the user is on, and how far a session got toward it. Lasting state lives in
 * the account's CourseProgress, saved through user.putCourse and user.save, and in one float in
 * PrefsStore. A static in-memory JSONObject carries the last and current challenge ids and scores
 * from a scoring call to the UI that reads them. updateProgress feeds a session score in,
 * advanceChallenge moves to the next challenge and finishes the course, and all UI work is posted
 * to the main looper.
 */
package app.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.PatchInfoActivity;

import app.core.DataController;
import app.reminders.Reminder;
import app.ui.MessageDialog;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CourseManager {

    public static boolean pendingFlag;
    /**
     * Set to true only by advanceChallenge, when the active course is id 0 at the moment its last
     * challenge passes; nothing shown here sets it back to false.
     */
    public static boolean courseCompleted = false;

    /**
     * Not persisted and replaced by an empty object in clearProgress, so on a fresh object every
     * optInt read here yields 0 and every optDouble read yields its -1 default.
     */
    private static JSONObject progress = new JSONObject();

    /**
     * Bound to the main looper so the dialog, the activity start and the toast run on the UI
     * thread whichever thread calls in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing for a null course or when the active course reports unavailable; the
     * availability check and the dialog's image and title read the active course, not the course
     * passed in.
     */
    public static void showCompletionScreen(final Course stack) {
        if (stack == null) {
            return;
        }

        if (!getCurrentDrill().isAvailable()) {
            return;
        }

        final Context context = DataController.getInstance().context;
        final String country = Utilities.getLocale(context).getCountry();
        final Account user = Account.getCurrent();
        // The patch screen is used only when the locale country is exactly "US" and the account
        // still needs this course's patch; every other case gets the congratulations dialog.
        final boolean usePatchInfo = country.equals("US") && user.needsPatch(stack);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (usePatchInfo) {
                    Intent intent = new Intent(context, PatchInfoActivity.class);
                    intent.putExtra("course_id", stack.getCourseIdNum());

                    Bundle options = ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                    context.startActivity(intent, options);
                }
                else {
                    MessageDialog.showWithImage(
                            LayoutInflater.from(context),
                            context,
                            R.string.congrats,
                            CourseManager.getCurrentDrill().getPatchDrawable(),
                            CourseManager.getCurrentDrill().getTitleRes(),
                            R.string.okay,
                            0,
                            null, null
                    ).centerText();
                }
            }
        });
    }

    /**
     * Restarts the active course at challenge 1 with start and challenge dates set to now, saves
     * the account, then cancels this course's reminders.
     */
    public static void resetCourse() {
        Account user = Account.getCurrent();
        Course stack = getDrillById(user.activeCourseId);
        stack.onStarted();

        CourseProgress course = user.getActiveCourse();
        course.courseStartDate = new Date();
        course.challengeDate = new Date();
        course.challengeNumber = 1;

        user.putCourse(course);
        user.save();

        Reminder.cancelByCourseId(stack.getCourseIdNum());
    }

    /**
     * Challenges are on only with the courses build flag and a challenge number of 0 or more;
     * CourseProgress starts at -2 and reset() sets -1, so a never-started or just-finished course
     * reports false.
     */
    public static boolean isChallengeEnabled() {
        if (!BuildFlags.coursesEnabled()) {
            return false;
        }

        Account user = Account.getCurrent();
        CourseProgress course = user.getActiveCourse();

        return course.challengeNumber >= 0;
    }

    public static void clearProgress() {
        progress = new JSONObject();
    }

    /**
     * Builds a new list of the twelve course singletons on each call; getDrillById scans this
     * fixed order.
     */
    public static ArrayList getAllDrills() {
        ArrayList<Course> stacks = new ArrayList<>();
        stacks.add(IntroCourse.getInstance());
        stacks.add(BasicRiflemanCourse.getInstance());
        stacks.add(AdvancedRiflemanBadge.getInstance());
        stacks.add(EliteRiflemanCourse.getInstance());
        stacks.add(BasicMarksmanshipCourse.getInstance());
        stacks.add(AdvancedMarksmanshipBadge.getInstance());
        stacks.add(EliteMarksmanshipTrack.getInstance());
        stacks.add(BasicCombatTrack.getInstance());
        stacks.add(AdvancedCombatCourse.getInstance());
        stacks.add(EliteCombatCourse.getInstance());
        stacks.add(DoubleActionDiligenceCourse.getInstance());
        stacks.add(Gecko45Course.getInstance());
        return stacks;
    }

    /**
     * Intro comes first unless Gecko45 is put ahead of it; rifle settings add three courses and
     * pistol settings add seven more, and both blocks run if both settings report true.
     */
    public static ArrayList getAvailableDrills(Account user) {
        ArrayList<Course> stacks = new ArrayList<>();
        stacks.add(IntroCourse.getInstance());

        if (AppSettings.getInstance().isRifle()) {
            stacks.add(BasicRiflemanCourse.getInstance());
            stacks.add(AdvancedRiflemanBadge.getInstance());
            stacks.add(EliteRiflemanCourse.getInstance());
        }

        if (AppSettings.getInstance().isPistol()) {
            stacks.add(BasicMarksmanshipCourse.getInstance());
            stacks.add(AdvancedMarksmanshipBadge.getInstance());
            stacks.add(EliteMarksmanshipTrack.getInstance());
            stacks.add(BasicCombatTrack.getInstance());
            stacks.add(AdvancedCombatCourse.getInstance());
            stacks.add(EliteCombatCourse.getInstance());
            stacks.add(DoubleActionDiligenceCourse.getInstance());

            // Gecko45 is added at most once: inserted at index 0 in early April, otherwise
            // appended if course 8 was started, if both AdvancedCombatCourse.completionTarget and
            // course 3 were started, or if course 8 is active.
            if (Utilities.isEarlyApril()) {
                stacks.add(0, Gecko45Course.getInstance());
            } else if (user.isCourseStarted(8)) {
                stacks.add(Gecko45Course.getInstance());
            } else if (user.isCourseStarted(AdvancedCombatCourse.completionTarget) && user.isCourseStarted(3)) {
                stacks.add(Gecko45Course.getInstance());
            } else if (user.activeCourseId == 8) {
                stacks.add(Gecko45Course.getInstance());
            }
        }

        return stacks;
    }

    public static int getChallengeNumber() {
        Account user = Account.getCurrent();
        CourseProgress course = user.getActiveCourse();
        return course.challengeNumber;
    }

    public static Date getChallengeDate() {
        Account user = Account.getCurrent();
        CourseProgress course = user.getActiveCourse();
        return course.challengeDate;
    }

    /**
     * Narrows the account's session filter to sessions after the challenge date, converted from
     * milliseconds to whole seconds, and to the active course number; a challenge date of
     * 1,700,000,000,500 ms adds time_stamp > 1700000000.
     */
    public static DrillQuery buildChallengeQuery() {
        Account user = Account.getCurrent();
        CourseProgress progress = user.getActiveCourse();

        DrillQuery q = user.getSessionFilter();
        q.whereClauses.add("time_stamp > " + ((progress.challengeDate.getTime() / 1000L)));
        q.whereClauses.add("course_number = " + progress.courseNumber);

        return q;
    }

    public static DrillQuery buildChallengeQueryFor(int drillId) {
        DrillQuery q = buildChallengeQuery();
        q.addDrillId(drillId);
        return q;
    }

    public static Course getCurrentDrill() {
        Account user = Account.getCurrent();
        return getDrillById(user.activeCourseId);
    }

    /**
     * Linear scan by course id; an id that matches no course falls back to IntroCourse, so this
     * never returns null.
     */
    public static Course getDrillById(int id) {
        ArrayList<Course> stacks = getAllDrills();
        for (int i = 0; i < stacks.size(); i++) {
            Course stack = stacks.get(i);
            if (stack.getCourseIdNum() == id) {
                return stack;
            }
        }
        return IntroCourse.getInstance();
    }

    /**
     * Reads the float written by saveChallengeProgress, or 0 when nothing was stored.
     */
    public static float getChallengeProgress() {
        return PrefsStore.getFloat("challenge_progress", 0.0f);
    }

    public static Challenge getCurrentChallenge() {
        if (!isChallengeEnabled()) {
            return null;
        }

        JSONObject data = getProgressJson();

        int lastId = data.optInt("last_challenge_id");
        int currentId = data.optInt("current_challenge_id");

        // Equal ids, including both missing and read as 0, mean no advance is pending, so the
        // saved challenge number is used; after advanceChallenge moves from 2 to 3 the ids are 2
        // and 3, and stage 2, the one just passed, is returned until the JSON is cleared.
        if (lastId == currentId) {
            currentId = getChallengeNumber();
        }
        else {
            currentId = lastId;
        }

        Course stack = getCurrentDrill();
        return stack.getStage(currentId);
    }

    /**
     * Returns null for course 8, for a drill whose stage the course has not passed, or when the
     * app's gun type differs from the course's; otherwise formats # plus the saved challenge
     * number, such as #4, into the label resource.
     */
    public static String getChallengeLabel(Context context, Drill drill) {
        if (!isChallengeEnabled()) {
            return null;
        }

        Course stack = getCurrentDrill();

        if (stack.getCourseIdNum() == 8) {
            return null;
        }
        if (!stack.isStagePassed(drill.drillId)) {
            return null;
        }
        if (AppSettings.getInstance().getGunType() != stack.getCourseId()) {
            return null;
        }

        int number = getChallengeNumber();
        String numberLabel = "#" + number;
        return context.getString(R.string.course_challenge_number, numberLabel).trim();
    }

    public static JSONObject getProgressJson() {
        return progress;
    }

    /**
     * Null for Konami drills, for sessions from another course number, when the challenge number
     * is 0, or for sessions stamped before the course start date.
     */
    public static String getSessionChallengeLabel(Context context, Session session) {
        if (!isChallengeEnabled()) {
            return null;
        }

        Account user = Account.getCurrent();
        CourseProgress progress = user.getActiveCourse();
        if (KonamiDrillBase.isKonamiDrill(session.drillId)) {
            return null;
        }
        if (session.courseNumber != progress.courseNumber) {
            return null;
        }
        if (progress.challengeNumber == 0) {
            return null;
        }
        if (session.getTimeStamp().getTime() < progress.courseStartDate.getTime()) {
            return null;
        }

        // A session without a challenge_number extra leaves the number label empty, and trim()
        // drops whitespace left at the ends of the formatted string.
        String numberLabel = "";
        int challengeNumber = session.extras.optInt("challenge_number");
        if (challengeNumber != 0) {
            numberLabel = "#" + challengeNumber;
        }

        return context.getString(R.string.course_challenge_number, numberLabel).trim();
    }

    /**
     * Passes the active challenge: logs it, cancels and re-arms the course reminder, records ids
     * for getCurrentChallenge and hasNewChallengeProgress, bumps the number, completes the course
     * once the number passes getMaxRounds, then saves and sets the stored score back to 0.
     */
    public static void advanceChallenge() {
        Account user = Account.getCurrent();
        // This local shadows the static JSON field, which is why the JSON writes below are
        // qualified with CourseManager.
        CourseProgress progress = user.getActiveCourse();
        Course stack = getCurrentDrill();

        stack.logEvent("course_increment");

        Reminder.cancelByCourseId(stack.getCourseIdNum());
        stack.setReminderHandled(false);

        // Toasts only for course 0 or 8, and skips course 0 when leaving challenge 1; course 0 at
        // challenge 2 toasts 2, and course 5 never toasts.
        if ((progress.courseNumber != 0 || progress.challengeNumber != 1) && (progress.courseNumber == 0 || progress.courseNumber == 8)) {
            showChallengeCompletedToast(progress.challengeNumber);
        }

        clearProgress();
        // Ids are recorded only if another stage follows: with 5 stages, challenge 3 stores last 3
        // and current 4, while challenge 4 stores nothing because 4 + 1 is not below 5.
        // last_progress is read here, before the stored score is zeroed at the end.
        if (progress.challengeNumber + 1 < getCurrentDrill().stages.size()) {
            try {
                CourseManager.progress.put("last_challenge_id", progress.challengeNumber);
                CourseManager.progress.put("current_challenge_id", progress.challengeNumber + 1);
                CourseManager.progress.put("last_progress", getChallengeProgress());
            } catch (JSONException e) {
                DebugLog.logError("CourseManager", "" + e, e);
            }
        }

        progress.challengeNumber++;
        progress.challengeDate = new Date();
        if (progress.challengeNumber > stack.getMaxRounds()) {
            // Checked before reset() sets the number to -1, since isDrillCompleted needs a number
            // of 0 or more with active course 0.
            if (isDrillCompleted(0)) {
                courseCompleted = true;
            }
            progress.reset();
            stack.onCompleted(user);

            if (stack.isAvailable()) {
                showCompletionScreen(stack);
            }
        }

        user.putCourse(progress);
        user.save();

        saveChallengeProgress(0);
    }

    /**
     * True only when courses are enabled, the active challenge number is 0 or more and the active
     * course id equals id; completedDate is not consulted.
     */
    public static boolean isDrillCompleted(int id) {
        if (!BuildFlags.coursesEnabled()) {
            return false;
        }

        Account user = Account.getCurrent();
        CourseProgress progress = user.getActiveCourse();
        return progress.challengeNumber >= 0 && user.activeCourseId == id;
    }

    /**
     * Both ids missing read as 0, so an untouched JSON reports no change.
     */
    public static boolean hasChallengeChanged() {
        JSONObject data = getProgressJson();
        int lastId = data.optInt("last_challenge_id");
        int currentId = data.optInt("current_challenge_id");
        return lastId != currentId;
    }

    /**
     * False when challenges are off or for course 8 or 0; otherwise true when a scoring update
     * raised the score, when an advance left differing ids, or when the current stage qualifies
     * this session and drill.
     */
    public static boolean hasNewChallengeProgress(Session session, Drill drill) {
        if (!isChallengeEnabled()) {
            return false;
        }

        Course stack = getCurrentDrill();
        if (stack.getCourseIdNum() == 8 || stack.getCourseIdNum() == 0) {
            return false;
        }

        JSONObject data = getProgressJson();
        float lastScore = (float)data.optDouble("last_progress", -1);
        float currentScore = (float)data.optDouble("current_progress", -1);
        int lastId = data.optInt("last_challenge_id");
        int currentId = data.optInt("current_challenge_id");

        // -1 is the default for a missing score, so both keys must be present; last 0.4 and
        // current 0.6 returns true.
        if (lastScore != -1 && currentScore != -1 && (currentScore > lastScore)) {
            return true;
        }

        if (lastId != currentId) {
            return true;
        }

        Challenge challenge = stack.getCurrentStage();
        return challenge != null && challenge.qualifies(session, drill);
    }

    public static boolean shouldShowReminder() {
        if (!isChallengeEnabled()) {
            return false;
        }

        Course stack = getCurrentDrill();
        if (!stack.isCurrentStageComplete()) {
            return false;
        }

        int challengeNumber = getChallengeNumber();
        // The pref key is per course and challenge, so course 3 at challenge 2 reads
        // 3_2_REMINDER_HANDLED; the reminder is due once the stage is complete and that flag is
        // still false.
        String key = stack.getCourseIdNum() + "_" + challengeNumber + "_REMINDER_HANDLED";
        return !PrefsStore.getBoolean(key, false);
    }

    /**
     * A null session is replaced by a default one, and a session for another gun type scores 0.
     */
    public static void updateProgress(Session session) {
        if (session == null) {
            session = Session.createDefault();
        }
        Course stack = getCurrentDrill();

        double score = 0;
        if (stack.getCourseId() == session.gunType) {
            score = stack.scoreOf(session);
        }
        // A score of 1 or more passes the challenge; a lower score keeps the previously stored
        // score as last_progress and the new one as current_progress, then stores the new score,
        // so last_progress must be read before saveChallengeProgress runs.
        if (score >= 1) {
            advanceChallenge();
        }
        else {
            clearProgress();
            try {
                CourseManager.progress.put("last_progress", getChallengeProgress());
                CourseManager.progress.put("current_progress", score);
            } catch (JSONException e) {
                DebugLog.logError("CourseManager", "" + e, e);
            }
            saveChallengeProgress((float) score);
        }
    }

    /**
     * Recomputes the stored score from the single session the challenge query returns with a limit
     * of 1, or stores 0 when there is none.
     */
    public static void syncChallengeProgress() {
        DrillQuery q = buildChallengeQuery();
        q.limit = "1";

        ArrayList<Session> sessions = Session.queryByFilter(q);
        if (sessions.size() == 1) {
            Course stack = getCurrentDrill();
            Session session = sessions.get(0);
            float result = (float) stack.scoreOf(session);
            saveChallengeProgress(result);
        }
        else {
            saveChallengeProgress(0.0f);
        }
    }

    /**
     * Zeros the stored score and puts the active course at challenge -1 with fresh dates, which
     * turns challenges off until the number is raised again.
     */
    public static void resetChallenge() {
        saveChallengeProgress(0.0f);

        Account user = Account.getCurrent();
        CourseProgress progress = user.getActiveCourse();
        progress.reset();

        user.putCourse(progress);
        user.save();
    }

    /**
     * Drops the in-memory JSON first; a course with challenge -2, -1 or 0 is set to challenge 0
     * dated now, which enables challenges, and its stored score is then rebuilt from sessions.
     */
    public static void setCurrentDrill(int id) {
        clearProgress();

        Account user = Account.getCurrent();
        user.activeCourseId = id;

        CourseProgress progress = Account.getCurrent().getActiveCourse();
        if (progress.challengeNumber < 1) {
            progress.challengeNumber = 0;
            progress.challengeDate = new Date();
        }

        user.putCourse(progress);
        user.save();

        syncChallengeProgress();
    }

    public static void saveChallengeProgress(float progress) {
        PrefsStore.putFloat("challenge_progress", progress);
    }

    /**
     * Posted to the main looper; shows a long toast pinned to the top of the screen with the
     * challenge number formatted into the resource string.
     */
    public static void showChallengeCompletedToast(final int challengeNumber) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = DataController.getInstance().context;
                String message = context.getResources().getString(R.string.challenge_completed, challengeNumber);
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }
}
