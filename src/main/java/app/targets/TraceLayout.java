/*
 * Lays out three equal plates in one row and assigns them to five plates, so the fourth and fifth
 * plates reuse the second and first rectangles and the sequence runs left, middle, right, middle,
 * left. The constructor sets unscaled bounds; layout() applies scale and then calls advance().
 */
package app.targets;

import android.graphics.RectF;

import java.util.ArrayList;

public class TraceLayout extends PreviewBase {
    public float itemWidth = 178;
    public float itemHeight = 300;
    public float itemGap = 20;


    /*
        TraceLayout()
    */
    public TraceLayout() {
        bounds.includeX(0);
        // Total width is three items plus two gaps: 3 × 178 + 2 × 20 = 574 units.
        bounds.includeX((itemWidth * 3) + (itemGap * 2));
        bounds.includeY(0);
        bounds.includeY(itemHeight);

        // Five plates; the last two reuse the first two rectangles.
        plates.add(new Plate(0, 1));
        plates.add(new Plate(1, 2));
        plates.add(new Plate(2, 3));
        plates.add(new Plate(3, 4));
        plates.add(new Plate(4, 5));

        // Set the current tile.
        current = (Plate) plates.get(0);
    }

    /*
        layout()
    */
    @Override
    public void layout() {
        // Create final rectangles.
        RectF plate1 = makeRect(0, 0,
                            itemWidth * scale, itemHeight * scale);
        RectF plate2 = makeRect(plate1.right + (itemGap * scale), 0,
                itemWidth * scale, itemHeight * scale);
        RectF plate3 = makeRect(plate2.right + (itemGap * scale), 0,
                itemWidth * scale, itemHeight * scale);

        // Set the rectangles on the plates.
        Plate plate = (Plate) plates.get(0);
        plate.bounds = plate1;

        plate = (Plate) plates.get(1);
        plate.bounds = plate2;

        plate = (Plate) plates.get(2);
        plate.bounds = plate3;

        plate = (Plate) plates.get(3);
        // Plates 3 and 4 hold the same RectF objects as plates 1 and 0, so any later change to one
        // rectangle shows on both plates.
        plate.bounds = plate2;

        plate = (Plate) plates.get(4);
        plate.bounds = plate1;

        // Advance layout.
        advance();
    }

    /*
        collectPoints()
    */
    @Override
    public ArrayList collectPoints() {
        // The current plate's points take precedence over the base collection.
        if (current != null) {
            return (ArrayList) this.current.points;
        }
        return super.collectPoints();
    }

}
