package app.shotgun2;

import java.util.ArrayList;

public class ShotgunVelocityChart extends AbstractShotgunChart {
    private String title = "ShotgunVelocityChart";
    public String direction = ShotgunController.totalKey;
    public String orientation = ShotgunController.velocitySummationKey;

    /**
     * Returns null only if neither orientation matches, which cannot happen because isHorizontal
     * is the negation of isVertical.
     */
    public String getLabel() {
        if (direction.equals(ShotgunController.totalKey)) {
            return "Total";
        } else if (isVertical()) {
            if (direction.equals(ShotgunController.horizontalKey)) {
                return "Right";
            }
            return "Up";
        } else if (isHorizontal()) {
            if (direction.equals(ShotgunController.horizontalKey)) {
                return "Horizontal";
            }
            return "Vertical";
        }
        return null;
    }

    /**
     * Only the direction orientation has an opposite label; total and summation charts return
     * null.
     */
    public String getOppositeLabel() {
        if (direction.equals(ShotgunController.totalKey)) { return null; }
        if (orientation.equals(ShotgunController.velocityDirectionKey)) {
            return direction.equals(ShotgunController.horizontalKey) ? "Left" : "Down";
        }
        return null;
    }

    public boolean isVertical() {
        return orientation.equals(ShotgunController.velocityDirectionKey);
    }

    public boolean isHorizontal() {
        return !isVertical();
    }

    public void loadData(ShotgunShotPair shotPair) {
        clearMotions();
        currentSet = shotPair;
        int seriesIndex = 0;
        int skipUntilIndex = 0;
        // Only assembled shots are charted; seriesIndex runs on across shots, so the points of all
        // shots share one continuous index.
        for (ShotgunShot shot : (ArrayList<ShotgunShot>) shotPair.shots) {
            if (!shot.assembled) { continue; }
            int startIndex = shot.getStartIndex();
            for (int i = startIndex; i < shot.points.size(); i++) {
                ShotgunMotion point = (ShotgunMotion) shot.points.get(i);
                Float proposedValue = point.getValue(direction, orientation);
                if (proposedValue == null) { continue; }
                // After a clamped point, the next 20 motions are kept but not passed on
                if (point.clamped) { skipUntilIndex = 20; }
                ShotgunMotion newMotion = point.clone();
                // On the chart a motion sits at its series index across and its value up.
                newMotion.x = newMotion.index = seriesIndex;
                newMotion.y = proposedValue;
                if (shotPair.shots.size() > 1) {
                    // With several shots, every shot but the one whose order equals focusIndex is
                    // flagged isVisible, which draws it greyed; a single shot keeps the flag it was
                    // cloned with.
                    newMotion.isVisible = newMotion.order != shotPair.focusIndex;
                }
                motions.add(newMotion);
                if (skipUntilIndex != 0) {
                    skipUntilIndex--;
                } else {
                    bounds.addPoint(newMotion);
                }
                seriesIndex++;
            }
        }
    }

}
