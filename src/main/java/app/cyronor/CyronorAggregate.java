package app.cyronor;

import app.scoring.BaseTrace;
import app.scoring.TraceAggregator;
import app.training.Shot;
import app.training.ShotRecord;
import app.util.RunningStats;

import java.util.ArrayList;

/**
 * Collects cyronor draw traces and per-phase timing statistics across processed shot records, for
 * the list view's scales and average row.
 */
public class CyronorAggregate extends TraceAggregator {

    private String tag = "CyronorTraceAggregate";

    public ArrayList<CyronorTrace> traces = new ArrayList<>();
    // one entry per phase: grip, pull, horizontal, on target, shot
    public ArrayList<RunningStats> statsPerSeries = new ArrayList<>();
    public RunningStats totalStats = new RunningStats();
    public int maxCount = 1;

    public CyronorAggregate() {
        super();

        type = BaseTrace.TYPE_SECONDARY;

        for (int i = 0; i < 5; i++) {
            statsPerSeries.add(new RunningStats());
        }
    }

    private void addRecord(ShotRecord record) {
        // Each record is counted once, so processing the same record again adds no samples and no
        // second trace.
        if (visited.contains(record))
            return;
        visited.add(record);

        BaseTrace trace = record.getTargetSet(type);

        // Records with an empty trace add nothing: no total time, no phase times and no sequence
        // number.
        if (trace.points.size() == 0)
            return;

        totalStats.addSample(record.peakTrigger);

        // Phase stats only take records with cyronor times, so their sample counts can be lower
        // than totalStats'.
        if (record.hasCyronorTimes()) {
            statsPerSeries.get(0).addSample(record.peakScore);
            statsPerSeries.get(1).addSample(record.peakPull);
            statsPerSeries.get(2).addSample(record.horizontalTime);
            statsPerSeries.get(3).addSample(record.peakHold);
            statsPerSeries.get(4).addSample(record.peakSplit);
        }

        // sequence is 1-based in acceptance order, so the first accepted record gets 1.
        record.sequence = traces.size() + 1;
        traces.add((CyronorTrace) trace);
        bounds.merge(trace.bounds);

        // maxCount starts at 1 and reset puts it back to 1, so it is never 0.
        maxCount = Math.max(maxCount, trace.points.size());
    }

    @Override
    public void reset() {
        super.reset();

        totalStats.reset();
        traces.clear();
        maxCount = 1;

        for (RunningStats stats : statsPerSeries) {
            stats.reset();
        }
    }

    @Override
    public void processItem(Shot item) {
        addRecord((ShotRecord) item);
    }

}
