/*
 * Shotgun handicap mode: drillId 150 makes isHandicap true, and its flags limit the target choices
 * to five. Attaching it to a session also stores the current handicap setting in the session's
 * extras; a JSON failure is only logged, and the session stays attached.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.shotgun2.ShotgunSettings;
import app.util.DebugLog;
import app.util.Utilities;

import org.json.JSONException;

class HandicapMode extends ShotgunTrainingMode
{
    public HandicapMode()
    {
        this.drillId = 150;
        this.title = Utilities.getStringSafe(R.string.handicap);
        this.description = Utilities.getStringSafe(R.string.handicap_explain);
        this.handicapEnabled = true;
        this.doubleTarget = true;
    }

    @Override
    public void attachToSession(Session session)
    {
        super.attachToSession(session);

        try
        {
            session.extras.put("handicap", ShotgunSettings.getInstance().getHandicap());
        }
        catch (JSONException e)
        {
            DebugLog.logError("Handicap", "" + e, e);
        }
    }
}
