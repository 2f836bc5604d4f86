/*
 * Lists the drills this catalog offers after filtering them against the current settings, sensor
 * and drill library; drills of this type are coached and accept only X10 sensors.
 */
package app.training;

import java.util.ArrayList;

import app.bluetooth.MantisDevice;

public abstract class DrillCatalog extends Drill {

    /**
     * Starts from a CyronorDrill and a RecoilMeter; rifle mode drops drills without live fire,
     * pistol mode drops those without dry fire, a desktop-class sensor drops locked drills, and
     * drills disabled in DrillLibrary are dropped as well.
     */
    public static ArrayList getAllowedDrills() {
        ArrayList<Drill> drills = new ArrayList<>();
        drills.add(new CyronorDrill());
        drills.add(new RecoilMeter());
        
        MantisDevice sensor = MantisDevice.getCurrent();
        AppSettings settings = AppSettings.getInstance();
        ArrayList<Drill> narrowed = new ArrayList<>();
        for (Drill drill : drills) {
            if (settings.isRifle() && !drill.liveFireAllowed) {
                continue;
            }
            if (settings.isPistol() && !drill.dryFireAllowed) {
                continue;
            }
            if (sensor.isDesktopClass() && drill.isLocked()) {
                continue;
            }
            if (!DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
                continue;
            }
            narrowed.add(drill);
        }
        return narrowed;
    }

    @Override
    public boolean isCoached() {
        return true;
    }

    @Override
    public boolean acceptsSensor(MantisDevice sensor) {
        return sensor.isX10();
    }
}
