/*
 * Defines the Table VI qualification drill. buildSteps produces a muted "Make Ready" instruction
 * followed by 23 exposures, each followed by a pause, for 47 steps. Seven of the exposures take
 * two shots, and these line up with the two-entry rows of thresholds.
 */
package app.training;

import java.util.ArrayList;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class TableSixDrill extends ScoredDrill {

    TableSixDrill() {
        description = "Targets are presented to the " +
                "firer in single and double target arrays." +
                " Targets are presented such that 90 " +
                "percent of the target is clearly visible " +
                "to the firer from the expected or planned " +
                "firing position. Single targets are " +
                "exposed for five seconds and double target " +
                "presentations are exposed for eight " +
                "seconds. After each phase of 10 target " +
                "presentations, there is a 10-second " +
                "transition delay providing the firer time " +
                "to conduct an emergency reload and assume " +
                "the next specified position. The firer is " +
                "told the firing position sequence during " +
                "the conduct of the range brief, and is " +
                "given RELOAD and FIGHT DOWN commands from " +
                "the tower operator between engagements.";
        title = "Table VI";
        drillId = 91;
        autoAdvance = false;
        scored = true;
        averageScore = false;
        dryFireAllowed = true;
        subtitle = Utilities.getStringSafe(R.string.army_qual_drills);
        // 30 equals the shot limits summed over the exposures: 16 single-shot plus 7 double-shot
        // exposures.
        maxScore = 30;
        passScore = 21;
        // Holds one row per exposure, in order, with one entry per allowed shot. Rows 9, 14 and 17
        // to 21 have two entries, matching the two-shot exposures.
        thresholds = new int[][]{{45},
                {70},
                {83},
                {88},
                {60},
                {77},
                {86},
                {45},
                {60, 70},
                {83},
                {88},
                {77},
                {86},
                {45, 60},
                {70},
                {83},
                {77, 70},
                {45, 45},
                {60, 70},
                {77, 83},
                {83, 86},
                {86},
                {88}};
    }

    @Override
    public void buildSteps() {
        //reset the locally cached score
        cachedScore = -1;
        // Replaces the list on every call, so rebuilding never appends a second copy of the steps.
        steps = new ArrayList<>();

        InstructionStep instructionStep = new InstructionStep();
        instructionStep.message = "Make Ready";
        instructionStep.setMuted(true);
        instructionStep.setSound("Contact. Multiple Enemy Troops. Front." +
                " Close Quarters. Near to far. Weapons Free. Weapons Free.");
        steps.add(instructionStep);

        // Counts from 1 so ii matches the exposure number used in thresholds and in the special
        // cases below.
        for (int ii = 1; ii <= 23; ii++) {
            ExposureStep exposureStep = new ExposureStep();
            exposureStep.score = 5;
            exposureStep.active = true;
            exposureStep.enabled = true;
            exposureStep.shotCountLimit = 1;

            // Exposures 9, 14 and 17 to 21 are the double-target ones. Their values of 8 and 5
            // match the eight- and five-second exposures given in the description.
            if (ii == 9 || ii == 14 || (ii >= 17 && ii <= 21)) {
                exposureStep.shotCountLimit = 2;
                exposureStep.score = 8;
            }

            steps.add(exposureStep);

            // Every exposure gets its own pausing step, scored 2.0 unless one of the cases below
            // changes it.
            InstructionStep pauseStep = new InstructionStep();
            pauseStep.message = "Pause";
            pauseStep.score = 2.0f;
            pauseStep.setMuted(true);
            pauseStep.active = true;
            pauseStep.setPausing(true);

            // Reload pauses come after exposures 9 and 17. Their 10.0 score matches the 10-second
            // transition delay in the description, and only the second also plays "Move Out" at
            // its end.
            if (ii == 9 || ii == 17) {
                pauseStep.message = "RELOAD";
                if (ii == 9) {
                    pauseStep.setSound("Reload. Fight Down.");
                }
                if (ii == 17) {
                    pauseStep.setSound("Reload. Fight Up.");
                    pauseStep.setEndSound("Move Out");
                }
                pauseStep.score = 10.0f;

            }
            // The pause after the last exposure becomes the cease-fire "Finish" step but keeps the
            // 2.0 score.
            if (ii == 23) {
                pauseStep.message = "Finish";
                pauseStep.setSound("Cease Fire. Cease Fire.");
            }
            steps.add(pauseStep);
        }
    }
}
