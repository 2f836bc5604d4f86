/*
 * Builds an eleven-stage course as a lazily created shared instance and reports its fixed
 * identity, text and patch resources. Stage 0 is a bare challenge. Stages 1 to 10 come from
 * chained factory setters, each naming a shot type plus either an average-score target over a shot
 * count or a passing score, shot quota and total time. The nested challenge class maps milestone
 * indexes 0 to 10, the same range the stages occupy, to localized strings.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

public class BasicCombatTrack extends Course {

    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static BasicCombatTrack instance;

    public static BasicCombatTrack getInstance() {
        if (instance == null)
            instance = new BasicCombatTrack();

        return instance;
    }

    BasicCombatTrack()
    {
        // Copies the field's value at construction, so a later reassignment of
        // AdvancedCombatCourse.completionTarget does not reach an instance already built.
        pendingChallenge = AdvancedCombatCourse.completionTarget;

        // List position is the stage index, and it does not follow the factory order: the 3-of-5
        // rapid-fire stage sits at index 4 and the shot-type-9 speed stage at index 7.
        stages.add(new BasicCombatChallenges());                      // 0
        stages.add(createPistol85());
        stages.add(createRifle75());
        stages.add(createCombat80());
        stages.add(createRapidFire3());
        stages.add(createSpeed7());
        stages.add(createCombat85());
        stages.add(createSpeed9());                                   // 7
        stages.add(createRifle14());
        stages.add(createSpeed8());
        stages.add(createRapidFire5());
    }

    /**
     * Example: shot type 1 with an average of 85 over 10 shots and multiplier 2; the rifle stages
     * differ only in shot type, 13 or 14, and a target of 75.
     */
    public Challenge createPistol85()       {return new BasicCombatChallenges().addShotType(1).setAverageScoreAndShots(85, 10).setMultiplier(2);}
    public Challenge createRifle75()        {return new BasicCombatChallenges().addShotType(13).setAverageScoreAndShots(75, 10).setMultiplier(2);}
    /**
     * The two combat stages add an average split of 1 over 5 shots with multiplier 3 and differ
     * only in the target, 80 or 85.
     */
    public Challenge createCombat80()       {return new BasicCombatChallenges().addShotType(3).setAverageScoreAndShots(80, 5).setAverageSplit(1).setMultiplier(3);}
    public Challenge createCombat85()       {return new BasicCombatChallenges().addShotType(3).setAverageScoreAndShots(85, 5).setAverageSplit(1).setMultiplier(3);}
    public Challenge createRifle14()        {return new BasicCombatChallenges().addShotType(14).setAverageScoreAndShots(75, 10).setMultiplier(2);}
    /**
     * Speed stages need 5 of 5 shots at a passing score of 80 within a total time of 6, 8 or 12
     * for shot types 7, 8 and 9, and set no multiplier.
     */
    public Challenge createSpeed7()         {return new BasicCombatChallenges().addShotType(7).setPassingScore(80).setTotalTime(6).setPassingShotsAndShots(5, 5);}
    public Challenge createSpeed8()         {return new BasicCombatChallenges().addShotType(8).setPassingScore(80).setTotalTime(8).setPassingShotsAndShots(5, 5);}
    public Challenge createSpeed9()         {return new BasicCombatChallenges().addShotType(9).setPassingScore(80).setTotalTime(12).setPassingShotsAndShots(5, 5);}
    /**
     * Both rapid-fire stages use shot type 36, a total time of 4 and a passing score of 85; the
     * first needs 3 of 5 passing shots and the second all 5.
     */
    public Challenge createRapidFire3()     {return new BasicCombatChallenges().setPassingShotsAndShots(3, 5).setTotalTime(4).setPassingScore(85).addShotType(36);}
    public Challenge createRapidFire5()     {return new BasicCombatChallenges().setPassingShotsAndShots(5, 5).setTotalTime(4).setPassingScore(85).addShotType(36);}

    @Override
    public int getTitleRes() {
        return R.string.basic_combat_complete;
    }

    @Override
    public int getCourseIdNum() {
        return 5;
    }

    @Override
    public String getName() {
        return getStringSafe(R.string.basic_combat_title);
    }

    @Override
    public String getTag() {
        return "BC";
    }

    @Override
    public String getDescription() {
        return getStringSafe(R.string.start_basic_combat);
    }

    @Override
    public int getHintRes() {
        return R.string.basic_combat_subtitle;
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.basic_combat_patch;
    }

    @Override
    public String getPatchMessage() {
        return  "Huge congrats to you! Let's be straight, these patches are just to act as a reminder to brag up your skills to your buddies" +
                " with the hope that you give proper credit to Vantora. So confirm your address and you can go back to posting on Tik Tok.";
    }


    public static class BasicCombatChallenges extends Challenge {
        /**
         * Indexes outside 0 to 10 fall through to an empty string, and the context argument is not
         * read.
         */
        @Override
        public String describe(Context context, int milestoneIndex) {
            switch (milestoneIndex) {
                case 0:
                    return getStringSafe(R.string.basic_combat_subtitle);
                case 1:
                    return getStringSafe(R.string.basic_combat_challenge_1);
                case 2:
                    return getStringSafe(R.string.basic_combat_challenge_2);
                case 3:
                    return getStringSafe(R.string.basic_combat_challenge_3);
                case 4:
                    return getStringSafe(R.string.basic_combat_challenge_4);
                case 5:
                    return getStringSafe(R.string.basic_combat_challenge_5);
                case 6:
                    return getStringSafe(R.string.basic_combat_challenge_6);
                case 7:
                    return getStringSafe(R.string.basic_combat_challenge_7);
                case 8:
                    return getStringSafe(R.string.basic_combat_challenge_8);
                case 9:
                    return getStringSafe(R.string.basic_combat_challenge_9);
                case 10:
                    return getStringSafe(R.string.basic_combat_challenge_10);
    }
            return "";
    }};
}
