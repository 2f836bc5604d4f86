/*
 * Defines a six-entry ring face that can stand alone or be placed at an origin inside a composite.
 * It draws its rings minus one index, plus a centre cross, and reports its preferred size as its
 * total size. The constructor sets scaling, size and centre in that order because each depends on
 * the one before, and the rings capture the centre when they are built.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;

import app.scoring.Point2;
import app.scoring.Size;
import app.util.Utilities;
import archery2.ArrowScore;

public class WaFiveRing extends ArcheryTarget
{
    int lineColor = R.color.ring_black;

    public WaFiveRing(Point2 origin)
    {
        this.distances.add(40);
        this.distances.add(60);
        this.distances.add(80);
        this.distances.add(92);
        this.distances.add(122);

        this.origin = origin;

        // On a placed spot the ring sizes become 479, 383.2, 287.4, 191.6, 95.8 and 47.9 units,
        // and the centre lands at the origin plus 239.5 on each axis.
        if (origin != null)
            this.scaleFactor = .479f;

        // This is a float pixel width, unlike the rounded dpToPxInt value the crosshair uses.
        float strokeWidth = Utilities.dpToPx(2);

        this.setSize(new Size(1000 * this.scaleFactor, 1000 * this.scaleFactor));

        if (origin != null)
            this.center = new Point2(origin.x + (this.size.width / 2f),
                    origin.y + (this.size.height / 2f));

        this.rings.add(new Ring(this.scaleFactor * 1000, center, R.color.ring_10_blue, this.lineColor, strokeWidth, 6));
        this.rings.add(new Ring(this.scaleFactor * 800, center, R.color.ring_10_red, this.lineColor, strokeWidth, 7));
        this.rings.add(new Ring(this.scaleFactor * 600, center, null, this.lineColor, strokeWidth, 8));
        this.rings.add(new Ring(this.scaleFactor * 400, center, R.color.ring_10_yellow, this.lineColor, strokeWidth, 9));
        this.rings.add(new Ring(this.scaleFactor * 200, center, null, this.lineColor, strokeWidth, 10));
        this.rings.add(new Ring(this.scaleFactor * 100, center, null, this.lineColor, strokeWidth, 10));

        this.spotCount = 2;

        this.name = "WA 5 Ring";
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // The 4 is an index into rings; in the list above, index 4 is the ring built from
        // scaleFactor × 200.
        drawRingsExcept(context, canvas, paint, resources, clipArea, 4);
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // On a placed spot each arm reaches 2.395 units from the centre before the whole cross,
        // and its stroke width, are multiplied by scale.
        float markLength = this.scaleFactor * 10 / 2;

        Path path = new Path();
        path.moveTo(this.center.x * this.scale, (this.center.y - markLength) * this.scale);
        path.lineTo(this.center.x * this.scale, (this.center.y + markLength) * this.scale);
        paint.setColor(resources.getColor(this.lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * this.scale);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo((this.center.x - markLength) * this.scale, this.center.y * this.scale);
        path.lineTo((this.center.x + markLength) * this.scale, this.center.y * this.scale);
        paint.setColor(resources.getColor(this.lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * this.scale);
        canvas.drawPath(path, paint);
    }

    @Override
    public Size computeTotalSize()
    {
        return this.getPreferredSize();
    }

    @Override
    public ArrowScore hitTest(Point2 position)
    {
        // Scoring is delegated to hitTestSpot with 5 as its second argument.
        return this.hitTestSpot(position, 5);
    }

    @Override
    public boolean matchesAlias(String alias)
    {
        // Only this one alias matches, and a null alias throws from equals.
        if (alias.equals("vegas_1_5_ring"))
            return true;

        return false;
    }
}
