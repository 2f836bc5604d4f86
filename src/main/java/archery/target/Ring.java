/*
 * Describes one scoring circle with its score, center, colors and stroke width. The constructor
 * takes a diameter and stores half of it as radius. containsPoint tests in unscaled target units,
 * while draw multiplies by the scale that the owning target sets before each draw.
 */
package archery.target;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.scoring.Point2;
import app.util.DebugLog;
import app.util.Utilities;

public class Ring {
    public int score;
    public float radius;
    public float centerX;
    public float centerY;
    public int strokeColor;
    public Integer fillColor;
    public float scale;
    public float strokeWidth;

    /**
     * A null position leaves the center at (0, 0).
     */
    public Ring(float outerRadius, Point2 position, Integer fillColor, int strokeColor, float strokeWidth, int score) {
        centerX = 0f;
        centerY = 0f;
        this.strokeWidth = 1;
        radius = outerRadius / 2f;
        if (position != null) {
            centerX = position.x;
            centerY = position.y;
        }
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.score = score;
    }

    /**
     * Strictly less than the radius, so a point exactly on the edge is outside. The log line is
     * written only on a hit.
     */
    public boolean containsPoint(Point2 point) {
        Point2 center = new Point2(centerX, centerY);
        double distance = Utilities.pointDistance(center, point);
        if (distance < radius) {
            DebugLog.logInfo("ArcherySection", "SCORE POINT: " + distance + " < " + radius + " for score " + score + " " + point + " in " + centerX + ", " + centerY);
        }
        return distance < radius;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(centerX * scale, centerY * scale, radius * scale, paint);
    }
}
