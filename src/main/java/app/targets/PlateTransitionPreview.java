/*
 * Previews two round one-mark plates followed by a tall end plate that needs three marks and sits
 * well to the right of the row.
 */
package app.targets;

import android.graphics.RectF;

public class PlateTransitionPreview extends PreviewBase {

    private String label = "PreviewPlateTransition";
    float plateWidth = 80;
    float plateHeight = 80;
    float endWidth = 89;
    float endHeight = 150;
    float gap = 20;

    public PlateTransitionPreview() {
        super();
        bounds.includeX(0);
        // Extent: six 80 plates, five 20 gaps, a five-gap spacer and the 89-wide end plate, so 580
        // + 100 + 89 = 769 wide and 150 tall.
        bounds.includeX(plateWidth * 6 + gap * 5 + gap * 5 + endWidth);
        bounds.includeY(0);
        bounds.includeY(endHeight);
        plates.add(new Plate(0, 1, true));
        plates.add(new Plate(1, 1, true));
        plates.add(new Plate(2, 3));
        current = plates.get(0);
    }

    @Override
    public void layout() {
        float w = plateWidth * scale;
        float h = plateHeight * scale;
        RectF r0 = makeRect(0, 0, w, h);
        RectF r1 = makeRect(r0.right + gap * scale, 0, w, h);
        RectF r2 = makeRect(r1.right + gap * scale, 0, w, h);
        RectF r3 = makeRect(r2.right + gap * scale, 0, w, h);
        RectF r4 = makeRect(r3.right + gap * scale, 0, w, h);
        RectF r5 = makeRect(r4.right + gap * scale, 0, w, h);
        // The end plate starts five gaps past the sixth slot. At scale 1 it spans x 680 to 769,
        // which matches the constructor's extent.
        RectF re = makeRect(r5.right + gap * scale * 5, 0, endWidth * scale, endHeight * scale);
        plates.get(0).bounds = r0;
        plates.get(1).bounds = r1;
        plates.get(2).bounds = re;
        advance();
    }
}
