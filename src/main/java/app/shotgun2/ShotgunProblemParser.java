/*
 * Scans a ShotgunShot's motion samples for swing faults and attaches ShotgunProblem records to the
 * offending samples through addSample. The instance entry analyze finds the mount-or-hold index
 * and the shot index, stores their samples and a bounding rectangle, and then runs wrong-direction
 * and hooking checks according to the shot's set position and settings. The static flag methods
 * work directly on a shot. checkWrongDirection reads the startShot and endShot fields, so it
 * depends on analyze having set them first.
 */
package app.shotgun2;

import android.graphics.RectF;

import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;

public class ShotgunProblemParser {

    private String tag = "ShotgunProblemParser";
    /**
     * The shot being analysed; all indices in this class refer to its points list.
     */
    private ShotgunShot shotSet;
    private ShotgunMotion startShot;
    private ShotgunMotion endShot;
    /**
     * Set in analyze to the rectangle spanning the start and end samples.
     */
    private RectF bounds;
    /**
     * Set in analyze from Utilities.bearingDegrees(endShot, startShot) and logged.
     */
    private float pathLength = 0.0f;

    public ShotgunProblemParser(ShotgunShot shots)
    {
        shotSet = shots;
    }

    /**
     * Tight shots, whose start and end are under 25 apart, use a 0.25 radius instead of 2.0. A
     * flagged sample inside the radius around the end sample gets a Hooking problem unless its
     * offset on either axis is under 0.1. Example: in a tight shot, offsets 0.15 and 0.15 give a
     * distance of about 0.21, so the sample is flagged.
     */
    private void checkHooking(int startIndex, int endIndex)
    {
        ShotgunMotion startShot = shotSet.points.get(startIndex);
        ShotgunMotion endShot = shotSet.points.get(endIndex);

        double distance = Utilities.pointDistance(startShot, endShot);

        float hookThreshold = 2.0f;

        if (distance < 25.0)
        {
            DebugLog.logInfo(tag, shotSet.shotIndex + ": TIGHT SHOT");
            hookThreshold = 0.25f;
        }

        ArrayList<ShotgunMotion> events = shotSet.collectFlagged();
        for (ShotgunMotion s: events)
        {
            // Truncated or discarded samples are left out of the check entirely.
            if (!s.truncated && !s.discarded) {

                double sampleDistance = Utilities.pointDistance(s, endShot);
                if (sampleDistance < hookThreshold) {
                    
                    double wiggleX = Math.abs(s.x - endShot.x);
                    double wiggleY = Math.abs(s.y - endShot.y);
                    
                    double wiggleThreshold = 0.1;

                    // An offset below 0.1 on one axis means the approach is almost straight along
                    // the other axis, which is logged but not flagged.
                    if (wiggleY < wiggleThreshold || wiggleX < wiggleThreshold)
                    {
                        DebugLog.logInfo(tag, shotSet.shotIndex + ": HOOKING but it is so small x: " + wiggleX + " y: " + wiggleY);
                    }
                    else
                    {
                        DebugLog.logInfo(tag, shotSet.shotIndex + ": HOOKING " + distance);
                        ShotgunProblem problem = new ShotgunProblem("Hooking", s.index);
                        s.addSample(problem);
                    }
                } else {
                    DebugLog.logInfo(tag, shotSet.shotIndex + ": TOO FAR WAY TO BE HOOKING " + distance);
                }
            }
        }
    }

    /**
     * Checks the 30 samples starting at startIndex, skipping indices outside the list. The first
     * sample that is farther from the end than the start sample is, by more than 0.25, is flagged
     * and the scan stops. Example: start-to-end distance 10 and sample-to-end distance 10.3 gives
     * 0.3, so that sample is flagged.
     */
    private void checkWrongDirection(int startIndex)
    {
        double originDistance = Utilities.pointDistance(startShot, endShot);

        float bad_direction_threshold = 0.25f;
        int iterator = 30;
        Integer badIndex = null;
        DebugLog.logInfo(tag, shotSet.shotIndex + ": wrong direction begin first check");

        // First check: a dramatic change in direction immediately after start
        for(int i = startIndex; i < startIndex + iterator; ++i) {

            if (i < 0 || i >= shotSet.points.size()) {
                continue;
            }
            ShotgunMotion sample = shotSet.points.get(i);
            double distance = Utilities.pointDistance(sample, endShot);

            if (distance > originDistance) {
                if (distance - originDistance > bad_direction_threshold) {
                    // Opposite direction
                    badIndex = i;

                    DebugLog.logInfo(tag, shotSet.shotIndex + ": wrong direction bad_d after " + (i - startIndex) + " iterators");
                    break;
                } else {
                    DebugLog.logInfo(tag, shotSet.shotIndex + ": wrong direction but not much " + (distance - originDistance));
                }
            }
            else {
                DebugLog.logInfo(tag, shotSet.shotIndex + ": wrong direction good_d: " + (distance - originDistance));
            }
        }

        DebugLog.logInfo(tag, shotSet.shotIndex + ": wrong direction done with first check");

        // The second check runs only when the first found nothing. It can flag several events:
        // each one whose distance from the start lies strictly between 1 and 2.
        if (badIndex != null) {

            ShotgunProblem problem = new ShotgunProblem("Wrong start direction", badIndex);
            shotSet.points.get(badIndex).addSample(problem);

        } else {

            // 2nd check: flagged events lying a moderate distance from the start

            ArrayList<ShotgunMotion> events = shotSet.collectFlagged();

            for (ShotgunMotion s : events) {

                double originDistance2 = Utilities.pointDistance(startShot, s);

                if (originDistance2 > 1.0 && originDistance2 < 2.0) {
                    DebugLog.logInfo(tag, shotSet.shotIndex + " WRONG DIRECTION wrong_direction! " + originDistance2);
                    ShotgunProblem problem = new ShotgunProblem("Wrong start direction", s.index);
                    s.addSample(problem);
                } else {
                    DebugLog.logInfo(tag, shotSet.shotIndex + ": WRONG DIRECTION direction change but close " + originDistance2);
                }
            }
        }

    }

    /**
     * Returns true when c1 and c2 are under 10 apart and differ by at least 1 on both axes.
     * Example: offsets 3 and 2 give a distance of about 3.6, so the result is true. Offsets 0.5
     * and 5 give false, because the x change is too small.
     */
    private static boolean isNoodling(ShotgunShot s, ShotgunMotion c1, ShotgunMotion c2)
    {
        float threshold = 1.0f;
        double distance = Utilities.pointDistance(c1, c2);
        if(distance < 10.0) {
            var x = Math.abs(c1.x - c2.x);
            var y = Math.abs(c1.y - c2.y);
            if (x < threshold || y < threshold)
            {
                DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": NOODLING BUT HARDLY");
            }
            else
            {
                DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": NOODLING");
                return true;
            }
        }
        else
        {
            DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": NOT NOODLING");
        }

        return false;
    }

    /**
     * Uses the mount index only, not the hold fallback. The events are sorted by index, so the
     * first vertical event after the mount that lies at least 1.3 vertically from it and under 10
     * in total distance is flagged, and the loop stops. The shot index is required only to be
     * present.
     */
    public static void flagLowHoldPoint(ShotgunShot s) {

        ArrayList<ShotgunMotion> events = s.collectFlagged();
        Integer startIndex = s.findMountIndex();
        Integer endIndex = s.findShotIndex();


        Collections.sort(events, new ShotIndexComparator());

        if (startIndex == null || endIndex == null) {
            return;
        }

        ShotgunMotion startShot = s.points.get(startIndex);

        for (ShotgunMotion motion : events) {

            int shotIndex = motion.index;
            if (shotIndex < 0 || shotIndex >= s.points.size() || motion.index <= startIndex) {
                continue;
            }

            String label = motion.label;

            if (label == null) {
                continue;
            }

            if (label.equals(ShotgunController.verticalKey)) {

                // The distance is measured from the points-list entry at the event's index, while
                // the problem is attached to the event object itself.
                ShotgunMotion causeShot = s.points.get(motion.index);
                double distance = Utilities.pointDistance(causeShot, startShot);
                double verticalDistance = Math.abs(startShot.y - causeShot.y);
                if (verticalDistance < 1.3 || distance >= 10.0) {
                    DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": LOW HOLD POINT but too far away " + verticalDistance + " -- " + distance);
                    continue;
                }
                DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": LOW HOLD POINT " + verticalDistance + " -- " + distance);

                // found one
                ShotgunProblem problem = new ShotgunProblem("Low hold point", motion.index);

                motion.addSample(problem);

                break;
            }
        }
    }

    /**
     * Considers only events strictly between the mount-or-hold index and the shot index, in
     * collectFlagged order, since nothing is sorted here. The first vertical and the first
     * horizontal event become fixed anchors. Every later event of the same kind is compared
     * against its anchor, not against the previous event, and flagged when isNoodling holds.
     */
    public static void flagNoodling(ShotgunShot s) {

        Integer startIndex = s.findMountOrHold();
        Integer endIndex = s.findShotIndex();

        ArrayList<ShotgunMotion> events = s.collectFlagged();

        if (startIndex == null || endIndex == null) {
            return;
        }

        ShotgunMotion v1Cause = null;
        ShotgunMotion h1Cause = null;

        for (ShotgunMotion motion: events) {

            if (motion.index <= startIndex || motion.index >= endIndex) {
                continue;
            }

            String label = motion.label;

            if (label == null) {
                continue;
            }

            if (label.equals(ShotgunController.verticalKey)) {
                if (v1Cause == null) {
                    DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": FIRST V CHANGE");
                    v1Cause = motion;
                } else {
                    DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": NEXT V CHANGE");
                    ShotgunMotion v2Cause = motion;
                    ShotgunMotion v1Motion = s.points.get(v1Cause.index);

                    boolean test = isNoodling(s, v2Cause, v1Motion);
                    if (test) {
                        ShotgunProblem noodleProblem = new ShotgunProblem("Noodling", v2Cause.index);
                        v2Cause.addSample(noodleProblem);
                    }
                }
            }
            else {
                if (h1Cause == null) {
                    DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": FIRST H CHANGE");
                    h1Cause = motion;
                } else {
                    DebugLog.logInfo("ShotgunProblemParser", s.shotIndex + ": NEXT H CHANGE");
                    ShotgunMotion h2Cause = motion;
                    ShotgunMotion h1Motion = s.points.get(h1Cause.index);

                    boolean test = isNoodling(s, h2Cause, h1Motion);
                    if (test) {
                        ShotgunProblem noodleProblem = new ShotgunProblem("Noodling", h2Cause.index);
                        h2Cause.addSample(noodleProblem);
                    }
                }
            }
        }
    }


    /**
     * shotIndex must be non-null and within points. The method compares the sample 50 before the
     * shot, clamped to 0, with the shot sample. Only movement of more than 2 is classified, and
     * the problem goes on the sample 25 before the shot.
     */
    public static void flagPreshotMovement(ShotgunShot shot, Integer shotIndex)
    {
        if (shot.points.size() == 0) {
            return;
        }
        final int samples = 50;
        final int focalPoint = 25;

        int startPointIndex = shotIndex - samples < 0 ? 0 : shotIndex - samples;
        ShotgunMotion beginPoint = shot.points.get(startPointIndex);
        ShotgunMotion endPoint = shot.points.get(shotIndex);
        double distance = Utilities.pointDistance(beginPoint, endPoint);
        if (distance > 2.0) {
            DebugLog.logInfo("ShotgunProblemParser", shot.shotIndex + ": preshot movement " + distance);
        } else {
            DebugLog.logInfo("ShotgunProblemParser", shot.shotIndex + ": holding steady! " + distance);
            return;
        }
        // Get bearing
        double angle = Math.toDegrees(Math.atan2(beginPoint.y - endPoint.y, beginPoint.x - endPoint.x));
        // atan2 gives a result in (-180, 180], so one pass maps negatives into range. Example: -90
        // becomes 270, which falls to Anticipating Center.
        while (angle < 0) {
            angle += 360;
        }

        int problemIndex = shotIndex - focalPoint < 0 ? 0 : shotIndex - focalPoint;
        ShotgunMotion motion = shot.points.get(problemIndex);

        // These are bearings from the shot sample back to the earlier sample. Example: the earlier
        // sample 3 higher in y with the same x gives 90, which is Pushing.
        if (angle > 45 && angle < 135) {
             // Pushing
             motion.addSample(new ShotgunProblem("Pushing", problemIndex));
        } else if ((angle <= 45 && angle >= 0) || (angle > 315 && angle <= 360)) {
            // Anticipating left
            motion.addSample(new ShotgunProblem("Anticipating Left", problemIndex));
        } else if (angle >= 135 && angle < 225) {
            // Anticipating right
            motion.addSample(new ShotgunProblem("Anticipating Right", problemIndex));
        } else {
            // Anticipating center
            motion.addSample(new ShotgunProblem("Anticipating Center", problemIndex));
        }
    }

    /**
     * Needs both a mount or hold point and a shot point; without either nothing is checked.
     */
    public void analyze() {

        Integer startIndex = shotSet.findMountOrHold();
        Integer endIndex = shotSet.findShotIndex();

        if (startIndex == null || endIndex == null) {
            return;
        }
        startShot = shotSet.points.get(startIndex);
        endShot = shotSet.points.get(endIndex);

        // Example: start (2,5) and end (6,1) give width 4, height 4 and corner (2,1), so
        // RectF(2,1,6,5).
        float width = (float) Math.abs(startShot.x - endShot.x);
        float height = (float) Math.abs(startShot.y - endShot.y);
        float x = startShot.x < endShot.x ? startShot.x : endShot.x;
        float y = startShot.y < endShot.y ? startShot.y : endShot.y;

        pathLength = (float) Utilities.bearingDegrees(endShot, startShot);

        DebugLog.logInfo(tag, shotSet.shotIndex + ": " + pathLength);

        bounds = new RectF(x, y, x + width, y + height);

        // The first shot of a pair, set index 1, runs the wrong-direction check in hostageMode and
        // the hooking check when traceEnabled. Later shots run the hooking check only in
        // hostageMode.
        if (shotSet.getSetIndex() == 1) {
            int beginIndex = startIndex;

            if (shotSet.settings.hostageMode) {
                checkWrongDirection(beginIndex);
            }
            if (shotSet.settings.traceEnabled) {
                checkHooking(startIndex, endIndex);
            }

        } else {
            if (shotSet.settings.hostageMode) {
                checkHooking(startIndex, endIndex);
            }
        }
    }
}
