/*
 * Defines a four-entry ring face used alone or as a placed spot in the triangle and danger
 * composites. When placed, it is drawn at half scale and centred in a 500 by 500 box. Drawing
 * strokes the outer ring as a background outline, draws the rings minus one index, and adds a
 * centre cross. Scoring goes through hitTestSpot, and the composites call drawRings and
 * drawCrosshair directly, with WaDangerComposite also calling drawBackground.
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

public class WaThreeRing extends ArcheryTarget
{
    int lineColor = R.color.ring_black;

    public WaThreeRing(Point2 origin)
    {
        this.distances.add(40);
        this.distances.add(60);
        this.distances.add(80);
        this.distances.add(92);
        this.distances.add(122);

        this.origin = origin;

        // Placed spots use 0.5, so with origin (0, 361) the size is 500 by 500 and the centre is
        // (250, 611).
        if (origin != null)
            this.scaleFactor = 0.5f;

        float strokeWidth = Utilities.dpToPxInt(2);

        this.setSize(new Size(1000 * this.scaleFactor, 1000 * this.scaleFactor));

        // The centre passed to each ring is computed the same way as this.center below, and it
        // stays null when there is no origin.
        Point2 center = null;
        if (origin != null)
            center = new Point2(origin.x + (this.size.width / 2f),
                    origin.y + (this.size.height / 2f));

        // Ring sizes are 1000, 666.67, 333.33 and 166.67 times the scale factor, which gives a
        // placed spot 500, 333.3, 166.7 and 83.3.
        this.rings.add(new Ring(this.scaleFactor * 1000, center, R.color.ring_10_red, this.lineColor, strokeWidth, 8));
        this.rings.add(new Ring(this.scaleFactor * 666.67f, center, R.color.ring_10_yellow, this.lineColor, strokeWidth, 9));
        this.rings.add(new Ring(this.scaleFactor * 333.33f, center, null, this.lineColor, strokeWidth, 10));
        this.rings.add(new Ring(this.scaleFactor * 166.67f, center, null, this.lineColor, strokeWidth, 10));

        if (origin != null)
            this.center = new Point2(origin.x + (this.size.width / 2f),
                    origin.y + (this.size.height / 2f));

        this.spotCount = 3;

        this.name = "WA 3 Ring";
    }

    @Override
    public void draw(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        super.draw(context, canvas, paint, resources, clipArea);
    }

    @Override
    protected void drawBackground(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // The check guards an empty ring list. Otherwise only the first and largest entry is
        // stroked, and the shared Paint is left in STROKE style with this ring's width for any
        // later draw that does not reset it.
        if (this.rings.size() > 0) {
            Ring ring = this.rings.get(0);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(resources.getColor(ring.strokeColor));
            paint.setStrokeWidth(ring.strokeWidth * this.scale);
            ring.draw(canvas, paint);
        }
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // Index 2 is the ring of size scaleFactor × 333.33.
        drawRingsExcept(context, canvas, paint, resources, clipArea, 2);
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // Placed spots get arms of 0.5 × 10 / 2 = 2.5 units from the centre, and these are
        // multiplied by scale along with the stroke width.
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
        return this.hitTestSpot(position, 3);
    }

    @Override
    public boolean matchesAlias(String alias)
    {
        if (alias.equals("WA_3_ring"))
            return true;

        return false;
    }
}
