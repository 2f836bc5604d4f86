/*
 * Defines the full ten-ring face: eleven concentric rings on the default centre scoring 1 to 10,
 * with an extra inner ring that also scores 10. Drawing leaves out one ring, the crosshair is a
 * plus of 5 units each way, the total size is the preferred size, and hit testing goes to
 * hitTestSpot with 10 as its second argument.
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

public class WaFullTarget extends ArcheryTarget
{
    int ringColor = R.color.ring_black;

    public WaFullTarget()
    {
        distances.add(40);
        distances.add(60);
        distances.add(80);
        distances.add(92);
        distances.add(122);

        // Stroke width is 2 dp converted to whole pixels.
        float strokeWidth = Utilities.dpToPxInt(2);

        // Filled rings alternate with unfilled ones in white, black, blue, red and yellow, so each
        // coloured band spans two scoring rings; unfilled rings only add an outline.
        rings.add(new Ring(1000.0f, null, R.color.ring_white, ringColor, strokeWidth, 1));
        rings.add(new Ring(900.0f, null, null, ringColor, strokeWidth, 2));
        rings.add(new Ring(800.0f, null, ringColor, ringColor, strokeWidth, 3));
        // Uses a white outline where the others use ringColor, because it lies inside the black
        // fill of the ring before it.
        rings.add(new Ring(700.0f, null, null, R.color.ring_white, strokeWidth, 4));
        rings.add(new Ring(600.0f, null, R.color.ring_10_blue, ringColor, strokeWidth, 5));
        rings.add(new Ring(500.0f, null, null, ringColor, strokeWidth, 6));
        rings.add(new Ring(400.0f, null, R.color.ring_10_red, ringColor, strokeWidth, 7));
        rings.add(new Ring(300.0f, null, null, ringColor, strokeWidth, 8));
        rings.add(new Ring(200.0f, null, R.color.ring_10_yellow, ringColor, strokeWidth, 9));
        rings.add(new Ring(100.0f, null, null, ringColor, strokeWidth, 10));
        // The 50-unit ring also scores 10, so it only adds the inner-ten outline.
        rings.add(new Ring(50.0f, null, null, ringColor, strokeWidth, 10));

        // spotCount is 0 here, while the other targets use positive values.
        spotCount = 0;
        name = "WA Full";
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        // Index 9 is the 100-unit ring, which drawRingsExcept is told to leave out.
        drawRingsExcept(context, canvas, paint, res, rect, 9);
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        Path p = new Path();
        // Each arm runs 5 units either side of center, and the coordinate is multiplied by scale
        // after the offset.
        p.moveTo(center.x * scale, (center.y - 5) * scale);
        p.lineTo(center.x * scale, (center.y + 5) * scale);

        paint.setColor(res.getColor(ringColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);

        p = new Path();
        p.moveTo((center.x - 5) * scale, center.y * scale);
        p.lineTo((center.x + 5) * scale, center.y * scale);

        paint.setColor(res.getColor(ringColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);
    }

    @Override
    public Size computeTotalSize()
    {
        // Returns the preferred size rather than a size computed from children.
        return getPreferredSize();
    }

    @Override
    public ArrowScore hitTest(Point2 pt)
    {
        // hitTestSpot gets 10 as its second argument, the same value as the two innermost rings'
        // score.
        return hitTestSpot(pt, 10);
    }

    @Override
    public boolean matchesAlias(String alias)
    {
        if (alias.equals("10_ring_target")) return true;

        return false;
    }
}
