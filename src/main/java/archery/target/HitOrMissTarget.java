/*
 * Defines a two-ring face: a red outer ring scoring 0 and a yellow center a quarter of its
 * diameter scoring 1, so only a yellow hit counts, with a small cross at the center.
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

public class HitOrMissTarget extends ArcheryTarget {
    int lineColor;

    public HitOrMissTarget() {
        lineColor = R.color.ring_black;
        float edge = Utilities.dpToPxInt(2);
        distances.add(30);
        distances.add(96);
        setSize(new Size(1000f * scaleFactor, 1000f * scaleFactor));
        rings.add(new Ring(1000f, null, R.color.hitmiss_red, lineColor, edge, 0));
        rings.add(new Ring(250f, null, R.color.hitmiss_yellow, lineColor, edge, 1));
        spotCount = 14;
        name = "Hit or miss";
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        // Half-length of each cross arm in target units, giving an 8.38-unit cross centred on the
        // canvas origin rather than on the center field.
        float vRing = 4.19f;
        Path vertical = new Path();
        vertical.moveTo(0f, -vRing * scale);
        vertical.lineTo(0f, vRing * scale);
        paint.setColor(resources.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(vertical, paint);
        Path horizontal = new Path();
        horizontal.moveTo(-vRing * scale, 0f);
        horizontal.lineTo(vRing * scale, 0f);
        paint.setColor(resources.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(horizontal, paint);
    }
}
