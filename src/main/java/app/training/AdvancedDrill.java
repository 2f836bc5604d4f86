/*
 * Configures a hostage-style drill with a fixed identity, live fire only, a one-second default par
 * time and a low ready start, and pins its preset name.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import com.velrazo.croberts.mantis.R;

/**
 * Live-fire-only cyronor drill with a 1-second par time from low ready.
 */
class AdvancedDrill extends HostageDrill
{
    AdvancedDrill() {
        title = getStringSafe(R.string.DRILL_NAME_56);
        description = getStringSafe(R.string.DRILL_DESCRIPTION_56);
        this.drillId = 56;
        liveFireAllowed = true;
        dryFireAllowed = false;
        defaultParTime = 1.0f;
        defaultReady = "Low Ready";
    }

    /**
     * Returns the constant "Advanced" on every call instead of any stored choice.
     */
    @Override
    public String getSavedPreset()
    {
        return "Advanced";
    }

}
