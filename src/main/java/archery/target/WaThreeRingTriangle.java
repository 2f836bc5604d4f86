/*
 * Arranges three placed WaThreeRing spots as a triangle, one on top and two below. It draws each
 * child's rings and crosshair after copying the parent's highlight, dim and scale state and
 * updating the child's alpha. Hits are delegated to hitTestChildren, and one alias matches.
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

public class WaThreeRingTriangle extends ArcheryTarget
{
    public WaThreeRingTriangle()
    {
        this.distances.add(40);
        this.distances.add(60);

        // With 500-unit spots, the top spot at x 264.5 is centred at (514.5, 250). The right spot
        // at (529, 460) ends at x 1029, y 960, the size set below. Children are drawn in add
        // order, left first.
        ArcheryTarget top = new WaThreeRing(new Point2((1058.0 / 4), 0));
        ArcheryTarget left = new WaThreeRing(new Point2(0, 460));
        ArcheryTarget right = new WaThreeRing(new Point2(1058.0f / 2, 460));

        this.children.add(left);
        this.children.add(top);
        this.children.add(right);

        this.spotCount = 6;

        this.name = "WA 3 Ring 3 Spot";

        this.size = new Size(1029, 960);
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        for (ArcheryTarget child : this.children)
        {
            child.highlighted = this.highlighted;
            child.dimmed = this.dimmed;
            child.scale = this.scale;
            child.updateAlpha();
            child.drawRings(context, canvas, paint, resources, clipArea);
            child.drawCrosshair(context, canvas, paint, resources, clipArea);
        }
    }

    @Override
    public ArrowScore hitTest(Point2 position)
    {
        return this.hitTestChildren(position);
    }

    @Override
    public boolean matchesAlias(String alias)
    {
        // A null alias throws from equals.
        if (alias.equals("WA_3_ring_tri"))
            return true;

        return false;
    }
}
