/*
 * Previews six round one-mark plates in a row, each followed by a two-mark plate on one shared end
 * target, alternating until every pair is done. The odd-index plates all hold the same end
 * rectangle but keep their own mark lists. While the sequence runs, collectPoints shows only the
 * active plate's marks.
 */
package app.targets;

import android.graphics.RectF;

import java.util.ArrayList;

import app.scoring.Point2;

public class PlateTransitionVariationPreview extends PreviewBase {

    private String label = "PreviewPlateTransitionVariation";
    float plateWidth = 80;
    float plateHeight = 80;
    float endWidth = 89;
    float endHeight = 150;
    float gap = 20;

    public PlateTransitionVariationPreview() {
        super();
        bounds.includeX(0);
        // Same 769 by 150 extent as the plain transition preview: the row, a five-gap spacer, then
        // the 89-wide end plate.
        bounds.includeX(plateWidth * 6 + gap * 5 + gap * 5 + endWidth);
        bounds.includeY(0);
        bounds.includeY(endHeight);
        plates.add(new Plate(0, 1, true));
        plates.add(new Plate(1, 2));
        plates.add(new Plate(2, 1, true));
        plates.add(new Plate(3, 2));
        plates.add(new Plate(4, 1, true));
        plates.add(new Plate(5, 2));
        plates.add(new Plate(6, 1, true));
        plates.add(new Plate(7, 2));
        plates.add(new Plate(8, 1, true));
        plates.add(new Plate(9, 2));
        plates.add(new Plate(10, 1, true));
        plates.add(new Plate(11, 2));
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
        RectF re = makeRect(r5.right + gap * scale * 5, 0, endWidth * scale, endHeight * scale);
        plates.get(0).bounds = r0;
        // All six end plates share one RectF instance, so each pair of end marks lands in the same
        // centre and down-right slots.
        plates.get(1).bounds = re;
        plates.get(2).bounds = r1;
        plates.get(3).bounds = re;
        plates.get(4).bounds = r2;
        plates.get(5).bounds = re;
        plates.get(6).bounds = r3;
        plates.get(7).bounds = re;
        plates.get(8).bounds = r4;
        plates.get(9).bounds = re;
        plates.get(10).bounds = r5;
        plates.get(11).bounds = re;
        advance();
    }

    @Override
    public ArrayList<Point2> collectPoints() {
        // While a plate is active, its own live list is returned and earlier end marks on the
        // shared rectangle stay hidden. Once current is null, every plate's marks show together.
        if (current != null)
            return current.points;
        else
            return super.collectPoints();
    }
}
