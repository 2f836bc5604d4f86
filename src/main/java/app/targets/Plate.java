/*
 * Holds one target plate in a preview: its scaled rectangle, how many marks it needs, and the
 * marks placed so far. Callers set bounds before adding points, then check isComplete to decide
 * when to move on. addPoint spreads successive marks around the plate centre in a fixed pattern.
 * draw paints the plate as highlighted or idle, as a circle or a rectangle.
 */
package app.targets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.scoring.Point2;
import app.util.Utilities;

public class Plate {
    public int index;

    /**
     * When true, draw renders a circle inscribed in bounds instead of a rectangle.
     */
    public boolean round = false;
    public RectF bounds;
    /**
     * isComplete compares the mark count to this value exactly, so zero makes an empty plate count
     * as complete.
     */
    public int pointsRequired;
    /**
     * Added to points.size() to pick the slot in addPoint's pattern. Both constructors start it at
     * 0.
     */
    public int pointOffset;
    public ArrayList<Point2> points = new ArrayList<>();
    public boolean active = true;
    private String text = null;

    public Plate(int index, int required) {
        pointOffset = 0;
        this.index = index;
        this.pointsRequired = required;
    }

    public Plate(int index, int required, boolean round) {
        pointOffset = 0;
        this.index = index;
        this.pointsRequired = required;
        this.round = round;
    }

    //adds a point at the plate center, shifted so successive points don't overlap
    public void addPoint(float spacing) {
        // bounds must already be set, or this throws. spacing is the preview scale, so the offsets
        // grow with the layout.
        float px = bounds.centerX();
        float py = bounds.centerY();
        // Slot 0 is the centre, slots 1 to 4 are the diagonal corners, and slot 5 is half-way up
        // and right. Any other slot falls through the switch and stays at the centre. Example:
        // centre (100,50), scale 2, second mark gives slot 1, offset 20, point (120,70).
        int which = pointOffset + points.size();
        float offset = 10 * spacing;
        switch (which) {
            case 5:
                //half offset up and right
                double half = spacing * 10.0f * 0.5;
                px = (float) (px + half);
                py = (float) (py - half);
                break;

            case 4:
                //offset up and right
                px = px + offset;
                py = py - offset;
                break;

            case 3:
                //offset up and left
                px = px - offset;
                py = py - offset;
                break;

            case 2:
                //offset down and left
                px = px - offset;
                py = py + offset;
                break;

            case 1:
                //offset down and right
                px = px + offset;
                py = py + offset;
                break;

            case 0:
                //no offset
                break;
        }
        Point2 point = new Point2(px, py);
        points.add(point);
    }

    public void clearPoints() {
        points.clear();
    }

    public Point2 firstPoint() {
        if (points.size() == 0)
            return null;
        return points.get(0);
    }

    public boolean isComplete() {
        // Uses exact equality, so a plate given more marks than it needs never reports complete.
        return (points.size() == pointsRequired);
    }


    /**
     * Changes the shared paint's style, color, alpha and stroke width and leaves them changed. A
     * null bounds draws nothing.
     */
    public void draw(Canvas canvas, Context context, Paint paint, boolean fill) {
        if (bounds == null)
            return;
        // Radius of the largest circle that fits the smaller side, used for round plates.
        float rad = Math.min(bounds.width(), bounds.height()) / 2;
        if (fill) {
            // On a highlighted plate, a label, if set, replaces the shape and is drawn with its
            // baseline at the centre.
            if (text != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(Utilities.dpToPx(36));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
                paint.setColor(ContextCompat.getColor(context, R.color.mantisRed));
                canvas.drawText(text, bounds.centerX(), bounds.centerY(), paint);
            } else {
                paint.setColor(ContextCompat.getColor(context, R.color.cellGray));
                paint.setStyle(Paint.Style.FILL);
                // setColor resets alpha, so alpha is set after it. fill is true in this branch,
                // giving 0.7 * 255 truncated to 178.
                paint.setAlpha((int) ((fill ? .7 : .3) * 255));
                paint.setStrokeWidth(Utilities.dpToPx(1));
                if (round)
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), rad, paint);
                else
                    canvas.drawRect(bounds, paint);
                // The outline is drawn after the fill so the 3 dp red stroke sits on top at full
                // opacity.
                paint.setColor(ContextCompat.getColor(context, R.color.mantisRed));
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(255);
                paint.setStrokeWidth(Utilities.dpToPx(3));
                if (round)
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), rad, paint);
                else
                    canvas.drawRect(bounds, paint);
            }
        } else {
            // On an idle plate, a labelled plate draws nothing. Any other plate gets an opaque
            // gray fill and a faint 1 dp outline at alpha 204, about 80 percent.
            if (text != null) {
                return;
            }
            paint.setColor(ContextCompat.getColor(context, R.color.mantisGray));
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(255);
            paint.setStrokeWidth(Utilities.dpToPx(1));
            if (round)
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), rad, paint);
            else
                canvas.drawRect(bounds, paint);
            paint.setColor(ContextCompat.getColor(context, R.color.whiteSlight));
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(204);
            paint.setStrokeWidth(Utilities.dpToPx(1));
            if (round)
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), rad, paint);
            else
                canvas.drawRect(bounds, paint);
        }
    }
}
