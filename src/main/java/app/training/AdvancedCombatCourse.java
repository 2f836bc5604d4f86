/*
 * Defines a singleton course made of eleven stages, each an AdvancedCombatStep or its subclass,
 * added in a fixed order by the constructor. Each buildChallenge method returns a new step
 * configured through chained setters with a shot type, scoring thresholds and a multiplier.
 * AdvancedCombatStep adds an optional average-grip check after the base pass test.
 * AdvancedCombatScoreStep replaces the pass ratio with separate capped counts for drill 13 and for
 * other drills. The remaining overrides return fixed tags, resource ids and strings.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

public class AdvancedCombatCourse extends Course {
    private static AdvancedCombatCourse instance;
    /**
     * Public and non-final, so changing it also changes what getCourseIdNum returns.
     */
    public static int completionTarget = 6;

    AdvancedCombatCourse() {
        pendingChallenge = 13;

        // The first stage gets no shot type or thresholds here; the ten configured challenges
        // follow in this order.
        stages.add(new AdvancedCombatStep());
        stages.add(buildChallenge1());
        stages.add(buildChallenge34());
        stages.add(buildChallenge37());
        stages.add(buildChallenge3());
        stages.add(buildChallenge34Penalty());
        stages.add(buildChallenge7());
        stages.add(new AdvancedCombatScoreStep());
        stages.add(buildChallenge8());
        stages.add(buildChallenge34Tight());
        stages.add(buildChallenge37Wide());
    }

    public static AdvancedCombatCourse getInstance() {
        if (instance == null)
            instance = new AdvancedCombatCourse();
        return instance;
    }

    public Challenge buildChallenge3() {
        return new AdvancedCombatStep().
                addShotType(3).
                setAverageScoreAndShots(85f, 5).
                setAverageSplit(0.35f).
                setMultiplier(3);
    }

    /**
     * Differs from buildChallenge34Tight only in the average split limit, which is 2 here and 1.75
     * there.
     */
    public Challenge buildChallenge34() {
        return new AdvancedCombatStep().
                addShotType(34).
                setAverageSplit(2).
                setShotsAllowed(10).
                setMultiplier(2);
    }

    /**
     * This is the only builder that sets a grip limit, so passes runs the average-grip check only
     * for this step.
     */
    public Challenge buildChallenge34Penalty() {
        return new AdvancedCombatStep().
                setGripLimit(0.5f).
                addShotType(34).
                setShotsAllowed(10).
                setMultiplier(2);
    }

    public Challenge buildChallenge34Tight() {
        return new AdvancedCombatStep().
                addShotType(34).
                setAverageSplit(1.75f).
                setShotsAllowed(10).
                setMultiplier(2);
    }

    /**
     * Same as buildChallenge37 except that all 5 shots must pass instead of 3 of 5.
     */
    public Challenge buildChallenge37Wide() {
        return new AdvancedCombatStep().
                setPassingScore(85).
                setParTime(2.5f).
                setPassingShotsAndShots(5, 5).
                addShotType(37);
    }

    public Challenge buildChallenge37() {
        return new AdvancedCombatStep().
                setPassingScore(85).
                setParTime(2.5f).
                setPassingShotsAndShots(3, 5).
                addShotType(37);
    }

    public Challenge buildChallenge1() {
        return new AdvancedCombatStep().
                addShotType(1).
                setAverageScoreAndShots(90f, 10).
                setMultiplier(2);
    }

    public Challenge buildChallenge7() {
        return new AdvancedCombatStep().
                addShotType(7).
                setPassingScore(85).
                setParTime(3.5f).
                setPassingShotsAndShots(5, 5);
    }

    /**
     * Uses the same score and shot counts as buildChallenge7, with shot type 8 and a par time of 4
     * instead of 3.5.
     */
    public Challenge buildChallenge8() {
        return new AdvancedCombatStep().
                addShotType(8).
                setPassingScore(85).
                setParTime(4).
                setPassingShotsAndShots(5, 5);
    }

    @Override
    public int getTitleRes() {
        return R.string.advanced_combat_complete;
    }

    @Override
    public String getTag() {
        return "AC";
    }

    @Override
    public int getCourseIdNum() {
        return AdvancedCombatCourse.completionTarget;
    }

    @Override
    public String getName() {
        return Utilities.getStringSafe(R.string.advanced_combat_title);
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.start_advanced_combat);
    }

    @Override
    public int getHintRes() {
        return R.string.advanced_combat_subtitle;
    }

    @Override
    public String[] getRequirements() {
        // Once course 5 has been started, this returns null instead of the two requirement
        // strings.
        if (Account.getCurrent().isCourseStarted(5))
            return null;
        return new String[] {
                Utilities.getStringSafe(R.string.basic_combat_required_title),
                Utilities.getStringSafe(R.string.basic_combat_required_body)
        };
    }

    @Override
    public String getPatchMessage() {
        return "You know the drill. Sign your name below and we send you stuff...";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.advanced_combat_patch;
    }

    /**
     * gripLimit stays 0 unless setGripLimit is called, and 0 or any negative value skips the grip
     * check in passes.
     */
    public static class AdvancedCombatStep extends Challenge {
        private float gripLimit;

        public Challenge setGripLimit(float gripLimit) {
            this.gripLimit = gripLimit;
            return this;
        }

        @Override
        public String describe(Context context, int round) {
            // Rounds 0 to 10 map to fixed strings, and any other round, negatives included, yields
            // an empty string; context is not used.
            switch (round) {
                case 0: return Utilities.getStringSafe(R.string.advanced_combat_subtitle);
                case 1: return Utilities.getStringSafe(R.string.advanced_combat_challenge_1);
                case 2: return Utilities.getStringSafe(R.string.advanced_combat_challenge_2);
                case 3: return Utilities.getStringSafe(R.string.advanced_combat_challenge_3);
                case 4: return Utilities.getStringSafe(R.string.advanced_combat_challenge_4);
                case 5: return Utilities.getStringSafe(R.string.advanced_combat_challenge_5);
                case 6: return Utilities.getStringSafe(R.string.advanced_combat_challenge_6);
                case 7: return Utilities.getStringSafe(R.string.advanced_combat_challenge_7);
                case 8: return Utilities.getStringSafe(R.string.advanced_combat_challenge_8);
                case 9: return Utilities.getStringSafe(R.string.advanced_combat_challenge_9);
                case 10: return Utilities.getStringSafe(R.string.advanced_combat_challenge_10);
                default:
                    return "";
            }
        }

        @Override
        public boolean passes(Session session) {
            // The base checks run first, and the grip check can only turn a passing session into a
            // failing one, never the reverse.
            boolean valid = super.passes(session);
            if (valid && gripLimit > 0) {
                // Reset to false so that only an average within the limit restores the pass.
                valid = false;

                // get average grip
                float avgGrip = 0;
                int cnt = 0;
                // Only shots with cyronor times count toward the average; if none do, the divisor
                // falls back to 1, giving 0.
                for (Object obj : session.getShots()) {
                    ShotRecord s = (ShotRecord)obj;
                    if (s.hasCyronorTimes()) {
                        avgGrip += s.peakScore;
                        cnt++;
                    }
                }
                avgGrip = Utilities.roundToTwoDecimals(avgGrip / (cnt > 0 ? cnt : 1));

                // The limit is inclusive: an average of 0.5 passes a limit of 0.5, while 0.51
                // fails.
                if (avgGrip <= gripLimit)
                    valid = true;
                else
                    failures.add(new FailureReason(R.string.average_grip, gripLimit + "s", Utilities.twoDecimalFormat.format(avgGrip) + "s"));
            }

            return valid;
        }
    }

    /**
     * Requires an average of 80 over 10 shots of types 13 and 14, and counts passes separately for
     * each drill instead of overall.
     */
    public class AdvancedCombatScoreStep extends AdvancedCombatStep {

        public AdvancedCombatScoreStep() {
            setMultiplier(2f);
            setAverageScoreAndShots(80, 10);
            addShotType(13);
            addShotType(14);
        }

        @Override
        public float getPassRatio(ArrayList sessions) {
            int pistol = 0;
            int rifle = 0;

            for (Object obj : sessions) {
                Session session = (Session)obj;
                // Each passing session adds one to its drill's count, capped at the multiplier; a
                // session with any drill id other than 13 counts toward rifle.
                if (passes(session)) {
                    if (session.drillId == 13)
                        pistol = Math.min((int)multiplier, ++pistol);
                    else
                        rifle = Math.min((int)multiplier, ++rifle);
                }
            }

            // Example with multiplier 2: three passing drill 13 sessions and one passing drill 14
            // session give (2 + 1) / 4 = 0.75, so extra passes on one drill cannot make up for the
            // other.
            return (pistol + rifle) / (multiplier * 2);
        }
    }
}
