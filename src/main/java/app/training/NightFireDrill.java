/*
 * Builds a fixed night-fire qualification drill of eight steps: four target exposures, each
 * followed by a muted spacer step.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

class NightFireDrill extends ScoredDrill
{
    NightFireDrill() {
        title = "Table VI Night Fire";
        description = "Targets are presented to the firer in single and double target arrays. Single targets are " +
                    "exposed for 10 seconds. Double target presentations are exposed for 20 seconds.";
        drillId = 93;
        autoAdvance = false;
        scored = true;
        averageScore = false;
        dryFireAllowed = true;
        subtitle = getStringSafe(R.string.army_qual_drills);
        maxScore = 5;
        passScore = 4;
        // There is one threshold row per exposure, and the fourth row holds two values, matching
        // the two shots that exposure allows.
        thresholds = new int [][] {{60}, {70}, {77}, {45, 45}};
    }

    @Override
    public void buildSteps() {
        // Resets the cached score and replaces the step list, so repeated calls rebuild instead of
        // append. The result is exposure, pause, exposure, pause, exposure, pause, two-shot
        // exposure, finish, and only the first exposure carries a "Beep" cue.
        cachedScore = -1;
        steps = new ArrayList<>();

        for (int i = 1; i <= 4; i++) {
            ExposureStep exp = new ExposureStep();
            exp.score = 10;
            exp.enabled = true;
            exp.active = true;
            exp.shotCountLimit = 1;
            if (i == 1) exp.setCueCommand("Beep");
            if (i == 4) {
                exp.shotCountLimit = 2;
                exp.score = 20;
            }

            steps.add(exp);

            InstructionStep spacer = new InstructionStep();
            spacer.message = "Pause";
            spacer.score = 2;
            spacer.enabled = true;
            spacer.setMuted(true);
            spacer.setPausing(true);
            // The last spacer reads "Finish" with score 0 and no pausing, so the drill ends right
            // after the two-shot exposure instead of pausing again.
            if (i == 4) {
                spacer.message = "Finish";
                spacer.score = 0;
                spacer.setPausing(false);
            }

            steps.add(spacer);

        }
    }


}
