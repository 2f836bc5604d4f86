/*
 * Stacks three placed WaFiveRing spots in one column. It draws each child's rings and crosshair
 * after copying the parent's highlight, dim and scale state and calling updateAlpha. Scoring is
 * delegated to hitTestChildren, and one alias matches.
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

public class WaVerticalThreeSpot extends ArcheryTarget
{
    public WaVerticalThreeSpot()
    {
        this.distances.add(20);
        this.distances.add(40);
        this.distances.add(60);
        this.distances.add(80);

        // Each placed five-ring spot is 479 units square. Origins at y 0, 523 and 1046 put the
        // centres at y 239.5, 762.5 and 1285.5 and the bottom edge at 1525, the height set below.
        ArcheryTarget top = new WaFiveRing(new Point2(0, 0));
        ArcheryTarget center = new WaFiveRing(new Point2(0, 1046 / 2.0f));
        ArcheryTarget bottom = new WaFiveRing(new Point2(0, 1046));

        this.children.add(top);
        this.children.add(center);
        this.children.add(bottom);

        this.spotCount = 5;
        this.name = "WA Vertical 3 Spot";
        this.size = new Size(479, 1525);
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
        if (alias.equals("vegas_1_5_ring_3_vertical"))
            return true;

        return false;
    }
}
