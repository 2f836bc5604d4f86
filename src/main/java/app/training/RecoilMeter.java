/*
 * Sets up drill 35, an unscored recoil view that starts paused, accepts only live fire and has no
 * beeps. When a highlighted shot is recorded, every shot of the current session is replayed
 * through the session's pitch cache, the session stage moves to that shot, and DataController is
 * told the shot changed. It offers a "RECOIL" mode, plus "LIVETRACE" when asked.
 */
package app.training;

import java.util.ArrayList;

import app.core.DataController;
import app.scoring.TraceAggregator;
import app.util.Utilities;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrazo.croberts.mantis.R;

class RecoilMeter extends DrillCatalog {
    RecoilMeter() {
        title= Utilities.getStringSafe(R.string.recoilmeter);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_35);
        drillId = 35;
        paused = true;
        averageScore = false;
        autoAdvance = false;
        scored = false;

        liveFireAllowed = true;
        allowEarlyStop = false;
        hasBeeps = false;
    }

    @Override
    public boolean isLocked() {
        // Always reports locked, whatever the account or settings.
        return true;
    }


    @Override
    public boolean isScored() {
        return false;
    }

    @Override
    public void recordShot(Shot shot) {

        // Shots that are not highlighted are ignored entirely.
        if(shot.highlighted)
        {
            Session session = DataController.getInstance().getSession();
            FirebaseCrashlytics.getInstance().log("didDetectRecoil: " + session.getShots().size());
            ArrayList shots = session.getShots();

            // feed every shot of the session through the aggregator
            TraceAggregator aggregator = session.getPitchCache();
            // Every shot, not only the new one, goes through processItem on each highlighted shot,
            // so the aggregator sees the session's whole history in order.
            for(int i = 0; i < shots.size(); i++)
            {
                Shot s = (Shot)shots.get(i);
                aggregator.processItem(s);
            }

            // make this shot the current stage
            int index = shots.indexOf(shot);
            // A shot not found in the session leaves the stage unchanged.
            if(index >= 0)
            {
                session.stage = index;
            }

            DataController.getInstance().onShotUpdated(shot);

        }
    }
    @Override
    public void scoreShot(Shot shot, float score) {
        // not scored
    }

    @Override
    public String getTriggerName() {
        return "none";
    }

    @Override
    public ArrayList getAvailableModes(boolean includeLiveTrace)
    {
        ArrayList modes = new ArrayList();
        modes.add("RECOIL");
        if(includeLiveTrace) {
            modes.add("LIVETRACE");
        }
        return modes;
    }

    // only fire type 1 (live) is accepted
    @Override
    public boolean acceptsShot(int fireType) {
        return fireType == 1;
    }


}
