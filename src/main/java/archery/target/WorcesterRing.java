/*
 * Defines a standalone five-entry face built without an origin or centre, and adds its own
 * centre-cross drawing. Ring drawing and scoring come from inherited ArcheryTarget behaviour,
 * since neither is overridden here.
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

public class WorcesterRing extends ArcheryTarget
{
    int lineColor = R.color.ring_black;

    public WorcesterRing()
    {
        this.distances.add(40);

        float strokeWidth = Utilities.dpToPx(2);

        // Sizes step down by 200, from 1000 to 200. Only the first and last entries pass a
        // non-null third colour argument.
        this.rings.add(new Ring(1000, null, this.lineColor, R.color.ring_white, strokeWidth, 1));
        this.rings.add(new Ring(800, null, null, R.color.ring_white, strokeWidth, 2));
        this.rings.add(new Ring(600, null, null, R.color.ring_white, strokeWidth, 3));
        this.rings.add(new Ring(400, null, null, R.color.ring_white, strokeWidth, 4));
        this.rings.add(new Ring(200, null, R.color.ring_white, R.color.ring_white, strokeWidth, 5));

        this.spotCount = 12;

        this.name = "Worcester";
    }

    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF clipArea)
    {
        // Each arm reaches a fixed 10.5 units from the centre, not derived from a scale factor, so
        // each line is 21 units long before it is multiplied by scale. Colour and width are set
        // again before each of the two paths.
        float strokeLength = 10.5f;

        Path path = new Path();
        path.moveTo(this.center.x * this.scale, (this.center.y - strokeLength) * this.scale);
        path.lineTo(this.center.x * this.scale, (this.center.y + strokeLength) * this.scale);
        paint.setColor(resources.getColor(this.lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * this.scale);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo((this.center.x - strokeLength) * this.scale, this.center.y * this.scale);
        path.lineTo((this.center.x + strokeLength) * this.scale, this.center.y * this.scale);
        paint.setColor(resources.getColor(this.lineColor));
        paint.setStrokeWidth(Utilities.dpToPxInt(2) * this.scale);
        canvas.drawPath(path, paint);
    }
}
