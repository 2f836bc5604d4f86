/*
 * Previews five two-mark plates: three boxes on a bottom row and one box above the centre. The
 * order is bottom left, bottom centre, bottom right, the top box, then bottom left again. While a
 * plate is active, only its own marks are returned.
 */
package app.targets;

import android.graphics.RectF;

import java.util.ArrayList;

import app.scoring.Point2;

public class PyramidPreview extends PreviewBase {

    private String label = "PreviewPyramid";
    public float width = 178f;
    public float height = 300f;
    public float gap = 60;

    public PyramidPreview() {
        super();
        bounds.includeX(0);
        bounds.includeX(width * 3 + gap * 2);
        bounds.includeY(0);
        // Extent: 178 * 3 + 60 * 2 = 654 wide and 300 * 2 + 60 = 660 tall.
        bounds.includeY(height * 2 + gap);
        plates.add(new Plate(0, 2));
        plates.add(new Plate(1, 2));
        plates.add(new Plate(2, 2));
        plates.add(new Plate(3, 2));
        plates.add(new Plate(4, 2));
        current = plates.get(0);
    }

    @Override
    public void layout() {
        // The bottom row starts one box height plus a gap down, at y 360 when the scale is 1.
        float h = height + gap;
        h *= scale;
        float w = width * scale;
        float h2 = height * scale;

        RectF drlbox = makeRect(0, h, w, h2);
        RectF drcbox = makeRect(drlbox.right + gap * scale, h, w, h2);
        RectF drrbox = makeRect(drcbox.right + gap * scale, h, w, h2);

        RectF rcBox = makeRect(drlbox.right + gap * scale, 0, w, h2);

        plates.get(0).bounds = drlbox;
        plates.get(1).bounds = drcbox;
        plates.get(2).bounds = drrbox;
        plates.get(3).bounds = rcBox;
        plates.get(4).bounds = drlbox;

        advance();
    }

    @Override
    public ArrayList<Point2> collectPoints() {
        if (current != null)
            return current.points;
        else
            return super.collectPoints();
    }
}
