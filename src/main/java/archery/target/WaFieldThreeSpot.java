/*
 * Stacks three placed WaFieldRing spots in one column and draws each one with the parent's
 * highlight, dim and scale state. Hit tests are delegated to hitTestChildren.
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

public class WaFieldThreeSpot extends ArcheryTarget
{
    public WaFieldThreeSpot()
    {
        this.distances.add(40);
        this.distances.add(60);

        // Each placed field spot is 479 units square. Origins at y 0, 523 and 1046 give centres at
        // y 239.5, 762.5 and 1285.5, and the bottom spot ends at 1525, the height set below.
        ArcheryTarget top = new WaFieldRing(new Point2(0, 0));
        ArcheryTarget center = new WaFieldRing(new Point2(0, 1046 / 2.0f));
        ArcheryTarget bottom = new WaFieldRing(new Point2(0, 1046));

        this.children.add(top);
        this.children.add(center);
        this.children.add(bottom);

        this.spotCount = 25;
        this.name = "WA Field 3 Spot";
        this.size = new Size(479, 1525);
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // Unlike the other composites here, this loop does not call updateAlpha before drawing a
        // child.
        for (ArcheryTarget child : this.children)
        {
            child.highlighted = this.highlighted;
            child.dimmed = this.dimmed;
            child.scale = this.scale;
            child.drawRings(context, canvas, paint, resources, clipArea);
            child.drawCrosshair(context, canvas, paint, resources, clipArea);
        }
    }

    @Override
    public ArrowScore hitTest(Point2 position)
    {
        return this.hitTestChildren(position);
    }
}
