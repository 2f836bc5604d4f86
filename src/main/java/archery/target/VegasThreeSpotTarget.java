/*
 * Builds a three-spot face from three WaFiveRing children at fixed offsets and hands drawing and
 * hit testing to them. Before each child draws, drawRings copies the parent's highlight, dim and
 * scale state onto it, so the spots always match the parent's look.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.scoring.Point2;
import app.scoring.Size;
import archery2.ArrowScore;

public class VegasThreeSpotTarget extends ArcheryTarget
{
    public VegasThreeSpotTarget()
    {
        distances.add(40);
        distances.add(60);

        // One spot sits at the top and two below it, all inside the 986 by 920 size set at the
        // end.
        ArcheryTarget s1 = new WaFiveRing(new Point2(253, 0));
        ArcheryTarget s2 = new WaFiveRing(new Point2(0, 441));
        ArcheryTarget s3 = new WaFiveRing(new Point2(507, 441));

        s1.scoresAllRings = true;
        s2.scoresAllRings = true;
        s3.scoresAllRings = true;

        children.add(s1);
        children.add(s2);
        children.add(s3);

        spotCount = 4;
        name = "Vegas 3 Spot";

        // This fixed size covers the three spots at their offsets.
        this.size = new Size(986, 920);
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        for (ArcheryTarget spot : children)
        {
            spot.highlighted = this.highlighted;
            spot.dimmed = this.dimmed;
            spot.scale = this.scale;

            // updateAlpha runs after the highlight and dim flags are copied, so the alpha it
            // computes follows the parent's state.
            spot.updateAlpha();
            spot.drawRings(context, canvas, paint, res, rect);
            spot.drawCrosshair(context, canvas, paint, res, rect);
        }
    }

    @Override
    public ArrowScore hitTest(Point2 pt)
    {
        // Scoring comes only from the children, since the parent adds no rings of its own.
        return hitTestChildren(pt);
    }

    @Override
    public boolean matchesAlias(String alias)
    {
        if (alias.equals("vegas_1_5_ring_3_tri")) return true;

        return false;
    }
}
