/*
 * Defines drill 39, an unscored, dry-fire-only recorded drill that starts paused, uses a beep
 * ready signal, reports the "rapid" trigger and takes single shots.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill39 extends Drill {

    Drill39() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_39);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_39);
        drillId = 39;
        autoAdvance = false;
        scored = false;
        averageScore = true;
        paused = true;
        liveFireAllowed = false;
        defaultReady = "Beep";
        recorded = true;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isScored() {
        return false;
    }

    @Override
    public String getTriggerName() {
        return "rapid";
    }

    /**
     * Every shot reaching this drill must be a ShotRecord, or the cast fails. Its rapid-fire score
     * is computed before the base handler runs, so the base handler sees it.
     */
    @Override
    public void onShotDetected(Session session, Shot shot) {

        ((ShotRecord) shot).computeRapidFireScore();
        super.onShotDetected(session, shot);
    }

    @Override
    public boolean isSingleShotOnly() {
        return true;
    }
}
