/*
 * Builds a six-engagement night rifle table in which each exposure is followed by a muted pause,
 * and the last pause is an unmuted finish. score sets each exposure's or pause's length in
 * seconds, and shotCountLimit sets the shots expected.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

import java.util.ArrayList;

class RifleNightFireDrill extends ScoredDrill
{
    RifleNightFireDrill()
    {
        this.title = "Table VI Rifle Night Fire CBRN";
        this.description = "Targets are presented to the firer in single and multiple target arrays. "
                + "Targets are presented so that 90-percent of the target is clearly visible to the firer from the expected or planned firing position. "
                + "Targets are exposed to the firer based on the number of targets presented during the engagement as follows:\n"
                + "\uf06c Single target engagements are exposed for 8 seconds.\n"
                + "\uf06c Double target engagements are exposed for 12 seconds.\n"
                + "\uf06c Triple target engagements are exposed for 16 seconds.\n"
                + "There is a 5-second delay at night between each engagement.";

        this.drillId = 98;
        this.autoAdvance = false;
        this.scored = true;
        this.averageScore = false;
        this.dryFireAllowed = false;
        this.liveFireAllowed = true;
        this.subtitle = Utilities.getStringSafe(R.string.army_qual_drills);

        // Limits of 1, 1, 1, 2, 2 and 3 shots add up to 10, matching maxScore, and each thresholds
        // row has one entry per shot of its exposure.
        this.maxScore = 10;
        this.passScore = 7;
        this.thresholds = new int[][] {
                {70},
                {70},
                {85},
                {70, 70},
                {70, 85},
                {70, 70, 85}
        };
    }

    @Override
    public void buildSteps()
    {
        this.cachedScore = -1;

        this.steps = new ArrayList();
        for (int i = 1; i <= 6; i++)
        {
            ExposureStep rule = new ExposureStep();
            rule.score = 8.0f;
            rule.active = true;
            rule.enabled = true;
            rule.shotCountLimit = 1;

            // The beep cue sets waitForShots, so the first exposure starts through drill.begin,
            // and onExit does not schedule its advance until it has a hit.
            if (i == 1)
                rule.setCueCommand("Beep");

            // Exposures 4 and 5 take two shots over 12 s, and exposure 6 takes three shots over 16
            // s; the rest stay at one shot over 8 s.
            if (i == 4 || i == 5)
            {
                rule.shotCountLimit = 2;
                rule.score = 12.0f;
            }

            if (i == 6)
            {
                rule.shotCountLimit = 3;
                rule.score = 16.0f;
            }

            this.steps.add(rule);

            InstructionStep pause = new InstructionStep();
            pause.message = "Pause";
            pause.score = 5.0f;
            pause.setMuted(true);
            pause.setPausing(true);
            pause.active = true;

            if (i == 6)
            {
                pause.message = "Finish";
                // The finish step gets no wait time.
                pause.score = 0.0f;
                pause.setMuted(false);
            }

            this.steps.add(pause);
        }
    }
}
