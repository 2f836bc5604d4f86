/*
 * Defines a timed course, id 13 and tag "EC", as one shared instance whose constructor builds an
 * ordered list of eleven combat challenges. Each factory method sets up one CombatStep through
 * chained setters: shot type, multiplier, passing score, shot counts, par time, split or time
 * window. CombatStep narrows the shot query to a recent time window when one is set, and turns a
 * step index into a formatted description. On completion, an account that has not started course
 * 13 but has started course 3 gets a delayed toast and course 8 is started for it, before the base
 * class handles completion. Requirements are lifted by the pending flag or by a started advanced
 * combat course.
 */
package app.training;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.core.DataController;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Calendar;

public class EliteCombatCourse extends Course {

        private static EliteCombatCourse instance;
        private static Handler handler;
        public static EliteCombatCourse getInstance() {
            if (instance == null) {
                instance = new EliteCombatCourse();
            }
            return instance;
        }

        /**
         * The order of the add calls sets the stage order; the first stage is a CombatStep with no
         * settings changed.
         */
        EliteCombatCourse() {

            stages.add(new CombatStep());
            stages.add(createSlowStep());
            stages.add(createMediumRangeStep());
            stages.add(createDryFireShortStep());
            stages.add(createBeepStep());
            stages.add(createLongRangeStep());
            stages.add(createRapidFireStep());
            stages.add(new CombatScoreStep());
            stages.add(createCloseStep());
            stages.add(createCloseRangeStep());
            stages.add(createDryFireLongStep());
        }

        /**
         * The duration is in seconds: 8 * 60f is 480 s, which describe case 5 divides by 60 to
         * show 8 minutes.
         */
        public Challenge createLongRangeStep() {
            return new CombatStep()
                    .addShotType(49)
                    .setPassingScore(85f)
                    .setDuration(8 * 60f)
                    .setAverageScoreAndShots(90f, 50);
        }

        public Challenge createMediumRangeStep() {
            return new CombatStep()
                .addShotType(34)
                .setShotsAllowed(20)
                .setMultiplier(3f)
                .setAverageSplit(1.75f);
        }

        public Challenge createCloseRangeStep() {
            return new CombatStep()
                    .addShotType(34)
                    .setMultiplier(3f)
                    .setShotsAllowed(20)
                    .setAverageSplit(1.5f);
        }

        /**
         * Same as the short dry fire step except for the counts: 7 passing shots out of 10 here
         * against 3 out of 5.
         */
        public Challenge createDryFireLongStep() {
            return new CombatStep()
                .setEnabled(true)
                .addShotType(38)
                .setPassingShotsAndShots(7, 10).setPassingScore(85f)
                .setParTime(1.7f);
        }

        public Challenge createDryFireShortStep() {
            return new CombatStep()
                    .setEnabled(true)
                    .addShotType(38)
                    .setPassingShotsAndShots(3, 5).setPassingScore(85f)
                    .setParTime(1.7f);
        }

        /**
         * The ten-minute window limits which shots count toward this step; see getShotFilter.
         */
        public Challenge createSlowStep() {
            return new CombatStep()
                    .withWindowMinutes(10)
                    .setMultiplier(3f)
                    .addShotType(1)
                    .setAverageScoreAndShots(95f, 10);
        }

        public Challenge createCloseStep() {
            return new CombatStep()
                .addShotType(8)
                .setPassingShotsAndShots(5, 5)
                .setParTime(2.8f)
                .setPassingScore(85f);
        }

        /**
         * describe case 6 casts the 5 s par time to int, while case 8 passes it as a float.
         */
        public Challenge createRapidFireStep()
        {
            return new CombatStep()
                .addShotType(9)
                .setPassingShotsAndShots(5, 5)
                .setParTime((5f))
                .setPassingScore(85f);
        }

        public Challenge createBeepStep() {
                return new CombatStep()
                        .setReadyText("Beep")
                        .addShotType(142)
                        .setMultiplier(3f)
                        .setAverageScoreAndShots(85f, 5)
                        .setZentaTixRequired(5)
                        .setAverageSplit(.6f);
        }

    /**
     * Counts sessions of both drill 13 and drill 14 toward one score inside a 12-minute window.
     */
    public class CombatScoreStep extends CombatStep {
        public CombatScoreStep() {
            super();

            withWindowMinutes(12);
            setMultiplier(3f);
            setAverageScoreAndShots(85f, 10);
            addShotType(13);
            addShotType(14);
        }

        @Override
        public float getPassRatio(ArrayList<Session> sessions) {

            // Passing sessions of drill 13 go to dom and those of any other drill go to ti, each
            // capped at (int)multiplier. With multiplier 3, four passing drill-13 sessions and one
            // other give dom 3 and ti 1, so the ratio is 4 / 6, about 0.67; it reaches 1 only when
            // both counts reach the cap.
            int dom = 0;
            int ti = 0;
            for (Session session : sessions) {
                if (this.passes(session)) {
                    if (session.drillId == 13) {
                        dom += 1;
                        dom = Math.min((int)multiplier, dom);
                    }
                    else {
                        ti += 1;
                        ti = Math.min((int)multiplier, ti);
                    }
                }
            }

            // multiplier is a float, so the division is not integer division.
            return (dom + ti) / (multiplier * 2);
        }
    }

        @Override
        public int getTitleRes() {
            return R.string.elite_combat_complete;
        }

        @Override
        public String getTag() {return "EC";}

        @Override
        public int getCourseIdNum() {
            return 13;
        }

        @Override
        public String getName() {
            return "Elite Combat";
        }

        @Override
        public String getDescription() {
            return "Start Elite combat course";
        }

        @Override
        public int getHintRes() {
            return R.string.elite_start_subtitle;
        }

        @Override
        public String[] getRequirements() {
            // Returning null means no requirement blocks the course; otherwise the title and body
            // strings are returned in that order.
            if (CourseManager.pendingFlag) {
                return null;
            }
            if (Account.getCurrent().isCourseStarted(AdvancedCombatCourse.completionTarget)) {
                return null;
            }
            return new String[] {Utilities.getStringSafe(R.string.advanced_combat_required_title), Utilities.getStringSafe(R.string.advanced_combat_required_body)};
        }

        @Override
        public boolean isTimed()
        {
            return true;
        }

        @Override
        public void onCompleted(Account account) {
            // Only an account that has not started course 13 and has started course 3 gets the
            // unlock toast and the automatic start of course 8.
            if (!account.isCourseStarted(13)) {
                if (account.isCourseStarted(3)) {
                    // The handler is bound to the main looper so the toast runs on the UI thread
                    // 3000 ms later, using the DataController's context at that moment; each call
                    // replaces the handler stored in the static field.
                    handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Context context = DataController.getInstance().context;
                            String s = context.getString(R.string.gecko45_unlocked);
                            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                        }
                    }, 3000);

                    account.autoStartCourse(8);
                }
            }
            // The check for course 13 reads the account before super.onCompleted runs.
            super.onCompleted(account);
        }

        @Override
        public String getPatchMessage() {
            return "You know the drill. Sign your name below and we send you stuff...";
        }

        @Override
        public int getPatchDrawable() {
            return R.drawable.elite_combat_patch;
        }
        
        /**
         * An inner, non-static class, so every CombatStep belongs to an enclosing
         * EliteCombatCourse instance; a windowMinutes of 0 leaves the base filter unchanged.
         */
        public class CombatStep extends Challenge {

        protected int windowMinutes = 0;
        public CombatStep withWindowMinutes(int minutes) {
            windowMinutes = minutes;
            return this;
        }

        @Override
        public DrillQuery getShotFilter() {
            DrillQuery query = super.getShotFilter();

            // Example: with a 10-minute window and a challenge started 25 minutes ago, now minus
            // 10 minutes is later than the start, so the base time clauses are replaced with
            // time_stamp greater than that moment. If the challenge started 5 minutes ago, the
            // start wins and the query stays as the base built it.
            if (windowMinutes> 0) {
                CourseProgress progress = Account.getCurrent().getActiveCourse();

                Calendar cal = Calendar.getInstance(); // creates calendar
                cal.add(Calendar.MINUTE, -windowMinutes);
                long windowTime = windowMinutes == 0 ? 0 : cal.getTimeInMillis();
                long startTime = progress.challengeDate.getTime();
                long actualTime = Math.max(startTime, windowTime);

                if (actualTime != startTime) {
                    query.removeTimeStampClauses();
                    // Milliseconds are divided by 1000 so the comparison uses seconds.
                    long timestamp = actualTime / 1000;
                    query.whereClauses.add("time_stamp > " + timestamp);
                }
            }
            return query;
        }

        /**
         * The index picks a string resource, and each case passes the fields its placeholders
         * expect; an index outside 1 to 10 returns an empty string.
         */
        @Override
        public String describe(Context context, int index) {
            String msg = "";
            switch(index)
            {
                case 1:
                    msg = context.getString(R.string.elite_combat_step_1, (int)averageScore, windowMinutes, (int)multiplier);
                    break;
                case 2:
                    msg = context.getString(R.string.elite_combat_step_2, shotsAllowed, averageSplit, (int)multiplier);
                    break;
                case 3:
                    msg = context.getString(R.string.elite_combat_step_3, passingShots, shotsAllowed);
                    break;
                case 4:
                    msg = context.getString(R.string.elite_combat_step_4, shotsAllowed, (int)averageScore, averageSplit, (int)multiplier);
                    break;
                case 5:
                    msg = context.getString(R.string.elite_combat_step_5, shotsAllowed, (int)averageScore, (int)duration/60, (int)passingScore);
                    break;
                case 6:
                    msg = context.getString(R.string.elite_combat_step_6, shotsAllowed, (int)passingScore, (int)parTime);
                    break;
                case 7:
                    msg = context.getString(R.string.elite_combat_step_7, (int)multiplier, (int)averageScore, windowMinutes);
                    break;
                case 8:
                    msg = context.getString(R.string.elite_combat_step_8, shotsAllowed, (int)passingScore, parTime);
                    break;
                case 9:
                    msg = context.getString(R.string.elite_combat_step_9, shotsAllowed, averageSplit, (int)multiplier);
                    break;
                case 10:
                    msg = context.getString(R.string.elite_combat_step_10, passingShots, shotsAllowed);
                    break;
            }
            return msg;
        }
    }
}
