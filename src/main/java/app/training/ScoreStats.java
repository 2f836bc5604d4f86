/*
 * Groups shot scores by target sector for a radar chart. The constructor creates eight
 * accumulators and maps sectors 8 and 9 onto sector 7's and 12 and 13 onto sector 11's, so those
 * sectors share one running average. groups keeps the eight in a fixed chart order. recordShot
 * routes each shot by the sector ScoreLabel.getSector returns, and updateChart rebuilds the value
 * and label lists from groups.
 */
package app.training;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import com.github.mikephil.charting.data.RadarEntry;

public class ScoreStats {
    public Hashtable byIndex = new Hashtable();
    public ArrayList groups = new ArrayList();
    public ArrayList chartValues = new ArrayList();
    public ArrayList chartLabels = new ArrayList();
    public ScoreStats() {
        byIndex.put(2, new ScoreAccumulator(2));
        byIndex.put(6, new ScoreAccumulator(6));
        byIndex.put(4, new ScoreAccumulator(4));
        byIndex.put(7, new ScoreAccumulator(7));
        byIndex.put(3, new ScoreAccumulator(3));
        byIndex.put(11, new ScoreAccumulator(11));
        byIndex.put(5, new ScoreAccumulator(5));
        byIndex.put(10, new ScoreAccumulator(10));
        byIndex.put(9, (ScoreAccumulator)byIndex.get(7));
        byIndex.put(8, (ScoreAccumulator)byIndex.get(7));
        byIndex.put(13, (ScoreAccumulator)byIndex.get(11));
        byIndex.put(12, (ScoreAccumulator)byIndex.get(11));
        groups.add((ScoreAccumulator)byIndex.get(2));
        groups.add((ScoreAccumulator)byIndex.get(6));
        groups.add((ScoreAccumulator)byIndex.get(4));
        groups.add((ScoreAccumulator)byIndex.get(7));
        groups.add((ScoreAccumulator)byIndex.get(3));
        groups.add((ScoreAccumulator)byIndex.get(11));
        groups.add((ScoreAccumulator)byIndex.get(5));
        groups.add((ScoreAccumulator)byIndex.get(10));
    }
    public void recordShot(Shot shot) {
        // Sector 1 is dropped. Any sector outside 1 to 13 has no key, so byIndex returns null and
        // the addSample call throws.
        int sector = ScoreLabel.getSector(shot.score, shot.angle, shot.gunType, shot.rightHanded);

        // sector 1 is not tracked
        if ( sector == 1 ){
            return;
        }
        ((ScoreAccumulator)byIndex.get(sector)).addSample(shot);
    }
    public void updateChart() {
        chartValues.clear();
        chartLabels.clear();
        Iterator iterator = groups.iterator();
        while( iterator.hasNext() ){
            ScoreAccumulator scoreSlice = (ScoreAccumulator) iterator.next();
            // An empty group plots as 0. Otherwise the average is raised to at least
            // ShotHistory.windowSize and plotted inverted, so an average of 72.6 with a lower
            // windowSize plots 27.4 and is labelled "72".
            float avg = scoreSlice.shotCount == 0 ? 100 : Math.max(scoreSlice.getAverage(), ShotHistory.windowSize);
            chartValues.add(new RadarEntry(100.0f - avg));
            chartLabels.add("" + (int)scoreSlice.getAverage());
        }
    }
}
