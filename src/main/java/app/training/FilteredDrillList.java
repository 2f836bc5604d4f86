package app.training;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The base class for drills that only report a score. The static helpers pick which drills appear
 * for the current gun type.
 */
public abstract class FilteredDrillList extends Drill {
    @Override
    public boolean isScoreOnly() {
        return true;
    }

    /**
     * This keeps score-only drills that have no subtitle. Drills that allow no live fire are left
     * out for rifles, and drills that allow no dry fire are left out for pistols. Eligibility
     * rules must also enable the drill.
     */
    public static ArrayList getFilteredDrills() {
        ArrayList allDrills = getAllDrills();
        ArrayList arrayList = new ArrayList();
        AppSettings settings = AppSettings.getInstance();
        Iterator it = allDrills.iterator();
        while (true) {
            boolean z = false;
            if (it.hasNext()) {
                Drill drill = (Drill) it.next();
                if (drill.isScoreOnly() && (drill.subtitle == null || drill.subtitle.isEmpty())) {
                    if (settings.isRifle() && !drill.liveFireAllowed) {
                        z = true;
                    }
                    if (!z && (!settings.isPistol() || drill.dryFireAllowed)) {
                        if (DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
                            arrayList.add(drill);
                        }
                    }
                }
            } else {
                return arrayList;
            }
        }
    }

    /**
     * Score-only drills that have a non-empty subtitle are grouped by subtitle, and the groups
     * keep first-seen order. Single-shot-only drills are left out. The gun-type checks are the
     * same as in getFilteredDrills.
     */
    public static ArrayList getFilteredGroups() {
        ArrayList allDrills = getAllDrills();
        ArrayList arrayList = new ArrayList();
        AppSettings settings = AppSettings.getInstance();
        Iterator it = allDrills.iterator();
        while (true) {
            boolean z = false;
            if (it.hasNext()) {
                Drill drill = (Drill) it.next();
                if (drill.isScoreOnly()) {
                    String str = drill.subtitle;
                    if (str != null && !str.isEmpty() && !drill.isSingleShotOnly()) {
                        if (settings.isPistol() && !drill.dryFireAllowed) {
                            z = true;
                        }
                        if (!z && (!settings.isRifle() || drill.liveFireAllowed)) {
                            if (DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
                                // This is a linear search for an existing group with the same
                                // name. A drill joins a matching group rather than making a
                                // duplicate one.
                                Iterator it2 = arrayList.iterator();
                                while (true) {
                                    if (it2.hasNext()) {
                                        ShotSeries drillGroup = (ShotSeries) it2.next();
                                        if (drillGroup.getName().equals(drill.subtitle)) {
                                            drillGroup.addShot(drill);
                                            z = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (!z) {
                                    ShotSeries drillGroup2 = new ShotSeries(drill.subtitle);
                                    drillGroup2.addShot(drill);
                                    arrayList.add(drillGroup2);
                                }
                            }
                        }
                    }
                }
            } else {
                return arrayList;
            }
        }
    }
}
