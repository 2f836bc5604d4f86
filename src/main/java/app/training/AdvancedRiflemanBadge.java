/*
 * Defines the rifle course as a lazily created singleton whose constructor fills the inherited
 * stages list with eleven challenges. Most of them are RifleStepText objects set up with chained
 * shot type, score and shot-count setters. RifleStepText supplies step text for numbers 0 to 10
 * and is shared by every stage. Two inner rules replace getPassRatio: one totals shots against a
 * fixed threshold, and the other counts a leading run of passing drill-3 sessions.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

public class AdvancedRiflemanBadge extends Course {

    /**
     * This field is public, so code outside getInstance can also assign it; getInstance only
     * builds an instance while the field is null.
     */
    public static AdvancedRiflemanBadge instance;

    /**
     * Stage positions follow the add order. Stage 4 is a RifleTotalRule that reaches full credit
     * at 150 shots.
     */
    AdvancedRiflemanBadge() {
        stages.add(new RifleStepText());
        stages.add(createStepRule());
        stages.add(createHitRule());
        stages.add(createPrecisionRule());
        stages.add(new RifleTotalRule(150));
        stages.add(createSpeedRule());
        stages.add(createTargetRule());
        stages.add(createHitRuleAlt());
        stages.add(createBurstCountRule());
        stages.add(new RifleBurstRule());
        stages.add(createFinalRule());
    }

    public static AdvancedRiflemanBadge getInstance() {
        if (instance == null) {
            instance = new AdvancedRiflemanBadge();
        }
        return instance;
    }

    /**
     * This is the only factory here that sets a par time, 0.35, alongside a passing score of 95 on
     * two shots.
     */
    public Challenge createPrecisionRule() {
        return new RifleStepText()
                .addShotType(3)
                .setPassingScore(95)
                .setParTime(0.35f)
                .setPassingShots(2);
    }

    public Challenge createTargetRule() {
        return new RifleStepText()
                .addShotType(71)
                .setAverageScoreAndShots(95, 10);
    }

    public Challenge createStepRule() {
        return new RifleStepText()
                .addShotType(1)
                .setPassingScore(95)
                .setPassingShotsAndShots(5, 10);
    }

    public Challenge createFinalRule() {
        return new RifleStepText()
                .addShotType(1)
                .setAverageScoreAndShots(96, 10);
    }

    public Challenge createSpeedRule() {
        return new RifleStepText()
                .addShotType(1)
                .setAverageScoreAndShots(93, 10);
    }

    public Challenge createHitRule() {
        return new RifleStepText()
                .addShotType(70)
                .setAverageScoreAndShots(90, 10);
    }

    public Challenge createHitRuleAlt() {
        return new RifleStepText()
                .addShotType(70)
                .setAverageScoreAndShots(93, 10);
    }

    /**
     * Stage 8: two days and 100 shots, with no shot type added.
     */
    public Challenge createBurstCountRule() {
        return new RifleStepText()
                .setDays(2)
                .setShotsAllowed(100);
    }

    @Override
    public int getTitleRes() {
        return R.string.advanced_marksmanship_complete;
    }

    @Override
    public String getTag() {
        return "AR";
    }

    @Override
    public int getCourseIdNum() {
        return 10;
    }

    @Override
    public String getName() {
        return Utilities.getStringSafe(R.string.advanced_rifleman_title);
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.start_advanced_rifleman);
    }

    @Override
    public int getHintRes() {
        return R.string.continue_progression;
    }

    /**
     * This is a separate override from getCourseIdNum, which returns 10.
     */
    @Override
    public int getCourseId() {
        return 1;
    }

    @Override
    public String[] getRequirements() {
        // Returns null once the course numbered BasicRiflemanCourse.courseNumber has been started.
        // Otherwise it returns the two basic_rifleman_required strings.
        if (Account.getCurrent().isCourseStarted(BasicRiflemanCourse.courseNumber)) return null;
        return new String[] {
                Utilities.getStringSafe(R.string.basic_rifleman_required),
                Utilities.getStringSafe(R.string.basic_rifleman_required_body)
        };
    }

    @Override
    public String getPatchMessage() {
        return "Woot woot. You've earned the Advanced Rifleman patch! Hang it from your rear view mirror or sew it to the headrest. Either way, flaunt it proudly. Submit your location here, and we'll get it dispatched.";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.advanced_rifleman_patch;
    }

    /**
     * This class is static, unlike MarksmanStepText, so it can be created without an enclosing
     * badge. The two rule classes below are inner classes and do need one.
     */
    public static class RifleStepText extends Challenge {
        @Override
        public String describe(Context context, int number) {
            switch (number) {
                case 0:
                    return Utilities.getStringSafe(R.string.continue_progression);
                case 1:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_1);
                case 2:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_2);
                case 3:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_3);
                case 4:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_4);
                case 5:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_5);
                case 6:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_6);
                case 7:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_7);
                case 8:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_8);
                case 9:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_9);
                case 10:
                    return Utilities.getStringSafe(R.string.advanced_rifleman_step_10);
            }
            return "";
        }
    }

    /**
     * Sums every attempt's shots, whether or not the attempt passed and whatever its drill.
     */
    public class RifleTotalRule extends RifleStepText {
        float threshold;
        public RifleTotalRule(float threshold) {
            this.threshold = threshold;
        }
        @Override
        public float getPassRatio(ArrayList attempts) {
            int shots = 0;
            for (Session attempt : (ArrayList<Session>) attempts) {
                shots += attempt.getShotCount();
            }
            // threshold is a float, so the division is fractional: 90 shots give 90 / 150 = 0.6,
            // an empty list gives 0, and 150 or more shots give 1.
            return shots >= threshold ? 1 : shots / threshold;
        }
    }

    /**
     * Stage 9 uses the same run counting as the marksmanship burst rule, but with an average of 92
     * over five shots and average split 0.3.
     */
    class RifleBurstRule extends RifleStepText {
        RifleBurstRule() {
            super();
            setMultiplier(2);
            setAverageScoreAndShots(92, 5);
            setAverageSplit(0.3f);
            requiredId = 3;
        }
        @Override
        public float getPassRatio(ArrayList attempts) {
            int passes = 0;
            for (Session attempt : (ArrayList<Session>) attempts) {
                // Stops at the first session that is not drill 3 or does not pass, so pass, fail,
                // pass counts as one pass.
                if (attempt.drillId != requiredId || !passes(attempt)) break;
                passes++;
                if (passes == multiplier) {
                    return 1;
                }
            }
            return passes / multiplier;
        }
    }

}
