/*
 * Defines a standalone face of seven Ring entries with no origin, so its rings are built without a
 * centre and no scale factor is set here. It draws the rings minus one index and a fixed-size
 * centre cross. It reports its preferred size as its total size and scores through hitTestSpot.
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

public class WaSixRing extends ArcheryTarget
{
    int lineColor = R.color.ring_black;

    public WaSixRing()
    {
        this.distances.add(40);
        this.distances.add(60);
        this.distances.add(80);
        this.distances.add(92);
        this.distances.add(122);

        // This value is rounded to whole pixels by dpToPxInt and shared by every ring.
        float strokeWidth = Utilities.dpToPxInt(2);

        // Sizes step down by a sixth of 1000: 1000, 833.33, 666.67, 500, 333.33 and 166.67, then
        // 83.33, which is half of the last step.
        this.rings.add(new Ring(1000, null, R.color.ring_10_blue, this.lineColor, strokeWidth, 5));
        this.rings.add(new Ring(833.33f, null, null, this.lineColor, strokeWidth, 6));
        this.rings.add(new Ring(666.67f, null, R.color.ring_10_red, this.lineColor, strokeWidth, 7));
        this.rings.add(new Ring(500, null, null, this.lineColor, strokeWidth, 8));
        this.rings.add(new Ring(333.33f, null, R.color.ring_10_yellow, this.lineColor, strokeWidth, 9));
        this.rings.add(new Ring(166.67f, null, null, this.lineColor, strokeWidth, 10));
        this.rings.add(new Ring(83.33f, null, null, this.lineColor, strokeWidth, 10));

        this.spotCount = 1;

        this.name = "WA 6 Ring";
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // Index 5 in the list above is the ring of size 166.67.
        drawRingsExcept(context, canvas, paint, resources, clipArea, 5);
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // The arm length is a fixed 5 units instead of being derived from scaleFactor, so the
        // cross spans 10 units before it is multiplied by scale.
        float markLength = 5;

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
        // Scoring is delegated to hitTestSpot with 6 as its second argument.
        return this.hitTestSpot(position, 6);
    }
}
