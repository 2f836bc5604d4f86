package app.training;

import com.velrazo.croberts.mantis.R;
import app.util.Utilities;

class DailyChallenge11
	extends DailyDrill
{
	/**
	 * Ten shots from the cyronor, averaged, with a custom ready cue.
	 */
	public DailyChallenge11()
	{
        title = Utilities.getStringSafe(R.string.daily_11_title);
        description = Utilities.getStringSafe(R.string.daily_11_description);
		sequence = 11;
		averageScore = true;
		defaultShotsAllowed = 10;
		useCustomReady = true;
        defaultReady = "Cyronor";
	}
}
