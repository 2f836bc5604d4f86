/*
 * Adds points to an archery trace, colors each one by its flags, and grows the inherited bounds.
 * It then builds two framing boxes from those points. getHighlightPath boxes the points at the
 * attached shot's release and arrow indices. getAimPath combines a pad-sized span with the offset
 * bounds. Each box is built once while it is empty and reused afterwards, because the reset in
 * BaseArcheryTrace does not empty them. setBow must run first so that bow and the offsets are in
 * place.
 */
package archery2;

import app.scoring.Point2;
import app.shotgun2.BoundingBox;
import app.scoring.TracePoint;

import com.velrazo.croberts.mantis.R;

public class ArcheryTrace extends BaseArcheryTrace
{
    private String tag = "ArcheryTrace";

    /**
     * Limit for width and height checked in addArrow, in the same units as a point's x plus
     * offsetX.
     */
    public float edgeMargin = 25.0f;

    private BoundingBox sidePath = new BoundingBox();
    public BoundingBox highlightPath = new BoundingBox();

    /**
     * The most recent hidden point passed to addArrow, whether it was appended or inserted at the
     * front.
     */
    public Point2 lastRelease;

    public boolean dimmed = false;

    public void addArrow(HeatPoint centered, boolean insert)
    {
        if (centered.isHidden)
        {
            lastRelease = centered;
        }

        // Checked in order: locked or hidden wins over the color flags, then orange, yellow, green
        // and teal. A point matching none of them keeps its existing color.
        if (centered.isLocked || centered.isHidden)
        {
            if (centered.whiteSlightFlag)
            {
                centered.color = R.color.whiteSlight;
            }
            else
            {
                centered.color = R.color.heat_red;
            }
        }
        else if (centered.orangeFlag)
        {
            centered.color = R.color.heat_orange;
        }
        else if (centered.yellowFlag)
        {
            centered.color = R.color.heat_yellow;
        }
        else if (centered.greenFlag)
        {
            centered.color = R.color.heat_green;
        }
        else if (centered.highlighted2)
        {
            centered.color = R.color.heat_teal;
        }


        // Inserting at index 0 shifts every later point by one, and any phase index already cached
        // in BaseArcheryTrace is not recomputed.
        if (insert)
        {
            points.add(0, centered);
        }
        else
        {
            points.add(centered);
        }

        boolean widen = false;
        boolean heighten = false;

        // grow the bounds only while they are still smaller than the margin
        if (bounds.isEmpty())
        {
            // The first point always seeds both axes, even when it is locked.
            widen = true;
            heighten = true;
        }
        else
        {
            // Locked points never grow non-empty bounds. With edgeMargin 25, a width of 10 still
            // takes the new x, but a width of 30 does not.
            widen = bounds.getWidth() < edgeMargin && !centered.isLocked;
            heighten = bounds.getHeight() < edgeMargin && !centered.isLocked;
        }

        if (widen)
        {
            bounds.includeX(centered.x + offsetX);
        }


        if (heighten)
        {
            bounds.includeY(centered.y + offsetY);
        }
    }

    public BoundingBox getHighlightPath()
    {
        if (highlightPath.isEmpty())
        {
            // The indices come from the attached shot but are read from this trace's points, so
            // both lists must line up. An index of 0 counts as no phase.
            int release_index = bow.getReleaseIndex();
            int arrow_index = bow.getArrowIndex();

            if (release_index > 0)
            {
                TracePoint arrow = (TracePoint) points.get(release_index);

                highlightPath.expandBy(arrow, 5);
            }

            if (arrow_index > 0)
            {
                TracePoint arrow = (TracePoint) points.get(arrow_index);

                highlightPath.expandBy(arrow, 1);
            }
        }

        // If neither index is positive, the box stays empty and the trace bounds are returned
        // instead; the next call then tries again.
        return highlightPath.isEmpty() ? bounds : highlightPath;
    }

    public BoundingBox getAimPath(float pad)
    {
        // Empty bounds are returned without building sidePath, so a later call can still build it
        // once points exist.
        if (bounds.isEmpty())
        {
            return bounds;
        }


        // Built only once, so later calls with a different pad return the first box unchanged.
        // Example: pad 10, bounds x 0..20 and offsetX -5 give x values 10, -10, -5 and 15 to
        // cover.
        if (sidePath.isEmpty())
        {
            sidePath.addCoordinates(pad, pad);
            sidePath.addCoordinates(-pad, pad);
            sidePath.addCoordinates(bounds.minX + offsetX, bounds.minY + offsetY);
            sidePath.addCoordinates(bounds.maxX + offsetX, bounds.maxY + offsetY);
        }

        if (sidePath.isEmpty())
        {
            return bounds;
        }

        return sidePath;
    }
}
