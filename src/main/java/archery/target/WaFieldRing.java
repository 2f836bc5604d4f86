/*
 * Describes one six-entry field face that is scaled down when placed at an origin inside a
 * composite, and draws a small cross at its centre. The constructor sets the scale factor, then
 * the size, then the centre, and the rings capture that centre. The order of these steps therefore
 * matters.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;

import app.scoring.Point2;
import app.scoring.Size;
import app.util.Utilities;

public class WaFieldRing extends ArcheryTarget
{
    int lineColor = R.color.black;

    public WaFieldRing(Point2 origin)
    {
        this.distances.add(20);
        this.distances.add(40);
        this.distances.add(60);
        this.distances.add(80);

        this.origin = origin;

        // Only a placed spot is scaled. With an origin, 1000 × 0.479 gives a 479 by 479 size, and
        // the centre sits at the origin plus 239.5 on each axis. Without an origin, center is not
        // assigned here, and the rings receive whatever center already holds.
        if (origin != null)
            this.scaleFactor = .479f;

        this.setSize(new Size(1000 * this.scaleFactor, 1000 * this.scaleFactor));

        if (origin != null)
            this.center = new Point2(origin.x + (this.size.width / 2f),
                    origin.y + (this.size.height / 2f));

        this.rings.add(new Ring(this.scaleFactor * 1000, center, this.lineColor, R.color.white, 2, 3));
        this.rings.add(new Ring(this.scaleFactor * 800, center, null, R.color.white, 2, 3));
        this.rings.add(new Ring(this.scaleFactor * 600, center, null, R.color.white, 2, 4));
        this.rings.add(new Ring(this.scaleFactor * 400, center, null, R.color.white, 2, 4));
        this.rings.add(new Ring(this.scaleFactor * 200, center, R.color.ring_10_yellow, this.lineColor, 2, 5));
        this.rings.add(new Ring(this.scaleFactor * 100, center, null, this.lineColor, 2, 5));

        this.markedRing = 5;

        this.spotCount = 13;
        
        this.name = "WA Field";
    }

    @Override
    protected void drawCrosshair(Context context, android.graphics.Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // Each arm reaches 0.479 × 10 / 2 = 2.395 units from the centre on a placed spot.
        // Coordinates and stroke width are both multiplied by scale, so the cross tracks the drawn
        // rings.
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
}
