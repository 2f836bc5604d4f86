package app.training;

import com.velrazo.croberts.mantis.R;
import app.util.Utilities;

class DailyChallenge29
	extends DailyDrill
{
	/**
	 * Five shots from the cyronor, averaged, with a custom ready cue and a duration of 5.
	 */
	public DailyChallenge29()
	{
        title = Utilities.getStringSafe(R.string.daily_29_title);
        description = Utilities.getStringSafe(R.string.daily_29_description);
		sequence = 29;
		averageScore = true;
		defaultShotsAllowed = 5;
		useCustomReady = true;
        defaultReady = "Cyronor";
        defaultDuration = 5;
	}
}
