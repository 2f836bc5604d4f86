/*
 * Defines a three-ring face of white, green and yellow scoring 2, 4 and 8, with a plus-shaped
 * crosshair. Its size is set explicitly to scaleFactor times 1000 before the rings are added.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;

import app.scoring.Size;
import app.util.Utilities;

public class ScaPeriodTarget extends ArcheryTarget
{
    int ringColor = R.color.ring_black;

    public ScaPeriodTarget()
    {
        distances.add(60);

        float strokeWidth = Utilities.dpToPxInt(2);

        // Width and height both equal scaleFactor times 1000, matching the 1000-unit outer ring.
        setSize(new Size(scaleFactor * 1000.0f, scaleFactor * 1000.0f));

        rings.add(new Ring(1000.0f, null, R.color.white, ringColor, strokeWidth, 2));
        rings.add(new Ring(400.0f, null, R.color.sca_green, ringColor, strokeWidth, 4));
        rings.add(new Ring(100.0f, null, R.color.sca_yellow, ringColor, strokeWidth, 8));

        spotCount = 24;
        name = "SCA Period";
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        Path p = new Path();
        // Unlike the other crosshairs, these strokes sit around 0,0 rather than center, each
        // reaching 4.19 units times scale from it.
        p.moveTo(0, -4.19f * scale);
        p.lineTo(0, 4.19f * scale);

        paint.setColor(res.getColor(ringColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);

        p = new Path();
        p.moveTo(-4.19f * scale, 0);
        p.lineTo(4.19f * scale, 0);

        paint.setColor(res.getColor(ringColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);
    }
}
