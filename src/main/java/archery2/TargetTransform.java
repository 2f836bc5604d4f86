/*
 * Converts points between screen and normalized positions, using scaleX and scaleY against the
 * pixel size given at construction. toNormalized returns a rescaled point whose previous holds a
 * position centered on 0.5. When previous is present, toScreen uses it to give absolute screen
 * coordinates: previous x 0.5 with scaleX 200 gives 0. Both scales start at 0 and must be set
 * before use.
 */
package archery2;

import app.scoring.Point2;

public class TargetTransform
{

    public float scaleY = 0.0f;
    public float scaleX = 0.0f;

    private float heightPx = 0.0f;
    private float widthPx = 0.0f;


    public TargetTransform(float width, float height)
    {
        heightPx = height;
        widthPx = width;
    }

    public Point2 toScreen(Point2 pt)
    {
        float x = pt.x * scaleX / widthPx;  // in relative scale in screen

        float y = pt.y * scaleY / heightPx;  // in relative scale in screen

        if (pt.previous != null)
        {
            x = pt.previous.x * scaleX - (scaleX / 2);  // in absolute screen coordinates
            y = pt.previous.y * scaleY - (scaleY / 2);
        }

        return new Point2(x, y);
    }

    public Point2 toNormalized(Point2 pt)
    {
        float unit_x = pt.x * widthPx / scaleX;
        float unit_y = pt.y * heightPx / scaleY;

        Point2 tRel = new Point2(unit_x, unit_y);

        // normalized position with the center at (0.5, 0.5)
        tRel.previous = new Point2(0.5f + tRel.x / widthPx, 0.5f + tRel.y / heightPx);

        return tRel;
    }
}
