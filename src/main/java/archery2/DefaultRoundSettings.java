/*
 * Loads the base settings, then forces gun type 4 unless it is an archery type, and mount location
 * 3 when none is stored. It also fixes bullseye mode, string count and shots per series.
 */
package archery2;

import app.training.AppSettings;
import app.util.PrefsStore;

public class DefaultRoundSettings extends AppSettings {

    @Override
    public void loadFromPreferences() {
        super.loadFromPreferences();
        if (!ArcheryController.isSpecialMode(gunType)) {
            this.gunType = 4;
        }
        int mounting = PrefsStore.getPreferences().getInt("MOUNT_LOCATION", -1);
        if (mounting == -1) {
            this.mountLocation = 3;
        }
        this.bullseyeMode = true;
        this.stringCount = 1;
        this.shotsPerSeries = 15;
    }

}
