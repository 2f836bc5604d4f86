/*
 * Previews three round one-mark plates with an empty slot between each pair, visited left to
 * right.
 */
package app.targets;

import android.graphics.RectF;

public class ThreePlatesPreview extends PreviewBase {

    private String label = "PreviewThreePlates";
    float plateWidth = 80;
    float plateHeight = 80;
    float gap = 20;

    public ThreePlatesPreview() {
        super();
        bounds.includeX(0);
        // Extent: five slots and four gaps, 80 * 5 + 20 * 4 = 480 wide, which matches the right
        // edge of r3.
        bounds.includeX(plateWidth * 5 + gap * 4);
        bounds.includeY(0);
        bounds.includeY(plateHeight);
        plates.add(new Plate(0, 1, true));
        plates.add(new Plate(1, 1, true));
        plates.add(new Plate(2, 1, true));
        current = plates.get(0);
    }

    @Override
    public void layout() {
        float w = plateWidth * scale;
        float h = plateHeight * scale;
        RectF r0 = makeRect(0, 0, w, h);
        RectF r1 = makeRect(r0.right + gap * scale, 0, w, h);
        // The chain runs r0, r1, r5, r2, r3, r4, so r5 is the third slot and r3 the fifth. At
        // scale 1 the plates land at x 0, 200 and 400.
        RectF r5 = makeRect(r1.right + gap * scale, 0, w, h);
        RectF r2 = makeRect(r5.right + gap * scale, 0, w, h);
        RectF r3 = makeRect(r2.right + gap * scale, 0, w, h);
        RectF r4 = makeRect(r3.right + gap * scale, 0, w, h);
        plates.get(0).bounds = r0;
        plates.get(1).bounds = r5;
        plates.get(2).bounds = r3;
        advance();
    }
}
