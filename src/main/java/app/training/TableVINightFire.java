/*
 * Defines live-fire-only scored qualification drill 97, with a maximum of 20 and a pass mark of
 * 14, as a scripted sequence of timed steps. buildSteps produces 21 steps: a muted make-ready
 * instruction with a contact order, then ten exposures, each followed by a pause, reload or finish
 * step.
 */
package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class TableVINightFire extends ScoredDrill {

    TableVINightFire() {
        super();

        title = "Table VI Rifle Night Fire";
        description =
                "Targets are presented to the firer in single and multiple target arrays. Targets are presented such that 90 percent " +
                "of the target is clearly visible to the firer from the expected or planned firing position. Targets are exposed to the " +
                "firer based on the number of targets presented during the engagement as follows:\n" +

                "\uf06c Single target engagements are exposed for 8 seconds.\n" +
                "\uf06c Double target engagements are exposed for 12" +
                "seconds.\n" +
                "\uf06c Triple target engagements are exposed for 16 seconds.\n" +

                "There is a 5-second delay between each engagement. After the initial phase, there is a 15-second transition delay " +
                "providing the firer with the time to conduct an emergency reload and make ready.";

        drillId = 97;
        autoAdvance = false;

        scored = true;
        averageScore = false;

        dryFireAllowed = false;
        liveFireAllowed = true;

        subtitle = Utilities.getStringSafe(R.string.army_qual_drills);

        maxScore = 20;
        passScore = 14;

        // Ten rows, one per exposure in buildSteps order; each row has as many entries as that
        // exposure's shotCountLimit, so row 6 has three to match the three-shot sixth exposure.
        thresholds = new int[][] {
                new int[] {70},
                new int[] {70},
                new int[] {70},
                new int[] {70, 85},
                new int[] {70, 85},
                new int[] {70, 70, 85},
                new int[] {70, 70},
                new int[] {70, 85},
                new int[] {70, 70, 85},
                new int[] {70, 70, 85}
        };
    }

    @Override
    public void buildSteps() {
        cachedScore = -1;
        this.steps = new ArrayList<>();

        InstructionStep makeReady = new InstructionStep();
        makeReady.message = "Make Ready";
        makeReady.setMuted(true);
        makeReady.setSound("Contact. Multiple Troops. Front. Mid Range. Near to far. Weapons Free. Weapons Free.");
        steps.add(makeReady);

        // Exposures 1 to 3 allow one shot with score 8, exposures 4, 5, 7 and 8 allow two with 12,
        // and exposures 6, 9 and 10 allow three with 16, the same 8, 12 and 16 seconds the
        // description gives for single, double and triple targets.
        for (int i = 1; i <= 10; i++) {
            ExposureStep exposure = new ExposureStep();
            exposure.score = 8;
            exposure.active = true;
            exposure.enabled = true;
            exposure.shotCountLimit = 1;

            if (i == 4 || i == 5 || i == 7 || i == 8) {
                exposure.shotCountLimit = 2;
                exposure.score = 12;
            }
            if (i == 6 || i == 9 || i == 10) {
                exposure.shotCountLimit = 3;
                exposure.score = 16;
            }

            steps.add(exposure);

            // Ordinary pauses are muted with score 3; after exposure 6 the pause becomes a 15
            // reload step with a reload sound, matching the 15-second transition in the
            // description, and after exposure 10 an unmuted finish step with score 0 calls cease
            // fire.
            InstructionStep pause = new InstructionStep();
            pause.message = "Pause";
            pause.score = 3;
            pause.setMuted(true);
            pause.setPausing(true);
            pause.active = true;

            if (i == 6) {
                pause.message = "RELOAD";
                pause.setSound("Reload.");
                pause.score = 15;
            }

            if (i == 10) {
                pause.message = "Finish";
                pause.setSound("Cease Fire. Cease Fire.");
                pause.score = 0;
                pause.setMuted(false);
            }

            steps.add(pause);
        }
    }
}
