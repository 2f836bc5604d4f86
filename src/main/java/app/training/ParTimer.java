/*
 * Sets up par-timer drill 59 for live or dry fire with a beep start, no early stop, and defaults
 * of a 5-unit par time and 3 repeats. Five settings are offered for editing. When saved settings
 * lack par time or repeat count, they are filled from the session's extras or inferred from its
 * shots.
 */
package app.training;

import java.util.ArrayList;

import app.util.DebugLog;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;
import org.json.JSONException;
import org.json.JSONObject;

class ParTimer extends FilteredDrillList{

    ParTimer()
	{

		title = Utilities.getStringSafe(R.string.par_timer);
        description = Utilities.getStringSafe(R.string.par_timer_description);
        drillId = 59;
		scored = true;
        // Scored, but not as an average across shots.
        averageScore = false;
        autoAdvance = true;
		liveFireAllowed = true;
        dryFireAllowed = true;
        allowEarlyStop = false;
        defaultReady = "Beep";
		recorded = true;
		defaultParTime = 5;
		defaultRepeatCount = 3;
 	}
	@Override
	public ArrayList getSubDrills()
	{
		// The order of this list is the order in which the settings are offered.
		ArrayList array = new ArrayList();

        array.add(DrillSetting.createBuzzerDelay());
        array.add(DrillSetting.createShotCount());
		array.add(DrillSetting.createRepeat());
		array.add(DrillSetting.createReadyPosition());
		array.add(DrillSetting.createParTime());
		return array;
	}

    @Override
    public JSONObject getDrillSettings(Session session) {
        JSONObject settings = super.getDrillSettings(session);

        try {
            if(!settings.has("par_time") )
            {
                // Falls back to 0 when the session extras hold no par time either.
                settings.put("par_time", session.extras.optDouble("par_time", 0));
            }

            if(!settings.has("repeat_count"))
            {
                if(!session.extras.has("repeat_count")) {
                    int count = 0;
                    // Takes the step number of the last shot in list order, plus one, as the
                    // repeat count. For example, shots on steps 0,0,1,1,2 give 3. A session with
                    // no shots gives 0.
                    for (Shot shot : (ArrayList<Shot>) session.getShots()
                            ) {
                        count = shot.stepNumber + 1; // assume we need the last shot
                    }

                    try {
                        settings.put("repeat_count", count);
                    } catch (JSONException e) {
                        DebugLog.logError("ParTimer",  "" + e,  e);
                    }
                }
                else
                {
                    // The extras value wins over inference when present, and defaults to 1 if it
                    // cannot be read as an int.
                    settings.put("repeat_count", session.extras.optInt("repeat_count", 1));
                }
            }
        } catch (JSONException e) {
            DebugLog.logError("ParTimer", "" + e, e);
        }

        return settings;
    }

}
