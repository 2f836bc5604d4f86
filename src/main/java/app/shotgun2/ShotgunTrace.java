/*
 * Chart built from a shot pair. It collects the points of every assembled shot from that shot's
 * start index onward, grows the chart bounds around them, and marks which points belong to the
 * focus shot. findHoldPoint and getStartIndex then locate the first hold point in the collected
 * motions, to choose where drawing begins.
 */
package app.shotgun2;

import app.util.DebugLog;

public class ShotgunTrace extends AbstractShotgunChart {

    private String tag = "ShotgunTrace";


    public ShotgunTrace() {
        super();
    }


    /**
     * Drawing starts 50 samples before the hold point, clamped at 0. Example: a hold point at 30
     * gives 0, and one at 120 gives 70.
     */
    public int getStartIndex() {
        int holdPoint = findHoldPoint();
        int startIndex = holdPoint - 50;
        if (startIndex < 0) {
            startIndex = 0;
        }
        return startIndex;
    }


    /**
     * Returns 0 when no hold point exists, which looks the same to callers as a hold point at
     * index 0.
     */
    public int findHoldPoint() {
        int index = 0;
        boolean found = false;

        for (int i = 0; i < motions.size(); ++i) {
            ShotgunMotion point = (ShotgunMotion) motions.get(i);
            if (point.holdPoint) {
                index = i;
                found = true;
                DebugLog.logInfo(tag, "Hold point Found " + index);
                break;
            }
        }

        if (!found) {
            DebugLog.logInfo(tag, "Hold point not found");
        }

        return index;
    }


    /**
     * Unassembled shots are skipped. The first hold point centers the bounds, and points from
     * shots outside focusIndex are marked out of focus (isVisible, drawn greyed).
     */
    public void loadFrom(ShotgunShotPair pair) {
        this.currentSet = pair;
        for (int i = 0; i < pair.shots.size(); ++i) {
            ShotgunShot shot = (ShotgunShot) pair.shots.get(i);
            if (!shot.assembled) {
                continue;
            }

            // Each shot contributes points from its own start index, so samples before it never
            // enter motions or the bounds.
            for (int j = shot.getStartIndex(); j < shot.points.size(); ++j) {
                ShotgunMotion point = shot.points.get(j);
                // center is set only once across all shots, so later shots' hold points do not
                // re-expand the bounds.
                if (point.holdPoint && center == null) {
                    center = point;
                    this.bounds.expandBy(point, ShotgunController.threshold);
                }
                point.isVisible = point.order != pair.focusIndex;
                motions.add(point);
                this.bounds.addPoint(point);
            }
        }
    }

}
