/*
 * Standalone BBX drill 123 with no subtitle, so findUngrouped lists it, and with the shot count
 * row shown.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class BbxTargetsDrill extends BbxDrill {
    BbxTargetsDrill() {
        this.title = Utilities.getStringSafe(R.string.bbx_targets);
        this.drillId = 123;
        this.subtitle = null;
        this.dryFireAllowed = false;
        this.liveFireAllowed = true;
        this.includeDelayStep = false;
    }
}
