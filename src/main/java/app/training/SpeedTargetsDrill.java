/*
 * Configures drill 43, a paused, coached, dry-fire, range-only drill with no delay step. It
 * accepts only cardinals 1 and 3, is not hold-only, and is limited to single shots except in beta
 * builds.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.FeatureUnlocks;
import app.util.Utilities;

class SpeedTargetsDrill extends BbxDrill
{
    public SpeedTargetsDrill ()
    {
        this.title = Utilities.getStringSafe (R.string.speed_targets);
        this.drillId = 43;
        this.paused = true;
        this.liveFireAllowed = false;
        this.dryFireAllowed = true;
        this.includeDelayStep = false;
    }

    @Override
    public String getDescription()
    {
        return Utilities.getStringSafe (R.string.speed_targets_description);
    }

    @Override
    public int getLiveFireTitleId()
    {
        // The live-fire title and label both use the no-dry-fire strings.
        return R.string.no_dry_fire_drill;
    }

    @Override
    public boolean isRangeOnly()
    {
        return true;
    }

    @Override
    public int getLiveFireLabelId()
    {
        return R.string.no_dry_fire;
    }

    @Override
    public boolean isCoached()
    {
        return true;
    }

    @Override
    public boolean acceptsShot(int cardinal)
    {
        // Every other cardinal value is rejected.
        return cardinal == 1 ||
                cardinal == 3;
    }

    @Override
    public boolean isHoldOnly()
    {
        return false;
    }

    @Override
    public boolean isSingleShotOnly()
    {
        // Single-shot mode is lifted only when FeatureUnlocks reports a beta.
        return !FeatureUnlocks.isBeta ();
    }


}
