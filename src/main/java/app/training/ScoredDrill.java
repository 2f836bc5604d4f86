/*
 * Provides an abstract base for drills built from custom steps, scored by counting hits above
 * per-step thresholds. thresholds holds one row for each valid step, and a hit counts when its
 * score is strictly greater than the entry at its position in that row. getScore recomputes the
 * count and stores it in cachedScore. hasRecoil compares the count with passScore, and
 * getScoreSummary uses that result to choose the passed or failed string, formatted with score and
 * maxScore. buildQualGroup puts every custom-step drill that suits the current gun type into one
 * named group.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.Utilities;

public abstract class ScoredDrill extends Drill {
    int cachedScore;
    int maxScore = 0;
    int passScore = 0;
    int[][] thresholds;

    @Override
    public boolean hasCustomSteps() {
        return true;
    }

    public ScoredDrill() {
        int notCounted = -1;
        // -1 marks that no score has been computed yet.
        this.cachedScore = notCounted;
    }

    public static ShotSeries buildQualGroup() {
        ArrayList allDrills = getAllDrills();
        ShotSeries drillGroup = new ShotSeries(Utilities.getStringSafe(R.string.army_qual_drills));
        AppSettings settings = AppSettings.getInstance();
        Iterator it = allDrills.iterator();
        while (it.hasNext()) {
            Drill drill = (Drill) it.next();
            if (drill.hasCustomSteps()) {
                boolean excluded = false;
                if (settings.isRifle() && !drill.liveFireAllowed) {
                    excluded = true;
                }
                if (!excluded && (!settings.isPistol() || drill.dryFireAllowed)) {
                    drillGroup.addShot(drill);
                }
            }
        }
        // The method returns null instead of an empty group when no drill qualifies, so callers
        // must check for null.
        if (drillGroup.getShots().size() == 0) {
            return null;
        }
        return drillGroup;
    }

    @Override
    public String getScoreSummary() {
        int score = getScore();
        if (hasRecoil()) {
            // Both format strings receive the score first and maxScore second.
            return String.format(Utilities.getStringSafe(R.string.drill_passed_string), new Object[]{Integer.valueOf(score), Integer.valueOf(this.maxScore)});
        }
        return String.format(Utilities.getStringSafe(R.string.drill_failed_string), new Object[]{Integer.valueOf(score), Integer.valueOf(this.maxScore)});
    }

    public int countHitsAboveThreshold() {
        int hits = 0;
        // thresholds are indexed by valid steps only
        int thresholdIndex = 0;
        for (int stepIndex = 0; stepIndex < this.steps.size(); stepIndex++) {
            ShotRule shotRule = (ShotRule) this.steps.get(stepIndex);
            if (shotRule.isValid()) {
                // thresholds needs at least as many rows as there are valid steps. Invalid steps
                // use no row, so the rows stay aligned with the valid steps.
                int[] thresholdRow = this.thresholds[thresholdIndex];
                thresholdIndex++;
                for (int hitIndex = 0; hitIndex < shotRule.hitList.size(); hitIndex++) {
                    Shot baseShot = (Shot) shotRule.hitList.get(hitIndex);
                    // Hits past the end of the row never count, and the test is strict. With a
                    // threshold of 70, a score of 70 does not count but 71.5 does.
                    if (hitIndex < thresholdRow.length && ((float) thresholdRow[hitIndex]) < baseShot.score) {
                        hits++;
                    }
                }
            }
        }
        return hits;
    }

    public int getScore() {
        if (this.cachedScore == -1) {
            this.cachedScore = countHitsAboveThreshold();
        }
        // Every call ends by recomputing the count, so the returned value always reflects the
        // current hit lists.
        this.cachedScore = countHitsAboveThreshold();
        return this.cachedScore;
    }

    @Override
    public boolean hasRecoil() {
        // A score equal to passScore passes, so with passScore left at 0 this is always true.
        return getScore() >= this.passScore;
    }
}
