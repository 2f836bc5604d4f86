/*
 * Turns a Shot's yaw and pitch samples into TracePoints measured from the firing sample, colours
 * them by phase, and then analyses them. loadShot runs calculateRecoil (which ends with
 * filterRecoilPoints and findRecoilLow), then markSharpTurns, highlightPull and storeOrgScore, in
 * that order. The order matters: highlightPull reads the highlighted flags set by markSharpTurns
 * and the recoil_index stored by findRecoilLow. The steps share points, recoilPoints, endPoint and
 * the shot's extras JSON, which holds recoil_index and the org_ values. buildPathSegments later
 * maps the points through the inherited centre, scale and origin into coloured curved paths.
 */
package rapid;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TraceBase;
import app.scoring.TracePoint;
import app.shotgun2.BoundingBox;
import app.training.Session;
import app.training.AppSettings;
import app.training.Shot;
import app.training.ScoreLabel;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * This class represents the path that an individual shot took. It uses the TracePoint class to track individual
 * samples and render the line.
 */
public class ShotTrace extends TraceBase {
    /**
     * The recoil scan covers samples 0 through 150 inclusive.
     */
    public static int maxRecoilScan = 150;
    /**
     * Used three ways: the pull search covers the last 60 samples, the sharp-turn scan covers the
     * last 120, and 60 is added to the recoil low index.
     */
    public int lookback = 60;
    private String logTag = "RapidTrace";
    public ArrayList<TracePoint> points = new ArrayList<>();
    public ArrayList recoilPoints = new ArrayList();
    public BoundingBox transform = new BoundingBox();
    public BoundingBox path = new BoundingBox();
    public TracePoint endPoint = null;
    public Shot shot = null;
    public int fireMode, stance;
    public boolean rightHanded=true;
    private TracePoint recoilLow = null;
    public ShotTrace(int fireMode, int stanceType) {
        super();
        this.fireMode = fireMode;
        this.stance = stanceType;
    }

    /**
     * Both branches overwrite the defaults above. A session with sqlId 0 is handled like a missing
     * one, so the settings come from AppSettings.
     */
    public ShotTrace(Session session) {
        super();

        fireMode = 2;
        stance = 0;
        rightHanded = true;

        if (session == null || session.sqlId == 0) {
            // for generated shots, look at the app's most recent settings.
            fireMode = AppSettings.getInstance().getActivePacketMode();
            rightHanded = AppSettings.getInstance().isRightHanded();
            stance = AppSettings.getInstance().getGunType();
        } else {
            // otherwise, load settings that the shot was actually taken with.
            fireMode = session.fireType;
            rightHanded = session.rightHanded;
            stance = session.gunType;
        }
    }

    /**
     * Writes view coordinates into the point's own origin and returns the same point. With x 0.5,
     * centerX 0, scaleX 100 and originX 200, the result is x 250. The y offset is negated because
     * screen y grows downward, so a higher pitch is drawn higher up.
     */
    private TracePoint transformPoint(TracePoint pointIn) {
        float left, top;
        left = pointIn.x - centerX;
        top = pointIn.y - centerY;
        pointIn.getOrigin().x = left * scaleX + originX;
        pointIn.getOrigin().y = -top * scaleY + originY;
        return pointIn;
    }

    @Override
    public void reset() {
        super.reset();
        recoilPoints.clear();
        points.clear();
    }

    public void addPoint(TracePoint point) {
        points.add(point);
        // Growing bounds here is what lets buildPathSegments tell an empty trace apart.
        bounds.addPoint(point);
    }


    public void highlightPull() {
        // A missing recoil_index gives -1, which the max below clamps to 0.
        int recoil = getRecoilIndex();
        boolean ok = false;
        int pull = Math.max(recoil, 0);
        // The search window starts at the later of the recoil index and 60 samples before the end.
        // With 200 points and no recoil index it starts at 140; with recoil index 170 it starts at
        // 170.
        pull = Math.max(points.size() - lookback, pull);

        // Searching backward picks the latest sharp-turn point that lies more than 0.125 from the
        // firing point.
        for (int i = points.size() -1; i >= pull && i >= 0; i--) {
            TracePoint p = (TracePoint) points.get(i);
            if (p.highlighted && Utilities.pointDistance(p, endPoint) > 0.125) {
                p.colorOverride = R.color.heat_teal;
                ok = true;
                break;
            }
        }

        // If no such point exists, the window's first sample is marked instead, so one point
        // always turns teal.
        if (ok == false) {
            TracePoint p = (TracePoint)points.get(pull);
            p.colorOverride = R.color.heat_teal;
        }
        int pullTimeMs = shot.pullIndex;
        int holdTimeMs = shot.holdIndex;
        DebugLog.logInfo(logTag, "#" + shot.sequence + " PULL INDEX " + shot.pullIndex + " SHOT AT " + shot.shotIndex);
    }

    /**
     * Filter through the path to identify sharp turns. Marks points where the bearing changes
     * by more than 45 degrees.
     */
    public void markSharpTurns() {
        // Only the last 120 samples are scanned, clamped to 0 for short traces.
        int startIndex = points.size() - lookback*2;
        if (startIndex < 0)
            startIndex = 0;

        // The box collects points since the last kept point. A bearing is taken only once the box
        // exceeds 0.0625, so smaller jitter never counts as a turn.
        BoundingBox lastLow = new BoundingBox();
        TracePoint lastPoint = null;
        Double lastBearing = null;
        for (int i = startIndex; i <= points.size(); i++) {
            TracePoint curPoint = (TracePoint)points.get(i);
            lastLow.includePoint(curPoint, true);
            // Scanning stops at the hidden firing sample.
            if (curPoint.isHidden)
                break;
            if (lastLow.exceeds(0.0625F)) {
                lastLow.reset();
                if (lastPoint != null) {
                    double unitAngle = Utilities.bearingDegrees(curPoint, lastPoint);
                    // Java's % keeps the sign, so adding 540 first makes the difference land in
                    // -180..180. Bearings 350 and 10 give -20, which is not a turn; 0 and 90 give
                    // -90, so the earlier point is marked.
                    if (lastBearing != null && Math.abs(((lastBearing - unitAngle) % 360 + 540) % 360 - 180) > 45) {
                        lastPoint.highlighted = true;
                    }
                    lastBearing = unitAngle;
                }
            } else if (lastPoint != null){
                // While the movement is still small, lastPoint stays put, so each bearing is
                // measured from the last kept point.
                continue;
            }
            lastPoint = curPoint;
        }
    }

    /**
     * For pistols, detect the muzzle recoil pattern
     */
    public void calculateRecoil() {
        // Recoil is only computed when stance is 0, fireMode is 1 and the extras contain
        // truncated.
        if (stance != 0) {
            DebugLog.logInfo(logTag, "Shot needs to be pistol");
            return;
        }

        if (fireMode != 1) {
            DebugLog.logInfo(logTag, "Shot needs to be live fire");
            return;
        }

        if (!shot.extras.has("truncated")) {
            DebugLog.logInfo(logTag, "Shot needs connecting data to identify recoil");
            return;
        }

        DebugLog.logInfo(logTag, "Calculate recoil...");
        recoilPoints.clear();
        // endPoint is reset here to the last sample of the trace.
        endPoint = points.size() == 0 ? null : (TracePoint) points.get(points.size() -1);

        float sum = 0;
        float ptsInSum = 0;

        TracePoint lastPt = null;
        Boolean isIncreasing = null;

        for (int i = 0; i <= maxRecoilScan && i < points.size(); i++) {
            TracePoint pt = (TracePoint) points.get(i);
            pt.index = i;
            if (pt.isHidden)
                break;

            // moving average of the delta over the last 10 samples
            if (pt.delta.magnitude != null) {
                sum += pt.delta.magnitude;
                ptsInSum++;
                int windowSize = 10;
                // Once more than 10 values are summed, the oldest value is dropped, so the average
                // covers at most the last 10 samples. This assumes every sample in the window had
                // a non-null delta.magnitude.
                if (ptsInSum > windowSize) {
                    ptsInSum--;
                    sum -= ((TracePoint)points.get(i-windowSize)).delta.magnitude;
                }
                float avg = sum / ptsInSum;

                // A point without a delta magnitude keeps its existing offset, and that offset
                // still takes part in the rise and fall test below.
                pt.offset = avg;
            }

            if (lastPt != null) {
                // a change from rising to falling marks the previous sample as a recoil candidate
                boolean stillAscending = (pt.offset-lastPt.offset) > 0;
                if (isIncreasing != null) {
                    // This condition reduces to "was rising, now not rising", so the peak sample
                    // i-1 becomes a candidate. Offsets 1, 3, 2 add the point at index 1. Equal
                    // offsets count as not rising.
                    if (stillAscending != isIncreasing && !stillAscending) {
                        recoilPoints.add(points.get(i-1));
                    }
                }
                isIncreasing = stillAscending;
            }
            lastPt = pt;
        }
        filterRecoilPoints();
        findRecoilLow();
    }

    /**
     * This filter removes any remaining anomalies from our recoil point search
     */
    public void filterRecoilPoints() {
        if (!shot.extras.has("truncated"))
            return;

        // The strict comparison keeps the first of several equal peak offsets.
        TracePoint highestPoint = null;
        // filter value = the highest recoil value
        for (int i = 0 ; i < recoilPoints.size(); i++) {
            TracePoint recoil = (TracePoint) recoilPoints.get(i);
            if (highestPoint == null || recoil.offset > highestPoint.offset) {
                highestPoint = recoil;
            }
        }

        // filter: recoil points before the highest value are dropped
        if (highestPoint != null) {
            // Candidates before the highest one are dropped and their colour override cleared, so
            // the list starts at the peak.
            while (recoilPoints.size() > 0) {
                TracePoint pt = (TracePoint) recoilPoints.get(0);
                if (pt.index < highestPoint.index) {
                    pt.colorOverride = null;
                    recoilPoints.remove(0);
                } else {
                    break;
                }
            }
        }

        while (recoilPoints.size() > 1) {
            TracePoint firstPoint = (TracePoint) points.get(1);
            TracePoint p1 = (TracePoint) recoilPoints.get(0);
            TracePoint p2 = (TracePoint) recoilPoints.get(1);
            // if we see three values increasing, that can't be recoil
            if (firstPoint.offset < p1.offset && p1.offset < p2.offset) {
                firstPoint.colorOverride = null;
                p1.colorOverride = null;
                recoilPoints.remove(0);
            } else {
                break;
            }
        }

        for (int i = 0; i < recoilPoints.size(); i++) {
            // Stepping back can leave i negative. Removing two at i 0 sets i to -2, the loop moves
            // it to -1, this skips it, and the next pass checks 0 again.
            if (!(i >= 0))
                continue;
            TracePoint p1, p2, p3;
            p1 = (TracePoint) recoilPoints.get(i);
            // With fewer than three candidates left from i, there is nothing to compare.
            if (!(i+1 < recoilPoints.size()))
                continue;
            p2 = (TracePoint) recoilPoints.get(i+1);
            if (!(i+2 < recoilPoints.size()))
                continue;
            p3 = (TracePoint) recoilPoints.get(i+2);
            // A candidate lower than both neighbours is removed: offsets 5, 2, 4 leave 5, 4. i is
            // stepped back one so the new triple is checked.
            if (p1.offset > p2.offset && p2.offset < p3.offset) {
                p2.colorOverride = null;
                recoilPoints.remove(i+1);
                i -= 1;
                // if we see three values increasing, that can't be recoil
            } else if (p1.offset < p2.offset && p2.offset < p3.offset) {
                p1.colorOverride = null;
                p2.colorOverride = null;

                recoilPoints.remove(i);
                recoilPoints.remove(i);
                i -= 2;
            }
        }
    }

    public int getRecoilIndex() {
        return shot.extras.optInt("recoil_index", -1);
    }

    public int getStartIndex() {
        // Always 0, so buildPathSegments starts at the first sample.
        return 0;
    }

    /**
     * Finds the lowest point between the first two recoil points and stores the
     * resulting recoil index on the shot.
     */
    public void findRecoilLow() {
        if (!shot.extras.has("truncated"))
            return;

        if (recoilPoints.size() > 1) {
            TracePoint firstPoint = (TracePoint) recoilPoints.get(0);
            TracePoint secondPoint = (TracePoint) recoilPoints.get(1);

            DebugLog.logInfo(logTag,"Looking at " + firstPoint.index + " to " + secondPoint.index);
            recoilLow = null;
            // The search runs from the first candidate's index up to, but not including, the
            // second's. It relies on index matching the list position, as loadShot assigns it.
            for (int i = firstPoint.index; i < secondPoint.index; i++) {
                TracePoint checkPoint = (TracePoint)points.get(i);
                // recoilLow is cleared before the search, so each call finds its own low.
                if (recoilLow == null || checkPoint.offset < recoilLow.offset) {
                    recoilLow = checkPoint;
                }
            }

            // The low stays null only when the first candidate's index is not below the second's.
            if (recoilLow == null) {
                DebugLog.logInfo(logTag, "RECOIL LOW NOT FOUND");
                return;
            }
            DebugLog.logInfo(logTag, "RECOIL LOW: " + recoilLow.index);
            // The low index plus 60 is stored when it comes before the firing sample, otherwise
            // shotIndex is stored. A low at 40 with endPoint at 300 stores 100.
            int recoilIndex = recoilLow.index + lookback;
            if (recoilIndex < endPoint.index) {
                setRecoilIndex(recoilIndex);
            } else {
                setRecoilIndex(shot.shotIndex);
            }
        }
    }

    /**
     * Build all the path segments for this trace. As long as there is data.
     */
    public void buildPathSegments() {
        paths.clear();
        path.reset();

       // A trace with no points yields no paths.
       if (bounds.isEmpty())
            return;
        
        int startIndex = getStartIndex();


        TracePoint point;
        Point2 t;

        boolean isFirst = true;
        ColoredPath last = null;

        for (int i = startIndex; i < points.size(); i++) {
            if (!(i >= 0 && i < points.size()))
                continue;
            point = (TracePoint) points.get(i);
            // This also overwrites the point's origin, so its origin always holds the latest view
            // coordinates.
            t = transformPoint(point);
            path.addPoint(t.getOrigin());

            // The first point only opens a path in its own colour; curves need a previous point.
            if (isFirst) {
                last = new ColoredPath(t.color);
                last.addPoint(t.getOrigin());
                isFirst = false;
                continue;
            }

            // The last two points have no i+2 neighbour, so they are appended as plain points.
            if (i >= points.size() - 2) {
                if (last != null)
                    last.addPoint(t.getOrigin());
                continue;
            }

            // The previous, next and next-but-one points are given to addCurve together with the
            // current point.
            TracePoint t1 = transformPoint((TracePoint)points.get(i-1));
            TracePoint t2 = transformPoint((TracePoint)points.get(i+1));
            TracePoint t3 = transformPoint((TracePoint) points.get(i+2));

            // The next point's colour picks the segment; a null colour is drawn grey.
            Integer currentColor = t2.color;
            if (currentColor == null)
                currentColor = R.color.lightCellgrey;

            // On a colour change the finished path is stored and a new one starts at the current
            // point, so the segments join.
            if (last.color != currentColor) {
                paths.add(last);
                last = new ColoredPath(currentColor);
                last.addPoint(t.getOrigin());
            }

            last.addCurve(t1.getOrigin(), t.getOrigin(), t2.getOrigin(), t3.getOrigin());
            last.addPoint(t2.getOrigin());
        }

        if (last != null)
            paths.add(last);
    }

    /**
     * Stores the original score, angle and problem, then recomputes them against the
     * last hold point of the trace.
     */
    public void storeOrgScore() {
        // Once org_score exists, the method returns at once, so the original values are saved and
        // rescored only on the first load.
        if (shot.extras.has("org_score"))
            return;

        try {
            shot.extras.put("org_score", shot.score);
            shot.extras.put("org_angle", shot.angle);
            shot.extras.put("org_problem", shot.problemType);
        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }

        Point2 lastHoldFlip = new Point2(0, 0);
        int flipIndex = -1;
        TracePoint p;
        DebugLog.logInfo(logTag, "#" + shot.sequence + ": ORG SCORE " + shot.score);
        // Searching backward finds the last hold_move point, which is the one just before
        // pullIndex.
        for (int i = points.size()-1; i >= 0; i--) {
            p = (TracePoint)points.get(i);
            if (p.color.intValue() == R.color.hold_move) {
                flipIndex = i;
                double angle = Utilities.bearingDegrees(lastHoldFlip, p);
                double distance = Utilities.pointDistance(lastHoldFlip, p);
                // The origin is the firing sample, so distance is how far the hold point sits from
                // it. A distance of 0.5 gives 80; 2.4 gives 4, which is raised to (4 + 50) / 6 =
                // 9.
                float boundary = (float) (100f - (40 * distance));
                shot.score = boundary;
                if (shot.score < 10) {
                    shot.score += 50;
                    shot.score /= 6.0f;                            }
                shot.angle = (float) angle;
                shot.problemType = ScoreLabel.getSector(shot.score, shot.angle, stance, rightHanded);
                DebugLog.logInfo(logTag, "#" + shot.sequence + ": SCORE NOW IS" + shot.score);
                break;
            }
        }

        // With no hold points the score is set to 100, while the org_ values stay saved.
        if (flipIndex == -1) {
            shot.score = 100;
            return;
        }
    }

    public void setRecoilIndex(int i) {
        try {
            // A JSON failure is only logged, so the index may stay unset.
            shot.extras.put("recoil_index", i);
        } catch (JSONException e) {
            DebugLog.logError(logTag,""+e, e);
        }
    }

    public void loadShot(Shot sampleShot) {
        reset();
        this.shot = sampleShot;
        // A null shot leaves the trace empty and skips every analysis step.
        if (sampleShot == null)
            return;
        ArrayList pitchSamples = sampleShot.pitchSamples;
        ArrayList yawSamples = sampleShot.yawSamples;
        // Without both sample lists no points are built and no analysis runs.
        if (pitchSamples.size() == 0 || yawSamples.size() == 0)
            return;

        // The firing sample's angles are subtracted from every sample, so the firing point sits at
        // (0, 0).
        float skipYaw = (float)yawSamples.get(sampleShot.shotIndex);
        float skipPitch = (float)pitchSamples.get(sampleShot.shotIndex);

        // Every trace gets a fixed box of ±1.0625 (1 + 1/16) for the aggregate to merge.
        transform.addCoordinates(ShotController.traceScale, ShotController.traceScale);
        transform.addCoordinates(-ShotController.traceScale, -ShotController.traceScale);


        boolean hiddenMode = false;
        // Samples after shotIndex are not read.
        for (int i = 0; i <= sampleShot.shotIndex; i++) {
            float yaw = (float)yawSamples.get(i);
            float pitch = (float)pitchSamples.get(i);

            float yawDispl = yaw-skipYaw;
            float pitchDispl = pitch-skipPitch;

            TracePoint p = new TracePoint(yawDispl, pitchDispl);
            p.index = i;
            if (points.size() > 0) {
                TracePoint last = (TracePoint) points.get(points.size() - 1);
                p.computeDelta(last);
            }

            // With pullIndex 250 and shotIndex 300, samples 0 to 249 are hold_move, 250 to 299 are
            // trigger_move, and 300 is red and locked.
            if (hiddenMode || i == sampleShot.shotIndex) {
                p.color = R.color.mantisRed;
                p.isLocked = true;
            }
            else if (i >= sampleShot.pullIndex)
                p.color = R.color.trigger_move;
            else
                p.color = R.color.hold_move;

            // Only the firing sample is hidden, and it becomes endPoint.
            p.isHidden = (i == sampleShot.shotIndex);
            if (p.isHidden) {
                hiddenMode = true;
                endPoint = p;
            }

            addPoint(p);
        }

        // calculateRecoil has to run before highlightPull, which reads the recoil_index it stores.
        calculateRecoil();
        markSharpTurns();
        highlightPull();
        storeOrgScore();
    }
}
