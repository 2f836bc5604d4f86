/*
 * Defines a hunter-style face of four concentric rings on the shared center, with a filled outer
 * ring, a white-filled centre and an X drawn through the middle by drawCrosshair. It lists four
 * distances and accepts one alias string.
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

public class NfaaHunterTarget extends ArcheryTarget
{
    /**
     * Colour resource id used for both the outer ring's fill and the crosshair, so changing it
     * recolours both.
     */
    int lineColor = R.color.black;

    public NfaaHunterTarget()
    {
        distances.add(20);
        distances.add(35);
        distances.add(50);
        distances.add(65);

        float strokeWidth = 2;

        // Rings run from the outside in; the two innermost both score 5, so the smaller one only
        // adds an outline.
        rings.add(new Ring(1000.0f, center, lineColor, R.color.white, strokeWidth, 3));

        rings.add(new Ring(600.0f, center, null, R.color.white, strokeWidth, 4));

        rings.add(new Ring(200.0f, center, R.color.white, R.color.white, strokeWidth, 5));
        rings.add(new Ring(100.0f, center, null, lineColor, strokeWidth, 5));

        // Holds index 3, the innermost 100-unit ring.
        markedRing = 3;

        spotCount = 9;
        name = "NFAA Hunter";
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        Path p = new Path();
        // Each stroke reaches 7.31 units along a diagonal either side of the centre, and the whole
        // coordinate is then multiplied by scale.
        p.moveTo((center.x + 7.31f) * scale, (center.y - 7.31f) * scale);
        p.lineTo((center.x - 7.31f) * scale, (center.y + 7.31f) * scale);

        paint.setColor(res.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);

        p = new Path();
        p.moveTo((center.x - 7.31f) * scale, (center.y - 7.31f) * scale);
        p.lineTo((center.x + 7.31f) * scale, (center.y + 7.31f) * scale);

        paint.setColor(res.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(p, paint);
    }

    @Override
    public boolean matchesAlias(String alias)
    {
        if (alias.equals("target_1_3_ring_black")) return true;

        return false;
    }
}
