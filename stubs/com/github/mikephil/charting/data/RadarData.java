// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** Radar data sets; each spoke is one entry index. */
public class RadarData extends ChartData<RadarDataSet> {

    public RadarData(List<RadarDataSet> sets) {
        super(sets);
    }

    public RadarData(RadarDataSet... sets) {
        super(Arrays.asList(sets));
    }

    /** The most entries any set has: the number of spokes. */
    public int getMaxEntryCount() {
        int max = 0;
        for (RadarDataSet set : dataSets) max = Math.max(max, set.getEntryCount());
        return max;
    }
}
