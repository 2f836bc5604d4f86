/*
 * Defines a live-fire-only scored drill. The constructor fills inherited settings and a per-target
 * thresholds table. buildSteps replaces the step list with an opening instruction followed by
 * seven exposures, each trailed by a pause, and the last pause becomes a finish step.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

class RifleTableVICourse extends ScoredDrill {

    RifleTableVICourse() {
        title = "Table VI Rifle CBRN";
        description = "Targets are presented to the firer in single and double target arrays. " +
                "Targets are presented such that 90 percent of the target is clearly visible to" +
                " the firer from the expected or planned firing position. Single targets are " +
                "exposed for five seconds and double target presentations are exposed " +
                "for eight seconds. There is a 3-second delay during day fire between each " +
                "engagement.";
        drillId = 96;
        autoAdvance = false;
        scored = true;
        averageScore = false;
        dryFireAllowed = false;
        liveFireAllowed = true;
        subtitle = Utilities.getStringSafe(R.string.army_qual_drills);

        maxScore = 10;
        passScore = 7;
        // Seven rows, one per exposure in buildSteps. The rows with two values are the second,
        // third and seventh, the same exposures that allow two shots.
        thresholds = new int[][]{
                {70},
                {85, 70},
                {70, 90},
                {92},
                {85},
                {90},
                {70, 70}
        };
    }

    @Override
    public void buildSteps() {

        // Set back to -1 each time the step list is rebuilt from scratch.
        cachedScore = -1;

        steps = new ArrayList<>();

        InstructionStep instruction = new InstructionStep();
        instruction.message = "Make Ready";
        instruction.setMuted(true);
        instruction.setSound("Contact. Multiple Troops. Front. Mid Range. Near to far." +
                " Weapons Free. Weapons Free.");

        steps.add(instruction);

        // Builds 15 steps in all: the opening instruction, plus an exposure and a pause for each i
        // from 1 to 7.
        for (int i = 1; i <= 7; i++) {

            ExposureStep training = new ExposureStep();
            training.score = 5;
            training.active = true;
            training.enabled = true;
            training.shotCountLimit = 1;

            // Double-target exposures allow two shots and score 8; the rest allow one shot and
            // score 5.
            if (i == 2 || i == 3 || i == 7) {
                training.shotCountLimit = 2;
                training.score = 8;
            }

            steps.add(training);

            instruction = new InstructionStep();
            instruction.message = "Pause";
            instruction.score = 3;
            instruction.setMuted(true);
            instruction.setPausing(true);
            instruction.active = true;
            // The last pause turns into an unmuted Finish step with score 0 and a cease-fire
            // sound.
            if (i == 7) {
                instruction.message = "Finish";
                instruction.setSound("Cease Fire. Cease Fire.");
                instruction.score = 0;
                instruction.setMuted(false);
            }
            steps.add(instruction);
        }
    }
}
