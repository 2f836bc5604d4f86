/*
 * Defines a course as one lazily created singleton whose constructor fills the inherited stages
 * list with eleven challenges. Most stages come from small factory methods that chain shot type,
 * score and shot-count setters on a new MarksmanStepText. Every stage uses MarksmanStepText's
 * describe, which maps the numbers 0 to 10 to step texts. Two inner rules replace getPassRatio
 * with their own counting, and the remaining overrides give the course's resources, tag, id number
 * and prerequisite check.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

public class AdvancedMarksmanshipBadge extends Course {

    private static AdvancedMarksmanshipBadge instance;

    /**
     * Stages are appended in the listed order, so moving a line changes that stage's position. The
     * first stage is a bare MarksmanStepText with no rule setters applied.
     */
    AdvancedMarksmanshipBadge() {
        pendingChallenge = 3;

        stages.add(new MarksmanStepText());
        stages.add(createStandardRule());
        stages.add(new MarksmanRateRule());
        stages.add(createPrecisionRule());
        stages.add(createCountBurstRule());
        stages.add(createStrictSpeedRule());
        stages.add(createGroupRule());
        stages.add(createGroupRuleAlt());
        stages.add(createCountRule());
        stages.add(new MarksmanBurstRule());
        stages.add(createSpeedRule());
    }

    /**
     * The instance is built on the first call and returned afterwards, so the stage list is built
     * only once.
     */
    public static AdvancedMarksmanshipBadge getInstance() {
        if (instance == null) {
            instance = new AdvancedMarksmanshipBadge();
        }
        return instance;
    }

    /**
     * MarksmanStepText is a non-static inner class, so these factories are instance methods: each
     * new MarksmanStepText() is bound to this badge.
     */
    public Challenge createPrecisionRule() {
        return new MarksmanStepText()
                .addShotType(3)
                .setPassingScore(95)
                .setPassingShots(2);
    }

    /**
     * This is stage 8, with one day and 100 shots. createCountBurstRule, at stage 4, uses three
     * days and 50 shots.
     */
    public Challenge createCountRule() {
        return new MarksmanStepText()
                .setDays(1)
                .setShotsAllowed(100);
    }

    public Challenge createSpeedRule() {
        return new MarksmanStepText()
                .addShotType(1)
                .setAverageScoreAndShots(90, 10);
    }

    /**
     * This 85-average version sits at stage 5. createSpeedRule uses a 90 average for the same shot
     * type and shot count, and is the last stage, 10.
     */
    public Challenge createStrictSpeedRule() {
        return new MarksmanStepText()
                .addShotType(1)
                .setAverageScoreAndShots(85, 10);
    }

    public Challenge createGroupRule() {
        return new MarksmanStepText()
                .addShotType(13)
                .setPassingScore(80)
                .setPassingShotsAndShots(10, 10);
    }

    public Challenge createGroupRuleAlt() {
        return new MarksmanStepText()
                .addShotType(14)
                .setPassingScore(80)
                .setPassingShotsAndShots(10, 10);
    }

    public Challenge createCountBurstRule() {
        return new MarksmanStepText()
                .setDays(3)
                .setShotsAllowed(50);
    }

    public Challenge createStandardRule() {
        return new MarksmanStepText()
                .addShotType(1)
                .setPassingScore(90)
                .setPassingShots(3);
    }

    @Override
    public int getTitleRes() {
        return R.string.advanced_marksmanship_complete;
    }

    @Override
    public String getTag() {
        return "AM";
    }

    @Override
    public int getCourseIdNum() {
        return 2;
    }

    @Override
    public String getName() {
        return Utilities.getStringSafe(R.string.advanced_marksman_title);
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.start_advanced_marksmanship);
    }

    @Override
    public int getHintRes() {
        return R.string.elite_start_subtitle;
    }

    /**
     * Returns null once course number 1 has been started. Otherwise it returns the basic_required
     * string and its body string.
     */
    @Override
    public String[] getRequirements() {
        if (Account.getCurrent().isCourseStarted(1)) return null;
        return new String[] {
                Utilities.getStringSafe(R.string.basic_required),
                Utilities.getStringSafe(R.string.basic_required_body)
        };
    }

    @Override
    public String getPatchMessage() {
        return "Hot diggity, you've done it again! You've earned the Advanced Marksmanship patch! Again, this is an actual patch that we want to send you. Glue it to your riot shield or sew it to your saddle. No matter where you slap it, we want to congratulate you over social media.";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.advanced_marksmanship_patch;
    }

    public class MarksmanStepText extends Challenge {
        @Override
        public String describe(Context context, int number) {
            switch (number) {
                case 0:
                    return Utilities.getStringSafe(R.string.continue_progression);
                case 1:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_1);
                case 2:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_2);
                case 3:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_3);
                case 4:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_4);
                case 5:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_5);
                case 6:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_6);
                case 7:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_7);
                case 8:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_8);
                case 9:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_9);
                case 10:
                    return Utilities.getStringSafe(R.string.advanced_marksman_step_10);
            }
            // Any number outside 0 to 10 falls through the switch and gets an empty string.
            return "";
        }
    }

    /**
     * Stage 2. With multiplier 1 it counts at most one pass from drill 13 and at most one pass
     * from any other drill.
     */
    public class MarksmanRateRule extends MarksmanStepText {
        public MarksmanRateRule() {
            super();
            setMultiplier(1);
            setAverageScoreAndShots(80, 10);
            addShotType(13);
            addShotType(14);
        }
        @Override
        public float getPassRatio(ArrayList attempts) {
            int a = 0, b = 0;
            // attempts must hold only Session objects; the unchecked cast makes any other element
            // throw ClassCastException in this loop.
            for (Session attempt : (ArrayList<Session>) attempts) {
                if (!passes(attempt)) continue;
                // A passing drill-13 session raises a, every other passing session raises b, and
                // each counter is capped at the integer part of multiplier.
                if (attempt.drillId == 13) {
                    a = Math.min((int)multiplier, a + 1);
                }
                else {
                    b = Math.min((int)multiplier, b + 1);
                }
            }
            // With one passing drill-13 session and one passing drill-14 session, the result is (1
            // + 1) / 2 = 1. Extra drill-13 passes add nothing past the cap.
            return (a + b) / (multiplier * 2);
        }
    }

    /**
     * Stage 9: an average of 90 over five shots with average split 0.6, on drill 3, and two passes
     * needed for a ratio of 1.
     */
    class MarksmanBurstRule extends MarksmanStepText {
        MarksmanBurstRule() {
            super();
            setMultiplier(2);
            setAverageScoreAndShots(90, 5);
            setAverageSplit(0.6f);
            requiredId = 3;
        }
        @Override
        public float getPassRatio(ArrayList attempts) {
            int passes = 0;
            for (Session attempt : (ArrayList<Session>) attempts) {
                // The scan stops at the first session that is not drill 3 or does not pass, so
                // only an unbroken run at the start of the list counts. For example, pass, fail,
                // pass gives one pass.
                if (attempt.drillId != requiredId || !passes(attempt)) break;
                passes++;
                if (passes == multiplier) {
                    return 1;
                }
            }
            // Reached with fewer passes than multiplier; an empty list gives 0.
            return passes / multiplier;
        }
    }

}
