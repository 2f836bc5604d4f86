/*
 * Folds the delta magnitudes of several shots into per-slot highest and lowest values, lining the
 * shots up at their starting motion, and tracks the overall peak for scaling. addSeries collects
 * shots, aggregate fills the slots, and clear empties them for another pass.
 */
package app.shotgun2;

import java.util.ArrayList;

public class VelocityAggregate {
    private String name = "ShotgunVelocityChartAggregate";
    private Float maximum = null;
    public ArrayList maxValues = new ArrayList();
    public ArrayList minValues = new ArrayList();
    public ArrayList series = new ArrayList();

    /**
     * Drops the computed slots and peak; the series stay, so aggregate can fill the slots again.
     */
    public void clear() {
        maxValues.clear();
        minValues.clear();
        maximum = null;
    }

    public void addSeries(ShotgunShot series) {
        this.series.add(series);
    }

    public void aggregate() {
        for (Object s : series) {
            ShotgunShot shot = (ShotgunShot) s;
            if (!shot.assembled) { continue; }
            // Slots are walked backward from the last, so each shot's first motion lands in the
            // same slot; past the front a zero slot is inserted, keeping the lists in reverse
            // motion order.
            int index = maxValues.size() - 1;
            // Set index 2 starts at motion 0; otherwise 100 before the hold, clamped at 0, so a
            // hold at 250 starts at 150.
            Integer holdIndex = shot.getSetIndex() == 2 ? Integer.valueOf(0) : shot.findHoldIndex();
            if (holdIndex == null) { holdIndex = 0; }
            holdIndex -= 100;
            int startIndex = Math.max(0, holdIndex);
            for (int i = startIndex; i < shot.points.size(); i++) {
                ShotgunMotion point = shot.points.get(i);
                Float proposedValue = point.delta.magnitude;
                if (proposedValue != null) {
                    if (maximum == null || proposedValue > maximum) { maximum = proposedValue; }
                    if (index < 0) {
                        maxValues.add(0,0.0f);
                        minValues.add(0,0.0f);
                        index = 0;
                    }
                    if (proposedValue > (Float) maxValues.get(index)) {
                        maxValues.set(index, proposedValue);
                    }
                    if (proposedValue < (Float) minValues.get(index)) {
                        minValues.set(index, proposedValue);

                    }
                }
                // Motions without a magnitude still use up a slot.
                index--;
            }
        }
    }

    public float getScale() {
        float actual = maximum == null ? 0 : maximum;
        return actual == 0 ? 1 : actual;
    }
}
