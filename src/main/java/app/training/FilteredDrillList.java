/*
 * Gives Drill subclasses an abstract base whose isScoreOnly is true, and provides two static
 * queries over getAllDrills. getFilteredDrills returns score-only drills that have no subtitle.
 * getFilteredGroups gathers score-only drills that have a subtitle, and are not single-shot-only,
 * into ShotSeries groups named by subtitle, in first-seen order. Both queries drop drills without
 * live fire when the gun is a rifle, drills without dry fire when it is a pistol, and drills that
 * DrillLibrary reports as disabled.
 */
package app.training;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FilteredDrillList extends Drill {
    @Override
    public boolean isScoreOnly() {
        return true;
    }

    public static ArrayList getFilteredDrills() {
        ArrayList allDrills = getAllDrills();
        ArrayList drills = new ArrayList();
        AppSettings settings = AppSettings.getInstance();
        Iterator it = allDrills.iterator();
        // The loop ends only through the return once the iterator is exhausted, and the excluded
        // flag is reset for each drill.
        while (true) {
            boolean excluded = false;
            if (it.hasNext()) {
                Drill drill = (Drill) it.next();
                if (drill.isScoreOnly() && (drill.subtitle == null || drill.subtitle.isEmpty())) {
                    // Rifles need live fire and pistols need dry fire. If the gun is neither a
                    // rifle nor a pistol, both checks pass.
                    if (settings.isRifle() && !drill.liveFireAllowed) {
                        excluded = true;
                    }
                    if (!excluded && (!settings.isPistol() || drill.dryFireAllowed)) {
                        if (DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
                            drills.add(drill);
                        }
                    }
                }
            } else {
                return drills;
            }
        }
    }

    public static ArrayList getFilteredGroups() {
        ArrayList allDrills = getAllDrills();
        ArrayList groups = new ArrayList();
        AppSettings settings = AppSettings.getInstance();
        Iterator it = allDrills.iterator();
        while (true) {
            boolean skip = false;
            if (it.hasNext()) {
                Drill drill = (Drill) it.next();
                if (drill.isScoreOnly()) {
                    String subtitle = drill.subtitle;
                    // Single-shot-only drills are left out of the groups even when they have a
                    // subtitle.
                    if (subtitle != null && !subtitle.isEmpty() && !drill.isSingleShotOnly()) {
                        if (settings.isPistol() && !drill.dryFireAllowed) {
                            skip = true;
                        }
                        if (!skip && (!settings.isRifle() || drill.liveFireAllowed)) {
                            if (DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
                                // A linear search over the groups built so far. A match appends
                                // the drill and sets skip so no second group is made, so three
                                // enabled drills with the same subtitle end up in one group of
                                // three.
                                Iterator groupIt = groups.iterator();
                                while (true) {
                                    if (groupIt.hasNext()) {
                                        ShotSeries drillGroup = (ShotSeries) groupIt.next();
                                        if (drillGroup.getName().equals(drill.subtitle)) {
                                            drillGroup.addShot(drill);
                                            skip = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (!skip) {
                                    ShotSeries newGroup = new ShotSeries(drill.subtitle);
                                    newGroup.addShot(drill);
                                    groups.add(newGroup);
                                }
                            }
                        }
                    }
                }
            } else {
                return groups;
            }
        }
    }
}
