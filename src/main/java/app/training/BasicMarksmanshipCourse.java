/*
 * Defines a training course as one shared object holding an ordered list of eleven stages. Each
 * stage is a Challenge set up through chained setters. The constructor fills the list in a fixed
 * order, building most stages with the factory methods below and two directly from the inner
 * classes. StepLabels maps an index from 0 to 10 to that step's text. ScoreCourse extends
 * StepLabels with a pass ratio that counts drill 13 sessions apart from all others. The remaining
 * overrides return the course's fixed resources, tag and id number.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

public class BasicMarksmanshipCourse extends Course {

    private static BasicMarksmanshipCourse instance;

    /**
     * Package-private, so code outside app.training reaches the course through getInstance. The
     * inner stage classes are non-static, so each stage is created against this course object.
     */
    BasicMarksmanshipCourse() {
        pendingChallenge = 2;

        // Stage 0 is a plain StepLabels with no settings, and stage 4 comes straight from
        // ScoreCourse. Each stage's position follows the order of these add calls, so moving one
        // shifts every later index.
        stages.add(new StepLabels()); // index 0
        stages.add(createTenSecondCourse()); // 1
        stages.add(createFourShotCourse()); // 2
        stages.add(createNinetyFiveCourse()); // 3
        stages.add(new ScoreCourse()); // 4
        stages.add(createSteadyCourse()); // 5
        stages.add(createEightyPercentCourse()); // 6
        stages.add(createFourShotLongCourse()); // 7
        stages.add(createNinetyFiveTwoCourse()); // 8
        stages.add(createThirteenCourse()); // 9
        stages.add(createTenShotCourse()); // 10
    }

    /**
     * Builds the course on the first call, and every later call returns that same object, so the
     * stage list is built once.
     */
    public static BasicMarksmanshipCourse getInstance() {
        if (instance == null)
            instance = new BasicMarksmanshipCourse();
        return instance;
    }

    public Challenge createSteadyCourse() {
        return new StepLabels()
                .addShotType( 3 )
                .setPassingScore( 90 )
                .setPassingShots( 2 );
    }

    public Challenge createFourShotCourse() {
        return new StepLabels()
                .setDays(4)
                .setShotsAllowed(20);
    }

    public Challenge createFourShotLongCourse() {
        return new StepLabels()
                .setDays(4)
                .setShotsAllowed(30);
    }

    public Challenge createTenSecondCourse() {
        return new StepLabels()
                .setShotsAllowed(10)
                .addShotType(1);
    }

    /**
     * Makes the same two calls with the same arguments as createTenSecondCourse, in the reverse
     * order.
     */
    public Challenge createTenShotCourse() {
        return new StepLabels()
                .addShotType(1)
                .setShotsAllowed(10);
    }

    public Challenge createEightyPercentCourse() {
        return new StepLabels()
                .addShotType(1)
                .setAverageScoreAndShots(80, 10);
    }

    public Challenge createNinetyFiveCourse() {
        return new StepLabels()
                .setPassingShots(1)
                .setPassingScore(95);
    }

    /**
     * Same averaging setup as createEightyPercentCourse, 80 over 10 shots, but with shot type 13
     * instead of 1.
     */
    public Challenge createThirteenCourse() {
        return new StepLabels()
                .addShotType(13)
                .setAverageScoreAndShots(80, 10);
    }

    /**
     * Same passing score as createNinetyFiveCourse, but requires two passing shots instead of one.
     */
    public Challenge createNinetyFiveTwoCourse() {
        return new StepLabels()
                .setPassingScore(95)
                .setPassingShots(2);
    }

    @Override
    public int getTitleRes() {
        return R.string.basic_marksmanship_complete;
    }

    @Override
    public String getTag() {
        return "BM";
    }

    @Override
    public int getCourseIdNum() {
        return 1;
    }

    @Override
    public String getName() {
        return Utilities.getStringSafe(R.string.basic_marksman_title);
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.start_basic_training);
    }

    @Override
    public int getHintRes() {
        return R.string.perfect_your_precision;
    }

    @Override
    public String getPatchMessage() {
        return "You have completed the Basic Marksmanship course and have earned " +
                "the Sightline Basic Marksmanship patch! Top of the heap, king of the hill, " +
                "queen of the castle. This is an actual patch that will arrive in your mailbox " +
                "so that you can sew it onto your church tie or slap on your range bag, " +
                "and brag about your achievement on social media.";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.basic_marksman_patch;
    }

    public class StepLabels extends Challenge {

        @Override
        public String describe( Context context, int index ) {

            // Indices 0 to 10 match the eleven stages added in the constructor; index 0 gives the
            // same string as getHintRes.
            switch ( index ) {
                case 0:
                    return Utilities.getStringSafe(R.string.perfect_your_precision);
                case 1:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_1);
                case 2:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_2);
                case 3:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_3);
                case 4:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_4);
                case 5:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_5);
                case 6:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_6);
                case 7:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_7);
                case 8:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_8);
                case 9:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_9);
                case 10:
                    return Utilities.getStringSafe(R.string.basic_marksman_step_10);
            }

            // Any other index, including a negative one, yields an empty string rather than an
            // error.
            return "";
        }
    }

    public class ScoreCourse extends StepLabels {

        /**
         * A multiplier of 1 caps each of the two counters in getPassRatio at one passing session.
         */
        public ScoreCourse() {
            super();
            setMultiplier(1);
            setAverageScoreAndShots(75, 10);
            addShotType(13);
            addShotType(14);
        }

        @Override
        public float getPassRatio(ArrayList sessions) {
            int topCount = 0;
            int bottomCount = 0;

            for (Session session : (ArrayList<Session>) sessions) {
                if ( passes( session ) ) {
                    if (session.drillId == 13) {
                        topCount++;
                        // Clamping after each increment means extra passes in one group cannot
                        // make up for none in the other.
                        topCount = Math.min((int) multiplier, topCount);
                    } else {
                        bottomCount++;
                        bottomCount = Math.min((int) multiplier, bottomCount);
                    }
                }
            }

            return (topCount + bottomCount) / (multiplier * 2f);
        }
    }
}
