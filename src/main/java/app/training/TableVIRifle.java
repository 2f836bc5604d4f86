/*
 * Sets up a scored live-fire qualification drill and lays out its timed sequence of steps. The
 * constructor fixes the drill's identity, pass score and a threshold table with one row per
 * exposure. buildSteps rebuilds the step list from scratch: a muted opening instruction, then 18
 * exposure steps, each followed by its transition step, for 37 steps in all. Step score values are
 * set to the seconds named in the inline comments.
 */
package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class TableVIRifle extends ScoredDrill {

    TableVIRifle()
    {
        title = "Table VI Rifle";

        description = "Targets are presented to the firer in single and multiple target arrays. Targets are "+
                "presented such that 90 percent of the target is clearly visible to the firer from the "+
                "expected or planned firing position. Targets are exposed to the firer based on the "+
                "number of targets presented during the engagement as follows:\n" +
                "" +
                "\uf06c Single target engagements are exposed for 5-seconds.\n" +
                "\uf06c Double target engagements are exposed for 8-seconds.\n" +
                "\uf06c Triple target engagements are exposed for 12-seconds.\n" +
                "\uf06c Quadruple target engagements are exposed for 16-seconds.\n\n" +
                "" +
                "There is a 3-second delay between each engagement. After each phase (prone unsupported, prone supported, kneeling supported, and standing supported), there is a 10-second transition delay providing the firer time to conduct an emergency reload and assume the next specified position.";

        subtitle = Utilities.getStringSafe(R.string.army_qual_drills);

        drillId = 95;
        autoAdvance = false;
        scored = true;
        averageScore = false;
        dryFireAllowed  = false;
        liveFireAllowed = true;

        // The 18 exposures allow 1+1+1+3+4+1+2+2+2+3+3+2+2+3+2+2+3+3 = 40 shots, which matches
        // maxScore.
        maxScore = 40;
        passScore = 23;

        // Row n belongs to exposure n+1 in buildSteps, and its length equals that exposure's
        // shotCountLimit. The fourth row has three values for the three-shot exposure i = 4, and
        // the fifth has four for i = 5. A change on either side must keep the two aligned.
        thresholds = new int[][]{
                { 70 },
                { 85 },
                { 90 },
                { 70, 90, 92 },
                { 90, 92, 94, 95 },
                { 85 },
                { 90, 95 },
                { 92, 95 },
                { 94, 95 },
                { 90, 94, 95 },
                { 70, 85, 92 },
                { 70, 92 },
                { 90, 94 },
                { 85, 90, 92 },
                { 70, 85 },
                { 92, 94 },
                { 70, 85, 90 },
                { 85, 92, 94 }
        };
    }

    @Override
    public void buildSteps()
    {
        // Resets the cached score and replaces the list, so calling this again starts an empty
        // sequence instead of appending.
        cachedScore = -1;
        steps = new ArrayList<>();


        // MAKE READY
        InstructionStep startStep = new InstructionStep();
        startStep.message = "Make Ready";
        startStep.setMuted( true );
        startStep.setSound( "Contact. Troops. Front. Mid Range. Near to far. Weapons Free. Weapons Free.");
        steps.add( startStep );

        // ALL 18 EXPOSURES
        for ( int i = 1; i <= 18; i++ ) {

            // standard exposures are 5 sec
            ExposureStep exp = new ExposureStep();
            // Defaults to one shot and five seconds. The sets of i checked below don't overlap, so
            // each exposure gets at most one override.
            exp.score = 5;
            exp.active = true;
            exp.enabled = true;
            exp.shotCountLimit = 1;

            // 2 shot exposures are 8 seconds
            if (i == 7 || i == 8 || i == 9 || i == 12 ||
                    i == 13 || i == 15 || i == 16) {
                exp.shotCountLimit = 2;
                exp.score = 8;
            }

            // 3 shot exposures are 12 seconds
            if (i == 4 || i == 10 || i == 11 || i == 14 ||
                    i == 17 || i == 18) {
                exp.shotCountLimit = 3;
                exp.score = 12;
            }

            // 4 shot exposure is 16 seconds
            if (i == 5) {
                exp.shotCountLimit = 4;
                exp.score = 16;
            }

            steps.add(exp);

            // PAUSE (3 sec) normally
            // RELOAD & TRANSITION (8 sec) occasionally
            InstructionStep stepTran = new InstructionStep();
            // Defaults to a three-second muted pause. The checks below run in order, and a later
            // one overwrites values set by an earlier one.
            stepTran.message = "Pause";
            stepTran.score = 3;
            stepTran.setMuted(true);
            stepTran.setPausing(true);
            stepTran.active = true;

            // first is special and is 5 seconds
            if ( i == 1 ) {
                stepTran.score = 5;
            }

            // RELOAD & TRANSITION on certain steps
            if (i == 5 || i == 10 || i == 14) {
                // Only after exposures 5, 10 and 14 does the transition carry a reload cue, and it
                // runs 8 rather than 3.
                stepTran.message = "RELOAD & TRANSITION";

                // prone supported
                if (i == 5) stepTran.setSound("Reload. Go to prone supported.");

                if (i == 10 || i == 14) stepTran.setSound("Reload. Fight up.");

                // 8 seconds
                stepTran.score = 8;
            }

            // the last step finishes the drill
            if (i == 18) {
                // Exposure 18 is not a reload step, so only this block shapes its transition: zero
                // length, and the only transition left unmuted.
                stepTran.message = "Finish";
                stepTran.setSound("Cease Fire. Cease Fire.");
                stepTran.score = 0;
                stepTran.setMuted(false);
            }

            // Added right after its exposure, so from index 1 on the steps alternate between
            // exposure and transition.
            steps.add(stepTran);
        }
    }
}
