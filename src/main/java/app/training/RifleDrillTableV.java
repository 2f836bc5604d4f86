/*
 * Builds a timed rifle table: a spoken start step, then 18 target exposures, each followed by a
 * pause. Each exposure's score is its length in seconds, and shotCountLimit is the number of shots
 * it expects.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

import java.util.ArrayList;

class RifleDrillTableV extends ScoredDrill
{
    RifleDrillTableV()
    {
        this.title = "Table V Rifle";
        this.description = "Targets are presented to the firer in single and double target arrays. "
                + "Targets are presented such that 90 percent of the target is clearly visible to the firer from the expected or planned firing position. "
                + "Single targets are exposed for three seconds and double target presentations are exposed for five seconds. "
                + "After each phase of 10 target presentations, there is a 10-second transition delay providing the firer time to conduct an emergency reload and assume the next specified position. "
                + "The firer is told the firing position sequence during the conduct of the range brief, "
                + "and is given RELOAD and FIGHT DOWN commands from the tower operator between engagements.";

        this.drillId = 94;
        this.autoAdvance = false;
        this.scored = true;
        this.averageScore = false;
        this.dryFireAllowed = false;
        this.liveFireAllowed = true;
        this.subtitle = Utilities.getStringSafe(R.string.army_qual_drills);

        // The limits give 4 single, 7 double, 6 triple and 1 quadruple exposure, so 4 + 14 + 18 +
        // 4 = 40 shots, one point per shot.
        this.maxScore = 40;
        this.passScore = 23;
        // There is one row per exposure, in step order, and each row's length equals that
        // exposure's shotCountLimit; for example, exposure 5 has four entries.
        this.thresholds = new int[][] {
                {70},
                {85},
                {90},
                {70, 90, 92},
                {90, 92, 94, 95},
                {85},
                {90, 95},
                {92, 95},
                {94, 95},
                {90, 94, 95},
                {70, 85, 92},
                {70, 92},
                {90, 94},
                {85, 90, 92},
                {70, 85},
                {92, 94},
                {70, 85, 90},
                {85, 92, 94},
        };
    }

    @Override
    public void buildSteps()
    {
        // Resets the cached score marker so the rebuilt steps are scored afresh.
        this.cachedScore = -1;
        this.steps = new ArrayList();
        InstructionStep start = new InstructionStep();
        start.message = "Make Ready";
        start.setMuted(true);
        start.setSound("Contact. Troops. Front. Mid Range. Near to far. Weapons Free. Weapons Free.");
        this.steps.add(start);

        // Produces 37 steps in all: the start step plus an exposure and a pause for each of the 18
        // engagements.
        for (int i = 1; i <= 18; i++)
        {
            ExposureStep rule = new ExposureStep();
            rule.score = 3.0F;
            rule.active = true;
            rule.enabled = true;
            rule.shotCountLimit = 1;
            // Each engagement ends up with one size: 1 shot over 3 s by default, 2 over 5 s, 3
            // over 12 s, or 4 over 16 s at engagement 5.
            if (i == 7 || i == 8 || i == 9 || i == 12 || i == 13 || i == 15 || i == 16)
            {
                rule.shotCountLimit = 2;
                rule.score = 5.0F;
            }

            if (i == 4 || i == 10 || i == 11 || i == 14 || i == 17 || i == 18)
            {
                rule.shotCountLimit = 3;
                rule.score = 12.0F;
            }

            if (i == 5)
            {
                rule.shotCountLimit = 4;
                rule.score = 16.0F;
            }

            this.steps.add(rule);
            InstructionStep pause = new InstructionStep();
            pause.message = "Pause";
            pause.score = 2.0F;
            pause.setMuted(true);
            pause.setPausing(true);
            // Pauses default to 2 s. The first is 5 s, those after engagements 5, 10 and 14 are 8
            // s with a reload cue, and the last is an unmuted 3 s finish.
            if (i == 1)
                pause.score = 5.0F;

            if (i == 5 || i == 10 || i == 14)
            {
                pause.message = "RELOAD & TRANSITION";
                if (i == 5)
                    pause.setSound("Reload. Go to prone supported.");

                if (i == 10 || i == 14)
                    pause.setSound("Reload. Fight up.");

                pause.score = 8.0F;
            }

            if (i == 18)
            {
                pause.message = "Finish";
                pause.setSound("Cease Fire. Cease Fire.");
                pause.score = 3.0F;
                pause.setMuted(false);
            }

            this.steps.add(pause);
        }
    }
}
