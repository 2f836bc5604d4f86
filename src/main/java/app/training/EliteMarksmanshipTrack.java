/*
 * Builds an eleven-stage marksmanship course as a lazily created shared instance. Stage 0 is a
 * bare challenge, and each of stages 1 to 10 is set by a chained factory to a shot type plus
 * either an average-score target or a passing score with a shot quota. The course reports its
 * fixed identity, text and patch resources. It returns a two-string title and body as requirements
 * until course 2 has been started, and null after that. On completion it may queue a delayed toast
 * and auto-start another course before the parent completion logic runs.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;

public class EliteMarksmanshipTrack extends Course {

    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static EliteMarksmanshipTrack instance;

    public static EliteMarksmanshipTrack getInstance() {
        if (instance == null)
            instance = new EliteMarksmanshipTrack();

        return instance;
    }

    EliteMarksmanshipTrack()
    {
        // List position is the stage index, so the order of these calls decides each index:
        // createPrecision93 sits at 1 and createMarksman90 at 2, unlike the factory order below.
        stages.add(new EliteMarksmanshipChallenges());  // 0
        stages.add(createPrecision93());
        stages.add(createMarksman90());
        stages.add(createRifle90());
        stages.add(createAdvanced90());
        stages.add(createSlowFire90());
        stages.add(createMarksman95());
        stages.add(createRifle88());
        stages.add(createAdvancedRifle88());
        stages.add(createSlowFire93());
        stages.add(createPrecision95());
    }

    /**
     * Example: shot type 1 with an average of 93 over 10 shots and multiplier 2; the rifle and
     * advanced stages use shot types 13 and 14 with a target of 90.
     */
    public Challenge createPrecision93()    {return new EliteMarksmanshipChallenges().addShotType(1).setAverageScoreAndShots(93, 10).setMultiplier(2);}
    public Challenge createRifle90()        {return new EliteMarksmanshipChallenges().addShotType(13).setAverageScoreAndShots(90, 10).setMultiplier(2);}
    public Challenge createAdvanced90()     {return new EliteMarksmanshipChallenges().addShotType(14).setAverageScoreAndShots(90, 10).setMultiplier(2);}
    /**
     * Slow-fire stages use shot type 0 and a much larger sample of 50 shots, with targets of 90 or
     * 93.
     */
    public Challenge createSlowFire90()     {return new EliteMarksmanshipChallenges().addShotType(0).setAverageScoreAndShots(90, 50).setMultiplier(2);}
    /**
     * Only this stage adds an average split of 0.3, with multiplier 3 on 5 shots averaging 90.
     */
    public Challenge createMarksman90()     {return new EliteMarksmanshipChallenges().addShotType(3).setMultiplier(3).setAverageScoreAndShots(90, 5).setAverageSplit(0.3f);}
    /**
     * Passing-shot stages: 3 of 5 shots at 95 here, and all 10 of 10 at 88 for the two rifle
     * variants below.
     */
    public Challenge createMarksman95()     {return new EliteMarksmanshipChallenges().addShotType(3).setMultiplier(2).setPassingScore(95).setPassingShotsAndShots(3, 5);}
    public Challenge createRifle88()        {return new EliteMarksmanshipChallenges().addShotType(13).setPassingScore(88).setPassingShotsAndShots(10, 10).setMultiplier(2);}
    public Challenge createAdvancedRifle88(){return new EliteMarksmanshipChallenges().addShotType(14).setPassingScore(88).setPassingShotsAndShots(10, 10).setMultiplier(2);}
    public Challenge createSlowFire93()     {return new EliteMarksmanshipChallenges().addShotType(0).setAverageScoreAndShots(93, 50).setMultiplier(2);}
    public Challenge createPrecision95()    {return new EliteMarksmanshipChallenges().addShotType(1).setAverageScoreAndShots(95, 10).setMultiplier(2);}

    @Override
    public int getTitleRes() {
        return R.string.elite_marksmanship_complete;
    }

    @Override
    public int getCourseIdNum() {
        return 3;
    }

    @Override
    public String getName() {
        return getStringSafe(R.string.elite_marksman_title);
    }

    @Override
    public String getTag() {
        return "EM";
    }

    @Override
    public String getDescription() {
        return getStringSafe(R.string.start_elite_marksmanship);
    }

    @Override
    public int getHintRes() {
        return R.string.elite_start_subtitle;
    }

    @Override
    public String[] getRequirements() {
        if (!Account.getCurrent().isCourseStarted(2)) {
            return new String[]{getStringSafe(R.string.advanced_required),
                    getStringSafe(R.string.advanced_required_body)};
        }
        else
            return null;
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.elite_marksmanship_patch;
    }

    @Override
    public String getPatchMessage() {
        return  "Hurrah! You are now one of the few, the proud, the Elite Marksman! This patch is required to be sewn onto your bike shorts," +
                " eagle scout neckerchief, wedding dress (or garter), or convertible softtop. And remember --pics or it didn't happen.";
    }

    /**
     * When course 13 is started and course 3 is not, shows a delayed unlock
     * toast and auto-starts course 8 on the account.
     * @param acct - the account the course belongs to.
     */
    @Override
    public void onCompleted(Account acct) {
        // The toast is posted to the main looper 3000 ms later, but autoStartCourse(8) runs right
        // away, before the toast and before the parent's onCompleted.
        if (acct.isCourseStarted(13) && !acct.isCourseStarted(3)) {
            new Handler(Looper.getMainLooper()).postDelayed((new Runnable() {
                public void run() {
                    // The context is read when the runnable runs, not when it is posted.
                    Context c = DataController.getInstance().context;
                    Toast.makeText(c, c.getString(R.string.gecko45_unlocked), Toast.LENGTH_LONG).show();
                }}), 3000 );
                acct.autoStartCourse(8);
        }

        super.onCompleted(acct);
    }


    public static class EliteMarksmanshipChallenges extends Challenge {
        @Override
        public String describe(Context context, int milestoneIndex) {
            switch (milestoneIndex) {
                case 0:
                    return getStringSafe(R.string.elite_start_subtitle);
                case 1:
                    return getStringSafe(R.string.elite_marksmanship_challenge_1);
                case 2:
                    return getStringSafe(R.string.elite_marksmanship_challenge_2);
                case 3:
                    return getStringSafe(R.string.elite_marksmanship_challenge_3);
                case 4:
                    return getStringSafe(R.string.elite_marksmanship_challenge_4);
                case 5:
                    return getStringSafe(R.string.elite_marksmanship_challenge_5);
                case 6:
                    return getStringSafe(R.string.elite_marksmanship_challenge_6);
                case 7:
                    return getStringSafe(R.string.elite_marksmanship_challenge_7);
                case 8:
                    return getStringSafe(R.string.elite_marksmanship_challenge_8);
                case 9:
                    return getStringSafe(R.string.elite_marksmanship_challenge_9);
                case 10:
                    return getStringSafe(R.string.elite_marksmanship_challenge_10);
            }
            return "";
        }};
}
