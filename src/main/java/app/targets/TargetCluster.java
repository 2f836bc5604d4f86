/*
 * Groups TraceMetrics that follow on from one another. The constructor takes the first target,
 * gives it the cluster's index and records its last point. hasTarget matches targets by trace
 * sequence. isContinuation accepts a target from the same iteration whose last point lies within
 * MultipleTargetController.zoom of the last point of the cluster's newest target.
 */
package app.targets;

import app.scoring.Point2;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

public class TargetCluster {
    public int index;
    public ArrayList targets = new ArrayList();
    /**
     * Set only in the constructor, and it stays at (0, 0) when the first target has no points.
     */
    public Point2 lastPoint = new Point2(0, 0);

    public TargetCluster(TraceMetrics target, int index) {
        this.index = index;
        target.setTargetIndex(index);
        if (target.points.size() > 0) {
            lastPoint = (Point2) (target.points.get(target.points.size() - 1));
        }
        targets.add(target);
    }

    /**
     * Matches by trace.sequence rather than by object, so any target with the same sequence number
     * counts.
     */
    public boolean hasTarget(TraceMetrics metrics) {
        for (Iterator it = targets.iterator(); it.hasNext(); ) {
            TraceMetrics target = (TraceMetrics) it.next();
            if (target.trace.sequence == metrics.trace.sequence) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against the newest target in the list. The result is false when either target has
     * no points or their iterations differ. Otherwise the two last points must be closer than
     * zoom; for example, a distance of 3 with a zoom of 5 would be accepted.
     */
    public boolean isContinuation(TraceMetrics target) {
        if (target.points.size() > 0 && targets.size() > 0) {
            TraceMetrics last = (TraceMetrics) targets.get(targets.size() - 1);
            if (last.points.size() > 0) {

                int lastIteration = last.trace.extras.optInt("iteration");
                int thisIteration = target.trace.extras.optInt("iteration");

                if (lastIteration != thisIteration) {
                    return false;
                }

                Point2 p1 = (Point2) (target.points.get(target.points.size() - 1));
                Point2 p2 = (Point2) (last.points.get(last.points.size() - 1));
                float distance = Utilities.pointDistance(p1, p2);
                if (distance < MultipleTargetController.zoom) {
                    return true;
                }
            }
        }
        return false;
    }

}
