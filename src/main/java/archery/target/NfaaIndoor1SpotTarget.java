/*
 * Defines a four-ring blue face with a white center, used on its own when origin is null or as one
 * spot of a composite when origin is given. As a spot, scaleFactor 0.368 shrinks it to 368 x 368,
 * and center moves to origin plus half that size, so the rings sit in parent coordinates.
 * markedRing 3 makes the innermost ring set isX.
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

public class NfaaIndoor1SpotTarget extends ArcheryTarget {
    int lineColor;

    public NfaaIndoor1SpotTarget(Point2 origin) {
        lineColor = R.color.ring_black;
        distances.add(40);
        this.origin = origin;
        if (origin != null) {
            scaleFactor = 0.368f;
        }
        // Pixel stroke width shared by every ring.
        int blueRim = Utilities.dpToPxInt(2);
        int blueEye = blueRim;
        // Must run after scaleFactor is set and before center is computed, since center uses size.
        setSize(new Size(1000f * scaleFactor, 1000f * scaleFactor));
        if (origin != null) {
            center = new Point2(origin.x + size.width / 2f, origin.y + size.height / 2f);
        }
        // The outer two rings score 4 and the inner two score 5; the 750-unit ring has no fill, so
        // the blue shows through.
        rings.add(new Ring(1000f * scaleFactor, center, R.color.ring_nfaa_5_blue, R.color.ring_nfaa_5_blue, blueRim, 4));
        rings.add(new Ring(750f * scaleFactor, center, null, R.color.white, blueEye, 4));
        rings.add(new Ring(500f * scaleFactor, center, R.color.white, R.color.white, blueEye, 5));
        rings.add(new Ring(250f * scaleFactor, center, R.color.white, lineColor, blueEye, 5));
        markedRing = 3;
        name = "NFAA Indoor 1 Spot";
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        // Arm half-length shrinks with scaleFactor: 62 units standalone, about 22.8 as a spot.
        float xLen = 62f * scaleFactor;
        Path x = new Path();
        x.moveTo((center.x + xLen) * scale, (center.y - xLen) * scale);
        x.lineTo((center.x - xLen) * scale, (center.y + xLen) * scale);
        paint.setColor(resources.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(x, paint);
        Path y = new Path();
        y.moveTo((center.x - xLen) * scale, (center.y - xLen) * scale);
        y.lineTo((center.x + xLen) * scale, (center.y + xLen) * scale);
        paint.setColor(resources.getColor(lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * scale);
        canvas.drawPath(y, paint);
    }

    @Override
    public boolean matchesAlias(String name) {
        return name.equals("blue_1_4_ring");
    }
}
