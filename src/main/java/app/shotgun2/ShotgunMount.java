/*
 * Runs a two-stage state machine over sensor frames: first it waits for a steady hold at an upward
 * angle, then it watches the mount movement. Each update smooths heading and tilt through two
 * TrendFilters, packs them into a TracePoint, and passes it to the last stage in the list. The
 * list starts with an AngleStage. When that stage reports RESULT_ADVANCE, a BeginStage is appended
 * and the caller sees RESULT_CONTINUE instead. Callers read the current stage's hint for display,
 * and call reset to return to the angle stage; reset leaves the filter estimates as they are.
 */
package app.shotgun2;

import app.scoring.TracePoint;
import app.training.Sound;
import app.util.DebugLog;
import app.util.TrendFilter;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

// A state machine that looks for the proper hold position and says when to advance
public class ShotgunMount
{


    private String tag = "ShotgunMount";

    /**
     * Codes returned by update and the stages. Update turns RESULT_ADVANCE into RESULT_CONTINUE,
     * so callers never receive it.
     */
    public static int RESULT_CONTINUE = 0;
    public static int RESULT_DONE = 1;
    public static int RESULT_ADJUST = 2;
    public static int RESULT_FAILED = 3;
    public static int RESULT_ADVANCE = 4;

    private TrendFilter headingFilter = new TrendFilter();
    private TrendFilter tiltFilter    = new TrendFilter();
    /**
     * Never empty after construction, because reset always leaves one AngleStage. BeginStage never
     * returns RESULT_ADVANCE, so the list holds at most two stages.
     */
    private ArrayList<MountStage> stages = new ArrayList<MountStage>();

    public ShotgunMount() {
        reset();
    }

    /**
     * Feeds one sensor frame through the filters and the current stage. Smoothed heading travels
     * in startMarker.value and smoothed tilt in endMarker.value, which the stages read back as roll and
     * pitch.
     */
    public int update(float roll, float reading, float heading, float tilt) {

        headingFilter.update(reading, heading);
        // Tilt goes through the plain averaging path, while heading is updated together with the
        // raw reading.
        tiltFilter.addAverageSample(tilt);

        float trendHeading = (float) headingFilter.getEstimate();
        float trendTilt = (float) tiltFilter.getEstimate();

        TracePoint point = new TracePoint(roll, reading);
        point.startMarker.value = trendHeading;
        point.endMarker.value = trendTilt;
        MountStage stage = currentStage();
        int result = stage.evaluate(point);
        // Appending keeps the AngleStage in the list, so isSecondStage can tell the stages apart
        // by list size alone.
        if (result == RESULT_ADVANCE) {
            stages.add(new BeginStage());
            result = RESULT_CONTINUE;
        }

        return result;
    }

    public MountStage currentStage() {
        return stages.get(stages.size() - 1);
    }

    public String currentMessage() {
        MountStage stage = stages.get(stages.size() - 1);
        return stage.getHint();
    }

    /**
     * True exactly while a BeginStage is current, since the list only ever grows from one to two
     * entries.
     */
    public boolean isSecondStage() {
        return stages.size() == 2;
    }

    /**
     * Only stage progress is discarded; headingFilter and tiltFilter keep their running estimates.
     */
    public void reset() {
        stages.clear();
        stages.add(new AngleStage());
    }

    private abstract class MountStage
    {
        public abstract int evaluate(TracePoint point);
        public abstract String getHint();
    }

    /**
     * Tracks the smoothed heading (read here as roll) as it dips to a floor at or below minPitch
     * and rises toward a ceiling. Near the ceiling with a wide enough span, it finishes with
     * RESULT_DONE. Otherwise the ceiling may be raised or re-anchored, which returns
     * RESULT_ADJUST. It fails once either angle has been out of range for more than 100
     * consecutive frames.
     */
    private class BeginStage extends MountStage {

        private float minPitch = 15.0f;
        private Float ceilingPitch = null;
        private Float sampledPitch = null;
        private float lastSwing = 0.0f;
        private int frameCount = 0;
        private Float floorPitch = null;
        private float swingDelta = 0.0f;
        private int rollFailures = 0, pitchFailures = 0;

        private float currentPitch = 0.0f;

        @Override
        public int evaluate(TracePoint point) {
            boolean pitchReady = true;
            boolean rollReady = true;

            // A heading outside (-40, 80) counts toward pitchFailures, and a tilt magnitude of 30
            // or more counts toward rollFailures; the flag names are crossed relative to the
            // values they test.
            float roll = point.startMarker.value;
            if (roll > -40.0f && roll < 80.0f) {
                pitchReady = true;
            } else {
                pitchReady = false;
            }

            float pitch = point.endMarker.value;
            if (Math.abs(pitch) < 30.0f) {
                rollReady = true;
            } else {
                rollReady = false;
            }

            // The first frame seeds the ceiling with its heading, so ceilingPitch is non-null from
            // here on.
            if (ceilingPitch == null) {
                ceilingPitch = roll;
            }

            if (sampledPitch == null) {
                sampledPitch = roll;
            } else if (frameCount % 50 == 0) {
                sampledPitch = roll;
            }

            // Because frameCount is still 0 on the first frame, this samples immediately,
            // comparing point.y against lastSwing's initial 0. After that it runs every 400 frames
            // and records how far point.y moved in that window.
            if (frameCount % 400 == 0) {
                swingDelta = Math.abs(lastSwing - point.y);
                lastSwing = point.y;
            }

            ++frameCount;

            currentPitch = roll;

            // Any good frame resets the counter, so failure takes 101 consecutive bad frames of
            // the same kind.
            if (!rollReady) {
                ++rollFailures;
                if (rollFailures > 100) {
                    DebugLog.logInfo(tag, "FAILED 2 roll " + point.endMarker.value);
                    return RESULT_FAILED;
                }
            } else {
                rollFailures = 0;
            }

            if (!pitchReady) {
                ++pitchFailures;
                if (pitchFailures > 100) {
                    DebugLog.logInfo(tag, "FAILEd 2 pitch " + roll);
                    return RESULT_FAILED;
                }
            } else {
                pitchFailures = 0;
            }

            // Example: ceiling 40, floor 10, roll 35. Since 35 > 30 and 40 - 10 = 30 > 15, the
            // result is DONE. With floor 30 instead, the span of 10 is too small, and because the
            // else-ifs are skipped the frame returns CONTINUE.
            if (roll > minPitch) {

                if (ceilingPitch != null && floorPitch != null && roll > ceilingPitch - 10.0f) {
                    if (ceilingPitch - floorPitch > minPitch) {
                        return RESULT_DONE;
                    }
                } else if (roll > ceilingPitch + 3.0f) {
                    resetCeiling((ceilingPitch + roll) / 2.0f);
                    return RESULT_ADJUST;
                } else if (swingDelta > 0.0f && swingDelta <= 0.5) {
                    swingDelta = 0.0f;
                    resetCeiling(roll);
                    return RESULT_ADJUST;
                }
            } else {
                // The floor records the lowest heading at or below minPitch since the last ceiling
                // change.
                if (floorPitch == null || roll < floorPitch) {
                    floorPitch = roll;
                }

            }

            return RESULT_CONTINUE;
        }

        /**
         * Clearing the floor forces a fresh dip below minPitch before evaluate can return
         * RESULT_DONE against the new ceiling.
         */
        private void resetCeiling(float newValue) {
            ceilingPitch = newValue;
            floorPitch = null;
        }

        @Override
        public String getHint() {
            // This shows the extra hint only when the heading is near the ceiling but the
            // floor-to-ceiling span is under minPitch. That is the situation in which evaluate
            // keeps returning CONTINUE.
            if (currentPitch > minPitch && ceilingPitch != null && floorPitch != null) {
                if(currentPitch > ceilingPitch - 10.0f &&
                        ceilingPitch - floorPitch < minPitch) {
                    return "Trackwise needs more degrees down";
                }
            }
            return "Begin your mount";
        }
    }

    /**
     * Counts consecutive frames with heading in (15, 80), tilt magnitude under 30, and the
     * accumulated points staying within thresholdDegrees in the window. After more than 50 such
     * frames it plays a beep and returns RESULT_ADVANCE.
     */
    private class AngleStage extends MountStage {

        private BoundingBox window = new BoundingBox();
        public int holdCount = 0;
        public float thresholdDegrees = 3.0f;

        @Override
        public int evaluate(TracePoint point) {

            float roll = point.startMarker.value;
            boolean pitchValid = true;
            boolean rollValid = true;

            if (roll > 15.0f && roll < 80.0f) {
                pitchValid = true;
            } else {
                pitchValid = false;
            }

            float pitch = Math.abs(point.endMarker.value);
            if (pitch < 30.0f) {
                rollValid = true;
            } else {
                rollValid = false;
            }

            // count steady samples; start over when the angle leaves range
            // or the point drifts outside the hold window

            if (!pitchValid) {
                reset();
            } else if (!rollValid) {
                reset();
            } else {
                // test refers to the same BoundingBox as window, so every added point stays in the
                // hold window until reset.
                BoundingBox test = window;

                test.addPoint(point);
                ++holdCount;

                // When the new point pushes the window past the threshold, both the window and the
                // count are cleared, including that point. Example: steady frames 1 to 51 bring
                // holdCount to 51, and the 51st frame advances.
                if (test.exceeds(thresholdDegrees)) {
                    reset();
                }

                if (holdCount > 50) {
                    Sound.getInstance().playSimple(R.raw.low_beep);
                    return RESULT_ADVANCE;
                }

            }

            return RESULT_CONTINUE;
        }

        private void reset() {
            window.reset();
            holdCount = 0;
        }

        @Override
        public String getHint() {
            // The hint switches to "Get Ready" as soon as one steady frame has been counted.
            if (holdCount == 0) {
                return "Angle at least 15 degrees upward";
            } else {
                return "Get Ready";
            }
        }
    }

}
