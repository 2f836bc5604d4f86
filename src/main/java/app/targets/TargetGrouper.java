/*
 * Splits one section of traces into consecutive clusters and decides whether a further trace
 * belongs to the section. Each added trace is stamped with the section id, then either joins the
 * last cluster when that cluster accepts it as a continuation or starts a new cluster.
 */
package app.targets;

import app.scoring.TracePoint;
import app.util.Utilities;

import java.util.ArrayList;

public class TargetGrouper {
    private int threshold = 120;
    public ArrayList groups = new ArrayList();
    public int groupId;

    public TargetGrouper(TraceMetrics trace, int index) {
        groupId = index;
        addTarget(trace);
    }
    
    /**
     * Only the last cluster is tried, so a trace that breaks the run starts a new cluster even if
     * an earlier one would accept it.
     */
    public void addTarget(TraceMetrics trace) {
        trace.setSectionIndex(groupId);
        TargetCluster group = groups.size() == 0 ? null : (TargetCluster) groups.get(groups.size() - 1);
        if (group == null || group.isContinuation(trace) == false) {
            // The new cluster takes the current count as its index, so indices run 0, 1, 2 in
            // insertion order.
            group = new TargetCluster(trace, groups.size());
            groups.add(group);
        }
        else {
            trace.setTargetIndex(group.index);
            group.targets.add(trace);
        }
    }

    public TargetCluster getGroup(int index) {
        return index >= groups.size() ? null : (TargetCluster) groups.get(index);
    }

    /**
     * Grouping needs a truncated trace outside range-only mode, from the same iteration as cluster
     * 0's first target, whose last point lies within 120 of the trace's last point; a distance of
     * 119 groups, while 120 does not.
     */
    public boolean canGroupWith(TraceMetrics trace) {
        if (MultipleTargetController.getInstance().getGameMode().isRangeOnly()) {
            return false;
        }
        if (!trace.truncated) {
            return false;
        }
        TracePoint truncatedPoint = trace.getPoint(trace.points.size() - 1);
        TargetCluster group = getGroup(0);

        if (group != null) {
            TraceMetrics zeroTarget = (TraceMetrics) group.targets.get(0);
            if (zeroTarget != null) {
                // traces from different iterations are never grouped
                if (zeroTarget.trace.extras.optInt("iteration") != trace.trace.extras.optInt("iteration")) {
                    return false;
                }
                TracePoint innerPoint = zeroTarget.getPoint(zeroTarget.points.size() - 1);
                double dist = Utilities.pointDistance(truncatedPoint, innerPoint);
                if (dist < threshold) {
                    return true;
                }
            }
        }
        return false;
    }
}
