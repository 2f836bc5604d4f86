/*
 * Configures daily challenge 17 as a single-shot, 60-second drill that starts on a beep and
 * averages its score, with its text taken from string resources.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyChallenge17 extends DailyDrill
{
    public DailyChallenge17()
    {
        this.title = Utilities.getStringSafe(R.string.daily_17_title);
        this.description = Utilities.getStringSafe(R.string.daily_17_description);

        this.sequence = 17;

        this.averageScore = true;

        this.defaultShotsAllowed = 1;
        this.defaultReady = "Beep";
        this.defaultDuration = 60f;
    }
}
