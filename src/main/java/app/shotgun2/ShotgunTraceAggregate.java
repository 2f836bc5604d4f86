package app.shotgun2;

import java.util.ArrayList;

public class ShotgunTraceAggregate extends AbstractShotgunChart {

    private String tag = "ShotgunTraceAggregate";
    public ArrayList<ShotgunTrace> traces = new ArrayList<ShotgunTrace>();
    public BoundingBox combined = new BoundingBox();


    public ShotgunTraceAggregate() {
        super();
    }


    /**
     * Each pair's trace bounds are merged so all traces share one drawing range.
     */
    public void addPair(ShotgunShotPair pair) {
        ShotgunTrace trace = pair.createTrace();
        traces.add(trace);
        this.bounds.merge(trace.bounds);
    }
}
