/*
 * Turns one shot's yaw and pitch samples into a colored point trace, sorts the points into phases
 * by color, and stores the derived indices, point counts and scores in the shot's extras JSON.
 * loadTrace is the entry point: it offsets samples against the shared aggregate, then either
 * restores colors for an already processed shot or runs detectRecoil, markDelaySegments,
 * markNearStart, storeSummaryScores, updateTransitionScore and updateOverTravelScore in that
 * order, each reading colors or indices the earlier steps wrote. Getters read back from
 * trace.extras, so loadTrace must have set trace first; buildSegments maps points to screen space
 * and groups them into single-colored paths.
 */
package app.targets;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TraceBase;
import app.scoring.TracePoint;
import app.shotgun2.BoundingBox;
import app.training.AppSettings;
import app.training.Drill;
import app.training.ShotRecord;
import app.util.DebugLog;
import app.util.Utilities;

import rapid.ShotTrace;

import java.util.ArrayList;

import org.json.JSONException;

public class TraceMetrics extends TraceBase {
    private String TAG = "MultipleTargetTrace";
    private String recoveryIndexKey = "recovery_index";
    private String recoilIndexKey = "recoil_index";
    private String transitionIndexKey = "transition_index";
    private String onTargetIndexKey = "on_target_index";
    private String delayIndexKey = "delay_index";
    private String processedKey = "processed_v2";
    private String recoveryTimeKey = "recovery_time";
    private String recoilTimeKey = "recoil_time";
    private String delayScoreKey = "delay_score";
    private String targetIndexKey = "target_index";
    private String sectionIndexKey = "section_index";
    private String overTravelIndexKey = "overtravel_index";
    private String overTravelScoreKey = "over_travel_score";
    private String transitionTimeKey = "transition_time";
    private String onTargetTimeKey = "on_target_time";
    private String transitionScoreKey = "transition_score";
    /**
     * Shot whose extras JSON holds every stored index, count and score; null until loadTrace
     * accepts a shot, and every getter reading extras needs it set.
     */
    public ShotRecord trace = null;
    /**
     * TracePoint objects in sample order; their color fields are the phase labels that the scoring
     * passes read and rewrite.
     */
    public ArrayList points = new ArrayList();
    /**
     * Reset and grown in buildSegments to track the on-screen extent of the drawn points.
     */
    public BoundingBox pathBuilder = new BoundingBox();
    /**
     * Set in loadTrace only for shots after the first whose extras hold a "truncated" key; it
     * gates the transition and over-travel scores and most normalized times.
     */
    public boolean truncated = false;
    private Float firstSample = null;
    public TracePoint selectedPoint = null;
    /**
     * Snapshot of points.size() taken at the end of loadTrace, used by getNormalizedCount.
     */
    public float pointCount = 0f;
    public boolean pendingFlag = false;
    public boolean readyFlag = false;
    public boolean doneFlag = false;
    public boolean activeFlag = false;
    private final float zeroFloor = 0f;
    /**
     * Sentinel for a missing score; getScoreForMode leaves out any score equal to it.
     */
    private final float unsetFloat = -1f;
    private final int unsetIndex = -1;
    public boolean validFlag = false;


    public TraceMetrics() {
    }

    /*
        getTransitionScore()
    */
    public float getTransitionScore() {
        // Untruncated traces report no transition score, whatever is stored.
        if (truncated == false) {
            return unsetFloat;
        }

        // The score is also hidden unless the trace's bounds exceed the controller's zoom size.
        if ((bounds.exceeds(MultipleTargetController.zoom) == false)) {
            return unsetFloat;
        }

        // Falls back to -1 when updateTransitionScore stored nothing because no qualifying blue
        // point was found.
        return (float) trace.extras.optDouble(transitionScoreKey, -1d);
    }
    /*
        getClampedTransitionIndex()
    */
    public int getClampedTransitionIndex() {
        // Range-only modes start at the stored transition index, with an unset index of -1 clamped
        // to 0.
        if (MultipleTargetController.getInstance().getGameMode().isRangeOnly() == true) {
            return Math.max(getTransitionIndex(), 0);
        }

        return 0; // use start for other games.
    }
    /*
        getTransitionTime(boolean)
    */
    public float getTransitionTime(boolean normalized) {
        // The stored value is a count of blue points written by storeSummaryScores; normalizing
        // divides it by MultipleTargetController.maxDistance, and an untruncated trace or missing
        // value normalizes to 0.
        float transitionTime = (float) this.trace.extras.optDouble(transitionTimeKey, -1d);

        if (normalized == true) {
            if (this.truncated == true && transitionTime != -1f) {
                return transitionTime / MultipleTargetController.maxDistance;
            }
            return 0f;
        }

        return transitionTime; // not normalized.
    }
    /*
        isProcessed()
    */
    public boolean isProcessed() {
        // Only the presence of the key matters; its value is never read.
        return trace.extras.has(processedKey);
    }
    /*
        applyHeatColors(BoundingBox)
    */
    public void applyHeatColors(BoundingBox bounds) {
        // Maps each unlocked point's smoothed heat onto 0–1 across bounds.minX..maxX and picks a
        // color band, e.g. minX 2, maxX 12, heat 10.5 gives 0.85 and orange. Lime is used for both
        // the 0.4–0.5 and 0.6–0.7 bands. Locked points and points without heat keep their previous
        // default color.
        for (TracePoint item : (ArrayList<TracePoint>) points) {
            if (item.isLocked == true) {
                continue;
            }
            Float value = item.heat.heat;

            if (value == null) {
                continue;
            }

            // The bounds argument hides the inherited field and supplies the range; equal minX and
            // maxX give NaN, which fails every test and lands on dark blue.
            double normal = (value - bounds.minX) / (bounds.maxX - bounds.minX);
            Integer gradientColor = null;
            if (normal > 0.9) {
                gradientColor = R.color.heat_red;
            }
            else if (normal > 0.8) {
                gradientColor = R.color.heat_orange;
            }
            else if (normal > 0.7000000000000001) {
                gradientColor = R.color.heat_yellow;
            }
            else if (normal > 0.6000000000000001) {
                gradientColor = R.color.heat_lime;
            }
            else if (normal > 0.5) {
                gradientColor = R.color.heat_green;
            }
            else if (normal > 0.4) {
                gradientColor = R.color.heat_lime;
            }
            else if (normal > 0.30000000000000004) {
                gradientColor = R.color.heat_teal;
            }
            else if (normal > 0.2) {
                gradientColor = R.color.heat_blue;
            }
            else {
                gradientColor = R.color.heat_dark_blue;
            }

            // Writes defaultColor, not color, so the phase colors used for scoring stay intact;
            // buildSegments reads defaultColor only when MultipleTargetController.enabled is set.
            item.defaultColor = gradientColor;
        }
    }

    /*
        storeSummaryScores()
    */
    public void storeSummaryScores() {
        // Two passes over the points: the first counts points of each phase color and stores the
        // counts as times, and the second records the first index of each color. highlightExcess
        // runs between them so the second pass can find orange points for the delay index.
        float recovery = 0f;
        float recoil = 0f;
        float transition = 0f;
        float onTarget = 0f;
        int recoveryIndex = -1;
        int recoilIndex = -1;
        int transitionIndex = -1;
        int onTargetIndex = -1;
        int excessIndex = -1;

        for (int i = 0; i < points.size(); i++) {
            TracePoint item = (TracePoint) points.get(i);
            if (item.color == R.color.mantisRed) {
                recovery ++;
            }
            else if (item.color == R.color.heat_red) {
                // These "times" are point counts; the getters divide by maxDistance to normalize
                // them.
                recoil ++;
            }
            else if (item.color == R.color.heat_blue) {
                transition ++;
            }
            else if (item.color == R.color.heat_yellow) {
                onTarget ++;
            }
        }

        setRecoveryTime(recovery);
        setRecoilTime(recoil);
        setTransitionTime(transition);
        setOnTargetTime(onTarget);

        // On-target time was already stored, so points recolored orange here still count toward
        // it.
        highlightExcess();

        // Each index stays -1 if its color never appears; later points of a color whose index is
        // already set fall through the chain without matching anything.
        for (int i = 0; i < points.size(); i++) {
            TracePoint item = (TracePoint) points.get(i);

            if (recoveryIndex == -1 && item.color == R.color.mantisRed) {
                recoveryIndex = i;
            }
            else if (recoilIndex == -1 && item.color == R.color.heat_red) {
                recoilIndex = i;
            }
            else if (transitionIndex == -1 && item.color == R.color.heat_blue) {
                transitionIndex = i;
            }
            else if (onTargetIndex == -1 && item.color == R.color.heat_yellow) {
                onTargetIndex = i;
            }
            else if (excessIndex == -1 && item.color == R.color.heat_orange) {
                excessIndex = i;
            }
        }

        try {
            trace.extras.put(recoveryIndexKey, recoveryIndex);
            trace.extras.put(recoilIndexKey, recoilIndex);
            trace.extras.put(transitionIndexKey, transitionIndex);
            trace.extras.put(onTargetIndexKey, onTargetIndex);
            trace.extras.put(delayIndexKey, excessIndex);
            // The processed flag sends later loadTrace calls for this shot to restoreStates
            // instead of recomputing.
            trace.extras.put(processedKey, true);
        }
        catch(JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }

        // Must follow the puts above, because getHighlightIndex reads the transition and on-target
        // indices back from extras.
        chooseOverTravelPoint();
    }

    /*
        chooseOverTravelPoint()
    */
    private void chooseOverTravelPoint() {
        // Starting at the highlight index, finds the farthest point from the start point among
        // those lying farther from it than the final point does, which is the overshoot past the
        // end. For example, with the end 3 away and later points 2, 3.5, 4 and 3 away, the point
        // at 4 is chosen. If none qualifies, nothing is stored and getOverTravelIndex returns
        // null.
        if (points.size() == 0) {
            return;
        }

        int startIndex = getHighlightIndex();

        // Happens only in range games with neither a transition nor an on-target index stored.
        if (startIndex == -1) {
            return;
        }

        Point2 startPoint = (Point2) points.get(startIndex); // start from highlight or beginning.
        double startDistance = Utilities.pointDistance(startPoint, (Point2) points.get(points.size() - 1));
        TracePoint overPoint = null;
        Double overDistance = null;
        TracePoint item = null;

        for (int i = startIndex; i < points.size(); i++) {
            item = (TracePoint) points.get(i);
            // Each scanned point's index is rewritten so overPoint.index is valid below.
            item.index = i;
            double distance = Utilities.pointDistance(item, startPoint);

            if (distance > startDistance && (overDistance == null || distance > overDistance)) {
                overDistance = distance;
                overPoint = item;
            }
        }

        if (overPoint != null) {
            setOverTravelIndex(overPoint.index);
        }
    }

    /*
        mapToView(TracePoint)
    */
    private TracePoint mapToView(TracePoint point) {
        // Mutates the point's origin in place and returns the same object; y is negated so larger
        // trace y draws higher on screen.
        float mappedX = (point.x - centerX);
        float mappedY = (point.y - centerY);

        // The display point of the trace point is moved to screen coordinates.
        point.getOrigin().x = (mappedX * scaleX + originX);
        point.getOrigin().y = (-mappedY * scaleY + originY);

        return point;
    }

    /*
        toScreenPoint()
    */
    public Point2 toScreenPoint(Point2 point) {
        // Same mapping as mapToView, but returns a new Point2 and leaves the argument untouched.
        float mappedX = (point.x - centerX);
        float mappedY = (point.y - centerY);

        float screenX = (mappedX * scaleX + originX);
        float screenY = (-mappedY * scaleY + originY);

        return new Point2(screenX, screenY);
    }
    /*
        buildSegments()
    */
    public void buildSegments() {
        // The paths and display bounds are rebuilt from scratch on each call, even when the bounds
        // are empty and nothing is drawn.
        paths.clear();
        pathBuilder.reset();

        // No drawing happens when the bounds are empty, leaving paths empty.
        if (bounds.isEmpty()) {
            return;
        }

        ColoredPath segment = null;

        final int count = points.size();

        // Each interior point adds a curve built from its previous, own, next and next-but-one
        // points; a new ColoredPath starts whenever the next point's color differs, so each path
        // carries one color.
        for (int i = 0; i < count; i++) {
            TracePoint current = (TracePoint) points.get(i);
            current = mapToView(current);
            pathBuilder.addPoint(current.getOrigin()); // keep track of displayed size.

            // The first point opens the first segment with its own phase color, whatever the
            // enabled flag says.
            if (i == 0) {
                segment  = new ColoredPath(current.color);
                segment.addPoint(current.getOrigin());
            }
            else if (i >= (points.size() - 2)) {  // last two points have no pair to curve through.
                if (segment != null) {
                    segment.addPoint(current.getOrigin());
                }
            }
            else {
                TracePoint previous = (TracePoint) points.get(i-1);
                TracePoint next = (TracePoint) points.get(i+1);
                TracePoint nextNext = (TracePoint) points.get(i+2);

                // Neighbours are mapped here too, since their origins would otherwise be stale
                // until the loop reaches them.
                previous = mapToView(previous);
                next = mapToView(next);
                nextNext = mapToView(nextNext);

                // The next point decides the color: its phase color normally, its heat color when
                // the controller is enabled, and light grey if that is null.
                Integer colorKey = next.color;
                if (MultipleTargetController.enabled) {
                    colorKey = next.defaultColor;
                }
                if (colorKey == null) {
                    colorKey = R.color.lightCellgrey;
                }

                if (segment.color != colorKey) {
                    paths.add(segment);
                    segment = new ColoredPath(colorKey);
                    // The new segment begins at the current point so it joins the end of the
                    // previous one without a gap.
                    segment.addPoint(current.getOrigin());
                    segment.closed = next.isLocked;
                    segment.greyed = next.isVisible;
                }

                segment.addCurve(previous.getOrigin(), current.getOrigin(), next.getOrigin(), nextNext.getOrigin());
                segment.addPoint(next.getOrigin());
            }
        }

        // The last open segment is only added here, after the loop.
        if (segment != null) {
            paths.add(segment);
        }

        boolean isRangeGame = (MultipleTargetController.getInstance().getGameMode().isRangeOnly() == true);

        // Range games drop a leading recoil segment.
        if (isRangeGame == true && paths.size() > 0 && ((ColoredPath) paths.get(0)).color == R.color.heat_red) {
            paths.remove(0);
        }
    }

    /*
        highlightExcess()
    */
    public void highlightExcess() {
        // When normalized on-target time exceeds the drill's delay window, recolors the tail of
        // the yellow run orange by walking back from the last yellow point. Every point between
        // the first and last yellow is recolored regardless of its own color.
        float onTargetTime = getOnTargetTime(true);
        Drill drill = MultipleTargetController.getInstance().getGameMode();

        if (onTargetTime <= drill.getDelayWindow()) {
            return;
        }

        Integer yellowStart = indexOfFirstColor(R.color.heat_yellow);
        Integer yellowEnd = indexOfLastColor(R.color.heat_yellow);

        if (yellowStart == null || yellowEnd == null) {
            return;
        }

        float excessTime = onTargetTime - drill.getDelayWindow();
        // Converts the excess back into a point count, truncating toward zero. The loop recolors
        // excessPosition + 1 points: with excessPosition 3 it recolors four points before the
        // counter drops below 0.
        int excessPosition = (int) (excessTime * MultipleTargetController.maxDistance);

        for (int i = yellowEnd; i >= yellowStart; i--) {
            TracePoint point = (TracePoint) points.get(i);
            point.setColor(R.color.heat_orange);

            excessPosition --;

            if (excessPosition < 0) {
                break;
            }
        }
    }
    /*
        setDelayScore(float)
    */
    public void setDelayScore(float delayScore) {
        try {
            trace.extras.put(delayScoreKey, delayScore);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }
    /*
        restoreStates()
    */
    public void restoreStates() {
        // Re-apply the point colors from the stored section indices.
        int recoveryStart = trace.extras.optInt(recoveryIndexKey, -1);
        int recoilStart = trace.extras.optInt(recoilIndexKey, -1);
        int transitionStart = getTransitionIndex();
        int onTargetStart = getOnTargetIndex();
        int excessStart = trace.extras.optInt(delayIndexKey, -1);
        int color = R.color.gray;
        TracePoint item = null;

        for (int i = 0; i < points.size(); i++) {
            item = (TracePoint) points.get(i);
            item.isLocked = false;

            if (i >= excessStart && excessStart != -1) {
                color = R.color.heat_orange;
            } else if (i >= onTargetStart && onTargetStart != -1) {
                color = R.color.heat_yellow;
            } else if (i >= transitionStart && transitionStart != -1) {
                color = R.color.heat_blue;
            } else if (i >= recoilStart && recoilStart != -1) {
                // Only recoil points are relocked, matching what detectRecoil does on a fresh
                // load.
                item.isLocked = true;
                color = R.color.heat_red;
            } else if (i >= recoveryStart && recoveryStart != -1) {
                color = R.color.mantisRed;
            }

            item.setColor(color);
        }
    }

    /*
        markDelaySegments()
    */
    public void markDelaySegments() {
        // Walks backwards to find the hidden selected point, the pivot. It then collects the
        // non-red points at or before the pivot lying within sizeFactor of it, prepending each so
        // the list stays in ascending order.
        ArrayList yellowSegments = new ArrayList();
        TracePoint pivot = null;
        TracePoint current = null;

        for (int i = (points.size() - 1); i >= 0; i--) {
            current = (TracePoint) points.get(i);
            current.index = i;

            if (current.isHidden == true) { // selected point.
                pivot = current;
            }

            if (current.color != R.color.heat_red && pivot != null) {
                if (Utilities.pointDistance(pivot, current) < MultipleTargetController.sizeFactor) {
                    // The pivot itself is collected when sizeFactor is positive, since its
                    // distance to itself is 0.
                    yellowSegments.add(0, current);
                }
            }
        }

        if (pivot == null || yellowSegments.size() <= 0) {
            return;
        }

        TracePoint start = (TracePoint) yellowSegments.get(0);

        // Everything from the earliest nearby point to the end turns yellow, including points
        // between that lie farther away. For example, if the nearby points are 30 and 44–50,
        // points 30 to the end are recolored.
        for (int i = start.index; i < points.size(); i++) {
            current = (TracePoint) points.get(i);
            current.setColor(R.color.heat_yellow);
        }
    }

    /*
        setOnTargetTime(float)
    */
    public void setOnTargetTime(float onTarget) {
        try {
            trace.extras.put(onTargetTimeKey, onTarget);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }
    /*
        updateOverTravelScore()
    */
    public void updateOverTravelScore() {
        // Scores how far the over-travel point lies from the last point: 100 − 30 × distance.
        // Distance 2 gives 40, and distance 3.2 gives 4, which is compressed to (50 + 4) / 6 = 9.
        // Without an over-travel index nothing is stored, and getOverTravelScore then defaults to
        // 100.
        if (points.size() == 0) {
            return;
        }

        Integer overIndex = getOverTravelIndex();

        if (overIndex != null) {
            Point2 mid = (Point2) points.get(overIndex);
            double overDistance = Utilities.pointDistance((Point2) points.get(points.size() - 1), mid);
            double overScore = 100 - (overDistance * 30);

            // The compression meets the linear part at 10 ((50 + 10) / 6 = 10) and reaches 0 at
            // −50; anything lower is clamped to 0 below.
            if (overScore < 10) {
                overScore = ((50 + overScore) / 6);
            }

            overScore = Math.max(overScore, 0);

            try {
                this.trace.extras.put(this.overTravelScoreKey, overScore);
            }
            catch (JSONException exception) {
                DebugLog.logError(TAG, "" + exception, exception);
            }
            DebugLog.logInfo(TAG, "setOverTravelScore #" + this.trace.sequence + ": " + overScore);
        }
        else {
            DebugLog.logInfo(TAG, "setOverTravelScore #" + this.trace.sequence + " 100!");
        }
    }

    /*
        setOverTravelIndex(int)
    */
    public void setOverTravelIndex(int index) {
        try {
            trace.extras.put(overTravelIndexKey, index);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }

    /*
        detectRecoil()
    */
    public void detectRecoil() {
        // Applies only in range-only modes. It hands the points, shot and selected point to
        // ShotTrace.calculateRecoil and then reads the recoil index back from trace.extras.
        boolean isRangeGame = (MultipleTargetController.getInstance().getGameMode().isRangeOnly() == true);

        if (isRangeGame == false) {
            return; // only detect range recoil.
        }

        ShotTrace traceShot = new ShotTrace(AppSettings.getInstance().getActivePacketMode(), 0);
        traceShot.points = points;
        traceShot.shot = trace;
        traceShot.endPoint = selectedPoint;
        traceShot.calculateRecoil();
        int recoilIndex = getRecoilIndex();

        DebugLog.logInfo(TAG, "#" + trace.sequence + " Recoil index: " + recoilIndex);

        // With an index above 0, points 0 through that index become locked red, and the stored
        // index is reset to 0. For example, index 7 marks eight points.
        if (recoilIndex > 0) {
            for (int i = 0; i <= recoilIndex; i++) {
                TracePoint item = (TracePoint) points.get(i);
                item.isLocked = true;
                item.color = R.color.heat_red;
            }

            try {
                trace.extras.put(recoilIndexKey, 0);
            }
            catch(JSONException exception) {
                DebugLog.logError(TAG, "" + exception, exception);
            }
        }
    }
    /*
        setRecoilTime(float)
    */
    public void setRecoilTime(float recoil) {
        try {
            trace.extras.put(recoilTimeKey, recoil);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }

    /*
        markNearStart()
    */
    public void markNearStart() {
        // Only truncated traces in modes that are not range-only get this step. It turns the
        // leading blue points within sizeFactor of the first point into recovery-colored points.
        if (truncated == false) {
            return; // only applies to truncated traces.
        }

        boolean isRangeGame = (MultipleTargetController.getInstance().getGameMode().isRangeOnly() == true);

        if (isRangeGame == true) {
            return;
        }

        TracePoint start = null;

        if (points.size() == 0) {
            start = null;
        }
        else {
            start = (TracePoint) points.get(0);
        }

        if (start == null) {
            return;
        }

        for (TracePoint item : (ArrayList<TracePoint>) points) {
            if (item.color != R.color.heat_blue) {
                continue;
            }
            // Non-blue points are skipped without ending the run; the first blue point beyond
            // sizeFactor stops the scan.
            if (Utilities.pointDistance(start, item) < MultipleTargetController.sizeFactor) {
                item.setColor(R.color.mantisRed);
            }
            else {
                break; // mark first few points only.
            }
        }
    }
    /*
        setRecoveryTime(float)
    */
    public void setRecoveryTime(float recovery) {
        try {
            trace.extras.put(recoveryTimeKey, recovery);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }
    /*
        setSectionIndex(int)
    */
    public void setSectionIndex(int index) {
        try {
            trace.extras.put(sectionIndexKey, index);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }

    /*
        loadTrace(ShotRecord, ShotRecord, MultipleTargetAggregate)
    */
    public void loadTrace(ShotRecord shot, ShotRecord previousShot, MultipleTargetAggregate aggregate) {
        // An empty x or y series leaves this trace unloaded, with trace still null, so the getters
        // that read trace.extras cannot be used.
        if (shot.pitchSamples.size() == 0 || shot.yawSamples.size() == 0) {
            return;
        }

        // Sample index of the shot itself; loading stops after the point at this index.
        int index = shot.shotIndex;
        float firstX = 0f;
        float firstY = 0f;
        trace = shot;

        // Sequence 1 is never truncated, even if its extras hold the key.
        if (shot.sequence > 1 && (shot.extras.has("truncated") == true)) {
            this.truncated = true;
        }

        if (shot.absoluteRollSamples != null && shot.absoluteRollSamples.size() > 0) {
            this.firstSample = (Float) shot.absoluteRollSamples.get(0);
        }

        // Start showing at given shot.
        firstX = (float) shot.yawSamples.get((aggregate.iterationChanged == false) ? index : 0);
        // Samples are translated so the anchor sample lands on aggregate.lastX and
        // aggregate.lastY. The anchor is the shot's own index, or sample 0 when the iteration
        // changed.
        firstY = (float) shot.pitchSamples.get((aggregate.iterationChanged == false) ? index : 0);

        float prevX = 0f;
        float prevY = 0f;

        Point2 prevPoint = null;

        // The previous shot's sample at its own shot index serves as a stop marker for this shot's
        // samples.
        if (previousShot != null) {
            int prevIndex = previousShot.shotIndex;
            prevX = (float) previousShot.yawSamples.get(prevIndex);
            prevY = (float) previousShot.pitchSamples.get(prevIndex);
            prevPoint = new Point2(prevX, prevY);
        }

        float finalX = 0f;
        float finalY = 0f;

        ArrayList levels = new ArrayList();
        int baseIndex = aggregate.events.size();

        for (int i = 0; i < shot.pitchSamples.size(); i++) {
            float rawX = (float) shot.yawSamples.get(i);
            float rawY = (float) shot.pitchSamples.get(i);

            if (prevPoint != null) {
                // Loading stops at the first sample with yaw exactly 0 and pitch equal to the
                // previous shot's marker pitch.
                if (rawX == 0f && rawY == prevPoint.y) {
                    break;
                }
            }

            // For example, rawX 5.0, firstX 4.0 and lastX 10 give mappedX 11.
            float mappedX = (float) (rawX - firstX + aggregate.lastX);
            float mappedY = (float) (rawY - firstY + aggregate.lastY);

            TracePoint point = new TracePoint(mappedX, mappedY);
            point.index = i;
            point.setColor(R.color.heat_blue);

            // baseIndex starts at aggregate.events.size() and rises by one per iteration; the
            // delta is computed against the aggregate event at baseIndex − 1.
            if (baseIndex > 0) {
                TracePoint old = (TracePoint) aggregate.events.get(baseIndex - 1);
                point.computeDelta(old);
            }

            // Heat is a moving average of the last five magnitudes, so magnitudes 1 to 6 yield 4
            // at the sixth point. The first two points of a shot get no heat at all.
            if (points.size() > 1) {
                TracePoint previousPoint = (TracePoint) points.get(points.size() - 1);
                point.updateDelta(previousPoint);

                Float value = point.heat.magnitude;

                if (value != null) {
                    levels.add(value);

                    if (levels.size() > 5) {
                        // remove first value.  Keep only last 5 values.
                        levels.remove(0);
                    }
                    value = Utilities.averageFloats(levels);

                    point.heat.heat = value;
                    aggregate.heatValues.add(value);
                }
            }

            aggregate.addEvent(point);
            addPoint(point);

            // If the loop ends before reaching the shot index, selectedPoint stays null and finalX
            // and finalY stay 0.
            if (index == i) {
                point.isHidden = true;
                selectedPoint = point;
                finalX = point.x;
                finalY = point.y;
                break;
            }

            baseIndex += 1;
        }

        // When the iteration changed, the next shot is anchored on this shot's selected point.
        if (aggregate.iterationChanged == true) {
            aggregate.lastX = finalX;
            aggregate.lastY = finalY;
        }

        pointCount = points.size();

        // Processed shots only get their colors restored; every stored index and score is kept
        // as-is.
        if (isProcessed() == true) {
            restoreStates();
            return;
        }

        // The order matters. markDelaySegments skips the red points set by detectRecoil, and
        // markNearStart needs blue points. storeSummaryScores counts the colors and stores the
        // indices and over-travel index, which the two score updates then read.
        detectRecoil();
        markDelaySegments();
        markNearStart();
        storeSummaryScores();
        updateTransitionScore();
        updateOverTravelScore();
    }
    /*
        setTargetIndex(int)
    */
    public void setTargetIndex(int index) {
        try {
            trace.extras.put(targetIndexKey, index);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }
    /*
        updateTransitionScore()
    */
    public void updateTransitionScore() {

        // From the clamped transition start up to, but not including, the over-travel index, scans
        // blue points lying closer to the start than the end does. It takes their largest distance
        // to the start–end segment and scores it as 100 − 20 × distance: 1.5 gives 70, and 4.6
        // gives 8, compressed to 58 / 6 ≈ 9.67.
        if (truncated == false || points.size() == 0) {
            return;
        }

        int startIndex = getClampedTransitionIndex();
        Point2 startPoint = (Point2) points.get(startIndex);
        Point2 endPoint = (Point2) points.get(points.size() - 1);
        double startDistance = Utilities.pointDistance(startPoint, endPoint);
        Double maxDistance = null;
        TracePoint foundPoint = null;
        TracePoint item = null;

        Integer overTravelIndex = getOverTravelIndex();
        // Without an over-travel index the scan runs to the end of the list.
        int endIndex = overTravelIndex != null ? overTravelIndex : points.size();

        /**
         * Find the maximum trajectory outside the shot line.
        */
        for (int i = startIndex; i < endIndex; i++) {
            item = (TracePoint) points.get(i);

            if (item.color != R.color.heat_blue) {
                continue;
            }

            item.index = i;

            if (Utilities.pointDistance(item, startPoint) < startDistance) {
                double distance = Utilities.distanceToSegment(item, startPoint, endPoint);

                if (maxDistance == null || distance > maxDistance) {
                    maxDistance = distance;
                    foundPoint = item;
                }
            }
        }

        if (foundPoint != null) {
            double score = 100 - (maxDistance * 20);

            if (score < 10) {
                score = ((50 + score) / 6);
            }

            score = Math.max(score, 0);

            try {
                this.trace.extras.put(this.transitionScoreKey, score);
            }
            catch (JSONException exception) {
                DebugLog.logError(TAG, "" + exception, exception);
            }
            DebugLog.logInfo(TAG, "setTransitionScore: #" + this.trace.sequence + ": " + score);
        }
        else {
            DebugLog.logInfo(TAG, "setTransitionScore: #" + this.trace.sequence + " 100!");
        }
    }
    /*
        setTransitionTime(float)
    */
    public void setTransitionTime(float transition) {
        try {
            trace.extras.put(transitionTimeKey, transition);
        }
        catch (JSONException exception) {
            DebugLog.logError(TAG, "" + exception, exception);
        }
    }
    /*
        addPoint(TracePoint)
    */
    public void addPoint(TracePoint point) {
        points.add(point);
        bounds.addPoint(point);
    }
    /*
        getFirstValue()
    */
    public Float getFirstValue() {
        return firstSample;
    }
    /*
        getDelayScore()
    */
    public float getDelayScore() {
        // A stored score is returned as-is; otherwise the score is computed and stored, so later
        // calls return the cached value.
        if (trace.extras.has(delayScoreKey) == true) {
            return (float) trace.extras.optDouble(delayScoreKey);
        }

        float pendingSeconds = trace.split;

        if (pendingSeconds == 0) {
            // A split of 0 falls back to the normalized point count.
            pendingSeconds = getNormalizedCount();
        }

        Drill drill = MultipleTargetController.getInstance().getGameMode();
        float adjustedSeconds = Math.min(pendingSeconds, drill.getDelayWindow() + 1.9f);
        // For example, window 1.0, split 2.5 and normalized on-target 1.3 give excess 0.3 and
        // adjusted 2.5, so the score is 100 − 100 × 0.3 / 2.5 = 88.
        float score = 100f - (Math.min(100f, (adjustedSeconds * 100f)) * getExcessOver(drill.getDelayWindow()) / adjustedSeconds);
        score = Math.max(score, 0f); // prevent negative scores.
        setDelayScore(score);

        return score;
    }
    /*
        getExcessOver(float)
    */
    public float getExcessOver(float delayWindow) {
        // Normalized on-target time past the window, floored at 0.
        float excessTime = getOnTargetTime(true) - delayWindow;
        return excessTime < 0f ? 0f : excessTime;
    }
    /*
        getCombinedScore()
    */
    public float getCombinedScore() {
        int index = MultipleTargetController.getIndex();
        return getScoreForMode(index);
    }
    /*
        getScoreForMode(int)
    */
    public float getScoreForMode(int index) {
        float score = -1f;

        // Averages whichever of the three scores are not −1. For example, delay 80 with the other
        // two unset gives 80; if all are −1, the result is −1. Fetching the delay score may store
        // it as a side effect.
        if (index == 0) { // combined.
            float delay = getDelayScore();
            float split = getOverTravelScore();
            float transition = getTransitionScore();
            float combined = 0f;
            float count = 0f;

            if (delay != unsetFloat) {
                combined += delay;
                count ++;
            }
            if (split != unsetFloat) {
                combined += split;
                count ++;
            }
            if (transition != unsetFloat) {
                combined += transition;
                count ++;
            }

            if (count != zeroFloor) {
                score = combined / count;
            }
        }
        else {
                if (index == 3) { // delay.
                    score = getDelayScore();
                }
                else if (index == 2) { // over travel.
                    score = getOverTravelScore();
                }
                else { // transition.
                    // Any index other than 0, 2 or 3 selects the transition score.
                    score = getTransitionScore();
                }
            }

        return score;
    }
    /*
        indexOfFirstColor(int)
    */
    public Integer indexOfFirstColor(int color) {
        // Returns null rather than −1 when no point has the color.
        for (int i = 0; i < points.size(); i++) {
            TracePoint item = (TracePoint) points.get(i);
            if (item.color == color) {
                return i;
            }
        }

        return null;
    }
    /*
        indexOfLastColor(int)
    */
    public Integer indexOfLastColor(int color) {
        for (int i = (points.size() - 1); i >= 0; i--) {
            TracePoint item = (TracePoint) points.get(i);
            if (item.color == color) {
                return i;
            }
        }

        return null;
    }
    /*
        getStartIndex()
    */
    public int getStartIndex() {
        // Starts 20 points before the transition start, else before the on-target start, clamped
        // at 0; for example, transition 15 gives 0. getTargetIndex defaults to 0, so with neither
        // index set the third branch usually runs: 50 points give 10.
        int transitionIndex = getTransitionIndex();
        int onTargetIndex = getOnTargetIndex();
        int excessIndex = getTargetIndex();
        int startIndex = 0;
        final int offset = 20;

        if (transitionIndex >= 0) {
            startIndex = transitionIndex - offset;
        }
        else if (onTargetIndex >= 0) {
            startIndex = onTargetIndex - offset;
        }
        else if (excessIndex >= 0) {
            startIndex = points.size() - (offset * 2);
        }

        if (startIndex < 0) {
            startIndex = 0;
        }

        return startIndex;
    }
    /*
        getOnTargetIndex()
    */
    public int getOnTargetIndex() {
        return trace.extras.optInt(onTargetIndexKey, -1);
    }
    /*
        getOnTargetTime(boolean)
    */
    public float getOnTargetTime(boolean normalized) {
        float onTargetTime = (float) this.trace.extras.optDouble(onTargetTimeKey, -1d);

        if (normalized == true) {
            // Unlike the other time getters, this one is not gated on truncated.
            if (onTargetTime == -1) {
                return 0f;
            }
            return onTargetTime / MultipleTargetController.maxDistance;
        }

        return onTargetTime; // not normalized.
    }
    /*
        getOverTravelScore()
    */
    public float getOverTravelScore() {
        if (truncated == false) {
            return -1f;
        }
        // Truncated traces without a stored score count as a full 100.
        return (float) trace.extras.optDouble(overTravelScoreKey, 100d);
    }
    /*
        getHighlightIndex()
    */
    public int getHighlightIndex() {
        // Modes that are not range-only always start at 0. Range-only modes use the transition
        // index, else the on-target index, else −1.
        boolean isRangeGame = (MultipleTargetController.getInstance().getGameMode().isRangeOnly() == true);
        int startIndex  = 0;

        if (isRangeGame == true) {
            startIndex = getTransitionIndex();
            int onTargetIndex = getOnTargetIndex();

            if (startIndex < 0) {
                if (onTargetIndex >= 0) {
                    startIndex = onTargetIndex;
                }
                else {
                    startIndex = -1;
                }
            }
        }

        return startIndex;
    }
    /*
        getOverTravelIndex()
    */
    public Integer getOverTravelIndex() {
        int index = trace.extras.optInt(overTravelIndexKey, -1);
        // Maps the −1 default to null for callers.
        return index == -1 ? null : index;
    }
    /*
        getPoint(int)
    */
    public TracePoint getPoint(int index) {
        // Only indices past the end return null; a negative index still goes to ArrayList.get.
        if (index >= points.size()) {
            return null;
        }
        return (TracePoint) points.get(index);
    }
    /*
        getRecoilIndex()
    */
    public int getRecoilIndex() {
        return trace.extras.optInt(recoilIndexKey, -1);
    }
    /*
        getRecoilTime(boolean)
    */
    public float getRecoilTime(boolean normalized) {
        float recoilTime = (float) this.trace.extras.optDouble(recoilTimeKey, -1d);

        if (normalized == true) {
            if (this.truncated == true && recoilTime != -1f) {
                return recoilTime / MultipleTargetController.maxDistance;
            }
            return 0f;
        }

        return recoilTime; // not normalized.
    }
    /*
        getRecoveryTime(boolean)
    */
    public float getRecoveryTime(boolean normalized) {
        float recoveryTime = (float) this.trace.extras.optDouble(recoveryTimeKey, -1d);

        if (normalized == true) {
            if (this.truncated == true && recoveryTime != -1f) {
                return recoveryTime / MultipleTargetController.maxDistance;
            }
            return 0f;
        }

        return recoveryTime; // not normalized.
    }
    /*
        getSectionIndex()
    */
    public int getSectionIndex() {
        return trace.extras.optInt(sectionIndexKey, 0);
    }
    /*
        findSelectedPoint()
    */
    public TracePoint findSelectedPoint() {
        TracePoint item = null;
        TracePoint selectedPoint = null;

        // Returns the last hidden point, writing its index, or null if none is hidden.
        for (int i = (points.size() - 1); i >= 0; i--) {
            item = (TracePoint) points.get(i);
            if (item.isHidden == true) { // selected point.
                item.index = i;
                selectedPoint = item;
                break;
            }
        }

        return selectedPoint;
    }
    /*
        getTraceValue()
    */
    public float getTraceValue() {
        return this.trace.split;
    }
    /*
        getTargetIndex()
    */
    public int getTargetIndex() {
        return trace.extras.optInt(targetIndexKey, 0);
    }
    /*
        getNormalizedCount()
    */
    public float getNormalizedCount() {
        // pointCount is set by loadTrace, so this is 0 before any shot is loaded.
        return pointCount / MultipleTargetController.maxDistance;
    }
    /*
        getTransitionIndex()
    */
    public int getTransitionIndex() {
        return trace.extras.optInt(transitionIndexKey, -1);
    }
}
