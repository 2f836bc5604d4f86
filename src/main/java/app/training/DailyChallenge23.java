/*
 * Configures daily challenge 23 as a ten-shot drill that advances on its own, with its title and
 * description loaded from string resources.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyChallenge23 extends DailyDrill
{
    public DailyChallenge23()
    {
        this.title = Utilities.getStringSafe(R.string.daily_23_title);
        this.description = Utilities.getStringSafe(R.string.daily_23_description);

        this.sequence = 23;

        this.autoAdvance = true;

        this.defaultShotsAllowed = 10;
    }
}
