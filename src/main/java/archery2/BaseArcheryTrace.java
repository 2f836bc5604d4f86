/*
 * Holds an ordered list of flagged trace points, finds the phase boundaries in it, and turns the
 * points into colored screen strokes. setBow stores the shot and shifts every point by the negated
 * release position through offsetX and offsetY. When buildStrokes runs, mapPoint applies that
 * shift together with the inherited center, scale and origin. buildStrokes rebuilds paths and
 * mapper on each call, while the phase finders share cached indices that only reset clears.
 */
package archery2;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TraceBase;
import app.scoring.TracePoint;
import app.shotgun2.BoundingBox;
import app.util.DebugLog;

import java.util.ArrayList;

/**
 * Phase indices are cached on first lookup and cleared by reset. They chain in
 * order: draw, coming, hold, release, hit. Each search starts at the previous phase, and a missing
 * phase yields 0.
 */
public abstract class BaseArcheryTrace extends TraceBase
{
    /**
     * The finders and buildStrokes cast every element to HeatPoint, so only HeatPoint instances
     * belong here.
     */
    public ArrayList points = new ArrayList();
    /**
     * Collects each mapped screen point during buildStrokes and is cleared at the start of each
     * build.
     */
    public BoundingBox mapper = new BoundingBox();

    public ArcheryShot bow;

    /**
     * Added to raw coordinates before scaling. setBow sets them so the release point lands on the
     * origin.
     */
    public float offsetX = 0;
    public float offsetY = 0;

    /**
     * null means not searched yet; after a search each field holds the found index or 0.
     */
    private Integer releaseIndex = null;
    private Integer holdIndex = null;
    private Integer comingIndex = null;
    private Integer drawIndex = null;
    private Integer hitIndex = null;

    /**
     * Subtracts the center, adds the offset, scales, negates y, adds the origin, and writes the
     * result into the Point2 from getOrigin before returning p. Example: x 12, centerX 10, offsetX
     * -2, scaleX 3 and originX 100 give 100; y 5, centerY 0, offsetY 1, scaleY 2 and originY 50
     * give 38.
     */
    private HeatPoint mapPoint(HeatPoint p)
    {
        float mx = p.x - centerX;
        float my = p.y - centerY;
        Point2 m = p.getOrigin();

        m.x = ((mx + offsetX) * scaleX) + originX;
        m.y = (-(my + offsetY) * scaleY) + originY;

        return p;
    }

    @Override
    public void reset()
    {
        super.reset();
        // A new list replaces the old one, and the cached phases are dropped so the next find call
        // scans again.
        points = new ArrayList();
        releaseIndex = null;
        holdIndex = null;
        comingIndex = null;
        drawIndex = null;
        hitIndex = null;
    }

    public Integer findComingIndex()
    {
        if (comingIndex == null)
        {
            // Starts at the draw index, so a yellow point before the first green point is skipped.
            // With no green point the draw index is 0 and the scan starts at the beginning.
            int cursor = findDrawIndex();

            while (cursor < points.size())
            {
                HeatPoint p = (HeatPoint) points.get(cursor);

                if (p.yellowFlag)
                {
                    DebugLog.logInfo("BaseArcheryTrace", "is_coming_to_target at " + cursor + " in " + points.size());
                    comingIndex = cursor;
                    break;
                }

                cursor++;
            }
        }

        // A miss is cached as 0, so points added later are not searched until reset.
        if (comingIndex == null)
        {
            comingIndex = 0;
        }

        return comingIndex;
    }

    public Integer findHitIndex()
    {
        if (hitIndex == null)
        {
            DebugLog.logInfo("BaseArcheryTrace", "find arrow hit in " + points.size());

            // The start is inclusive, so a point at the release index that is both hidden and
            // red-flagged counts as the hit.
            int cursor = findReleaseIndex();

            while (cursor < points.size())
            {
                HeatPoint p = (HeatPoint) points.get(cursor);

                if (p.redFlag)
                {
                    DebugLog.logInfo("BaseArcheryTrace", "arrow hit at " + cursor + " in " + points.size());
                    hitIndex = cursor;
                    break;
                }

                cursor++;
            }
        }

        if (hitIndex == null)
        {
            DebugLog.logInfo("BaseArcheryTrace", "did not find arrow hit in " + points.size());
            hitIndex = 0;
        }

        return hitIndex;
    }

    public Integer findDrawIndex()
    {
        if (drawIndex == null)
        {
            int cursor = 0;

            while (cursor < points.size())
            {
                HeatPoint p = (HeatPoint) points.get(cursor);

                if (p.greenFlag)
                {
                    DebugLog.logInfo("BaseArcheryTrace", "is_draw at " + cursor + " in " + points.size());
                    drawIndex = cursor;
                    break;
                }

                cursor++;
            }
        }

        if (drawIndex == null)
        {
            drawIndex = 0;
        }

        return drawIndex;
    }
    public Integer findReleaseIndex()
    {
        if (releaseIndex == null)
        {
            // Release is the first hidden point at or after the hold index. Example: hold 4 with
            // hidden points at 2 and 6 gives 6.
            int cursor = findHoldIndex();

            while (cursor < points.size())
            {
                HeatPoint p = (HeatPoint) points.get(cursor);

                if (p.isHidden)
                {
                    releaseIndex = cursor;
                    break;
                }

                cursor++;
            }
        }

        if (releaseIndex == null)
        {
            DebugLog.logInfo("BaseArcheryTrace", "did not find release in " + points.size());
            releaseIndex = 0;
        }

        return releaseIndex;
    }

    public Integer findHoldIndex()
    {
        if (holdIndex == null)
        {
            int cursor = findComingIndex();

            while (cursor < points.size())
            {
                HeatPoint p = (HeatPoint) points.get(cursor);

                if (p.orangeFlag)
                {
                    DebugLog.logInfo("BaseArcheryTrace", "is_hold at " + cursor + " in " + points.size());
                    holdIndex = cursor;
                    break;
                }

                cursor++;
            }
        }

        if (holdIndex == null)
        {
            holdIndex = 0;
        }

        return holdIndex;
    }

    public void buildStrokes()
    {
        paths.clear();
        mapper.reset();

        // With empty bounds, the just-cleared paths and mapper stay empty.
        if (bounds.isEmpty())
        {
            return;
        }

        ColoredPath lastStroke = null;

        int i = 0;

        while (i < points.size())
        {
            HeatPoint p = mapPoint((HeatPoint) points.get(i));
            mapper.addPoint(p.getOrigin());

            // Only the first point starts a stroke here. Its color, locked state (closed) and
            // visibility (greyed) come from that point.
            if (lastStroke == null)
            {
                lastStroke = new ColoredPath(p.color);
                lastStroke.closed = p.isLocked;
                lastStroke.greyed = p.isVisible;

                lastStroke.addPoint(p.getOrigin());
            }
            else
            {
                // The last two points have no point two ahead to form a curve, so they are
                // appended as plain points. A trace of one or two points is therefore drawn with
                // no curves.
                if (i >= (points.size() - 2))
                {
                    lastStroke.addPoint(p.getOrigin());
                }
                else
                {
                    // Neighbors are mapped again on every step, since mapPoint rewrites their
                    // origins from the current offsets and scale.
                    Point2 previous = mapPoint((HeatPoint) points.get(i - 1));
                    HeatPoint next = mapPoint((HeatPoint) points.get(i + 1));
                    Point2 following = mapPoint((HeatPoint) points.get(i + 2));

                    // a color change starts a new stroke
                    if (lastStroke.color != next.color)
                    {
                        // The old stroke ends on next's point so the two strokes meet, and this
                        // step's curve goes into the new stroke. Example: colors green, green,
                        // yellow, yellow: at index 1 the green stroke ends at point 2, and the
                        // curve through points 0 to 3 starts the yellow stroke.
                        lastStroke.addPoint(next.getOrigin());

                        paths.add(lastStroke);

                        lastStroke = new ColoredPath(next.color);
                        lastStroke.closed = next.isLocked;
                        lastStroke.greyed = next.isVisible;

                    }

                    lastStroke.addCurve(previous.getOrigin(), p.getOrigin(), next.getOrigin(), following.getOrigin());
                    lastStroke.addPoint(next.getOrigin());
                }
            }

            i++;
        }

        // The open stroke is null only when there are no points.
        if (lastStroke != null)
        {
            paths.add(lastStroke);
        }
    }

    public void setBow(ArcheryShot bow)
    {
        this.bow = bow;

        // A release index of 0 is treated as no release, and the previous offsets stay as they
        // were.
        int release_index = bow.getReleaseIndex();

        if (release_index > 0)
        {
            TracePoint release = (TracePoint) bow.points.get(release_index);

            // With centerX and centerY at 0, the negated release coordinates map the release point
            // exactly to originX and originY.
            offsetX = -release.x;
            offsetY = -release.y;
        }
    }
}
