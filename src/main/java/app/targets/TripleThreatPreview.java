/*
 * Previews three boxes, each with a three-mark middle plate, a one-mark base plate and a one-mark
 * small top plate at the same offsets from the box corner. The boxes are visited centre first,
 * then left, then right. Within each box the order is middle, base, top. The extra plates only
 * carry the box outlines.
 */
package app.targets;

import android.graphics.RectF;

public class TripleThreatPreview extends PreviewBase {

    private String label = "PreviewTripleThreat";
    public float height = 300f;
    public float width = 178f;
    public float gap = 60;

    public TripleThreatPreview() {
        super();
        bounds.includeX(0);
        // Extent: 178 * 3 + 60 * 2 = 654 wide and 300 tall.
        bounds.includeX(width * 3 + gap * 2);
        bounds.includeY(0);
        bounds.includeY(height);
        //three plates per box, laid out identically in each box
        plates.add(new Plate(0, 3));
        plates.add(new Plate(1, 1));
        plates.add(new Plate(2, 1));
        plates.add(new Plate(3, 3));
        plates.add(new Plate(4, 1));
        plates.add(new Plate(5, 1));
        plates.add(new Plate(6, 3));
        plates.add(new Plate(7, 1));
        plates.add(new Plate(8, 1));
        current = plates.get(0);
        //extra plates draw the boxes
        extraPlates.add(new Plate(0, 0));
        extraPlates.add(new Plate(0, 0));
        extraPlates.add(new Plate(0, 0));
    }

    @Override
    public void layout() {
        float w = width * scale;
        float h = height * scale;
        //plate LWHs
        //layer1
        float pl1w = 78 * scale;
        float pl1h = 41 * scale;
        //layer2
        float pl2w = 78 * scale;
        float pl2h = 78 * scale;
        //layer3
        float pl3w = 40 * scale;
        float pl3h = 40 * scale;
        //plate location offsets
        //layer2
        float l2x = 50 * scale;
        float l2y = 90 * scale;
        //layer3
        float l3x = 68 * scale;
        float l3y = 14 * scale;
        //layer1 (base)
        float l1xb = 50 * scale;
        float l1yb = 227 * scale;
        RectF r0 = makeRect(0, 0, w, h);
        // At scale 1 the boxes start at x 0, 238 and 476.
        RectF r1 = makeRect(r0.right + gap * scale, 0, w, h);
        RectF r2 = makeRect(r1.right + gap * scale, 0, w, h);
        extraPlates.get(0).bounds = r0;
        extraPlates.get(1).bounds = r1;
        extraPlates.get(2).bounds = r2;
        // The three marks on the 78-square middle plate take addPoint's centre, down-right and
        // down-left slots.
        plates.get(0).bounds = makeRect(r1.left + l2x, r1.top + l2y, pl2w, pl2h);
        plates.get(1).bounds = makeRect(r1.left + l1xb, r1.top + l1yb, pl1w, pl1h);
        plates.get(2).bounds = makeRect(r1.left + l3x, r1.top + l3y, pl3w, pl3h);
        plates.get(3).bounds = makeRect(r0.left + l2x, r0.top + l2y, pl2w, pl2h);
        plates.get(4).bounds = makeRect(r0.left + l1xb, r0.top + l1yb, pl1w, pl1h);
        plates.get(5).bounds = makeRect(r0.left + l3x, r0.top + l3y, pl3w, pl3h);
        plates.get(6).bounds = makeRect(r2.left + l2x, r2.top + l2y, pl2w, pl2h);
        plates.get(7).bounds = makeRect(r2.left + l1xb, r2.top + l1yb, pl1w, pl1h);
        plates.get(8).bounds = makeRect(r2.left + l3x, r2.top + l3y, pl3w, pl3h);
        advance();
    }
}
