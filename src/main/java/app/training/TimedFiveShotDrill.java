/*
 * Configures drill 116: five shots within 4 seconds, started on a beep, dry fire only, starting
 * paused. Because live fire is not allowed, getEligibleDrills leaves it out when the rifle setting
 * is on.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class TimedFiveShotDrill extends FilteredDrillBase
{
    TimedFiveShotDrill()
    {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_116);
        this.description = "You have 4 seconds to shoot 5 shots.";

        this.drillId = 116;

        this.autoAdvance = true;
        this.liveFireAllowed = false;
        this.dryFireAllowed = true;

        this.defaultDuration = 4f;
        this.defaultShotsAllowed = 5;
        this.defaultReady = "Beep";

        this.paused = true;
    }
}
