/*
 * Defines the Beursault face: eight concentric white rings with black outlines scoring 1 to 4 in
 * pairs, outermost first, with a full-width cross through the center.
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

public class BeursaultTarget extends ArcheryTarget {
    int lineColor;

    /**
     * The first Ring argument is a diameter, which Ring halves into a radius. The stroke widths
     * are pixel values from dpToPxInt and are multiplied again by scale in drawRings. The outer,
     * fifth and innermost rings use the wider stroke.
     */
    public BeursaultTarget() {
        lineColor = R.color.ring_black;
        distances.add(48);
        float edge = Utilities.dpToPxInt(4);
        float thin = Utilities.dpToPxInt(2);
        // concentric rings
        rings.add(new Ring(1000, null, R.color.ring_white, lineColor, edge, 1));
        rings.add(new Ring(820.68f, null, R.color.ring_white, lineColor, thin, 1));
        rings.add(new Ring(641.36f, null, R.color.ring_white, lineColor, thin, 2));
        rings.add(new Ring(462.03f, null, R.color.ring_white, lineColor, thin, 2));
        rings.add(new Ring(282.72f, null, R.color.ring_white, lineColor, edge, 3));
        rings.add(new Ring(197.16f, null, R.color.ring_white, lineColor, thin, 3));
        rings.add(new Ring(139.35f, null, R.color.ring_white, lineColor, thin, 4));
        rings.add(new Ring(62.18f, null, R.color.ring_white, lineColor, edge, 4));
        spotCount = 23;
        name = "Beursault";
    }

    /**
     * Each line runs from center - 500 to center + 500 units, matching the 1000-unit outer
     * diameter, so the cross spans the whole face. Coordinates and stroke width are multiplied by
     * scale because the canvas is in pixels.
     */
    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        Path x = new Path();
        x.moveTo((center.x - 500f) * scale, center.y * scale);
        x.lineTo((center.x + 500f) * scale, center.y * scale);
        paint.setColor(resources.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(x, paint);
        Path y = new Path();
        y.moveTo(center.x * scale, (center.y - 500f) * scale);
        y.lineTo(center.x * scale, (center.y + 500f) * scale);
        paint.setColor(resources.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(y, paint);
    }
}
