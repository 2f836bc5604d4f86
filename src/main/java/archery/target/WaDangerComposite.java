/*
 * Builds a composite target from several placed WaThreeRing spots, with the layout chosen by the
 * constructor name: "WA Danage 3 Spot" gets three spots and any other name gets six. Drawing
 * copies the parent's highlight, dim and scale state into each child. It then draws every child's
 * rings and crosshair, and makes a second pass for the children's backgrounds. Hit tests go to
 * hitTestChildren, and alias matching repeats the same name check.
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

public class WaDangerComposite extends ArcheryTarget
{
    public WaDangerComposite(String name)
    {
        this.name = name;
        this.distances.add(40);
        this.distances.add(60);

        // The name must be non-null here. Only an exact match picks the three-spot layout. Each
        // placed WaThreeRing is 500 units square, so the top spot at (208.5, 0) is centred at
        // (458.5, 250). The right spot at (417, 361) ends at x 917, y 861, which matches the size
        // set below.
        if (name.equals("WA Danage 3 Spot"))
        {
            ArcheryTarget top = new WaThreeRing(new Point2(417/2.0, 0));
            ArcheryTarget left = new WaThreeRing(new Point2(0, 361));
            ArcheryTarget right = new WaThreeRing(new Point2(417f, 361));

            top.primary = true;
            left.primary = true;
            right.primary = true;

            this.children.add(top);
            this.children.add(left);
            this.children.add(right);

            this.spotCount = 26;
            this.size = new Size(917, 861);
        }
        else
        {
            ArcheryTarget center = new WaThreeRing(new Point2(397.3, 0));
            ArcheryTarget centerLeft = new WaThreeRing(new Point2(1.4, 287.6));
            ArcheryTarget centerRight = new WaThreeRing(new Point2(397.3, 416.6));
            ArcheryTarget right = new WaThreeRing(new Point2(793.6, 287.6));
            ArcheryTarget lowerLeft = new WaThreeRing(new Point2(152, 753));
            ArcheryTarget lowerRight = new WaThreeRing(new Point2(643, 753));

            center.primary = true;
            centerLeft.primary = true;
            centerRight.primary = true;
            right.primary = true;
            lowerLeft.primary = true;
            lowerRight.primary = true;

            // Children are added in a different order from construction, and later children paint
            // over earlier ones. The rightmost spot spans x 793.6 to 1293.6, inside the width of
            // 1295.
            this.children.add(centerLeft);
            this.children.add(right);
            this.children.add(lowerLeft);
            this.children.add(lowerRight);
            this.children.add(center);
            this.children.add(centerRight);

            this.spotCount = 27;
            this.size = new Size(1295, 1264);
        }
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // updateAlpha runs after highlighted and dimmed are copied, so the child's alpha follows
        // the parent's state before its rings and crosshair are painted.
        for (ArcheryTarget child : this.children)
        {
            child.highlighted = this.highlighted;
            child.dimmed = this.dimmed;
            child.scale = this.scale;
            child.updateAlpha();
            child.drawRings(context, canvas, paint, resources, clipArea);
            child.drawCrosshair(context, canvas, paint, resources, clipArea);
        }

        // Backgrounds are drawn after every child's rings, so each spot's outer outline is painted
        // over any neighbouring spot it overlaps. This pass does not call updateAlpha again.
        for (ArcheryTarget child : this.children) {
            child.highlighted = this.highlighted;
            child.dimmed = this.dimmed;
            child.scale = this.scale;
            child.drawBackground(context, canvas, paint, resources, clipArea);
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
        // Each layout accepts exactly one alias, and a null alias throws from equals.
        if (this.name.equals("WA Danage 3 Spot"))
        {
            if (alias.equals("WA_3_ring_3_danage"))
                return true;
        }
        else
        {
            if (alias.equals("WA_3_ring_6_danage"))
                return true;
        }

        return false;
    }
}
