/*
 * Classifies a stream of position, heading and tilt samples into a two-stage drill: hold steady,
 * then trace a path away and back. classify smooths heading with a trend filter fed y and smooths
 * tilt with a running average. It stores both in a TracePoint's start and end markers and passes
 * the point only to the newest stage. When the SteadyStage advances, a PathStage is appended. Only
 * SteadyStage returns RESULT_ADVANCE, so the list never holds more than two stages, which
 * isSecondStage relies on.
 */
package app.shotgun2;

import app.scoring.Point2;
import app.scoring.TracePoint;
import app.training.Sound;
import app.util.DebugLog;
import app.util.TrendFilter;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class ShotgunLine {
    /**
     * It has no initializer, so its value is 0.
     */
    public static int RESULT_CONTINUE;
    public static int RESULT_DONE = 1;
    public static int RESULT_FAILED = 2;
    public static int RESULT_ADJUST = 3;
    public static int RESULT_ADVANCE = 4;


    private String tag = "ShotgunLine";
    private String hint = "";
    public int result;
    private TrendFilter headingFilter;
    private TrendFilter tiltFilter;
    private ArrayList stages;

    private abstract class LineStage {
        public abstract int step(TracePoint motion);

        public abstract String getHint();
    }



    /**
     * Counts samples while heading is within -15 to 45, absolute tilt is below 30 and the bounds
     * stay within tolerance. Any violation resets the count to zero, so the 201st consecutive good
     * sample beeps and returns RESULT_ADVANCE.
     */
    private class SteadyStage extends LineStage {
        private BoundingBox bounds;
        public int count;
        public float tolerance;

        private SteadyStage() {
            this.bounds = new BoundingBox();
            this.count = 0;
            this.tolerance = 1;
        }

        private void reset() {
            bounds.reset();
            this.count = 0;
        }

        @Override
        public int step(TracePoint motion) {
            float heading = motion.startMarker.value;
            boolean headingGood = heading > -15 && heading < 45;
            float tilt = Math.abs(motion.endMarker.value);
            boolean tiltGood = tilt < 30;
            if (!headingGood) {
                reset();
            } else if (!tiltGood) {
                reset();
            } else {
                bounds.addPoint(motion);
                count++;
                if (bounds.exceeds(tolerance)) {
                    // After a reset, count is 0, so the check below cannot advance on the same
                    // sample.
                    reset();
                }
                if (count > 200) {
                    Sound.getInstance().playSimple(R.raw.low_beep);
                    return RESULT_ADVANCE;
                }
            }
            return RESULT_CONTINUE;
        }

        @Override
        public String getHint() {
            if (count < 200) {
                return "Remind steady at your hold point";
            } else {
                return "Begin your path";
            }
        }
    }

    private class PathStage extends LineStage {
        private float range;
        private float holdTolerance;
        private Double maxDistance;
        private BoundingBox pathBounds;
        private BoundingBox holdBounds;

        private PathStage() {
            this.range = 10;
            this.holdTolerance = .5f;
            this.maxDistance = null;
            this.pathBounds = new BoundingBox();
            this.holdBounds = new BoundingBox();
        }

        private void reset() {
            maxDistance = null;
            holdBounds.reset();
            pathBounds.reset();
        }

        @Override
        public int step(TracePoint motion) {
            float heading = motion.startMarker.value;
            boolean headingGood = heading > -15 && heading < 45;
            float tilt = Math.abs(motion.endMarker.value);
            boolean tiltGood = tilt < 30;

            int result = RESULT_CONTINUE;
            // Bad heading or tilt returns RESULT_ADJUST and skips both bounds, so path progress is
            // kept.
            if (!headingGood) {
                result = RESULT_ADJUST;
            } else if (!tiltGood) {
                result = RESULT_ADJUST;
            } else {
                // holding still for too long fails the path
                holdBounds.includePoint(motion, true);
                // After more than 400 points, a spread still within holdTolerance (0.5) fails the
                // path and resets the whole stage. Either way the hold window restarts.
                if (holdBounds.points.size() > 400) {
                    if (!holdBounds.exceeds(holdTolerance)) {
                        result = RESULT_FAILED;
                        DebugLog.logInfo(tag, "STEADY...");
                        reset();
                    }
                    holdBounds.reset();
                }

                // completes once the path comes back toward its start
                pathBounds.includePoint(motion, true);
                // The farthest distance from the first point is tracked once the path exceeds
                // range. The stage is done when a sample falls more than 5 below that maximum.
                // Example: maximum 40, then a sample at 34.9 returns RESULT_DONE.
                if (pathBounds.exceeds(range)) {
                    Point2 initial = (Point2) pathBounds.points.get(0);
                    TracePoint terminal = motion;
                    double distance = Utilities.pointDistance(initial, terminal);
                    // The check runs before maxDistance is updated, so a sample is never compared
                    // with itself.
                    if (maxDistance != null && distance < maxDistance - 5) {
                        DebugLog.logInfo(tag, "DID COMPLETE");
                        result = RESULT_DONE;
                    }
                    if (maxDistance == null || distance > maxDistance) {
                        maxDistance = distance;
                    }
                }
            }
            return result;
        }

        @Override
        public String getHint() {
            // The hint changes once the farthest distance reaches 10.
            if (maxDistance == null || maxDistance < 10) {
                return "Track away from your hold point";
            }
            return "Return to your hold point when you are done";
        }
    }

    public ShotgunLine() {
        this.result = ShotgunMount.RESULT_CONTINUE;
        this.headingFilter = new TrendFilter();
        this.tiltFilter = new TrendFilter();
        this.stages = new ArrayList();
        this.resetStages();
    }

    public int classify(float x, float y, float heading, float tilt) {
        this.result = RESULT_CONTINUE;
        headingFilter.update(y, heading);
        tiltFilter.addAverageSample(tilt);
        TracePoint motion = new TracePoint(x, y);
        motion.startMarker.value = (float) headingFilter.getEstimate();
        motion.endMarker.value = (float) tiltFilter.getEstimate();
        int pathResult = currentStage().step(motion);
        // RESULT_ADVANCE is converted to RESULT_CONTINUE, so callers never see it, and the new
        // PathStage first handles the next sample.
        if (pathResult == RESULT_ADVANCE) {
            DebugLog.logInfo(tag, "STEADY 1");
            stages.add(new PathStage());
            pathResult = RESULT_CONTINUE;
        }
        return pathResult;
    }

    public LineStage currentStage() {
        // resetStages always adds a SteadyStage, so the list is not empty after construction.
        return (LineStage) stages.get(stages.size() - 1);
    }

    public String currentHint() {
        return ((LineStage) stages.get(stages.size() - 1)).getHint();
    }

    public boolean isSecondStage() {
        return stages.size() == 2;
    }

    public void resetStages() {
        stages.clear();
        stages.add(new SteadyStage());
    }
}
