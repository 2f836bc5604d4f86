/*
 * Previews two boxes side by side, each with a large two-mark plate and a small one-mark plate
 * above it. The order is the large plate in the left box, the large plate in the right box, then
 * the small plate in the right box and the small plate in the left box. The extra plates only
 * carry the box outlines.
 */
package app.targets;

import android.graphics.RectF;

public class BoxPreview extends PreviewBase {

    private String label = "PreviewBox";
    public float width = 178f;
    public float height = 300f;
    public float gap = 60;

    public BoxPreview() {
        super();
        bounds.includeX(0);
        // Unscaled extent: two 178-wide boxes and one 60 gap give 0..416 across and 0..300 down.
        bounds.includeX(width * 2 + gap);
        bounds.includeY(0);
        bounds.includeY(height);
        plates.add(new Plate(0, 2));
        plates.add(new Plate(1, 2));
        plates.add(new Plate(2, 1));
        plates.add(new Plate(3, 1));
        current = plates.get(0);
        //extra plates draw the boxes
        extraPlates.add(new Plate(0, 0));
        extraPlates.add(new Plate(0, 0));
    }

    @Override
    public void layout() {
        float w = width * scale;
        float h = height * scale;
        float l2a = 78 * scale;
        float l2b = 40 * scale;
        float oxa = 50 * scale;  //space from left side of box to the large plate
        float oya = 90 * scale;
        float oxc = 68 * scale;  //space from left side of box to the small plate
        float oyc = 14 * scale;
        RectF r0 = makeRect(0, 0, w, h);
        RectF r1 = makeRect(r0.right + gap * scale, 0, w, h);
        extraPlates.get(0).bounds = r0;
        extraPlates.get(1).bounds = r1;
        // Offsets are measured from each box's corner. At scale 1 the left large plate spans
        // (50,90)-(128,168) and the left small plate spans (68,14)-(108,54).
        plates.get(0).bounds = makeRect(r0.left + oxa, r0.top + oya, l2a, l2a);
        plates.get(1).bounds = makeRect(r1.left + oxa, r1.top + oya, l2a, l2a);
        plates.get(2).bounds = makeRect(r1.left + oxc, r1.top + oyc, l2b, l2b);
        plates.get(3).bounds = makeRect(r0.left + oxc, r0.top + oyc, l2b, l2b);
        advance();
    }
}
