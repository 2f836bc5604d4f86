/*
 * Previews six round one-mark plates in a single row, visited left to right. layout places the
 * scaled slots and puts the first mark down.
 */
package app.targets;

import android.graphics.RectF;

public class SixPlatesPreview extends PreviewBase {

    private String label = "PreviewSixPlates";
    float plateWidth = 80;
    float plateHeight = 80;
    float gap = 20;

    public SixPlatesPreview() {
        super();
        bounds.includeX(0);
        // Extent: 80 * 6 + 20 * 5 = 580 wide and 80 tall.
        bounds.includeX(plateWidth * 6 + gap * 5);
        bounds.includeY(0);
        bounds.includeY(plateHeight);
        plates.add(new Plate(0, 1, true));
        plates.add(new Plate(1, 1, true));
        plates.add(new Plate(2, 1, true));
        plates.add(new Plate(3, 1, true));
        plates.add(new Plate(4, 1, true));
        plates.add(new Plate(5, 1, true));
        current = plates.get(0);
    }

    @Override
    public void layout() {
        float w = plateWidth * scale;
        float h = plateHeight * scale;
        RectF r0 = makeRect(0, 0, w, h);
        // Each slot starts one scaled gap past the previous right edge. At scale 1 the left edges
        // are 0, 100, 200, 300, 400 and 500.
        RectF r1 = makeRect(r0.right + gap * scale, 0, w, h);
        RectF r2 = makeRect(r1.right + gap * scale, 0, w, h);
        RectF r3 = makeRect(r2.right + gap * scale, 0, w, h);
        RectF r4 = makeRect(r3.right + gap * scale, 0, w, h);
        RectF r5 = makeRect(r4.right + gap * scale, 0, w, h);
        plates.get(0).bounds = r0;
        plates.get(1).bounds = r1;
        plates.get(2).bounds = r2;
        plates.get(3).bounds = r3;
        plates.get(4).bounds = r4;
        plates.get(5).bounds = r5;
        // advance comes last because it needs the plates' bounds to place the first mark.
        advance();
    }
}
