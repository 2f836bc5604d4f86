/*
 * Defines a six-ring field face whose ring scores depend on the name passed to the constructor.
 * The two names checked get their own score sets and spot counts; any other name leaves every ring
 * scoring 0 and spotCount at 0. markedRing 5 makes the innermost 100-unit ring set isX, and a
 * white diagonal cross marks the center.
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

public class NfaaFieldTarget extends ArcheryTarget {
    int lineColor;

    public NfaaFieldTarget(String name) {
        lineColor = R.color.white;
        this.name = name;
        distances.add(20);
        distances.add(35);
        distances.add(50);
        distances.add(65);
        markedRing = 5;
        int[] scores = new int[6];
        if (name.equals("NFAA Field")) {
            spotCount = 7;
            scores[0] = 3;
            scores[1] = 3;
            scores[2] = 4;
            scores[3] = 4;
            scores[4] = 5;
            scores[5] = 5;
        } else if (name.equals("NFAA Expert Field")) {
            spotCount = 8;
            scores[0] = 1;
            scores[1] = 2;
            scores[2] = 3;
            scores[3] = 4;
            scores[4] = 5;
            scores[5] = 5;
        }
        // A raw 2, not converted through dpToPxInt as the other faces do.
        float thin = 2;
        rings.add(new Ring(1000f, center, R.color.black, lineColor, thin, scores[0]));
        rings.add(new Ring(800f, center, null, lineColor, thin, scores[1]));
        // lineColor doubles as the fill here, so the 600-unit ring is filled white over the black
        // outer ring.
        rings.add(new Ring(600f, center, lineColor, lineColor, thin, scores[2]));
        rings.add(new Ring(400f, center, null, R.color.black, thin, scores[3]));
        rings.add(new Ring(200f, center, R.color.black, R.color.black, thin, scores[4]));
        rings.add(new Ring(100f, center, null, lineColor, thin, scores[5]));
    }

    /**
     * The X arms run 7.31 units diagonally from center in each direction, in lineColor (white).
     */
    @Override
    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        float xLen = 7.31f;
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

    /**
     * Only the instance named "NFAA Field" answers to this alias; the Expert instance always
     * returns false.
     */
    @Override
    public boolean matchesAlias(String name) {
        boolean ret = false;
        if (this.name.equals("NFAA Field")) {
            ret = name.equals("target_1_6_ring_black"); 
        }
        return ret;
    }
}
