/*
 * Configures daily challenge 46: five shots at a slow cadence, an averaged score and a beep as its
 * custom ready cue, with its text taken from string resources.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyChallenge46 extends DailyDrill
{
    public DailyChallenge46()
    {
        this.title = Utilities.getStringSafe(R.string.daily_46_title);
        this.description = Utilities.getStringSafe(R.string.daily_46_description);

        this.sequence = 46;

        this.averageScore = true;
        this.slowCadence = true;

        this.defaultShotsAllowed = 5;

        this.useCustomReady = true;
        this.defaultReady = "Beep";
    }
}
