/*
 * Builds a training course as an ordered list of eleven stages appended to the inherited stages
 * list, and exposes one lazily created shared instance through getInstance. Most stages are
 * DrillStep objects whose pass rules are set by chained calls in the factory methods. Two are
 * ThresholdStep objects that judge progress by total shots fired instead of by score. DrillStep
 * gives each step index its own text, and the overrides at the end return the course's tag,
 * numbers, resources and patch text.
 */
package app.training;

import android.content.Context;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class BasicRiflemanCourse extends Course {

    /**
     * Static and not final, so changing it changes what getCourseIdNum returns for every instance;
     * it is separate from the fixed value that getCourseId returns.
     */
    public static int courseNumber = 9;

    /**
     * Holds the single shared course and stays null until getInstance first runs; the constructor
     * is package-private, so code outside the package must go through getInstance.
     */
    public static BasicRiflemanCourse instance;

    BasicRiflemanCourse() {

        pendingChallenge = 10;
        // The order of the adds below is the stage order, and DrillStep.describe has text for
        // indices 0 through 10, one per stage added here. This first stage is a DrillStep with no
        // pass settings applied.
        stages.add(new DrillStep());
        stages.add(createRoundsOne());
        stages.add(createStageNinetyFive());
        // Passes on shot count alone: 100 shots summed across all sessions, whatever their scores.
        stages.add(new ThresholdStep(100));
        stages.add(createStageSeventyFive());
        stages.add(createStageThree());
        stages.add(createStageEighty());
        // Second shot-count gate, twice the first: 200 shots.
        stages.add(new ThresholdStep(200));
        stages.add(createStageNinetyFiveTwo());
        stages.add(createStageSeventyOne());
        stages.add(createRoundsTwo());
    }

    public static BasicRiflemanCourse getInstance() {
        if (instance == null) {
            instance = new BasicRiflemanCourse();
        }
        return instance;
    }


    public Challenge createStageNinetyFive() {
        return new DrillStep().
                setPassingScore(95f).
                setPassingShots(1);
    }

    public Challenge createStageNinetyFiveTwo() {
        return new DrillStep().
                setPassingScore(95f).
                setPassingShots(2);
    }

    public Challenge createStageSeventyFive() {
        return new DrillStep().
                addShotType(70).
                setAverageScoreAndShots(75f, 10);
    }

    public Challenge createStageSeventyOne() {
        return new DrillStep().
                addShotType(71).
                setAverageScoreAndShots(85f, 10);
    }

    public Challenge createStageThree() {
        return new DrillStep().
                addShotType(3).
                setPassingScore(90f).
                setPassingShots(2);
    }

    /**
     * createRoundsOne and createRoundsTwo build identical steps: shot type 1 with ten shots
     * allowed.
     */
    public Challenge createRoundsOne() {
        return new DrillStep().
                addShotType(1).
                setShotsAllowed(10);
    }


    public Challenge createRoundsTwo() {
        return new DrillStep().
                addShotType(1).
                setShotsAllowed(10);
    }

    public Challenge createStageEighty() {
        return new DrillStep().
                addShotType(1).
                setAverageScoreAndShots(80f, 10);
    }

    @Override
    public int getTitleRes() {
        return R.string.basic_rifleman_complete;
    }

    @Override
    public String getTag() {
        return "BR";
    }

    @Override
    public int getCourseIdNum() {
        return courseNumber;
    }

    @Override
    public String getName() {
        return Utilities.getStringSafe(R.string.basic_rifleman_title);
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.start_basic_rifleman);
    }

    @Override
    public int getHintRes() {
        return R.string.perfect_your_precision;
    }



    /**
     * Non-static inner class, so each step keeps a reference to its enclosing course and can only
     * be created through a course instance. describe ignores the context and returns an empty
     * string for any step outside 0 to 10.
     */
    public class DrillStep extends Challenge {

        @Override
        public String describe(Context context, int step) {

            String message = "";

            switch (step) {
                case 0:
                    message = Utilities.getStringSafe(R.string.perfect_your_precision);
                    break;

                case 1:
                    message = Utilities.getStringSafe(R.string.basic_marksman_step_1);
                    break;
                case 2:
                    message = Utilities.getStringSafe(R.string.basic_rifleman_step_2);
                    break;
                case 3:
                    message = Utilities.getStringSafe(R.string.basic_rifleman_step_3);
                    break;
                case 4:
                    message = Utilities.getStringSafe(R.string.basic_rifleman_step_4);

                    break;
                case 5:
                    message = Utilities.getStringSafe(R.string.basic_marksman_step_5);
                    break;
                case 6:
                    message = Utilities.getStringSafe(R.string.basic_marksman_step_6);
                    break;
                case 7:
                    message = Utilities.getStringSafe(R.string.basic_rifleman_step_7);
                    break;
                case 8:
                    message = Utilities.getStringSafe(R.string.basic_marksman_step_8);
                    break;
                case 9:
                    message = Utilities.getStringSafe(R.string.basic_rifleman_step_9);
                    break;
                case 10:
                    message = Utilities.getStringSafe(R.string.basic_marksman_step_10);
                    break;
            }

            return message;
        }

    }

    /**
     * Course step won't be complete until a threshold of shots are fired regardless of score.
     */
    public class ThresholdStep extends DrillStep {
        float threshold;

        public ThresholdStep(float threshold) {
            this.threshold = threshold;
        }

        @Override
        public float getPassRatio(ArrayList shots) {
            int shotCount = 0;
            for (Session attempt : (ArrayList<Session>) shots) {
                shotCount += attempt.getShotCount();
            }
            float result = (float) shotCount;

            if (result < threshold) {
                result = (float) shotCount / (float) threshold;
            } else {
                result = 1f;
            }

            return result;
        }

    }

    @Override
    public String getPatchMessage() {
        return "You have completed the Basic Rifleman course and have earned the Fieldmark Basic " +
                "Rifleman patch! Normally we would just give you free internet points, or a " +
                "virtual pat on the back, but this is a big deal. So we're going to send you " +
                "an actual patch.";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.basic_rifleman_patch;
    }

    @Override
    public int getCourseId() {
        // Fixed at 1, regardless of courseNumber.
        return 1;
    }

}
