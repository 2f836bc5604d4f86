/*
 * Runs the intro course as a singleton with five fixed stages and a list of marker names that its
 * steps share. onStart drops saved progress once it is more than 36 hours old, and onCompleted
 * sets CourseManager.courseCompleted before the base completion logic runs. All steps use
 * IntroStep's round descriptions. The test step adds three markers on a full pass, the warmup and
 * final steps always report a pass ratio of 0, and the rifle step picks its shot type from the
 * rifle setting each time matches is called.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.Utilities;

public class IntroCourse extends Course {
    private static IntroCourse instance;

    /**
     * A raw list that only reset clears; each full pass of the test step appends three more names,
     * so duplicates can build up.
     */
    public ArrayList markers = new ArrayList();
    public boolean needsReset = true;

    IntroCourse() {
        pendingChallenge = 1;
        stages.add(new IntroStep());
        stages.add(new IntroTestStep());
        stages.add(new IntroWarmupStep());
        stages.add(new IntroRifleStep());
        stages.add(new IntroFinalStep());
    }

    public static IntroCourse getInstance() {
        if (instance == null)
            instance = new IntroCourse();
        return instance;
    }

    public void reset() {
        needsReset = true;
        markers.clear();
    }

    @Override
    public void onStart() {
        Account acct = Account.getCurrent();
        CourseProgress progress = acct.getCourse(getCourseIdNum());
        // A negative challenge number returns at once and leaves the progress untouched, whatever
        // its age.
        if (progress.challengeNumber < 0)
            return;

        // progress started more than 36 hours ago is reset
        Calendar cutoff = Calendar.getInstance();
        cutoff.add(Calendar.HOUR, -36);
        // Only progress strictly older than the cutoff is reset, and the reset progress is then
        // put back into the account and saved.
        if (progress.courseStartDate.getTime() < cutoff.getTimeInMillis()) {
            progress.reset();
            acct.putCourse(progress);
            acct.save();
        }
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public String getTag() {
        return "I";
    }

    @Override
    public int getCourseIdNum() {
        return 0;
    }

    @Override
    public String getName() {
        return Utilities.getStringSafe(R.string.mantisx_intro_title);
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.start_intro);
    }

    @Override
    public int getHintRes() {
        return R.string.welcome_to_mantisx;
    }

    @Override
    public int getCourseId() {
        // Follows the current gun setting, while onStart looks up progress by getCourseIdNum,
        // which is always 0.
        return AppSettings.getInstance().getGunType();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int getMaxRounds() {
        return 4;
    }

    @Override
    public void onCompleted(Account acct) {
        // Set before super.onCompleted, so the flag is already true while the base completion
        // runs.
        CourseManager.courseCompleted = true;
        super.onCompleted(acct);
    }

    @Override
    public String getPatchMessage() {
        return "You've finished the intro course!";
    }

    @Override
    public int getPatchDrawable() {
        return 0;
    }

    public static class IntroStep extends Challenge {
        @Override
        public String describe(Context context, int round) {
            switch (round) {
                case 0: return Utilities.getStringSafe(R.string.welcome_to_mantisx);
                case 1: return Utilities.getStringSafe(R.string.intro_course_step_1);
                case 2: return Utilities.getStringSafe(R.string.intro_course_step_2);
                case 3: return Utilities.getStringSafe(AppSettings.getInstance().isRifle() ?
                        R.string.intro_course_step_3_rifle : R.string.intro_course_step_3);
                case 4: return Utilities.getStringSafe(R.string.intro_course_step_4);
                default:
                    return "";
            }
        }
    }

    public class IntroTestStep extends IntroStep {
        IntroTestStep() {
            addShotType(0);
            setShotsAllowed(5);
        }

        @Override
        public float getPassRatio(ArrayList sessions) {
            float ratio = super.getPassRatio(sessions);
            // The float comparison is exact, so only a ratio of exactly 1 adds the markers.
            if (ratio == 1f) {
                markers.add("SPIDER");
                markers.add("TRIGGER");
                markers.add("TRACE");
            }
            return ratio;
        }
    }

    public class IntroWarmupStep extends IntroStep {
        IntroWarmupStep() {
            addShotType(1);
            setShotsAllowed(10);
        }

        @Override
        public float getPassRatio(ArrayList sessions) {
            return 0;
        }
    }

    public class IntroRifleStep extends IntroStep {
        @Override
        public boolean matches(int shotType) {
            // Clears and rebuilds the shot types and shot count on every call, so a match check
            // also reconfigures the step: rifle means 5 shots of type 3, otherwise 10 shots of
            // type 14.
            shotTypes.clear();
            if (AppSettings.getInstance().isRifle()) {
                setShotsAllowed(5);
                addShotType(3);
                return shotType == 3;
            }
            else {
                setShotsAllowed(10);
                addShotType(14);
                return shotType == 14;
            }
        }
    }

    public class IntroFinalStep extends IntroStep {
        @Override
        public float getPassRatio(ArrayList sessions) {
            return 0;
        }
    }
}
