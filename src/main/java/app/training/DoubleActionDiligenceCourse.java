/*
 * Keeps the course's stages in step with the stored gun type. The constructor reads that type and
 * calls setGunType, which stores it and rebuilds all eleven stages. Each builder reads
 * isCyronorMode while it runs, so a step's thresholds stay fixed to the mode that was current when
 * it was built. saveGunType writes the preference and then rebuilds, and applyParScoring copies
 * the current type into each scored session's extras. DoubleActionStep scales its shot allowance
 * by a per-step factor and builds round descriptions from its own fields.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import org.json.JSONException;

import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

/**
 * Singleton course whose stages depend on the saved gun type; type 0 selects cyronor mode.
 */
public class DoubleActionDiligenceCourse extends Course {
    private static DoubleActionDiligenceCourse instance;
    /**
     * Assigning this field directly skips the rebuild in setGunType, so the existing steps keep
     * the previous mode's values.
     */
    public int gunType;

    private DoubleActionDiligenceCourse() {
        // The stored gun type defaults to 0, so the course starts in cyronor mode when none was
        // saved.
        setGunType(PrefsStore.getInt("DAD_GUN_TYPE", 0));
    }

    public static DoubleActionDiligenceCourse getInstance() {
        if (instance == null)
            instance = new DoubleActionDiligenceCourse();
        return instance;
    }

    /**
     * Requires a fixed average of 85 over 5 shots in either mode.
     */
    public Challenge buildCyronorDrill85() {
        return new DoubleActionStep().
                setAverageScoreAndShots(85f, 5).
                setMultiplier(2).
                addShotType(23);
    }

    /**
     * The required average is 85 in cyronor mode and 80 otherwise.
     */
    public Challenge buildCyronorDrillVariant() {
        return new DoubleActionStep().
                setMultiplier(2).
                setAverageScoreAndShots(isCyronorMode() ? 85f : 80f , 5).
                addShotType(24);
    }

    public Challenge buildLowReadyDrill70() {
        return new DoubleActionStep().
                setAverageScoreAndShots(70, 5).
                setMultiplier(2).
                addShotType(25);
    }

    /**
     * Cyronor mode uses ten shots and other modes six, all within a 12 second total time.
     */
    public Challenge buildMagazineDrill() {
        return new DoubleActionStep().
                setAverageScoreAndShots(80, isCyronorMode() ? 10 : 6).
                setTotalTime(12f).
                setMultiplier(2).
                addShotType(26);
    }

    /**
     * The shot count depends on the mode, and a multiplier2 of 2 makes getShotsAllowed return
     * twice the stored shotsAllowed.
     */
    public Challenge buildPrecisionDrill() {
        return new DoubleActionStep().
                setShotsMultiplier(2).
                setMultiplier(2).
                setAverageScoreAndShots(80, isCyronorMode() ? 10 : 6).
                setTotalTime(isCyronorMode() ? 15f : 18f).
                addShotType(26);
    }

    /**
     * This step judges only the last shot's score, 90 in cyronor mode or 85 otherwise, within 5
     * seconds.
     */
    public Challenge buildCyronorDrillFast() {
        return new DoubleActionStep().
                setMultiplier(2).
                setReadyText(isCyronorMode() ? "Cyronor" : "Low Ready").
                setLastShotScore(isCyronorMode() ? 90 : 85).
                setShotsAllowed(6).
                setTotalTime(5f).
                addShotType(26);
    }

    /**
     * Built like buildPrecisionDrill but with an average of 85, and 16 seconds instead of 18
     * outside cyronor mode.
     */
    public Challenge buildPrecisionDrillFast() {
        return new DoubleActionStep().
                setShotsMultiplier(2).
                setMultiplier(2).
                setAverageScoreAndShots(85, isCyronorMode() ? 10 : 6).
                setTotalTime(isCyronorMode() ? 15f : 16f).
                addShotType(26);
    }

    /**
     * Builds the same requirements as buildCyronorDrillFast.
     */
    public Challenge buildLowReadyDrillFast() {
        return new DoubleActionStep().
                setMultiplier(2).
                setReadyText(isCyronorMode() ? "Cyronor" : "Low Ready").
                setLastShotScore(isCyronorMode() ? 90 : 85).
                setShotsAllowed(6).
                setTotalTime(5f).
                addShotType(26);
    }

    public Challenge buildSlideDrill() {
        return new DoubleActionStep().
                setMultiplier(2).
                setAverageScoreAndShots(isCyronorMode() ? 85f : 80f, 5).
                setTotalTime(5f).
                addShotType(2);
    }

    /**
     * Stricter than buildSlideDrill: the average is 5 points higher in either mode, and the time
     * is 4 seconds instead of 5 in cyronor mode.
     */
    public Challenge buildSlideDrillWide() {
        return new DoubleActionStep().
                setMultiplier(2).
                setAverageScoreAndShots(isCyronorMode() ? 90f : 85f, 5).
                setTotalTime(isCyronorMode() ? 4f : 5f).
                addShotType(2);
    }

    /**
     * Only 0 counts as cyronor mode; every other value, negatives included, selects the other
     * thresholds.
     */
    public boolean isCyronorMode() {
        return gunType == 0;
    }

    /**
     * Stages are rebuilt because every builder reads the cyronor mode when it runs, so steps built
     * before a change keep the old values. The order sets the round numbers shown by describe.
     */
    public void setGunType(int gunType) {
        this.gunType = gunType;
        // Clearing first stops repeated calls from appending a second set, so the list holds
        // exactly eleven stages after each call.
        stages.clear();
        // The first stage gets no configuration here, unlike the ten built steps that follow it.
        stages.add(new DoubleActionStep());
        stages.add(buildSlideDrill());
        stages.add(buildPrecisionDrill());
        stages.add(buildCyronorDrill85());
        stages.add(buildCyronorDrillFast());
        stages.add(buildCyronorDrillVariant());
        stages.add(buildSlideDrillWide());
        stages.add(buildPrecisionDrillFast());
        stages.add(buildLowReadyDrill70());
        stages.add(buildLowReadyDrillFast());
        stages.add(buildMagazineDrill());
    }

    public void saveGunType(int gunType) {
        // Stored under the key the constructor reads, so the choice applies again the next time
        // the course is created.
        PrefsStore.putInt2("DAD_GUN_TYPE", gunType);
        setGunType(gunType);
    }

    @Override
    public int getTitleRes() {
        return R.string.double_action_diligence_complete;
    }

    @Override
    public String getTag() {
        return "DAD";
    }

    @Override
    public int getCourseIdNum() {
        return 12;
    }

    @Override
    public String getName() {
        return Utilities.getStringSafe(R.string.double_action_diligence);
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.start_double_action_diligence);
    }

    @Override
    public int getHintRes() {
        return R.string.no_rack;
    }

    @Override
    public void applyParScoring(Session session) {
        super.applyParScoring(session);
        // The key is added after base scoring, and a JSONException is only logged, so the rest of
        // the scored session is left as it is.
        try {
            session.extras.put("dad_gun_type", gunType);
        }
        catch (JSONException ex) {
            DebugLog.logError("Course", "" + ex, ex);
        }
    }

    @Override
    public String getPatchMessage() {
        return "Congrats! You've completed the Double Action Diligence course! We want to send you a patch to " +
                "celebrate your diligence. Put your address down below and we'll get on it!";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.dad_patch;
    }

    /**
     * As an inner class, describe reads the course's gunType through isCyronorMode when it is
     * called, not when the step was built.
     */
    public class DoubleActionStep extends Challenge {

        /**
         * Defaults to 1, which leaves getShotsAllowed equal to shotsAllowed.
         */
        public int multiplier2 = 1;

        public DoubleActionStep setShotsMultiplier(int multiplier2) {
            this.multiplier2 = multiplier2;
            return this;
        }

        // shots allowed are scaled by the per-step factor
        @Override
        public int getShotsAllowed() {
            // Example: a shotsAllowed of 6 with a multiplier2 of 2 returns 12.
            return shotsAllowed * multiplier2;
        }

        @Override
        public String describe(Context context, int round) {
            // Only rounds 4 and 9 use this text.
            String readyText = context.getString(isCyronorMode() ? R.string.draw_from_cyronor : R.string.start_low_ready);
            switch (round) {
                case 1:
                    // The int casts truncate, so a total time of 4.5 would appear as 4.
                    return context.getString(R.string.double_action_diligence_step_1_v2, (int)averageScore, (int)totalTime, (int)multiplier);
                case 2:
                    // These format arguments read the shotsAllowed field, not the scaled
                    // getShotsAllowed value.
                    return context.getString(R.string.double_action_diligence_step_2_v2, shotsAllowed, shotsAllowed, (int)averageScore, (int)totalTime, (int)multiplier);
                case 3:
                    return context.getString(R.string.double_action_diligence_step_3_v2, (int)averageScore, (int)multiplier);
                case 4:
                    return context.getString(R.string.double_action_diligence_step_4_v2, readyText, shotsAllowed, (int)totalTime, (int)lastShotScore, (int)multiplier);
                case 5:
                    return context.getString(R.string.double_action_diligence_step_5_v2, (int)averageScore, (int)multiplier);
                case 6:
                    return context.getString(R.string.double_action_diligence_step_6_v2, (int)averageScore, (int)totalTime, (int)multiplier);
                case 7:
                    return context.getString(R.string.double_action_diligence_step_7_v2, shotsAllowed, shotsAllowed, (int)averageScore, (int)totalTime, (int)multiplier);
                case 8:
                    return context.getString(R.string.double_action_diligence_step_8_v2, (int)averageScore, (int)multiplier);
                case 9:
                    return context.getString(R.string.double_action_diligence_step_9_v2, readyText, shotsAllowed, (int)totalTime, (int)lastShotScore, (int)multiplier);
                case 10:
                    // Integer division rounds down, so 5 shots would give 2 for each half.
                    return context.getString(R.string.double_action_diligence_step_10_v2, shotsAllowed / 2, shotsAllowed / 2, (int)averageScore, (int)totalTime, (int)multiplier);
                default:
                    // Round 0, rounds above 10 and negative rounds all get this generic text.
                    return context.getString(R.string.perfect_your_precision);
            }
        }
    }
}
