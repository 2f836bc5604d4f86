/*
 * Defines a fixed army qualification course, drill 90, that allows dry fire and is scored out of
 * 30 with a pass at 21. buildSteps builds its step list from constants alone: a muted ready
 * instruction, then 23 pairs of an exposure step and a pause step, 47 steps in all. The numbers
 * kept in each step's score field match the times given in the description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

/**
 * Table V
 *
 */

class TableVDrill extends ScoredDrill {
    TableVDrill() {
        this.title = "Table V";
        this.description = "Targets are presented to the firer in single and double target arrays. Targets are presented such that 90 percent of the target is clearly visible to the firer from the expected or planned firing position. Single targets are exposed for three seconds and double target presentations are exposed for five seconds. After each phase of 10 target presentations, there is a 10-second transition delay providing the firer time to conduct an emergency reload and assume the next specified position. The firer is told the firing position sequence during the conduct of the range brief, and is given RELOAD and FIGHT DOWN commands from the tower operator between engagements.";
        this.drillId = 90;
        this.autoAdvance = false;
        this.scored = true;
        this.averageScore = false;
        this.dryFireAllowed = true;
        this.subtitle = Utilities.getStringSafe(R.string.army_qual_drills);
        // 30 equals the total shot limit built below: 16 one-shot exposures plus 7 two-shot ones.
        this.maxScore = 30;
        this.passScore = 21;
        // There is one row per exposure, 23 in all. Rows 9, 14 and 17 to 21, counting from 1, hold
        // two values: the same exposures that buildSteps gives a two-shot limit.
        this.thresholds = new int[][] {
                {45},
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
                {88},
        };
    }

    /**
     * Construct from drill steps
     */
    @Override
    public void buildSteps() {
        // Rebuilding discards any earlier steps and clears the cached score.
        this.cachedScore = -1;
        this.steps = new ArrayList();

        /* Start with ready string */
        InstructionStep ready = new InstructionStep();
        ready.message = "Make Ready";
        ready.setMuted(true);
        ready.setSound("Contact. Multiple Enemy Troops. Front. Close Quarters. Near to far. Weapons Free. Weapons Free.");
        this.steps.add(ready);

        /* Create 23 shot groups */
        for(int i = 1; i <= 23; i++) {
            ExposureStep expose = new ExposureStep();
            expose.score = 3.0f;
            expose.enabled = true;
            expose.active = true;
            expose.shotCountLimit = 1;

            /* Replace data of interest */
            if(i == 9 || i == 14 || (i >= 17 && i <= 21)) {
                // Exposures 9, 14 and 17 to 21 take two shots and a score of 5; the other sixteen
                // take one shot and 3, matching the five- and three-second exposures in the
                // description.
                expose.shotCountLimit = 2;
                expose.score = 5f;
            }
            this.steps.add(expose);

            /* Reload */
            InstructionStep empty = new InstructionStep();
            empty.active = true;
            empty.message = "Pause";
            empty.score = 2f;
            empty.setMuted(true);
            empty.setPausing(true);

            /* Reload rules */
            if(i == 9 || i == 17) {
                // The pauses after exposures 9 and 17 become reloads with score 10, the transition
                // delay length in the description, each with its own spoken cue; every other pause
                // keeps score 2.
                empty.message = "RELOAD";

                if(i == 9) {
                    empty.setSound("Reload. Fight Down.");
                }
                if(i == 17) {
                    empty.setSound("Reload. Fight Up.");
                    empty.setEndSound("Move Out.");
                }

                /* get duration of transition string */
                empty.score = 10f;
            }

            /* Last it is over! */
            if(i == 23) {
                // Applied after the reload rules, this turns the last pause into an unmuted Finish
                // step with score 0.
                empty.message = "Finish";
                empty.setSound("Cease Fire. Cease Fire.");
                empty.score = 0f;
                empty.setMuted(false);
            }

            this.steps.add(empty);
        }
    }

}
