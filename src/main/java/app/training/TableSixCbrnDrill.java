/*
 * Sets up the Table VI CBRN army-qualification drill. The constructor fixes the drill id, scoring
 * limits and per-exposure score thresholds. buildSteps rebuilds the step list from scratch: a
 * muted make-ready instruction, then six exposure and pause pairs.
 */
package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class TableSixCbrnDrill extends ScoredDrill {


    TableSixCbrnDrill() {
        this.title = "Table VI CBRN";
        this.description = "Targets are presented to the firer in single and double target arrays. " +
                "Single targets are exposed for 10 seconds. Double target presentations are exposed for 20 seconds.";
        this.drillId = 92;
        this.autoAdvance = false;
        this.scored = true;
        this.averageScore = false;
        this.dryFireAllowed = true;
        this.subtitle = Utilities.getStringSafe(R.string.army_qual_drills);
        this.maxScore = 7;
        this.passScore = 5;
        // Six rows, one for each of the six exposures built in buildSteps. Only the last row has
        // two values, matching the final exposure's two-shot limit.
        int[][] arrThresholds = new int[][]{{45}, {70}, {83}, {88}, {60}, {60, 70}};
        this.thresholds = arrThresholds;
    }


    @Override
    public void buildSteps() {
        // Reset each time the steps are rebuilt, so no score from an earlier run remains.
        this.cachedScore = -1;

        this.steps = new ArrayList();


        InstructionStep makeReady = new InstructionStep();
        makeReady.message = "Make Ready";
        makeReady.setMuted(true);
        makeReady.setSound("Contact. Multiple Troops. Front. Close Quarters. Near to far. Weapons Free. Weapons Free.");
        this.steps.add(makeReady);
        // This yields 13 steps: make-ready plus six exposures, each followed by a pause. Exposures
        // 1-5 allow one shot worth 10. The sixth allows two shots worth 20, for 70 in all. Only
        // the first exposure gets the Beep cue.
        for (int i = 1; i <= 6; i++) {
            ExposureStep exposure = new ExposureStep();
            exposure.score = 10.0f;
            exposure.active = true;
            exposure.enabled = true;
            exposure.shotCountLimit = 1;
            if (i == 1) {
                exposure.setCueCommand("Beep");
            }
            if (i == 6) {
                exposure.shotCountLimit = 2;
                exposure.score = 20.0f;
            }
            this.steps.add(exposure);
            InstructionStep pause = new InstructionStep();
            pause.message = "Pause";
            pause.score = 2.0f;
            pause.setMuted(true);
            pause.active = true;
            pause.setPausing(true);
            // The last pause becomes Finish with a cease-fire sound and score 0, so the pauses add
            // 5 × 2 = 10.
            if (i == 6) {
                pause.message = "Finish";
                pause.setSound("Cease Fire. Cease Fire.");
                pause.score = 0.0f;
            }
            this.steps.add(pause);
        }
    }
}
