/*
 * Groups up to shotLimit shots that belong together, two by default. update assembles the shots in
 * order, so the second is built against the first. recordRoll gathers smoothed heat values into
 * swingValues, and when smoothing is on, outliers are trimmed and the shots are recoloured by
 * heat. canAddShot decides admission, addShot assigns each shot its 1-based set position, and
 * createTrace builds a ShotgunTrace from the pair.
 */
package app.shotgun2;

import app.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShotgunShotPair {

    private String tag = "ShotgunShotPair";
    public int shotLimit = 2;
    /**
     * Compared with each point's order in ShotgunTrace.loadFrom to decide which shot is drawn in
     * focus.
     */
    public int focusIndex = 1;
    public ArrayList<ShotgunShot> shots = new ArrayList<ShotgunShot>();
    public ArrayList swingValues = new ArrayList<Float>();
    private ArrayList recentRolls = new ArrayList<Float>();
    public boolean smoothing = false;

    private void smoothSwings() {

        if (swingValues.size() == 0) {
            return;
        }

        Collections.sort(swingValues, new FloatComparator());

        // Floor and ceil act on the whole size before the multiply, and the cast truncates.
        // Example: size 8 gives indices 2 and 6, size 1 gives 0 and 0. Both indices always stay
        // below the size.
        int firstQuartileIndex = (int) (Math.floor((double) this.swingValues.size()) * 0.25);
        int thirdQuartileIndex = (int) (Math.ceil((double) this.swingValues.size()) * 0.75);
        float firstQuartile = (float) swingValues.get(firstQuartileIndex);
        float thirdQuartile = (float) swingValues.get(thirdQuartileIndex);

        float interquartileDifference = thirdQuartile - firstQuartile;
        // The usual 1.5 × interquartile-range fences. Example: Q1 2 and Q3 4 keep values from -1
        // to 7.
        float lowerThreshold = firstQuartile - 1.5f * interquartileDifference;
        float upperThreshold = thirdQuartile + 1.5f * interquartileDifference;

        ArrayList<Float> reducedValues = new ArrayList<Float>();
        for (Float value : (ArrayList<Float>) swingValues) {
            if (value <= upperThreshold && value >= lowerThreshold) {
                reducedValues.add(value);
            }
        }
        // The sorted, trimmed list replaces the original, so later calls start from already
        // filtered values.
        swingValues = reducedValues;

        // The box spans the smallest to largest kept value on x and includes 0 on y. When it stays
        // empty, the shots keep their current colours.
        BoundingBox box = new BoundingBox();
        box.includeY(0.0f);
        if (swingValues.size() > 0) {
            box.includeX((float) swingValues.get(0));
            box.includeX((float) swingValues.get(swingValues.size() - 1));
        }
        if (box.isEmpty()) {
            return;
        }

        for (ShotgunShot shot : (ArrayList<ShotgunShot>) shots) {
            shot.colorByHeat(box);
        }
    }

    public class FloatComparator implements Comparator {
        public int compareValues(Float p1, Float p2) {
            if (p1 < p2) {
                return -1;
            } else if (p1 > p2) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            int ret = compareValues( (Float) arg0, (Float) arg1);
            return ret;
        }
    }

    /**
     * Stores a running mean of the last 5 heat magnitudes in heat.heat and adds it to the swing
     * list; samples without a heat magnitude are ignored.
     */
    public void recordRoll(ShotgunMotion motion) {
        if (motion.heat.magnitude != null) {
            recentRolls.add(motion.heat.magnitude);
            // Example: magnitudes 1 to 6 in turn. After the sixth, the oldest is dropped and the
            // stored mean is that of 2 to 6, which is 4.
            if (recentRolls.size() > 5) {
                recentRolls.remove(0);
            }
            float averageRoll = Utilities.averageFloats(recentRolls);
            motion.heat.heat  = averageRoll;
            swingValues.add(averageRoll);
        }
    }

    public void addShot(ShotgunShot shot) {
        shots.add(shot);

        // Set index is the 1-based position in the pair. For double targets without handicap, a
        // first shot with hitFlag 1 forces the second's hitFlag to -1.
        shot.setSetIndex(shots.size());
        if (shot.settings.doubleTarget && shots.size() == 2 && !shot.settings.handicapEnabled) {
            ShotgunShot first = (ShotgunShot) shots.get(0);
            ShotgunShot second = (ShotgunShot) shots.get(1);
            if (first.hitFlag == 1) {
                second.hitFlag = -1;
            }
        }
    }

    /**
     * Shot one is assembled before shot two because shot two takes shot one as its reference.
     * Smoothing runs only after both are assembled.
     */
    public void update() {

        ShotgunShot shot1 = null;

        if (shots.size() > 0) {
            shot1 = (ShotgunShot) shots.get(0);
        }

        ShotgunShot shot2 = null;

        if (shots.size() > 1) {
            shot2 = (ShotgunShot) shots.get(1);
        }

        if (shot1 != null) {
            shot1.assemble(null, this);
        }

        if (shot2 != null) {
            shot2.assemble(shot1, this);
        }

        if (smoothing) {
            smoothSwings();
        }
    }

    /**
     * A full pair rejects the shot and an empty pair accepts it. With one shot present, the new
     * one is accepted if its extras mark it truncated, otherwise only if canMatch against the
     * first shot succeeds.
     */
    public boolean canAddShot(ShotgunShot shot) {
        if (shots.size() == shotLimit) {
            return false;
        }

        if (shots.size() == 1) {

            if (shot.extras.optBoolean("truncated")) {
                return true;
            }

            ShotgunShot alpha = (ShotgunShot) shots.get(0);
            if (shot.canMatch(alpha)) {
                return true;
            } else {
                return false;
            }

        }

        return true;
    }

    /**
     * Matches with equals, so the result depends on ShotgunShot's equality rather than identity
     * alone.
     */
    public boolean containsShot(ShotgunShot s)
    {
        if (s == null) {
            return false;
        }

        for (ShotgunShot y : (ArrayList<ShotgunShot>) shots)
        {
            if (y.equals(s))
            {
                return true;
            }
        }
        return false;
    }

    public ShotgunTrace createTrace() {
        ShotgunTrace trace = new ShotgunTrace();
        trace.loadFrom(this);
        return trace;
    }
}
