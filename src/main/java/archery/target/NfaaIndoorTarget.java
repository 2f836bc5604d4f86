/*
 * Defines an indoor face of six concentric rings scoring 1 to 5 around the default centre, with a
 * white centre spot crossed by an X. The constructor sets the ring data once, drawCrosshair draws
 * the X from center and scale, and matchesAlias accepts one alias.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

public class NfaaIndoorTarget extends ArcheryTarget
{
    /**
     * Colour id for the innermost outline and for the crosshair.
     */
    int ringColor = R.color.ring_black;

    public NfaaIndoorTarget()
    {
        distances.add(40);

        // Stroke width is 2 dp converted to pixels.
        float strokeWidth = Utilities.dpToPx(2);

        // Only the outer ring and the 200-unit ring are filled; the rings between them draw white
        // outlines over the outer fill.
        rings.add(new Ring(1000.0f, null, R.color.ring_nfaa_5_blue, R.color.ring_white, strokeWidth, 1));
        rings.add(new Ring(800.0f, null, null, R.color.ring_white, strokeWidth, 2));
        rings.add(new Ring(600.0f, null, null, R.color.ring_white, strokeWidth, 3));
        rings.add(new Ring(400.0f, null, null, R.color.ring_white, strokeWidth, 4));
        rings.add(new Ring(200.0f, null, R.color.ring_white, R.color.ring_white, strokeWidth, 5));
        rings.add(new Ring(100.0f, null, null, ringColor, strokeWidth, 5));

        // Index 5 is the last ring added, the 100-unit inner outline.
        markedRing = 5;

        spotCount = 10;
        name = "NFAA Indoor";
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        Path p = new Path();
        // Each arm reaches 23.78 units along a diagonal from the centre before scaling.
        p.moveTo((center.x + 23.78f) * scale, (center.y - 23.78f) * scale);
        p.lineTo((center.x - 23.78f) * scale, (center.y + 23.78f) * scale);

        paint.setColor(res.getColor(ringColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);

        p = new Path();
        p.moveTo((center.x - 23.78f) * scale, (center.y - 23.78f) * scale);
        p.lineTo((center.x + 23.78f) * scale, (center.y + 23.78f) * scale);

        paint.setColor(res.getColor(ringColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);
    }

    @Override
    public boolean matchesAlias(String alias)
    {
        if (alias.equals("blue_1_5_ring")) return true;

        return false;
    }
}
