/*
 * Configures a mirrored, auto-advancing scored drill with live fire turned off and a default
 * passing score of 92, and checks each shot against that score.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.util.Utilities;

import java.util.ArrayList;

class Drill46 extends FilteredDrillList {

    Drill46() {
        super();

        title = Utilities.getStringSafe(R.string.DRILL_NAME_46);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_46);

        drillId = 49;
        liveFireAllowed = false;

        autoAdvance = true;
        scored = true;
        mirrored = true;
        defaultPassingScore = 92;
    }

    /**
     * Runs the parent's shot handling first; when the score after Utilities.roundToOneDecimal is
     * below getPassingScore, it shows phase 2 if a display delegate is attached and stops
     * recording, and a shot at or above the passing score changes nothing here.
     */
    @Override
    public void onShotDetected(Session session, Shot shot) {
        super.onShotDetected(session, shot);

        float score = shot.score;
        score = Utilities.roundToOneDecimal(score);
        boolean shouldStopDrill = score >= getPassingScore();
        if (!shouldStopDrill) {
            if (displayDelegate != null) {
                displayDelegate.showPhase(2);
            }
            DataController.getInstance().stopRecording();
        }
    }

    /**
     * Offers only passing score and par time.
     */
    @Override
    public ArrayList getSubDrills() {
        ArrayList<DrillSetting> rows = new ArrayList<>();
        rows.add(DrillSetting.createPassingScore());
        rows.add(DrillSetting.createParTime());
        return rows;
    }
}
