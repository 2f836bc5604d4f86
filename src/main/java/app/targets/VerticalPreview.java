/*
 * Previews five upright plates that taper outward from a full-size centre plate. Nine two-mark
 * steps alternate between the centre and inner left, inner right, outer left and outer right.
 * While a plate is active, only its own marks are returned.
 */
package app.targets;

import android.graphics.RectF;

import java.util.ArrayList;

import app.scoring.Point2;
import app.shotgun2.BoundingBox;
import app.util.DebugLog;

public class VerticalPreview extends PreviewBase {

    private String label = "PreviewV";
    public float width = 178f;
    public float height = 300f;
    public float gap = 20;

    public VerticalPreview() {
        super();
        bounds.includeX(0);
        // Fixed total width of the layout at scale 1: 124.6 + 151.3 + 178 + 151.3 + 124.6 plus
        // four 20 gaps = 809.8.
        bounds.includeX(809.8f);
        bounds.includeY(0);
        bounds.includeY(height);
        plates.add(new Plate(0, 2));
        plates.add(new Plate(1, 2));
        plates.add(new Plate(2, 2));
        plates.add(new Plate(3, 2));
        plates.add(new Plate(4, 2));
        plates.add(new Plate(5, 2));
        plates.add(new Plate(6, 2));
        plates.add(new Plate(7, 2));
        plates.add(new Plate(8, 2));
        current = plates.get(0);
    }

    @Override
    public void layout() {
        float h = height * scale;
        // Outer plates are 70 percent and inner plates 85 percent of full size. t and t0 centre
        // them vertically, at 45 and 22.5 when the scale is 1.
        float h1 = h * 0.7f;
        float h0 = h * 0.85f;

        float w = width * scale;
        float w1 = w * 0.7f;
        float w0 = w * 0.85f;

        float t = (h - h1) / 2;
        float t0 = (h - h0) / 2;

        RectF r0 = makeRect(0, t, w1, h1);
        RectF r1 = makeRect(r0.right + gap * scale, t0, w0, h0);
        RectF r5 = makeRect(r1.right + gap * scale, 0, w, h);
        RectF r2 = makeRect(r5.right + gap * scale, t0, w0, h0);
        RectF r3 = makeRect(r2.right + gap * scale, t, w1, h1);

        // Box b feeds the log line below, so the computed width can be compared with the 809.8
        // extent.
        BoundingBox b = new BoundingBox();
        b.includeRect(r0);
        b.includeRect(r1);
        b.includeRect(r5);
        b.includeRect(r2);
        b.includeRect(r3);

        DebugLog.logInfo(label, "BOX RANGE: " + b.minX + " to " + b.maxX + " WIDTH: " + b.getWidth());

        // Plates 0, 2, 4, 6 and 8 share the centre rectangle r5, but each keeps its own two marks.
        plates.get(0).bounds = r5;
        plates.get(1).bounds = r1;
        plates.get(2).bounds = r5;
        plates.get(3).bounds = r2;
        plates.get(4).bounds = r5;
        plates.get(5).bounds = r0;
        plates.get(6).bounds = r5;
        plates.get(7).bounds = r3;
        plates.get(8).bounds = r5;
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
