/*
 * Defines a three-ring blowpipe face of blue, red and yellow bands scoring 3, 5 and 7, with the
 * diameters splitting 1000 units into thirds.
 */
package archery.target;

import com.velrazo.croberts.mantis.R;

import app.scoring.Size;
import app.util.Utilities;

public class DbscBlowpipeTarget extends ArcheryTarget {
    int lineColor;

    public DbscBlowpipeTarget() {
        lineColor = R.color.ring_black;
        distances.add(18);
        float edge = Utilities.dpToPxInt(2);
        // scaleFactor is still 1 here, so the size is 1000 x 1000.
        setSize(new Size(1000f * scaleFactor, 1000f * scaleFactor));
        rings.add(new Ring(1000f, null, R.color.DBSC_blue, lineColor, edge, 3));
        rings.add(new Ring(666.66f, null, R.color.DBSC_red, lineColor, edge, 5));
        rings.add(new Ring(333.33f, null, R.color.DBSC_yellow, lineColor, edge, 7));
        spotCount = 28;
        name = "DBSC Blowpipe";
    }
}
