package app.shotgun2;

import app.scoring.TraceBase;

import java.util.ArrayList;

public class ShotgunTraceAggregate extends AbstractShotgunChart {

    private String tag = "ShotgunTraceAggregate";
    public ArrayList traces = new ArrayList<ShotgunTrace>();


    public ShotgunTraceAggregate() {
        super();
    }


    /**
     * Each pair's trace extent is merged so all traces share one drawing range.
     */
    public void addPair(ShotgunShotPair pair) {
        TraceBase trace = pair.createTrace();
        traces.add(trace);
        this.extent.merge(trace.extent);
    }
}
