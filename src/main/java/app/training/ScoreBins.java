/*
 * Sorts shots into score bins binSize wide and splits the bins into two lists of chart bar
 * entries, separated at a bin label of 80.
 */
package app.training;

import java.util.ArrayList;
import java.util.List;

public class ScoreBins {
    public ArrayList bins;
    public int binSize = 5;
    public List scoreSlices = new ArrayList();
    public List slices = new ArrayList();

    public ScoreBins() {
        ArrayList arrayList = new ArrayList();
        this.bins = arrayList;
        // Labels run downward from 95 in steps of binSize for as long as they stay at or above
        // ShotHistory.windowSize, so bin 0 is labeled 95.
        for (int i = 95; i >= ShotHistory.windowSize; i -= this.binSize) {
            this.bins.add(new ScoreBin(i));
        }
    }

    public void addShot(Shot shot) {
        // The index comes from the distance below 100: a score of 93.4 gives (int)6.6 = 6, and 6 /
        // 5 = 1, the second bin. Any index outside the list, such as one from a score above 105,
        // falls into the last bin.
        int i = ((int) (100.0f - shot.score)) / this.binSize;
        if (i >= 0 && i < this.bins.size()) {
            ((ScoreBin) this.bins.get(i)).addShot(shot);
        } else {
            ((ScoreBin) this.bins.get(this.bins.size() - 1)).addShot(shot);
        }
    }

    public void splitBins() {
        for (ScoreBin scoreBin : (ArrayList<ScoreBin>) this.bins) {
            // Bins labeled below 80 go into slices and the rest into scoreSlices. Each call
            // appends entries without clearing either list.
            if (scoreBin.index < 80) {
                this.slices.add(new com.github.mikephil.charting.data.BarEntry(scoreBin.index, scoreBin.shotCount));
            } else {
                this.scoreSlices.add(new com.github.mikephil.charting.data.BarEntry(scoreBin.index, scoreBin.shotCount));
            }
        }
    }
}
